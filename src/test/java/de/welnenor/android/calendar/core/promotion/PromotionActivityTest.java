/*
 * Checks the offer screen that the widget's promotion row opens once the free period has expired.
 * The @Before method places a widget with an all-day event and stores an expiration reference date
 * one day in the past. In the first test the ad fails to load, the trial stays expired, and buying
 * with nothing owned returns RESULT_CANCELED and leaves the promotion row on top. In the second
 * test a purchase already owned makes buying finish with RESULT_OK, unlock pro and remove the
 * promotion row. tearDown clears the owned purchases so one test's purchase never reaches another.
 */
package de.welnenor.android.calendar.core.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.layout.factory.ListRemoteViewsFactoryBase;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {
    private final WidgetHost host = new WidgetHost();
    /**
     * Set in setUp, so every test runs against a newly placed widget.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        host.allDayEvent("Holiday", 0);
        id = host.placeWidget();
        // The free period ran out yesterday.
        SettingsManager.getInstance().save(host.app, 0, new SettingsManager.SimpleSetting(Settings.FreeVersionExpirationReferenceDate,
                String.valueOf(System.currentTimeMillis() - Duration.ofDays(1).toMillis())));
    }

    @After
    public void tearDown() {
        BillingClient.testOwnedPurchases.clear();
        host.restore();
    }

    private boolean promotionRowFirst() {
        host.update(id);
        // The widget is updated first so the check reads rows built from the current settings.
        return ((ListRemoteViewsFactoryBase) host.listFactory(id)).getEvents()[0] instanceof PromotionEvent;
    }

    /** Taps the widget's promotion row and opens the screen it starts. */
    private PromotionActivity tapPromotionRow() {
        host.update(id);
        // The promotion row is found by its title, app_name.
        host.tapRow(id, host.app.getString(R.string.app_name));
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        // Running the main looper for a second lets delayed work after onCreate finish, such as
        // setting the price on the buy button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void expiredTrialRowOpensTheOfferWhoseVideoFailsToLoadAndWhoseBuyEndsUnpaid() {
        PromotionActivity activity = tapPromotionRow();
        TextView buy = activity.findViewById(R.id.button_purchase);
        // The button text is the promotion_buy_button string, " - ", and then the price.
        assertEquals(host.app.getString(R.string.promotion_buy_button) + " - 1,99 €", buy.getText().toString());

        // No ad network: the video is not there, and the free period is not extended.
        View video = activity.findViewById(R.id.hide_promotion_event);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        assertEquals(host.app.getString(R.string.promotion_ad_need_load), ShadowToast.getTextOfLatestToast());
        // Still expired: the failed video click did not extend the free period.
        assertTrue(Utility.isTestPhaseExpired(host.app));

        // Play's purchase flow ends without a purchase.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // With nothing owned the flow ends unpaid: the activity stays open, and its result is
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(Utility.isProVersion(host.app, InAppProduct.CalendarWidgetPro));
        assertFalse(Utility.isProVersion(host.app, id));
        assertFalse(Utility.hasTaskAccess(host.app));
        assertTrue(promotionRowFirst());
    }

    @Test
    public void buyingWhatThePlayAccountAlreadyOwnsUnlocksProAndDropsThePromotionRow() {
        // The account owns the pro SKU in PURCHASED state, so the buy click should find it.
        BillingClient.testOwnedPurchases.add(new Purchase("inapp", InAppProduct.CalendarWidgetPro.getSku(), "token-1", Purchase.PurchaseState.PURCHASED));
        PromotionActivity activity = tapPromotionRow();
        activity.findViewById(R.id.button_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(Utility.isProVersion(host.app, id));
        // Settings are cleared between the purchase and the row check, so the promotion row must
        // stay gone after that clear.
        SettingsManager.getInstance().clearAllSettings();
        assertFalse(promotionRowFirst());
    }
}

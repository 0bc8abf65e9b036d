/*
 * Drives the donation flow from the overview activity's drawer into DonationActivity, using
 * BillingClient's static list of owned test purchases. The overview is opened, its donation entry
 * is selected, and DonationActivity is built from the intent that selection started. The test then
 * checks that a donation already owned is consumed when the screen opens. A click on the sixth
 * purchase button must show no toast, leave the activity open and grant no pro version. tearDown
 * empties the shared purchase list.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The list is static and outlives each test, so it is emptied here.
        BillingClient.testOwnedPurchases.clear();
    }

    @Test
    public void drawerOpensDonationsWhichConsumesPastDonationsAndACancelledOneThanksNobody() {
        // Clears stored settings so no earlier pro state affects the result.
        SettingsManager.getInstance().clearAllSettings();
        // A donation bought earlier is consumed when the screen opens, so it can be given again.
        BillingClient.testOwnedPurchases.add(new Purchase("inapp", InAppProduct.Donation3.getSku(), "donation-3", Purchase.PurchaseState.PURCHASED));
        WidgetInstancesOverviewActivity overview = Robolectric.buildActivity(WidgetInstancesOverviewActivity.class).setup().get();
        MenuItem donate = ((NavigationView) overview.findViewById(R.id.nav_view)).getMenu().findItem(R.id.donation_in_preference);
        overview.onNavigationItemSelected(donate);

        // Builds the donation screen from the intent the drawer entry actually started.
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list shows the earlier donation was consumed when the screen opened.
        assertTrue(BillingClient.testOwnedPurchases.isEmpty());

        // Resets toasts so one shown while opening cannot count as a thank-you.
        ShadowToast.reset();
        activity.findViewById(R.id.button_purchase6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(Utility.isProVersion(app, InAppProduct.CalendarWidgetPro));
    }
}

/*
 * Checks that the promotion popup takes over a widget's navigation tap once the first-open date
 * lies two weeks back, and what it allows while shown. The widget's first update records the
 * first-open date, the test moves that date back 15 days, and then it drops the cached manager so
 * a new one reads the earlier date. One next-day tap then starts PromotionPopupActivity instead of
 * selecting a day. In that popup, back is consumed and purchase neither closes it nor grants pro;
 * only close finishes it. The next tap navigates, and the free grid shows five titles followed by
 * placeholders.
 */
package de.welnenor.android.calendar.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.promotion.PromotionPopupActivity;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromotionPopupManagerTest {
    private final WidgetHost host = new WidgetHost();

    @After
    public void tearDown() {
        host.restore();
    }

    /** Taps the widget's next-day button; returns the activity the provider started. */
    private Intent tapNextDay(int id) {
        host.update(id);
        host.tap(id, R.id.next_day);
        // getNextStartedActivity removes and returns the next started intent, or null when none
        // was started, so a null result means the tap navigated inside the widget.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void twoWeeksAfterFirstOpenNavigatingShowsTheUndismissablePopupOnceThenHidesTitlesAfterTheFifth() throws Exception {
        for (int i = 1; i <= 7; i++)
            host.event("Meeting " + i, 24 + 7 + i, 24 + 7.5 + i); // tomorrow
        int id = host.placeWidget();
        host.update(id);
        SettingsManager settings = SettingsManager.getInstance();
        // The "0" default would fail the next assertion, so the first update must have stored a
        // first-open time within the last minute.
        long firstOpen = Long.parseLong(settings.loadSetting(host.app, 0, Settings.GeneralFirstOpenDate, "0"));
        assertTrue(System.currentTimeMillis() - firstOpen < TimeUnit.MINUTES.toMillis(1));

        // 15 days later; the manager keeps its due time per process, so start from a fresh one.
        settings.save(host.app, 0, new SettingsManager.SimpleSetting(Settings.GeneralFirstOpenDate,
                String.valueOf(firstOpen - TimeUnit.DAYS.toMillis(15))));
        // The clear comes after the backdated date is saved, so later reads see the date that is
        // 15 days older.
        settings.clearAllSettings();
        Field instance = PromotionPopupManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static singleton makes the next lookup build a new manager, which computes
        // its due time from the backdated date instead of the one it kept in the process.
        instance.set(null, null);

        Intent popup = tapNextDay(id);
        assertEquals(PromotionPopupActivity.class.getName(), popup.getComponent().getClassName());
        // Only one activity was started: the popup replaced navigation rather than following it.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(settings.getOrCreateWidgetSettings(host.app, id).hasSelectedDay()); // the tap went to the popup
        PromotionPopupActivity activity = Robolectric.buildActivity(PromotionPopupActivity.class, popup).setup().get();
        // onKeyDown returning true means the back key is consumed, so back does not dismiss the
        // popup.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.findViewById(R.id.purchase_button).performClick();
        // Idling the main looper lets work posted by the purchase click finish before the activity
        // state and pro status are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertFalse(Utility.isProVersion(host.app, InAppProduct.CalendarWidgetPro));
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());

        // The next tap within two days navigates; a free user sees five titles of the day.
        assertNull(tapNextDay(id));
        String hidden = "⚿ " + host.app.getString(R.string.preference_pro_version_only_summary) + " ⚿";
        // Meetings 6 and 7 are listed but replaced by the pro-only summary string framed by ⚿ on
        // both sides.
        assertEquals(Arrays.asList("Meeting 1", "Meeting 2", "Meeting 3", "Meeting 4", "Meeting 5", hidden, hidden), host.grid(id));
    }
}

/*
 * Checks when the settings screen asks for a rating. Opening it right after the widget is placed
 * shows no dialog and sets the status to Initialized. Once the last-open time is 3.1 hours back,
 * the next opening shows the dialog without the pro-only neutral button, and the positive button
 * opens the app's market page. When the stored rate click lies a minute back, a pause and resume
 * mark the rating completed, and the dialog never returns, even ten hours later.
 */
package de.welnenor.android.calendar.core.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.welnenor.android.agenda.SettingsActivity;
import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {
    private final WidgetHost host = new WidgetHost();
    private final SettingsManager settings = SettingsManager.getInstance();

    @After
    public void tearDown() {
        host.restore();
    }

    private ActivityController<SettingsActivity> openSettings(int id) {
        // Resetting first makes getLatestDialog report only a dialog from this opening, so null
        // means none was shown.
        ShadowDialog.reset();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(host.app, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        // A second of main-looper time lets a delayed dialog appear before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return c;
    }

    private void hoursAgo(Settings key, double hours) {
        // Stores now minus the given hours in milliseconds under the general settings id 0; 3.1
        // hours is 11,160,000 ms back.
        settings.save(host.app, 0, new SettingsManager.SimpleSetting(key, String.valueOf(System.currentTimeMillis() - (long) (hours * 3600_000L))));
    }

    @Test
    public void settingsAskForARatingThreeHoursAfterFirstUseAndAStoreVisitCountsOnceTheUserWasAway() throws Exception {
        int id = host.placeWidget();
        openSettings(id);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppRateStatus.Initialized.toString(), settings.loadSetting(host.app, 0, Settings.RateAppStatus, "?"));

        // 3.1 hours is past the three-hour wait named in the test.
        hoursAgo(Settings.RateAppLastOpenedDate, 3.1);
        ActivityController<SettingsActivity> screen = openSettings(id);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // "Don't ask again" is for pro users only.
        assertEquals(View.GONE, rate.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=de.welnenor.android.agenda", shadowOf(host.app).getNextStartedActivity().getDataString());

        // Back from the store a minute later: the rating counts and is not asked again.
        hoursAgo(Settings.RateAppTimeWhenRateClicked, 1 / 60.0);
        // Pause then resume is the return to the screen, which is when the click time is checked.
        screen.pause().resume();
        assertEquals(AppRateStatus.RatingCompleted.toString(), settings.loadSetting(host.app, 0, Settings.RateAppStatus, "?"));
        hoursAgo(Settings.RateAppLastOpenedDate, 10);
        openSettings(id);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Robolectric tests that send the broadcasts which keep a widget current (boot, calendar edits,
 * time zone and time changes, configuration changes, heartbeat, screen off, reanimation, resize,
 * restore and delete) and check alarms, listeners, settings and the redrawn view. Broadcasts go
 * through send, which idles the main looper so receivers finish before the assertions.
 * ShadowAlarmManager holds the scheduled alarms, which alarm looks up by the action inside each
 * PendingIntent. listening is true only while both a calendar content observer and a screen-off
 * receiver are registered.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.services.ReanimationService;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** What keeps the widget current, and its housekeeping broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetProviderUpkeepTest {
    /**
     * The heartbeat action as a literal, matched against the intents of the scheduled alarms.
     */
    private static final String HEARTBEAT = "de.welnenor.android.calendar.action.HEARTBEAT_WIDGET_SERVICE";
    private WidgetHost host;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        WidgetHost.freshProcess();
        host = new WidgetHost();
        alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        host.restore();
    }

    private void send(Intent intent) {
        host.app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent toProvider(String action, int widgetId) {
        // An explicit component makes only CalendarWidgetProvider receive the intent, with the
        // widget id as extra.
        return new Intent(action).setComponent(new ComponentName(host.app, CalendarWidgetProvider.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose PendingIntent carries the action, or null when
        // none does.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a;
        return null;
    }

    private boolean listening() {
        return !shadowOf(host.app.getContentResolver()).getContentObservers(CalendarContract.Events.CONTENT_URI).isEmpty()
                && !shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty();
    }

    @Test
    public void bootStartsTheServicesAfterAMomentAndCalendarEditsClockAndConfigurationChangesRedraw() throws Exception {
        host.event("Standup", 13, 13.5);
        int id = host.placeWidget();
        host.update(id);

        // a reboot: nothing of the app runs until the boot broadcast
        Utility.stopServices(host.app);
        WidgetHost.freshProcess();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Just after boot nothing listens yet. The listeners are registered once 300 ms have
        // passed.
        assertFalse(listening());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(listening());
        // The reanimation alarm repeats every 10 minutes, 600,000 ms.
        assertEquals(10 * 60_000L, alarm(ReanimationService.ACTION_REANIMATE).getIntervalMs());
        assertNotNull(alarm(HEARTBEAT));

        // an event added in the calendar app reaches the widget through the calendar observer
        host.event("Review", 15.5, 16.5);
        // Idling lets the calendar observer's redraw run without any broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Standup", "Review"), host.grid(id));

        // one hour east: Standup now starts at 14:00 local, 7 hours below the grid's 07:00
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", TimeZone.getDefault().getRawOffset() / 3_600_000 + 1)));
        send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        float dp = host.app.getResources().getDisplayMetrics().density;
        // 7 hours × 50 dp per hour = 350 dp of top padding.
        assertEquals((int) (7 * 50 * dp), host.view(id).findViewById(Constants.EVENT_WRAPPER.get(0)).getPaddingTop());

        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertLastSentIsAForcedUpdateOfAllWidgets();
        // a configuration change (rotation, dark mode, locale) redraws everything a second later
        shadowOf(host.app).clearBroadcastIntents();
        host.app.onConfigurationChanged(new Configuration(host.app.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertLastSentIsAForcedUpdateOfAllWidgets();
    }

    private void assertLastSentIsAForcedUpdateOfAllWidgets() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so earlier ones do not matter.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Utility.ACTION_WIDGET_UPDATE_ALL, last.getAction());
        assertTrue(last.getBooleanExtra(Utility.ACTION_WIDGET_UPDATE_ALL_PARAMETER_FORCE_UPDATE, false));
    }

    @Test
    public void heartbeatRefreshesTheTimeAndLeavesTheWidgetWholeForTheLauncherToRebuild() {
        host.event("Standup", 13, 13.5);
        int id = host.placeWidget();
        host.update(id);

        send(toProvider(HEARTBEAT, id));
        // Rebuilding from the views stored for the id must still show Standup, so the heartbeat
        // left a complete widget behind.
        shadowOf(host.widgets).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(Collections.singletonList("Standup"), host.grid(id));
    }

    @Test
    public void screenOffStopsTheHeartbeatAndTheReanimationAlarmRestartsIt() throws Exception {
        host.placeWidget();
        // The enabled broadcast schedules the reanimation alarm, which the test fires by hand
        // later.
        send(toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED, 0));
        ShadowAlarmManager.ScheduledAlarm reanimation = alarm(ReanimationService.ACTION_REANIMATE);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off cancels the heartbeat alarm.
        assertNull(alarm(HEARTBEAT));

        // Sending the alarm's PendingIntent does what the alarm firing would, and must bring back
        // both the heartbeat and the listeners.
        reanimation.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(HEARTBEAT));
        assertTrue(listening());
    }

    @Test
    public void resizeRestoreAndDeleteFollowTheWidgetId() throws Exception {
        host.event("Standup", 13, 14);
        host.event("Review", 13.5, 14.5);
        int id = host.placeWidget();
        host.update(id);

        // resized to 375 dp: the event area is 200 dp, two overlapping events 100 dp each
        Bundle size = new Bundle();
        for (String key : new String[]{AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH})
            size.putInt(key, 375);
        host.widgets.updateAppWidgetOptions(id, size);
        send(toProvider(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        // The second overlapping event starts halfway across the 200 dp area, at 100 dp in pixels.
        assertEquals(Utility.dpToPx(host.app, 200) / 2, host.view(id).findViewById(Constants.EVENT_WRAPPER.get(1)).getPaddingLeft());

        // restored from a backup under a new id: the settings move with it
        host.set(id, Settings.ShowNotifications, "30");
        // Id 43 has to be bound to the provider first, so the restore has a live widget to move
        // the settings to.
        shadowOf(host.widgets).bindAppWidgetId(43, new ComponentName(host.app, CalendarWidgetProvider.class));
        send(toProvider(AppWidgetManager.ACTION_APPWIDGET_RESTORED, 0)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[]{id}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{43}));
        // The setting now lives under the new id 43, and the old id reads back the default.
        assertEquals("30", SettingsManager.getInstance().loadSetting(host.app, 43, Settings.ShowNotifications, "-1"));
        assertEquals("-1", SettingsManager.getInstance().loadSetting(host.app, id, Settings.ShowNotifications, "-1"));
        assertEquals(Arrays.asList("Standup", "Review"), host.grid(43));

        send(toProvider(AppWidgetManager.ACTION_APPWIDGET_DELETED, 43));
        // Deleting removes the widget's record, so id 43 counts as new again and its setting is
        // gone.
        assertTrue(WidgetContract.Widget.isNewWidget(host.app, 43));
        assertEquals("-1", SettingsManager.getInstance().loadSetting(host.app, 43, Settings.ShowNotifications, "-1"));
    }
}

/*
 * Checks that a started HeartbeatService sets an alarm within about a minute. The alarm broadcasts
 * the heartbeat action to CalendarWidgetProvider. The provider, on that beat, replaces the spent
 * alarm with a later one, and stop() leaves no alarm scheduled.
 */
package de.welnenor.android.calendar.core.services.api26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import de.welnenor.android.agenda.CalendarWidgetProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {

    @Test
    public void startedHeartbeatBeatsToTheProviderEachMinuteUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        HeartbeatService heartbeat = HeartbeatService.getInstance(app);

        heartbeat.start();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long inMillis = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // The trigger is measured on elapsedRealtime; the upper bound allows one minute plus 100
        // ms.
        assertTrue(String.valueOf(inMillis), inMillis > 0 && inMillis <= 60_100);
        Intent beat = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals("de.welnenor.android.calendar.action.HEARTBEAT_WIDGET_SERVICE", beat.getAction());
        assertEquals(CalendarWidgetProvider.class.getName(), beat.getComponent().getClassName());

        // The beat arrives; the provider schedules the next one in place of the spent alarm.
        ShadowSystemClock.advanceBy(Duration.ofMillis(inMillis));
        new CalendarWidgetProvider().onReceive(app, beat);
        // Still a single alarm: the new one replaces the spent one instead of being added beside
        // it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() > alarm.getTriggerAtMs());

        heartbeat.stop();
        // After stop no alarm is pending, so the beats end.
        assertNull(alarms.getNextScheduledAlarm());
    }
}

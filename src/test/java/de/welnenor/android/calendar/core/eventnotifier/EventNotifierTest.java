/*
 * Checks a widget's reminders from start to finish. The test creates one event starting in half an
 * hour and another three hours out, then chooses "60" on the widget's notification settings screen
 * and leaves that screen. One notification must follow, for the near event only. Its content
 * intent opens that event's calendar URI. Its delete intent, followed by removing it, keeps it
 * from coming back on the next widget update.
 */
package de.welnenor.android.calendar.core.eventnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.CalendarContract;

import de.welnenor.android.agenda.SettingsActivity;
import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.fragments.NotificationFragment;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** With a reminder chosen on the widget's screen, its update announces an event starting within the chosen minutes; a tap opens it, a swipe keeps it away. */
@RunWith(RobolectricTestRunner.class)
public class EventNotifierTest {
    private final WidgetHost host = new WidgetHost();

    @After
    public void tearDown() {
        host.restore();
    }

    @Test
    public void eventStartingSoonIsAnnouncedOpensOnTapAndStaysAwayOnceDismissed() throws Exception {
        // Fractional hours since host.today, so the events below start relative to the current
        // time: Standup in 0.5 hours, Review in 3.
        double now = (System.currentTimeMillis() - host.today) / (double) WidgetHost.HOUR;
        host.event("Standup", now + 0.5, now + 1);
        host.event("Review", now + 3, now + 4); // beyond the hour
        int id = host.placeWidget();
        // "an hour before", chosen on the widget's reminder screen, which is then left
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, new Intent(host.app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationFragment.class.getName())).setup();
        ListPreference remind = (ListPreference) screen.get().getCurrentFragment().findPreference("notifications");
        // Calling the preference's change listener directly with "60" stands for the user picking
        // that entry.
        remind.getOnPreferenceChangeListener().onPreferenceChange(remind, "60");
        // Pausing the settings screen is leaving it; settle then lets the work this triggers
        // finish before anything is checked.
        screen.pause();
        WidgetHost.settle();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Standup begins within 60 minutes, and Review, three hours away, does not, so exactly one
        // notification is expected.
        assertEquals(1, shown.size());
        String title = shown.get(0).extras.getString(Notification.EXTRA_TITLE);
        // The title is the general_in string, a time text, then ": Standup"; only its start and
        // end are fixed, because the minutes depend on when the test runs.
        assertTrue(title, title.startsWith(host.app.getString(R.string.general_in)) && title.endsWith(": Standup"));

        int standup = 0;
        for (Event e : SettingsManager.getInstance().getOrCreateWidgetSettings(host.app, id).getEvents())
            if ("Standup".equals(e.getTitle()))
                standup = e.getEventId();
        shown.get(0).contentIntent.send();
        // Sending a PendingIntent only queues it; idling the main looper delivers it before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, standup), open.getData());

        shown.get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete intent does not remove the notification by itself, so cancelAll removes it as
        // the user's swipe would, and the update that follows must not post it again.
        manager.cancelAll(); // the user swiped it away
        host.update(id);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}

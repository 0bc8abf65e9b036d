/*
 * Turns a widget's event list into Android notifications, each in a group id slot from "0" to
 * "10". notify reads the widget's settings, keeps the calendar events that begin within the
 * configured number of minutes, posts them through show in reverse order of collection, and
 * cancels every slot it did not use, so notifications from an earlier run do not linger. show
 * builds the tap intent that opens the event in the system calendar and, unless the notification
 * is persistent, a dismissal broadcast to the widget provider. It then formats the text as either
 * a running or an upcoming event.
 */
package de.welnenor.android.calendar.core.eventnotifier;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.KeyDecorator;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EventNotifier {

    /**
     * Posts one notification and returns true, or returns false for the placeholder event so that
     * notify does not count a slot for it.
     */
    private static boolean show(Context context, int widgetId, Event event, String groupId, boolean persistentNotification) {
        if (event instanceof NoEventsPlaceholderEvent) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Intent intentNotification = new Intent(Intent.ACTION_VIEW);
        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentNotification.setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getEventId()));
        // The request code is the current time in seconds, so two calls within the same second
        // share a request code and FLAG_UPDATE_CURRENT replaces the earlier intent's data.
        PendingIntent pintent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000), intentNotification, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent deleteIntent = null;
        // Persistent notifications get no delete intent, so swiping them produces no dismissal
        // broadcast.
        if (!persistentNotification) {
            Intent deleteIntentIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
            deleteIntentIntent.setAction("de.welnenor.android.calendar.CalendarWidgetProvider.NOTIFICATION_DISMISSED");
            deleteIntentIntent.putExtra("eventId", Utility.getNotificationEventId(event));
            deleteIntentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A random request code between 0 and 49999 keeps dismissal intents for different
            // events apart; ONE_SHOT lets each one fire once.
            deleteIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 50000), deleteIntentIntent, Utility.enhanceFlag(PendingIntent.FLAG_ONE_SHOT));
        }
        // One millisecond is added to the start before comparing it with the current time.
        now.setTime(event.getBegin());
        now.add(Calendar.MILLISECOND, 1);

        Date today = new Date();

        // A negative difference takes the running branch. Its title shows the time elapsed since
        // the start, and its text shows the time left until the end, with seconds cleared and plus
        // 1 ms, followed by the location when there is one.
        if (Utility.getDateDiff(today, now.getTime(), TimeUnit.MILLISECONDS) < 0) {
            now.setTime(Utility.clearSeconds(event.getEnd()));
            now.add(Calendar.MILLISECOND, 1);
            long diff = Utility.getDateDiff(today, now.getTime(), TimeUnit.MILLISECONDS);
            String remainingTime = context.getString(de.welnenor.android.calendar.core.R.string.remaining_time, Utility.millisToNextEvent(context, diff, true, true));
            String additionalInfo = event.getLocation();
            if (additionalInfo != null && !additionalInfo.isEmpty()) {
                remainingTime = remainingTime + "   •   " + additionalInfo;
            }

            diff = Utility.getDateDiff(Utility.clearSeconds(event.getBegin()), today, TimeUnit.MILLISECONDS);
            Utility.showNotification(context, context.getString(de.welnenor.android.calendar.core.R.string.general_since) + " " + Utility.millisToNextEvent(context, diff, false) + ": " + event.getTitle(), remainingTime, pintent, deleteIntent, widgetId, groupId);
        } else {
            // Upcoming branch: the title shows the time until the start with seconds cleared, and
            // the text shows the event's duration from that start to its end, followed by the
            // location.
            long diff = Utility.getDateDiff(today, Utility.clearSeconds(event.getBegin()), TimeUnit.MILLISECONDS);

            long duration = Utility.getDateDiff(Utility.clearSeconds(event.getBegin()), event.getEnd(), TimeUnit.MILLISECONDS);
            String additionalTitleInfo = event.getLocation();
            if (additionalTitleInfo != null && !additionalTitleInfo.isEmpty()) {
                additionalTitleInfo = "   •   " + additionalTitleInfo;
            } else {
                additionalTitleInfo = "";
            }
            Utility.showNotification(context, context.getString(de.welnenor.android.calendar.core.R.string.general_in) + " " + Utility.millisToNextEvent(context, diff) + ": " + event.getTitle(), context.getString(de.welnenor.android.calendar.core.R.string.duration) + ": " + Utility.millisToNextEvent(context, duration, false, true) + additionalTitleInfo, pintent, deleteIntent, widgetId, groupId);
        }

        return true;
    }

    private static void cancelNotifications(Context context, int widgetId, int alreadyUsedGroupIds) {
        // Cancels slots from the given index through 10 inclusive. With 0 it clears all eleven;
        // with 11 the loop does not run.
        for (int i = alreadyUsedGroupIds; i <= 10; i++) {
            Utility.cancelNotification(context, widgetId, String.valueOf(i));
        }
    }

    /**
     * forceUpdate skips the time-based check on whether a refresh is needed; in every other early
     * exit below except the month check, all slots are cancelled.
     */
    public static void notify(Context context, boolean forceUpdate, final Event[] events, int widgetId) {

        WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId);

        final int minutes = settings.getShowNotificationsInMinutes();

        //only notify when calendar is in todays month
        if(!settings.isMonthCalendarInTodaysMonth()){
            // Existing notifications are left untouched here, unlike the exits below.
            return;
        }

        //abort any notification for disabled notification
        if (minutes == -1) {
            // A setting of -1 minutes means notifications are off, so every slot is cleared.
            cancelNotifications(context, widgetId, 0);
            return;
        }

        if (events == null || events.length == 0) {
            //cancel all
            cancelNotifications(context, widgetId, 0);
            return;
        }

        //do not re-update notification based on time if time is already in the past
        if (!forceUpdate && !Utility.isUpdatedNeededForNotification(SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId))) {
            //cancel all
            cancelNotifications(context, widgetId, 0);
            return;
        }


        // The dismissal check below is a substring test on this stored string, not a lookup in a
        // parsed list.
        String dismissedEventIds = SettingsManager.getInstance().loadSetting(context, widgetId, new KeyDecorator(Constants.DISMISSED_EVENT_IDS));

        boolean persistentNotification = settings.isPersistentNotification();

        List<Event> notifications = new ArrayList<>();

        // Counts slots actually posted; it becomes the group id of the next notification and the
        // first slot to cancel afterwards.
        int alreadyUsedGroupIds = 0;

        Set<Integer> eventIds = new HashSet<>();

        // Events that are not CalendarEvent instances are skipped. Completed, all-day, dismissed
        // and repeated event ids are passed over, but the scan continues.
        for (Event event : events) {
            if (event instanceof CalendarEvent) {
                CalendarEvent calendarEvent = (CalendarEvent) event;

                if(calendarEvent.isCompleted()){
                    continue;
                }

                String notificationEventId = Utility.getNotificationEventId(calendarEvent);

                //exclude allday events from beeing notified
                if (calendarEvent.isAllDay()) {
                    continue;
                }

                // A running event shown persistently is kept even if its id is in the dismissed
                // list.
                if (calendarEvent.when() == EventHappen.Now && persistentNotification) {
                    //running events with persistent notifications ignore dismissals
                } else if (dismissedEventIds.contains(notificationEventId)) {
                    //skip events whose notification was dismissed
                    continue;
                }

                //ignore duplicates
                if (eventIds.contains(calendarEvent.getEventId())) {
                    // A repeated event id is skipped; later events are still checked.
                    continue;
                }

                if(calendarEvent.isCompleted()){
                    continue;
                }

                // The first event that does not begin within the window ends the whole scan, so no
                // event after it is considered.
                if (Utility.isEventHappeningWithinTheNextMinutes(calendarEvent.getBegin(), minutes)) {
                    eventIds.add(calendarEvent.getEventId());
                    notifications.add(calendarEvent);
                } else {
                    break;
                }
            }
        }


        if (notifications.size() > 0) {
            // Walks the collected list backwards, so the last event collected gets slot "0".
            for (int i = notifications.size(); i > 0; i--) {
                int index = i - 1;
                CalendarEvent notification = (CalendarEvent) notifications.get(index);
                // Only a running event gets the persistent flag; an upcoming one stays dismissible
                // even when persistent notifications are enabled.
                if (show(context, widgetId, notifications.get(index), String.valueOf(alreadyUsedGroupIds), notification.when() == EventHappen.Now && persistentNotification)) {
                    alreadyUsedGroupIds++;
                }

                //limit amount of notifications
                if (alreadyUsedGroupIds > 10) {
                    // After slots 0 to 10 are used the counter is 11, which stops posting; at most
                    // eleven notifications appear.
                    break;
                }
            }
        }

        // For example, three posted notifications leave the counter at 3, so slots 3 to 10 from
        // any earlier run are cancelled.
        cancelNotifications(context, widgetId, alreadyUsedGroupIds);
    }
}

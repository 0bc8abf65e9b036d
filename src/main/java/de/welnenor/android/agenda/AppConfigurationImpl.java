package de.welnenor.android.agenda;

import android.content.Context;
import android.graphics.Color;

import de.welnenor.android.agenda.changelog.Version_1_0;
import de.welnenor.android.agenda.changelog.Version_1_1;
import de.welnenor.android.calendar.core.AppConfiguration;
import de.welnenor.android.calendar.core.WidgetInstanceSettingsFactory;
import de.welnenor.android.calendar.core.changelog.Version;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.ContactsBirthdayPreviewEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.layout.LayoutFactory;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each instance creates its factories once, when it is constructed, and the getters hand back
 * those same objects on every call, so callers sharing one configuration also share one layout
 * factory and one settings factory.
 */
public class AppConfigurationImpl implements AppConfiguration {

    /**
     * Raw Class references are returned unchanged by the getters below.
     */
    private Class widgetSettingsClass = SettingsActivity.class;
    private Class widgetProviderClass = CalendarWidgetProvider.class;
    private LayoutFactory layoutFactory = new LayoutFactoryImpl();
    private WidgetInstanceSettingsFactory widgetInstanceSettingsFactory = new WidgetInstanceSettingsFactoryImpl();

    public AppConfigurationImpl() {
    }

    @Override
    public Class getWidgetSettingsClass() {
        return widgetSettingsClass;
    }

    @Override
    public Class getWidgetProviderClass() {
        return widgetProviderClass;
    }

    @Override
    public LayoutFactory getLayoutFactory() {
        return layoutFactory;
    }

    @Override
    public WidgetInstanceSettingsFactory getWidgetInstanceSettingsFactory() {
        return widgetInstanceSettingsFactory;
    }

    /**
     * Builds the dense preview list for one widget, reading that widget's settings each time it
     * runs. Events are appended in a fixed order and never sorted here; ids 0 and -1 to -4 mark
     * them as mock entries. The dates are relative to the current day, so the result changes from
     * one day to the next.
     */
    private List<Event> loadPreviewEventsForStore(Context context, int widgetId) {
        List<Event> l = new ArrayList<>();
        CalendarSettingsGeneral settings = new CalendarSettingsGeneral(context, widgetId);

        // add dividers
        settings.getShowWeeks();
        // The divider count is the relevant timeframe in whole weeks plus two; for example, a
        // 30-day timeframe gives 30 / 7 = 4 by integer division, plus 2, which is 6 dividers. A
        // timeframe under 7 days still yields 2.
        if (settings.getShowWeekEvents())
            l.addAll(Utility.getWeekDividerEvents(settings.getFirstDayOfWeek(), settings.getRelevantTimeframeInDays() / 7 + 2));

        // mock dates for the preview
        Calendar cal = Calendar.getInstance();
        // Starts from now and moves the hour and minute to today 07:00 in the default time zone.
        // Seconds and milliseconds keep the values they had at the moment of the call, because
        // only two fields are set.
        cal.setTime(new java.util.Date());
        cal.set(Calendar.HOUR_OF_DAY, 7);
        cal.set(Calendar.MINUTE, 0);
        int eventColor = Color.rgb(48, 159, 241);

        // Moves from 07:00 to 08:30 for the start and then to 09:00 for the end; the calendar
        // keeps advancing from 09:00 for the events that follow.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        cal.add(Calendar.MINUTE, 30);
        Date start = cal.getTime();
        cal.add(Calendar.MINUTE, 30);
        Date end = cal.getTime();
        // The attendee-status label is upper-cased with the default locale and wrapped as "[LABEL]
        // ", then put before the meeting title only when attendee status is shown.
        String tentativeString = "[" + context.getString(R.string.general_event_attendee_status_tentative).toUpperCase() + "] ";
        l.add(new CalendarEvent(0, start, end, settings.isShowAttendeeStatus() ? tentativeString + "Meeting with Bill" : "Meeting with Bill", "", false, eventColor));

        // Continues from 09:00. Adding 3 h 30 min sets start to 12:30, and another 45 minutes sets
        // end to 13:15, the base slot for all the rows below.
        cal.add(Calendar.HOUR_OF_DAY, 3);
        cal.add(Calendar.MINUTE, 30);
        start = cal.getTime();
        cal.add(Calendar.MINUTE, 45);
        end = cal.getTime();
        l.add(new CalendarEvent(-3, start, end, "Lunch", "", false, eventColor));
        // Shifting the 12:30 to 13:15 slot by 45 minutes gives 13:15 to 14:00, so this event
        // begins exactly when lunch ends.
        l.add(new CalendarEvent(-2, new Date(start.getTime() + TimeUnit.MINUTES.toMillis(45)), new Date(end.getTime() + TimeUnit.MINUTES.toMillis(45)), "Daily Scrum Meeting", "", false, eventColor));
        // Runs from 13:15 to 15:15 (end plus two hours), so it overlaps the 13:15 to 14:00 event
        // and shows parallel events on one day.
        l.add(new CalendarEvent(-4, new Date(start.getTime() + TimeUnit.MINUTES.toMillis(45)), new Date(end.getTime() + TimeUnit.HOURS.toMillis(2)), "Code Review", "", false, eventColor));
        // Five hours after the base gives 17:30 to 18:45; the end gains an extra 30 minutes on top
        // of the five-hour shift.
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.HOURS.toMillis(5)), new Date(end.getTime() + TimeUnit.HOURS.toMillis(5) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        // From here each Training row reuses the 12:30 start and 13:45 end and shifts both by a
        // whole number of days, from -8 to 20. Several offsets repeat (-2, 2, 3, 13, 16 and
        // others) with different colours, so some days show two or three entries. TimeUnit.DAYS
        // adds a fixed 24 hours per day, so across a daylight-saving change the shown clock time
        // moves by an hour.
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(-1)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(-1) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(-2)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(-2) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(-2)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(-2) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(-5)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(-5) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(-8)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(-8) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(2)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(2) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(2)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(2) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(2)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(2) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(3)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(3) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(3)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(3) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(3)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(3) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(4)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(4) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(4)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(4) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(5)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(5) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(5)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(5) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(6)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(6) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(6)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(6) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(8)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(8) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(9)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(9) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(10)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(10) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(11)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(11) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(12)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(12) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(13)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(13) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 222)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(13)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(13) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(111, 233, 222)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(13)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(13) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(16)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(16) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(16)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(16) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(111, 222, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(16)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(16) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(17)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(17) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(111, 222, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(17)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(17) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(18)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(18) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(18)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(18) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(19)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(19) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(19)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(19) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(20)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(20) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(20)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(20) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));

        // Offsets 21 to 28 are skipped, leaving an empty stretch before days 29 to 32, which each
        // get two entries.
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(29)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(29) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(29)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(29) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(30)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(30) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(30)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(30) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(31)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(31) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(31)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(31) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(32)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(32) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, Color.rgb(255, 130, 67)));
        l.add(new CalendarEvent(-1, new Date(start.getTime() + TimeUnit.DAYS.toMillis(32)), new Date(end.getTime() + TimeUnit.DAYS.toMillis(32) + TimeUnit.MINUTES.toMillis(30)), "Training", "", false, eventColor));

        Date endDate = Utility.getTodayDateWithLastPossibleTime();
        // The birthday starts at the current instant rather than at midnight and is flagged
        // all-day.
        CalendarEvent calEvent = new CalendarEvent(0, new java.util.Date(), endDate, "Anna Birthday", "", true, eventColor);
        // When contact events are on, the plain birthday is wrapped in a preview event that uses
        // the single-line layout flag and takes the contact source colour. The wrapper replaces
        // calEvent, so only one birthday row is added either way.
        if (settings.getWidgetSettings().isContactEventsEnabled()) {
            CalendarEvent previewBirthdayEvent = new ContactsBirthdayPreviewEvent(context, calEvent, settings.getWidgetSettings().isUseSinglelineLayout());
            previewBirthdayEvent.setSourceCalendarColor(settings.getWidgetSettings().getContactEventsSourceColor());
            calEvent = previewBirthdayEvent;
        }
        l.add(calEvent);

        // With tasks enabled, a TaskEvent is added with empty strings, zeros and the tasks source
        // colour. Otherwise an all-day calendar event from the start of today to the shared end
        // date carries the same task title, so the preview keeps a row in that position.
        if (settings.getWidgetSettings().isTasksEnabled()) {
            l.add(new TaskEvent("", "", "", context.getString(R.string.preview_task_event_title), 0, "", "", "", settings.getWidgetSettings().getTasksSourceColor(), 0, ""));
        } else {
            l.add(new CalendarEvent(0, Utility.getDateWithNoTimeElapsed(new java.util.Date()), endDate, context.getString(R.string.preview_task_event_title), "", true, eventColor));
        }

        // The caller receives the list in insertion order: dividers first, then the events in the
        // order they were added.
        return l;
    }

    /**
     * Load events for widget preview.
     */
    @Override
    public List<Event> getPreviewEvents(Context context, int widgetId) {

        // Builds the short preview list for widgetId. It follows the same steps as the store
        // variant, but adds only the 08:30 to 09:00 meeting among the timed events.
        List<Event> l = new ArrayList<>();
        CalendarSettingsGeneral settings = new CalendarSettingsGeneral(context, widgetId);
        // add dividers
        settings.getShowWeeks();
        // The divider count uses the same rule: two more than the whole weeks in the relevant
        // timeframe.
        if (settings.getShowWeekEvents())
            l.addAll(Utility.getWeekDividerEvents(settings.getFirstDayOfWeek(), settings.getRelevantTimeframeInDays() / 7 + 2));

        // mock dates for the preview
        Calendar cal = Calendar.getInstance();
        // Anchors to today 07:00 and then advances to the 08:30 start and the 09:00 end. Seconds
        // and milliseconds are left as they were at the time of the call.
        cal.setTime(new java.util.Date());
        cal.set(Calendar.HOUR_OF_DAY, 7);
        cal.set(Calendar.MINUTE, 0);
        int eventColor = Color.rgb(48, 159, 241);

        cal.add(Calendar.HOUR_OF_DAY, 1);
        cal.add(Calendar.MINUTE, 30);
        Date start = cal.getTime();
        cal.add(Calendar.MINUTE, 30);
        Date end = cal.getTime();
        String tentativeString = "[" + context.getString(R.string.general_event_attendee_status_tentative).toUpperCase() + "] ";
        // Unlike the store variant, this meeting also carries a location, and only when the widget
        // setting to show event locations is on; otherwise the location is an empty string.
        Event event = new CalendarEvent(0, start, end,
                settings.isShowAttendeeStatus() ? tentativeString + "Meeting with Bill" : "Meeting with Bill",
                settings.getWidgetSettings().isShowEventLocation() ? "Building 202 Canteen" : "",
                false, eventColor);
        l.add(event);

        Date endDate = Utility.getTodayDateWithLastPossibleTime();
        CalendarEvent calEvent = new CalendarEvent(0, new java.util.Date(), endDate, "Anna Birthday", "", true, eventColor);
        // The birthday is either a plain all-day event or the contact birthday preview wrapper
        // with the contact source colour, and exactly one of the two is added.
        if (settings.getWidgetSettings().isContactEventsEnabled()) {
            CalendarEvent previewBirthdayEvent = new ContactsBirthdayPreviewEvent(context, calEvent, settings.getWidgetSettings().isUseSinglelineLayout());
            previewBirthdayEvent.setSourceCalendarColor(settings.getWidgetSettings().getContactEventsSourceColor());
            calEvent = previewBirthdayEvent;
        }
        l.add(calEvent);

        // The task row is either a TaskEvent in the tasks source colour or an all-day calendar
        // event with the same title, depending on whether tasks are enabled.
        if (settings.getWidgetSettings().isTasksEnabled()) {
            l.add(new TaskEvent("", "", "", context.getString(R.string.preview_task_event_title), 0, "", "", "", settings.getWidgetSettings().getTasksSourceColor(), 0, ""));
        } else {
            l.add(new CalendarEvent(0, Utility.getDateWithNoTimeElapsed(new java.util.Date()), endDate, context.getString(R.string.preview_task_event_title), "", true, eventColor));
        }

        return l;
    }

    @Override
    public List<Version> getChangelog() {
        // Versions are added with Version_1_1 ahead of Version_1_0, so the list runs from the
        // newer class to the older one.
        List<Version> l = new ArrayList<>();
        l.add(new Version_1_1());
        l.add(new Version_1_0());
        return l;
    }

    @Override
    public int getAppLogoResource() {
        // Returns the launcher mipmap resource id as the app logo.
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getBackupFolderName() {
        // A constant folder name is returned for every widget and every call.
        return "YourAgendaWidget";
    }

    @Override
    public boolean isAgendaDayWidget() {
        // This implementation always answers true.
        return true;
    }
}

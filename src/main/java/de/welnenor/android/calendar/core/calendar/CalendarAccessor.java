/*
 * Reads event instances from the Android calendar provider and combines them with contact, task,
 * week-divider, day-caption and empty-day items into the ordered array a widget displays.
 * getEvents drives the flow: it gathers the sources (the calendar ones through
 * getCalendarEventsFromDB, getEventCursor and toEvents), sorts everything with CalendarSort, and
 * passes the sorted list to merge, which drops or relabels items by looking at their neighbours.
 * Afterwards it trims trailing week dividers, handles the empty case, removes adjacent duplicates
 * and marks each item with whether the previous item falls on the same day. Limits and switches
 * come from the CalendarSettings passed in, and several steps change the events in place rather
 * than copying them.
 */
package de.welnenor.android.calendar.core.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.changelog.Changelog;
import de.welnenor.android.calendar.core.contacts.ContactEventsAccessor;
import de.welnenor.android.calendar.core.events.AbstractEvent;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.CalendarEventFromOtherMonth;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.SecondItemPlaceholderEvent;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds only the Context used for content resolver queries, permission checks and string
 * resources; merge is static and works without an instance.
 */
public class CalendarAccessor {

    /**
     * Used for the permission check, the event and calendar queries and the localized title
     * prefixes; it is never reassigned after construction.
     */
    Context context;

    public CalendarAccessor(Context context) {
        this.context = context;
    }

    /**
     * Walks a list already sorted for display and builds the list to show. It skips placeholders
     * and captions whose neighbours make them redundant, drops items that ended before the start
     * date, and writes into each kept week divider the number of calendar events in its week. The
     * input list is changed too: trailing week dividers are removed from it and task levels may be
     * reset. Only CalendarEvent items count toward getMaxNumberOfEvents, and the loop stops right
     * after the one that reaches it; with a limit of 0 the first calendar event is still added
     * before the stop.
     */
    public static ArrayList<Event> merge(List<Event> sortedEvents, CalendarSettings eventHandle) {

        ArrayList<Event> finalEvents = new ArrayList<>();

        final int maxNumberOfEvents = eventHandle.getMaxNumberOfEvents();

        //remove week divider events at the end
        while (sortedEvents.size() > 0 && sortedEvents.get(sortedEvents.size() - 1) instanceof WeekDividerEvent) {
            sortedEvents.remove(sortedEvents.size() - 1);
        }
        // lastWeekDivider is the divider whose title receives the count; eventsInWeek counts
        // calendar events added since the last divider that reached finalEvents.
        WeekDividerEvent lastWeekDivider = null;
        int eventsInWeek = 0;
        boolean previousEventIsWeekDivider = false;
        int eventCount = 0;
        // Set while the walk is inside a run of consecutive tasks with level above 0, so only the
        // first task of such a run is checked against its predecessor.
        boolean childTaskWithLevelGreaterNullDetected = false;
        int itemsCount = sortedEvents.size();
        for (int i = 0; i < itemsCount; i++) {
            Event e = sortedEvents.get(i);

            //tasks with level > 0 must not appear on top-level
            if (e instanceof TaskEvent && ((TaskEvent) e).getLevel() > 0) {
                TaskEvent tEvent = (TaskEvent) e;

                Event previousEvent = i > 0 ? sortedEvents.get(i - 1) : null;
                boolean previousIsParent = previousEvent instanceof TaskEvent
                        && isChildTask(tEvent, (TaskEvent) previousEvent);

                // A nested task keeps its level when the task before it is its parent or a
                // sibling, or when it follows another nested task; otherwise it is shown at level
                // 0. Example: for [task A level 0, task B level 1 whose parent is A, task C level
                // 1 with some other parent], B keeps level 1 through isChildTask and C keeps level
                // 1 because B set the flag.
                if (!childTaskWithLevelGreaterNullDetected && !previousIsParent) {
                    tEvent.setLevel(0);
                }
                childTaskWithLevelGreaterNullDetected = true;
            } else {
                // Any other item ends the run, so the next nested task is checked against its
                // predecessor again.
                childTaskWithLevelGreaterNullDetected = false;
            }

            //handle week items
            if (e instanceof WeekDividerEvent) {
                // Before moving on, the previous divider gets the count of its week; a week with
                // no counted events leaves that divider's title as it was.
                if (eventsInWeek > 0 && lastWeekDivider != null) {
                    lastWeekDivider.setTitle(String.valueOf(eventsInWeek));
                }

                // Assigned even when this divider then replaces its predecessor in finalEvents, so
                // the count that follows goes to the newest divider.
                lastWeekDivider = (WeekDividerEvent) e;
            }

            //do not add EmptyAgendaDayPlaceholder events if there are CalendarEvents on this day too
            if (e instanceof EmptyDayPlaceholderEvent) {
                // sameDay: the next item is a calendar event on the placeholder's day, or a
                // calendar event that begins before the placeholder.
                boolean sameDay = (i + 1) < itemsCount && sortedEvents.get(i + 1) instanceof CalendarEvent &&
                        (Utility.datesAreOnSameDay(e.getBegin(), sortedEvents.get(i + 1).getBegin()) ||
                                e.getBegin().getTime() > sortedEvents.get(i + 1).getBegin().getTime());

                // beginsWithLatestEndTime: the item before is a calendar event on the
                // placeholder's day, or the placeholder is for today and begins before that event
                // ends, as with an event that began yesterday and runs into today.
                boolean beginsWithLatestEndTime = i > 0 && sortedEvents.get(i - 1) instanceof CalendarEvent &&
                        ((Utility.datesAreOnSameDay(e.getBegin(), sortedEvents.get(i - 1).getBegin()) ||
                                (Utility.datesAreOnSameDay(e.getBegin(), new Date()) &&
                                        e.getBegin().getTime() < sortedEvents.get(i - 1).getEnd().getTime())));

                if (sameDay || beginsWithLatestEndTime) {
                    continue;
                }
            }

            //only use DayCaptionEvents when followed by at least one event
            if (e instanceof DayCaptionEvent) {
                if (i == itemsCount - 1) {
                    continue;
                } else if (i + 1 < itemsCount && !(sortedEvents.get(i + 1) instanceof CalendarEvent) && !(sortedEvents.get(i + 1) instanceof EmptyDayPlaceholderEvent)) {
                    continue;
                }
            }

            // Two dividers with nothing kept between them (skipped items do not reach the flag
            // update at the end of the loop) leave only the newer divider, and its count starts at
            // 0.
            if (previousEventIsWeekDivider && e instanceof WeekDividerEvent) {
                //replace previous divider with current one right away, this reduces the number of events that need to be removed later in order to avoid sequential dividers
                finalEvents.remove(finalEvents.size() - 1);
                finalEvents.add(e);

                eventsInWeek = 0;
            } else if (e.getEnd().getTime() < eventHandle.getStartDateInMillis() && !(e instanceof DayCaptionEvent) && !(e instanceof TaskEvent)) {
                continue;
            } else {
                finalEvents.add(e);
                if (e instanceof WeekDividerEvent) {
                    eventsInWeek = 0;
                } else if (e instanceof CalendarEvent) {
                    eventsInWeek++;
                }

                if (e instanceof CalendarEvent) {
                    eventCount++;
                    if (eventCount >= maxNumberOfEvents)
                        break;
                }
            }

            previousEventIsWeekDivider = e instanceof WeekDividerEvent;
        }

        // Covers the last week, which has no following divider to trigger the update at the top of
        // the loop; here a count of 0 is written as well.
        if (lastWeekDivider != null)
            lastWeekDivider.setTitle(String.valueOf(eventsInWeek));

        return finalEvents;
    }

    /**
     * Returns true when the previous task is the parent of tEvent or has the same parent, that is
     * a sibling; a null id on either side never matches.
     */
    private static boolean isChildTask(TaskEvent tEvent, TaskEvent previousEvent) {
        if (tEvent.getParentTaskId() != null && previousEvent.getTaskId() != null &&
                tEvent.getParentTaskId().equals(previousEvent.getTaskId())) {
            return true;
        } else if (tEvent.getParentTaskId() != null && previousEvent.getParentTaskId() != null &&
                tEvent.getParentTaskId().equals(previousEvent.getParentTaskId())) {
            return true;
        }

        return false;
    }

    /**
     * Lists the calendars the provider returns, or an empty list without READ_CALENDAR, when the
     * query returns null, or when it has no rows. The column reads use the projection order (0 id,
     * 1 account, 2 display name, 4 color), so reordering the projection requires changing the
     * reads too. The result is sorted case-insensitively on provider, calendar and account name
     * joined together.
     */
    public List<Calendar> getAvailableCalendars(Context c) {
        String[] projection = new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.CALENDAR_COLOR};
        ContentResolver resolver = c.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        ArrayList<Calendar> calendars = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return calendars;
        }

        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return calendars;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return calendars;
        }

        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            String calendarName = cursor.getString(2);
            String accountName = cursor.getString(1);
            int calendarColor = cursor.getInt(4);
            calendars.add(new Calendar(id, calendarName, accountName, calendarColor));
            cursor.moveToNext();
        }
        cursor.close();

        Collections.sort(calendars, new Comparator<Calendar>() {

            @Override
            public int compare(Calendar lhs, Calendar rhs) {
                return (lhs.getProviderName() + lhs.getCalendarName() + lhs.getAccountName()).toLowerCase().compareTo
                        ((rhs.getProviderName() + rhs.getCalendarName() + rhs.getAccountName()).toLowerCase());
            }
        });

        return calendars;
    }

    /**
     * Used by getEventCursor as the only calendar id when none is configured and none is
     * available.
     */
    public Long getDefaultCalendar() {
        return 1L;
    }

    public ArrayList<Date> getDaysWithEvents(CalendarSettings settings) {

        java.util.Calendar calToday = java.util.Calendar.getInstance();
        int maximumDate = calToday.getActualMaximum(java.util.Calendar.DATE);

        ArrayList<Date> days = new ArrayList<>();

        return days;
    }

    /**
     * Permission check used by getEvents; getAvailableCalendars repeats it against the Context
     * passed to it.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Queries the provider's instances table, so each occurrence of a recurring event comes back
     * as its own row, for one of two disjoint sets: timed or all-day instances, chosen through
     * ALL_DAY in the selection. The "when" URI takes the two appended ids as absolute begin and
     * end milliseconds, here the start date and getRelevantTimeframeInMillis. Returns whatever the
     * resolver returns, possibly null; toEvents closes the cursor.
     */
    private Cursor getEventCursor(CalendarSettings calendarSettings, boolean queryForAllDayEvents) {
        Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();

        // The provider stores all-day events at UTC day boundaries, so for that query both bounds
        // are moved by the device zone's raw offset, which ignores daylight saving. Example: at
        // UTC+1 both bounds move 3,600,000 ms later.
        long beginTime = calendarSettings.getStartDateInMillis() + (queryForAllDayEvents ? TimeZone.getDefault().getRawOffset() : 0);
        long timeFrame = calendarSettings.getRelevantTimeframeInMillis() + (queryForAllDayEvents ? TimeZone.getDefault().getRawOffset() : 0);

        String calendars = calendarSettings.getCommaSeparatedCalendarIds();

        // With no calendars selected, every available calendar is queried; ids are joined with
        // commas for the in(...) clause, for example "3 , 7 , 12".
        if (calendars.isEmpty()) {
            List<Calendar> availableCalendars = getAvailableCalendars(context);
            if (availableCalendars != null && availableCalendars.size() > 0) {
                for (Calendar calendar : availableCalendars) {
                    if (calendars.isEmpty()) {
                        calendars = String.valueOf(calendar.getCalendarId());
                    } else {
                        calendars += " , " + calendar.getCalendarId();
                    }
                }
            } else
                calendars = String.valueOf(getDefaultCalendar());
        }

        String[] projection = new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY,
                CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.CALENDAR_COLOR, CalendarContract.Instances.HAS_ALARM,
                CalendarContract.Instances.EVENT_COLOR, CalendarContract.Instances.SELF_ATTENDEE_STATUS,
                CalendarContract.Instances.RRULE, CalendarContract.Instances.DESCRIPTION
        };

        // The ids are inserted as text, so getCommaSeparatedCalendarIds has to yield
        // comma-separated numeric ids for the clause to parse.
        String selection =
                CalendarContract.Instances.CALENDAR_ID + " in(" + calendars + ")";

        // Declined invitations are removed in the query unless the settings ask to show them;
        // toEvents can still prefix the statuses that remain.
        if (!calendarSettings.getShowDeclinedEvents()) {
            selection += " and " + CalendarContract.Instances.SELF_ATTENDEE_STATUS + "!=" + CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
        }

        // Each call selects one ALL_DAY value, so getCalendarEventsFromDB runs the query twice to
        // get both kinds.
        selection = selection + " AND ("
                + CalendarContract.Instances.ALL_DAY + "=" + (queryForAllDayEvents ? 1 : 0) +
                ")";

        //all day events are queried from the start of the day before the begin time
        long beginTimeMillis = queryForAllDayEvents ?
                Utility.getDateWithNoTimeElapsed(new Date(beginTime - TimeUnit.DAYS.toMillis(1))).getTime() :
                beginTime;

        ContentUris.appendId(builder, beginTimeMillis);
        ContentUris.appendId(builder, timeFrame);

        ContentResolver contentResolver = context.getContentResolver();

        // Sorted by start day, all-day before timed on the same day, then by start minute; with
        // this order the instance kept by the next-occurrence rule in toEvents is the earliest one
        // returned.
        String sortOrder = "startDay ASC,allDay DESC,startDay ASC, startMinute ASC";

        return contentResolver.query(builder.build(), projection, selection, null, sortOrder);
    }

    /**
     * Timed events come first and all-day events are appended, so the result is not in display
     * order; getEvents sorts it afterwards.
     */
    private ArrayList<Event> getCalendarEventsFromDB(CalendarSettings eventHandle) {

        ArrayList<Event> list = toEvents(eventHandle, getEventCursor(eventHandle, false));
        if (eventHandle.getShowAllDayEvents())
            list.addAll(toEvents(eventHandle, getEventCursor(eventHandle, true)));

        return list;
    }

    /**
     * Returns true when the title matches any filter, meaning the event is hidden. Comparison
     * ignores case; ExactMatch needs the whole title to be equal, Contains a substring, and a
     * filter of any other type never matches. Example: a Contains filter "Standup" hides "Daily
     * standup".
     */
    private boolean filterEvent(String eventTitle, CalendarSettings settings) {
        for (EventFilter filter : settings.getEventFilter()) {
            if (filter.getFilterType() == EventFilter.FilterType.ExactMatch) {
                if (eventTitle.toLowerCase().equals(filter.getFilter().toLowerCase())) {
                    return true;
                }
            } else if (filter.getFilterType() == EventFilter.FilterType.Contains) {
                if (eventTitle.toLowerCase().contains(filter.getFilter().toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Turns one provider cursor into events and closes the cursor when done. Each row passes the
     * skip rules (ends exactly at the start, repeated occurrence, title filter, all-day adjustment
     * and current-time check), becomes a CalendarEvent, and in day or week presentation may be
     * replaced by per-day or per-week parts from Utility. eventsAdded counts source rows, not
     * parts, and reaching getMaxNumberOfEvents stops reading rows. A null cursor yields only the
     * no-appointments event, or nothing when getHideNoEvents is set.
     */
    private ArrayList<Event> toEvents(CalendarSettings eventHandle, Cursor cursor) {
        ArrayList<Event> list = new ArrayList<>();
        CalendarSettingsGeneral.PresentationMode calendarWeeks = eventHandle.getShowWeeks();
        long startMillis = eventHandle.getStartDateInMillis();
        long endMillis = eventHandle.getRelevantTimeframeInMillis();

        if (cursor == null) {
            if (!eventHandle.getHideNoEvents()) {
                list.add(AbstractEvent.createNoAppointmentsEvent(new Date(eventHandle.getStartDateInMillis())));
            }
            return list;
        }

        java.util.Calendar todayCalendar = java.util.Calendar.getInstance();
        todayCalendar.setTime(new Date());
        // Current time plus 5,000 ms, the reference Utility.omitEventDueToCurrentTime compares
        // against.
        long todayWithCurrentTime = new Date().getTime() + 1 * 5 * 1000;

        int eventsAdded = 0;
        boolean hasParentEvent = false;
        Date startDate = new Date(startMillis);

        List<Integer> alreadyHandledEventIds = new ArrayList<>();

        // True only when the month view has a selected day that is today and week navigation is
        // off; together with isMonthCalendarInTodaysMonth it decides below between CalendarEvent
        // and CalendarEventFromOtherMonth.
        boolean widgetWithSelectedDay = eventHandle.getWidgetSettings().getMonthCalendarSelectedDay() != null &&
                Utility.datesAreOnSameDay(new Date(), eventHandle.getWidgetSettings().getMonthCalendarSelectedDay()) &&
                !eventHandle.getWidgetSettings().isWeekNavigation();

        int maxNumberOfEvents = eventHandle.getMaxNumberOfEvents();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The ALL_DAY column is read as text; any value other than "0" counts as all-day.
                Boolean allDay = !cursor.getString(3).equals("0");
                if (allDay && !eventHandle.getShowAllDayEvents()) {
                    cursor.moveToNext();
                    continue;
                }

                Boolean addEvent = true;
                String title;
                Date begin = new Date(cursor.getLong(1));
                Date end = new Date(cursor.getLong(2));
                title = cursor.getString(0);
                // A null title becomes empty so filterEvent, the status prefixes and later
                // concatenation work on a string.
                if (title == null)
                    title = "";

                //if event ends exactly at beginning of period, omit it
                if (eventHandle.getStartDateInMillis() == end.getTime()) {
                    cursor.moveToNext();
                    continue;
                }

                // Column indexes follow the projection in getEventCursor: 4 location, 5 event id,
                // 6 calendar color, 7 alarm flag, 8 event color, 9 attendee status, 10 recurrence
                // rule, 11 description.
                String location = cursor.getString(4);
                int eventId = cursor.getInt(5);
                int calendarColor = cursor.getInt(6);
                Boolean hasAlarm = cursor.getInt(7) == 1 ? true : false;
                //an event color overrides the calendar color
                if (cursor.getString(8) != null)
                    calendarColor = Integer.valueOf(cursor.getString(8));
                int mAttendeeStatus = cursor.getInt(9);
                String rrule = cursor.getString(10);
                String description = cursor.getString(11);

                // True when the instance ended before the start date; such an event gets its begin
                // shifted below, and the CalendarEventFromOtherMonth branch ignores this value and
                // passes false.
                hasParentEvent = startDate.getTime() > end.getTime() ? true : false;

                // With show-only-next-occurrence and no navigation, a recurring event (non-empty
                // RRULE) is kept only for its first row; later rows with the same event id are
                // dropped. The id is recorded before the filter and all-day checks, so later
                // occurrences stay out even when the first one is dropped by those checks.
                if (eventHandle.getWidgetSettings().isShowOnlyNextOccurrence() &&
                        !eventHandle.getWidgetSettings().isNavigating() && rrule != null && !rrule.isEmpty()) {
                    //add event only if not already added
                    addEvent = !alreadyHandledEventIds.contains(eventId);
                    alreadyHandledEventIds.add(eventId);
                }

                if (!eventHandle.getWidgetSettings().isShowEventLocation())
                    location = "";

                if (filterEvent(title, eventHandle))
                    addEvent = false;

                if (addEvent) {

                    // Prefixes the title with the localized, upper-cased status for invited,
                    // declined or tentative; any other status leaves the title unchanged.
                    if (eventHandle.isShowAttendeeStatus()) {
                        if (mAttendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_INVITED) {
                            title = "[" + context.getString(R.string.general_event_attendee_status_invited).toUpperCase() + "] " + title;
                        } else if (mAttendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
                            title = "[" + context.getString(R.string.general_event_attendee_status_declined).toUpperCase() + "] " + title;
                        } else if (mAttendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE) {
                            title = "[" + context.getString(R.string.general_event_attendee_status_tentative).toUpperCase() + "] " + title;
                        }
                    }

                    CalendarEvent event;
                    // While the month view shows another month and no selected today applies,
                    // events are built as CalendarEventFromOtherMonth.
                    if (!eventHandle.getWidgetSettings().isMonthCalendarInTodaysMonth() && !widgetWithSelectedDay) {
                        event = new CalendarEventFromOtherMonth(eventId, begin, end, title, location, allDay, calendarColor, false, hasAlarm);
                    } else {
                        event = new CalendarEvent(eventId, begin, end, title, location, allDay, calendarColor, hasParentEvent, hasAlarm);
                    }

                    if (description != null)
                        event.setDescription(description);
                    event.setAttendeeStatus(mAttendeeStatus);
                    // For all-day events Utility adjusts the time for the zone relative to
                    // startDate; when it reports no change while the month view shows today's
                    // month the event is dropped, and it is also dropped when
                    // omitEventDueToCurrentTime says so. Both skips happen before eventsAdded is
                    // counted.
                    if (allDay) {
                        boolean updated = Utility.adjustTimeFromAllDayEventDependentOnTimezone(event, startDate);
                        if (!updated && eventHandle.getWidgetSettings().isMonthCalendarInTodaysMonth()) {
                            cursor.moveToNext();
                            continue;
                        }
                        if (Utility.omitEventDueToCurrentTime(eventHandle, event, todayWithCurrentTime)) {
                            cursor.moveToNext();
                            continue;
                        }
                    }

                    // Counted before splitting, so one multi-day event counts once toward the
                    // limit however many parts it produces.
                    eventsAdded++;

                    if (hasParentEvent) {
                        //event ended before the start date, so shift its begin by one second
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        cal.setTime(event.getBegin());
                        cal.add(java.util.Calendar.SECOND, 1);
                        event.setBegin(cal.getTime());
                    }

                    // toString().contains matches every presentation mode whose name contains the
                    // name of DAYS, and any widget with a selected day.
                    if (calendarWeeks.toString().contains(CalendarSettingsGeneral.PresentationMode.DAYS.toString()) ||
                            eventHandle.getWidgetSettings().hasSelectedDay()) {

                        CalendarEvent[] splittedEvents = null;
                        // When splitting is off or the split yields nothing, event stays set and
                        // is added whole below.
                        if (eventHandle.getSplitMultiDayEvents()) {
                            splittedEvents = Utility.splitEventInMultipleEvents(event,
                                    eventHandle.isHidePastDaysOfSplittedMultiDayEvents(), eventHandle.getHideMultiDayEventCount());
                        }
                        if (splittedEvents != null && splittedEvents.length > 0) {
                            for (int n = 0; n < splittedEvents.length; n++) {
                                // A part is kept only if it begins before the end of the period
                                // and is not omitted for the current time; event is cleared even
                                // when no part is kept, so the unsplit event is not added.
                                if (splittedEvents[n].getBegin().getTime() < endMillis && !Utility.omitEventDueToCurrentTime(eventHandle, splittedEvents[n], todayWithCurrentTime)) {
                                    list.add(splittedEvents[n]);
                                }
                                event = null;

                                // eventsAdded does not change inside this loop, so once the limit
                                // is reached only the first part is handled. Example: with a limit
                                // of 3, a third event spanning four days contributes just its
                                // first day, and the row loop then stops.
                                if (eventsAdded == maxNumberOfEvents) {
                                    break;
                                }
                            }
                        }
                    } else if (calendarWeeks == CalendarSettingsGeneral.PresentationMode.WEEKS) {

                        CalendarEvent[] splittedEvents = null;
                        // Splitting per week happens only when the event spans more than one week
                        // counted from getFirstDayOfWeek; a one-week event stays whole.
                        int numberOfRelevantWeeks = 1;

                        if (eventHandle.getSplitMultiDayEvents()) {
                            numberOfRelevantWeeks = Utility.getEventDurationInWeeks(event.getBegin(), event.getEnd(), eventHandle.getFirstDayOfWeek());
                            if (numberOfRelevantWeeks > 1) {
                                splittedEvents = Utility.splitEventInMultipleEventsForWeek(eventHandle, event,
                                        numberOfRelevantWeeks, eventHandle.getHideMultiDayEventCount());
                            }
                        }
                        if (splittedEvents != null && splittedEvents.length > 0) {
                            for (int n = 0; n < splittedEvents.length; n++) {
                                // Week parts are added without the end-of-period and current-time
                                // checks used for day parts.
                                list.add(splittedEvents[n]);
                                event = null;

                                if (eventsAdded == maxNumberOfEvents) {
                                    break;
                                }
                            }
                        }
                    }

                    // Only an event that was not split reaches this point, so only it gets the
                    // IS_MULTIDAY_EVENT flag here.
                    if (event != null) {
                        list.add(event);
                        event.setAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT, Utility.isMultiDayEvent(event));
                    }

                    // Stops reading rows once the limit is met; rows skipped earlier did not count
                    // toward it.
                    if (eventsAdded == maxNumberOfEvents) {
                        break;
                    }
                }
                cursor.moveToNext();
            }
        }
        // Reached on every path out of the loop, including the limit breaks.
        cursor.close();

        return list;
    }

    public Event[] getEvents(CalendarSettings eventHandle) {
        return getEvents(eventHandle, false);
    }

    /**
     * Builds the final display array for one widget. Without READ_CALENDAR an empty array is
     * returned, except for preview widgets, which take their events from AppConfigurationProvider
     * instead of the provider. The result is the merged items, or a single no-appointments event,
     * or an empty array when getHideNoEvents is set.
     */
    public Event[] getEvents(CalendarSettings eventHandle, boolean insertStartupPromotion) {

        if (!hasPermission() && !Utility.isPreviewWidget(eventHandle.getAppWidgetId()))
            return new CalendarEvent[0];

        CalendarSettingsGeneral.PresentationMode calendarWeeks = eventHandle.getShowWeeks();

        ArrayList<Event> weekEvents = new ArrayList<Event>();
        // Week dividers are built unless a day is selected outside week navigation. Their number
        // is the timeframe in whole weeks plus two: a 30-day timeframe gives 30 / 7 = 4, so 6
        // dividers.
        if (eventHandle.getShowWeekEvents() && (!eventHandle.getWidgetSettings().hasSelectedDay() ||
                eventHandle.getWidgetSettings().isWeekNavigation())) {

            int numberOfWeeksToShow = (int) (eventHandle.getRelevantTimeframeInDays() / 7) + 2;
            weekEvents = Utility.getWeekDividerEvents(eventHandle.getFirstDayOfWeek(), numberOfWeeksToShow, new Date(eventHandle.getStartDateInMillis()));
        }

        // Empty-day placeholders are generated only for the day-based and inline agenda modes;
        // merge later drops those whose day already has events.
        ArrayList<Event> dayPlaceHolderEvents = new ArrayList<>();
        if (eventHandle.getShowAgendaDaysWithoutEvents() && (calendarWeeks == CalendarSettingsGeneral.PresentationMode.DAYS
                || calendarWeeks == CalendarSettingsGeneral.PresentationMode.DAYS_SINGLE_LINE
                || calendarWeeks == CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE
                || calendarWeeks == CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA)) {
            dayPlaceHolderEvents = Utility.getEmptyAgendaDayPlaceholderEvents(context, eventHandle);
        }

        List<Event> events = null;
        if (Utility.isPreviewWidget(eventHandle.getAppWidgetId())) {
            events = AppConfigurationProvider.get().getPreviewEvents(context, eventHandle.getAppWidgetId());

            for (Event event : events) {
                event.setAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT,
                        Utility.isMultiDayEvent(event));
            }
        } else {
            events = getCalendarEventsFromDB(eventHandle);

            if (eventHandle.isContactEventsEnabled()) {
                // Contacts and tasks are inserted at the front, but their position does not matter
                // because the whole list is sorted below.
                events.addAll(0, ContactEventsAccessor.getInstance(context).getEvents(eventHandle));
            }

            if (eventHandle.isTasksEnabled()) {
                Set<String> taskLists = eventHandle.getWidgetSettings().getTasksLists();
                events.addAll(0, new TaskAccessor(context).getEvents(eventHandle, taskLists));
            }
        }

        // With no events, agenda mode showing days without events continues so placeholders and
        // dividers can fill the list; every other case returns here.
        if (events.size() == 0) {

            if (eventHandle.getWidgetSettings().isAgendaDisplayMode() && eventHandle.getWidgetSettings().isShowAgendaDaysWithoutEvents()) {

            } else {
                if (eventHandle.getHideNoEvents()) {
                    return new CalendarEvent[0];
                } else {
                    return new Event[]{AbstractEvent.createNoAppointmentsEvent(new Date(eventHandle.getStartDateInMillis()))};
                }
            }
        }

        events.addAll(weekEvents);
        events.addAll(dayPlaceHolderEvents);

        if (calendarWeeks == CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA
                || calendarWeeks == CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE) {
            ArrayList<Event> dayCaptionEvents = Utility.getDayDividerEvents(eventHandle);
            events.addAll(dayCaptionEvents);
        }

        // Sorting has to come before merge, which decides what to drop by looking at neighbouring
        // items.
        Collections.sort(events, new CalendarSort(eventHandle.getWidgetSettings().isNavigating()));
        // merge trims dividers only from the end of its input; when items after the last divider
        // are skipped, a divider can still end the result, which the removal below handles.
        List<Event> finalEvents = merge(events, eventHandle);
        if (insertStartupPromotion && !Utility.isPreviewWidget(eventHandle.getAppWidgetId())) {
            Utility.createPromotionEvent(context, eventHandle.getAppWidgetId(), finalEvents);
        }

        //remove trailing week divider
        removeTrailingWeekEvents(finalEvents);

        // merge may have skipped everything, for example when all events ended before the start
        // date, so the empty case is checked again.
        if (finalEvents.size() == 0) {
            if (eventHandle.getHideNoEvents()) {
                return new CalendarEvent[0];
            } else {
                return new Event[]{AbstractEvent.createNoAppointmentsEvent(new Date(eventHandle.getStartDateInMillis()))};
            }
        }

        // Appends a SecondItemPlaceholderEvent built from the last item when that item's when() is
        // neither later nor tomorrow.
        if (finalEvents.size() > 0 && !finalEvents.get(finalEvents.size() - 1).when().later() &&
                !finalEvents.get(finalEvents.size() - 1).when().tomorrow()) {
            finalEvents.add(new SecondItemPlaceholderEvent(finalEvents.get(finalEvents.size() - 1)));
        }

        Changelog changelog = new Changelog(context);
        if (!changelog.hasChangelogBeenSeen()) {
            Utility.isPreviewWidget(eventHandle.getAppWidgetId());
        }

        //remove duplicates
        if (eventHandle.getWidgetSettings().isDetectDuplicateEvents()) {
            // Runs after sorting because only neighbouring items are compared.
            removeDuplicates(finalEvents);
        }

        // Only gives toArray its type and size; toArray fills it at the return.
        Event[] eventsArray = new Event[finalEvents.size()];

        // Inline agenda modes set the same-day flag only between consecutive calendar events; the
        // other modes compare the days of neighbouring items.
        if (eventHandle.getWidgetSettings().isInlineAgendaDisplayMode()
                || eventHandle.getWidgetSettings().isInlineAgendaSingleLineDisplayMode()) {
            setSameDayInformationForInlineAgenda(eventHandle, finalEvents);
        } else {
            setSameDayInformation(eventHandle, finalEvents);
        }

        // Applies to a non-pro widget that is navigating and whose isInstalledSince check against
        // TEST_PHASE_IN_DAYS passes.
        if (!eventHandle.getWidgetSettings().isProVersion() && eventHandle.getWidgetSettings().isNavigating() &&
                Utility.isInstalledSince(context, eventHandle.getWidgetSettings(), Constants.TEST_PHASE_IN_DAYS) //obfuscate some events
                ) {
            obfuscateEventTitle(finalEvents, eventHandle);
        }

        return finalEvents.toArray(eventsArray);
    }

    /**
     * Compares each item only with the next, so duplicates are found only when sorting placed them
     * side by side; equal means same title and identical begin and end millis. Of each pair the
     * earlier item is removed and the later one is marked: contacts get setHasDuplicate, other
     * non-task events get " '" appended to the title, and when the later item is a task nothing is
     * removed.
     */
    private void removeDuplicates(List<Event> list) {

        List<Integer> itemsToRemove = new ArrayList<Integer>();

        for (int i = 0; i < list.size() - 1; i++) {
            Event ev1 = list.get(i);
            Event ev2 = list.get(i + 1);

            if (ev1.getTitle() == null || ev2.getBegin() == null ||
                    ev1.getBegin() == null || ev2.getEnd() == null ||
                    ev1.getEnd() == null || ev2.getEnd() == null) {
                continue;
            }

            if (ev1.getTitle().equals(ev2.getTitle())
                    && (ev1.getBegin().getTime() == ev2.getBegin().getTime())
                    && (ev1.getEnd().getTime() == ev2.getEnd().getTime())) {

                //duplicate found: keep one event and remove the other
                itemsToRemove.add(i);

                // Counts are carried forward along a run. Example: three equal items A, B, C
                // record indexes 0 and 1; B gets count 1 and C count 2.
                int numberOfDuplicates = (Integer) ev1.getAdditionalInfo(Event.AdditionalInfo.NUMBER_OF_DUPLICATES, 0);
                ev2.setAdditionalInfo(Event.AdditionalInfo.NUMBER_OF_DUPLICATES, ++numberOfDuplicates);
            }
        }

        //remove duplicates from the end so the stored indices stay valid
        for (int i = itemsToRemove.size(); i > 0; i--) {
            // Continuing the example backwards: index 1 marks C (count 2) and removes B; index 0
            // then finds C at position 1 with its count already reset, so C is marked once and A
            // is removed.
            int itemIndex = itemsToRemove.get(i - 1);
            Event event = list.get(itemIndex + 1);

            int duplicateCount = (int) event.getAdditionalInfo(Event.AdditionalInfo.NUMBER_OF_DUPLICATES, 0);
            if (duplicateCount > 0) {
                if (event instanceof ContactsEvent) {
                    ((ContactsEvent) event).setHasDuplicate(true);
                } else if (event instanceof TaskEvent) {
                    //duplicate tasks are kept
                    continue;
                } else {
                    event.setTitle(event.getTitle() + " '");
                }

                // Resetting the count keeps the same item from being marked again when an earlier
                // duplicate of its run is processed next.
                event.setAdditionalInfo(Event.AdditionalInfo.NUMBER_OF_DUPLICATES, 0);
            }

            list.remove(itemIndex);
        }
    }

    /**
     * For calendar events other than the promotion item, the first five are left as they are and
     * every later one gets the pro-only summary as title and PROMOTION_EVENT_ID as its id.
     */
    private void obfuscateEventTitle(List<Event> list, CalendarSettings eventHandle) {

        int currentEvent = 0;
        for (Event ev : list) {
            if (ev instanceof CalendarEvent && ev.getEventId() != Constants.PROMOTION_EVENT_ID) {
                if (currentEvent < 5) {
                    currentEvent++;
                    continue;
                }

                ev.setTitle("⚿ " + context.getString(R.string.preference_pro_version_only_summary) + " ⚿");
                ev.setEventId(Constants.PROMOTION_EVENT_ID);
            }
        }
    }

    /**
     * Returns at once for modes other than the inline agenda ones. A calendar event gets
     * PREVIOUS_EVENT_IS_ON_SAME_DAY true only when the item directly before it is also a calendar
     * event; day captions and any other items end the run and get no flag themselves. Example:
     * [caption, event, event, caption, event] gives the events false, true, false.
     */
    private void setSameDayInformationForInlineAgenda(CalendarSettings eventHandle, List<Event> events) {
        if (!eventHandle.getWidgetSettings().isInlineAgendaDisplayMode() && !eventHandle.getWidgetSettings().isInlineAgendaSingleLineDisplayMode())
            return;

        boolean previousEventValid = false;
        for (int i = 0; i < events.size(); i++) {
            Event e = events.get(i);

            if (!(e instanceof CalendarEvent)) {
                previousEventValid = false;
                continue;
            }

            e.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY,
                    previousEventValid);
            previousEventValid = true;
        }
    }

    /**
     * Sets PREVIOUS_EVENT_IS_ON_SAME_DAY on every item by comparing its sort begin with the one
     * before it. When the previous item is today and multi-day events are not split, both sort
     * begins must instead be no later than the time from getTodayDateWithLastPossibleTime. The
     * first item, if it is a calendar event, also gets IS_FIRST_ELEMENT.
     */
    private void setSameDayInformation(CalendarSettings eventHandle, List<Event> events) {
        WidgetInstanceSettings widgetSettings = eventHandle.getWidgetSettings();
        long startOfToday = Utility.getTodayDateWithLastPossibleTime().getTime();

        Boolean isOnSameDay = false;
        for (int i = 0; i < events.size(); i++) {
            boolean sameDay = false;
            Event e = events.get(i);

            // Starts as false; for every later item the branches below overwrite it when both
            // items are non-null.
            e.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, isOnSameDay);

            if (i > 0 &&
                    !widgetSettings.isSplitMultiDayEvents() &&
                    Utility.eventIsToday(events.get(i - 1).when())
                    ) {
                //handle the special case that there are multiple events today on one day. if all events are within this day (before end of today)
                //then set sameDay to true

                if (e != null && events.get(i - 1) != null) {
                    boolean sameDayAlternative = e.getBeginForSort().getTime() <= startOfToday
                            && events.get(i - 1).getBeginForSort().getTime() <= startOfToday;

                    e.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, sameDayAlternative);
                }
            } else if (i > 0) {
                if (e != null && events.get(i - 1) != null) {
                    sameDay = Utility.datesAreOnSameDay(e.getBeginForSort(), events.get(i - 1).getBeginForSort());
                    e.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, sameDay);
                }
            }

            // The first calendar event never has a predecessor on its day, whatever the branches
            // above set.
            if (i == 0 && e instanceof CalendarEvent) {
                e.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false);

                e.setAdditionalInfo(Event.AdditionalInfo.IS_FIRST_ELEMENT, true);
            }
        }
    }

    /**
     * Removes dividers until the last item is something else; a list of only dividers ends empty,
     * which the size check after the call in getEvents handles.
     */
    private void removeTrailingWeekEvents(List<Event> finalEvents) {

        while (finalEvents.size() > 0 && finalEvents.get(finalEvents.size() - 1) instanceof WeekDividerEvent) {
            finalEvents.remove(finalEvents.size() - 1);
        }
    }
}

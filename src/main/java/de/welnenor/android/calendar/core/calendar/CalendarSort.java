/*
 * Orders events for one list by begin time, using event type only to settle ties and a few special
 * cases. When neither a month nor a day is selected, today's day captions and week dividers are
 * placed ahead of calendar events that have already begun. Tasks without a due date are grouped by
 * task list name and then position, and they sort before calendar events. All other pairs compare
 * by getBeginForSort. Ties are broken by a fixed type order and then by title.
 */
package de.welnenor.android.calendar.core.calendar;

import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Comparator;
import java.util.Date;

public class CalendarSort implements Comparator<Event> {

    /**
     * The reference time is taken once, when the comparator is built, so every comparison in a
     * sort uses the same instant. Reusing the instance later keeps that old instant.
     */
    final Date now = new Date();
    final long nowInMillis = now.getTime();
    /**
     * When this is false, the four header rules at the top of compare apply.
     */
    final boolean monthOrDayIsSelected;

    public CalendarSort(final boolean monthOrDayIsSelected) {
        this.monthOrDayIsSelected = monthOrDayIsSelected;
    }

    @Override
    public int compare(final Event event1, final Event event2) {
        if(!monthOrDayIsSelected) {
            // Example: now is 10:00, and a calendar event began at 08:00 today. Today's caption
            // returns -1 and goes above that event, whatever its begin time.
            if (event1 instanceof DayCaptionEvent && event2 instanceof CalendarEvent && event2.getBegin().getTime() < nowInMillis && Utility.eventIsToday(event1, now))
                return -1;
            // This mirrors the rule above with the arguments swapped, so the result stays
            // antisymmetric.
            if (event2 instanceof DayCaptionEvent && event1 instanceof CalendarEvent && event1.getBegin().getTime() < nowInMillis && Utility.eventIsToday(event2, now))
                return 1;
            if (event1 instanceof WeekDividerEvent && event2 instanceof CalendarEvent && event2.getBegin().getTime() < nowInMillis && Utility.eventIsToday(event1, now))
                return -1;
            if (event2 instanceof WeekDividerEvent && event1 instanceof CalendarEvent && event1.getBegin().getTime() < nowInMillis && Utility.eventIsToday(event2, now))
                return 1;
        }
        //tasks with due date are sorted like normal events
        if (event1 instanceof TaskEvent && event2 instanceof TaskEvent && !((TaskEvent) event1).isHasDueDate() && !((TaskEvent)event2).isHasDueDate()) {
            // Undated tasks are grouped by task list name, ignoring case, so "home" comes before
            // "Work". Within a list, lower positions come first: positions 2 and 5 give -3.
            final int compareResultName = String.CASE_INSENSITIVE_ORDER.compare(((TaskEvent) event1).getTasklistName(), ((TaskEvent) event2).getTasklistName());
            if (compareResultName != 0)
                return compareResultName;
            return ((TaskEvent) event1).getPosition() - ((TaskEvent) event2).getPosition();
        }
        // An undated task goes before any calendar event, and no dates are compared. An undated
        // task compared with a dated task falls through to the begin-time comparison.
        if (event1 instanceof TaskEvent && event2 instanceof CalendarEvent && !((TaskEvent) event1).isHasDueDate())
            return -1;
        if (event2 instanceof TaskEvent && event1 instanceof CalendarEvent && !((TaskEvent) event2).isHasDueDate())
            return 1;

        // getBeginForSort is the main key. Every rule below runs only when two begin values are
        // equal.
        int compareResult = event1.getBeginForSort().compareTo(event2.getBeginForSort());
        if (compareResult == 0) {
            // Dated tasks that tie on begin time use the same list-name and position order as
            // undated tasks.
            if (event1 instanceof TaskEvent && event2 instanceof TaskEvent) {
                final int compareResultName = String.CASE_INSENSITIVE_ORDER.compare(((TaskEvent) event1).getTasklistName(), ((TaskEvent) event2).getTasklistName());
                if (compareResultName != 0)
                    return compareResultName;
                return ((TaskEvent) event1).getPosition() - ((TaskEvent) event2).getPosition();
            }
            // At equal begin times the order is tasks, then contacts events, then calendar events.
            if (event1 instanceof TaskEvent && event2 instanceof CalendarEvent)
                return -1;
            if (event2 instanceof TaskEvent && event1 instanceof CalendarEvent)
                return 1;
            if (event1 instanceof ContactsEvent && event2 instanceof ContactsEvent)
                return event1.getTitle().compareTo(event2.getTitle());
            if (event1 instanceof ContactsEvent && event2 instanceof CalendarEvent)
                return -1;
            if (event2 instanceof ContactsEvent && event1 instanceof CalendarEvent)
                return 1;

            // Among calendar events with the same begin time, all-day events come before timed
            // ones.
            if (event1 instanceof CalendarEvent && event2 instanceof CalendarEvent) {
                if (event1.isAllDay() && !event2.isAllDay())
                    return -1;
                if (event2.isAllDay() && !event1.isAllDay())
                    return 1;
            }

            // Week dividers go before every other item, and day captions before every item except
            // week dividers, so headers lead their entries.
            if (event1 instanceof WeekDividerEvent && !(event2 instanceof WeekDividerEvent))
                return -1;
            if (event2 instanceof WeekDividerEvent && !(event1 instanceof WeekDividerEvent))
                return 1;
            if (event1 instanceof DayCaptionEvent && !(event2 instanceof DayCaptionEvent))
                return -1;
            if (event2 instanceof DayCaptionEvent && !(event1 instanceof DayCaptionEvent))
                return 1;
            // This is the last tie-breaker, and it is case-sensitive. "Zoo" sorts before "apple"
            // because uppercase letters have lower character codes.
            compareResult = event1.getTitle().compareTo(event2.getTitle());
        }
        return compareResult;
    }
}

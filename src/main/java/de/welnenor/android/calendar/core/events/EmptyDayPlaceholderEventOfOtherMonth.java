/*
 * Empty-day placeholder for a day outside the displayed month. It is reported as Later unless it
 * is today or tomorrow.
 */
package de.welnenor.android.calendar.core.events;

import java.util.Date;

public class EmptyDayPlaceholderEventOfOtherMonth extends EmptyDayPlaceholderEvent {

public EmptyDayPlaceholderEventOfOtherMonth(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int colorPart) {
    super(eventId, begin, end, title, location, isAllDay, colorPart);
}


@Override
public String toString() {
    return "No event for " + getBeginForSort();
}

@Override
public boolean isCompleted() {
    return false;
}

public CalendarEvent toCalendarEvent() {
    return new CalendarEvent(getEventId(), getBegin(), getEnd(), getTitle(), getLocation(), isAllDay(), getSourceCalendarColor()
    );
}

@Override
public EventHappen when() {
    // For example, a placeholder dated tomorrow keeps the inherited status, while one five days
    // ahead in the next month is Later. The override of isCompleted already keeps Completed out of
    // the base status.
    return (isToday() || isTomorrow()) ? super.when() : EventHappen.Later;
}
}

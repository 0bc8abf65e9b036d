/*
 * Placeholder row for a day with no events that is never completed and can be turned into a plain
 * CalendarEvent.
 */
package de.welnenor.android.calendar.core.events;

import java.util.Date;

public class EmptyDayPlaceholderEvent extends AbstractEvent {

public EmptyDayPlaceholderEvent(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int colorPart) {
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

/**
 * Builds a new CalendarEvent from this placeholder's id, begin, end, title, location, all-day flag
 * and source colour.
 */
public CalendarEvent toCalendarEvent() {
    return new CalendarEvent(getEventId(), getBegin(), getEnd(), getTitle(), getLocation(), isAllDay(), getSourceCalendarColor()
    );
}
}

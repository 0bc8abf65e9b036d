/*
 * Marks a split event as the first part, with behaviour identical to SplitCalendarEvent.
 */
package de.welnenor.android.calendar.core.events;

public class SplitCalendarEventFirstPart extends SplitCalendarEvent {
public SplitCalendarEventFirstPart(CalendarEvent event, boolean isInMonth) {
    super(event, isInMonth);
}
}

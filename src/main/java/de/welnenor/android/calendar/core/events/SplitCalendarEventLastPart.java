/*
 * Marks a split event as the last part, with behaviour identical to SplitCalendarEvent.
 */
package de.welnenor.android.calendar.core.events;

public class SplitCalendarEventLastPart extends SplitCalendarEvent {
public SplitCalendarEventLastPart(CalendarEvent event, boolean isInMonth) {
    super(event, isInMonth);
}
}

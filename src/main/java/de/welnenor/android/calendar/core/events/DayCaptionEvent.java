/*
 * Caption row for a day that keeps AbstractEvent's data and timing but never reports the Completed
 * status.
 */
package de.welnenor.android.calendar.core.events;

import java.util.Date;

public class DayCaptionEvent extends AbstractEvent {

public DayCaptionEvent(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int colorPart) {
    super(eventId, begin, end, title, location, isAllDay, colorPart);
}


@Override
public String toString() {
    return "Day caption event for " + getBeginForSort();
}

@Override
public EventHappen when() {
    EventHappen when = super.when();
    // Completed is mapped to Later, so a caption for a day already past is still reported as
    // Later. Every other status passes through unchanged.
    return (when == EventHappen.Completed ? EventHappen.Later : when);
}
}

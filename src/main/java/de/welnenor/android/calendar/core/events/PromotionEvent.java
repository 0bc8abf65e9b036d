/*
 * All-day promotional entry placed far in the past, convertible to a plain CalendarEvent.
 */
package de.welnenor.android.calendar.core.events;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PromotionEvent extends AbstractEvent {

public PromotionEvent(int eventId, String title, String location, int sourceCalendarColor) {
    // The begin and the end are each set to 999 days before construction, and each is computed
    // from its own new Date(), so the two can differ by a few milliseconds.
    super(eventId, new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(999)), new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(999)), title, location, true, sourceCalendarColor);
}

public CalendarEvent toCalendarEvent() {
    return new CalendarEvent(getEventId(), getBegin(), getEnd(), getTitle(), getLocation(), isAllDay(), getSourceCalendarColor());
}
}

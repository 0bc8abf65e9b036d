/*
 * A synthetic all-day event with the changelog id, beginning and ending at construction time, with
 * random numeric title and location strings and color 0; toCalendarEvent copies these fields into
 * a plain CalendarEvent.
 */
package de.welnenor.android.calendar.core.events;

import de.welnenor.android.calendar.core.utility.Constants;

import java.util.Date;
import java.util.Random;

public class ChangelogEvent extends AbstractEvent {

    public ChangelogEvent(){
        super(Constants.CHANGELOG_EVENT_ID, new Date(new Date().getTime()),new Date(new Date().getTime()), String.valueOf(new Random().nextInt()), String.valueOf(new Random().nextInt()), true, 0);
    }

    public CalendarEvent toCalendarEvent(){
        return new CalendarEvent(this.getEventId(), this.getBegin(), this.getEnd(), this.getTitle(), this.getLocation(), this.isAllDay(), this.getSourceCalendarColor());
    }
}

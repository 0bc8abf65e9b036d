/*
 * A plain calendar event built from explicit fields or copied from another instance. Every
 * constructor goes through the AbstractEvent setters, so a null title or location becomes an empty
 * string and beginForSort starts equal to begin. The class keeps its own badge field, so getBadge
 * and setBadge here never touch the badge stored by AbstractEvent.
 */
package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;

import java.util.Date;

public class CalendarEvent extends AbstractEvent {

    Bitmap badge = null;

    protected CalendarEvent(){

    }

    /**
     * Begin and end must be non-null, because their millisecond values are recorded as the
     * original start and end right after they are set.
     */
    public CalendarEvent(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int sourceEventColor) {
        this.setEventId(eventId);
        this.setBegin(begin);
        this.setEnd(end);
        this.setTitle(title);
        this.setLocation(location);
        this.setAllDay(isAllDay);
        this.setSourceCalendarColor(sourceEventColor);
        this.setOriginalStartDateInMillis(this.getBegin().getTime());
        this.setOriginalEndDateInMillis(this.getEnd().getTime());
    }

    public CalendarEvent(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int sourceEventColor, boolean isCompleted, boolean hasAlarm) {
        this.setEventId(eventId);
        this.setBegin(begin);
        this.setEnd(end);
        this.setTitle(title);
        this.setLocation(location);
        this.setAllDay(isAllDay);
        this.setSourceCalendarColor(sourceEventColor);
        this.setOriginalStartDateInMillis(this.getBegin().getTime());
        this.setOriginalEndDateInMillis(this.getEnd().getTime());
        this.setHasAlarm(hasAlarm);
    }

    /**
     * The color is copied through getSourceCalendarColor, so the copy holds the parsed color int
     * rather than the source's raw stored value. Description, additional info, badge and a
     * separately set sort date are not carried over.
     */
    public CalendarEvent(CalendarEvent event){
        this.setEventId(event.getEventId());
        this.setBegin(event.getBegin());
        this.setEnd(event.getEnd());
        this.setTitle(event.getTitle());
        this.setLocation(event.getLocation());
        this.setAllDay(event.isAllDay());
        this.setHasAlarm(event.hasAlarm());
        this.setSourceCalendarColor(event.getSourceCalendarColor());
        this.setOriginalStartDateInMillis(event.getOriginalStartDateInMillis());
        this.setOriginalEndDateInMillis(event.getOriginalEndDateInMillis());
    }

    @Override
    public Bitmap getBadge() {
        return badge;
    }

    @Override
    public void setBadge(Bitmap bitmap) {
        this.badge = bitmap;
    }

    @Override
    public String toString() {
        return this.getTitle() + " " +  this.getBegin() + " - " +  this.getEnd();
    }
}

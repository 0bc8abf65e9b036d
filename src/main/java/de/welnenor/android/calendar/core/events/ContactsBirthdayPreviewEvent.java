/*
 * A birthday entry whose contact data is fixed in the constructor, while every timing, date,
 * color, alarm and additional-info call is forwarded to the wrapped CalendarEvent. Title and
 * location still come from the birthday logic, so they reflect the fixed name and age. when(),
 * isCompleted() and the dates follow the wrapped event.
 */
package de.welnenor.android.calendar.core.events;

import android.content.Context;

import java.util.Date;

public class ContactsBirthdayPreviewEvent extends ContactsBirthdayEvent {

    /**
     * This is the wrapped event that receives all forwarded calls. It is still null while the
     * superclass constructors run, so those constructors must not reach any forwarded method.
     */
    CalendarEvent event;

    public ContactsBirthdayPreviewEvent(Context context, CalendarEvent event, boolean showAgeInEventTitle) {
        super(context, showAgeInEventTitle);
        this.event = event;

        // The wrapped event's title becomes the contact text, and its begin, read through the
        // forwarded getter, becomes the original birthday date.
        this.setContactEventText(event.getTitle());
        this.setContactUri(null);
        this.setYearOfBirthAvailable(true);
        this.setOriginalBirthdayDate(event.getBegin());
        // setTitle stores the name as titleString, which getTitle then formats into the birthday
        // label.
        this.setTitle("Anna");
        this.setNameOfContact("Anna");
        this.setProfilePicture(null);
        // Birthday
        this.setContactEventType(3);
        // Age 20 selects the plural details string, so getLocation returns that text instead of an
        // empty string.
        this.setAge(20);
    }

    @Override
    public void setLocation(String location) {
        super.setLocation(location);
    }

    @Override
    public void setAdditionalInfo(AdditionalInfo key, Object value) {
        event.setAdditionalInfo(key, value);
    }

    @Override
    public Object getAdditionalInfo(AdditionalInfo key, Object defaultValue) {
        return event.getAdditionalInfo(key, defaultValue);
    }

    @Override
    public void setHasAlarm(boolean hasAlarm) {
        event.setHasAlarm(hasAlarm);
    }

    @Override
    public boolean isCompleted() {
        return event.isCompleted();
    }

    @Override
    public boolean hasAlarm() {
        return event.hasAlarm();
    }

    @Override
    public boolean isInProgress() {
        return event.isInProgress();
    }

    @Override
    protected boolean isToday() {
        return event.isToday();
    }

    @Override
    public EventHappen when() {
        return event.when();
    }

    @Override
    public boolean isTomorrow() {
        return event.isTomorrow();
    }

    @Override
    protected boolean isToday(Date date) {
        return event.isToday(date);
    }

    @Override
    public int getSourceCalendarColor() {
        return event.getSourceCalendarColor();
    }

    @Override
    public void setSourceCalendarColor(int sourceCalendarColor) {
        event.setSourceCalendarColor(sourceCalendarColor);
    }

    @Override
    public Date getBegin() {
        return event.getBegin();
    }

    /**
     * Writes land on the wrapped event, so both its begin and its sort date change there, while
     * this object's own date fields stay as the superclass constructors left them.
     */
    @Override
    public void setBegin(Date begin) {
        event.setBegin(begin);
    }

    @Override
    public Date getBeginForSort() {
        return event.getBeginForSort();
    }

    @Override
    public void setBeginForSort(Date beginForSort) {
        event.setBeginForSort(beginForSort);
    }

    @Override
    public Date getEnd() {
        return event.getEnd();
    }

    @Override
    public void setEnd(Date end) {
        event.setEnd(end);
    }

    @Override
    public boolean isAllDay() {
        return event.isAllDay();
    }

    @Override
    public void setAllDay(boolean allDay) {
        event.setAllDay(allDay);
    }

    @Override
    public long getOriginalEndDateInMillis() {
        return event.getOriginalEndDateInMillis();
    }

    @Override
    protected void setOriginalEndDateInMillis(long originalEndDateInMillis) {
        event.setOriginalEndDateInMillis(originalEndDateInMillis);
    }

    @Override
    public long getOriginalStartDateInMillis() {
        return event.getOriginalStartDateInMillis();
    }

    @Override
    protected void setOriginalStartDateInMillis(long originalStartDateInMillis) {
        event.setOriginalStartDateInMillis(originalStartDateInMillis);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}

/*
 * Wraps a CalendarEvent and forwards its dates, ids, title, location, colour, alarm, view and
 * badge to it. It records whether the event lies outside the displayed month. For such an event,
 * when() reports the wrapped status only if the event is today or tomorrow, and otherwise Later,
 * and isCompleted() is false. Inside the month both follow the wrapped event unchanged.
 */
package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;

public class SplitCalendarEvent extends CalendarEvent {
/**
 * This is the single source of the data. Every setter here writes through to it.
 */
final CalendarEvent event;
/**
 * This is the inverse of the constructor argument: true means the event is not contained in the
 * displayed month.
 */
boolean isEventFromOtherMonth = false;

public SplitCalendarEvent(CalendarEvent event, boolean isContainedInThisDisplayMonth) {
    this.event = event;
    // For example, passing false for isContainedInThisDisplayMonth makes this true.
    this.isEventFromOtherMonth = isContainedInThisDisplayMonth == false;

}

@Override
public EventHappen when() {
    // For an event from another month, the today check runs on this wrapper, whose getBegin and
    // getEnd return the wrapped event's dates. The tomorrow check goes straight to the wrapped
    // event. An out-of-month event from yesterday becomes Later, while one from today keeps the
    // wrapped event's status.
    return isEventFromOtherMonth ? (Utility.eventIsToday(this, new Date()) || event.isTomorrow()) ? event.when() : EventHappen.Later : event.when();
}

@Override
public boolean isCompleted() {
    // An event from another month is never completed. Otherwise the wrapped event decides.
    return isEventFromOtherMonth ? false : event.isCompleted();
}

@Override
public void setHasAlarm(boolean hasAlarm) {
    event.setHasAlarm(hasAlarm);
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
    // Forwarded so that any base-class logic using the today check sees the wrapped event's dates.
    return event.isToday();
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
public void setSourceCalendarColor(int colorPart) {
    event.setSourceCalendarColor(colorPart);
}

@Override
public Date getBegin() {
    return event.getBegin();
}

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
public String getTitle() {
    return event.getTitle();
}

@Override
public void setTitle(String title) {
    event.setTitle(title);
}

@Override
public String getLocation() {
    return event.getLocation();
}

@Override
public void setLocation(String location) {
    event.setLocation(location);
}

@Override
public int getEventId() {
    return event.getEventId();
}

@Override
public void setEventId(int eventId) {
    event.setEventId(eventId);
}

@Override
public boolean isAllDay() {
    return event.isAllDay();
}

@Override
public void setAllDay(boolean isAllDay) {
    event.setAllDay(isAllDay);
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
public String toString() {
    // The wrapped event's text is prefixed with "SplittedEvent ".
    return "SplittedEvent " + event.toString();
}

@Override
public RemoteViews getRemoteView() {
    return event.getRemoteView();
}

@Override
public void setRemoteView(RemoteViews remoteView) {
    event.setRemoteView(remoteView);
}

@Override
public Bitmap getBadge() {
    return event.getBadge();
}

@Override
public void setBadge(Bitmap badge) {
    event.setBadge(badge);
}




}

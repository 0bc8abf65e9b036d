package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.Date;

public class NoEventsPlaceholderEvent implements Event {
/**
 * This is the only state the object holds. It is read by the date getters and replaced only by
 * setBegin.
 */
Date dateOfDay;

public NoEventsPlaceholderEvent(Date date) {
    this.dateOfDay = date;
}

@Override
public Bitmap getBadge() {
    return null;
}

/**
 * Ignored, so getBadge keeps returning null.
 */
@Override
public void setBadge(Bitmap badge) {


}

@Override
public boolean isCompleted() {
    return false;
}

@Override
public EventHappen when() {
    // The status is always Later, and the placeholder is never completed or in progress.
    return EventHappen.Later;
}

@Override
public void setHasAlarm(boolean hasAlarm) {

}

@Override
public boolean hasAlarm() {
    return false;
}

@Override
public boolean isInProgress() {
    return false;
}

@Override
public int getSourceCalendarColor() {
    return 0;
}

@Override
public void setSourceCalendarColor(int color) {

}

@Override
public Date getBegin() {
    return dateOfDay;
}

@Override
public void setBegin(Date begin) {
    // The sort key follows here as well, because getBeginForSort returns this same field.
    dateOfDay = begin;
}

@Override
public Date getBeginForSort() {
    // Returns the stored day, so the row sorts at its own day.
    return dateOfDay;
}

@Override
public void setBeginForSort(Date beginForSort) {

}

@Override
public Date getEnd() {
    // The end equals the begin, so the row spans no time.
    return dateOfDay;
}

/**
 * Ignored, so the end always stays equal to the begin.
 */
@Override
public void setEnd(Date end) {

}

@Override
public String getTitle() {
    // The title, description and location are always empty strings, and their setters discard any
    // value.
    return "";
}

@Override
public void setTitle(String title) {

}

@Override
public String getDescription() {
    return "";
}

@Override
public void setDescription(String description) {

}

@Override
public String getLocation() {
    return "";
}

@Override
public void setLocation(String location) {

}

@Override
public int getEventId() {
    return 0;
}

@Override
public void setEventId(int eventId) {

}

@Override
public boolean isAllDay() {
    return false;
}

@Override
public void setAllDay(boolean isAllDay) {

}

@Override
public long getOriginalEndDateInMillis() {
    // Both original times are the stored date's epoch millis, so the date must not be null when
    // these are read.
    return dateOfDay.getTime();
}

@Override
public long getOriginalStartDateInMillis() {
    return dateOfDay.getTime();
}

@Override
public RemoteViews getRemoteView() {
    return null;
}

@Override
public void setRemoteView(RemoteViews remoteViews) {

}

@Override
public void setAdditionalInfo(AdditionalInfo bgcolor, Object value) {

}

@Override
public Object getAdditionalInfo(AdditionalInfo backgroundColor, Object color) {
    // No values are stored, so the caller's fallback always comes back for any key.
    return color;
}
}

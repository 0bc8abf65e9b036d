/*
 * Wraps an existing ContactsEvent and forwards almost every getter and setter to it, so reads and
 * writes go to the wrapped event's state rather than to the state this object inherits. Only the
 * status is changed. when() passes on the wrapped event's status only if that event is today or
 * tomorrow, and otherwise reports Later. isCompleted() always answers false. The wrapper also
 * records whether the wrapped event is an anniversary, and a caller can overwrite that flag
 * afterwards.
 */
package de.welnenor.android.calendar.core.events;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Date;

/**
 * The wrapped event is assigned once in the constructor and is the target of the forwarding
 * overrides below.
 */
public class ContactsEventFromOtherMonth extends ContactsEvent {ContactsEvent event;
/**
 * Taken from the wrapped event's runtime type at construction. Only setAnniversary changes it
 * later, and nothing keeps it in line with the wrapped event.
 */
private boolean isAnniversary;

public ContactsEventFromOtherMonth(Context context, ContactsEvent event) {
    // The superclass receives only the context and the show-age flag copied from the wrapped
    // event. Dates, title, contact data and other values stay in the wrapped event and are reached
    // through the overrides.
    super(context, event.isShowAgeInTitle());
    this.event = event;
    // Because this is an instanceof test, subclasses of ContactsAnniversaryEvent also set the
    // flag.
    isAnniversary = event instanceof ContactsAnniversaryEvent;

}

@Override
public EventHappen when() {
    // Both checks are forwarded to the wrapped event. For example, a birthday in the neighbouring
    // month that falls tomorrow keeps the wrapped event's own status, while one three days away
    // becomes Later whatever the wrapped event would report.
    return (isToday() || isTomorrow()) ? event.when() : EventHappen.Later;
}

@Override
public boolean isYearOfBirthAvailable() {
    return event.isYearOfBirthAvailable();
}

@Override
public Bitmap getBadge() {
    return event.getBadge();
}

@Override
public void setBadge(Bitmap badge) {
    event.setBadge(badge);
}

@Override
public String toString() {
    return event.toString();
}

@Override
public void setAdditionalInfo(AdditionalInfo info, Object value) {
    event.setAdditionalInfo(info, value);
}

@Override
public Object getAdditionalInfo(AdditionalInfo info, Object defaultValue) {
    return event.getAdditionalInfo(info, defaultValue);
}

@Override
public void setHasAlarm(boolean hasAlarm) {
    event.setHasAlarm(hasAlarm);
}

@Override
public boolean isCompleted() {
    // Always false, independent of the wrapped event, so an event from another month is never
    // reported as completed.
    return false;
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
    // Forwarded so that when() judges today by the wrapped event's dates, not by the inherited
    // fields, which this class never fills.
    return event.isToday();
}

@Override
public boolean isTomorrow() {
    return event.isTomorrow();
}

/**
 * The date overload is forwarded as well, so both forms of the today check agree with the wrapped
 * event.
 */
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
public int getEventId() {
    return event.getEventId();
}

@Override
public void setEventId(int eventId) {
    event.setEventId(eventId);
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
public RemoteViews getRemoteView() {
    return event.getRemoteView();
}

@Override
public void setRemoteView(RemoteViews remoteView) {
    event.setRemoteView(remoteView);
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
public boolean isAllDay() {
    return event.isAllDay();
}

@Override
public void setAllDay(boolean isAllDay) {
    event.setAllDay(isAllDay);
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
public Uri getProfilePicture() {
    return event.getProfilePicture();
}

@Override
public void setProfilePicture(Uri profilePicture) {
    event.setProfilePicture(profilePicture);
}

@Override
public boolean hasProfilePicture() {
    return event.hasProfilePicture();
}

@Override
public Date getOriginalBirthdayDate() {
    return event.getOriginalBirthdayDate();
}

@Override
public int getAge() {
    return event.getAge();
}

@Override
public void setAge(int age) {
    event.setAge(age);
}

@Override
public String getNameOfContact() {
    return event.getNameOfContact();
}

@Override
public void setNameOfContact(String nameOfContact) {
    event.setNameOfContact(nameOfContact);
}

@Override
public Uri getContactUri() {
    return event.getContactUri();
}

@Override
public int getContactEventType() {
    return event.getContactEventType();
}

@Override
public String getContactEventText() {
    return event.getContactEventText();
}

/**
 * Returns the flag set at construction, or the last value given to setAnniversary.
 */
public boolean isAnniversary() {
    return isAnniversary;
}

public void setAnniversary(boolean anniversary) {
    isAnniversary = anniversary;
}


}

/*
 * Common contract for every row the calendar lists. It combines dates, title and location, a
 * status, widget view and badge, and a key–value store for layout hints.
 */
package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.Date;

public interface Event {
/**
 * Keys for the per-event store used by setAdditionalInfo and getAdditionalInfo. The last two keys
 * describe the event that comes before this one.
 */
public enum AdditionalInfo {
    NUMBER_OF_DUPLICATES, TITLE_FONT_COLOR, TITLE_FONT_SIZE, BACKGROUND_SHAPE, BACKGROUND_COLOR, EVENT_POSITION_VISIBLE, IS_MULTIDAY_EVENT, IS_FIRST_ELEMENT, AGENDA_DAY_DATE_VISIBLE,
    // information about previous event
    PREVIOUS_EVENT_IS_ON_SAME_DAY, PREVIOUS_IS_DIVIDER
}


Bitmap getBadge();

void setBadge(Bitmap badge);

boolean isCompleted();

EventHappen when();

void setHasAlarm(boolean hasAlarm);

boolean hasAlarm();

boolean isInProgress();

int getSourceCalendarColor();

void setSourceCalendarColor(int color);

Date getBegin();

void setBegin(Date begin);

/**
 * This is a separate date from getBegin, used for ordering. An implementation can sort a row at a
 * date other than its real start.
 */
Date getBeginForSort();

void setBeginForSort(Date beginForSort);

Date getEnd();

void setEnd(Date end);

String getTitle();

void setTitle(String title);

String getDescription();

void setDescription(String description);

String getLocation();

void setLocation(String location);

int getEventId();

void setEventId(int eventId);

boolean isAllDay();

void setAllDay(boolean isAllDay);

long getOriginalEndDateInMillis();

long getOriginalStartDateInMillis();

RemoteViews getRemoteView();

void setRemoteView(RemoteViews remoteViews);

void setAdditionalInfo(AdditionalInfo bgcolor, Object value);

/**
 * The second argument is the fallback value. NoEventsPlaceholderEvent always returns it, and
 * ContactsEventFromOtherMonth names it defaultValue.
 */
Object getAdditionalInfo(AdditionalInfo bgcolor, Object color);


}

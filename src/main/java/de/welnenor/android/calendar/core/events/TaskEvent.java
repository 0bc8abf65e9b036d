/*
 * A task shown as an all-day calendar entry. The constructor places it on today, from midnight to
 * the last moment of the day. It then moves the task to its due date when that date is valid and
 * not before the current begin. Overdue due dates are skipped unless a subclass overrides
 * ignoreDueDateIfOverdue. The title is decorated with an indent per nesting level and a checkbox
 * glyph, while getRawTitle returns the plain text.
 */
package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;
import android.os.Build;

import com.google.api.client.util.DateTime;

import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;

public class TaskEvent extends CalendarEvent {
String taskId;
private String parentTaskId, taskListId;
/**
 * Kept here rather than in the superclass, so getBadge and setBadge use this field.
 */
Bitmap badge = null;
private String accountName;
/**
 * Nesting depth. Each level adds four spaces in front of the title.
 */
private int level = 0;
private String taskListTitle;
private int syncStatus;
private boolean hasDueDate = false;
/**
 * Boxed type, so getPosition unboxes it. The constructor always gives it a value from an int.
 */
private Integer position;
private String provider;

protected TaskEvent() {
}

public TaskEvent(String provider, String taskId, String parentTaskId, String rowTitle, int position, String taskListId, String tasklistName, String accountName, int sourceCalendarColor, int syncStatus, String due) {
    this.taskId = taskId;
    this.accountName = accountName;
    this.parentTaskId = parentTaskId;
    this.position = position;
    this.taskListId = taskListId;
    this.syncStatus = syncStatus;
    this.taskListTitle = tasklistName;
    // The default span is today from midnight to the last moment of the day. It is set before
    // setDueDate runs, because the due-date comparison reads getBegin.
    Date begin = Utility.getDateWithNoTimeElapsed(new Date()), end = Utility.getDateWithLastPossibleTime(begin);

    setTitle(rowTitle);
    // The event id is derived from the task id's hash code, so taskId must not be null.
    setEventId(taskId.hashCode());
    setBegin(begin);
    setEnd(end);
    setLocation("");
    setAllDay(true);

    setOriginalStartDateInMillis(begin.getTime());
    setOriginalEndDateInMillis(end.getTime());
    setSourceCalendarColor(sourceCalendarColor);

    // ignoreDueDateIfOverdue is virtual and is called here, during construction. A subclass
    // override therefore already applies to this call.
    setDueDate(due);
    setProvider(provider);
}

public void setDueDate(String date) {
    setDueDate(date, false);
}

/**
 * This default causes due dates before the end of today to be dropped.
 */
protected boolean ignoreDueDateIfOverdue() {
    return true;
}

public void setDueDate(String date, boolean force) {
    // A null or empty string leaves the dates and hasDueDate untouched.
    if (date != null && date.isEmpty() == false) {

        DateTime dateTime = new DateTime(date);

        // The parsed value is turned into a Date and passed through Utility.toUTCDate before any
        // comparison.
        Date dueDate = Utility.toUTCDate(new Date(dateTime.getValue()));
        // A due date earlier than today's last moment is skipped entirely, including the
        // hasDueDate flag. For example, a task due yesterday stays on today's default span.
        if (ignoreDueDateIfOverdue() && dueDate.getTime() < Utility.getTodayDateWithLastPossibleTime().getTime()) {
            // dont show outdated due dates
            return;
        }
        setDueDate(dueDate, force);
    }
}

public void setDueDate(Date dueDate, boolean force) {
    // The task moves only if the due date is not before the current begin. For example, if the
    // begin is today at 00:00, a due date next Monday moves it, and one yesterday does not.
    boolean updateDueDate = dueDate.getTime() >= getBegin().getTime();

    // The flag is set even when the dates stay unchanged.
    setHasDueDate(true);
    // force moves the task even to an earlier day. The begin snaps to midnight, and the end to
    // that day's last moment.
    if (updateDueDate || force) {
        setBegin(Utility.getDateWithNoTimeElapsed(dueDate));
        setEnd(Utility.getDateWithLastPossibleTime(getBegin()));
        setOriginalStartDateInMillis(getBegin().getTime());
        setOriginalEndDateInMillis(getEnd().getTime());
    }
}


public String getTaskId() {
    return taskId;
}


@Override
public Bitmap getBadge() {
    return badge;
}

@Override
public void setBadge(Bitmap badge) {
    this.badge = badge;
}


@Override
public String toString() {
    return getTitle() + " " + getBegin() + " - " + getEnd();
}

public int getPosition() {
    return position;
}

public void setPosition(int position) {
    this.position = position;
}

public String getRawTitle() {
    return super.getTitle();
}

@Override
public String getTitle() {
    // Older platforms before LOLLIPOP get a different box glyph.
    String checkbox = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? "◻" : "▢";
    String title = "";
    // For example, at level 2 the title is eight spaces, then the box, a space and the raw title.
    for (int i = 0; i < level; i++) {
        title +=

                "    ";
    }
    return title + checkbox + " " + super.getTitle();

}

public String getTaskListId() {
    return taskListId;
}

public void setTaskListId(String taskListId) {
    this.taskListId = taskListId;
}

public String getTasklistName() {
    return taskListTitle;
}

public void setTasklistName(String taskListTitle) {
    this.taskListTitle = taskListTitle;
}

public String getParentTaskId() {
    return parentTaskId;
}

public void setParentTaskId(String parentTaskId) {
    this.parentTaskId = parentTaskId;
}

public int getLevel() {
    return level;
}

public void setLevel(int level) {
    this.level = level;
}

public String getAccountName() {
    return accountName;
}

public void setAccountName(String accountName) {
    this.accountName = accountName;
}

public int getSyncStatus() {
    return syncStatus;
}

public void setSyncStatus(int syncStatus) {
    this.syncStatus = syncStatus;
}

public boolean isHasDueDate() {
    return hasDueDate;
}

public void setHasDueDate(boolean hasDueDate) {
    this.hasDueDate = hasDueDate;
}

@Override
public Object getAdditionalInfo(AdditionalInfo info, Object color) {
    // A task is never reported as multi-day, whatever the superclass would return. Other keys are
    // looked up normally.
    if (info == AdditionalInfo.IS_MULTIDAY_EVENT) {
        return false;
    }
    return super.getAdditionalInfo(info, color);
}

public String getProvider() {
    return provider;
}

public void setProvider(String provider) {
    this.provider = provider;
}
}

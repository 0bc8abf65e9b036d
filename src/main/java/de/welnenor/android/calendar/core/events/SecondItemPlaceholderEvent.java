package de.welnenor.android.calendar.core.events;

import java.util.Date;

/**
 * Row that takes its begin, end and sort date from another event and reports fixed values: today,
 * untitled, not all-day, not in progress, not completed.
 */
public class SecondItemPlaceholderEvent extends AbstractEvent {
/**
 * The source event is read on every date call, so a change to its begin moves this row too.
 */
Event event;

public SecondItemPlaceholderEvent(Event event) {
    this.event = event;
}

@Override
public Date getBeginForSort() {
    return event.getBeginForSort();
}

@Override
public Date getEnd() {
    // The end returns the source's begin, not its end, so this row spans no time.
    return event.getBegin();
}

@Override
public Date getBegin() {
    return event.getBegin();
}

@Override
protected boolean isToday
        () {
    // Always true, whatever the source event's date is.
    return true;
}

@Override
public boolean isTomorrow
        () {
    return false;
}

@Override
public boolean isInProgress
        () {
    return false;
}

@Override
public boolean isCompleted
        () {
    return false;
}

@Override
public String getTitle
        () {
    return "";
}

@Override
public boolean isAllDay
        () {
    return false;
}
}

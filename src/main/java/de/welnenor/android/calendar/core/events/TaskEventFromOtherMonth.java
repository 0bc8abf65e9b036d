package de.welnenor.android.calendar.core.events;

/**
 * Task from another month. It is reported as later unless it is
 * today or tomorrow, and its due date is kept even when overdue.
 */
public class TaskEventFromOtherMonth extends TaskEvent {
public TaskEventFromOtherMonth(String provider, String taskId, String parentTaskId, String rowTitle, int position, String taskListId, String tasklistName, String accountName, int sourceCalendarColor, int syncStatus, String due) {
    super(provider, taskId, parentTaskId, rowTitle, position, taskListId, tasklistName, accountName, sourceCalendarColor, syncStatus, due);
    // The constructor's unforced call leaves an overdue date at today because it lies before
    // begin; forcing moves begin and end to that day.
    setDueDate(due, true);
}


@Override
public EventHappen when() {
    return (isToday() || isTomorrow()) ? super.when() : EventHappen.Later;
}

@Override
protected boolean ignoreDueDateIfOverdue() {
    // keep overdue due dates
    return false;
}

@Override
public boolean isCompleted() {
    // Always false for tasks from another month.
    return false;
}
}

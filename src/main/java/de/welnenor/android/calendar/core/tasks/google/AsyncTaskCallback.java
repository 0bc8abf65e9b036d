/*
 * Receives the task type and result when an AsyncTaskBase finishes.
 */
package de.welnenor.android.calendar.core.tasks.google;

public interface AsyncTaskCallback {
    void onTaskCompleted(AsyncTaskBase.TASK_TYPE task_type, AsyncTaskBase.TASK_RESULT task_result);
}

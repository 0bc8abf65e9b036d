/*
 * Marks one task as completed. An id containing the local prefix only removes the local row. Any
 * other id is first marked completed locally and then completed at the provider through
 * TaskSyncFactory. No callback is passed, so the outcome reaches the user only through the base
 * Toast. onPostExecute broadcasts a widget refresh before the base reporting.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.tasks.TaskSyncFactory;
import de.welnenor.android.calendar.core.utility.Utility;

/**
 * mark task as completed locally and at its provider
 */
class AsyncTaskCompletedTask extends AsyncTaskBase {
    final String taskId;
    String accountName;
    final String taskListId;
    final String provider;
    TaskEvent task;
    TaskAccessor taskAccessor;

    public AsyncTaskCompletedTask(Context context, String provider, String taskId, String taskListId) {
        super(context, null);
        this.context = context;
        this.taskId = taskId;
        this.taskListId = taskListId;
        this.provider = provider;
        this.taskAccessor = new TaskAccessor(this.context);
    }

    @Override
    protected TASK_RESULT doBackgroundTask() throws Exception {
        // contains is used rather than startsWith, so the prefix may appear anywhere in the id.
        if (taskId.contains(TaskAccessor.LOCAL_TASK_TASK_ID_PREFIX)) {
            TaskContract.deleteLocalTask(context, taskId);//only local change
            return TASK_RESULT.OK;
        }
        //mark task as completed locally
        taskAccessor.markTaskCompletedLocally(provider, taskId);
        // An unknown provider throws IllegalArgumentException here, which the base class reports
        // as REQUEST_FAILED; the value returned by completeTask is ignored.
        TaskSyncFactory.get(provider).completeTask(context, taskId, taskListId);
        return TASK_RESULT.OK;
    }

    @Override
    protected TASK_TYPE getTaskType() {
        return TASK_TYPE.COMPLETE_TASK;
    }

    @Override
    protected void onPostExecute(TASK_RESULT result) {
        if (result == TASK_RESULT.OK && task != null)
            TaskContract.deleteTask(context, task);

        // Widgets are refreshed whatever the result, before the base class shows any toast.
        Utility.broadcastUpdateAllWidgets(context, true);
        super.onPostExecute(result);
    }
}

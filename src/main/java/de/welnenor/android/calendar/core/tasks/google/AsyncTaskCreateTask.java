/*
 * Creates a task by first storing a local copy and then asking the provider's TaskSync to create
 * it. The local id is kept in a field so that onPostExecute can delete that copy when the result
 * is OK. On failure the local copy stays in place. A widget refresh is broadcast in both cases
 * before the base class shows its toast.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;

import de.welnenor.android.calendar.core.tasks.TaskSyncFactory;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;

/**
 * Create a task at the given provider
 */
public class AsyncTaskCreateTask extends AsyncTaskBase {
    final String title;
    final String tasklistId;
    final String provider;
    final String accountName;
    Date dueDate;

    String localTaskId;

    TaskAccessor taskAccessor;

    public AsyncTaskCreateTask(Context context, String provider, String accountName, String title, Date dueDate, String tasklistId) {
        super(context, null);
        this.context = context;
        this.title = title;
        this.tasklistId = tasklistId;
        this.provider = provider;
        this.accountName = accountName;
        this.dueDate = dueDate;
        this.taskAccessor = new TaskAccessor(this.context);
    }

    @Override
    protected TASK_RESULT doBackgroundTask() throws Exception {
        //first add task locally
        localTaskId = taskAccessor.addLocalTask(provider, accountName, title, dueDate, tasklistId);
        // The value returned by createTask is ignored; only an exception marks the task as failed.
        TaskSyncFactory.get(provider).createTask(context, accountName, title, dueDate, tasklistId);
        return TASK_RESULT.OK;
    }

    @Override
    protected TASK_TYPE getTaskType() {
        return TASK_TYPE.CREATE_TASK;
    }

    @Override
    protected void onPostExecute(TASK_RESULT result) {
        // If addLocalTask throws, the result is not OK, so a null localTaskId is never passed to
        // deleteLocalTask.
        if (result == TASK_RESULT.OK) {//remove local task on success
            taskAccessor.deleteLocalTask(localTaskId);
        }

        Utility.broadcastUpdateAllWidgets(context, true);
        super.onPostExecute(result);
    }
}

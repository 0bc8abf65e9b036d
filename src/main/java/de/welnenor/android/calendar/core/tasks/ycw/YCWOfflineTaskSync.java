/*
 * Task sync for the offline provider, where tasks live only in the local database. Synchronizing,
 * completing and checking for a needed sync do no work, and creating a task just stores a local
 * row.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import android.content.Context;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.tasks.TaskSync;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase.TASK_RESULT;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;

import java.util.Date;
import java.util.UUID;

public class YCWOfflineTaskSync implements TaskSync {
    /**
     * Its name string is the provider value written with each stored row.
     */
    private static final TaskContract.TASK_PROVIDER provider = TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET_OFFLINE;

    @Override
    public TASK_RESULT synchronize(Context ctx, TaskAccessor accessor, int[] appWidgetIds, boolean activeList) {
        return TASK_RESULT.OK;
    }

    @Override
    public TASK_RESULT completeTask(Context ctx, String taskId, String listId) {
        return TASK_RESULT.OK;
    }

    @Override
    public TASK_RESULT createTask(Context ctx, String accountName, String text, Date dueDate, String taskListId) throws Exception{
        // With no server to assign ids, each new task gets a random UUID as its id.
        TaskContract.addTask(ctx, provider.toString(), accountName, taskListId, UUID.randomUUID().toString(), text, dueDate);
        return TASK_RESULT.OK;
    }

    @Override
    public boolean isSyncRequired(Context ctx, int[] appWidgetIds) {
        return false;
    }
}

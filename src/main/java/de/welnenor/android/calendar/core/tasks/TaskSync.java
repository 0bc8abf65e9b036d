/*
 * Contract each task provider implements. The sync task checks isSyncRequired before calling
 * synchronize. completeTask and createTask push a single change to the provider. Methods may throw
 * so that AsyncTaskBase can map failures to results.
 */
package de.welnenor.android.calendar.core.tasks;

import android.content.Context;

import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;

import java.util.Date;

public interface TaskSync {
    AsyncTaskBase.TASK_RESULT synchronize(Context context, TaskAccessor taskAccessor, int[] appWidgetIds, boolean syncAllLists) throws Exception;

    boolean isSyncRequired(Context context, int[] appWidgetIds);

    /**
     * Mark task as completed at the provider
     */
    AsyncTaskBase.TASK_RESULT completeTask(Context context, String taskId, String tasklistId) throws Exception;

    AsyncTaskBase.TASK_RESULT createTask(Context context, String accountId, String title, Date dueDate, String tasklistId) throws Exception;
}

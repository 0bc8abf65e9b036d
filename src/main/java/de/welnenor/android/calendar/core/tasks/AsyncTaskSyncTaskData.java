/*
 * Runs the background sync for a set of widgets by visiting every synchronizer returned by
 * TaskSyncFactory.getAll(). The constructor reads each widget's settings once to fill
 * taskSyncNecessary, which callers can query before executing. On the worker thread,
 * doBackgroundTask waits for the optional delay and then calls synchronize on each synchronizer
 * whose isSyncRequired accepts these widget ids. Exceptions are not caught here; AsyncTaskBase
 * turns them into a TASK_RESULT and reports them through the callback. setDelay only has an effect
 * when it is called before the task starts.
 */
package de.welnenor.android.calendar.core.tasks;

import android.content.Context;

import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;

public class AsyncTaskSyncTaskData extends AsyncTaskBase {
    /**
     * True when at least one of the given widgets has task sync enabled in its settings; it is
     * computed once and not refreshed.
     */
    private boolean taskSyncNecessary;
    private boolean syncAllLists;
    final int[] appWidgetIds;

    /**
     * Milliseconds passed to Thread.sleep before syncing; zero or negative values skip the wait.
     */
    private int delay = 0;

    public AsyncTaskSyncTaskData(Context context, AsyncTaskCallback asyncTaskCallback, int[] appWidgetIds, boolean syncAllLists) {
        super(context, asyncTaskCallback);
        this.appWidgetIds = appWidgetIds;
        this.taskAccessor = new TaskAccessor(getContext());
        this.syncAllLists = syncAllLists;
        //find out if sync necessary
        taskSyncNecessary = false;
        // The loop does not stop at the first match, so the settings of every widget id are
        // fetched.
        for (int widgetId : appWidgetIds) {
            if (SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId).isTaskSyncRequired()) {
                taskSyncNecessary = true;
            }
        }
    }

    TaskAccessor taskAccessor;

    @Override
    protected TASK_TYPE getTaskType() {
        return TASK_TYPE.SYNC_TASK_DATA;
    }

    @Override
    protected TASK_RESULT doBackgroundTask() throws Exception {
        if (delay > 0) Thread.sleep(delay);
        for (TaskSync taskSync : TaskSyncFactory.getAll()) {
            // The result returned by synchronize is discarded, so only a thrown exception changes
            // the outcome of the whole task.
            if (taskSync.isSyncRequired(getContext(), appWidgetIds))
                taskSync.synchronize(getContext(), taskAccessor, appWidgetIds, syncAllLists);
        }
        // OK is returned even when no synchronizer required a sync.
        return TASK_RESULT.OK;
    }

    public boolean isTaskSyncNecessary() {
        return taskSyncNecessary;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}

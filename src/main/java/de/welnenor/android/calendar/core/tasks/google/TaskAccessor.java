/*
 * Front end for the task operations used by widgets and settings screens. Reads and local edits go
 * straight to TaskContract. Server work, such as creating or completing tasks, refreshing task
 * lists and syncing task data, is started as a background task and the method returns at once. The
 * sync methods build an AsyncTaskSyncTaskData and run it only when it reports that a sync is
 * needed. Otherwise they report to the callback right away and return false.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.app.Activity;
import android.content.Context;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.tasks.AsyncTaskSyncTaskData;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class TaskAccessor {

    /**
     * Application name passed to the Google Tasks client builders.
     */
    public static final String APPNAME = "YourCalendarWidget";

    public static String LOCAL_TASK_TASK_ID_PREFIX = "local_task_";
    public static int REQUEST_TASK_ACCESS = 601;
    public static int TASK_ID_SYNC_TASKLISTS = 2;
    public static int TASK_ID_SYNC_TASKS = 1;

    public static int TASK_RESULT_PERMISSION_NEEDED = 3;
    public static int TASK_RESULT_FAILED = 2;
    public static int TASK_RESULT_NO_SYNC_NECESSARY = 0;
    public static int TASK_RESULT_OK = 1;

    /**
     * Context given at construction and used for the local and background calls; some methods also
     * take a separate context argument.
     */
    final Context context;

    public TaskAccessor(Context context) {
        this.context = context;
    }

    public TaskEvent getTaskByProviderAndId(Context context, String provider, String taskId) {

        return TaskContract.getTaskById(context, provider, taskId);
    }

    public void completeTask(String taskId, String accountName, String taskListId) {

        new AsyncTaskCompletedTask(context, taskId, accountName, taskListId).execute();
    }

    public String markTaskCompletedLocally(String taskId, String taskListId) {

        return TaskContract.markTaskCompletedLocally(context, taskId, taskListId);
    }

    public String addLocalTask(String accountName, String taskListId, String title, Date due, String calendarId) {

        return TaskContract.addLocalTask(context, title, due, taskListId, calendarId);
    }

    public void deleteLocalTask(String taskId) {

        TaskContract.deleteLocalTask(context, taskId);
    }

    public void addTask(String accountName, String title, String notes, Date due, String taskListId) {
        new AsyncTaskCreateTask(context, accountName, title, notes, due, taskListId).execute();
    }

    public void addTask(String accountName, String title, String notes, String taskListId) {
        addTask(accountName, title, notes, null, taskListId);
    }

    public void syncTaskLists(Activity activity, AsyncTaskCallback callback, Set<String> taskAccounts) {

        new AsyncTaskUpdateTaskLists(activity, callback, taskAccounts).execute();
    }

    /**
     * A null or empty set of list ids returns every stored task. Otherwise the events of each
     * named list are appended in the set's iteration order.
     */
    public List<TaskEvent> getEvents(CalendarSettings calendarSettings, Set<String> tasksLists) {

        final List<TaskEvent> events = new ArrayList<>();

        if (tasksLists == null || tasksLists.isEmpty()) {
            Collections.addAll(events, TaskContract.getAllEvents(context, calendarSettings));
        } else {

            for (String tasksListId : tasksLists) {
                Collections.addAll(events, TaskContract.getEvents(context, tasksListId, calendarSettings));
            }
        }

        return events;
    }

    /**
     * Passes no callback, so the outcome of this call is not reported to anyone.
     */
    public boolean syncTasks(Activity activity, int[] appWidgetIds) {
        return syncTasks(activity, null, appWidgetIds);
    }

    /**
     * Same as syncTasks except that forceDataUpdate is passed as true to the sync task.
     */
    public boolean syncAllTasks(Context context, AsyncTaskCallback callback, int[] appWidgetIds) {

        return syncTasks(context, callback, appWidgetIds, false, true);
    }

    public boolean syncTasks(Context context, AsyncTaskCallback callback, int[] appWidgetIds) {

        return syncTasks(context, callback, appWidgetIds, false, false);
    }

    /**
     * Returns true when a background sync was started. When none is needed, the callback, if
     * given, receives OK, or OK_DISABLE_TOAST for a silent update, with this accessor's context
     * attached, and false is returned.
     */
    public boolean syncTasks(Context context, AsyncTaskCallback callback, int[] appWidgetIds, boolean silentUpdate, boolean forceDataUpdate) {

        AsyncTaskSyncTaskData taskSync = new AsyncTaskSyncTaskData(context, callback, appWidgetIds, forceDataUpdate);

        if (taskSync.isTaskSyncNecessary()) {

            taskSync.execute();
            return true;
        }

        //sync not necessary
        if (callback != null) {

            AsyncTaskBase.TASK_RESULT result = silentUpdate ? AsyncTaskBase.TASK_RESULT.OK_DISABLE_TOAST : AsyncTaskBase.TASK_RESULT.OK;

            result.setContext(this.context);

            callback.onTaskCompleted(AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA, result);
        }
        return false;
    }

    public boolean syncTasksForAllWidgets(Context context, AsyncTaskCallback callback) {
        return syncTasksForAllWidgets(context, callback, 0);
    }

    /**
     * Covers every widget id returned by Utility.getAllWidgetInstanceIds(this.context, true) and
     * applies the given delay to the sync task. Unlike syncTasks, a skipped sync is reported as
     * NO_SYNC_REQUIRED, which TaskManager does not treat as a data change.
     */
    public boolean syncTasksForAllWidgets(Context context, AsyncTaskCallback callback, int delay) {

        AsyncTaskSyncTaskData taskSync = new AsyncTaskSyncTaskData(context, callback, Utility.getAllWidgetInstanceIds(this.context, true), false);
        taskSync.setDelay(delay);

        if (taskSync.isTaskSyncNecessary()) {

            taskSync.execute();
            return true;
        }

        //sync not necessary
        if (callback != null) {
            callback.onTaskCompleted(AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA, AsyncTaskBase.TASK_RESULT.NO_SYNC_REQUIRED);
        }
        return false;
    }

    public boolean syncTasksForAllWidgets(Context context) {

        return syncTasksForAllWidgets(context, null);
    }

    public List<TaskList> getTaskLists(Context context, List<String> activeTasklistIds) {

        return TaskContract.getTaskLists(context, activeTasklistIds);
    }
}

/*
 * Pulls Google Tasks data into the local task store and pushes local task changes back, using one
 * API client per account. synchronize gathers the account names of every widget with tasks
 * enabled. It first uploads unsynced local tasks in per-account batches. Then, for each account,
 * it fetches the task lists, stores them, and batches one task query per selected list.
 * completeTask and createTask each make a single direct call. The upload and filter helpers read
 * the context and taskAccessor fields that synchronize sets, so they depend on synchronize having
 * run first.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskLists;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.TaskSync;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleTaskSync implements TaskSync {

    /**
     * Used as the provider key for every TaskContract call and for looking up each widget's
     * selected task accounts.
     */
    private static final TaskContract.TASK_PROVIDER provider = TaskContract.TASK_PROVIDER.GOOGLE;
    /**
     * Set on each synchronize call and read by the upload and filter helpers; it stays null until
     * synchronize has run.
     */
    Context context;
    TaskAccessor taskAccessor;

    /**
     * Returns true as soon as one widget's TasksEnabled setting parses as true, with
     * Constants.TASKS_ENABLED as the default when the setting is absent. Boolean.valueOf ignores
     * case and treats any other text as false. An empty id array yields false.
     */
    @Override
    public boolean isSyncRequired(Context context, int[] appwidgetIds) {
        for (int appWidgetId : appwidgetIds) {
            String enabled = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksEnabled, String.valueOf(Constants.TASKS_ENABLED));
            if (Boolean.valueOf(enabled)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns OK once every account has been processed, but an exception while listing an
     * account's task lists or executing its batch propagates out. The accounts after it in the set
     * are then skipped for this call.
     */
    @Override
    public AsyncTaskBase.TASK_RESULT synchronize(Context context, TaskAccessor taskAccessor, int[] appWidgetIds, boolean forceDataUpdate) throws Exception {
        this.context = context;
        this.taskAccessor = taskAccessor;

        // A set, so an account chosen in several widgets is synced only once per call.
        final Set<String> onlyTaskListsWithTheseAccountNames = new HashSet<>();
        //collect the accounts we need
        for (int appWidgetId : appWidgetIds) {
            WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
            if (!settings.isTasksEnabled()) {
                continue;
            }
            final Set<String> accounts = settings.getTasksAccounts(provider.toString());
            onlyTaskListsWithTheseAccountNames.addAll(accounts);
        }

        // The upload runs to completion before the download, because batch execution is
        // synchronous, so server-side inserts and completions are already in place when lists are
        // fetched. Any failure there is swallowed so the download still runs.
        if (!onlyTaskListsWithTheseAccountNames.isEmpty()) {
            try {
                syncLocalTasksToInternet();
            } catch (Exception e) {
                //errors while uploading local changes are ignored
            }
        }

        // One transport and JSON factory are shared by the clients built for all accounts in this
        // call.
        HttpTransport httpTransport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        for (String accountName : onlyTaskListsWithTheseAccountNames) {

            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            context,
                            Collections.singleton("https://www.googleapis.com/auth/tasks"))
                            .setSelectedAccountName(accountName);

            // Falls back to the library's default endpoint when the configured root URL constant
            // is null.
            com.google.api.services.tasks.Tasks tasks = new com.google.api.services.tasks.Tasks.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName(TaskAccessor.APPNAME).setRootUrl(Constants.GOOGLE_TASKS_ROOT_URL != null ? Constants.GOOGLE_TASKS_ROOT_URL : Tasks.DEFAULT_ROOT_URL).build();

            final TaskLists tasklists = tasks.tasklists().list().execute();
            if (tasklists == null) {
                continue;
            }

            List<com.google.api.services.tasks.model.TaskList> taskLists = tasklists.getItems();

            if (taskLists == null || taskLists.isEmpty()) {
                continue;
            }

            // Every list of the account is stored before filtering, so the locally known lists
            // stay complete even when only some of them are synced.
            TaskContract.persistTaskLists(context, provider.toString(), taskLists, accountName);

            // A forced update queries every list of the account; otherwise only lists chosen in
            // some widget's settings are queried.
            if (!forceDataUpdate) {
                taskLists = filterListOfTasklistToSync(taskLists);
            }

            final long maxResults = Constants.TASK_SYNC_MAX_AMOUNT_OF_EVENTS;
            BatchRequest batch = tasks.batch();

            for (com.google.api.services.tasks.model.TaskList tasklist : taskLists) {

                // Completed tasks are excluded, and each list returns at most
                // TASK_SYNC_MAX_AMOUNT_OF_EVENTS tasks in one page. The callback is given the
                // account and list id so each response can be tied to its list.
                batch.queue(tasks.tasks().list(tasklist.getId())
                                .setShowCompleted(false)
                                .setMaxResults(maxResults)
                                .buildHttpRequest(),
                        com.google.api.services.tasks.model.Tasks.class, Void.class, new BatchCallbackSyncTaskData(context, accountName, tasklist.getId()));
            }
            // Filtering can leave no lists, and an empty batch is not sent.
            if (batch.size() > 0) {
                batch.execute();
            }
        }
        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Keeps the task lists chosen in any widget on the device, the union over all widget
     * instances. If no widget yields an id, the set is empty and every list passes. Example:
     * widgets choosing {a} and {b}, with server lists a, b and c, give a and b.
     */
    private List<com.google.api.services.tasks.model.TaskList> filterListOfTasklistToSync(List<com.google.api.services.tasks.model.TaskList> taskLists) {

        final int[] ids = Utility.getAllWidgetInstanceIds(context);
        final Set<String> onlyTasksListWithTheseIds = new HashSet<>();

        //collect the task list ids we want to sync
        for (int id : ids) {

            final String tasksListsIds = SettingsManager.getInstance().loadSetting(context, id, Settings.TasksLists, "-1");
            onlyTasksListWithTheseIds.addAll(Utility.stringToSet(tasksListsIds, "-1"));
        }

        final List<com.google.api.services.tasks.model.TaskList> result = new ArrayList<>();
        for (com.google.api.services.tasks.model.TaskList taskList : taskLists) {

            if (!onlyTasksListWithTheseIds.isEmpty() && !onlyTasksListWithTheseIds.contains(taskList.getId())) {
                continue;
            }
            result.add(taskList);
        }
        return result;
    }

    /**
     * Looks up the stored task to find its account and task list. It then sends a patch carrying
     * only the id and completed status, so the other fields of the task on the server are left as
     * they are.
     */
    @Override
    public AsyncTaskBase.TASK_RESULT completeTask(Context context, String taskId, String taskListId) throws Exception {

        TaskEvent taskEvent = TaskContract.getTaskById(context, provider.toString(), taskId);


        HttpTransport httpTransport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        final String accountName = taskEvent.getAccountName();
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context,
                        Collections.singleton("https://www.googleapis.com/auth/tasks"))
                        .setSelectedAccountName(accountName);

        com.google.api.services.tasks.Tasks tasks = new com.google.api.services.tasks.Tasks.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(TaskAccessor.APPNAME).setRootUrl(Constants.GOOGLE_TASKS_ROOT_URL != null ? Constants.GOOGLE_TASKS_ROOT_URL : Tasks.DEFAULT_ROOT_URL).build();

        com.google.api.services.tasks.model.Task task = new com.google.api.services.tasks.model.Task();
        task.setId(taskId);
        task.setStatus(Task.STATUS_COMPLETED);

        tasks.tasks().patch(taskEvent.getTaskListId(), task.getId(), task).execute();

        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Inserts the task on the server and stores the returned task locally under the given account
     * and list. The returned task is stored rather than the request, because it carries the id the
     * server assigned.
     */
    @Override
    public AsyncTaskBase.TASK_RESULT createTask(Context context, String accountName, String title, Date due, String taskListId) throws Exception {

        HttpTransport httpTransport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context,
                        Collections.singleton("https://www.googleapis.com/auth/tasks"))
                        .setSelectedAccountName(accountName);

        com.google.api.services.tasks.Tasks tasks = new com.google.api.services.tasks.Tasks.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(TaskAccessor.APPNAME).setRootUrl(Constants.GOOGLE_TASKS_ROOT_URL != null ? Constants.GOOGLE_TASKS_ROOT_URL : Tasks.DEFAULT_ROOT_URL).build();

        com.google.api.services.tasks.model.Task task = new com.google.api.services.tasks.model.Task();
        task.setTitle(title);
        if (due != null) {
            // The due date is shifted by Utility.addTimezoneHours before being converted to the
            // API's DateTime.
            due = Utility.addTimezoneHours(due);
            task.setDue(new DateTime(due.getTime()));
        }
        //make this the top most task in the list
        task.setPosition("0");

        com.google.api.services.tasks.model.Task result = tasks.tasks().insert(taskListId, task).execute();

        TaskContract.addTask(context, result, accountName, taskListId);

        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Uploads the tasks the local store reports as unsynced: new ones are inserted and completed
     * ones are patched to completed, each with a callback keyed by the local task id. One batch
     * serves one account. Whenever a task's account name differs from the previous task's, the
     * pending batch is sent and a new client and batch are built, so tasks not grouped by account
     * cause extra batches.
     */
    private void syncLocalTasksToInternet() throws IOException {

        HttpTransport httpTransport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        final TaskEvent[] localTasks = TaskContract.getUnsyncedTasks(context);
        if (localTasks.length == 0) {
            return;
        }

        String currentAccountName = "";
        Tasks tasks = null;
        BatchRequest batch = null;

        for (TaskEvent taskEvent : localTasks) {

            if (!currentAccountName.equals(taskEvent.getAccountName())) {
                currentAccountName = taskEvent.getAccountName();

                if (batch != null) {
                    //the batch executes only one accountname at a time. Thats why its initialized here again for the new account
                    batch.execute();
                }

                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                context,
                                Collections.singleton("https://www.googleapis.com/auth/tasks"))
                                .setSelectedAccountName(currentAccountName);

                tasks = new com.google.api.services.tasks.Tasks.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(TaskAccessor.APPNAME).setRootUrl(Constants.GOOGLE_TASKS_ROOT_URL != null ? Constants.GOOGLE_TASKS_ROOT_URL : Tasks.DEFAULT_ROOT_URL).build();

                batch = tasks.batch();
            }

            // Tasks with any other sync status are left out of the batch.
            if (taskEvent.getSyncStatus() == TaskContract.SYNC_STATUS_NEW_TASK) {

                com.google.api.services.tasks.model.Task task = new com.google.api.services.tasks.model.Task();
                task.setTitle(taskEvent.getRawTitle());
                task.setPosition("0");
                if (taskEvent.isHasDueDate()) {
                    // The stored begin time is sent as the due date without the timezone shift
                    // used in createTask.
                    task.setDue(new DateTime(taskEvent.getBegin().getTime()));
                }

                batch.queue(tasks.tasks().insert(taskEvent.getTaskListId(), task).buildHttpRequest(),
                        com.google.api.services.tasks.model.Task.class, Void.class, new BatchCallbackInsertTask(context, taskAccessor, taskEvent.getTaskId()));


            } else if (taskEvent.getSyncStatus() == TaskContract.SYNC_STATUS_COMPLETED_TASK) {
                com.google.api.services.tasks.model.Task task = new com.google.api.services.tasks.model.Task();
                task.setId(taskEvent.getTaskId());
                task.setStatus(Task.STATUS_COMPLETED);

                batch.queue(tasks.tasks().patch(taskEvent.getTaskListId(), task.getId(), task).buildHttpRequest(),
                        com.google.api.services.tasks.model.Task.class, Void.class, new BatchCallbackCompleteTask(context, taskAccessor, taskEvent.getTaskId()));
            }


        }

        // Sends the batch for the last account, which the loop itself never executes.
        if (batch != null) {
            batch.execute();
        }

    }


}

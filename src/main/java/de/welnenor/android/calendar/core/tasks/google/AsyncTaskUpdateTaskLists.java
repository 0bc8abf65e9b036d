/*
 * Downloads the Google task lists of each account in the given set and stores them under the
 * GOOGLE provider. For each account it builds a credential with the Tasks scope and a Tasks
 * service, then lists the task lists. A UserRecoverableAuthIOException starts the consent screen
 * on the activity and moves on to the next account. An empty response is skipped. Any other
 * exception leaves the loop early, and AsyncTaskBase maps it, so later accounts are not fetched.
 * The method returns OK even when an account needed permission; that case is only recorded in the
 * int field.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.app.Activity;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.TaskLists;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.Collections;
import java.util.List;
import java.util.Set;

class AsyncTaskUpdateTaskLists extends AsyncTaskBase {
    final Activity activity;
    final Set<String> accountsForPermissionRequest;
    /**
     * Set to TaskAccessor.TASK_RESULT_PERMISSION_NEEDED when any account needs consent; it is not
     * reset between accounts.
     */
    int taskResult = TaskAccessor.TASK_RESULT_OK;

    public AsyncTaskUpdateTaskLists(Activity activity, AsyncTaskCallback callback, Set<String> accountsForPermissionRequest) {
        super(activity, callback);
        this.activity = activity;
        this.accountsForPermissionRequest = accountsForPermissionRequest;
    }

    @Override
    protected TASK_TYPE getTaskType() {
        return TASK_TYPE.SYNC_TASKLISTS;
    }

    protected TASK_RESULT doBackgroundTask() throws Exception {
        // One HTTP transport and JSON factory serve all accounts in the loop.
        com.google.api.client.http.HttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        for (String accountName : accountsForPermissionRequest) {
            GoogleAccountCredential credential = null;

            // The credential is bound to the account by name and requests only the Tasks scope.
            credential = GoogleAccountCredential.usingOAuth2(activity,
                    Collections.singleton(TasksScopes.TASKS)).setSelectedAccountName(accountName);

            Tasks service = new Tasks.Builder(transport, jsonFactory, credential)
                    .setApplicationName("YourCalendarWidget").setRootUrl(Constants.GOOGLE_TASKS_ROOT_URL != null ? Constants.GOOGLE_TASKS_ROOT_URL : Tasks.DEFAULT_ROOT_URL).build();
            TaskLists taskLists;
            try {
                taskLists = service.tasklists().list().execute();
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // The consent result comes back to the activity with the request code
                // REQUEST_TASK_ACCESS.
                activity.startActivityForResult(
                        userRecoverableException.getIntent(), TaskAccessor.REQUEST_TASK_ACCESS);
                taskResult = TaskAccessor.TASK_RESULT_PERMISSION_NEEDED;
                continue;
            }
            if (taskLists == null) continue;
            List<com.google.api.services.tasks.model.TaskList> taskListEntries = taskLists.getItems();

            // store the task lists of this account
            TaskContract.persistTaskLists(activity, TaskContract.TASK_PROVIDER.GOOGLE.toString(), taskListEntries, accountName);
        }
        return TASK_RESULT.OK;
    }

    @Override
    protected void onPreExecute() {
    }
}

/*
 * Batch callback for one task list's fetch request. On success it passes the items of the
 * response, with the account and list id, to TaskContract.persistTasks. On failure no persist call
 * is made.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;

import com.google.api.client.googleapis.batch.BatchCallback;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.tasks.model.Tasks;

import de.welnenor.android.calendar.core.database.TaskContract;

import java.util.List;

public class BatchCallbackSyncTaskData implements BatchCallback<Tasks, Void> {
    final String tasklistId;
    final String accountName;
    final Context context;

    public BatchCallbackSyncTaskData(Context context, String accountName, String tasklistId) {
        this.tasklistId = tasklistId;
        this.accountName = accountName;
        this.context = context;
    }

    @Override
    public void onSuccess(Tasks tasks, HttpHeaders responseHeaders) {
        // Only the items of this response object are stored; the account and list id were fixed
        // when the callback was queued.
        List<com.google.api.services.tasks.model.Task> taskEntries = tasks.getItems();
        TaskContract.persistTasks(context, taskEntries, accountName, tasklistId);
    }

    @Override
    public void onFailure(Void aVoid, HttpHeaders responseHeaders) {
    }
}

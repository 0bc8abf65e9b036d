/*
 * Batch callback for a Google Tasks completion request. On success it deletes the local entry for
 * taskId through TaskAccessor. Failures do nothing, so that entry remains.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;

import com.google.api.client.googleapis.batch.BatchCallback;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.tasks.model.Task;

public class BatchCallbackCompleteTask implements BatchCallback<Task, Void> {
    final String taskId;
    final TaskAccessor taskAccessor;
    final Context context;

    public BatchCallbackCompleteTask(Context context, TaskAccessor taskAccessor, String taskId) {
        this.taskId = taskId;
        this.context = context;
        this.taskAccessor = taskAccessor;
    }

    /**
     * Runs once the batch response for this request arrives; the returned Task itself is not used.
     */
    @Override
    public void onSuccess(Task task, HttpHeaders responseHeaders) {
        //delete local task from db
        taskAccessor.deleteLocalTask(taskId);
    }

    @Override
    public void onFailure(Void aVoid, HttpHeaders responseHeaders) {
    }
}

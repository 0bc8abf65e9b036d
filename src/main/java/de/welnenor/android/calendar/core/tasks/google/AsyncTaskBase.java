/*
 * Base for the task AsyncTasks. Subclasses supply doBackgroundTask and getTaskType. doInBackground
 * runs the work on a worker thread and maps exceptions to TASK_RESULT constants. onPostExecute
 * then runs on the UI thread, shows a Toast for failures and forwards the result to the optional
 * callback. TASK_RESULT constants carry mutable errorDetails and context that every task shares,
 * so text set by one run stays until another run overwrites it.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import de.welnenor.android.calendar.core.R;

import java.net.UnknownHostException;

/**
 * base class for task access
 * Also supplies default error handling and message showing
 */
public abstract class AsyncTaskBase extends AsyncTask<Object, Void, AsyncTaskBase.TASK_RESULT> {
    protected AsyncTaskCallback callback;
    protected Context context;

    protected Context getContext() {
        return context;
    }

    public AsyncTaskBase(Context context, AsyncTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected TASK_RESULT doInBackground(Object... params) {
        TASK_RESULT taskResult = TASK_RESULT.OK;
        try {
            taskResult = doBackgroundTask();
        } catch (UserRecoverableAuthIOException e) {
            // the user has to grant access first
            if (getContext() instanceof Activity)
                ((Activity) getContext()).startActivityForResult(
                        e.getIntent(), TaskAccessor.REQUEST_TASK_ACCESS);
            // TASK_RESULT constants are shared. The details are reset to the default text before
            // the message is appended.
            taskResult = TASK_RESULT.PERMISSION_REQUIRED;
            taskResult.setErrorDetails("Permission required");
            // Example: a message "Need consent" gives the details "Permission required: Need
            // consent".
            if (e.getMessage() != null && !e.getMessage().isEmpty())
                taskResult.setErrorDetails(taskResult.getErrorDetails() + ": " + e.getMessage());
        } catch (UnknownHostException ex) {
            // A failed host lookup counts as no connection; the details are left untouched.
            taskResult = TASK_RESULT.REQUEST_FAILED_NO_INTERNET;
        } catch (GoogleJsonResponseException ex) {
            // Every GoogleJsonResponseException maps to quota exceeded, whatever its status code.
            taskResult = TASK_RESULT.REQUEST_FAILED_QUOTA_EXCEEDED;
        } catch (Exception ex) {
            taskResult = TASK_RESULT.REQUEST_FAILED;
            // The details are cleared because the shared constant may still hold text from an
            // earlier failure.
            taskResult.setErrorDetails("");
            if (ex.getMessage() != null) {
                // Example: "Network is unreachable" lowercases to a string containing "network",
                // so the result becomes REQUEST_FAILED_NO_INTERNET and the no-internet toast is
                // shown.
                if (ex.getMessage().toLowerCase().contains("network"))
                    taskResult = TASK_RESULT.REQUEST_FAILED_NO_INTERNET;
                else
                    taskResult.setErrorDetails(ex.getMessage());
            }
            // Example: a RuntimeException with a null message that wraps an IOException("timeout")
            // ends with the details "timeout".
            if (taskResult.getErrorDetails() == null || taskResult.getErrorDetails().isEmpty()) {
                Throwable cause = getCause(ex);
                if (cause.getMessage() != null && !cause.getMessage().isEmpty())
                    taskResult.setErrorDetails(cause.getMessage());
            }
        }
        return taskResult;
    }

    /**
     * Follows the cause chain to the innermost throwable. It stops when getCause returns null or
     * returns the same object, as a self-caused exception does.
     */
    Throwable getCause(Throwable e) {
        Throwable cause = null;
        Throwable result = e;

        while (null != (cause = result.getCause()) && (result != cause)) {
            result = cause;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    protected abstract TASK_RESULT doBackgroundTask() throws Exception;

    @Override
    protected void onPostExecute(TASK_RESULT result) {
        // Only the complete and create tasks add a failure suffix to the toast text.
        String descTaskFailure = "";
        if (getTaskType() == TASK_TYPE.COMPLETE_TASK)
            descTaskFailure = ": " + getContext().getString(R.string.general_task_error_update_failed);
        else if (getTaskType() == TASK_TYPE.CREATE_TASK)
            descTaskFailure = ": " + getContext().getString(R.string.general_task_error_creation_failed);

        if (result == TASK_RESULT.REQUEST_FAILED_QUOTA_EXCEEDED) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.general_task_error_quota_exceeded) + descTaskFailure,
                    Toast.LENGTH_LONG).show();
        } else if (result == TASK_RESULT.REQUEST_FAILED_NO_INTERNET) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.general_task_error_no_internet) + descTaskFailure,
                    Toast.LENGTH_LONG).show();
        } else if (result != TASK_RESULT.OK) {
            String errorDetails = "";
            // Example: PERMISSION_REQUIRED on a complete task shows the request-failed text, then
            // ": Permission required", then ": " and the update-failed text.
            if (result.getErrorDetails() != null && !result.getErrorDetails().isEmpty())
                errorDetails = ": " + result.getErrorDetails();

            Toast.makeText(getContext(),
                    getContext().getString(R.string.general_task_request_failed) + errorDetails + descTaskFailure,
                    Toast.LENGTH_LONG).show();
        }

        // Toasts are shown even when no callback is set; the subclasses that pass null rely only
        // on them.
        if (callback == null) return;
        // The context is stored on the shared constant so the callback can read it from the
        // result.
        result.setContext(getContext());
        callback.onTaskCompleted(getTaskType(), result);
    }

    protected abstract TASK_TYPE getTaskType();

    /**
     * Outcome codes. Because enum constants are singletons, setErrorDetails and setContext change
     * the value seen by every task.
     */
    public enum TASK_RESULT {
        OK(""),
        OK_DISABLE_TOAST("Ok, disable toast"),
        NO_SYNC_REQUIRED("No sync required"),
        PERMISSION_REQUIRED("Permission required"),
        REQUEST_FAILED(""),
        REQUEST_FAILED_NO_INTERNET("No internet"),
        REQUEST_FAILED_QUOTA_EXCEEDED("Quota exceeded");

        private String errorDetails;
        private Context context;

        /**
         * The constructor text is only the starting details; doInBackground overwrites them for
         * REQUEST_FAILED and PERMISSION_REQUIRED.
         */
        TASK_RESULT(String errorDetails) {
            this.errorDetails = errorDetails;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public String getErrorDetails() {
            return errorDetails;
        }

        public void setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
        }
    }

    /**
     * Chooses the toast suffix in onPostExecute and tells the callback which task finished.
     */
    public enum TASK_TYPE {
        SYNC_TASK_DATA,
        COMPLETE_TASK,
        CREATE_TASK,
        SYNC_TASKLISTS
    }
}

/*
 * Synchronizes Microsoft To Do tasks between the Graph REST API and the local TaskContract store.
 * synchronize gathers the accounts chosen in the enabled widgets and gets a token for each through
 * MicrosoftHelper. It keeps that token and username in fields, which fetchTasks, getTaskLists and
 * loadTasks read, so those helpers only work after synchronize has set them for the current
 * account. completeTask and createTask instead authenticate on their own, send a PATCH or POST,
 * and update the local store. A sync replaces the locally stored tasks of each selected list with
 * the server's open tasks.
 */
package de.welnenor.android.calendar.core.tasks.microsoft;

import android.content.Context;

import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.TaskSync;
import de.welnenor.android.calendar.core.tasks.TaskSyncHelper;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.tasks.google.TaskList;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class MicrosoftTaskSync implements TaskSync {

    private ISingleAccountPublicClientApplication mSingleAccountApp;

    /**
     * Access token of the account being synced right now. It is overwritten for each account in
     * synchronize and sent as the Bearer header by getTaskLists and loadTasks.
     */
    private String oauthToken = "";

    /**
     * Username from the MSAL result; used as the account key when lists and tasks are persisted
     * and looked up.
     */
    private String accountName = "";
    private TaskContract.TASK_PROVIDER provider = TaskContract.TASK_PROVIDER.MICROSOFT;
    /**
     * Set at the start of synchronize; fetchTasks uses it for all settings and database access.
     */
    Context context;

    /**
     * Returns true as soon as one widget has Microsoft tasks enabled, and false for an empty
     * array. The setting is stored as text and parsed with Boolean.valueOf, so any value other
     * than "true" (ignoring case) counts as disabled.
     */
    @Override
    public boolean isSyncRequired(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            if (Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksEnabledMicrosoft, String.valueOf(Constants.TASKS_ENABLED)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AsyncTaskBase.TASK_RESULT synchronize(Context context, TaskAccessor taskAccessor, int[] appWidgetIds, boolean allTaskLists) throws Exception {
        this.context = context;
        // A set, so an account chosen in two widgets is synced only once.
        Set<String> accounts = new HashSet<>();
        for (int appWidgetId : appWidgetIds) {
            WidgetInstanceSettings instanceSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
            if (instanceSettings.isTasksEnabled()) {
                Set<String> taskAccountsPersisted = instanceSettings.getTasksAccounts(TaskContract.TASK_PROVIDER.MICROSOFT.toString());
                if (taskAccountsPersisted != null) {
                    accounts.addAll(taskAccountsPersisted);
                }
            }
        }
        // Accounts are handled one after another. Each pass replaces oauthToken and accountName
        // before fetchTasks, so fetchTasks always works on the current account. An exception stops
        // the remaining accounts.
        for (String account : accounts) {
            IAuthenticationResult authResult = MicrosoftHelper.authenticate(context, account);
            // A null result means MSAL has no cached account for this name, so the whole sync is
            // aborted.
            if (authResult == null) {
                throw new IllegalArgumentException("No auth result");
            }
            this.oauthToken = authResult.getAccessToken();
            if (authResult == null) {
                throw new IllegalArgumentException("No token for " + account);
            }
            this.accountName = authResult.getAccount().getUsername();
            if (authResult == null) {
                throw new IllegalArgumentException("No username for " + account);
            }
            // An empty token would only fail later as a rejected Graph request, so the sync stops
            // here instead.
            if (oauthToken.isEmpty()) {
                throw new IllegalStateException("Could not retrieve access token");
            }

            fetchTasks(allTaskLists);
        }
        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Marks one task completed on the server. The stored task supplies the account to authenticate
     * with. If no cached account is found, REQUEST_FAILED is returned; a non-200 status throws.
     */
    @Override
    public AsyncTaskBase.TASK_RESULT completeTask(Context context, String id, String taskListId) throws Exception {
        try {
            TaskEvent task = TaskContract.getTaskById(context, provider.toString(), id);
            String urlPart = "/todo/lists/listId/tasks/taskId";
            urlPart = urlPart.replace("taskId", id).replace("listId", taskListId);

            IAuthenticationResult authResult = MicrosoftHelper.authenticate(context, task.getAccountName());
            if (authResult == null) {
                return AsyncTaskBase.TASK_RESULT.REQUEST_FAILED;
            }
            String accessToken = authResult.getAccessToken();

            URL url = new URL(Constants.MICROSOFT_GRAPH_URL + urlPart);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestMethod("PATCH");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            String json = "{\"status\":\"completed\"}";
            byte[] out = json.getBytes("UTF-8");
            // Getting the output stream already opens the connection, so the body is sent here and
            // the later connect() call does nothing.
            try (DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());) {
                os.write(out);
            }

            urlConnection.connect();

            // Reading the status completes the request; the response body is not read.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                urlConnection.disconnect();
                throw new Exception("Response code was " + responseCode);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            throw e;
        }
        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Creates a task on the server and then stores it locally with the id the server assigned, so
     * it appears before the next full sync. Unlike completeTask, a failed authentication throws
     * instead of returning a result.
     */
    @Override
    public AsyncTaskBase.TASK_RESULT createTask(Context context, String account, String title, Date dueDate, String taskListId) throws Exception {
        try {
            String urlPart = "/todo/lists/listId/tasks";
            urlPart = urlPart.replace("listId", taskListId);

            IAuthenticationResult authResult = MicrosoftHelper.authenticate(context, account);
            if (authResult == null) {
                throw new IllegalArgumentException("Authentication failed");
            }
            String accessToken = authResult.getAccessToken();

            URL url = new URL(Constants.MICROSOFT_GRAPH_URL + urlPart);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            JSONObject taskObject = new JSONObject();
            taskObject.put("title", title);
            if (dueDate != null) {
                // SimpleDateFormat formats in the device's default time zone; the pattern prints
                // seconds followed by the literal ".0000000". The value is then labelled UTC in
                // the request.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000");
                JSONObject datetimeObject = new JSONObject();
                datetimeObject.put("dateTime", format.format(dueDate));
                datetimeObject.put("timeZone", "UTC");
                taskObject.put("dueDateTime", datetimeObject);
            }
            String json = taskObject.toString();
            byte[] out = json.getBytes("UTF-8");
            try (DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());) {
                os.write(out);
            }

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Both 200 and 201 count as success; any other status throws before the body is read.
            if(responseCode != 200 && responseCode != 201) {
                urlConnection.disconnect();
                throw new Exception("Response code was " + responseCode);
            }
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            String result = "";
            while ((line = reader.readLine()) != null) {
                result += line + '\n';
            }
            reader.close();
            urlConnection.disconnect();

            // The response body is the created task; only its "id" is used, and a body without one
            // throws here.
            JSONObject responseJson = new JSONObject(result);

            TaskContract.addTask(context, provider.toString(), account, taskListId, responseJson.getString("id"), title, dueDate);
        } catch (Exception e) {
            throw e;
        }
        return AsyncTaskBase.TASK_RESULT.OK;
    }

    /**
     * Fetches all lists for the current account and persists them. It then picks which lists to
     * refresh: the union of each widget's Microsoft list selection, unless allTaskLists is set. If
     * that union is empty, or allTaskLists is true, it falls back to every list stored locally for
     * the account, including those just persisted. Only lists that the server returned and that
     * are in the chosen set are refreshed.
     */
    private void fetchTasks(boolean allTaskLists) throws Exception {
        String json;
        json = getTaskLists();

        JSONObject taskLists = new JSONObject(json);
        JSONArray items = taskLists.getJSONArray("value");
        TaskSyncHelper.persistTaskLists(context, provider, accountName, "id", "displayName", items);
        int[] widgetIds = Utility.getAllWidgetInstanceIds(context);
        Set<String> taskListSet = new HashSet<>();
        if (!allTaskLists) {
            for (int widgetId : widgetIds) {
                String listsRaw = SettingsManager.getInstance().loadSetting(context, widgetId, Settings.TasksListsMicrosoft, "-1");
                taskListSet.addAll(Utility.stringToSet(listsRaw, "-1"));
            }
        }
        if (taskListSet.isEmpty()) {
            List<String> accounts = new ArrayList<>();
            accounts.add(accountName);
            // Runs after persistTaskLists, so lists new on the server are already part of this
            // fallback.
            List<TaskList> taskListsAll = TaskContract.getTaskLists(context, accounts);
            for (TaskList taskList : taskListsAll) {
                taskListSet.add(taskList.getTaskListId());
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject tasklist = items.getJSONObject(i);
            if (taskListSet.contains(tasklist.getString("id"))) {
                String taskListId = tasklist.getString("id");

                // The tasks are fetched before the local ones are deleted. A failing request
                // throws before deleteTasks runs, which leaves the list's stored tasks untouched.
                JSONArray tasks = getTasks(taskListId);
                TaskContract.deleteTasks(context, accountName, taskListId);

                // Same pattern that createTask writes. The parsed date is then passed through
                // Utility.addTimezoneHours before it is stored.
                SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000");
                String errorDetails = "";
                // Each task is parsed on its own, so one malformed task does not drop the rest of
                // the list.
                for (int j = 0; j < tasks.length(); j++) {
                    try {
                        JSONObject task = tasks.getJSONObject(j);
                        String taskTitle = task.getString("title").trim();
                        String taskId = task.getString("id");
                        Date datetime = null;
                        if (task.has("dueDateTime")) {
                            JSONObject dueDateObj = task.getJSONObject("dueDateTime");
                            String dateTimeStr = dueDateObj.getString("dateTime");
                            // org.json's getString turns a JSON null into the text "null", hence
                            // that extra check; such tasks are stored without a due date.
                            if (dateTimeStr != null && !dateTimeStr.isEmpty() && !dateTimeStr.equals("null")) {
                                datetime = dtFormat.parse(dateTimeStr);
                                datetime = Utility.addTimezoneHours(datetime);
                            }
                        }
                        TaskContract.addTask(context, provider.toString(), accountName, taskListId, taskId, taskTitle, datetime);
                    } catch (Exception e) {
                        StringWriter errors = new StringWriter();
                        PrintWriter pw = new PrintWriter(errors);
                        e.printStackTrace(pw);
                        pw.flush();
                        // Messages and stack traces of all failed tasks in this list are joined
                        // into one text, so ACRA gets a single report per list.
                        errorDetails += "\n\n\n\n" + e.getMessage() + "\n\n" + errors;
                    }
                }
                if(errorDetails.length() > 0) {
                    ACRA.getErrorReporter().putCustomData("Errordetails", errorDetails);
                    ACRA.getErrorReporter().handleException(null);
                }
            }
        }
    }

    /**
     * Returns the raw JSON of all task lists. A status above 400 makes it read the error stream
     * and throw with that body as the message.
     */
    private String getTaskLists() throws Exception {
        URL url = new URL(Constants.MICROSOFT_GRAPH_URL + "/todo/lists");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Authorization", "Bearer " + oauthToken);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);

        urlConnection.connect();
        boolean errorResponse = false;
        InputStream in;
        if (urlConnection.getResponseCode() > 400) {
            errorResponse = true;
            in = urlConnection.getErrorStream();
        } else {
            in = urlConnection.getInputStream();
        }
        // The lines are rejoined with '\n'; JSON parsing does not depend on the original line
        // breaks.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        String result = "";
        while ((line = reader.readLine()) != null) {
            result += line + '\n';
        }
        urlConnection.disconnect();
        if (errorResponse) {
            throw new Exception(result);
        }
        return result;
    }

    private String loadTasks(String nextLinkUrl) throws Exception {
        URL url = new URL(nextLinkUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Authorization", "Bearer " + oauthToken);
        urlConnection.setRequestProperty("Accept", "application/JSON");
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);

        urlConnection.connect();
        boolean errorResponse = false;
        InputStream in;
        if (urlConnection.getResponseCode() > 400) {
            errorResponse = true;
            in = urlConnection.getErrorStream();
        } else {
            in = urlConnection.getInputStream();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        String result = "";
        while ((line = reader.readLine()) != null) {
            result += line + '\n';
        }
        urlConnection.disconnect();
        if (errorResponse) {
            throw new Exception(result);
        }
        return result;
    }

    /**
     * Returns every open task of one list. The $filter leaves out tasks whose status is completed,
     * and the rows of all result pages are added to the first page's "value" array.
     */
    private JSONArray getTasks(String taskListId) throws Exception {
        String urlPart = "/todo/lists/id/tasks?$filter=status ne 'completed'";
        urlPart = urlPart.replace("id", taskListId);
        String response = loadTasks(Constants.MICROSOFT_GRAPH_URL + urlPart);
        JSONObject tasks = new JSONObject(response);
        JSONArray taskArray = tasks.getJSONArray("value");
        if (tasks.has("@odata.nextLink")) {
            String nextLinkUrl = tasks.getString("@odata.nextLink");

            // Follow the paging links until all tasks are loaded
            while (nextLinkUrl != null && !nextLinkUrl.isEmpty()) {
                response = loadTasks(nextLinkUrl);
                JSONArray moreTasks = new JSONObject(response).getJSONArray("value");
                for (int i = 0; i < moreTasks.length(); i++) {
                    taskArray.put(moreTasks.get(i));
                }
                // The loop ends at the first page without a next link; one with an empty link also
                // ends it, through the while condition.
                if (new JSONObject(response).has("@odata.nextLink")) {
                    nextLinkUrl = new JSONObject(response).getString("@odata.nextLink");
                } else {
                    nextLinkUrl = null;
                }
            }
        }
        return taskArray;
    }
}

/*
 * Syncs tasks of the online provider between the remote tasks API and the local TaskContract
 * store. synchronize reads the stored token JSON and, when it is not empty, runs fetchYCWTasks,
 * which replaces the local task lists from the summary endpoint and then the tasks of each
 * selected list. completeTask and createTask send single changes, and createTask also stores the
 * new task locally under the id the server returns. Every request carries the access_token field
 * of the token JSON as a bearer token, and executeRequest performs the GETs used by the fetch.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import android.content.Context;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.TaskSync;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase.TASK_RESULT;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class YCWTaskSync implements TaskSync {
    private static final TaskContract.TASK_PROVIDER provider = TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET;

    @Override
    public boolean isSyncRequired(Context ctx, int[] appWidgetIds) {
        // Returns true at the first widget whose enabled setting reads true; an empty array gives
        // false. Boolean.valueOf treats any text other than true, in any case, as false.
        for (int appWidgetId : appWidgetIds) {
            SettingsManager instance = SettingsManager.getInstance();
            Boolean useGoogle = Boolean.valueOf(instance.loadSetting(ctx, appWidgetId, Settings.TasksEnabledYCW, String.valueOf(Constants.TASKS_ENABLED)));
            if (useGoogle) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TASK_RESULT synchronize(Context ctx, TaskAccessor accessor, int[] appWidgetIds, boolean activeList) throws Exception {
        String token = Utility.getCurrentAccessToken(ctx);
        // An empty token skips the fetch, and the fetch swallows its own errors, so OK is returned
        // in both cases.
        if (!token.isEmpty())
            fetchYCWTasks(ctx, token, activeList);
        return TASK_RESULT.OK;
    }

    @Override
    public TASK_RESULT completeTask(Context ctx, String taskId, String listId) throws Exception {
        try {
            String token;
            token = Utility.getCurrentAccessToken(ctx);
            JSONObject tokenJSON = new JSONObject(token);
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.YCW_URL + "tasks-api.example/api/v1/tasklist/" + listId + "/task/" + taskId).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + tokenJSON.getString("access_token"));
            connection.setRequestMethod("PATCH");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            String postString = "{\"completionDate\":\"" + Utility.taskDateToString(new Date()) + "\"}";
            byte[] postData = postString.getBytes("UTF-8");

            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(postData);
            }

            connection.connect();
            try {
                // Only 200 counts as success; any other status, 204 included, throws with the code
                // in the message, and the finally still disconnects.
                if (!(connection.getResponseCode() == 200)) {
                    throw new Exception("Response code was " + connection.getResponseCode());
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            throw e;
        }
        return TASK_RESULT.OK;
    }

    @Override
    public TASK_RESULT createTask(Context ctx, String accountName, String text, Date dueDate, String taskListId) throws Exception {
        try {
            String token;
            token = Utility.getCurrentAccessToken(ctx);
            JSONObject tokenJSON = new JSONObject(token);
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.YCW_URL + "tasks-api.example/api/v1/tasklist/" + taskListId + "/task").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + tokenJSON.getString("access_token"));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            String dueDateString = null;
            // With no due date the body carries the text null in quotes, which the fetch below
            // also reads as no date.
            if (dueDate != null)
                dueDateString = Utility.taskDateToString(dueDate);
            // The title goes through JSONObject.quote, so quotes and backslashes in it are
            // escaped; the list id is inserted without escaping.
            String postString = "{\n" +
                    "    \"dueDate\": \"" + dueDateString + "\",\n" +
                    "    \"position\": 0,\n" +
                    "    \"tasklist\": {\n" +
                    "        \"id\": \"" + taskListId + "\"\n" +
                    "    },\n" +
                    "    \"title\": " + JSONObject.quote(text) + "\n" +
                    "}";
            byte[] postData = postString.getBytes("UTF-8");

            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(postData);
            }

            connection.connect();
            try {
                // Both 200 and 201 count as success; anything else throws before the body is read.
                if (!(connection.getResponseCode() == 200 || connection.getResponseCode() == 201)) {
                    throw new Exception("Response code was " + connection.getResponseCode());
                }

                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                String result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line + "\n";
                }

                // The reply must be a JSON object with an id. The local row is stored only after
                // the server accepted the task, and under that server id.
                JSONObject json = new JSONObject(result);
                String id = json.getString("id");

                TaskContract.addTask(ctx, provider.toString(), accountName, taskListId, json.getString("id"), text, dueDate);
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            throw e;
        }
        return TASK_RESULT.OK;
    }


    /**
     * The third argument is the activeList flag from synchronize: true syncs every list, false
     * only those selected in widget settings.
     */
    private void fetchYCWTasks(Context ctx, String auth, boolean allListsEnabled) {
        // Every exception is caught at the end and dropped, so a failure leaves local data as far
        // as the fetch got.
        try {
            JSONObject tokenJSON = new JSONObject(auth);
            String result = executeRequest(tokenJSON, Constants.YCW_URL + "tasks-api.example/api/v1/tasklist/summary");

            JSONArray json = new JSONArray(result);
            String accountName = provider.toString();
            // Deletion happens only after the summary request and its parsing succeed, so a failed
            // request keeps the old lists.
            TaskContract.deleteTaskListsForAccount(ctx, accountName, TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                // Null or negative numeric ids are skipped: -1 is skipped, while 12 and abc are
                // kept.
                if (!isNegativeNumericOrNull(item.getString("id"))) {
                    TaskContract.persistTaskList(ctx, accountName, accountName, item.getString("id"), item.getString("name"));
                }
            }


            int[] allConfigWidgetIds = Utility.getAllWidgetInstanceIds(ctx);
            // Union of the list ids chosen in each widget's TasksListsYCW setting; left empty when
            // all lists are synced.
            Set<String> taskListsToSync = new HashSet<>();
            // iterate over active widgetIds and put tasklist ids together
            if (!allListsEnabled) {
                for (int widgetId : allConfigWidgetIds) {
                    String taskListId = SettingsManager.getInstance().loadSetting(ctx, widgetId, Settings.TasksListsYCW, "-1");
                    Set<String> current = Utility.stringToSet(taskListId, "-1");
                    taskListsToSync.addAll(current);
                }
            }

            // iterate all ids and fetch data for each tasklist if its part of a widget config
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                if (taskListsToSync.contains(item.getString("id")) || allListsEnabled) {
                    String id = item.getString("id");
                    int type = item.getInt("type");
                    // Only entries of type 0 get their tasks fetched; other types stay as
                    // persisted lists without tasks.
                    Boolean isTasklist = (type == 0);
                    if (!isNegativeNumericOrNull(id) && isTasklist) {

                        String result2 = executeRequest(tokenJSON, Constants.YCW_URL + "tasks-api.example/api/v1/tasklist/" + id + "/tasks");
                        // Old tasks of this list are removed only after its task request
                        // succeeded. An error while parsing the reply ends the whole fetch,
                        // keeping only the tasks added so far.
                        TaskContract.deleteTasks(ctx, accountName, id);
                        {
                            JSONArray array = new JSONArray(result2);
                            // Due dates are parsed as yyyy-MM-dd in the default time zone;
                            // parse(String) stops after the date, so a trailing time part is
                            // ignored.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            for (int x = 0; x < array.length(); x++) {
                                JSONObject itemEntity = array.getJSONObject(x);
                                String title = itemEntity.getString("title");
                                String taskId = itemEntity.getString("id");
                                // Android's org.json returns a JSON null as the text null, hence
                                // the string checks below; a missing key throws and ends the
                                // fetch.
                                String deleted = itemEntity.getString("completionDate");
                                Date dueDate = null;
                                String dueDateString = itemEntity.getString("dueDate");
                                if (dueDateString != null && !dueDateString.isEmpty() && !dueDateString.equals("null"))
                                    dueDate = simpleDateFormat.parse(dueDateString);
                                // Only tasks without a completion date are stored, so completed
                                // ones disappear locally on the next sync.
                                if (deleted == null || deleted.isEmpty() || deleted.equals("null")) {
                                    TaskContract.addTask(ctx, accountName, accountName, id, taskId, title, dueDate);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for null, for the text null in any case, and for numbers below zero. -1 and
     * -0.5 give true, while 7, -0 and abc give false, since text that is not a number never
     * counts.
     */
    public boolean isNegativeNumericOrNull(String str) {
        if (str == null || str.toLowerCase().equals("null")) {
            return true;
        }
        try {
            Double tmp = Double.parseDouble(str);
            if (tmp < 0.0f) {
                return true;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return false;
    }

    /**
     * Performs an authorized GET and returns the whole body, each line ended by a newline.
     * Statuses above 400 read the error stream and throw with that body as the message.
     */
    private String executeRequest(JSONObject tokenJSON, String server) throws Exception {
        HttpURLConnection connection = null;
        boolean error = false;
        String result = "";
        // Opened before the try, so the finally always has a connection to disconnect.
        connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setRequestProperty("Authorization", "Bearer " + tokenJSON.getString("access_token"));
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            InputStream inputStream = null;
            if (connection.getResponseCode() > 400) {
                error = true;
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }


            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line + "\n";
                }
            }
        } finally {
            connection.disconnect();
        }
        // The throw comes after the finally, so the connection is already closed when the error
        // propagates.
        if (error) {
            throw new Exception(result);
        }
        return result;
    }

}

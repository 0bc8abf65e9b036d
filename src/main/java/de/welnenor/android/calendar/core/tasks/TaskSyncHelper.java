/*
 * Replaces the stored task lists of one account with the lists from a provider's JSON array.
 * Existing lists are deleted first, and then each entry whose id passes isNegativeNumericOrNull is
 * written. The caller supplies the JSON key names for id and title.
 */
package de.welnenor.android.calendar.core.tasks;

import android.content.Context;

import de.welnenor.android.calendar.core.database.TaskContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSyncHelper {
    /**
     * The deletion runs before any entry is parsed, so a JSONException part way through leaves
     * only the entries written before it.
     */
    public static void persistTaskLists(Context context, TaskContract.TASK_PROVIDER provider, String accountId, String tasklistIdKey, String tasklistTitleKey, JSONArray responseArray) throws JSONException {
        // delete all current task lists
        TaskContract.deleteTaskListsForAccount(context, accountId, provider);
        // write new Task lists
        for (int idx = 0; idx < responseArray.length(); idx++) {
            // getString throws JSONException when the key is missing, which aborts the remaining
            // entries.
            JSONObject tasklist = responseArray.getJSONObject(idx);
            //skip entries with a missing or negative id
            if (!isNegativeNumericOrNull(tasklist.getString(tasklistIdKey)))
                TaskContract.persistTaskList(context, provider.toString(), accountId, tasklist.getString(tasklistIdKey), tasklist.getString(tasklistTitleKey));
        }
    }

    /**
     * Examples: null, "null" or "NULL" give true; "-3" gives true; "0", "12" and "abc" give false,
     * the last because the NumberFormatException is swallowed.
     */
    public static boolean isNegativeNumericOrNull(String string) {
        if (string == null || string.toLowerCase().equals("null"))
            return true;
        try {
            double numericOfString = Double.parseDouble(string);
            return numericOfString < 0;
        } catch (NumberFormatException ex) {
        }
        return false;
    }
}

/*
 * Runs Google Tasks sync, creation and completion through TaskAccessor against a
 * GoogleTasksStandIn server whose URL replaces Constants.GOOGLE_TASKS_ROOT_URL, then checks both
 * the server's task JSON and the rows of the local task table. setUp seeds a Work list with one
 * open dated task and one completed task, and saves a task subscription, tasks enabled and the
 * hashed account for widget 7, so sync has an entitled widget to run for. AsyncTask bodies run
 * inline and the main looper is idled after each call, so results are in place before each
 * assertion.
 */
package de.welnenor.android.calendar.core.tasks.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.database.CalendarDatabaseHelper;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import hoststubs.GoogleTasksStandIn;

import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GoogleTaskSyncTest {
    static final String ACCOUNT = "me@example.com";
    static final int WIDGET = 7;

    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskAccessor taskAccessor = new TaskAccessor(app);
    private GoogleTasksStandIn server;
    private String list;
    /**
     * Last result handed to the sync callback; sync resets it to null first, so a callback that
     * never fires shows as null rather than as an older value.
     */
    private AsyncTaskBase.TASK_RESULT result;

    @Before
    public void setUp() throws Exception {
        server = new GoogleTasksStandIn();
        Constants.GOOGLE_TASKS_ROOT_URL = server.url();
        list = server.addList("Work");
        server.addTask(list, "Buy milk", "2030-05-06T00:00:00.000Z");
        server.addTask(list, "Done before", null);
        // The status is set on the server's JSON directly, so this task is already completed
        // before the first sync runs.
        onServer("Done before").put("status", Task.STATUS_COMPLETED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a user with the task subscription who chose this Google account for the widget
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SettingsManager settings = SettingsManager.getInstance();
        WidgetHost.place(app, WIDGET);
        // The subscription flag is saved under id 0, apart from widget 7's own settings.
        settings.save(app, 0, new SettingsManager.SimpleSetting(InAppProduct.TaskSubscriptionOneYear, "true"));
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksEnabled, "true"));
        // Account names are stored hashed, so the same hashing is applied here for sync to match
        // the account added to AccountManager.
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksAccounts,
                Utility.setToString(Utility.hashAccountNames(Collections.singleton(ACCOUNT)))));
        // Reloading makes the cached widget settings pick up the values just saved.
        settings.reloadWidgetSettings(app, WIDGET);
    }

    @After
    public void tearDown() {
        server.stop();
        Constants.GOOGLE_TASKS_ROOT_URL = null;
    }

    private void sync() {
        result = null;
        // The test requires syncTasks to return true; the lambda records whatever result the sync
        // reports.
        assertTrue(taskAccessor.syncTasks(app, (type, r) -> result = r, new int[]{WIDGET}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title, date(due) and sync_status of the stored tasks of the list, in widget order. */
    private String stored() {
        StringBuilder sb = new StringBuilder();
        // date(due) cuts the stored due value to its date, so a task renders as
        // title|date|sync_status; in list position order.
        try (Cursor c = new CalendarDatabaseHelper(app).getReadableDatabase().rawQuery(
                "select title, date(due), sync_status from task where tasklist_id=? order by position", new String[]{list})) {
            while (c.moveToNext()) sb.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2)).append(';');
        }
        return sb.toString();
    }

    private JSONObject onServer(String title) {
        // Returns the server's own JSON object, so later server changes to that task show in it;
        // null when no task has the title.
        for (JSONObject t : server.tasks(list)) if (t.optString("title").equals(title)) return t;
        return null;
    }

    @Test
    public void syncStoresListsAndOpenTasks() {
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.OK, result);
        // Only the open task is stored, with sync_status 0; the task completed on the server is
        // skipped.
        assertEquals("Buy milk|2030-05-06|0;", stored());
        TaskList stored = TaskContract.getTaskLists(app, Collections.singletonList(ACCOUNT)).get(0);
        assertEquals(list, stored.getKey());
        // The stored list prints as its title followed by the account in parentheses.
        assertEquals("Work (" + ACCOUNT + ")", stored.toString());
    }

    @Test
    public void createdTaskReachesServer() {
        // The first two arguments pick the Google source and the account; new Date() supplies a
        // due value, which the server copy must then hold.
        taskAccessor.addTask("google", ACCOUNT, "Call Bob", new Date(), list);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject created = onServer("Call Bob");
        assertEquals("needsAction", created.optString("status"));
        assertTrue(created.has("due"));
        assertTrue(stored().startsWith("Call Bob|"));
    }

    @Test
    public void completedTaskIsCompletedOnServerAndLeavesTheWidget() throws Exception {
        sync();
        taskAccessor.completeTask("google", onServer("Buy milk").getString("id"), list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Task.STATUS_COMPLETED, onServer("Buy milk").getString("status"));
        // The local row is kept but its sync_status changes from 0 to the completed status.
        assertEquals("Buy milk|2030-05-06|" + TaskContract.SYNC_STATUS_COMPLETED_TASK + ";", stored());
    }

    @Test
    public void serverErrorsTakeTheErrorPathAndAFailedCompletionIsUploadedLater() throws Exception {
        // failNext makes the server answer the next request with that HTTP status; a 500 during
        // sync is expected to surface as REQUEST_FAILED_QUOTA_EXCEEDED.
        server.failNext = 500;
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.REQUEST_FAILED_QUOTA_EXCEEDED, result);
        // A clean sync stores the tasks again before the completion is tried.
        sync();
        JSONObject milk = onServer("Buy milk");
        server.failNext = 503;
        taskAccessor.completeTask("google", milk.getString("id"), list);
        shadowOf(Looper.getMainLooper()).idle();
        // The 503 left the server copy open while the completion is kept on the device, so the
        // next sync uploads it; the title and due date must survive that upload unchanged.
        assertEquals("needsAction", milk.getString("status"));
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.OK, result);
        assertEquals(Task.STATUS_COMPLETED, milk.getString("status"));
        assertEquals("Buy milk", milk.getString("title"));
        assertEquals("2030-05-06T00:00:00.000Z", milk.getString("due"));
        // Empty means the completed row is gone once the completion reached the server.
        assertEquals("", stored());
    }
}

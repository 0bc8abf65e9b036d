/*
 * Tests Microsoft To Do sync through TaskAccessor against a GraphTodoStandIn server reached
 * through Constants.MICROSOFT_GRAPH_URL, which setUp swaps in and tearDown restores. The server
 * pages two tasks at a time and holds four tasks, one completed, so a sync must follow further
 * pages to store all three open ones. signIn runs MicrosoftHelper.login on a fresh activity and
 * saves the returned username as widget 8's account; sync reloads the widget settings before each
 * run so that account is used. Assertions compare the server JSON with the open rows of the local
 * task table.
 */
package de.welnenor.android.calendar.core.tasks.microsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.database.CalendarDatabaseHelper;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Constants;

import hoststubs.GraphTodoStandIn;
import hoststubs.PatchSupport;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MicrosoftTaskSyncTest {
    private static final int WIDGET = 8;

    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskAccessor taskAccessor = new TaskAccessor(app);
    private GraphTodoStandIn server;
    private String list;
    private String account;
    private String graphUrl;
    private AsyncTaskBase.TASK_RESULT result;

    @Before
    public void setUp() throws Exception {
        PatchSupport.install();
        server = new GraphTodoStandIn();
        // Four tasks with a page size of 2 come back in two pages.
        server.pageSize = 2;
        // The original Graph URL is kept so tearDown can put it back for other tests.
        graphUrl = Constants.MICROSOFT_GRAPH_URL;
        Constants.MICROSOFT_GRAPH_URL = server.graphUrl();
        list = server.addList("Inbox");
        // The due value uses a seven-digit fraction; stored() expects its date part, 2030-05-06.
        server.addTask(list, "One", "2030-05-06T00:00:00.0000000");
        server.addTask(list, "Two", null);
        server.addTask(list, "Three", null);
        // Marked completed after creation, so sync must leave it out.
        onServer("Two").put("status", "completed");
        server.addTask(list, "Four", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsManager settings = SettingsManager.getInstance();
        WidgetHost.place(app, WIDGET);
        // The subscription flag goes under id 0 and Microsoft tasks are enabled for widget 8; the
        // account is saved later by signIn.
        settings.save(app, 0, new SettingsManager.SimpleSetting(InAppProduct.TaskSubscriptionOneYear, "true"));
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksEnabledMicrosoft, "true"));
    }

    @After
    public void tearDown() {
        server.stop();
        Constants.MICROSOFT_GRAPH_URL = graphUrl;
    }

    /** Signs in as MicrosoftTasksFragment does and chooses the account for the widget. */
    private void signIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MicrosoftHelper.login(activity, new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                // The username becomes the account saved for the widget and passed to addTask.
                account = authenticationResult.getAccount().getUsername();
            }

            @Override
            public void onError(MsalException exception) {
            }

            @Override
            public void onCancel() {
            }
        });
        // Login finishes through main-looper callbacks, so account is set only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsManager.getInstance().save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksAccountsMicrosoft, account));
    }

    private void sync() {
        // Reloading first makes the sync see an account or enable flag saved since the last load.
        SettingsManager.getInstance().reloadWidgetSettings(app, WIDGET);
        result = null;
        assertTrue(taskAccessor.syncTasks(app, (type, r) -> result = r, new int[]{WIDGET}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stored() {
        StringBuilder sb = new StringBuilder();
        // Only rows with sync_status 0, ordered by title; date(due) yields null for a task without
        // a due date.
        try (Cursor c = new CalendarDatabaseHelper(app).getReadableDatabase().rawQuery(
                "select title, date(due) from task where tasklist_id=? and sync_status=0 order by title", new String[]{list})) {
            while (c.moveToNext()) sb.append(c.getString(0)).append('|').append(c.getString(1)).append(';');
        }
        return sb.toString();
    }

    private JSONObject onServer(String title) {
        for (JSONObject t : server.tasks(list)) if (t.optString("title").equals(title)) return t;
        return null;
    }

    @Test
    public void syncStoresOpenTasksOfAllPages() {
        signIn();
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.OK, result);
        // Four lies on the second page, so its presence shows the pages were followed; Two is
        // absent because it is completed.
        assertEquals("Four|null;One|2030-05-06;Three|null;", stored());
    }

    @Test
    public void createdTaskReachesServer() {
        signIn();
        taskAccessor.addTask("microsoft", account, "Call Bob", new Date(), list);
        shadowOf(Looper.getMainLooper()).idle();
        // A due date given on the device must arrive on the server as dueDateTime.
        assertTrue(onServer("Call Bob").has("dueDateTime"));
        assertTrue(stored().contains("Call Bob|"));
    }

    @Test
    public void completedTaskIsCompletedOnServer() throws Exception {
        signIn();
        sync();
        taskAccessor.completeTask("microsoft", onServer("One").getString("id"), list);
        shadowOf(Looper.getMainLooper()).idle();
        // The completion reaches the server right away; the next sync then drops One from the open
        // rows.
        assertEquals("completed", onServer("One").getString("status"));
        sync();
        assertEquals("Four|null;Three|null;", stored());
    }

    @Test
    public void failedSignInAndServerErrorsTakeTheErrorPath() {
        // An account that never signed in, so sync must report REQUEST_FAILED.
        SettingsManager.getInstance().save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksAccountsMicrosoft, "nobody@example.com"));
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.REQUEST_FAILED, result);
        signIn();
        // Even after a successful sign-in, a 503 on the next request must end as REQUEST_FAILED
        // with no open rows stored.
        server.failNext = 503;
        sync();
        assertEquals(AsyncTaskBase.TASK_RESULT.REQUEST_FAILED, result);
        assertEquals("", stored());
    }
}

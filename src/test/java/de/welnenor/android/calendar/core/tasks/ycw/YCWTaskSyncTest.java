/*
 * Covers the YCW task backend: signing in hands an ID token to TokenFetcherYCW, which stores a
 * token JSON in general settings and starts a sync, and TaskAccessor then adds, completes and
 * re-syncs tasks against YcwBackendStandIn at Constants.YCW_URL. The Work list starts with one
 * task due today and one carrying a completion value, and only the first should be shown. A
 * refused ID token must clear the stored token, switch the widget's YCW tasks off and show a
 * toast; a refused bearer token must still leave a new task on the device.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.tasks.YCWTasksFragment;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Constants;

import hoststubs.PatchSupport;
import hoststubs.YcwBackendStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YCWTaskSyncTest {
    private static final int WIDGET = 7;
    private YcwBackendStandIn backend;
    private Activity activity;
    private TaskAccessor accessor;
    private String listId;

    @Before
    public void setUp() throws Exception {
        PatchSupport.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backend = new YcwBackendStandIn();
        Constants.YCW_URL = backend.url();
        listId = backend.addList("Work", 0);
        // The due value is today's date as yyyy-MM-dd; Done task gets a value in the last argument
        // and is expected not to be shown.
        backend.addTask(listId, "Open task", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), null);
        backend.addTask(listId, "Done task", null, "2024-01-01T10:00:00.000");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        accessor = new TaskAccessor(activity);
        WidgetHost.place(activity.getApplication(), WIDGET);
        SettingsManager.getInstance().save(activity, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksEnabledYCW, "true"));
    }

    @After
    public void tearDown() {
        backend.stop();
        // Resets YCW_URL so later code does not point at this stopped backend.
        Constants.YCW_URL = "https://";
    }

    /** After sign-in YCWTasksFragment hands the Google ID token to the fetcher. */
    private void signIn(String idToken) {
        YCWTasksFragment fragment = new YCWTasksFragment();
        Bundle args = new Bundle();
        args.putInt("appWidgetId", WIDGET);
        fragment.setArguments(args);
        // The fragment is attached before the fetcher runs, since the fetcher is given it.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        new TokenFetcherYCW(activity, fragment).execute(idToken);
        // Idling lets the token exchange and the sync it starts run to completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        // Titles of the tasks getEvents returns for widget 7 from this list only.
        for (TaskEvent task : accessor.getEvents(new CalendarSettingsGeneral(activity, WIDGET), Collections.singleton(listId))) {
            titles.add(task.getRawTitle());
        }
        return titles;
    }

    private String storedToken() {
        // Yields the empty default when no token is stored, as after a refused sign-in.
        return SettingsManager.getInstance().loadSetting(activity, Constants.GENERAL_SETTINGS, Settings.TasksTokenYCW, "");
    }

    private JSONObject backendTask(String title) {
        for (JSONObject task : backend.tasks(listId)) if (task.optString("title").equals(title)) return task;
        return null;
    }

    @Test
    public void tokenFetchStartsSyncThatStoresOpenTasks() {
        signIn("google-id-token:local.user@example.com");
        assertEquals(Collections.singletonList("Open task"), shown());
    }

    @Test
    public void expiredTokenIsRefreshedThroughStoredUrl() throws Exception {
        signIn("google-id-token:local.user@example.com");
        JSONObject token = new JSONObject(storedToken());
        // The stored token carries its own refresh URL, built on the backend URL.
        assertEquals(backend.url() + "auth.tasks-api.example/oauth2/token", token.getString("token_url"));
        // valid_until 0 marks the stored token as expired, so the next sync has to refresh through
        // token_url; expireAccessTokens makes the backend refuse the old access token as well.
        SettingsManager.getInstance().save(activity, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksTokenYCW, token.put("valid_until", 0).toString()));
        backend.expireAccessTokens();
        backend.addTask(listId, "Later task", null, null);

        accessor.syncAllTasks(activity, null, new int[]{WIDGET});
        shadowOf(Looper.getMainLooper()).idle();

        // A new access token and the task added later both appear only if the refresh succeeded.
        assertNotEquals(token.getString("access_token"), new JSONObject(storedToken()).getString("access_token"));
        assertEquals(2, shown().size());
    }

    @Test
    public void createdAndCompletedTasksReachTheBackend() throws Exception {
        signIn("google-id-token:local.user@example.com");
        // As CalendarActionsPopup.createTask and its complete button call them.
        accessor.addTask("ycw", "ycw", "Call Bob", null, listId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown().contains("Call Bob"));

        accessor.completeTask("ycw", backendTask("Call Bob").getString("id"), listId);
        shadowOf(Looper.getMainLooper()).idle();
        // completionDate stops being JSON null once the completion reaches the backend.
        assertNotEquals(JSONObject.NULL, backendTask("Call Bob").get("completionDate"));
        assertEquals(Collections.singletonList("Open task"), shown());
    }

    @Test
    public void refusedTokenTakesTheErrorPath() {
        signIn("forged");
        assertEquals("", storedToken());
        // The enable setting is written back as false for the widget.
        assertEquals("false", SettingsManager.getInstance().loadSetting(activity, WIDGET, Settings.TasksEnabledYCW, ""));
        // The toast text carries the backend's error code invalid_grant.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid_grant"));
    }

    @Test
    public void refusedBearerTokenKeepsNewTaskLocally() {
        signIn("google-id-token:local.user@example.com");
        // Access tokens are expired on the backend while the stored valid_until is untouched, so
        // the add is refused there.
        backend.expireAccessTokens();
        accessor.addTask("ycw", "ycw", "Call Bob", null, listId);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backendTask("Call Bob"));
        // The task is missing on the backend yet still shown from local storage.
        assertTrue(shown().contains("Call Bob"));
    }
}

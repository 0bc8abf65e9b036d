/*
 * Checks that the periodic widget update syncs Google tasks only when the chosen interval allows
 * it: not at all with -1, on the first update with 30 minutes, not again right after, and again
 * once the last sync date is 31 minutes old. updateAll runs CalendarWidgetProvider.updateAll and
 * reads back every stored task title, so a task added on the server appears only after a sync has
 * happened. The interval is saved in general settings and TaskManager.updateSyncInterval is called
 * after each save.
 */
package de.welnenor.android.calendar.core.tasks.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import de.welnenor.android.agenda.CalendarWidgetProvider;
import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.database.CalendarDatabaseHelper;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import hoststubs.GoogleTasksStandIn;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private static final String ACCOUNT = "me@example.com";
    private static final int WIDGET = 42;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = SettingsManager.getInstance();
    private GoogleTasksStandIn server;

    @After
    public void tearDown() {
        server.stop();
        Constants.GOOGLE_TASKS_ROOT_URL = null;
    }

    /** As the tasks settings screen stores a chosen interval (minutes, -1 = manually). */
    private void chooseInterval(String minutes) {
        settings.save(app, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksSyncInterval, minutes));
        // Called after the save so TaskManager works from the value just stored.
        TaskManager.getInstance(app).updateSyncInterval();
    }

    /** The periodic widget update, then the titles of the tasks stored for the widget. */
    private String updateAll() {
        CalendarWidgetProvider.updateAll(app, false);
        // Idling the main looper lets a sync started by the update finish before the table is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        // Titles across all lists, sorted alphabetically, each followed by ';'.
        try (Cursor c = new CalendarDatabaseHelper(app).getReadableDatabase().rawQuery("select title from task order by title", null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void updateAllSyncsTasksOnlyWhenTheChosenIntervalHasPassed() throws Exception {
        server = new GoogleTasksStandIn();
        // Sync reaches this server because its URL replaces the Google Tasks root.
        Constants.GOOGLE_TASKS_ROOT_URL = server.url();
        String list = server.addList("Work");
        server.addTask(list, "Buy milk", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Clears values other tests left in the shared singleton before this widget's settings are
        // stored.
        settings.clearAllSettings();
        WidgetHost.place(app, WIDGET);
        // a user with the task subscription (as a completed purchase stores it) and Google Tasks on for the widget
        settings.save(app, 0, new SettingsManager.SimpleSetting(InAppProduct.TaskSubscriptionOneYear, "true"));
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksEnabled, "true"));
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting(Settings.TasksAccounts,
                Utility.setToString(Utility.hashAccountNames(Collections.singleton(ACCOUNT)))));
        settings.reloadWidgetSettings(app, WIDGET);

        chooseInterval("-1");
        // With -1 the update starts no sync, so nothing is stored.
        assertEquals("", updateAll());

        chooseInterval("30");
        assertEquals("Buy milk;", updateAll());
        server.addTask(list, "Call Bob", null);
        // The task just added on the server is still missing, since 30 minutes have not passed
        // since the sync that just ran.
        assertEquals("Buy milk;", updateAll());

        // 31 minutes after the last sync the next update syncs again
        TaskManager.getInstance(app).updateSyncInterval();
        // TasksLastSyncDate holds epoch millis; now minus 31 minutes is older than the 30-minute
        // interval, so the update fetches the second task.
        settings.save(app, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksLastSyncDate,
                String.valueOf(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31))));
        assertEquals("Buy milk;Call Bob;", updateAll());
    }
}

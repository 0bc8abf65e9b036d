/*
 * Robolectric tests that tap views of one placed widget through WidgetHost and inspect the intent
 * each tap starts, or the widget as it is redrawn. setUp places the widget and makes AsyncTasks
 * run inline, so syncs and task writes finish before a tap returns. tearDown restores the host and
 * resets the static billing purchases and the tasks server URL, so no test sees another's state.
 * The helpers started and open pull the next started activity and build a popup activity from its
 * intent.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static de.welnenor.android.calendar.core.utility.Constants.CALENDAR_DATES;
import static de.welnenor.android.calendar.core.utility.Constants.CALENDAR_DATES_CLICK_LAYER;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.calendar.CalendarActionsPopup;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import hoststubs.GoogleTasksStandIn;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the taps on a placed widget open or change, entering as the launcher sends them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetProviderTapsTest {
    private WidgetHost host;
    private int id;

    @Before
    public void setUp() throws Exception {
        WidgetHost.freshProcess();
        host = new WidgetHost();
        // Runnable::run executes each AsyncTask on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        id = host.placeWidget();
    }

    @After
    public void tearDown() {
        host.restore();
        BillingClient.testOwnedPurchases.clear();
        // Constants.GOOGLE_TASKS_ROOT_URL is static and set by the sync test, so it is cleared
        // here after every test.
        de.welnenor.android.calendar.core.utility.Constants.GOOGLE_TASKS_ROOT_URL = null;
    }

    private Intent started() {
        // Each call takes one intent off the application's queue and returns null when nothing was
        // started.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private Activity open(Intent intent) {
        // setup drives the activity through create, start and resume. Idling the main looper then
        // runs anything its views posted.
        Activity activity = Robolectric.buildActivity(CalendarActionsPopup.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A bought product, as the purchase check stores it and Play keeps confirming it. */
    private void buy(InAppProduct product) {
        // The product is made owned both in the billing client's purchase list and in the stored
        // setting, so both the live check and the saved flag agree.
        BillingClient.testOwnedPurchases.add(new Purchase(product.getType(), product.getSku(), "token", Purchase.PurchaseState.PURCHASED));
        SettingsManager.getInstance().save(host.app, 0, new SettingsManager.SimpleSetting(product, "true"));
    }

    @Test
    public void tapsOnEventsAndContactsOpenThemAndTheHeaderOpensTheCalendar() throws Exception {
        host.event("Standup", 13, 13.5);
        host.allDayEvent("Holiday", 0);
        host.birthdayToday("Ann");
        host.set(id, Settings.ContactEventsEnabled, "true");
        // a contacts app that shows contacts
        ComponentName contacts = new ComponentName("com.android.contacts", "com.android.contacts.ViewContact");
        // Registers an activity for ACTION_VIEW on content URIs of the contacts authority, so the
        // birthday row's intent resolves to a handler.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(contacts);
        IntentFilter viewContact = new IntentFilter(Intent.ACTION_VIEW);
        viewContact.addCategory(Intent.CATEGORY_DEFAULT);
        viewContact.addDataScheme("content");
        viewContact.addDataAuthority(ContactsContract.AUTHORITY, null);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(contacts, viewContact);
        host.update(id);

        host.tap(id, Constants.EVENT_TEXT.get(0));
        Intent standup = started();
        assertEquals(Intent.ACTION_VIEW, standup.getAction());
        // Drops the trailing event id, e.g. ".../events/12" becomes ".../events", so only the base
        // URI is compared.
        assertEquals(CalendarContract.Events.CONTENT_URI.toString(), standup.getData().toString().replaceAll("/\\d+$", ""));
        // Standup starts 13 hours after host.today's midnight.
        assertEquals(host.today + 13 * WidgetHost.HOUR, standup.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        host.tapRow(id, "Holiday");
        Intent holiday = started();
        assertEquals(Intent.ACTION_VIEW, holiday.getAction());
        assertFalse(holiday.getData().equals(standup.getData()));
        // An all-day event must span exactly 24 hours between its begin and end extras.
        assertEquals(24 * WidgetHost.HOUR, holiday.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - holiday.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        host.tapRow(id, host.app.getString(R.string.contacts_event_birthday_label, "Ann"));
        Intent ann = started();
        assertEquals(Intent.ACTION_VIEW, ann.getAction());
        assertEquals(ContactsContract.AUTHORITY, ann.getData().getAuthority());

        // The date header opens the calendar at a "time/<millis>" URI, and the millis must fall on
        // today.
        host.tap(id, R.id.date_left);
        Uri day = started().getData();
        assertEquals("time", day.getPathSegments().get(0));
        assertTrue(Utility.datesAreOnSameDay(new Date(host.today), new Date(Long.parseLong(day.getLastPathSegment()))));
    }

    @Test
    public void hourCellsAndThePlusIconOpenTheEventEditor() {
        host.update(id);
        // Background rows start at 07:00, so index 7 is 07:00 + 7 h = 14:00 and the insert intent
        // begins at today + 14 h.
        host.tap(id, Constants.AGENDA_DAY_BACKGROUND.get(7)); // the 14:00 row
        Intent insert = started();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(host.today + 14 * WidgetHost.HOUR, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        long now = System.currentTimeMillis();
        host.tap(id, R.id.add_event_icon);
        // The begin time is now rounded down to a 5-minute step, e.g. 10:07:42 becomes 10:05:00.
        assertEquals(now - now % 300_000, started().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void withTaskIntegrationThePlusIconAddsATaskAndTickingTheTaskCompletesIt() throws Exception {
        buy(InAppProduct.TaskIntegration);
        // the offline list switched on, as its settings screen does
        host.set(id, Settings.TasksEnabledYCWOffline, "true");
        String list = host.app.getString(R.string.app_name);
        // Creates the local list in the task store that the offline setting refers to, so the new
        // task has a list to land in.
        TaskContract.persistTaskList(host.app, "ycw-offline", "ycw-offline", list, list + " (local)");
        host.update(id);

        host.tap(id, R.id.add_event_icon);
        Activity chooser = open(started());
        // The plus icon first opens a chooser popup. Its add_task button starts the task popup,
        // read from the chooser's own started queue.
        chooser.findViewById(R.id.root_new_event_or_task).findViewById(R.id.add_task).performClick();
        Activity addTask = open(shadowOf(chooser).getNextStartedActivity());
        View panel = addTask.findViewById(R.id.root_new_task);
        ((EditText) panel.findViewById(R.id.task_title)).setText("Buy milk");
        panel.findViewById(R.id.add_task).performClick();
        // Lets the insert and the widget redraw run before the row check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addTask.isFinishing());
        // The U+25A2 square prefix marks an open task row.
        assertTrue(host.listRows(id).contains("\u25a2 Buy milk"));

        host.tapRow(id, "\u25a2 Buy milk");
        Intent popup = started();
        assertEquals(CalendarActionsPopup.POPUP_VIEW_UPDATE_TASK, popup.getStringExtra(CalendarActionsPopup.POPUP_VIEW_TYPE));
        Activity update = open(popup);
        ((CheckBox) update.findViewById(R.id.update_task_checkbox)).setChecked(true);
        update.findViewById(R.id.update_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once ticked, the task no longer shows as an open row.
        assertFalse(host.listRows(id).contains("\u25a2 Buy milk"));
    }

    @Test
    public void aTaskOpensTheAppConfiguredForItsProvider() throws Exception {
        buy(InAppProduct.TaskIntegration);
        // Gives both task apps a launcher activity so either could be started. The assertion shows
        // that the app of the task's own provider is chosen.
        for (String app : new String[]{"com.google.android.apps.tasks", "com.microsoft.todos"}) {
            ComponentName main = new ComponentName(app, app + ".Main");
            shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        // Microsoft To Do tasks synced for the widget, which opens both providers' own apps
        host.set(id, Settings.TasksEnabledMicrosoft, "true");
        host.set(id, Settings.TasksAccountsMicrosoft, "me@example.com");
        host.set(id, Settings.TasksListsMicrosoft, "L1");
        host.set(id, Settings.TasksOpenOtherAppMicrosoft, "true");
        host.set(id, Settings.TasksOpenOtherApp, "true");
        // List and task are stored under the same provider key, account and list id as the
        // settings above, so the widget loads them.
        TaskContract.persistTaskList(host.app, "microsoft", "me@example.com", "L1", "Work");
        TaskContract.addTask(host.app, "microsoft", "me@example.com", "L1", "t1", "Call Bob", null);
        host.update(id);

        host.tapRow(id, "\u25a2 Call Bob");
        assertEquals("com.microsoft.todos", started().getComponent().getPackageName());
    }

    @Test
    public void dayArrowsMoveTheShownDayAndTheReturnButtonComesBackToToday() {
        host.event("Yesterday", -12, -11);
        host.event("Today", 12, 13);
        host.event("Tomorrow", 36, 37);
        host.update(id);

        host.tap(id, R.id.next_day);
        // The next-day arrow shows only tomorrow's event.
        assertEquals(Collections.singletonList("Tomorrow"), host.grid(id));
        host.tap(id, R.id.previous_day);
        // Two steps back from tomorrow reach yesterday.
        host.tap(id, R.id.previous_day);
        assertEquals(Collections.singletonList("Yesterday"), host.grid(id));
        host.tap(id, R.id.returnButtonBackground);
        assertEquals(Collections.singletonList("Today"), host.grid(id));
    }

    @Test
    public void monthCalendarTapsSelectADayOpenItOnASecondTapAndTurnTheMonth() {
        Calendar fifteenth = Calendar.getInstance();
        fifteenth.set(Calendar.DAY_OF_MONTH, 15);
        // Day offset from today to the 15th of this month, negative once the 15th has passed. On
        // the 20th it is -5, so the event runs from -108 h to -107 h, i.e. 12:00 to 13:00 on the
        // 15th.
        int days = fifteenth.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        host.event("Fifteenth", days * 24 + 12, days * 24 + 13);
        host.set(id, Settings.MonthCalendarShowMonthCalendar, "true");
        host.update(id);
        // the 15th is the only cell showing 15: neighbour months show at most their last 6 or first 14 days
        int cell = -1;
        // Finds the date cell that shows 15 and keeps the click layer with the same index.
        for (int i = 0; i < CALENDAR_DATES.size(); i++)
            if (((TextView) host.view(id).findViewById(CALENDAR_DATES.get(i))).getText().toString().equals("15"))
                cell = CALENDAR_DATES_CLICK_LAYER.get(i);

        // The first tap only selects the day, and the list then shows its event. The second tap on
        // the same cell opens the calendar at that day.
        host.tap(id, cell);
        assertEquals(Collections.singletonList("Fifteenth"), host.grid(id));
        host.tap(id, cell);
        Uri day = started().getData();
        assertEquals("time", day.getPathSegments().get(0));
        assertTrue(Utility.datesAreOnSameDay(fifteenth.getTime(), new Date(Long.parseLong(day.getLastPathSegment()))));

        // Tapping a day of the following month turns the shown month.
        host.tap(id, CALENDAR_DATES_CLICK_LAYER.get(CALENDAR_DATES_CLICK_LAYER.size() - 1)); // the last cell lies in the next month
        WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(host.app, id);
        Calendar shown = Calendar.getInstance();
        shown.setTime(settings.getMonthCalendarsCurrentMonth());
        // The modulo wraps December (11) to January (0).
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) % 12, shown.get(Calendar.MONTH));

        host.tap(id, R.id.returnButtonBackground);
        // The return button also brings the month calendar back to today's month.
        assertTrue(settings.isMonthCalendarInTodaysMonth());
    }

    @Test
    public void syncIconSyncsTheTasksAndRedraws() throws Exception {
        GoogleTasksStandIn server = new GoogleTasksStandIn();
        try {
            // The static URL points the tasks sync at the test server and is cleared in tearDown.
            de.welnenor.android.calendar.core.utility.Constants.GOOGLE_TASKS_ROOT_URL = server.url();
            server.addTask(server.addList("Work"), "Call Bob", null);
            String account = "me@example.com";
            shadowOf(AccountManager.get(host.app)).addAccount(new Account(account, "com.google"));
            buy(InAppProduct.TaskSubscriptionOneYear);
            host.set(id, Settings.TasksEnabled, "true");
            // The account is saved hashed, in the same string form as the settings screen stores
            // the account set.
            host.set(id, Settings.TasksAccounts, Utility.setToString(Utility.hashAccountNames(Collections.singleton(account))));
            host.set(id, Settings.TasksSyncButtonShow, "true");
            host.update(id);

            host.tap(id, R.id.sync_icon);
            assertTrue(ShadowToast.showedToast(host.app.getString(R.string.message_sync_task_data_started)));
            // The start toast was shown at some point, but the last one is the update message, so
            // the sync ran through to the redraw.
            assertEquals(host.app.getString(R.string.message_update_widgets), ShadowToast.getTextOfLatestToast());
            assertTrue(host.listRows(id).contains("\u25a2 Call Bob"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void settingsIconOpensThisWidgetsSettings() {
        host.update(id);
        host.tap(id, R.id.settings_icon);
        Intent settings = started();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries this widget's id, so the settings screen edits only this
        // widget.
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}

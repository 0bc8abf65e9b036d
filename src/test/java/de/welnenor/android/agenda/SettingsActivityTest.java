/*
 * Exercises the widget settings activity under Robolectric against a widget that setup places,
 * using the id passed in every intent. Each test opens the activity through show, which builds it
 * up to resumed and then runs the main looper for a second so posted work finishes. Tests drive
 * preferences directly (click listeners, switches, the seek bar, the calendars dialog) and read
 * back what SettingsManager stored for that widget. Some then pause the activity and call
 * WidgetHost.settle before inspecting the widget's view. AsyncTask work runs inline on the caller,
 * and the default time zone that WidgetHost changes is put back after each test.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import de.welnenor.android.agenda.fragments.AgendaPreferenceFragment;
import de.welnenor.android.agenda.fragments.EventTitleAndDetailSettingsFragment;
import de.welnenor.android.agenda.fragments.TimelineSettingsFragment;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.preferences.CustomMultiSelectPreference;
import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.AgendaDaySettingsFragment;
import de.welnenor.android.calendar.core.utility.Utility;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Id bound and configured in placeWidget; every intent below carries it, and the navigation
     * test asserts each opened screen and each started intent keeps it.
     */
    private static final int WIDGET = 42;
    /**
     * JUnit builds a new instance per test, so each test gets a fresh host. Its constructor shifts
     * the default zone, clears all settings, registers the content providers and creates the
     * "Work" calendar. It must stay above app, which reads host.app during field initialisation.
     */
    private final WidgetHost host = new WidgetHost();
    private final Application app = host.app;
    /**
     * Singleton shared across tests; only the host's constructor clearing it keeps stored values
     * from leaking between them.
     */
    private final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Set by show (or directly in the first test) so tests can pause or destroy the activity they
     * opened.
     */
    private ActivityController<SettingsActivity> controller;
    /**
     * Id of the second calendar; the main-screen test puts an event in it and then unticks it.
     */
    private long home;

    @Before
    public void placeWidget() {
        // Makes every AsyncTask run its work on the calling thread, so loads the activity starts
        // are finished when the call returns instead of racing the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Created before the widget is placed so both calendars already exist when it is
        // configured; the calendars dialog test expects to find both.
        home = host.calendar("Home", 0xff3366cc);
        WidgetHost.place(app, WIDGET);
    }

    @After
    public void tearDown() {
        // Restores the zone WidgetHost replaced, so later test classes see the original default.
        host.restore();
    }

    /**
     * setup() drives create, start, resume and visible; idleFor then runs main-looper tasks posted
     * with delays of up to one second.
     */
    private SettingsActivity show(Intent intent) {
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    /**
     * EXTRA_SHOW_FRAGMENT names the screen to open; the activity checks the name, and an unknown
     * one ends in IllegalArgumentException (see aFragmentFromOutsideTheSettingsIsRefused).
     */
    private SettingsActivity show(Class<? extends PreferenceFragment> fragment) {
        return show(new Intent(app, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName()));
    }

    /**
     * Pre-order depth-first flattening: each group is added before its children, so entries on
     * nested screens and categories are included.
     */
    private static void preferences(Preference p, List<Preference> out) {
        out.add(p);
        if (p instanceof PreferenceGroup)
            for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++)
                preferences(((PreferenceGroup) p).getPreference(i), out);
    }

    /**
     * Returns the first ListView in depth-first order, or null when there is none; the loop
     * condition skips children for any view that is not a ViewGroup.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (listIn(((ViewGroup) v).getChildAt(i)) != null)
                return listIn(((ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    public void leavingTheScreenBeforeItsPreviewIsDrawnDoesNotCrash() {
        // The activity is torn down right after setup and only then is the looper run, so work
        // posted for the preview runs after destroy; the test passes if none of it throws.
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void configureActivityStoresTheNewWidgetShowsTheMainScreenUpdatesTheWidgetAndAnswersOkWithItsId() {
        // A second id, distinct from 42, so this widget is bound but not yet configured.
        int placed = 43;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(placed, new ComponentName(app, CalendarWidgetProvider.class));
        // Binding alone leaves the widget marked new; the configure activity must clear that flag,
        // checked after it runs.
        assertTrue(WidgetContract.Widget.isNewWidget(app, placed));
        SettingsActivity activity = show(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placed));

        // After the configure activity runs, the widget must no longer be marked new.
        assertFalse(WidgetContract.Widget.isNewWidget(app, placed));
        assertTrue(activity.getCurrentFragment() instanceof AgendaPreferenceFragment);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must carry the same id back; -1 as the default makes a missing extra
        // fail.
        assertEquals(placed, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The host sends no first update to a widget with a configure activity.
        boolean updated = false;
        // Only broadcasts addressed explicitly to CalendarWidgetProvider with the new id count;
        // implicit ones have no component and are skipped by the null check.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            updated |= sent.getComponent() != null && sent.getComponent().getClassName().equals(CalendarWidgetProvider.class.getName())
                    && sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == placed;
        assertTrue(updated);
    }

    @Test
    public void aFragmentFromOutsideTheSettingsIsRefused() {
        // The base PreferenceFragment is not one of the settings screens; the exception is thrown
        // from inside setup in show.
        String refused = assertThrows(IllegalArgumentException.class, () -> show(PreferenceFragment.class)).getMessage();
        assertTrue(refused, refused.startsWith("Invalid fragment"));
    }

    /** Clicks every entry of every screen, from the main screen on, and shows each screen a click opens. */
    @Test
    public void everyScreenTheClickHandlersOpenShowsWithoutErrorForTheSameWidget() {
        // Breadth-first queue of screens still to open, seeded with the main screen.
        Deque<Intent> open = new ArrayDeque<>();
        open.add(new Intent(app, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AgendaPreferenceFragment.class.getName()));
        // Names of screens already queued; add returns false on a repeat, so each screen is opened
        // once and screens that link to each other cannot loop. Sorted so the failure message
        // lists names in order.
        Set<String> shown = new TreeSet<>();
        shown.add(AgendaPreferenceFragment.class.getName());
        while (!open.isEmpty()) {
            SettingsActivity activity = show(open.poll());
            // Every screen's fragment receives the widget id in its arguments.
            assertEquals(WIDGET, activity.getCurrentFragment().getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
            List<Preference> all = new ArrayList<>();
            preferences(activity.getCurrentFragment().getPreferenceScreen(), all);
            for (Preference p : all) {
                // Only entries with a click listener can start another screen.
                if (p.getOnPreferenceClickListener() == null)
                    continue;
                p.getOnPreferenceClickListener().onPreferenceClick(p);
                // getNextStartedActivity removes each intent as it returns it, so the loop drains
                // everything one click started before the next click; starts of other activities
                // are dropped.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
                        // The entry's key is the message, naming which entry lost the widget id.
                        assertEquals(p.getKey(), WIDGET, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                        if (shown.add(next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT)))
                            open.add(next);
                    }
                }
            }
        }
        // 28 distinct screens, the main one included; on failure the message lists the names
        // found.
        assertEquals(shown.toString(), 28, shown.size());
        // The app's own title screen, which withholds the pro-only colour.
        assertTrue(shown.contains(EventTitleAndDetailSettingsFragment.class.getName()));
        // The day screen's other two layouts.
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.AgendaDayUseBigDayStyle, "true"));
        show(AgendaDaySettingsFragment.class);
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString()));
        show(AgendaDaySettingsFragment.class);
    }

    @Test
    public void changesOnTheMainScreenAreStoredForTheWidgetAndReachItWhenTheScreenIsLeft() {
        // Standup goes into Work at 12–13, Gym into Home at 14–15; once Home is unticked only
        // Standup may reach the grid.
        host.event("Standup", 12, 13);
        host.event(home, "Gym", 14, 15);
        SettingsActivity activity = show(AgendaPreferenceFragment.class);
        PreferenceFragment screen = activity.getCurrentFragment();

        // A switch, clicked.
        Preference weekInfo = screen.findPreference("week_information_screen");
        weekInfo.getOnPreferenceClickListener().onPreferenceClick(weekInfo);
        SwitchPreference showWeekEvents = (SwitchPreference) screen.findPreference("show_week_events");
        boolean before = showWeekEvents.isChecked();
        // The stored value must be the opposite of the switch's state before the click; "?" as the
        // default makes a missing value fail instead of matching a default.
        showWeekEvents.performClick(screen.getPreferenceScreen());
        assertEquals(String.valueOf(!before), settings.loadSetting(app, WIDGET, Settings.ShowWeeksEvents, "?"));

        // The size bar, let go at 125 %.
        SeekBarPreference size = (SeekBarPreference) screen.findPreference("scale_seekbar");
        // getView inflates the row and binds its SeekBar, so onStopTrackingTouch reads a real bar.
        View row = size.getView(null, new FrameLayout(activity));
        SeekBar bar = row.findViewById(android.R.id.progress);
        // The bar's progress is the value minus 50: progress 75 gives 125, which is stored as
        // scaling 1.25 (percent / 100).
        bar.setProgress(125 - 50);
        size.onStopTrackingTouch(bar);
        assertEquals(125, size.getValue());
        assertEquals("1.25", settings.loadSetting(app, WIDGET, Settings.Scaling, "?"));

        // The calendars dialog: all are ticked at first; untick Home and confirm.
        CustomMultiSelectPreference calendars = (CustomMultiSelectPreference) screen.findPreference("source_calendars");
        calendars.performClick(screen.getPreferenceScreen());
        ListView list = listIn(calendars.getDialog().getWindow().getDecorView());
        // The dialog's order is not fixed, so Home's index is found: 0 if the first item is Home,
        // otherwise 1.
        int item = ((MultiSelectValue) list.getAdapter().getItem(0)).getValue().equals("Home") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        ((AlertDialog) calendars.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the stored setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With Home unticked, only Work's id remains in the stored set.
        assertEquals(Collections.singleton(String.valueOf(host.calendarId)), Utility.stringToSet(settings.loadSetting(app, WIDGET, Settings.SourceCalendars, "?"), "-1"));
        assertEquals("Work", calendars.getSummary().toString());

        // Leaving the screen pushes the settings to the widget; settle lets that background update
        // finish.
        controller.pause();
        WidgetHost.settle();
        // Gym is gone from the hour grid because its calendar is no longer selected.
        assertEquals(Collections.singletonList("Standup"), host.grid(WIDGET));
    }

    @Test
    public void theTimelineSwitchedOffOnItsScreenLeavesTheWidgetWithoutItsTimeline() {
        host.event("Standup", 12, 13);
        // Before the change, an update shows the timeline.
        assertEquals(View.VISIBLE, host.update(WIDGET).findViewById(R.id.timeline_root).getVisibility());
        PreferenceFragment screen = show(TimelineSettingsFragment.class).getCurrentFragment();
        SwitchPreference timeline = (SwitchPreference) screen.findPreference("timeline_enabled");
        assertTrue(timeline.isChecked());
        timeline.performClick(screen.getPreferenceScreen());
        // Switching the timeline off disables its dependent scaling entry.
        assertFalse(screen.findPreference("timeline_scaling").isEnabled());

        controller.pause();
        WidgetHost.settle();
        // view reads what the host shows without running another update, so GONE must come from
        // the update that leaving the screen started.
        assertEquals(View.GONE, host.view(WIDGET).findViewById(R.id.timeline_root).getVisibility());
        assertEquals(Collections.singletonList("Standup"), host.grid(WIDGET));
    }
}

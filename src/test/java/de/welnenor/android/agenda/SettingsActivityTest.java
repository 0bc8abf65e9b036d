package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import de.welnenor.android.agenda.fragments.AgendaPreferenceFragment;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final int WIDGET = 42;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void placeWidget() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsManager.getInstance().clearAllSettings();
        // The previews render through updateAppWidget under their own ids.
        for (int id : new int[]{WIDGET, 7, 0, -100, -6, -10000})
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, CalendarWidgetProvider.class));
        WidgetContract.Widget.persistWidgetIfNecessary(app, WIDGET);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
    }

    private SettingsActivity show(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void preferences(Preference p, List<Preference> out) {
        out.add(p);
        if (p instanceof PreferenceGroup)
            for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++)
                preferences(((PreferenceGroup) p).getPreference(i), out);
    }

    @Test
    public void configureActivityShowsMainScreenAndAnswersOkForTheWidget() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        SettingsActivity activity = show(configure);
        assertTrue(activity.getCurrentFragment() instanceof AgendaPreferenceFragment);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** The screen an intent names, with the extras that pick its variant. */
    private static String screen(Intent intent) {
        String name = intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        for (String key : new TreeSet<>(intent.getExtras().keySet()))
            if (key.startsWith("EVENT_TITLE_SETTINGS"))
                name += " " + intent.getExtras().get(key);
        return name;
    }

    @Test
    public void everyScreenTheMainScreenLeadsToShowsForTheSameWidget() {
        long t0 = System.currentTimeMillis();
        Deque<Intent> open = new ArrayDeque<>();
        open.add(new Intent(app, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AgendaPreferenceFragment.class.getName()));
        Set<String> shown = new TreeSet<>();
        shown.add(screen(open.peek()));
        while (!open.isEmpty()) {
            SettingsActivity activity = show(open.poll());
            assertEquals(WIDGET, activity.getCurrentFragment().getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
            List<Preference> all = new ArrayList<>();
            preferences(activity.getCurrentFragment().getPreferenceScreen(), all);
            for (Preference p : all) {
                if (p.getOnPreferenceClickListener() == null)
                    continue;
                p.getOnPreferenceClickListener().onPreferenceClick(p);
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("STARTED " + p.getKey() + " -> " + next.getComponent() + " " + screen(next));
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
                        assertEquals(p.getKey(), WIDGET, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                        if (shown.add(screen(next)))
                            open.add(next);
                    }
                }
            }
        }
        System.out.println("SHOWN " + shown.size() + " in " + (System.currentTimeMillis() - t0) + "\n" + String.join("\n", shown));
    }
}

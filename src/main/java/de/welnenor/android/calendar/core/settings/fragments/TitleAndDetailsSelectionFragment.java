/*
 * Lets the user pick which event state to configure, for either event titles or event details.
 * onCreate reads the IS_TITLE intent extra, and loadSettings relabels the category and attaches
 * one click listener per state preference. Each listener launches the widget settings activity
 * showing EventTitleAndDetailsSettingsFragment, or the class given by the SETTINGS_FRAGMENT extra,
 * with the element type and state passed as extras. Both the title flag and the fragment override
 * come from the hosting activity's intent.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import androidx.annotation.Nullable;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.EventHappen;

public class TitleAndDetailsSelectionFragment extends BasePreferenceFragment {

    boolean isTitle = false;
    /**
     * Intent extra keys: IS_TITLE holds a boolean choosing titles over details, and
     * SETTINGS_FRAGMENT holds a Class naming the fragment to open.
     */
    public static String IS_TITLE = "EVENT_TITLE_SETTINGS.IS_TITLE";
    public static String SETTINGS_FRAGMENT = "EVENT_TITLE_SETTINGS.FRAGMENT";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without the extra, or with it set to false, the screen configures details. The flag is
        // set before super.onCreate so it is in place when the base creation runs.
        if (getActivity().getIntent().hasExtra(IS_TITLE) && getActivity().getIntent().getBooleanExtra(IS_TITLE, false)) {
            isTitle = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.title_and_details_settings);
        loadSettings();
    }

    @Override
    public void loadSettings() {
        PreferenceCategory setting = (PreferenceCategory) findPreference("title_or_details");
        if (setting != null) {
            // The five entries map in fixed order: general to Later, now to Now, today to Today,
            // tomorrow to Tomorrow and completed to Completed; only the element type differs
            // between the two branches.
            if (isTitle) {
                setting.setTitle(R.string.preference_group_calendar_title_area);
                setListener(findPreference("general"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Title, EventHappen.Later));
                setListener(findPreference("now"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Title, EventHappen.Now));
                setListener(findPreference("today"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Title, EventHappen.Today));
                setListener(findPreference("tomorrow"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Title, EventHappen.Tomorrow));
                setListener(findPreference("completed"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Title, EventHappen.Completed));
            } else {
                setting.setTitle(R.string.preference_group_calendar_details_area);

                setListener(findPreference("general"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Details, EventHappen.Later));
                setListener(findPreference("now"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Details, EventHappen.Now));
                setListener(findPreference("today"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Details, EventHappen.Today));
                setListener(findPreference("tomorrow"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Details, EventHappen.Tomorrow));
                setListener(findPreference("completed"), new MyOnPreferenceChangeListener(getActivity(), appWidgetId, EventTitleAndDetailsSettingsFragment.ElementType.Details, EventHappen.Completed));
            }
        }
    }

    /**
     * Entries missing from the inflated layout are skipped.
     */
    private void setListener(Preference preference, Preference.OnPreferenceClickListener changeListener) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(changeListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Holds one widget id, element type and event state, and turns a click into a launch of the
     * settings activity for that combination. It reacts to clicks, not to value changes.
     */
    static class MyOnPreferenceChangeListener implements Preference.OnPreferenceClickListener {
        Activity activity;
        Class fragment = EventTitleAndDetailsSettingsFragment.class;
        private int appWidgetId;
        private EventHappen when;
        private EventTitleAndDetailsSettingsFragment.ElementType type;

        public MyOnPreferenceChangeListener(Activity activity, int appWidgetId,
                                            EventTitleAndDetailsSettingsFragment.ElementType type,
                                            EventHappen when) {
            super();
            this.activity = activity;
            this.appWidgetId = appWidgetId;
            this.when = when;
            this.type = type;
            // The launching intent's SETTINGS_FRAGMENT extra overrides the default fragment class;
            // it is read once, when the listener is built.
            if (activity.getIntent().hasExtra(SETTINGS_FRAGMENT)) fragment = (Class) activity.getIntent().getSerializableExtra(SETTINGS_FRAGMENT);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The target activity class comes from AppConfigurationProvider, so the same listener
            // works for whichever widget settings activity the app configures.
            Intent intent = new Intent(activity.getApplicationContext(), AppConfigurationProvider.get().getWidgetSettingsClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(EventTitleAndDetailsSettingsFragment.ELEMENT_TYPE_KEY, type);
            intent.putExtra(EventTitleAndDetailsSettingsFragment.HAPPEN_WHEN_KEY, when);

            intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));

            // EXTRA_SHOW_FRAGMENT makes the PreferenceActivity open directly on the chosen
            // fragment class, given by its name.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
            // show only the fragment, without the header list
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            activity.startActivity(intent);
            // Returns false, leaving the click not consumed after the activity has been started.
            return false;
        }

    }
}

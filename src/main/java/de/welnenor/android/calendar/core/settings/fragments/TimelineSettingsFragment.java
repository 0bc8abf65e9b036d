/*
 * Manages the timeline settings screen of a widget and its live preview. initSettings inflates the
 * layout, disables features unavailable for the notification widget and calls loadSettings.
 * loadSettings reads the stored timeline values into the controls, wires the Timeline and
 * TimelineEvent layout element listeners, and enables or disables the screen's entries from the
 * stored enabled flag. onSettingChanged saves each edit under its Settings key; for the enabled
 * switch it re-runs the same enablement walk so the screen follows the switch at once.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.preferences.TimePreference;
import de.welnenor.android.calendar.core.settings.LayoutDefaultValues;
import de.welnenor.android.calendar.core.settings.LayoutElementSettingsListener;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimelineSettingsFragment extends BasePreferenceFragment {

    /**
     * Only read by isUpdateTimeline in the shown code, so this screen reports true.
     */
    boolean updateTimeline = true;

    @Override
    public boolean isUpdateTimeline() {
        return updateTimeline;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The inherited preview reference is cleared before the base creation runs, so it starts
        // from null for this screen.
        currentPreviewLayout = null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // remove the explicit id of the timeline root
        if (currentPreviewLayout != null && currentPreviewLayout.findViewById(R.id.timeline_root) != null) {
            // Uses 0 as the replacement id so later lookups of R.id.timeline_root no longer find
            // this preview's view.
            currentPreviewLayout.findViewById(R.id.timeline_root).setId(0);
        }
    }


    @Override
    public void setupDefaults(SettingsManager.LayoutElementSettings setting) {
        // Base defaults are applied first; the timeline helpers then set values specific to the
        // Timeline or TimelineEvent element.
        super.setupDefaults(setting);
        if (setting.getIdentifier() == GeneralLayoutElements.Timeline) {
            LayoutDefaultValues.timeline(setting);
        } else if (setting.getIdentifier() == GeneralLayoutElements.TimelineEvent) {
            LayoutDefaultValues.timelineEvent(setting);
        }
    }

    @Override
    public void onSettingChanged(String group, Preference p, Object newValue, boolean needToFollowGroup) {

        if (p.getKey().equals("timeline_navigation_start_time_in_millis")) {
            Calendar cal = Calendar.getInstance(); // creates calendar
            // newValue is the chosen time as epoch milliseconds in string form; only its local
            // hour and minute are kept.
            cal.setTime(new Date(Long.valueOf(String.valueOf(newValue)))); // sets the chosen time
            int hour = cal.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
            int minutes = cal.get(Calendar.MINUTE); // gets minutes
            // Stored as an offset from midnight: a choice of 14:30 gives 14 * 3,600,000 + 30 *
            // 60,000 = 52,200,000.
            long millis = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes);
            SettingsManager.getInstance().save(p.getContext(), appWidgetId, new SimpleSetting(Settings.TimelineNavigationStartTime, String.valueOf(millis)));
        } else if (p.getKey().equals("timeline_enabled")) {
            // The enabled flag and the indicator color are saved through saveAsLayoutProperty; the
            // other keys use plain save.
            SettingsManager.getInstance().saveAsLayoutProperty(p.getContext(), appWidgetId, new SimpleSetting(Settings.TimelineEnabled, newValue.toString()));
            setupTimelineProperties(Boolean.valueOf(newValue.toString()));
        } else if (p.getKey().equals("timeline_current_time_indicator_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(p.getContext(), appWidgetId, new SimpleSetting(Settings.TimelineCurrentTimeIndicatorColor, newValue.toString()));
        } else if (p.getKey().equals("timeline_hide_if_no_events")) {
            SettingsManager.getInstance().save(p.getContext(), appWidgetId, new SimpleSetting(Settings.TimelineHideIfNotEvents, newValue.toString()));
        } else if (p.getKey().equals("timeline_only_in_navigation")) {
            SettingsManager.getInstance().save(p.getContext(), appWidgetId, new SimpleSetting(Settings.TimelineOnlyInNavigation, newValue.toString()));
        }

        super.onSettingChanged(group, p, newValue, needToFollowGroup);
    }

    void setupTimelineProperties(boolean enabled) {
        // timeline_enabled itself is passed as the skip key so the switch stays usable when
        // everything else is disabled.
        setupPreferenceScreenEnablement("timeline_screen_id", enabled, "timeline_enabled");
        if (enabled) {
            // Only when enabling are the layout element states of both timeline elements refreshed
            // through settingsHelper.
            settingsHelper.updateLayoutElementSettingsState(this, appWidgetId, GeneralLayoutElements.Timeline);
            settingsHelper.updateLayoutElementSettingsState(this, appWidgetId, GeneralLayoutElements.TimelineEvent);
        }
    }

    /**
     * Walks the children of the screen found by groupKey, and one level into each
     * PreferenceCategory, setting every keyed entry except skip to the given state. A missing
     * screen is a no-op. Groups other than categories are switched as a whole instead of being
     * walked.
     */
    void setupPreferenceScreenEnablement(String groupKey, boolean enabled, String skip) {
        PreferenceScreen preferenceGroup = (PreferenceScreen) findPreference(groupKey);
        if (preferenceGroup == null) {
            return;
        }
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference sub = preferenceGroup.getPreference(i);
            if (sub instanceof PreferenceCategory) {
                setupCategory((PreferenceCategory) sub, enabled, skip);
            } else {
                setupEnablement(sub, enabled, skip);
            }
        }
    }

    void setupEnablement(Preference sub, boolean enabled, String skip) {
        // Entries without a key are left unchanged, as is the one matching skip.
        if (sub.getKey() != null && !sub.getKey().equals(skip)) {
            sub.setEnabled(enabled);
        }
    }

    void setupCategory(PreferenceCategory cat, boolean enabled, String skip) {
        int numberOfSub = cat.getPreferenceCount();
        for (int i = 0; i < numberOfSub; i++) {
            Preference sub = cat.getPreference(i);
            setupEnablement(sub, enabled, skip);
        }
    }

    @Override
    public void loadSettings() {
        setAlwaysRecreatePreview(true);
        Float scaling = Float.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineScaling, String.valueOf(Constants.TIMELINE_SCALING)));
        // The scaling factor is stored as a float and shown as a percentage: 0.75 becomes
        // round(75.0) = 75 on the seekbar.
        settingsHelper.seekbar("timeline_scaling", Integer.valueOf(String.valueOf(Math.round(scaling * 100))));
        Boolean enabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineEnabled, Constants.TIMELINE_ENABLED));
        int indicatorColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineCurrentTimeIndicatorColor, String.valueOf(Constants.TIMELINE_CURRENT_TIME_INDICATOR_COLOR)));
        settingsHelper.checkbox("timeline_enabled", enabled);

        Boolean hideIfNoEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineHideIfNotEvents, "true"));
        settingsHelper.checkbox("timeline_hide_if_no_events", hideIfNoEvents);

        Boolean onlyInNavigation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineOnlyInNavigation, "false"));
        settingsHelper.checkbox("timeline_only_in_navigation", onlyInNavigation);

        settingsHelper.colorPicker("timeline_current_time_indicator_color", indicatorColor);
        // Entries are switched to match the stored flag before the layout element listeners are
        // attached below.
        setupPreferenceScreenEnablement("timeline_screen_id", enabled, "timeline_enabled");

        // Only the pro version shows the stored navigation start; others always see 9:00, which is
        // 32,400,000 ms from midnight.
        if (Utility.isProVersion(context, appWidgetId)) {
            Long startTimeInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimelineNavigationStartTime, String.valueOf(TimeUnit.HOURS.toMillis(9))));
            settingsHelper.timePicker("timeline_navigation_start_time_in_millis", startTimeInMillis);
        } else {
            settingsHelper.timePicker("timeline_navigation_start_time_in_millis", TimeUnit.HOURS.toMillis(9));
        }
        TimePreference timeGroup = (TimePreference) findPreference("timeline_navigation_start_time_in_millis");
        if (timeGroup != null) {
            timeGroup.setStaticSummary(getString(R.string.preference_timeline_navigation_time_summary));
        }

        settingsHelper.layoutElement(
                new LayoutElementSettingsListener(context, this, appWidgetId, GeneralLayoutElements.Timeline));
        settingsHelper.layoutElement(
                new LayoutElementSettingsListener(context, this, appWidgetId, GeneralLayoutElements.TimelineEvent));

        // Runs the enablement walk again and, when enabled, refreshes both timeline layout
        // elements now that their listeners exist.
        setupTimelineProperties(enabled);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.timeline_settings);
        // Features the notification widget lacks are disabled after inflation and before values
        // are loaded into the controls.
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }
}

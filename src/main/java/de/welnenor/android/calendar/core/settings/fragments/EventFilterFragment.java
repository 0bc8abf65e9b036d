/*
 * Shows and stores the per-widget event filter settings: a multiline "contains" list, a multiline
 * "exact match" list, an on/off switch and two related checkboxes. initSettings inflates the
 * preference screen, and then loadSettings reads each value through SettingsManager for
 * appWidgetId, fills the widgets and renders a summary for each list. Edits arrive in
 * onSettingChanged, which saves the value as text under its Settings key and then refreshes either
 * the summary or the enabled state. onSettingCleared stores a single space for a cleared list.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Set;

public class EventFilterFragment extends BasePreferenceFragment {
    /**
     * Builds the text shown under a filter preference. For an empty filter it returns the "no
     * value" string for the given type. Otherwise it lowercases the text, splits it into a set of
     * lines, quotes each entry and joins them in the set's iteration order: ", " between entries
     * and the type's separator before the last one, with the type's heading on the line above.
     * Example for Contains with lines "A", "b", "c": the heading, a newline, then "a", "b" or "c",
     * where "or" comes from the general_or resource.
     */
    private String getFilterSummary(String filter, EventFilter.FilterType filterType) {
        String preferenceSummary = context.getString(R.string.preference_filter_summary_for_containing_filter_no_value);
        if (filterType == EventFilter.FilterType.ExactMatch) {
            preferenceSummary = context.getString(R.string.preference_filter_summary_for_equal_no_value);
        }
        String heading = context.getString(R.string.preference_filter_summary_for_containing_filter);
        if (filterType == EventFilter.FilterType.ExactMatch) {
            heading = context.getString(R.string.preference_filter_summary_for_equal);
        }

        if (preferenceSummary != null && !filter.isEmpty()) {
            // Contains lists are joined with the localized "or" and exact-match lists with "and",
            // each with a space on both sides.
            String separator = " " + context.getString(R.string.general_or) + " ";
            if (filterType == EventFilter.FilterType.ExactMatch) {
                separator = " " + context.getString(R.string.general_and) + " ";
            }

            filter = filter.toLowerCase();
            String summary = "";
            int count = 0;
            // Because entries is a Set, a line repeated in the input is listed once, and count is
            // compared with the set's size to find the final entry.
            Set<String> entries = Utility.stringToSet(filter, "", "\n");
            // If the split yields nothing, the "no value" text chosen above is returned unchanged.
            if (entries.size() > 0) {
                for (String s : entries) {
                    count++;
                    if (summary.length() > 0) {
                        // count is incremented before this check, so count == size holds only on
                        // the last entry. With a single entry only the else branch runs, and no
                        // separator is added.
                        summary += (count == entries.size() ? separator : ", ") + "\"" + s + "\"";
                    } else {
                        summary += "\"" + s + "\"";
                    }
                }
                preferenceSummary = heading + "\n" + summary;
            }
        }
        return preferenceSummary;
    }

    @Override
    public void loadSettings() {
        // The summary is computed from the trimmed stored text before the substitution below, so
        // an empty filter gets the "no value" summary.
        String value1 = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterContains, "").trim();
        String summary = getFilterSummary(value1, EventFilter.FilterType.Contains);
        // An empty filter is placed in the editor as four newlines followed by a space instead of
        // an empty string.
        value1 = ((value1 == null || value1.isEmpty()) ?"\n\n\n\n ":value1);
        settingsHelper.textMultiline("event_filter_contains", value1, summary);

        String value2 = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterExactMatch, "").trim();
        summary = getFilterSummary(value2, EventFilter.FilterType.ExactMatch);
        value2 = ((value2 == null || value2.isEmpty()) ?"\n\n\n\n ":value2);
        settingsHelper.textMultiline("event_filter_exact_match", value2, summary);

        // The flag is stored as text. Boolean.valueOf yields true only for "true" in any letter
        // case, so any other stored value leaves the filter disabled.
        Boolean filterEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterEnabled, "false"));
        settingsHelper.checkbox("event_filter_enabled", filterEnabled);
        // Greys out the dependent preferences to match the loaded switch state.
        enableSettings(filterEnabled);

        Boolean keepInMonthCalendar = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterKeepInMonthCalendar, "false"));
        settingsHelper.checkbox("event_filter_keep_in_monthcalendar", keepInMonthCalendar);

        Boolean disableWhileNavigating = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterDisableWhileNavigating, "true"));
        settingsHelper.checkbox("event_filter_disable_while_navigating", disableWhileNavigating);

    }

    @Override
    public void initSettings() {
        // Preferences must be inflated first, because loadSettings looks them up by key.
        addPreferencesFromResource(R.xml.event_filter_setings);
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    private void enableSettings(boolean enabled) {
        // Applies one enabled state to the two filter lists, the hint and both secondary
        // checkboxes. Each lookup is null-checked, so a key absent from the screen is skipped.
        Preference p = findPreference("event_filter_contains");
        if (p != null) {
            p.setEnabled(enabled);
        }
        p = findPreference("event_filter_exact_match");
        if (p != null) {
            p.setEnabled(enabled);
        }
        p = findPreference("filter_hint");
        if (p != null) {
            p.setEnabled(enabled);
        }
        p = findPreference("event_filter_keep_in_monthcalendar");
        if (p != null) {
            p.setEnabled(enabled);
        }
        p = findPreference("event_filter_disable_while_navigating");
        if (p != null) {
            p.setEnabled(enabled);
        }
    }

    /**
     * Empty override: nothing is written to the bundle and the superclass version is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSettingChanged(String key, Preference preference, Object newValue, boolean forcePreviewUpdate) {
        // Each branch saves the new value as text under the matching Settings key for this widget.
        // Only the two filter lists recompute their summary, and only the enabled switch
        // re-applies enableSettings.
        if (preference.getKey().equals("event_filter_contains")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterContains, newValue.toString()));
            preference.setSummary(getFilterSummary(newValue.toString(), EventFilter.FilterType.Contains));
        } else if (preference.getKey().equals("event_filter_exact_match")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterExactMatch, newValue.toString()));
            preference.setSummary(getFilterSummary(newValue.toString(), EventFilter.FilterType.ExactMatch));
        } else if (preference.getKey().equals("event_filter_enabled")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterEnabled, newValue.toString()));
            enableSettings(Boolean.valueOf(newValue.toString()));
        } else if (preference.getKey().equals("event_filter_keep_in_monthcalendar")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterKeepInMonthCalendar, newValue.toString()));
        } else if (preference.getKey().equals("event_filter_disable_while_navigating")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterDisableWhileNavigating, newValue.toString()));
        }
        // The superclass is always called with false for forcePreviewUpdate, whatever the caller
        // passed.
        super.onSettingChanged(key, preference, newValue, false);
    }

    @Override
    public boolean onSettingCleared(String key, Preference preference, Object newValue) {
        if (preference.getKey().equals("event_filter_contains")) {
            // A cleared filter is stored as a single space, while its summary is built from an
            // empty string so that it shows the "no value" text.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterContains, " "));
            preference.setSummary(getFilterSummary("", EventFilter.FilterType.Contains));
        } else if (preference.getKey().equals("event_filter_exact_match")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventFilterExactMatch, " "));
            preference.setSummary(getFilterSummary("", EventFilter.FilterType.ExactMatch));
        }
        // Returns true for every key, including keys that neither branch handles.
        return true;
    }
}

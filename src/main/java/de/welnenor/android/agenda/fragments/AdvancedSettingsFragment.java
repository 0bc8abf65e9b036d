/*
 * Agenda variant of the core advanced settings screen. It supplies its own XML resource and header
 * fragment class, and fills the icon and add-event preferences from SettingsManager for the
 * current widget. When hide_navigation_icons changes, the value is also saved as a layout property
 * before the parent handles the change. When Utility.isProVersion is false, the loaded preferences
 * are then passed to removePlaceholderPreferences.
 */
package de.welnenor.android.agenda.fragments;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import de.welnenor.android.agenda.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class AdvancedSettingsFragment extends de.welnenor.android.calendar.core.settings.fragments.AdvancedSettingsFragment {
    @Override
    public void onSettingChanged(String changedKey, Preference preference, Object newValue, boolean valueChanged) {

        String key = preference.getKey();
        if (key.equals("hide_navigation_icons")) {
            // The new value is stored through its string form, for example "true" for a checkbox,
            // so it can be read back with Boolean.valueOf. The key comes from preference.getKey(),
            // not from changedKey.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.HideNavigationIcons, newValue.toString()));
        }
        // Runs for every key, including hide_navigation_icons, so the base handling still follows
        // the layout-property save.
        super.onSettingChanged(changedKey, preference, newValue, valueChanged);
    }

    @Override
    protected Class getHeaderSettingsFragment() {
        return HeaderSettingsFragment.class;
    }

    @Override
    public void loadSettings() {
        // The base preferences are filled first, and only then are these five added on top.
        super.loadSettings();
        // Settings are stored as strings, and Boolean.valueOf is true only for "true" (any case).
        // Any other stored text reads as unchecked.
        settingsHelper.checkbox("hide_navigation_icons", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideNavigationIcons, String.valueOf(Constants.HIDE_NAVIGATION_BUTTONS))));
        settingsHelper.checkbox("hide_preference_icon", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HidePreferenceIcon, "false")));
        //hide = false => checkbox = true
        settingsHelper.checkbox("hide_add_event_icon", !Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideAddEventIcon, "false")));
        // Integer.valueOf throws NumberFormatException if the stored color text is not a decimal
        // integer.
        settingsHelper.colorPicker("color_of_icons", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR))));

        String addEventAction = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AddEventAction, "0");
        settingsHelper.listWithValueAsSummary("add_event_action", addEventAction);

        // The values are loaded before this check, so removal acts on preferences that have
        // already been filled.
        if (!Utility.isProVersion(context, appWidgetId)) {
            PreferenceGroup box = (PreferenceGroup)findPreference("advanced_settings");

            removePlaceholderPreferences(box, findPreference("hide_navigation_icons"), false);
            removePlaceholderPreferences(box, findPreference("hide_preference_icon"), false);
            removePlaceholderPreferences(box, findPreference("hide_add_event_icon"), false);
            removePlaceholderPreferences(box, findPreference("add_event_action"), false);
            removePlaceholderPreferences(box, findPreference("color_of_icons"), false);
        }
    }

    @Override
    protected int getSettingsXML() {
        return R.xml.advanced_settings;
    }
}

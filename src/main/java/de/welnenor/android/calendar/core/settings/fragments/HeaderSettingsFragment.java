/*
 * Backs the header settings screen of one widget, identified by appWidgetId. initSettings inflates
 * the preference XML, prunes what the notification widget lacks, and then loadSettings reads each
 * stored value and pushes it into its preference. When the user edits a preference,
 * onSettingChanged picks the stored setting that matches the preference's key, saves the new value
 * and passes the call on to the base class. Date-icon style (bold, color, typeface) is saved as a
 * layout element for UIElements.TodayDateIcon, and most other header options as simple settings.
 * The hide-navigation-icons flag also decides whether the invisible-navigation-button option can
 * be edited, both on load and on change.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.preference.Preference;
import android.preference.PreferenceCategory;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.LayoutDefaultValues;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.UIElements;
import de.welnenor.android.calendar.core.utility.Constants;

public class HeaderSettingsFragment extends BasePreferenceFragment {

    /**
     * Dispatches on preference.getKey() rather than on the key argument. Keys not listed here are
     * only forwarded to the base class, which runs after every branch. Values arrive as Objects
     * and are stored through toString(), so a checkbox's Boolean true becomes "true".
     */
    @Override
    public void onSettingChanged(String key, Preference preference, Object newValue, boolean initializing) {
        // Saving and then re-evaluating keeps the dependent option in step at once: checking this
        // box (true) disables navigation_invisible_navigation_button.
        if (preference.getKey().equals("hide_navigation_icons")) {
            SettingsManager.getInstance().saveAsLayoutProperty(
                    preference.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.HideNavigationIcons, newValue.toString()));
            setupNavigationSetting(Boolean.valueOf(newValue.toString()));
        } else if (preference.getKey().equals("navigation_invisible_navigation_button")) {
            SettingsManager.getInstance().saveAsLayoutProperty(
                    preference.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.NavigationInvisibleNavigationButton, newValue.toString()));
        } else if (preference.getKey().equals("navigation_enable_month_navigation")) {
            SettingsManager.getInstance().saveAsLayoutProperty(
                    preference.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.NavigationEnableMonthNavigation, newValue.toString()));
        } else if (preference.getKey().equals("navigation_enable_week_navigation")) {
            SettingsManager.getInstance().saveAsLayoutProperty(
                    preference.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.NavigationEnableWeekNavigation, newValue.toString()));
        } else if (preference.getKey().equals("header_bold")) {
            // Style options build an otherwise empty TodayDateIcon element that carries only the
            // one changed field, and store it with save() rather than saveAsLayoutProperty().
            LayoutElementSettings uiSetting = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
            uiSetting.setBold(Boolean.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, uiSetting);
        } else if (preference.getKey().equals("header_uppercase")) {
            SettingsManager.getInstance().saveAsLayoutProperty(
                    preference.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.HeaderUppercase, newValue.toString()));
        } else if (preference.getKey().equals("today_date_color")) {
            LayoutElementSettings uiSetting = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
            // The cast assumes the color picker hands over an Integer; any other type throws
            // ClassCastException here.
            uiSetting.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, uiSetting);
        } else if (preference.getKey().equals("header_font")) {
            LayoutElementSettings uiSetting = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
            uiSetting.setTypeface(newValue.toString());
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, uiSetting);

            // Refreshes the list summary from the typeface just set, so the summary shows the
            // newly chosen font.
            settingsHelper.listWithValueAsSummary("header_font", uiSetting.typeface());
        } else if (preference.getKey().equals("tasks_sync_button_show")) {
            // Unlike the other simple settings here, this one is stored through save() with a
            // SimpleSetting.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.TasksSyncButtonShow, newValue.toString()));
        }

        super.onSettingChanged(key, preference, newValue, initializing);
    }

    /**
     * The option's enabled state is the inverse of the hide flag: true disables it and false
     * enables it. Does nothing when the preference is absent.
     */
    private void setupNavigationSetting(boolean value) {
        Preference preference = findPreference("navigation_invisible_navigation_button");
        if (preference != null)
            preference.setEnabled(!value);
    }

    /**
     * Lets the base class fill in defaults first, then overrides them for the Timeline and
     * TimelineEvent elements only; any other identifier keeps the base defaults.
     */
    @Override
    public void setupDefaults(LayoutElementSettings uiSetting) {
        super.setupDefaults(uiSetting);
        if (uiSetting.getIdentifier() == GeneralLayoutElements.Timeline)
            LayoutDefaultValues.timeline(uiSetting);
        else if (uiSetting.getIdentifier() == GeneralLayoutElements.TimelineEvent)
            LayoutDefaultValues.timelineEvent(uiSetting);
    }

    @Override
    public void loadSettings() {
        setRequiresListItemsUpdates(false);

        // preference list
        String addEventAction = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AddEventAction, "0");
        String headerType = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderType, "normal");
        // check for old settings
        if (!SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderBold, "").isEmpty()) {
            // Boolean.valueOf is true only for "true", ignoring case. Any other non-empty text
            // still clears the old value below but writes no typeface.
            boolean oldHeaderBold = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderBold, ""));
            // remove old setting
            SettingsManager.getInstance().saveAsLayoutProperty(context, appWidgetId, new SimpleSetting(Settings.HeaderBold, ""));
            // transform setting to new setting
            LayoutElementSettings uiSetting = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
            // Any non-empty old HeaderBold value triggers this. A "true" value is saved as the
            // medium typeface and the old value is cleared to "", so it runs only once.
            if (oldHeaderBold) {
                uiSetting.setTypeface("sans-serif-medium");
                SettingsManager.getInstance().save(context, appWidgetId, uiSetting);
            }
        }

        // Read after the migration block, which may have just saved a typeface for this element.
        LayoutElementSettings defaultUISetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, UIElements.TodayDateIcon);

        // The listener receives the stored header type, "normal" by default, before the list
        // summaries are set.
        getListener().setupHeaderSize(headerType);
        settingsHelper.listWithValueAsSummary("header_type", headerType);
        settingsHelper.listWithValueAsSummary("add_event_action", addEventAction);

        // HeaderSize is stored as a scale factor and shown as a percent: "1.25" gives 125.0f,
        // which is rounded to 125 for the seekbar. A non-numeric stored value makes Float.valueOf
        // throw NumberFormatException.
        float value = Float.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderSize, "1.0")) * 100;
        settingsHelper.seekbar("header_size", Integer.valueOf(String.valueOf(Math.round(value))));
        Boolean headerBold = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderBold, "false"));
        // This typeface change only alters the loaded object used to fill the checkbox and the
        // font summary below; nothing is saved here.
        if (headerBold)
            defaultUISetting.setTypeface("sans-serif-medium");
        Boolean showSyncButton = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksSyncButtonShow, "false"));
        settingsHelper.checkbox("tasks_sync_button_show", showSyncButton);

        // checkboxes
        settingsHelper.checkbox("header_bold", defaultUISetting.bold());

        // colors

        // today date
        settingsHelper.colorPicker("today_date_color", defaultUISetting.fontColor());
        settingsHelper.listWithValueAsSummary("header_font", defaultUISetting.typeface());
        // The icon color is stored as the decimal string of an int color and parsed back with
        // Integer.valueOf.
        int acccentColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR)));
        settingsHelper.colorPicker("color_of_icons", acccentColor);

        // header navigation
        settingsHelper.checkbox("hide_preference_icon", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HidePreferenceIcon, "false")));
        // Also passed to setupNavigationSetting, so the dependent option's enabled state is right
        // on first display and not only after a change.
        Boolean hideNavigationIcons = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideNavigationIcons, String.valueOf(Constants.HIDE_NAVIGATION_BUTTONS)));
        settingsHelper.checkbox("hide_navigation_icons", hideNavigationIcons);
        settingsHelper.checkbox("navigation_invisible_navigation_button", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.NavigationInvisibleNavigationButton, "false")));
        setupNavigationSetting(hideNavigationIcons);
        settingsHelper.checkbox("navigation_enable_week_navigation", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.NavigationEnableWeekNavigation, "false")));
        // Inverted: the checkbox is checked when HideAddEventIcon is stored as "false" and
        // unchecked when it is "true".
        settingsHelper.checkbox("hide_add_event_icon", !Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideAddEventIcon, "false")));

        // header
        settingsHelper.checkbox("header_abbreviate_month", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AbbreviateMonth, "false")));
        settingsHelper.checkbox("header_abbreviate_weekday", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AbbreviateWeekday, "false")));
        settingsHelper.checkbox("header_uppercase", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HeaderUppercase, "false")));

        // Week navigation is disabled when the ShowWeeks mode string starts with the FLAT mode
        // name, and the general_agenda_only text is appended to its summary on a new line.
        Preference preference = findPreference("navigation_enable_week_navigation");
        if (preference != null) {
            String days = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());
            if (days.startsWith(CalendarSettingsGeneral.PresentationMode.FLAT.toString())) {
                preference.setEnabled(false);
                preference.setSummary(preference.getSummary()+"\n"+context.getString(R.string.general_agenda_only));
            }
        }

        // For the notification widget, the invisible-navigation-button option is removed from
        // general_header_category, so later findPreference calls for that key return null, which
        // setupNavigationSetting tolerates.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            PreferenceCategory category = (PreferenceCategory) findPreference("general_header_category");
            if (category != null) {
                Preference p = findPreference("navigation_invisible_navigation_button");
                if (p != null)
                    category.removePreference(p);
            }
        }
    }

    /**
     * Subclasses can override this so that initSettings inflates a different preference layout.
     */
    protected int getSettingsXML() {
        return R.xml.header_settings;
    }

    /**
     * Order matters: the preferences must be inflated before the notification-widget pruning and
     * before loadSettings looks them up with findPreference.
     */
    @Override
    public void initSettings() {
        addPreferencesFromResource(getSettingsXML());
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }
}

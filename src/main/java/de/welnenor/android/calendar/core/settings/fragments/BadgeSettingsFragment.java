/*
 * Fills the badge section of one widget's preference screen and keeps it consistent as the user
 * changes it. initSettings inflates the badge XML, disables the notification-widget features, then
 * loadSettings pushes the stored values for appWidgetId into checkboxes, colour pickers and a
 * seekbar through settingsHelper. onSettingChanged adjusts which dependent preferences are
 * enabled, or rewrites a zero background colour, before handing every change on to the base class.
 * The now badge and the soon-upcoming (today) badge are handled in parallel, each with its own
 * enabled-state helper.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;

public class BadgeSettingsFragment extends BasePreferenceFragment {

    /**
     * At most one branch runs per key. Boolean.valueOf on o.toString() gives true only for the
     * text "true", ignoring case, so any other value turns the group off.
     */
    @Override
    public void onSettingChanged(String settingName, Preference pref, Object o, boolean persistValue) {
        if (pref.getKey().equals("use_badges")) {
            setupEnabledStatusBadgeSettings(Boolean.valueOf(o.toString()));
        } else if (pref.getKey().equals("use_badges_soon_upcoming")) {
            setupEnabledStatusSoonUpcomingBadgeSettings(Boolean.valueOf(o.toString()));
        }
        else if (pref.getKey().equals("badge_bordered")) {
            // Toggling the border checks the stored now-badge background. A fully transparent 0 is
            // replaced by Color.argb(1, 0, 0, 0), which is 0x01000000: black with alpha 1 of 255.
            // The saved colour is then no longer 0 but still looks almost transparent.
            int backgroundColor = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeNow).backgroundColor();
            if (backgroundColor == 0) {
                SettingsManager.LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
                settings.setBackgroundColor(Color.argb(1, 0, 0, 0));
                SettingsManager.getInstance().save(pref.getContext(), appWidgetId, settings);
            }
        }
        else if (pref.getKey().equals("badge_bordered_soon_upcoming")) {
            int backgroundColor = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeToday).backgroundColor();
            if (backgroundColor == 0) {
                SettingsManager.LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeToday);
                settings.setBackgroundColor(Color.argb(1, 0, 0, 0));
                SettingsManager.getInstance().save(pref.getContext(), appWidgetId, settings);
            }
        }
        else if(pref.getKey().equals("badge_now_background_color")) {
            // Integer.valueOf throws NumberFormatException on non-decimal text. A picked colour of
            // 0 gets the same substitution as the border branch and is saved at once, while the 0
            // itself still goes on to the base-class call.
            int color = Integer.valueOf(o.toString());
            if (color == 0) {
                SettingsManager.LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
                settings.setBackgroundColor(Color.argb(1, 0, 0, 0));
                SettingsManager.getInstance().save(pref.getContext(), appWidgetId, settings);
            }
        }
        else if(pref.getKey().equals("badge_today_background_color")) {
            // Same zero-colour substitution, for the today badge element.
            int color = Integer.valueOf(o.toString());
            if (color == 0) {
                SettingsManager.LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeToday);
                settings.setBackgroundColor(Color.argb(1, 0, 0, 0));
                SettingsManager.getInstance().save(pref.getContext(), appWidgetId, settings);
            }
        }
        else if(pref.getKey().equals("use_calendar_color_for_badge")) {
            // Passes true for usingBadges; the calendar-colour flag is read from stored settings,
            // not from o.
            setupEnabledStatusBadgeSettings(true);
        }
        // Runs for every key, including keys no branch above matched.
        super.onSettingChanged(settingName, pref, o, persistValue);
    }

    /**
     * The two pickers are enabled only when badges are on and calendar colours are off. For
     * example, usingBadges true with the stored flag "true" disables both pickers but keeps the
     * calendar-colour and border checkboxes enabled, and usingBadges false disables all four. The
     * flag defaults to "false" when unset.
     */
    private void setupEnabledStatusBadgeSettings(boolean usingBadges) {
        Boolean useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.UseBadgesColorFromCalendar, "false"));
        settingsHelper.checkbox("use_calendar_color_for_badge", useCalendarColor);
        settingsHelper.setEnabled("badge_now_font_color", usingBadges && !useCalendarColor);
        settingsHelper.setEnabled("badge_now_background_color", usingBadges && !useCalendarColor);
        settingsHelper.setEnabled("use_calendar_color_for_badge", usingBadges);
        settingsHelper.setEnabled("badge_bordered", usingBadges);
    }

    /**
     * The value both sets the soon-upcoming checkbox and enables or disables its three dependent
     * preferences.
     */
    private void setupEnabledStatusSoonUpcomingBadgeSettings(boolean b) {
        settingsHelper.checkbox("use_badges_soon_upcoming", b);
        settingsHelper.setEnabled("badge_today_font_color", b);
        settingsHelper.setEnabled("badge_today_background_color", b);
        settingsHelper.setEnabled("badge_bordered_soon_upcoming", b);
    }

    /**
     * Empty override: this fragment puts nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void loadSettings() {
        // Unset values fall back to the defaults given here, and both border flags share one
        // constant.
        Boolean useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.UseBadgesColorFromCalendar, "false"));
        Boolean useBadgesNow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.UseBadges, "true"));
        Boolean badgeBordered = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BadgeBordered, String.valueOf(Constants.BADGE_BORDERED)));
        Boolean badgeBorderedToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BadgeBorderedForSoonUpcoming, String.valueOf(Constants.BADGE_BORDERED)));

        settingsHelper.checkbox("use_calendar_color_for_badge", useCalendarColor);
        setupEnabledStatusBadgeSettings(useBadgesNow);

        Boolean useBadgesSoonUpcoming = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.UseBadgesForSoonUpcoming, "true"));
        setupEnabledStatusSoonUpcomingBadgeSettings(useBadgesSoonUpcoming);
        settingsHelper.checkbox("use_badges_soon_upcoming", useBadgesSoonUpcoming);

        // The pickers show the stored font and background colours, which can be 0.
        SettingsManager.LayoutElementSettings badgeTodaySettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeToday);
        settingsHelper.colorPicker("badge_today_font_color", badgeTodaySettings.fontColor());
        settingsHelper.colorPicker("badge_today_background_color", badgeTodaySettings.backgroundColor());

        SettingsManager.LayoutElementSettings badgeNowSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeNow);
        settingsHelper.colorPicker("badge_now_font_color", badgeNowSettings.fontColor());
        settingsHelper.colorPicker("badge_now_background_color", badgeNowSettings.backgroundColor());

        // The radius is stored as text, and a non-numeric value makes Integer.valueOf throw.
        int borderRadius = Integer.valueOf(
                SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BadgesBorderRadius,
                        String.valueOf(Constants.BADGE_DEFAULT_RADIUS)));
        settingsHelper.seekbar("badges_border_radius", borderRadius);

        Boolean useRoundBadges = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.RoundBadges, "true"));
        settingsHelper.checkbox("round_badges", useRoundBadges);
        settingsHelper.checkbox("use_badges", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.UseBadges, "true")));

        settingsHelper.checkbox("badge_bordered", badgeBordered);
        settingsHelper.checkbox("badge_bordered_soon_upcoming", badgeBorderedToday);
    }

    /**
     * loadSettings addresses preferences by key, so the XML is inflated before it runs.
     */
    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.badge_settings);
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }
}

/*
 * Listens to up to three preferences that together edit one stored colour setting: a colour
 * picker, a transparency slider that edits only the alpha part, and a switch for using the source
 * calendar colour. onPreferenceChange matches the changed key against the configured settings and
 * saves the result as a layout property for the widget. It then keeps the other preferences in
 * step: a picked colour moves the slider, and the switch enables or disables the picker. Instances
 * are built only through Builder, which fills in the keys, the stored settings and the default
 * colour.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;
import android.preference.Preference;

import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class ColorWithTransparency implements Preference.OnPreferenceChangeListener {

    private final int appWidgetId;

    private final BasePreferenceFragment fragment;

    private final Context context;

    /**
     * Stays Settings.Null unless the builder supplies a setting; its name is the key the switch
     * preference is matched against.
     */
    private Settings useSourceCalendarColor = Settings.Null;

    /**
     * Holds the full colour, alpha included; both the colour branch and the transparency branch
     * write to it.
     */
    private Settings color = Settings.Null;

    /**
     * Key of the slider preference; while it is null, the equals check in onPreferenceChange never
     * matches it.
     */
    private String transparencyPreferenceId;

    /**
     * Fallback colour, converted to a decimal string when nothing is stored yet.
     */
    private int defaultColor = 1;

    /**
     * Only exposed through its getter.
     */
    private boolean useSourceCalendarColorDefault;

    /**
     * Private, so instances come only from Builder.
     */
    private ColorWithTransparency(final Context context, final BasePreferenceFragment fragment, int appWidgetId) {
        this.appWidgetId = appWidgetId;
        this.fragment = fragment;
        this.context = context;

    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Keys are compared with equals, so only an exact match counts; the transparency key is
        // checked first.
        if (preference.getKey().equals(transparencyPreferenceId)) {

            // The stored value is parsed as a decimal int, so a non-numeric stored string throws
            // NumberFormatException.
            int stored = Integer.valueOf(SettingsManager.getInstance().loadSetting(preference.getContext(), appWidgetId, color, String.valueOf(defaultColor)));

            // Keeps the colour channels of the stored value and applies the slider value as the
            // new alpha.
            int newColorWithTransparency = Utility.getColorWithNormalizedAlpha(stored, newValue.toString());

            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(color, String.valueOf(newColorWithTransparency)));
            return true;
        } else if (preference.getKey().equals(color.getName())) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(color, newValue.toString()));

            // A colour from the picker can carry its own alpha, so the slider is moved to match
            // it.
            updateTransparencyPreference(newValue.toString());

            return true;
        } else if (preference.getKey().equals(useSourceCalendarColor.getName())) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(useSourceCalendarColor, newValue.toString()));

            // Enables or disables the colour picker according to the value just saved.
            updateListitemBackgroundSettingToday(preference.getContext());

            return true;

        }

        // Returning false for an unknown key leaves that preference's value unchanged.
        return false;
    }

    protected void updateTransparencyPreference(String value) {
        // A screen without a slider makes this method a no-op.
        SeekBarPreference pr = (SeekBarPreference) fragment.findPreference(transparencyPreferenceId);

        if (pr == null) {
            return;
        }

        // The value is parsed as a decimal int colour, and only its alpha is shown on the slider.
        int transparency = Utility.getNormalizedAlphaFromColor(Integer.valueOf(value));
        pr.setValue(transparency);

    }

    protected void updateListitemBackgroundSettingToday(Context context) {
        // The field defaults to Settings.Null rather than null, so this check only stops a null
        // the builder passed in.
        if (useSourceCalendarColor == null) {
            return;
        }

        // Falls back to LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR when nothing is
        // stored; true disables the colour picker.
        boolean useSourceCalendarColorValue = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, useSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR));

        Preference pr = fragment.findPreference(color.getName());

        if (pr != null) {
            pr.setEnabled(!useSourceCalendarColorValue);
        }
    }

    public Settings getUseSourceCalendarColor() {
        return useSourceCalendarColor;
    }

    private void setUseSourceCalendarColor(Settings useSourceCalendarColor) {
        this.useSourceCalendarColor = useSourceCalendarColor;
    }

    public Settings getColorSetting() {
        return color;
    }

    private void setColor(Settings color) {
        this.color = color;
    }

    public String getTransparencyPreferenceId() {
        return transparencyPreferenceId;
    }

    private void setTransparencyPreferenceId(String transparencyPreferenceId) {
        this.transparencyPreferenceId = transparencyPreferenceId;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    private void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public Context getContext() {
        return context;
    }

    public boolean getUseSourceCalendarColorDefault() {
        return useSourceCalendarColorDefault;
    }

    private void setUseSourceCalendarColorDefault(boolean useSourceCalendarColorDefault) {
        this.useSourceCalendarColorDefault = useSourceCalendarColorDefault;
    }

    /**
     * Every setter changes the same instance, and build returns it without copying, so calling a
     * setter after build still alters the built object.
     */
    public static class Builder {
        ColorWithTransparency preference;

        public Builder(Context context, final BasePreferenceFragment fragment, final int appWidgetId) {
            preference = new ColorWithTransparency(context, fragment, appWidgetId);
        }

        public Builder color(Settings color) {
            preference.setColor(color);

            return this;
        }

        public Builder colorDefaultValue(int color) {
            preference.setDefaultColor(color);

            return this;
        }

        public Builder useSourceCalendarColorSetting(Settings useSourceCalendarColor) {
            preference.setUseSourceCalendarColor(useSourceCalendarColor);

            return this;
        }

        public Builder useSourceCalendarColorDefault(Boolean useSourceCalendarColorDefault) {
            preference.setUseSourceCalendarColorDefault(useSourceCalendarColorDefault);

            return this;
        }

        public Builder transparencyPreferenceId(String transparencyPreferenceId) {
            preference.setTransparencyPreferenceId(transparencyPreferenceId);

            return this;
        }

        public ColorWithTransparency build() {
            return preference;
        }
    }
}

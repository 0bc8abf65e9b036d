/*
 * Wires the preferences of one PreferenceFragment to a shared change listener and fills them with
 * values, either passed in or loaded through SettingsManager for a widget id. Each
 * single-preference helper looks the key up, returns quietly when the fragment has no such
 * preference, attaches the listener and then sets value and summary. The composite methods
 * layoutElement and colorWithTransparency load stored settings and fan out to those helpers, then
 * register their argument with the listener, which therefore must be a MyListener. The remaining
 * methods only enable or disable preferences under fixed keys, inverting a boolean they are given.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.InputType;

import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.preferences.TimePreference;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.settings.fragments.MyListener;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.utility.Utility;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

public class SettingsHelper {
    /**
     * Attached to every preference configured here; layoutElement and colorWithTransparency also
     * cast it to MyListener to add extra listeners.
     */
    Preference.OnPreferenceChangeListener listener;
    PreferenceFragment preferenceFragment;

    public SettingsHelper(PreferenceFragment preferenceFragment, Preference.OnPreferenceChangeListener listener) {
        this.preferenceFragment = preferenceFragment;
        this.listener = listener;
    }

    /**
     * The key must name an EditTextPreference, otherwise the cast throws ClassCastException before
     * the null check is reached.
     */
    public void number(String key, String value, String summary) {
        EditTextPreference pref = (EditTextPreference) preferenceFragment.findPreference(key);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
        // TYPE_CLASS_NUMBER only changes the keyboard to digits; the value is still stored and
        // passed on as text.
        pref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        pref.setText(value);
        pref.setSummary(summary);
    }

    /**
     * Multiline input needs setSingleLine(false) as well as the text input type; the dialog then
     * grows to at most 50 lines.
     */
    public void textMultiline(String key, String value, String summary) {
        final EditTextPreference pref = (EditTextPreference) preferenceFragment.findPreference(key);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
        pref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        pref.getEditText().setSingleLine(false);
        pref.getEditText().setMaxLines(50);
        pref.setText(value);
        pref.setSummary(summary);
    }

    /**
     * Same setup as the three-argument number but leaves the summary alone and returns the
     * preference, or null when the key is absent.
     */
    public EditTextPreference number(String key, String value) {
        final EditTextPreference pref = (EditTextPreference) preferenceFragment.findPreference(key);
        if (pref == null) return null;
        pref.setOnPreferenceChangeListener(listener);
        pref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        pref.setText(value);
        return pref;
    }

    /**
     * Selects defaultVal and shows the label of that entry as summary; returns null when the key
     * is absent.
     */
    public ListPreference list(String key, String defaultVal) {
        final ListPreference pref = (ListPreference) preferenceFragment.findPreference(key);
        if (pref == null) return null;
        pref.setOnPreferenceChangeListener(listener);
        pref.setValue(defaultVal);
        // ListPreference formats its summary with String.format, so each percent sign is doubled:
        // an entry "50%" becomes "50%%" and is shown as "50%". If defaultVal matches no entry,
        // getEntry is null and the summary becomes the text "null".
        pref.setSummary(String.valueOf(pref.getEntry()).replaceAll("%", "%%"));
        return pref;
    }

    public ListPreference listWithValueAsSummary(String key, String defaultVal) {
        final ListPreference pref = (ListPreference) preferenceFragment.findPreference(key);
        if (pref == null) return null;
        pref.setOnPreferenceChangeListener(listener);
        pref.setValue(defaultVal);
        // Passes the entry on as is, without the percent escaping done in list; a null entry stays
        // a null summary.
        pref.setSummary(pref.getEntry());
        return pref;
    }

    /**
     * Only rewrites text and summary of an existing EditTextPreference; unlike number it attaches
     * no listener.
     */
    public void setValue(String key, String value, String summary) {
        EditTextPreference field = (EditTextPreference) preferenceFragment.findPreference(key);
        if (field != null) {
            field.setText(value);
            field.setSummary(summary);

        }
    }

    /**
     * Forces the color without attaching the listener; no-op when the key is absent.
     */
    public void colorPickerValue(String id, int value) {
        AmbilWarnaPreference pref = (AmbilWarnaPreference) preferenceFragment.findPreference(id);
        if (pref != null)
            pref.forceSetValue(value);
    }

    public void preference(String key) {
        final Preference pref = preferenceFragment.findPreference(key);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
    }

    /**
     * A null defaultVal keeps whatever color the picker already holds and only attaches the
     * listener.
     */
    public void colorPicker(String key, Integer defaultVal) {
        final AmbilWarnaPreference pref = (AmbilWarnaPreference) preferenceFragment.findPreference(key);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
        if (defaultVal != null) {
            pref.forceSetValue(defaultVal);
        }
    }

    /**
     * createEmptySettings runs before loadSetting for the same identifier. Afterwards the font and
     * background color pickers are disabled whenever the matching use-source-calendar-color flag
     * is set, because the calendar then supplies that color.
     */
    public void updateLayoutElementSettingsState(BasePreferenceFragment fragment, int widgetId, LayoutSettingIdentifier layoutElementId) {
        SettingsManager.createEmptySettings(layoutElementId);
        SettingsManager.LayoutElementSettings loadedSettings = SettingsManager.getInstance().loadSetting(fragment.getActivity().getApplicationContext(), widgetId, layoutElementId);

        boolean currentFontColorUseSourceCalendarColor = loadedSettings.fontColorUseSourceCalendarColor();
        // convertToPreferenceId maps the stored setting key to the key the preference has in this
        // fragment.
        Preference currentTextColor = fragment.findPreference(loadedSettings.convertToPreferenceId(loadedSettings.keyFontColor()));
        if (currentTextColor != null)
            currentTextColor.setEnabled(!currentFontColorUseSourceCalendarColor);

        boolean currentBackgroundColorUseSourceCalendarColor = loadedSettings.backgroundColorUseSourceCalendarColor();
        Preference currentBackground = fragment.findPreference(loadedSettings.convertToPreferenceId(loadedSettings.keyBackgroundColor()));
        if (currentBackground != null)
            currentBackground.setEnabled(!currentBackgroundColorUseSourceCalendarColor);
    }

    /**
     * Loads the stored settings for the widget and element, lets the fragment apply defaults from
     * them first, then pushes every value into its preference. The listener argument is finally
     * added to the shared MyListener so it also receives changes.
     */
    public void layoutElement(LayoutElementSettingsListener listener) {
        final int widgetId = listener.getAppWidgetId();
        final Context context = listener.getContext();
        final SettingsManager.LayoutElementSettings loadedSettings = SettingsManager.getInstance().loadSetting(context, widgetId, listener.getLayoutSettingIdentifier());
        listener.getFragment().setupDefaults(loadedSettings);
        preference(listener.getTypefaceId());
        colorPicker(listener.getFontColorId(), loadedSettings.fontColor());
        // The transparency seekbar key is the color key plus "_transparency", e.g. "title_color"
        // gives "title_color_transparency"; its value is the alpha taken out of the same color.
        seekbar(listener.getFontColorId() + "_transparency", Utility.getNormalizedAlphaFromColor(loadedSettings.fontColor()));
        colorPicker(listener.getBackgroundId(), loadedSettings.backgroundColor());
        seekbar(listener.getBackgroundId() + "_transparency", Utility.getNormalizedAlphaFromColor(loadedSettings.backgroundColor()));
        checkbox(listener.getItalicId(), loadedSettings.italic());
        checkbox(listener.getBoldId(), loadedSettings.bold());
        checkbox(listener.getUnderlinedId(), loadedSettings.underlined());
        checkbox(listener.getStrikethroughId(), loadedSettings.strikeThrough());
        number(listener.getFontSizeId(), String.valueOf(loadedSettings.fontSize()));
        checkbox(listener.getFontUseSrcCalendarColorId(), loadedSettings.fontColorUseSourceCalendarColor());
        checkbox(listener.getBackgroundUseSrcCalendarColorId(), loadedSettings.backgroundColorUseSourceCalendarColor());
        ((MyListener) this.listener).addAdditionalListener(listener);
    }

    public void colorWithTransparency(ColorWithTransparency c) {
        final int widgetId = c.getAppWidgetId();
        final Context context = c.getContext();
        // loadSetting works with strings, so the default color goes in as decimal text and the
        // result is parsed back; an ARGB color such as 0xFF000000 is stored as "-16777216". Text
        // that is not an int makes Integer.valueOf throw NumberFormatException.
        int color = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, widgetId, c.getColorSetting(), String.valueOf(c.getDefaultColor())));
        // The transparency seekbar is only filled when an id is given and it is not empty.
        colorPicker(c.getColorSetting().getName(), color);
        if (c.getTransparencyPreferenceId() != null && !c.getTransparencyPreferenceId().isEmpty())
            seekbar(c.getTransparencyPreferenceId(), Utility.getNormalizedAlphaFromColor(color));
        // The use-source-calendar-color switch is optional; when present, a checked switch
        // disables the color picker and c is registered to react to later changes.
        if (c.getUseSourceCalendarColor() != null) {
            Boolean useSrcCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, widgetId, c.getUseSourceCalendarColor(), String.valueOf(c.getUseSourceCalendarColorDefault())));
            checkbox(c.getUseSourceCalendarColor().getName(), useSrcCalendarColor);
            setEnabled(c.getColorSetting().getName(), !useSrcCalendarColor);
            ((MyListener) listener).addAdditionalListener(c);
        }
    }

    /**
     * Only this helper checks the preference type, so a key naming any other kind of preference
     * returns quietly instead of throwing.
     */
    public void seekbar(String id, int value) {
        final Preference p = preferenceFragment.findPreference(id);
        if (p == null || !(p instanceof SeekBarPreference)) return;
        SeekBarPreference pref = (SeekBarPreference) p;
        pref.setOnPreferenceChangeListener(listener);
        pref.setValue(value);
    }

    /**
     * A null defaultVal leaves the switch state as it is and only attaches the listener.
     */
    public void checkbox(String key, Boolean defaultVal) {
        final SwitchPreference pref = (SwitchPreference) preferenceFragment.findPreference(key);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
        if (defaultVal != null) {
            pref.setChecked(defaultVal);
        }
    }

    /**
     * Null and -1 both mean no time; -1 is compared after unboxing. setDefaultValue sets the
     * default that the preference uses when nothing is persisted, not the current value.
     */
    public void timePicker(String id, Long value) {
        TimePreference pref = (TimePreference) preferenceFragment.findPreference(id);
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(listener);
        if (value != null && value != -1)
            pref.setDefaultValue(value);
    }

    /**
     * Sets the switch without attaching the listener; no-op when the key is absent.
     */
    public void setChecked(String id, boolean checked) {
        SwitchPreference pref = (SwitchPreference) preferenceFragment.findPreference(id);
        if (pref != null)
            pref.setChecked(checked);
    }

    public void setEnabled(String id, boolean enabled) {
        final Preference preference = preferenceFragment.findPreference(id);
        //could be null
        if (preference != null)
            preference.setEnabled(enabled);
    }

    /**
     * Enables or disables the general first-row color picker; the other updateFontColor methods do
     * the same for their own fixed key.
     */
    public void updateFontColorGeneral(boolean enabled) {
        setEnabled("first_row_color", enabled);
    }

    public void updateFontColorNow(boolean enabled) {
        setEnabled("first_row_color_now", enabled);
    }

    public void updateFontColorToday(boolean enabled) {
        setEnabled("first_row_color_today", enabled);
    }

    public void updateFontColorTomorrow(boolean enabled) {
        setEnabled("first_row_color_tomorrow", enabled);
    }

    public void updateFontColorCompleted(boolean enabled) {
        setEnabled("first_row_color_completed", enabled);
    }

    /**
     * A true argument disables the title font, size, bold, color and use-calendar-color
     * preferences for the now state, and false enables them all again.
     */
    public void updateStateOfDependentSettingsForTitleNow(boolean calendarColorSettingValue) {
        setEnabled("first_row_font_now", !calendarColorSettingValue);
        setEnabled("first_row_font_size_now", !calendarColorSettingValue);
        setEnabled("first_row_bold_now", !calendarColorSettingValue);
        setEnabled("first_row_color_now", !calendarColorSettingValue);
        setEnabled("first_row_use_calendar_color_now", !calendarColorSettingValue);
    }

    public void updateStateOfDependentSettingsForTitleToday(boolean calendarColorSettingValue) {
        setEnabled("first_row_font_today", !calendarColorSettingValue);
        setEnabled("first_row_font_size_today", !calendarColorSettingValue);
        setEnabled("first_row_bold_today", !calendarColorSettingValue);
        setEnabled("first_row_color_today", !calendarColorSettingValue);
        setEnabled("first_row_use_calendar_color_today", !calendarColorSettingValue);
    }

    public void updateStateOfDependentSettingsForTitleTomorrow(boolean calendarColorSettingValue) {
        setEnabled("first_row_font_tomorrow", !calendarColorSettingValue);
        setEnabled("first_row_font_size_tomorrow", !calendarColorSettingValue);
        setEnabled("first_row_bold_tomorrow", !calendarColorSettingValue);
        setEnabled("first_row_color_tomorrow", !calendarColorSettingValue);
        setEnabled("first_row_use_calendar_color_tomorrow", !calendarColorSettingValue);
    }

    /**
     * The completed state also disables the strikethrough switch, which the other title states
     * lack.
     */
    public void updateStateOfDependentSettingsForTitleCompleted(boolean calendarColorSettingValue) {
        setEnabled("first_row_font_completed", !calendarColorSettingValue);
        setEnabled("first_row_font_size_completed", !calendarColorSettingValue);
        setEnabled("first_row_bold_completed", !calendarColorSettingValue);
        setEnabled("first_row_color_completed", !calendarColorSettingValue);
        setEnabled("first_row_use_calendar_color_completed", !calendarColorSettingValue);
        setEnabled("first_row_strikethrough_completed", !calendarColorSettingValue);
    }

    /**
     * Second-row variant: covers font size, color, font and bold, but has no use-calendar-color
     * key.
     */
    public void updateStateOfDependentSettingsForDetailsNow(boolean calendarColorSettingValue) {
        setEnabled("second_row_font_size_now", !calendarColorSettingValue);
        setEnabled("second_row_color_now", !calendarColorSettingValue);
        setEnabled("second_row_font_now", !calendarColorSettingValue);
        setEnabled("second_row_bold_now", !calendarColorSettingValue);
    }

    public void updateStateOfDependentSettingsForDetailsToday(boolean calendarColorSettingValue) {
        setEnabled("second_row_font_size_today", !calendarColorSettingValue);
        setEnabled("second_row_color_today", !calendarColorSettingValue);
        setEnabled("second_row_font_today", !calendarColorSettingValue);
        setEnabled("second_row_bold_today", !calendarColorSettingValue);
    }

    public void updateStateOfDependentSettingsForDetailsTomorrow(boolean calendarColorSettingValue) {
        setEnabled("second_row_font_size_tomorrow", !calendarColorSettingValue);
        setEnabled("second_row_color_tomorrow", !calendarColorSettingValue);
        setEnabled("second_row_font_tomorrow", !calendarColorSettingValue);
        setEnabled("second_row_bold_tomorrow", !calendarColorSettingValue);
    }

    /**
     * Completed details also include the second-row strikethrough switch.
     */
    public void updateStateOfDependentSettingsForDetailsCompleted(boolean calendarColorSettingValue) {
        setEnabled("second_row_font_size_completed", !calendarColorSettingValue);
        setEnabled("second_row_color_completed", !calendarColorSettingValue);
        setEnabled("second_row_strikethrough_completed", !calendarColorSettingValue);
        setEnabled("second_row_font_completed", !calendarColorSettingValue);
        setEnabled("second_row_bold_completed", !calendarColorSettingValue);
    }
}

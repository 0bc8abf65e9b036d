/*
 * Turns changes from a layout element's preference screen into saved layout settings for one
 * widget. Preference ids are derived from an empty settings object for the element's identifier.
 * The transparency sliders use the font colour or background id followed by "_transparency".
 * onPreferenceChange finds which id the changed key matches and sets that single attribute on a
 * fresh settings object, then saves it through SettingsManager. Along the way it keeps dependent
 * preferences in step: colour pickers move their transparency slider, and the
 * source-calendar-colour switches enable or disable the matching picker.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;
import android.preference.Preference;

import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.utility.Utility;

public class LayoutElementSettingsListener implements Preference.OnPreferenceChangeListener {

    private final int appWidgetId;

    private final BasePreferenceFragment fragment;

    private final Context context;

    private final LayoutSettingIdentifier settingIdentifier;

    /**
     * Holds no stored values; it is only used to turn the element's setting keys into preference
     * ids.
     */
    private SettingsManager.LayoutElementSettings settings;

    public LayoutElementSettingsListener(Context context, final BasePreferenceFragment fragment, int appWidgetId, LayoutSettingIdentifier settingIdentifier) {
        this.appWidgetId = appWidgetId;
        this.fragment = fragment;
        this.context = context;
        this.settingIdentifier = settingIdentifier;
        this.settings = SettingsManager.createEmptySettings(settingIdentifier);

    }

    /**
     * Each id getter passes the element's key for one attribute through convertToPreferenceId.
     */
    public String getFontSizeId() {
        return settings.convertToPreferenceId(settings.keyFontSize());
    }

    public String getFontColorId() {
        return settings.convertToPreferenceId(settings.keyFontColor());
    }

    public String getBackgroundId() {
        return settings.convertToPreferenceId(settings.keyBackgroundColor());
    }

    public String getItalicId() {
        return settings.convertToPreferenceId(settings.keyItalic());
    }

    public String getBoldId() {
        return settings.convertToPreferenceId(settings.keyBold());
    }

    public String getStrikethroughId() {
        return settings.convertToPreferenceId(settings.keyStrikeThrough());
    }

    public String getUnderlinedId() {
        return settings.convertToPreferenceId(settings.keyUnderlined());
    }

    public String getTypefaceId() {
        return settings.convertToPreferenceId(settings.keyTypeface());
    }

    public String getFontUseSrcCalendarColorId() {
        return settings.convertToPreferenceId(settings.keyFontUseSourceCalendarColor());
    }

    public String getBackgroundUseSrcCalendarColorId() {
        return settings.convertToPreferenceId(settings.keyBackgroundUseSourceCalendarColor());
    }


    @Override
    public boolean onPreferenceChange(final Preference preference, Object value) {
        // A fresh empty element on each call, so save receives only the attribute of the
        // preference that changed.
        SettingsManager.LayoutElementSettings newElement = SettingsManager.createEmptySettings(settingIdentifier);

        // The test is endsWith, so a preference key matches when it equals the full id or any
        // suffix of it; the first branch that matches wins.
        if (getFontColorId().endsWith(preference.getKey())) {
            // Colour and font size values are cast to Integer, so any other type throws
            // ClassCastException.
            Integer newValue = (Integer) value;
            newElement.setFontColor(newValue);

            // update transparency preference if it exists
            SeekBarPreference transparencyPreference = (SeekBarPreference) fragment.findPreference(getFontColorId() + "_transparency");
            if (transparencyPreference != null) {
                // Keeps the slider in step with the alpha of the colour that was just picked.
                int transparency = Utility.getNormalizedAlphaFromColor(newValue);
                transparencyPreference.setValue(transparency);
            }
        }
        else if ( (getFontColorId() + "_transparency").endsWith(preference.getKey())) {
            //FONT TRANSPARENCY change
            SettingsManager.LayoutElementSettings existingSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, settingIdentifier);
            // Defaults are filled in before the colour is read, so an element that was never
            // customised still yields a colour.
            fragment.setupDefaults(existingSettings);

            int stored = existingSettings.fontColor();

            // The colour channels come from the stored font colour, and the slider value replaces
            // its alpha.
            int newColorWithTransparency = Utility.getColorWithNormalizedAlpha(stored, value.toString());

            newElement.setFontColor(newColorWithTransparency);
        }
        else if ( (getBackgroundId() + "_transparency").endsWith(preference.getKey())) {
            //BACKGROUND TRANSPARENCY change
            SettingsManager.LayoutElementSettings existingSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, settingIdentifier);
            // Same default filling as in the font branch, here for the stored background colour.
            fragment.setupDefaults(existingSettings);

            int stored = existingSettings.backgroundColor();

            int newColorWithTransparency = Utility.getColorWithNormalizedAlpha(stored, value.toString());

            // Only the background colour is set; the slider itself is not saved separately.
            newElement.setBackgroundColor(newColorWithTransparency);
        }
        else if (getFontSizeId().endsWith(preference.getKey())) {
            newElement.setFontSize((Integer) value);
        }
        else if (getBackgroundId().endsWith(preference.getKey())) {
            Integer newValue = (Integer)value;
            newElement.setBackgroundColor(newValue);

            // update transparency preference if it exists
            SeekBarPreference transparencyPreference = (SeekBarPreference) fragment.findPreference(getBackgroundId() + "_transparency");
            if (transparencyPreference != null) {
                int transparency = Utility.getNormalizedAlphaFromColor(newValue);
                transparencyPreference.setValue(transparency);
            }
        }
        else if (getItalicId().endsWith(preference.getKey())) {
            // Parsed through toString, so both a Boolean and the strings "true" or "false" work;
            // any other text gives false.
            newElement.setItalic( Boolean.valueOf(value.toString()) );
        }
        else if (getBoldId().endsWith(preference.getKey())) {
            newElement.setBold( Boolean.valueOf(value.toString()) );
        }
        else if (getStrikethroughId().endsWith(preference.getKey())) {
            newElement.setStrikeThrough( Boolean.valueOf(value.toString()) );
        }
        else if (getUnderlinedId().endsWith(preference.getKey())) {
            newElement.setUnderlined( Boolean.valueOf(value.toString()) );
        }
        else if (getTypefaceId().endsWith(preference.getKey())) {
            newElement.setTypeface( value.toString() );
        }
        else if (getFontUseSrcCalendarColorId().endsWith(preference.getKey())) {
            // When checked, the font colour picker is disabled, since the colour then comes from
            // the source calendar.
            boolean checked = Boolean.valueOf(value.toString());
            newElement.setFontUseSourceCalendarColor( checked );

            Preference pr = fragment.findPreference(getFontColorId());

            if (pr != null) {
                pr.setEnabled(!checked);
            }
        }
        else if (getBackgroundUseSrcCalendarColorId().endsWith(preference.getKey())) {
            // Same handling for the background: when checked, the background colour picker is
            // disabled.
            boolean checked = Boolean.valueOf(value.toString());
            newElement.setBackgroundUseSourceCalendarColor( checked );

            Preference pr = fragment.findPreference(getBackgroundId());

            if (pr != null) {
                pr.setEnabled(!checked);
            }
        }
        else {
            // Nothing is saved, and the preference keeps its old value.
            return false; // event not handled
        }

        // Uses the preference's context rather than the stored context field.
        SettingsManager.getInstance().save(preference.getContext(), appWidgetId, newElement);


        return true;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public Context getContext() {
        return context;
    }

    public LayoutSettingIdentifier getLayoutSettingIdentifier() {
        return settingIdentifier;
    }

    public BasePreferenceFragment getFragment() {
        return fragment;
    }
}

/*
 * Edits font, size, colour, bold, strikethrough and a use-default switch for either the title row
 * or the details row of events, optionally for one time group (Now, Today, Tomorrow or Completed).
 * onCreate reads the row and the group from the hosting activity's intent. initSettings inflates
 * the shared preference screen, sets the category title and calls loadSettings. loadSettings first
 * runs initData, which picks the layout identifier and the use-default setting and removes options
 * that do not apply. Then updateKeys renames the remaining generic keys to row- and group-specific
 * ones, and every later lookup uses those renamed keys.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;

public class EventTitleAndDetailsSettingsFragment extends BasePreferenceFragment {
    /**
     * Intent extra keys: the first carries an ElementType and the second an EventHappen. Both are
     * read as Serializable in onCreate.
     */
    public static String ELEMENT_TYPE_KEY = "EVENT_TITLE_SETTINGS.ELEMENT_TYPE_KEY";
    public static String HAPPEN_WHEN_KEY = "EVENT_TITLE_SETTINGS.HAPPEN_WHEN_KEY";
    /**
     * Identifier for the group-specific layout settings, built in initData from parentIdentifier
     * plus the group flag.
     */
    LayoutSettingIdentifier layoutSettingIdentifier;
    ElementType element = ElementType.Title;
    EventHappen when;
    /**
     * Renamed preference keys filled by updateKeys. A key stays empty when its preference was
     * removed before the renaming.
     */
    String keyUseDefault = "";
    String keyfont = "";
    String keySize = "";
    String keyUseCalendarColor = "";
    String keyColor = "";
    String keyBold = "";
    String keyStrikethrough = "";
    /**
     * Row prefix for renamed keys: first_row for titles and second_row for details.
     */
    private String key = "first_row";
    GeneralLayoutElements parentIdentifier = GeneralLayoutElements.Title;
    /**
     * Setting that holds the use-default switch for the chosen row and group. It stays null when
     * no matching group is given.
     */
    SimpleLayoutSettings useDefaultIdentifier = null;
    /**
     * useCalendarColor is loaded only for titles, so details keep false.
     */
    boolean parentUseCalendarColor = false;
    boolean useCalendarColor = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are optional. Without them the fragment edits the title row with no group.
        if (getActivity().getIntent().hasExtra(ELEMENT_TYPE_KEY)) {
            element = (ElementType) getActivity().getIntent().getSerializableExtra(ELEMENT_TYPE_KEY);
        }
        if (getActivity().getIntent().hasExtra(HAPPEN_WHEN_KEY)) {
            when = (EventHappen) getActivity().getIntent().getSerializableExtra(HAPPEN_WHEN_KEY);
        }
        // Details change both the key prefix and the general layout element they inherit from.
        if (element == ElementType.Details) {
            key = "second_row";
            parentIdentifier = GeneralLayoutElements.AppointmentDetails;
        }

        // The fields are set before super.onCreate, so anything the superclass runs during
        // creation sees the chosen row and group.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.event_title_settings);
        // The category title is set before loadSettings removes any preferences from the category.
        setupTitle();
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    private void setupTitle() {
        // Picks the category heading. The row chooses the title or details string family, and the
        // group chooses the Now, Today, Tomorrow or Completed variant. Any other group, including
        // none, gets the general heading.
        PreferenceCategory prefCat = (PreferenceCategory) findPreference("preference_category_id");
        if (prefCat == null)
            return;
        prefCat.setTitle(element == ElementType.Title ?
                (when == EventHappen.Now ? getString(R.string.preference_group_calendar_title_area_now) :
                        (when == EventHappen.Today ? getString(R.string.preference_group_calendar_title_area_today)
                                : (when == EventHappen.Tomorrow ? getString(R.string.preference_group_calendar_title_area_tomorrow) :
                                                (when == EventHappen.Completed ? getString(R.string.preference_group_calendar_title_area_completed)
                                                : getString(R.string.preference_group_calendar_title_area) )))) :

                (when == EventHappen.Now ? getString(R.string.preference_group_calendar_details_area_now)
                        : (when == EventHappen.Today ? getString(R.string.preference_group_calendar_details_area_today) :
                                (when == EventHappen.Tomorrow ? getString(R.string.preference_group_calendar_details_area_tomorrow) :
                                                (when == EventHappen.Completed ? getString(R.string.preference_group_calendar_details_area_completed)
                                                : getString(R.string.preference_group_calendar_details_area))))));
    }

    /**
     * Removes a preference only from the category preference_category_id, and only when both are
     * found, so absent keys or repeated calls do nothing.
     */
    private void deletePreference(String preferenceKey) {
        Preference p = findPreference(preferenceKey);
        PreferenceCategory prefCat = (PreferenceCategory) findPreference("preference_category_id");
        if (prefCat != null && p != null) {
            prefCat.removePreference(p);
        }
    }

    private void initData() {
        // The general calendar-colour setting is the default, and each group-specific setting
        // falls back to it when unset. For example, with no Today value stored and the general
        // flag true, Today also reads true.
        parentUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorGeneral, Boolean.FALSE.toString()));

        if (element == ElementType.Title) {
            useCalendarColor = parentUseCalendarColor;
            if (when == EventHappen.Now) {
                useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorNow, String.valueOf(parentUseCalendarColor)));
            } else if (when == EventHappen.Today) {
                useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorToday, String.valueOf(parentUseCalendarColor)));
            } else if (when == EventHappen.Tomorrow) {
                useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorTomorrow, String.valueOf(parentUseCalendarColor)));
            } else if (when == EventHappen.Completed) {
                useCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorCompleted, String.valueOf(parentUseCalendarColor)));
            }
        }

        // Completed is checked first and keeps the strikethrough option. Now, Today and Tomorrow
        // remove it. With no matching group, both the use-default switch and strikethrough are
        // removed, and the identifier is the general element itself.
        if (when.isCompleted()) {
            layoutSettingIdentifier = new BuilderDefault(null).property(parentIdentifier).isCompleted(true).build();
            useDefaultIdentifier = SimpleLayoutSettings.TitleUseDefaultForCompleted;
            if (element == ElementType.Details) {
                useDefaultIdentifier = SimpleLayoutSettings.DetailsUseDefaultForCompleted;
            }
        } else if (when.now()) {
            layoutSettingIdentifier = new BuilderDefault(null).property(parentIdentifier).isNow(true).build();
            useDefaultIdentifier = SimpleLayoutSettings.TitleUseDefaultForNow;
            if (element == ElementType.Details) {
                useDefaultIdentifier = SimpleLayoutSettings.DetailsUseDefaultForNow;
            }
            deletePreference("strikethrough");
        } else if (when.today()) {
            layoutSettingIdentifier = new BuilderDefault(null).property(parentIdentifier).isToday(true).build();
            useDefaultIdentifier = SimpleLayoutSettings.TitleUseDefaultForToday;
            if (element == ElementType.Details) {
                useDefaultIdentifier = SimpleLayoutSettings.DetailsUseDefaultForToday;
            }
            deletePreference("strikethrough");
        } else if (when.tomorrow()) {
            layoutSettingIdentifier = new BuilderDefault(null).property(parentIdentifier).isTomorrow(true).build();
            useDefaultIdentifier = SimpleLayoutSettings.TitleUseDefaultForTomorrow;
            if (element == ElementType.Details) {
                useDefaultIdentifier = SimpleLayoutSettings.DetailsUseDefaultForTomorrow;
            }
            deletePreference("strikethrough");
        } else {
            layoutSettingIdentifier = new BuilderDefault(null).property(parentIdentifier).build();
            useDefaultIdentifier = null;
            deletePreference("use_default");
            deletePreference("strikethrough");
        }
    }

    private void isEnabled(String key, boolean enabled) {
        Preference p = findPreference(key);
        if (p != null) {
            p.setEnabled(enabled);
        }
    }

    @Override
    public void loadSettings() {
        initData();
        // Details have no calendar-colour option, so that preference is removed before the keys
        // are renamed.
        if (element == ElementType.Details) {
            deletePreference("use_calendar_color");
        }
        // Renaming must follow all removals, which is why removed preferences leave their key
        // fields empty.
        updateKeys();

        // Defaults to true, and the stored value is also read with a default of true. When a
        // use-default setting exists and is on, the font, size, calendar-colour, colour, bold and
        // strikethrough preferences are disabled.
        boolean useDefault = true;
        if (useDefaultIdentifier != null) {
            useDefault = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, useDefaultIdentifier, "true"));
            settingsHelper.checkbox(keyUseDefault, useDefault);
            isEnabled(keyfont, !useDefault);
            isEnabled(keySize, !useDefault);
            isEnabled(keyUseCalendarColor, !useDefault);
            isEnabled(keyColor, !useDefault);
            isEnabled(keyBold, !useDefault);
            isEnabled(keyStrikethrough, !useDefault);

        }

        // The group-specific values are loaded and merged with the general values of the parent
        // element, and the merged result fills the widgets below.
        SettingsManager.LayoutElementSettings general = SettingsManager.getInstance().loadSetting(context, appWidgetId, parentIdentifier);
        SettingsManager.LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, layoutSettingIdentifier);
        settings.merge(general, false);

        settingsHelper.preference(keyUseDefault);
        settingsHelper.preference(keyfont);
        settingsHelper.preference(keySize);
        settingsHelper.preference(keyUseCalendarColor);
        settingsHelper.preference(keyColor);
        settingsHelper.preference(keyBold);
        settingsHelper.preference(keyStrikethrough);
        settingsHelper.setChecked(keyBold, settings.bold());
        settingsHelper.setChecked(keyStrikethrough, settings.strikeThrough());
        settingsHelper.setChecked(keyUseDefault, useDefault);
        settingsHelper.seekbar(keySize, settings.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary(keyfont, settings.typeface());
        settingsHelper.colorPickerValue(keyColor, settings.fontColor());
        settingsHelper.setChecked(keyUseCalendarColor, useCalendarColor);
        // The colour picker ends up disabled when the calendar colour is used, or when a
        // use-default setting exists and is on. For example, Today with use-default true and
        // calendar colour false gives a disabled picker.
        settingsHelper.setEnabled(keyColor, !useCalendarColor);
        isEnabled(keyColor, !(useCalendarColor || (useDefaultIdentifier != null && useDefault)));

    }

    /**
     * Maps the group to the suffix used in renamed keys. No group, or any other value, yields an
     * empty suffix.
     */
    private String getSuffix() {
        if (when == EventHappen.Now) {
            return "_now";
        } else if (when == EventHappen.Today) {
            return "_today";
        } else if (when == EventHappen.Tomorrow) {
            return "_tomorrow";
        } else if (when == EventHappen.Completed) {
            return "_completed";
        }
        return "";
    }

    /**
     * Renames each generic preference key to prefix_key_suffix and records it; for example,
     * details for Today turn font into second_row_font_today. Lookups use the generic names, so a
     * second call finds nothing and keeps the keys recorded earlier.
     */
    private void updateKeys() {
        Preference preference = findPreference("font");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyfont = preference.getKey();
        }

        preference = findPreference("font_size");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keySize = preference.getKey();
        }

        preference = findPreference("use_default");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyUseDefault = preference.getKey();
        }

        preference = findPreference("color");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyColor = preference.getKey();
        }

        preference = findPreference("use_calendar_color");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyUseCalendarColor = preference.getKey();
        }

        preference = findPreference("bold");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyBold = preference.getKey();
        }

        preference = findPreference("strikethrough");
        if (preference != null) {
            preference.setKey(key + "_" + preference.getKey() + getSuffix());
            keyStrikethrough = preference.getKey();
        }
    }

    /**
     * Returns the row prefix, not a full preference key.
     */
    protected String getKey() {
        return key;
    }

    /**
     * Which row of an event the fragment edits, chosen from the intent in onCreate.
     */
    public enum ElementType {
        Title, Details
    }
}

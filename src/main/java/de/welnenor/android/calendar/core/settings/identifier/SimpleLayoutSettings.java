package de.welnenor.android.calendar.core.settings.identifier;

/**
 * Keys are the prefix plus the setting name, e.g. SeparatorColor gives
 * "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayoutSettings_separator_color". Changing
 * the prefix or any name changes which stored value is read.
 */
public enum SimpleLayoutSettings implements SimpleSettingIdentifier {
    SeparatorColor("separator_color"),
    TitleUseDefaultForNow("title_now_use_default"),
    TitleUseDefaultForToday("title_today_use_default"),
    TitleUseDefaultForTomorrow("title_tomorrow_use_default"),
    TitleUseDefaultForCompleted("title_completed_use_default"),
    DetailsUseDefaultForNow("details_now_use_default"),
    DetailsUseDefaultForToday("details_today_use_default"),
    DetailsUseDefaultForTomorrow("details_tomorrow_use_default"),
    DetailsUseDefaultForCompleted("details_completed_use_default");

    private final String settingName;

    private SimpleLayoutSettings(String settingName) {
        this.settingName = settingName;
    }

    @Override
    public String getIdentifier() {
        return "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayoutSettings_" + this.settingName;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}

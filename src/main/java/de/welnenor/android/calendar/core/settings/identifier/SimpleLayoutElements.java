/*
 * One layout element of the simple layout, keyed under its own prefix. getName gives
 * "date_info_for_day_mode", while getIdentifier and toString give the prefixed key.
 */
package de.welnenor.android.calendar.core.settings.identifier;

/**
 * DateInformationForDayMode gives
 * "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayoutElements_date_info_for_day_mode".
 * Renaming it changes the stored key.
 */
public enum SimpleLayoutElements implements LayoutSettingIdentifier {
    DateInformationForDayMode("date_info_for_day_mode");

    private final String uiElementName;

    private SimpleLayoutElements(String uiElementName) {
        this.uiElementName = uiElementName;
    }

    @Override
    public String getIdentifier() {
        return "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayoutElements_" + this.uiElementName;
    }

    @Override
    public String getName() {
        return this.uiElementName;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}

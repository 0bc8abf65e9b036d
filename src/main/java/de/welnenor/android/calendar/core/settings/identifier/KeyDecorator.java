/*
 * Makes a settings key from any name given at runtime, using the same prefix-plus-name scheme as
 * the enums. The name is not checked, so equal names give equal keys.
 */
package de.welnenor.android.calendar.core.settings.identifier;

/**
 * Builds a key from any string: "x" gives "de.welnenor.android.calendar.Settings.KeyDecorator_x".
 */
public class KeyDecorator implements SimpleSettingIdentifier {
    private final String settingName;

    public KeyDecorator(String property) {
        this.settingName = property;
    }

    @Override
    public String getIdentifier() {
        return "de.welnenor.android.calendar.Settings.KeyDecorator_" + this.settingName;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}

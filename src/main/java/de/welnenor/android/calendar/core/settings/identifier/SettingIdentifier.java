package de.welnenor.android.calendar.core.settings.identifier;

/**
 * This interface is used for identifying settings.
 *
 * It defines a method returning a String representation identifying the respective setting.
 */
public interface SettingIdentifier {
    /**
     * Returns the identifier that is used for identifying the associated setting.
     * @return String an unique representation of the associated setting
     */
    String getIdentifier();
}

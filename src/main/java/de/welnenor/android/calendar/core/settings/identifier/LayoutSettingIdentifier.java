package de.welnenor.android.calendar.core.settings.identifier;

/**
 * Identifies a setting of a layout element that also has a name.
 */
public interface LayoutSettingIdentifier extends SettingIdentifier {
    /**
     * Returns the name of the element
     */
    String getName();
}

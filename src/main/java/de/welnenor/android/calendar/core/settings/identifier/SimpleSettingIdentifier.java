package de.welnenor.android.calendar.core.settings.identifier;

/**
 * The SimpleSettingIdentifier is used for identifying simple settings.
 *
 * The implementing enums use their fully qualified class name as prefix of the identifier.
 */
public interface SimpleSettingIdentifier extends SettingIdentifier {

}

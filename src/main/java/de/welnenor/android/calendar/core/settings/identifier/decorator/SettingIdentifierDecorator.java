package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

/**
 * The SettingIdentifierDecorator allows to decorate a LayoutSettingIdentifier thus
 * creating a new setting.
 *
 * Implementations append a key to the identifier of the decorated element, e.g. to
 * distinguish between different event states (now, today,...).
 */
public interface SettingIdentifierDecorator extends LayoutSettingIdentifier {

}

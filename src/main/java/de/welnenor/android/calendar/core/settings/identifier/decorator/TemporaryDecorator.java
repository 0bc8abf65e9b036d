/*
 * Appends "_temporary" to the wrapped element's key, so Title gives "..._title_temporary"; getName
 * returns an empty string.
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class TemporaryDecorator extends AbstractDecorator {

    public TemporaryDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_temporary";
    }
}

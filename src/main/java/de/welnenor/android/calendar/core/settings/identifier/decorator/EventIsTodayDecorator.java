/*
 * Appends "_today" to the wrapped element's key, so Location gives
 * "de.welnenor.android.calendar.Settings.GeneralLayoutElements_location_today"; getName returns an
 * empty string.
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class EventIsTodayDecorator extends AbstractDecorator {

    public EventIsTodayDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_today";
    }
}

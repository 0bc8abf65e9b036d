/*
 * Appends "_tomorrow" to the wrapped element's key, so Title gives
 * "de.welnenor.android.calendar.Settings.GeneralLayoutElements_title_tomorrow"; getName returns an
 * empty string.
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class EventIsTomorrowDecorator extends AbstractDecorator {

    public EventIsTomorrowDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_tomorrow";
    }
}

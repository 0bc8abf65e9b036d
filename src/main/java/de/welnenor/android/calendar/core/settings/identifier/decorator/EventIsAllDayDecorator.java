/*
 * Wraps a layout element and appends "_allday" to its key, for example GeneralLayoutElements Title
 * becomes "..._title_allday"; getName returns an empty string.
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class EventIsAllDayDecorator extends AbstractDecorator {

    public EventIsAllDayDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_allday";
    }
}

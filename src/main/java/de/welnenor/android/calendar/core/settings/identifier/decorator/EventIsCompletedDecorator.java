/*
 * Appends "_completed" to the wrapped element's key, so Title gives
 * "de.welnenor.android.calendar.Settings.GeneralLayoutElements_title_completed"; getName returns
 * an empty string.
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class EventIsCompletedDecorator extends AbstractDecorator {

    public EventIsCompletedDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_completed";
    }
}

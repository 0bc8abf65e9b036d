/*
 * Appends "_now" to the wrapped key, and can wrap another decorator: wrapping
 * TemporaryDecorator(Title) gives "..._title_temporary_now".
 */
package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

public class EventIsNowDecorator extends AbstractDecorator {

    public EventIsNowDecorator(LayoutSettingIdentifier identifier) {
        super(identifier);
    }

    @Override
    public String getIdentifier() {
        return this.getLayoutElement().getIdentifier() + "_now";
    }
}

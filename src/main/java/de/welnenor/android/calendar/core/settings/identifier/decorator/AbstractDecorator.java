package de.welnenor.android.calendar.core.settings.identifier.decorator;

import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SettingIdentifier;

/**
 * Base class of the decorators, holding the decorated element.
 *
 * Sub classes override <code>getIdentifier()</code> and extend the identifier returned by
 * <code>getLayoutElement()</code>.
 */
public abstract class AbstractDecorator implements SettingIdentifierDecorator {
    /**
     * Decorators can wrap each other: wrapping Title in all-day, then in now, gives
     * "..._title_allday_now". The wrapping order determines the key.
     */
    SettingIdentifier element;

    public AbstractDecorator(LayoutSettingIdentifier element) {
        this.element = element;
    }

    protected SettingIdentifier getLayoutElement() {
        return this.element;
    }

    /**
     * The wrapped element's name is not passed through.
     */
    @Override
    public String getName() {
        return "";
    }
}

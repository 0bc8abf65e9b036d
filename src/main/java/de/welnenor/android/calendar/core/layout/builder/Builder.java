/*
 * A fluent interface for choosing how one event row is laid out. Setters return a Builder so calls
 * can be chained, and matching getters read the timing and completion flags back. build() turns
 * the recorded flags into a LayoutSettingIdentifier, and the other methods produce the detail
 * line, the state text, the time text and whether a badge is shown.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

import java.text.SimpleDateFormat;

public interface Builder {

    /**
     * The three layout kinds a builder can serve.
     */
    enum LAYOUT_TYPE {
        SIMPLE,
        INLINE,
        AGENDA
    }

    /**
     * Sets the base layout identifier that build() starts from.
     */
    Builder property(LayoutSettingIdentifier element);

    Builder isToday(boolean value);

    boolean isToday();

    Builder isNow(boolean value);

    boolean isNow();

    boolean isCurrentlyHappening();

    Builder isTomorrow(boolean value);

    boolean isTomorrow();

    Builder isCompleted(boolean isCompleted);

    boolean isCompleted();

    Builder isAllDay(boolean value);

    LayoutSettingIdentifier build();

    String buildEventDetails(Context context, Event event, final SimpleDateFormat dateFormat, final SimpleDateFormat timeFormat);

    String buildEventState(final Context context, final Event event);

    String getTimeString(Context context, Event event);

    boolean hasBadge(Context context, Event event);
}

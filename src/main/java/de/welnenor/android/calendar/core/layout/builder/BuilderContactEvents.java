/*
 * Wraps another Builder for contact events. Every flag setter and getter, build() and
 * getTimeString go to the wrapped builder, and chained calls return this wrapper. Only the detail
 * text, the state text and the badge decision are computed here. They depend on the widget
 * settings, on the wrapped builder's today and now answers, and on whether the event is a
 * birthday.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.ContactsBirthdayEvent;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

import java.text.SimpleDateFormat;

public class BuilderContactEvents implements Builder {

    /**
     * Receives every flag call. Its isToday and isNow answers decide the badge and the texts
     * below.
     */
    Builder builder;
    WidgetInstanceSettings settings;
    Context context;
    /**
     * Taken from the event once, at construction.
     */
    final EventHappen when;
    final Event event;

    /**
     * The context argument is not stored, so the context field keeps its default.
     */
    public BuilderContactEvents(Builder builder, final Context context, WidgetInstanceSettings settings, ContactsEvent e) {
        this.settings = settings;
        this.when = e.when();
        this.event = e;
        this.builder = builder;
    }

    /**
     * Returns this rather than the inner builder's result, so later calls in the chain still pass
     * through the wrapper.
     */
    @Override
    public Builder property(LayoutSettingIdentifier element) {
        builder.property(element);
        return this;
    }

    @Override
    public Builder isToday(boolean value) {
        builder.isToday(value);
        return this;
    }

    @Override
    public boolean isToday() {
        return builder.isToday();
    }

    @Override
    public Builder isNow(boolean value) {
        builder.isNow(value);
        return this;
    }

    @Override
    public boolean isNow() {
        return builder.isNow();
    }

    @Override
    public boolean isCurrentlyHappening() {
        return builder.isCurrentlyHappening();
    }

    @Override
    public Builder isTomorrow(boolean value) {
        builder.isTomorrow(value);
        return this;
    }

    @Override
    public boolean isTomorrow() {
        return builder.isTomorrow();
    }

    @Override
    public Builder isCompleted(boolean isCompleted) {
        builder.isCompleted(isCompleted);
        return this;
    }

    @Override
    public boolean isCompleted() {
        return builder.isCompleted();
    }

    @Override
    public Builder isAllDay(boolean value) {
        builder.isAllDay(value);
        return this;
    }

    @Override
    public LayoutSettingIdentifier build() {
        return builder.build();
    }

    @Override
    public String buildEventDetails(Context context, Event event, final SimpleDateFormat dateFormat, final SimpleDateFormat timeFormat) {
        // A single-line layout has no room for details, so the text is empty whatever the event
        // state.
        if (settings.isUseSinglelineLayout())
            return "";

        // Without a badge the location is shown. With a badge, a birthday keeps its location in
        // the details while any other contact event shows nothing there.
        if(!hasBadge(context, event))
            return event.getLocation();
        else if((isToday() || isNow()) && !(event instanceof ContactsBirthdayEvent))
            return "";
        else if((isToday() || isNow()) && event instanceof ContactsBirthdayEvent)
            return event.getLocation();

        return event.getLocation();
    }

    @Override
    public String buildEventState(Context context, Event event) {
        // The state text appears only when a badge is shown. Birthdays get a fixed label and other
        // contact events get their location.
        if(!hasBadge(context, event))
            return "";

        if(event instanceof ContactsBirthdayEvent)
            return context.getString(R.string.contacts_event_birthday);

        return event.getLocation();

    }

    @Override
    public String getTimeString(Context context, Event event) {
        return builder.getTimeString(context, event);
    }

    @Override
    public boolean hasBadge(Context context, Event event) {
        // Ignores the event argument. The badge depends only on the badge setting and on the
        // wrapped builder's today or now state.
        return settings.isUseBadge() && (isToday() || isNow());
    }
}

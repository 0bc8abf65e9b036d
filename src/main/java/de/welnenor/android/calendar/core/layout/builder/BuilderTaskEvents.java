package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;

import java.text.SimpleDateFormat;

/**
 * Wraps another Builder for task events. All layout configuration, build() and getTimeString go to
 * the wrapped builder. Details and state come from a separate builder chosen by display mode, and
 * simple single-line wins if both modes are set. With neither mode set, or for an event happening
 * now, both methods return an empty string. Task events never report a badge.
 */
public class BuilderTaskEvents implements Builder {

    /**
     * Stays null when neither simple display mode is enabled, which makes details and state always
     * empty.
     */
    BuilderDefault builderForDetails = null;

    Builder builder;

    public BuilderTaskEvents(final Builder decorator, final WidgetInstanceSettings settings) {
        builder = decorator;
        if (settings.isSimpleSingleDisplayMode()) {
            builderForDetails = new BuilderForSimpleSingleLine(settings);
        } else if (settings.isSimpleDisplayMode()) {
            builderForDetails = new BuilderSimple(settings);
        }
    }


    @Override
    public Builder property(final LayoutSettingIdentifier property) {
        return builder.property(property);
    }

    @Override
    public Builder isToday(final boolean b) {
        return builder.isToday(b);
    }

    @Override
    public boolean isToday() {
        return builder.isToday();
    }

    @Override
    public Builder isNow(final boolean b) {
        return builder.isNow(b);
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
    public Builder isTomorrow(final boolean b) {
        return builder.isTomorrow(b);
    }

    @Override
    public boolean isTomorrow() {
        return builder.isTomorrow();
    }

    @Override
    public Builder isCompleted(final boolean b) {
        return builder.isCompleted(b);
    }

    @Override
    public boolean isCompleted() {
        return builder.isCompleted();
    }

    @Override
    public Builder isAllDay(final boolean b) {
        return builder.isAllDay(b);
    }

    @Override
    public LayoutSettingIdentifier build() {
        return builder.build();
    }

    @Override
    public boolean hasBadge(final Context context, final Event event) {
        return false;
    }

    @Override
    public String buildEventDetails(final Context context, final Event event, final SimpleDateFormat mFormatDate, final SimpleDateFormat mFormatTime) {
        if (builderForDetails != null) {
            if (!event.when().now()) {
                return builderForDetails.buildEventDetails(context, event, mFormatDate, mFormatTime);
            } else {
                return "";
            }
        }
        return "";
    }

    @Override
    public String buildEventState(final Context context, final Event event) {
        if (builderForDetails != null) {
            if (!event.when().now()) {
                // The details builder is never configured through the wrapped builder's setters,
                // so its happens-state is taken from the event right before its state is asked
                // for.
                builderForDetails.setEventHappens(event.when());
                return builderForDetails.buildEventState(context, event);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getTimeString(Context context, Event event) {
        return builder.getTimeString(context, event);
    }
}

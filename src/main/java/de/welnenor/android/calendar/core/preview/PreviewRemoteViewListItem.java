/*
 * A preview for a single list row that can apply some setting changes directly through the list
 * factory's setup methods instead of rebuilding the whole list. manuallyUpdated with a factory
 * checks the changed setting name and re-runs only the setup methods for the parts it affects,
 * such as the title, details, calendar color, paddings, progress bar or position line. Names with
 * no direct handling fall back to the base check, which still reports list-item settings as
 * handled. Queuing and applying view changes are inherited from PreviewRemoteView.
 */
package de.welnenor.android.calendar.core.preview;

import android.content.Context;
import android.view.View;

import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.layout.factory.ListRemoteViewsFactoryBase;

public class PreviewRemoteViewListItem extends PreviewRemoteView {

    public PreviewRemoteViewListItem(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public boolean manuallyUpdated(final ListRemoteViewsFactoryBase listRemoteViewsFactoryBase, final Event event, int position) {
        // Changing a first-row font size re-runs the title and the color indicator, both of which
        // this setting is treated as affecting.
        if (getSettingThatWasChanged().startsWith("first_row_font_size")) {
            listRemoteViewsFactoryBase.setupTitle(this, event);
            listRemoteViewsFactoryBase.setupCalendarColorIndicator(this, event);
            return true;
        }
        if (getSettingThatWasChanged().startsWith("second_row_font_size")) {
            listRemoteViewsFactoryBase.setupDetails(this, event, position);
            return true;
        }
        if (getSettingThatWasChanged().equals("show_calendar_color")) {
            listRemoteViewsFactoryBase.setupCalendarColorIndicator(this, event);
            return true;
        }
        // The day-mode date size changes both paddings and the agenda day text, so both are
        // rebuilt.
        if (getSettingThatWasChanged().equals("date_info_for_day_mode_size")) {
            listRemoteViewsFactoryBase.setupPaddings(this, event, position);
            listRemoteViewsFactoryBase.setupAgendaDayText(this, event, event.when(), true);
            return true;
        }
        if (getSettingThatWasChanged().equals("progressbar_height")
                || getSettingThatWasChanged().equals("progressbar_use_calendar_color")
                || getSettingThatWasChanged().equals("preference_progress_color")
                || getSettingThatWasChanged().equals("preference_progress_backgroundcolor")) {
            // The builder passed to the progress bar setup counts the event as running when it is
            // an all-day event today or is happening now.
            listRemoteViewsFactoryBase.setupProgressBar(this, new BuilderDefault(listRemoteViewsFactoryBase.getWidgetSettings()) {
                @Override
                public boolean isCurrentlyHappening() {
                    EventHappen eventHappen = event.when();
                    return event.isAllDay() && eventHappen.today()
                            || eventHappen.now();
                }
            }, event);
            return true;
        }
        if (getSettingThatWasChanged().equals("event_position_hide_on_running_events")
                || getSettingThatWasChanged().equals("event_position_enabled")
                || getSettingThatWasChanged().equals("event_position_color")) {
            listRemoteViewsFactoryBase.setupPositionLine(this, position);
            return true;
        }
        // A list-item setting with no handler above still returns true from the base method, but
        // no setup is run for it.
        return super.manuallyUpdated(listRemoteViewsFactoryBase, event, position);
    }

    @Override
    public boolean manuallyUpdated() {
        // Unlike the base version, the set of settings that need no update is not checked here, so
        // only list-item settings count as handled for a row.
        if (isListitemSetting()) {
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setView(View rootView) {
        super.setView(rootView);
    }

    @Override
    public void setInt(int viewId, String methodName, int value) {
        super.setInt(viewId, methodName, value);
    }
}

/*
 * Builds the RemoteViews rows of an agenda list widget. The factory loads events in onCreate, then
 * buildView turns each event into a row. Event and empty-day rows use either the single-line
 * agenda layout or buildItem, week dividers and the no-events placeholder have their own builders,
 * and other types get an empty row. Item ids equal positions and are declared stable.
 */
package de.welnenor.android.calendar.core.layout.factory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.layout.builder.Builder;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class AgendaListRemoteViewsFactory extends ListRemoteViewsFactoryBase implements RemoteViewsService.RemoteViewsFactory {

    public AgendaListRemoteViewsFactory(Context applicationContext, Intent intent) {
        super(applicationContext, intent);
    }

    @Override
    protected RemoteViews buildView(int position, Event event) {

        // The single-line mode is a per-widget setting and applies to empty-day placeholders as
        // well.
        if (event instanceof CalendarEvent || event instanceof EmptyDayPlaceholderEvent) {
            RemoteViews rv;
            if (getWidgetSettings().isAgendaSinglelineDisplayMode()) {
                rv = getSingleLineLayoutAgenda(event, createBuilder(event), position);
            } else {
                rv = buildItem(event, position);
            }
            addOpenCalendarItem(rv, event);
            return rv;
        } else if (event instanceof WeekDividerEvent) {
            return buildAgendaWeekListitem((WeekDividerEvent) event, position);
        } else if (event instanceof NoEventsPlaceholderEvent) {
            return handleEmptyList(event);
        }

        return new RemoteViews(context.getPackageName(), R.layout.listitem_empty);

    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.listitem_loading);
    }

    @Override
    public void onCreate() {
        // Events are loaded when the host creates the factory, before any row is requested.
        loadEvents();
    }

    /**
     * Builds a multi-line agenda row. The layout depends on the event type and the list-background
     * setting; the preview view replaces it when present, and the rest is skipped when that view
     * reports a manual update. The Builder first gets the completed state. Then paddings, time
     * state, multiline, progress bar, details and badge are set before the title, and the agenda
     * day text and colour indicator follow.
     */
    protected RemoteViews buildItem(Event event, int position) {
        RemoteViews rv;

        EventHappen when = event.when();

        if (event instanceof EmptyDayPlaceholderEvent) {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda_empty_day);
        } else {
            if (getWidgetSettings().isListitemBackgroundEnabled()) {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda_with_listbackground);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda);
            }
        }

        //call factory to manually update view in memory
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
            if (getPreviewRemoteView().manuallyUpdated(this, event, position)) {
                return rv;
            }
        }


        // The progress container is emptied and hidden so that setupProgressBar starts from a
        // blank state.
        rv.removeAllViews(R.id.progress);
        rv.setInt(R.id.progress, "setVisibility", View.GONE);

        Builder b = createBuilder(event);
        b.isCompleted(event.isCompleted());


        // Only positions 0 and 1 consult hasActiveEventsForToday; from position 2 on the value is
        // false. It is passed on to setupAgendaDayText.
        boolean hasActiveToday = position > 1 ? false : getWidgetSettings().hasActiveEventsForToday();

        setupPaddings(rv, event, position);
        setupWhen(event, when, b);
        setupMultiline(rv);
        setupProgressBar(rv, b, event);
        setupEventDetails(rv, b, event, position, when);
        setupBadge(rv, b, event);

        //set title
        b.property(GeneralLayoutElements.Title);
        rv.setTextViewText(titleId, getTitle(event, b));

        setupAgendaDayText(rv, event, when, hasActiveToday);
        setupCalendarColorIndicator(rv, event);

        return rv;
    }


    /**
     * Ids are the positions and are declared stable by hasStableIds, so the host treats the row at
     * a given position as the same item across refreshes.
     */
    @Override
    public long getItemId(int position) {
        return  position;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
}

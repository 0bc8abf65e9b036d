/*
 * Builds the RemoteViews rows of a simple event list widget. Events are loaded in onCreate, and
 * init only initializes settings. buildView renders CalendarEvents through buildItem, converts
 * promotion entries to CalendarEvents so they render the same way, and gives week dividers and the
 * no-events placeholder their own rows. buildItem picks one of four layouts from the single-line
 * and list-background settings, unless a preview view is present, and then fills the row through a
 * Builder. Item ids are positions and are reported as stable.
 */
package de.welnenor.android.calendar.core.layout.factory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.layout.builder.Builder;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class ListRemoteViewsFactory extends ListRemoteViewsFactoryBase implements RemoteViewsService.RemoteViewsFactory {

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.listitem_loading);
    }

    public ListRemoteViewsFactory(Context applicationContext, Intent intent) {
        super(applicationContext, intent);
    }

    @Override
    public void init() {
        initializeSettings();
    }

    @Override
    protected RemoteViews buildView(int position, Event event) {

        if (event instanceof CalendarEvent) {
            RemoteViews rv = buildItem((CalendarEvent) event, position);
            addOpenCalendarItem(rv, (CalendarEvent) event);
            return rv;
        } else if (event instanceof WeekDividerEvent) {
            return buildAgendaWeekListitem((WeekDividerEvent) event, position);
        } else if (event instanceof NoEventsPlaceholderEvent) {
            return handleEmptyList(event);
        } else if (event instanceof PromotionEvent) {
            // Promotion entries become CalendarEvents so they share the event row layout and the
            // open-calendar handling.
            CalendarEvent calendarEvent = ((PromotionEvent) event).toCalendarEvent();
            RemoteViews rv = buildItem(calendarEvent, position);
            addOpenCalendarItem(rv, calendarEvent);
            return rv;
        }
        return new RemoteViews(context.getPackageName(), R.layout.listitem_empty);
    }


    @Override
    public void onCreate() {
        loadEvents();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * With a preview view, layout selection is skipped and the preview is filled, unless
     * manuallyUpdated returns true, in which case it is returned as is. Without one, the layout is
     * single-line or multi-line, each with or without a list background.
     */
    protected RemoteViews buildItem(CalendarEvent event, int position) {
        RemoteViews rv;
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
            if (getPreviewRemoteView().manuallyUpdated(this, event, position)) {
                return rv;
            }
        } else {
            if (getWidgetSettings().isUseSinglelineLayout()) {
                if (getWidgetSettings().isListitemBackgroundEnabled()) {
                    rv = new RemoteViews(context.getPackageName(), R.layout.listitem_simple_single_line_with_listbackground);
                } else {
                    rv = new RemoteViews(context.getPackageName(), R.layout.listitem_simple_single_line);
                }
            } else {
                if (getWidgetSettings().isListitemBackgroundEnabled()) {
                    rv = new RemoteViews(context.getPackageName(), R.layout.listitem_simple_with_listbackground);
                } else {
                    rv = new RemoteViews(context.getPackageName(), R.layout.listitem_simple);
                }
            }
        }

        Builder b = createBuilder(event);

        // The progress container is cleared and hidden first; here setupProgressBar runs last,
        // after the title and the colour indicator.
        rv.removeAllViews(R.id.progress);
        rv.setInt(R.id.progress, "setVisibility", View.GONE);

        EventHappen when = event.when();

        // The completed state is set on the builder before the setup calls that receive it.
        b.isCompleted(event.isCompleted());

        setupPaddings(rv, event, position);
        setupWhen(event, when, b);
        setupMultiline(rv);
        setupBadge(rv, b, event);
        setupEventDetails(rv, b, event, position, when);

        b.property(GeneralLayoutElements.Title);
        rv.setTextViewText(titleId, getTitle(event, b));

        setupCalendarColorIndicator(rv, event);
        setupProgressBar(rv, b, event);

        return rv;
    }


    /**
     * Ids are the positions and are declared stable, so the host matches rows across refreshes by
     * position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

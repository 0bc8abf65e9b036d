/*
 * Supplies the layouts for this app's calendar widgets. Both the normal and the notification
 * widget layout are new SimpleLayout instances. The remote view always inflates the same day
 * layout, whatever settings are passed.
 */
package de.welnenor.android.agenda;

import android.content.Context;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.layout.Layout;
import de.welnenor.android.calendar.core.layout.LayoutFactory;

public class LayoutFactoryImpl implements LayoutFactory {

    @Override
    public Layout createLayout() {
        return new SimpleLayout();
    }

    @Override
    public Layout createNotificationWidgetLayout() {
        return new SimpleLayout();
    }

    @Override
    public RemoteViews getRemotView(Context context, WidgetInstanceSettings settings) {
        // The settings argument is not read, so every widget instance gets
        // widget_simple_calendar_day from this package.
        return new RemoteViews(context.getPackageName(), R.layout.widget_simple_calendar_day);
    }
}

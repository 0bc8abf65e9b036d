/*
 * Creates the regular and the notification widget layouts and builds the RemoteViews for one
 * widget from its instance settings.
 */
package de.welnenor.android.calendar.core.layout;

import android.content.Context;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;

public interface LayoutFactory {
	
	Layout createLayout();
	Layout createNotificationWidgetLayout();

	RemoteViews getRemotView(Context context, WidgetInstanceSettings widgetSettings);
}

/*
 * Contract for a widget layout. It has a layout id and a style id, builds the RemoteViews for one
 * widget through configure, can be deployed with a context and a database (which may throw),
 * carries a force-update flag and accepts a preview view.
 */
package de.welnenor.android.calendar.core.layout;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.preview.PreviewRemoteView;

public interface Layout {

    String getLayoutID();

    RemoteViews configure(Context context, AppWidgetManager appWidgetManager, int widgetId);

    void deploy(Context context, SQLiteDatabase database) throws Exception;

    boolean isForceUpdate();

    void setForceUpdate(boolean forceUpdate);

    void setPreviewRemoteView(PreviewRemoteView previewRemoteView);

    String getStyleId();

    void setStyleId(String identifier);
}

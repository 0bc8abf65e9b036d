/*
 * Factory contract for WidgetInstanceSettings. Implementations build settings for a widget id in
 * several ways: fresh, copied from another instance, from Properties or a stream of them, from a
 * backup file, or from a named theme.
 */
package de.welnenor.android.calendar.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Used to create instances of WidgetInstanceSettings.
 */
public interface WidgetInstanceSettingsFactory {
    WidgetInstanceSettings create(Context c, int appWidgetId);

    WidgetInstanceSettings copy(WidgetInstanceSettings widgetInstanceSettings, int oldId);

    WidgetInstanceSettings fromProperties(Context c, int appWidgetId, Properties properties);

    /**
     * Only the stream variant declares IOException, because reading the stream can fail.
     */
    WidgetInstanceSettings fromProperties(Context c, int appWidgetId, InputStream inputStream) throws IOException;

    WidgetInstanceSettings fromBackup(Context c, int appWidgetId, String file);

    WidgetInstanceSettings fromTheme(Context c, int appWidgetId, String themeName);
}

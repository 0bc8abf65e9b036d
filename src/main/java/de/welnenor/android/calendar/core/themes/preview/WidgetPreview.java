/*
 * Common contract for widget previews: each gives an id, a filename, settings loaded for a widget
 * id, a pro-only flag and a layout size that can be changed.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;

public interface WidgetPreview {

    enum LAYOUT_SIZE {
        Standard,
        Small,
        VeryBig,
        Big
    }

    String getId();
    String getFilename();
    WidgetInstanceSettings getWidgetSettings(Context ctx);
    int getAppWidgetId();
    void setAppWidgetId(int id);
    boolean isProVersionOnly();
    LAYOUT_SIZE getLayout();
    void setLayout(LAYOUT_SIZE layoutSize);
}

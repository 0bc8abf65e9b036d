/*
 * Describes a preview that is not tied to a placed widget. Static factories set the id, filename,
 * widget id, restriction and layout, but getWidgetSettings ignores all of them and asks the
 * settings factory to create settings for widget id 0. isProVersionOnly just reports the
 * restriction flag set by the factory.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;

public class NoHomescreenWidget implements WidgetPreview {

    String id, filename;
    int appWidgetId;
    boolean isRestricted;
    LAYOUT_SIZE layout;

    /**
     * appWidgetId is not assigned here and stays at the int default of 0.
     */
    public static NoHomescreenWidget smallRestricted(String id, String filename){
        NoHomescreenWidget preview = new NoHomescreenWidget();
        preview.id = id;
        preview.filename = filename;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.Small;
        return preview;
    }

    public static NoHomescreenWidget bigRestrictedTheme(String id, String filename){
        NoHomescreenWidget preview = new NoHomescreenWidget();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.Big;
        return preview;
    }
    /**
     * This factory, the other get and getRestricted set no layout, so getLayout returns null until
     * setLayout is called.
     */
    public static NoHomescreenWidget get(String id, String filename, int appWidgetId){
        NoHomescreenWidget preview = new NoHomescreenWidget();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = appWidgetId;
        preview.isRestricted = false;
        return preview;
    }

    /**
     * Same as the three-argument get with a widget id of -100.
     */
    public static NoHomescreenWidget get(String id, String filename){
        NoHomescreenWidget preview = new NoHomescreenWidget();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100; // Fake Theme
        preview.isRestricted = false;
        return preview;
    }
    public static NoHomescreenWidget getRestricted(String id, String filename){
        NoHomescreenWidget preview = new NoHomescreenWidget();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100; // Fake Theme
        preview.isRestricted = true;
        return preview;
    }


    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    /**
     * Widget id 0 is passed regardless of appWidgetId, so the result does not depend on any field
     * of this preview.
     */
    @Override
    public WidgetInstanceSettings getWidgetSettings(Context ctx) {
        // Just take current customized defaults as basic
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().create(ctx, 0);
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public void setAppWidgetId(int id) {
       appWidgetId = id;
    }

    @Override
    public boolean isProVersionOnly() {
        return isRestricted;
    }

    @Override
    public LAYOUT_SIZE getLayout() {
        return layout;
    }

    @Override
    public void setLayout(LAYOUT_SIZE layoutSize) {
        layout = layoutSize;
    }
}

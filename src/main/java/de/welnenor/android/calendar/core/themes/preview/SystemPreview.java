/*
 * Previews a built-in theme identified by its filename. getWidgetSettings passes the stored widget
 * id and filename to the settings factory's fromTheme. Named static factories fix the combination
 * of restriction flag, layout size and widget id, and isProVersionOnly reports the flag. Fields
 * that a factory leaves unassigned keep Java defaults, so the widget id can be 0 and the layout
 * null.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;

public class SystemPreview implements WidgetPreview {

    /**
     * id and filename hold whatever the caller passes. The theme lookup uses only filename, while
     * getId returns id.
     */
    String id, filename;
    int appWidgetId;
    boolean isRestricted;
    LAYOUT_SIZE layout;

    /**
     * Like small, this leaves appWidgetId at 0 rather than the -100 used by the theme factories
     * below.
     */
    public static SystemPreview smallRestricted(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.Small;
        return preview;
    }

    public static SystemPreview small(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.isRestricted = false;
        preview.layout = LAYOUT_SIZE.Small;
        return preview;
    }

    /**
     * The restricted theme factories differ only in layout: Big here, then VeryBig and Standard
     * below, all with widget id -100.
     */
    public static SystemPreview bigRestrictedTheme(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.Big;
        return preview;
    }

    public static SystemPreview veryBigRestrictedTheme(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.VeryBig;
        return preview;
    }

    public static SystemPreview standardRestrictedTheme(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100;
        preview.isRestricted = true;
        preview.layout = LAYOUT_SIZE.Standard;
        return preview;
    }
    
    /**
     * Takes an explicit widget id and sets no layout, so getLayout returns null until setLayout is
     * called.
     */
    public static SystemPreview get(String id, String filename, int appWidgetId){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = appWidgetId;
        preview.isRestricted = false;
        return preview;
    }

    /**
     * Uses widget id -100 and is unrestricted. The layout stays null, unlike getBig and
     * getStandard, which set Big and Standard.
     */
    public static SystemPreview get(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100; // Fake Theme
        preview.isRestricted = false;
        return preview;
    }

    public static SystemPreview getBig(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100; // Fake Theme
        preview.isRestricted = false;
        preview.layout = LAYOUT_SIZE.Big;
        return preview;
    }

    public static SystemPreview getStandard(String id, String filename){
        SystemPreview preview = new SystemPreview();
        preview.id = id;
        preview.filename = filename;
        preview.appWidgetId = -100; // Fake Theme
        preview.isRestricted = false;
        preview.layout = LAYOUT_SIZE.Standard;
        return preview;
    }
    /**
     * Restricted counterpart of the two-argument get; its layout also stays null.
     */
    public static SystemPreview getRestricted(String id, String filename){
        SystemPreview preview = new SystemPreview();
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

    @Override
    public WidgetInstanceSettings getWidgetSettings(Context ctx) {
        // Whatever id setAppWidgetId stored after construction is the one used here.
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().fromTheme(ctx, appWidgetId, getFilename());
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

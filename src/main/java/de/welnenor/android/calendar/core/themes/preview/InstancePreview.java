/*
 * Previews an existing home-screen widget instance. SettingsManager loads or creates its settings,
 * which are then copied under a shifted widget id. It is never pro-only.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

public class InstancePreview implements WidgetPreview {

    /**
     * Set only by fromAppWidgetId or setAppWidgetId; the default constructor leaves it at 0.
     */
    int appWidgetId;
    LAYOUT_SIZE layout = LAYOUT_SIZE.Standard;
    String id, filename;

    /**
     * Id and filename both hold the decimal widget id; for example, 42 gives "42".
     */
    public static InstancePreview fromAppWidgetId(int id){
        InstancePreview preview = new InstancePreview();
        preview.appWidgetId = id;
        preview.id = String.valueOf(id);
        preview.filename = String.valueOf(id); // Fake
        return preview;
    }
    
    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public WidgetInstanceSettings getWidgetSettings(Context ctx) {
        WidgetInstanceSettings settingsOfInstance = SettingsManager.getInstance().getOrCreateWidgetSettings(ctx, getAppWidgetId());
        // The copy gets the instance id minus 100000; for example, 42 becomes -99958, so the copy
        // carries an id different from the live instance's.
        int widgetId = getAppWidgetId() - 100000;
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().copy(settingsOfInstance, widgetId);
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
    public LAYOUT_SIZE getLayout() {
        return layout;
    }

    @Override
    public void setLayout(LAYOUT_SIZE layoutSize) {
        layout = layoutSize;
    }

    @Override
    public boolean isProVersionOnly() {
        return false;
    }
}

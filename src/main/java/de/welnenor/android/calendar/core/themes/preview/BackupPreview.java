/*
 * Previews a widget whose settings come from a backup file. The filename doubles as the id and is
 * passed, together with the preview widget id, to the settings factory's fromBackup. It is always
 * reported as pro-only.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;

public class BackupPreview implements WidgetPreview {

    /**
     * Starts at -100 until setAppWidgetId changes it.
     */
    int appWidgetId = -100;
    LAYOUT_SIZE layout = LAYOUT_SIZE.Standard;
    String filename;

    /**
     * The only way to set the filename, since its setter is private. The widget id and layout keep
     * their defaults of -100 and Standard.
     */
    public static BackupPreview createByFilename(String filename){
        BackupPreview preview = new BackupPreview();
        preview.setFilename(filename);
        return preview;
    }

    @Override
    public String getId() {
        return getFilename();
    }

    @Override
    public String getFilename() {
        return filename;
    }

    private void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public WidgetInstanceSettings getWidgetSettings(Context ctx) {
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().fromBackup(ctx, getAppWidgetId(), getFilename());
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
        return true;
    }
}

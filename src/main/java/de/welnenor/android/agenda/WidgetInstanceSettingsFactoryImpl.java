package de.welnenor.android.agenda;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.WidgetInstanceSettingsDefaultImpl;
import de.welnenor.android.calendar.core.WidgetInstanceSettingsFactory;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Builds WidgetInstanceSettingsDefaultImpl from a widget's stored settings, a copy, exported
 * Properties, a backup file or a bundled theme. Every result has run initSettings().
 */
public class WidgetInstanceSettingsFactoryImpl implements WidgetInstanceSettingsFactory {

    @Override
    public WidgetInstanceSettings create(Context c, int appWidgetId) {
        return new WidgetInstanceSettingsDefaultImpl(c, appWidgetId);
    }

    /**
     * The copy gets its own map, so changes to it leave the source alone. The source map has
     * already been adapted to dark mode, so it is not inverted again.
     */
    @Override
    public WidgetInstanceSettings copy(WidgetInstanceSettings widgetInstanceSettings, int oldId) {
        return build(widgetInstanceSettings.getContext(), oldId, new HashMap<>(widgetInstanceSettings.getAllWidgetSettings()), false);
    }

    /**
     * Keys have the form "category:key", as BackupManagerImpl writes them.
     */
    @Override
    public WidgetInstanceSettings fromProperties(Context c, int appWidgetId, Properties properties) {
        return build(c, appWidgetId, backupManager(c).toMap(properties), true);
    }

    @Override
    public WidgetInstanceSettings fromProperties(Context c, int appWidgetId, InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.loadFromXML(inputStream);
        return fromProperties(c, appWidgetId, properties);
    }

    @Override
    public WidgetInstanceSettings fromBackup(Context c, int appWidgetId, String file) {
        return build(c, appWidgetId, backupManager(c).readBackupProperties(file), true);
    }

    @Override
    public WidgetInstanceSettings fromTheme(Context c, int appWidgetId, String themeName) {
        return build(c, appWidgetId, backupManager(c).readFileFromAssets(themeName), true);
    }

    private BackupManagerImpl backupManager(Context c) {
        return new BackupManagerImpl(c, SettingsManager.getInstance());
    }

    // Same order as the loading constructor: context, id and map first, because the dark-mode
    // inversion and initSettings read them.
    private WidgetInstanceSettings build(Context c, int appWidgetId, Map<String, String> settings, boolean invertColors) {
        WidgetInstanceSettingsDefaultImpl s = new WidgetInstanceSettingsDefaultImpl();
        s.setContext(c);
        s.setAppWidgetId(appWidgetId);
        s.setAllWidgetSettings(settings);
        if (invertColors) {
            s.invertColorsOfConfig(settings);
        }
        s.initSettings();
        return s;
    }
}

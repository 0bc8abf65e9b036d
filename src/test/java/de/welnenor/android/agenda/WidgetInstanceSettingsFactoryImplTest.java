/*
 * Checks that the widget-instance settings factory from AppConfigurationProvider reads a widget's
 * stored settings as typed values, that a copy can be changed without touching the original, and
 * that a backup file carries the same values. Setup places the widget and stores four non-default
 * values; assertStoredValues checks exactly those four, so every test compares against the same
 * set.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.WidgetInstanceSettingsFactory;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetInstanceSettingsFactoryImplTest {

    private static final int WIDGET = 41;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsManager manager = SettingsManager.getInstance();

    @Before
    public void storeWidgetSettings() throws Exception {
        // Clears everything stored so far, so values from earlier tests cannot leak in.
        manager.clearAllSettings();
        WidgetHost.place(app, WIDGET);
        manager.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.Scaling, "1.5"));
        manager.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.MaxNumberOfEvents, "12"));
        manager.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.AbbreviateMonth, "true"));
        // The panel is a layout element, so it is loaded, changed and saved whole rather than
        // stored as a single setting.
        SettingsManager.LayoutElementSettings panel = manager.loadSetting(app, WIDGET, GeneralLayoutElements.BasePanel);
        panel.setBackgroundColor(Color.RED);
        manager.save(app, WIDGET, panel);
    }

    private static WidgetInstanceSettingsFactory factory() {
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory();
    }

    private static void assertStoredValues(WidgetInstanceSettings s) {
        assertEquals(1.5f, s.getScaling(), 0f);
        assertEquals(12, s.getMaxNumberOfEvents());
        assertTrue(s.isHeaderAbbreviateMonth());
        assertEquals(Color.RED, (int) s.getBasePanel().backgroundColor());
    }

    @Test
    public void createReadsTheWidgetsStoredSettingsAsTypedValues() {
        assertStoredValues(factory().create(app, WIDGET));
    }

    @Test
    public void aCopyChangedAfterwardsLeavesTheOriginalUnchanged() {
        WidgetInstanceSettings original = factory().create(app, WIDGET);
        // WIDGET - 100000 is -99959, an id no placed widget uses, so the copy cannot read another
        // widget's stored values.
        WidgetInstanceSettings copy = factory().copy(original, WIDGET - 100000);
        assertEquals(WIDGET - 100000, copy.getAppWidgetId());
        assertStoredValues(copy);

        // As Utility.updateBackgroundColor recolours a copy, plus a changed map value.
        copy.getBasePanel().setBackgroundColor(Color.BLUE);
        // Changing the map only reaches the typed getters once initSettings re-reads it.
        copy.getAllWidgetSettings().put(Settings.MaxNumberOfEvents.getIdentifier(), "3");
        copy.initSettings();
        assertEquals(Color.BLUE, (int) copy.getBasePanel().backgroundColor());
        assertEquals(3, copy.getMaxNumberOfEvents());

        // Re-reading the original from its own map still yields the stored values, showing the
        // copy shares neither the map nor the panel with it.
        original.initSettings();
        assertStoredValues(original);
    }

    @Test
    public void settingsReadFromABackupConfigFileCarryItsValues() throws Exception {
        BackupManagerImpl backups = new BackupManagerImpl(app, manager);
        // backup returns true once the file is written; the first listed file is the one read
        // below.
        assertTrue(backups.backup(WIDGET));
        File config = backups.getBackupFiles().get(0);

        // Read by file name under a different id; the values come from the file, not from that
        // id's stored settings.
        assertStoredValues(factory().fromBackup(app, 42, config.getName()));
        // ImportSettingsActivity reads the same XML from a stream under the preview id.
        try (InputStream in = new FileInputStream(config)) {
            // -123 is just an id with no stored settings, so every checked value must come from
            // the stream.
            assertStoredValues(factory().fromProperties(app, -123, in));
        }
    }
}

/*
 * Checks that a setting saved for one widget id is read back for that id alone, and that saving it
 * again overwrites the earlier value.
 */
package de.welnenor.android.calendar.core.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.welnenor.android.agenda.WidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void aSettingSavedForOneWidgetIsLoadedBackForThatWidgetOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsManager manager = SettingsManager.getInstance();
        WidgetHost.place(app, 51);
        WidgetHost.place(app, 52);

        manager.save(app, 51, new SettingsManager.SimpleSetting<>(Settings.EventFilterContains, "lunch"));
        assertEquals("lunch", manager.loadSetting(app, 51, Settings.EventFilterContains));
        // Widget 52 has no value saved, so the overload that takes a default returns that default.
        assertEquals("none", manager.loadSetting(app, 52, Settings.EventFilterContains, "none"));

        // Saving again replaces the row instead of adding a second one.
        manager.save(app, 51, new SettingsManager.SimpleSetting<>(Settings.EventFilterContains, "gym"));
        assertEquals("gym", manager.loadSetting(app, 51, Settings.EventFilterContains));
    }
}

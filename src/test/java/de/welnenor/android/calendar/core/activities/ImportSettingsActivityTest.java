/*
 * Checks that importing a shared config copies it into the public backup folder without its
 * source-calendar list. The config may arrive as a file uri through ACTION_VIEW or as a content
 * uri picked from the backups tab. importWith opens the import screen, taps import, and checks the
 * success toast, RESULT_OK and finishing. It then finds the new file by comparing the folder
 * listing before and after. read loads a file as XML Properties, so the stored copy can be
 * compared with the bundled theme that was used to build the shared config.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportSettingsActivityTest {
    /**
     * Property key under which a widget's source calendars are saved; the test adds it to the
     * shared config and expects it to be gone after import.
     */
    private static final String SOURCES = "widget_property:" + Settings.SourceCalendars.getIdentifier();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the import writes into; importWith compares its contents before and after to find the
     * new file.
     */
    private final File folder = Environment.getExternalStoragePublicDirectory(BackupManagerImpl.BACKUP_LOCATION);

    /** Opens the import screen for the intent, taps import and returns the file it added to the backups. */
    private File importWith(Intent intent) throws Exception {
        Set<String> before = new HashSet<>();
        // list() returns null while the folder does not exist, for example before the first
        // import, hence the null check.
        String[] names = folder.list();
        if (names != null) for (String n : names) before.add(n);
        Activity screen = Robolectric.buildActivity(ImportSettingsActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(((ViewGroup) screen.findViewById(R.id.root)).getChildCount() > 0);
        screen.findViewById(R.id.import_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.import_configuration_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Returns the first name missing from the snapshot; an import that overwrote an existing
        // file would not show up here and would end in the AssertionError.
        for (File f : folder.listFiles())
            if (!before.contains(f.getName())) return f;
        throw new AssertionError("nothing imported");
    }

    private static Properties read(File f) throws Exception {
        Properties p = new Properties();
        p.loadFromXML(new FileInputStream(f));
        return p;
    }

    @Test
    public void aConfigOpenedAsFileOrContentUriIsPreviewedAndLandsInTheBackupsWithoutItsCalendars() throws Exception {
        SettingsManager.getInstance().clearAllSettings();
        Properties theme = new Properties();
        theme.loadFromXML(app.getAssets().open("home_black.config"));
        // The clone leaves theme untouched, so it can serve as the expected result once the import
        // has dropped the SOURCES entry.
        Properties shared = (Properties) theme.clone();
        shared.setProperty(SOURCES, "3,4");
        File download = new File(app.getCacheDir(), "friend.config");
        try (OutputStream out = new FileOutputStream(download)) {
            shared.storeToXML(out, null);
        }

        // Opened from a file manager: ACTION_VIEW with the file uri; the copy keeps the file's name
        File imported = importWith(new Intent(Intent.ACTION_VIEW, Uri.fromFile(download)));
        // For a file uri, the copy keeps the original file name.
        assertEquals("friend.config", imported.getName());
        assertEquals(theme, read(imported));

        // Picked through the backups tab's import button: the picker's content uri goes to the import screen
        ThemesExplorerActivity tab = Robolectric.buildActivity(ThemesExplorerActivity.class, new Intent(app, ThemesExplorerActivity.class)
                .putExtra(ThemesExplorerActivity.EXTRA_THEME_TYPE, ThemesExplorerActivity.ThemeType.BACKUPS)).setup().get();
        tab.findViewById(R.id.restore_backup_fab).performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        // The button starts a chooser whose EXTRA_INTENT is the GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shared.storeToXML(bytes, null);
        // Serves the config bytes for the picked content uri; the supplier builds a fresh stream
        // on every open.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes.toByteArray()));
        // Feeding the picker's result back makes the tab start the import screen for that uri.
        shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent importIntent = shadowOf(tab).getNextStartedActivity();
        imported = importWith(new Intent(importIntent));
        // With a content uri the copy gets a generated name: word characters, then
        // underscore-separated four- and two-digit fields with a T between date and time, ending
        // in .config.
        assertTrue(imported.getName(), imported.getName().matches("\\w+_\\d{4}_\\d\\d_\\d\\dT\\d\\d_\\d\\d_\\d\\d\\.config"));
        // Returning RESULT_OK to the tab makes it reload its list, which now holds both imported
        // files.
        shadowOf(tab).receiveResult(importIntent, Activity.RESULT_OK, null);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(theme, read(imported));
    }
}

/*
 * Follows one backup through the backups tab. STYLED gets the black preset and is backed up
 * through the settings dialog, and the written file is checked to hold the widget's properties.
 * The tab opened for OTHER then shows that backup as its only card. For a free user, restoring
 * sends them to the pro offer and leaves OTHER white. Once pro is enabled, the same card restores
 * the style onto OTHER, which is redrawn when the tab pauses. Finally, the share button leads to a
 * FileProvider uri whose query reports the backup's name and size. firstBackup keeps the tab's
 * controller and activity in fields so the test can pause the tab and read the intents it started.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesExplorerBackupsTest {
    /**
     * STYLED is the backup's source widget; OTHER is the restore target.
     */
    private static final int STYLED = 42, OTHER = 43;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Overwritten on each firstBackup call, so it always refers to the most recently opened tab.
     */
    private ActivityController<ThemesExplorerActivity> tabController;
    private ThemesExplorerActivity tab;

    /** The backups tab for OTHER as the restore preference opens it, and the apply button of its first card. */
    private RecyclerViewAdapter.ThemeViewHolder firstBackup(Activity settingsScreen) {
        // Opens the backups overview the way the restore preference does; the intent it starts is
        // then built into a real tab.
        BasePreferenceFragment.showBackupsOverview(settingsScreen, OTHER);
        Intent opened = shadowOf(settingsScreen).getNextStartedActivity();
        tabController = Robolectric.buildActivity(ThemesExplorerActivity.class, opened).setup();
        tab = tabController.get();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        // Exactly one card, since the test writes a single backup.
        assertEquals(1, adapter.getItemCount());
        RecyclerViewAdapter.ThemeViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(card, 0);
        // Lets work posted while binding finish before the card is used.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    @Test
    public void backupIsListedInTheBackupsTabRestoredOntoAnotherWidgetWhenProAndSharedThroughTheFileProvider() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, the public Download folder lies under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        settings.clearAllSettings();
        for (int id : new int[]{STYLED, OTHER})
            WidgetHost.place(app, id);
        BackupManagerImpl backups = new BackupManagerImpl(app, settings);
        // Gives STYLED the black preset; reloading then makes the settings manager see the
        // restored values.
        assertTrue(backups.restore(STYLED, "home_black.config", true));
        settings.reloadWidgetSettings(app, STYLED);

        // Back up from the settings screen: confirm the dialog
        Activity settingsScreen = Robolectric.buildActivity(Activity.class).setup().get();
        BasePreferenceFragment.backupSettings(settingsScreen, STYLED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the backup; idling runs its posted work before the toast is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        File folder = Environment.getExternalStoragePublicDirectory(BackupManagerImpl.BACKUP_LOCATION);
        File[] written = folder.listFiles();
        // A single file shows the folder started empty and the confirmed backup wrote exactly one
        // config.
        assertEquals(1, written.length);
        assertTrue(written[0].getName().endsWith(".config"));
        Properties saved = new Properties();
        saved.loadFromXML(new FileInputStream(written[0]));
        // The saved file must equal the properties BackupManagerImpl builds for STYLED.
        assertEquals(backups.properties(STYLED), saved);

        // Free: restoring a backup is a pro feature, the card offers the upgrade
        firstBackup(settingsScreen).buttonApply.performClick();
        assertEquals(PromotionActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // OTHER is still white, so the blocked restore changed nothing.
        assertEquals(0xFFFFFFFF, (int) settings.getOrCreateWidgetSettings(app, OTHER).getBasePanel().backgroundColor());

        // After a completed pro purchase the same card restores the backup onto the other widget
        Utility.enableProVersion(settingsScreen, InAppProduct.CalendarWidgetPro);
        // The tab is reopened so the card is bound with the new pro state.
        RecyclerViewAdapter.ThemeViewHolder card = firstBackup(settingsScreen);
        card.buttonApply.performClick();
        assertEquals(app.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0xE6000000, (int) settings.getOrCreateWidgetSettings(app, OTHER).getBasePanel().backgroundColor());
        // Leaving the tab redraws the other widget with the restored style: its background 90 % opaque
        tabController.pause();
        WidgetHost.settle();
        ImageView background = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(OTHER).findViewById(R.id.imageView3);
        assertEquals(0xE6, background.getImageAlpha());

        // Share: a chooser around ACTION_SEND with a FileProvider uri that resolves to the backup
        card.shareConfig.performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority ties the uri to the app's FileProvider.
        assertEquals("de.welnenor.android.agenda.provider", stream.getAuthority());
        // Querying the provider uri must report the backup file's own name and size, which shows
        // the uri resolves to that file; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(written[0].getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(written[0].length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}

/*
 * Covers the theme explorer in two flows. The first lists the bundled presets and checks that each
 * one's asset has content. It then applies the black preset to a placed widget and follows the
 * change through the activity result and the redrawn widget view. The second backs up a widget
 * whose source calendars are set and opens the upload screen from the community tab. There an
 * unpaid user is sent to the pro offer, and the purchase completes through the billing client's
 * owned purchases. The upload then reaches the local theme server without the source calendars.
 * Both tests run AsyncTasks inline and idle the main looper after each step, so background work
 * has finished before anything is asserted.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.themes.preview.BackupPreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;

import hoststubs.ThemeServerStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesExplorerActivityTest {
    /**
     * Widget id used for placing the widget, saving its settings and reading its redrawn view.
     */
    private static final int WIDGET = 42;

    @Test
    public void listsThePresetsAndApplyingOneRestylesTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs every AsyncTask on the calling thread, so preview loading and theme applying finish
        // before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsManager settings = SettingsManager.getInstance();
        settings.clearAllSettings();
        WidgetHost.place(app, WIDGET);
        // Baseline: a fresh widget's base panel is white, so the later black value proves the
        // preset was applied.
        assertEquals(Color.WHITE, (int) settings.getOrCreateWidgetSettings(app, WIDGET).getBasePanel().backgroundColor());

        ActivityController<ThemesExplorerActivity> controller = Robolectric.buildActivity(ThemesExplorerActivity.class,
                new Intent(app, ThemesExplorerActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup();
        ThemesExplorerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        // Number of presets the explorer lists; any change to that list changes this count.
        assertEquals(52, adapter.getItemCount());
        BackupManagerImpl backups = new BackupManagerImpl(app, settings);
        int black = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            WidgetPreview preset = adapter.getThemes().get(i);
            // Each preset's file name must load a non-empty asset, which catches a listed preset
            // that has no file.
            assertFalse(preset.getFilename(), backups.readFileFromAssets(preset.getFilename()).isEmpty());
            if (preset.getFilename().equals("home_black.config"))
                black = i;
        }

        // The card as the list shows it, and its apply button.
        RecyclerViewAdapter.ThemeViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(black));
        adapter.bindViewHolder(card, black);
        // Lets work posted while binding finish before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        card.buttonApply.performClick();

        // 0xE6000000 is black with alpha byte 0xE6 in ARGB, the panel colour the preset sets.
        assertEquals(0xE6000000, (int) settings.getOrCreateWidgetSettings(app, WIDGET).getBasePanel().backgroundColor());
        activity.onBackPressed();
        // The back press finishes with RESULT_OK and a theme_changed flag, which the caller reads
        // to know a theme was applied.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("theme_changed", false));
        // Leaving the explorer redraws the widget in the style: its background 90 % opaque
        controller.pause();
        WidgetHost.settle();
        ImageView background = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET).findViewById(R.id.imageView3);
        // The image alpha matches the alpha byte of the applied panel colour.
        assertEquals(0xE6, background.getImageAlpha());
    }

    @Test
    public void uploadScreenListsWidgetsAndBackupsOffersProWhenUnpaidAndUploadsWithoutPrivateSettingsWhenPro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Puts the public directories under the external storage root, so the backup below is
        // written somewhere the explorer can list it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ThemeServerStandIn server = new ThemeServerStandIn();
        // THEME_URL is static, so this points every later theme request in this process at the
        // local server.
        Constants.THEME_URL = server.url();
        SettingsManager settings = SettingsManager.getInstance();
        settings.clearAllSettings();
        WidgetHost.place(app, WIDGET);
        // Source calendars are set here so the test can check that the upload leaves them out.
        settings.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.SourceCalendars, "3,4"));
        // A backup must exist for the upload screen to list a backup card.
        assertTrue(new BackupManagerImpl(app, settings).backup(WIDGET));
        try {
            // The community tab's upload button opens the upload screen
            ThemesExplorerActivity community = Robolectric.buildActivity(ThemesExplorerActivity.class, new Intent(app, ThemesExplorerActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET).putExtra(ThemesExplorerActivity.EXTRA_THEME_TYPE, ThemesExplorerActivity.ThemeType.COMMUNITY)).setup().get();
            community.findViewById(R.id.upload_fab).performClick();
            Intent uploadScreen = shadowOf(community).getNextStartedActivity();

            // Unpaid: every card previews (the widget, the notification widget, the backup); uploading offers pro
            ThemesExplorerActivity upload = Robolectric.buildActivity(ThemesExplorerActivity.class, uploadScreen).setup().get();
            RecyclerViewAdapter.ThemeViewHolder widgetCard = null;
            RecyclerViewAdapter adapter = (RecyclerViewAdapter) ((RecyclerView) upload.findViewById(R.id.recycler_view)).getAdapter();
            // The card at index 2 is checked to be the backup; the widget card is found by
            // matching its id to WIDGET instead.
            assertEquals(3, adapter.getItemCount());
            for (int i = 0; i < 3; i++) {
                RecyclerViewAdapter.ThemeViewHolder card = adapter.createViewHolder(upload.findViewById(R.id.recycler_view), adapter.getItemViewType(i));
                adapter.bindViewHolder(card, i);
                shadowOf(Looper.getMainLooper()).idle();
                if (String.valueOf(WIDGET).equals(adapter.getThemes().get(i).getId()))
                    widgetCard = card;
            }
            assertTrue(adapter.getThemes().get(2) instanceof BackupPreview);
            widgetCard.buttonApply.performClick();
            Intent offer = shadowOf(upload).getNextStartedActivity();
            assertEquals(PromotionActivity.class.getName(), offer.getComponent().getClassName());

            // Play owns pro for this account: the offer's buy ends paid, the upload screen refreshes the purchase state
            BillingClient.testOwnedPurchases.add(new Purchase("inapp", InAppProduct.CalendarWidgetPro.getSku(), "token-1", Purchase.PurchaseState.PURCHASED));
            PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, offer).setup().get();
            promotion.findViewById(R.id.button_purchase).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Hands the promotion's result back to the upload screen, which refreshes the purchase
            // state and finishes.
            shadowOf(upload).receiveResult(offer, shadowOf(promotion).getResultCode(), shadowOf(promotion).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(upload.isFinishing());

            // Because the upload screen finished, it is rebuilt from the same intent so it starts
            // with the new pro state.
            upload = Robolectric.buildActivity(ThemesExplorerActivity.class, uploadScreen).setup().get();
            adapter = (RecyclerViewAdapter) ((RecyclerView) upload.findViewById(R.id.recycler_view)).getAdapter();
            // After reopening, the card at index 0 is used as the widget card.
            widgetCard = adapter.createViewHolder(upload.findViewById(R.id.recycler_view), adapter.getItemViewType(0));
            adapter.bindViewHolder(widgetCard, 0);
            shadowOf(Looper.getMainLooper()).idle();
            widgetCard.buttonApply.performClick();
            // Returns the upload screen's result to the community tab before the toast and the
            // server's stored theme are checked.
            shadowOf(community).receiveResult(uploadScreen, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(app.getString(R.string.action_upload_success), ShadowToast.getTextOfLatestToast());
            Properties uploaded = new Properties();
            // Theme 1 on the server holds the uploaded config as XML in its content field.
            uploaded.loadFromXML(new ByteArrayInputStream(server.theme(1).getString("content").getBytes(StandardCharsets.UTF_8)));
            // The source calendars saved above as "3,4" must be absent from the upload.
            assertFalse(uploaded.containsKey("widget_property:" + Settings.SourceCalendars.getIdentifier()));
            assertEquals("placeholder", uploaded.getProperty("widget_property:" + Settings.TasksAccounts.getIdentifier()));
        } finally {
            server.stop();
            BillingClient.testOwnedPurchases.clear();
        }
    }
}

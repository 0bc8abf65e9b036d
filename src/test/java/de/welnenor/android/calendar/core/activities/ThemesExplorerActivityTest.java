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
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ThemesExplorerActivityTest {
    private static final int WIDGET = 42;

    @Test
    public void listsThePresetsAndApplyingOneRestylesTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsManager settings = SettingsManager.getInstance();
        settings.clearAllSettings();
        WidgetHost.place(app, WIDGET);
        assertEquals(Color.WHITE, (int) settings.getOrCreateWidgetSettings(app, WIDGET).getBasePanel().backgroundColor());

        ActivityController<ThemesExplorerActivity> controller = Robolectric.buildActivity(ThemesExplorerActivity.class,
                new Intent(app, ThemesExplorerActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup();
        ThemesExplorerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        assertEquals(52, adapter.getItemCount());
        BackupManagerImpl backups = new BackupManagerImpl(app, settings);
        int black = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            WidgetPreview preset = adapter.getThemes().get(i);
            assertFalse(preset.getFilename(), backups.readFileFromAssets(preset.getFilename()).isEmpty());
            if (preset.getFilename().equals("home_black.config"))
                black = i;
        }

        // The card as the list shows it, and its apply button.
        RecyclerViewAdapter.ThemeViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(black));
        adapter.bindViewHolder(card, black);
        shadowOf(Looper.getMainLooper()).idle();
        card.buttonApply.performClick();

        assertEquals(0xE6000000, (int) settings.getOrCreateWidgetSettings(app, WIDGET).getBasePanel().backgroundColor());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("theme_changed", false));
        // Leaving the explorer redraws the widget in the style: its background 90 % opaque
        controller.pause();
        WidgetHost.settle();
        ImageView background = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET).findViewById(R.id.imageView3);
        assertEquals(0xE6, background.getImageAlpha());
    }
}

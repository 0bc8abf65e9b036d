/*
 * Smoke test that each screen starts with the extras it needs, reaches the resumed state without
 * finishing, and has its key views inflated. assertResumedWithViews takes the activity class from
 * the intent's component and runs it through the Robolectric lifecycle. It then checks that every
 * given id resolves, and failure messages name both the screen and the view. Setup places widget
 * 42 and copies a bundled config into the cache, so the widget-bound screens and the import screen
 * have data to work on.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.calendar.CalendarActionsPopup;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.promotion.PromotionPopupActivity;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void assertResumedWithViews(Intent intent, int... views) throws Exception {
        // Loading the class by name lets one helper take any screen; asSubclass throws at once if
        // the component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The short class name labels each assertion, so a failure shows which screen broke.
        String name = intent.getComponent().getShortClassName();
        assertFalse(name, activity.isFinishing());
        assertTrue(name, activity.isResumed());
        for (int id : views)
            assertNotNull(name + " " + app.getResources().getResourceEntryName(id), activity.findViewById(id));
    }

    @Test
    public void everyScreenStartsAndResumesWithItsViews() throws Exception {
        // Starts from empty settings, so state left by earlier tests cannot change which screens
        // open.
        SettingsManager.getInstance().clearAllSettings();
        // Widget 42 is placed so the screens below that get EXTRA_APPWIDGET_ID 42 refer to a
        // widget that exists.
        WidgetHost.place(app, 42);
        // A backup file as the file picker hands it to the import screen.
        File config = new File(app.getCacheDir(), "home_white.config");
        try (InputStream in = app.getAssets().open("home_white.config")) {
            // REPLACE_EXISTING lets the copy succeed even if the cache already holds the file.
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        assertResumedWithViews(new Intent(app, WidgetInstancesOverviewActivity.class),
                R.id.toolbar, R.id.fab, R.id.drawer_layout, R.id.nav_view, R.id.recycler_view);
        assertResumedWithViews(new Intent(app, OnboardingActivity.class),
                R.id.root, R.id.view_pager, R.id.page_dots_indicator, R.id.button_skip, R.id.button_next, R.id.button_start);
        assertResumedWithViews(new Intent(app, ThemesExplorerActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42),
                R.id.tablayout, R.id.recycler_view, R.id.restore_backup_fab, R.id.upload_fab);
        // The import screen gets its file as a uri string in the FILE_TO_IMPORT_URI extra rather
        // than as intent data.
        assertResumedWithViews(new Intent(app, ImportSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)
                        .putExtra(ImportSettingsActivity.FILE_TO_IMPORT_URI, Uri.fromFile(config).toString()),
                R.id.root, R.id.import_settings);
        assertResumedWithViews(new Intent(app, DonationActivity.class), R.id.button_purchase, R.id.button_purchase2,
                R.id.button_purchase3, R.id.button_purchase4, R.id.button_purchase5, R.id.button_purchase6);
        assertResumedWithViews(new Intent(app, PromotionActivity.class), R.id.toolbar, R.id.subscription, R.id.purchase,
                R.id.button_purchase, R.id.task_checkbox, R.id.hide_promotion_event, R.id.more_purchase_options);
        assertResumedWithViews(new Intent(app, PromotionPopupActivity.class),
                R.id.purchase_button, R.id.show_details, R.id.close_button);
        // POPUP_VIEW_TYPE selects the add-task layout, whose views are the ones checked.
        assertResumedWithViews(new Intent(app, CalendarActionsPopup.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)
                        .putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_TASK),
                R.id.root_new_task, R.id.task_title, R.id.tasklist, R.id.due_date_add_textview, R.id.add_task);
    }
}

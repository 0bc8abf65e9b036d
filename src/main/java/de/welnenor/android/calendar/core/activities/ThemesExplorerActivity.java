/*
 * Shows a scrolling list of widget theme previews in one of four modes picked by an intent extra:
 * built-in system themes, backup files, the user's widget instances offered for upload, or
 * community themes fetched page by page. onCreate reads the widget id and mode, sets up the tabs
 * and floating buttons, fills the shared `data` list and attaches `currentAdapter`. Community
 * pages arrive asynchronously, and each one replaces the adapter through swapAdapter, which keeps
 * the old view cache. Results of the upload, purchase and backup-import screens come back through
 * onActivityResult. When the user leaves, the adapter's isWidgetChanged decides whether widget
 * update broadcasts go out and what is reported to the caller.
 */
package de.welnenor.android.calendar.core.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManager;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.themes.preview.BackupPreview;
import de.welnenor.android.calendar.core.themes.preview.CommunityThemePreview;
import de.welnenor.android.calendar.core.themes.preview.SystemPreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.themes.requests.GetThemesAsyncTask;
import de.welnenor.android.calendar.core.themes.requests.UploadThemeAsyncTask;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ThemesExplorerActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value must be a ThemeType; onCreate casts it directly, so any other
     * value type fails there.
     */
    public static String EXTRA_THEME_TYPE = "de.welnenor.android.calendar.Themes.show.system.themes";
    /**
     * Request code for the system file chooser opened by openFileChooser.
     */
    public static int IMPORT_BACKUPS = 10;
    /**
     * Request code for ImportSettingsActivity; on success the backup list is rebuilt, otherwise
     * the chooser reopens.
     */
    public static int IMPORT_BACKUPS_DONE = 11;
    /**
     * Request code for the upload-mode instance of this activity that the community upload button
     * starts.
     */
    private static int REQUEST_THEME_UPLOAD = 2;
    /**
     * Extra key under which the upload-mode result carries the theme settings as a Properties XML
     * string.
     */
    public static String REQUEST_THEME_UPLOAD_RESULT_PARAMETER = "result";
    RecyclerView recyclerView;
    /**
     * Stays SYSTEM unless the intent carries EXTRA_THEME_TYPE.
     */
    ThemeType themeType = ThemeType.SYSTEM;

    public enum ThemeType {
        SYSTEM,
        BACKUPS,
        UPLOAD,
        COMMUNITY
    }

    /**
     * On RESULT_OK for this code, the purchase state is refreshed and the activity finishes.
     */
    public static int REQUEST_PURCHASE = 1;
    /**
     * Stays 0 when the intent has no widget id extra; it is passed to every adapter and to every
     * child activity.
     */
    int appWidgetId;
    /**
     * One list instance shared by the setup methods and every adapter built here; reloads clear
     * and refill it in place.
     */
    List<WidgetPreview> data;
    /**
     * Replaced by swapAdapter on every reload, so onPause and onBackPressed read the change flag
     * from the newest adapter.
     */
    RecyclerViewAdapter currentAdapter;
    /**
     * Assigned twice in onCreate and ends up pointing at the upload button, which the community
     * load callback shows again.
     */
    ImageButton fab;
    Activity activity;
    TabLayout tabLayout;
    /**
     * Sort key sent with every community page request; the tab listener sets it.
     */
    String order = "newest";
    /**
     * Tab position of the current order, used to skip reloading when the same position is selected
     * again.
     */
    int orderIndex = 0;
    TextView noDataHint;
    ProgressBar progressBar;

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the adapter reports that a theme was applied: one update broadcast goes out
        // now and a second one 200 ms later on a background thread.
        if (currentAdapter.isWidgetChanged()) {
            Utility.broadcastUpdateWidget(ThemesExplorerActivity.this, appWidgetId);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from the sleep or the delayed broadcast is swallowed, so a
                        // failure only loses the second update.
                        Thread.sleep(200);
                        Utility.broadcastUpdateWidget(ThemesExplorerActivity.this, appWidgetId);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read before the adapter is built below, because the adapter takes the id in its
        // constructor.
        if (getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        if (getIntent().hasExtra(EXTRA_THEME_TYPE)) {
            // The extra is stored as a Serializable enum, hence get() and a cast.
            themeType = (ThemeType) getIntent().getExtras().get(EXTRA_THEME_TYPE);
        }
        setContentView(R.layout.activity_themes_explorer);

        tabLayout = findViewById(R.id.tablayout);
        // Tabs stay hidden in every mode except COMMUNITY.
        tabLayout.setVisibility(View.GONE);
        noDataHint = (TextView) findViewById(R.id.no_files_hint);
        noDataHint.setVisibility(View.GONE);
        if (themeType == ThemeType.BACKUPS) {
            setTitle(R.string.backup_files_title);
        } else if (themeType == ThemeType.UPLOAD) {
            setTitle(R.string.title_upload);
        } else if (themeType == ThemeType.COMMUNITY) {
            setTitle(R.string.community_themes_title);
            tabLayout.setVisibility(View.VISIBLE);
            // Maps tab position 0 to "newest", 1 to "downloads" and any other to "popular"; moving
            // from tab 0 to tab 1 sets update to true and reloads page 0 into data.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Compared before orderIndex is overwritten; selecting the tab already in use
                    // keeps update false and triggers no request.
                    boolean update = orderIndex != tab.getPosition();
                    orderIndex = tab.getPosition();
                    if (tab.getPosition() == 0) {
                        order = "newest";
                    } else if (tab.getPosition() == 1) {
                        order = "downloads";
                    } else {
                        order = "popular";
                    }
                    if (update) {
                        setupCommunityThemes(data);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        // Declares that item changes never resize the RecyclerView itself, so it skips
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        data = new ArrayList<>();
        // Initial adapter over the still-empty list; the synchronous setups below fill that same
        // list before it is attached.
        currentAdapter = new RecyclerViewAdapter(this, appWidgetId, data);
        // The restore button is visible only in BACKUPS mode, where it opens the file chooser.
        fab = findViewById(R.id.restore_backup_fab);
        fab.setVisibility(View.GONE);
        if (themeType == ThemeType.BACKUPS) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileChooser();
                }
            });
        }
        // From here on fab refers to the upload button, hidden unless the mode is COMMUNITY.
        fab = findViewById(R.id.upload_fab);
        fab.setVisibility(View.GONE);
        if (themeType == ThemeType.BACKUPS) {
            setupDataForBackupFiles(data);
            // The hint shows only when no backup files were found; after a later import it is
            // hidden only if the list became non-empty.
            if (data.size() == 0) {
                noDataHint.setVisibility(View.VISIBLE);
            }
        } else if (themeType == ThemeType.UPLOAD) {
            setupSharableThemes(data);
            // Tells the adapter it is listing sharable themes instead of applying presets.
            currentAdapter.setThemeType(ThemeType.UPLOAD);
        } else if (themeType == ThemeType.COMMUNITY) {
            fab.setVisibility(View.VISIBLE);
            fab.setColorFilter(Color.WHITE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts this same activity in UPLOAD mode; its result, the chosen theme's
                    // settings, arrives under REQUEST_THEME_UPLOAD.
                    Intent intent = new Intent(activity, ThemesExplorerActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    intent.putExtra(ThemesExplorerActivity.EXTRA_THEME_TYPE, ThemeType.UPLOAD);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivityForResult(intent, REQUEST_THEME_UPLOAD);
                }
            });
            // Loads asynchronously, so the list starts empty and the adapter is swapped once the
            // first page arrives.
            setupCommunityThemes(data);
        } else {
            // SYSTEM, and any mode not handled above, gets the built-in preset list.
            setupDataForTheme(data);
        }
        // Attached only after the synchronous setups have filled data, so system, backup and
        // upload lists appear at once.
        recyclerView.setAdapter(currentAdapter);
    }

    /**
     * Lets the user pick any openable file of any MIME type; the pick returns under IMPORT_BACKUPS
     * and is handed to ImportSettingsActivity.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File"), IMPORT_BACKUPS);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; the caller learns through "theme_changed" whether a theme was
        // applied.
        final Intent intent = new Intent();
        intent.putExtra("theme_changed", currentAdapter.isWidgetChanged());
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }

    /**
     * Adds one preview per widget instance id, built from that instance's current properties with
     * its id as text, then appends the backup files after them.
     */
    private void setupSharableThemes(List<WidgetPreview> previews) {
        BackupManager backupManager = new BackupManagerImpl(activity, SettingsManager.getInstance());
        int[] widgetInstanceIds = Utility.getAllWidgetInstanceIds(activity, true);
        for (int instanceId : widgetInstanceIds) {
            CommunityThemePreview preview = new CommunityThemePreview(backupManager.properties(instanceId), true);
            preview.setId(String.valueOf(instanceId));
            previews.add(preview);
        }
        setupDataForBackupFiles(previews);
    }

    private void setupCommunityThemes(final List<WidgetPreview> previews) {
        // Waits 200 ms before showing the spinner and requesting page 0 with 10 items in the
        // current order.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                GetThemesAsyncTask themesAsyncTask = new GetThemesAsyncTask(getApplicationContext(), order, 0, 10, new GetThemesAsyncTask.Callback() {
                    @Override
                    public void callback(List<WidgetPreview> result) {
                        progressBar.setVisibility(View.GONE);
                        // A null result leaves the list and adapter unchanged; only the spinner is
                        // hidden.
                        if (result == null) return;
                        // Replaces the contents in place, so the list handed in, normally data,
                        // holds the new first page.
                        previews.clear();
                        previews.addAll(result);
                        fab.setVisibility(View.VISIBLE);
                        swapAdapter(new RecyclerViewAdapter(activity, appWidgetId, previews));
                        // A fresh listener is set after every first-page load and replaces the
                        // earlier one; its page counter starts at 1 because page 0 is already
                        // shown.
                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            int page = 1;
                            boolean allDataLoaded = false;
                            boolean loading = false;

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // Load the next page once the list is scrolled to its end
                                if (!loading && !allDataLoaded && !recyclerView.canScrollVertically(1)) {
                                    // The flag blocks further requests while a page is pending, so
                                    // repeated scroll events at the end fire only one request.
                                    loading = true;
                                    progressBar.setVisibility(View.VISIBLE);
                                    new GetThemesAsyncTask(getApplicationContext(), order, page, 10, new GetThemesAsyncTask.Callback() {
                                        @Override
                                        public void callback(List<WidgetPreview> result) {
                                            loading = false;
                                            progressBar.setVisibility(View.GONE);
                                            if (result == null) return;
                                            // A short page marks the end: seven results stop
                                            // further loads. If the last page holds exactly ten,
                                            // one more request runs and its empty result ends
                                            // loading.
                                            if (result.size() < 10) allDataLoaded = true;
                                            // Advances only on a non-null result, so a failed page
                                            // is requested again at the next scroll to the end.
                                            page++;
                                            previews.addAll(result);
                                            // Rebuilds the adapter over the whole grown list;
                                            // swapAdapter carries the view cache over.
                                            swapAdapter(new RecyclerViewAdapter(activity, appWidgetId, previews));
                                        }
                                    }).execute();
                                }
                            }
                        });
                    }
                });
                themesAsyncTask.execute();
            }
        }, 200);
    }

    /**
     * Moves the cached views of the attached adapter to the new one when the attached one is a
     * RecyclerViewAdapter, swaps without clearing current views, and records the new adapter as
     * current.
     */
    private void swapAdapter(RecyclerViewAdapter adapter) {
        if (recyclerView.getAdapter() instanceof  RecyclerViewAdapter) {
            adapter.setViewCache(((RecyclerViewAdapter) recyclerView.getAdapter()).getViewCache());
        }
        recyclerView.swapAdapter(adapter, false);
        currentAdapter = adapter;
    }

    private void setupDataForBackupFiles(List<WidgetPreview> previews) {
        BackupManager backupManager = new BackupManagerImpl(getApplicationContext(), SettingsManager.getInstance());
        List<File> files = backupManager.getBackupFiles();
        // addLayout returns the id unchanged, so every backup preview gets this same widget id.
        int id = Constants.PREVIEW_WIDGET_ID_LIMITED_DETAILS;
        WidgetPreview preview;
        for (File file : files) {
            // Each preview is created from the file name only; the file is not read here.
            preview = BackupPreview.createByFilename(file.getName());
            id = addLayout(previews, preview, id);
        }
    }

    /**
     * Sets the id, appends the preview and returns the same id, so chained calls give every
     * preview the id passed first, for example -100 for all system presets.
     */
    private int addLayout(List<WidgetPreview> previews, WidgetPreview layout, int id) {
        layout.setAppWidgetId(id);
        previews.add(layout);
        return id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a purchase succeeds, the stored purchase state is refreshed with no-op callbacks
        // and the screen closes.
        if (requestCode == REQUEST_PURCHASE) {
            if (resultCode == Activity.RESULT_OK) {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                purchaseManager.updatePurchaseState(this, new PurchaseCallback() {
                    @Override
                    public void callback(int status, int responseCode) {
                    }

                    @Override
                    public void callback(int status, String message) {
                    }
                });
                finish();
            }
        } else if (requestCode == REQUEST_THEME_UPLOAD) {
            // An upload-mode instance left by back returns an intent holding only "theme_changed",
            // so it reaches the missing-extra branch below and shows the failure toast.
            if (data == null) return;
            if (!data.hasExtra(REQUEST_THEME_UPLOAD_RESULT_PARAMETER)) {
                Toast.makeText(activity, activity.getString(R.string.action_upload_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // A parse error is only logged and leaves the properties empty, which the size check
            // below reports as a failed upload.
            Properties properties = new Properties();
            try {
                String additionalSettingsXml = data.getStringExtra(REQUEST_THEME_UPLOAD_RESULT_PARAMETER);
                properties.loadFromXML(new ByteArrayInputStream(additionalSettingsXml.getBytes(StandardCharsets.UTF_8)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Empty properties mean nothing usable came back, so no upload starts.
            if (properties.size() == 0) {
                Toast.makeText(activity, activity.getString(R.string.action_upload_failed), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(activity, activity.getString(R.string.action_upload_started), Toast.LENGTH_LONG).show();
            // Uploads in the background and reports success or failure with a toast when done.
            new UploadThemeAsyncTask(activity, properties, new UploadThemeAsyncTask.Callback() {
                @Override
                public void callback(boolean success) {
                    Toast.makeText(activity, activity.getString(success ? R.string.action_upload_success : R.string.action_upload_failed), Toast.LENGTH_LONG).show();
                }
            }).execute();
        } else if (requestCode == IMPORT_BACKUPS) {
            if (resultCode == RESULT_OK) {
                // Passes the picked content URI as a string, with the widget id, to the import
                // screen; the return below skips the super call for this request code.
                Intent intent = new Intent(activity, ImportSettingsActivity.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                String file = data.getData().toString();
                intent.putExtra(ImportSettingsActivity.FILE_TO_IMPORT_URI, file);
                activity.startActivityForResult(intent, IMPORT_BACKUPS_DONE);
            }
            return;
        } else if (requestCode == IMPORT_BACKUPS_DONE) {
            if (resultCode == RESULT_OK) {
                // Reloads the backup list in place and swaps in a new adapter so the imported file
                // shows up.
                this.data.clear();
                setupDataForBackupFiles(this.data);
                swapAdapter(new RecyclerViewAdapter(activity, appWidgetId, this.data));
                if (this.data.size() > 0) {
                    noDataHint.setVisibility(View.GONE);
                }
            } else {
                // A cancelled or failed import reopens the file chooser.
                openFileChooser();
            }
        }
        // Reached for every request code except IMPORT_BACKUPS, which returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The notification widget id selects notification-style presets; any other id gets the home
     * screen presets. Both then get the shared entries at the end, and every preview gets id -100.
     */
    private void setupDataForTheme(List<WidgetPreview> devices) {
        // Compared with a fixed constant, so only that exact widget id switches to the
        // notification list.
        boolean showNotificationOnly = appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
        int id;
        if (showNotificationOnly) {
            id = addLayout(devices, SystemPreview.small("notification_default", "notification_default.config"), -100);
            id = addLayout(devices, SystemPreview.small("black_notification", "notification_black.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("notification_blue_badges", "notification_blue_badges.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("notification_simple_white_with_header", "notification_simple_white_with_header.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("simple_minimal", "simple_minimal.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("notification_clean_inline_agenda", "notification_clean_inline_agenda.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("notification_white_with_header", "notification_white_with_header.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("notification_white_standard", "notification_white_standard.config"), id);
        } else {
            id = addLayout(devices, SystemPreview.get("white", "home_white.config"), -100);
            id = addLayout(devices, SystemPreview.getBig("home_white_with_month.config", "home_white_with_month.config"), id);
            id = addLayout(devices, SystemPreview.get("black", "home_black.config"), id);
            id = addLayout(devices, SystemPreview.get("transparent", "home_transparent.config"), id);
            id = addLayout(devices, SystemPreview.getStandard("event_background_dark2", "event_background_dark2.config"), id);
            id = addLayout(devices, SystemPreview.standardRestrictedTheme("transparent_inline", "transparent_inline.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("home_agenda_transparent_super_bold", "home_agenda_transparent_super_bold.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("home_inline_agenda_transparent", "home_inline_agenda_transparent.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("home_transparent_super_bold_singleline", "home_transparent_super_bold_singleline.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("transparent_super_bold", "home_transparent_super_bold.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month_invert2", "event_background_with_month_invert2.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month3", "event_background_with_month3.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month4", "event_background_with_month4.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month6", "event_background_with_month6.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month5", "event_background_with_month5.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("event_background_with_month1", "event_background_with_month1.config"), id);
            id = addLayout(devices, SystemPreview.veryBigRestrictedTheme("event_background_with_month", "event_background_with_month.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_light", "event_background_light.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("white_calendar_color_pills", "white_calendar_color_pills.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("white_calendar_color_pills_timelined", "white_calendar_color_pills_timelined.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("inline_background_white", "inline_background_white.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("inline_background_black", "inline_background_black.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("inline_background_transparent", "inline_background_transparent.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("inline_background_headerless", "inline_background_headerless.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_blue_grey", "event_background_blue_grey.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_blue_grey_separated", "event_background_blue_grey_separated.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_blue_grey_inline", "event_background_blue_grey_inline.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_round_corners", "event_background_round_corners.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_round_corners_headerless", "event_background_round_corners_headerless.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("white_on_transparent", "white_on_transparent.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("simple_minimal", "simple_minimal.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("standard_white_small", "home_standard_small_white.config"), id);
            id = addLayout(devices, SystemPreview.smallRestricted("standard_dark_small", "standard_dark_small.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("event_background_with_month2", "event_background_with_month2.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("white_with_month", "home_clean_white_with_month.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("simple_classic_month_black", "home_simple_and_classic_month_black.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("simple_classic_month", "home_simple_and_classic_month.config"), id);
        }
        // Home-screen-only presets, placed before the entries shared by both modes.
        if (!showNotificationOnly) {
            id = addLayout(devices, SystemPreview.getRestricted("clean_white", "clean_white.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("event_background_inline", "event_background_inline.config"), id);
            id = addLayout(devices, SystemPreview.getRestricted("home_simple_time_on_top", "home_simple_time_on_top.config"), id);
        }
        // Shared entries added in both modes, after the mode-specific ones.
        id = addLayout(devices, SystemPreview.getRestricted("white_agenda", "home_white_agenda.config"), id);
        id = addLayout(devices, SystemPreview.getRestricted("white_inline_agenda", "home_white_inline_agenda.config"), id);
        id = addLayout(devices, SystemPreview.getRestricted("white_single_line", "singleline.config"), id);
        id = addLayout(devices, SystemPreview.getRestricted("night_gray", "home_simple_grey_and_white.config"), id);
        id = addLayout(devices, SystemPreview.getRestricted("sunburst", "home_redish.config"), id);
        id = addLayout(devices, SystemPreview.getRestricted("dark_calendar_color", "dark.config"), id);

        // Month-style home-screen presets closing the non-notification list.
        if (!showNotificationOnly) {
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("home_month_dark_with_accent_background", "home_month_dark_with_accent_background.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("home_bordered_class_month", "homescreen_bordered_glass.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("transparent_new", "home_standard_transparent.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("transparent_new_round_thin", "home_month_single_line_transparent.config"), id);
            id = addLayout(devices, SystemPreview.bigRestrictedTheme("home_month_dark_with_accent", "home_month_dark_with_accent.config"), id);
            // The returned id is not needed after the last entry.
            addLayout(devices, SystemPreview.bigRestrictedTheme("home_month_dark_with_accent_background2", "home_month_dark_with_accent_background2.config"), id);
        }
    }
}

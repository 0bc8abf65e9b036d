/*
 * Builds and binds the preview card for one entry of a theme list: a worker thread inflates the
 * entry's widget RemoteViews into a View, and the main thread puts that View into the card and
 * wires its apply, configure, upload, share, download and delete actions. The constructor selects
 * the entry from the shared themes list, shows the loading pane when the shared viewCache has no
 * View for it, and sizes the preview area. doInBackground registers temporary settings, builds or
 * reuses the cached View and stores the preview container in layout, which onPostExecute then
 * fills. Entries of the NoHomescreenWidget type skip all of this: their listeners are set through
 * a posted Runnable, and the null result makes onPostExecute stop at once.
 */
package de.welnenor.android.calendar.core.tasks;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.ThemesExplorerActivity;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.themes.preview.BackupPreview;
import de.welnenor.android.calendar.core.themes.preview.CommunityThemePreview;
import de.welnenor.android.calendar.core.themes.preview.InstancePreview;
import de.welnenor.android.calendar.core.themes.preview.NoHomescreenWidget;
import de.welnenor.android.calendar.core.themes.preview.SystemPreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.themes.requests.DownloadThemeAsyncTask;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Load the RemoteViews for previewing WidgetInstances within a ThemesExplorerActivity.
 * <p>
 * The preview view is created in background, previously loaded views are taken from the viewCache.
 */
public class AsyncTaskLoadPreview extends AsyncTask<View, Void, View> {

    /**
     * Settings read from the theme in doInBackground; only the title font color is read from them
     * afterwards.
     */
    WidgetInstanceSettings widgetInstanceSettings;
    /**
     * Adapter that owns the list; it is notified when entries are removed and is marked as changed
     * after a successful apply.
     */
    final RecyclerViewAdapter adapter;
    /**
     * Returns the Activity given to the constructor.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Shared with the caller and keyed by theme id. A hit skips inflation and also keeps the
     * constructor from showing the loading pane.
     */
    private Map<String, View> viewCache;
    /**
     * Card being bound. Its preview container is read here, and its switch field may be replaced
     * by setupInstacePreview.
     */
    final RecyclerViewAdapter.ThemeViewHolder themeViewHolder;
    /**
     * List shared with the adapter. Entries are removed from it when the intro card is closed or a
     * backup is deleted.
     */
    private List<WidgetPreview> themes;
    /**
     * Widget that apply and the promotion screen act on. The configure action and the instance
     * label use theme.getAppWidgetId() instead.
     */
    final int appWidgetId;
    Activity context;
    /**
     * UPLOAD turns the apply button into an upload action and hides the extra buttons.
     */
    private ThemesExplorerActivity.ThemeType themeType;
    final int themeIndex;
    /**
     * Entry fixed at construction. Click handlers look up its current position with indexOf
     * because earlier removals can shift indexes.
     */
    final WidgetPreview theme;
    final boolean isProVersion;
    /**
     * True unless the list is in upload mode or the entry is an instance or backup preview.
     */
    final boolean canLoadMonth;
    /**
     * Preview container, set in doInBackground and filled in onPostExecute; it stays null on the
     * NoHomescreenWidget path.
     */
    LinearLayout layout;
    View view;

    /**
     * Changes view visibility and layout params, so it must be created on the main thread, where
     * views may be touched. themeIndex must be a valid index into themes.
     */
    public AsyncTaskLoadPreview(Activity context, RecyclerViewAdapter adapter, RecyclerViewAdapter.ThemeViewHolder themeViewHolder,
                                int themeIndex,
                                Map<String, View> viewCache,
                                List<WidgetPreview> themes,
                                int appWidgetId,
                                ThemesExplorerActivity.ThemeType themeType,
                                boolean isProVersion) {

        this.context = context;
        this.themeViewHolder = themeViewHolder;
        this.themeIndex = themeIndex;
        this.viewCache = viewCache;
        this.themes = themes;
        this.appWidgetId = appWidgetId;
        this.themeType = themeType;
        // Throws IndexOutOfBoundsException when themeIndex is outside the list.
        theme = themes.get(themeIndex);
        this.isProVersion = isProVersion;
        this.adapter = adapter;
        // Computes the flag from the list mode and the entry type only.
        canLoadMonth = themeType != ThemesExplorerActivity.ThemeType.UPLOAD && !(theme instanceof InstancePreview) && !(theme instanceof BackupPreview);
        //show spinner while waiting for widget inflation if preview shows
        if (viewCache.get(theme.getId()) == null && themeViewHolder.preview != null) {
            // Hides the card content and shows the loading pane until onPostExecute swaps them
            // back.
            themeViewHolder.cardViewContent.setVisibility(View.INVISIBLE);
            themeViewHolder.loadingPane.setVisibility(View.VISIBLE);
        }

        //set custom preview height
        if (themeViewHolder.preview != null) {
            // Heights in dp per layout size, converted with Utility.dpToPx: Big 550, VeryBig 700,
            // Standard 350, Small 185. Any other value, including null, falls to 280.
            // onPostExecute repeats this mapping, so both places must change together.
            if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Big) {
                themeViewHolder.preview.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 550)));
            } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.VeryBig) {
                themeViewHolder.preview.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 700)));
            } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Standard) {
                themeViewHolder.preview.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 350)));
            } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Small) {
                themeViewHolder.preview.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 185)));
            } else {
                themeViewHolder.preview.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 280)));
            }
        }
    }

    /**
     * Setup preview for intro theme which is fixed / serves as some intro purposes
     */
    private void setupNoHomescreenTheme(final RecyclerViewAdapter.ThemeViewHolder themeViewHolder, int themeIndex) {
        // Close stores DismissIntroductionText as "true" in the general settings and removes the
        // intro entry from the list.
        themeViewHolder.itemView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting<>(Settings.DismissIntroductionText, "true"));
                // Looks up the position at click time instead of using the themeIndex parameter,
                // which is stale once other entries have been removed.
                int themeIndex = themes.indexOf(theme);
                themes.remove(themeIndex);
                adapter.notifyItemRemoved(themeIndex);
                // Rebinds the items after the removed one so their positions update. For example,
                // removing index 1 from five entries leaves four, and items from 1 to the end are
                // refreshed.
                adapter.notifyItemRangeChanged(themeIndex, themes.size());
            }
        });

        themeViewHolder.itemView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses one video id when the default locale's language code contains "de", and the
                // other for every other locale.
                String video_id = "7pQoA8uaTE8";
                if (!Locale.getDefault().getLanguage().toLowerCase().contains("de")) {
                    video_id = "SVK2wY35W7g";
                }
                // The first intent uses the app URI scheme; the second opens the same video as a
                // web page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video_id));
                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + video_id));
                // When no activity handles the app scheme, startActivity throws and the web intent
                // is started instead.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    context.startActivity(intent2);
                }
            }
        });
        // Hides the video button in the agenda-day configuration. The null check covers layouts
        // without that view.
        if (AppConfigurationProvider.get().isAgendaDayWidget()) {
            if (themeViewHolder.itemView.findViewById(R.id.video) != null) {
                themeViewHolder.itemView.findViewById(R.id.video).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Create the preview view from the widget's RemoteViews. get view from cache if possible
     *
     * @param themeViewHolder preview holder
     * @param theme           related theme item
     * @param settings        widget settings
     * @return layout view for inflation
     */
    private View loadViewForWidget(RecyclerViewAdapter.ThemeViewHolder themeViewHolder, WidgetPreview theme, WidgetInstanceSettings settings) {
        // A hit returns the same View instance, which may still sit in another card. onPostExecute
        // detaches it before adding it.
        View view = viewCache.get(theme.getId());
        if (view != null) {
            return view;
        }

        // The settings put in place by getWidgetSettings exist only while the preview is built; on
        // a cache miss they are cleared again right after.
        RemoteViews remoteView = Utility.getPreviewWidget(context, settings.getAppWidgetId());
        SettingsManager.getInstance().clearSettings(settings.getAppWidgetId());
        // The new LinearLayout only serves as the parent argument for apply; the inflated View is
        // not attached to it.
        ViewGroup viewGroup = new LinearLayout(context);
        view = remoteView.apply(context.getApplicationContext(), viewGroup);

        // Only system themes with the month calendar enabled get a fixed month height here.
        // onPostExecute later resets the container to WRAP_CONTENT.
        if (settings.isMonthCalendarShow() && theme instanceof SystemPreview) {
            LinearLayout container = view.findViewById(R.id.month_container);
            if (container != null) {
                // The height is seven calendar rows, e.g. a row height of 40
                // gives 280. The params class must match the container's parent, hence the
                // RelativeLayout check.
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, settings.getCalendarRowHeight() * 7);
                if (container.getParent() != null && container.getParent() instanceof RelativeLayout) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, settings.getCalendarRowHeight() * 7);
                }
                container.setLayoutParams(layoutParams);
            }
        }
        // cache view
        viewCache.put(theme.getId(), view);
        // Stored under the theme id, so later binds of the same entry reuse this View.
        return view;
    }

    /**
     * Read the widget settings of the theme and disable notifications while previewing
     *
     * @param theme target theme
     * @return WidgetInstanceSettings for preview
     */
    private WidgetInstanceSettings getWidgetSettings(WidgetPreview theme) {
        // Settings come from the entry itself, such as a backup or theme file, and do not come
        // from a running widget.
        WidgetInstanceSettings settings = theme.getWidgetSettings(context);
        settings.setShowNotificationsInMinutes(-1); // no notifications for the preview
        // Registered under the settings' app widget id so they are available while
        // loadViewForWidget builds the preview.
        SettingsManager.getInstance().putSettings(settings.getAppWidgetId(), settings);
        return settings;
    }

    /**
     * Setup preview for WidgetInstances
     */
    @Override
    protected View doInBackground(View... viewHolders) {
        // This branch runs on the worker thread, so the intro card's listeners are set through a
        // Runnable posted to the main looper.
        if (theme instanceof NoHomescreenWidget) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupNoHomescreenTheme(themeViewHolder, themeIndex);
                }
            });
            // The null result makes onPostExecute return before it uses layout, which is never
            // assigned on this path.
            return null;
        }

        WidgetInstanceSettings settings = getWidgetSettings(theme);
        // Kept in a field and read again on the next lines for the title color.
        widgetInstanceSettings = settings;
        view = loadViewForWidget(themeViewHolder, theme, settings);
        // The container is captured here because onPostExecute fills it.
        layout = themeViewHolder.preview;
        int widgetTitleColor = widgetInstanceSettings.getDefaultTitleSettings().fontColor();
        // OR-ing in full alpha makes the int negative, so abs gives 16777216 minus the RGB value.
        // White (0xFFFFFF) gives 1, and black gives 16777216.
        int color = Math.abs(widgetTitleColor | 0xFF000000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //handle background opacity for light / dark colors
                if (color > 8000000) {
                    // A black title (16777216) takes background_opacity; a white title (1) falls
                    // to background_opacity_dark.
                    themeViewHolder.preview.setBackground(context.getResources().getDrawable(R.drawable.background_opacity));
                } else {
                    themeViewHolder.preview.setBackground(context.getResources().getDrawable(R.drawable.background_opacity_dark));
                }
            }
        });
        // Handed to onPostExecute on the main thread.
        return view;
    }

    /**
     * Setup preview for user configured WidgetInstances
     */
    private void setupInstacePreview(RecyclerViewAdapter.ThemeViewHolder themeViewHolder, int themeIndex) {
        // onPostExecute hides the caption just before calling this method, so the instance card
        // shows it again here.
        themeViewHolder.cardView.findViewById(R.id.caption).setVisibility(View.VISIBLE);
        TextView type = (TextView) themeViewHolder.cardView.findViewById(R.id.type);
        type.setVisibility(View.VISIBLE);

        // The switch is hidden by default and shown only for the notification widget.
        themeViewHolder.switchElement.setVisibility(View.GONE);

        // The constant id marks the widget shown as a notification; every other id is labelled as
        // a home screen widget.
        if (theme.getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            type.setText(R.string.notification_channel_notification_widget);
        } else {
            type.setText(R.string.general_homescreen_widget);
        }

        //show toggle for notification widget if specified
        if (theme.getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            type.setVisibility(View.GONE);
            themeViewHolder.switchElement.setVisibility(View.VISIBLE);
            themeViewHolder.switchElement = (Switch) themeViewHolder.cardView.findViewById(R.id.show_notification_widget_switch);
            themeViewHolder.switchElement.setText(R.string.preference_group_widget_as_notification);
            // The widget counts as active when the stored value differs from Off. A missing value
            // defaults to Off, so the switch starts unchecked.
            boolean isWidgetActive = !SettingsManager.getInstance().loadSetting(
                    context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    Settings.UseWidgetAsNotification,
                    PreferenceShowNotificationWidget.Off.toString())
                    .equals(PreferenceShowNotificationWidget.Off.toString());
            themeViewHolder.switchElement.setChecked(isWidgetActive);
            themeViewHolder.switchElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The request code encodes what is missing; both together add up to
                    // REQUEST_READ_CALENDAR_AND_POST_NOTIFICATION.
                    int requestCode = 0;
                    // Every permission still missing is collected so that a single request covers
                    // them all.
                    List<String> permissionsToRequest = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(Manifest.permission.READ_CALENDAR);
                        requestCode = WidgetInstancesOverviewActivity.REQUEST_READ_CALENDAR;
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // POST_NOTIFICATIONS is requested only on Android 13 (TIRAMISU) and later, and
                    // only while notifications are disabled.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && !notificationManager.areNotificationsEnabled()) {
                        permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
                        requestCode += WidgetInstancesOverviewActivity.POST_NOTIFICATION;
                    }

                    // When anything is missing, the permissions are requested, the switch is put
                    // back to unchecked, and nothing is saved. The user has to toggle it again
                    // once the permissions are granted.
                    if (permissionsToRequest.size() > 0) {
                        String[] permissionsArray = new String[permissionsToRequest.size()];
                        permissionsToRequest.toArray(permissionsArray);
                        ActivityCompat.requestPermissions(context, permissionsArray, requestCode);
                        buttonView.setChecked(false);
                        return;
                    }
                    // Stores Always when the switch is on and Off otherwise. These are the same
                    // values the initial switch state is read from.
                    if (isChecked) {
                        SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                                new SettingsManager.SimpleSetting<>(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Always.toString()));
                        Toast.makeText(context, context.getString(R.string.preference_notification_widget_toggle_on), Toast.LENGTH_LONG).show();
                    } else {
                        SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                                new SettingsManager.SimpleSetting<>(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()));
                        Toast.makeText(context, context.getString(R.string.preference_notification_widget_toggle_off), Toast.LENGTH_LONG).show();
                    }

                    // Also sets the flag on the notification widget's settings object, creating
                    // that object when it does not exist.
                    SettingsManager.getInstance().getOrCreateWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION).setShowWidgetAsNotification(isChecked);
                    //use a delay for widget update
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 300 ms after the toggle and asks the notification widget to
                            // refresh with the new setting.
                            Utility.broadcastUpdateWidget(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
                        }
                    }, 300);
                }
            });
        }
    }

    /**
     * Nothing happens here, because the loading pane and the preview height are already set in the
     * constructor.
     */
    @Override
    protected void onPreExecute() {

    }

    //apply theme as remoteview
    @Override
    protected void onPostExecute(View view) {
        this.view = view;
        // A null View comes from the NoHomescreenWidget branch, whose card was set up through the
        // posted Runnable instead.
        if(view == null)
            return;

        if(theme == null)
            return;

        //remove previous view
        layout.removeAllViews();
        // Start time for the elapsed-milliseconds line printed at the end.
        Date start = new Date();
        // Resets the month container to WRAP_CONTENT, replacing the seven-row height set for
        // system themes. The params class must match the parent's type.
        LinearLayout monthContainer = view.findViewById(R.id.month_container);
        if (monthContainer != null) {
            ViewGroup.MarginLayoutParams layoutParamsMonth = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (monthContainer.getParent() != null && monthContainer.getParent() instanceof RelativeLayout) {
                layoutParamsMonth = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            monthContainer.setLayoutParams(layoutParamsMonth);
        }

        // Replaces the loading pane the constructor showed with the finished card content.
        themeViewHolder.cardViewContent.setVisibility(View.VISIBLE);
        themeViewHolder.loadingPane.setVisibility(View.INVISIBLE);

        // A View can have only one parent, and a cached View may still be inside a previously
        // bound card; addView would throw IllegalStateException without this step.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        //set custom preview height
        if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Big) {
            // Same height mapping as in the constructor, applied to the same container now that
            // the content is in place.
            layout.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 550)));
        } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.VeryBig) {
            layout.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 700)));
        } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Standard) {
            layout.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 350)));
        } else if (theme.getLayout() == WidgetPreview.LAYOUT_SIZE.Small) {
            layout.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 185)));
        } else {
            layout.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, Utility.dpToPx(context, 280)));
        }

        layout.addView(view);


        // Default apply action restores the entry's file into appWidgetId, with a flag for system
        // themes, then reloads that widget's settings and marks the adapter as changed.
        View.OnClickListener oclBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new BackupManagerImpl(context, SettingsManager.getInstance()).restore(appWidgetId, theme.getFilename(), theme instanceof SystemPreview)) {
                    SettingsManager.getInstance().reloadWidgetSettings(context, appWidgetId);
                    if (theme instanceof SystemPreview || theme instanceof CommunityThemePreview) {
                        if (theme instanceof CommunityThemePreview)
                            new DownloadThemeAsyncTask(context, Integer.valueOf(theme.getId())).execute();
                    }
                    adapter.setWidgetChanged(true);
                    // System and community themes get "apply style" wording; every other entry
                    // gets "restore" wording.
                    Toast.makeText(context, theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? context.getString(R.string.apply_style_success) : context.getString(R.string.restore_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? context.getString(R.string.apply_style_failed) : context.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Community themes are applied from their in-memory Properties instead of from a file.
        if (theme instanceof CommunityThemePreview) {
            oclBtn = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityThemePreview communityThemePreview = (CommunityThemePreview) theme;
                    if (new BackupManagerImpl(context, SettingsManager.getInstance()).restore(appWidgetId, communityThemePreview.getProperties())) {
                        SettingsManager.getInstance().reloadWidgetSettings(context, appWidgetId);
                        adapter.setWidgetChanged(true);
                        Toast.makeText(context, theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? context.getString(R.string.apply_style_success) : context.getString(R.string.restore_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? context.getString(R.string.apply_style_failed) : context.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
                    }
                }

            };
        }

        // Opens the settings screen for the entry's own widget id. NEW_TASK together with
        // CLEAR_TASK starts it in a fresh task in place of the current one.
        View.OnClickListener oclBtnConfigure = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, theme.getAppWidgetId());
                context.startActivity(intent);
            }
        };

        // Opens the promotion screen for result; the activity handles REQUEST_PURCHASE.
        View.OnClickListener onClickUpgradePro = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent proIntent = new Intent(context, PromotionActivity.class);
                proIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.startActivityForResult(proIntent, ThemesExplorerActivity.REQUEST_PURCHASE);
            }
        };

        // The following assignments override one another in order: the pro gate first, then the
        // configure action for instance previews, then upload mode, which overrides both.
        if (theme.isProVersionOnly() && (theme.isProVersionOnly() && !isProVersion)) {
            themeViewHolder.buttonApply.setOnClickListener(onClickUpgradePro);
            // Keeps the normal label and adds the pro-only summary as a second line.
            themeViewHolder.buttonApply.setText((theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? context.getString(R.string.apply_style) : context.getString(R.string.restore_title)) + "\n"+context.getString(R.string.preference_pro_version_only_summary));
        } else {
            themeViewHolder.buttonApply.setOnClickListener(oclBtn);
            themeViewHolder.buttonApply.setText(theme instanceof SystemPreview || theme instanceof CommunityThemePreview ? R.string.apply_style : R.string.restore_title);
        }


        // Instance previews always get the configure action, even when they are marked pro-only.
        if (theme instanceof InstancePreview) {
            themeViewHolder.buttonApply.setOnClickListener(oclBtnConfigure);
            themeViewHolder.buttonApply.setText(R.string.general_configure_widget);
        }

        // Upload mode serializes the entry's settings as XML and returns the text to the caller as
        // the activity result.
        if (themeType == ThemesExplorerActivity.ThemeType.UPLOAD) {
            themeViewHolder.buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Properties properties;
                        if (theme instanceof CommunityThemePreview)
                            properties = ((CommunityThemePreview) theme).getProperties();
                        else
                            properties = new BackupManagerImpl(context, SettingsManager.getInstance()).readBackupIntoProperties(theme.getFilename());

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Settings are cleaned before serialization so that only the cleaned
                        // Properties end up in the XML.
                        Utility.cleanCommunityThemeSettings(properties);
                        properties.storeToXML(out, null);
                        // The XML is written with storeToXML's default encoding, UTF-8, so it is
                        // decoded with the same charset.
                        String result = new String(out.toByteArray(), "UTF-8");
                        Intent intent = new Intent();
                        intent.putExtra(ThemesExplorerActivity.REQUEST_THEME_UPLOAD_RESULT_PARAMETER, result);
                        context.setResult(Activity.RESULT_OK, intent);
                    } catch (IOException e) {
                    }
                    // Finishes the activity whether or not the result was set above.
                    context.finish();
                }
            });
            themeViewHolder.buttonApply.setText(R.string.action_upload);
            // Without the pro version, upload opens the promotion screen instead, and the label
            // gets the pro-only line.
            if (!isProVersion) {
                themeViewHolder.buttonApply.setOnClickListener(onClickUpgradePro);
                themeViewHolder.buttonApply.setText(context.getString(R.string.action_upload)+"\n"+context.getString(R.string.preference_pro_version_only_summary));
            }
        }

        //show buttons for custom themes (not e.g. SystemPreviews etc.)
        themeViewHolder.buttons.setVisibility(theme instanceof SystemPreview || theme instanceof InstancePreview || themeType == ThemesExplorerActivity.ThemeType.UPLOAD ? View.GONE : View.VISIBLE);

        // Tints the icon with the system font color and shares the entry's file from the public
        // backup directory.
        themeViewHolder.shareConfig.setColorFilter(Utility.getDefaultSystemFontColor(context));
        themeViewHolder.shareConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(Environment.getExternalStoragePublicDirectory(BackupManagerImpl.BACKUP_LOCATION), theme.getFilename());
                Utility.shareFile(context, file);
            }
        });

        // Acts only for community themes. Before Android 13, a missing storage permission triggers
        // a permission request and nothing else, so the user has to tap again.
        themeViewHolder.download.setColorFilter(Utility.getDefaultSystemFontColor(context));
        themeViewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityThemePreview communityThemePreview = null;
                if (theme instanceof CommunityThemePreview) {
                    communityThemePreview = (CommunityThemePreview) theme;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                        // The permission is NOT already granted.
                        int requestId = 12;
                        // Fire off an async request to actually get the permission
                        // This will show the standard permission request dialog UI
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestId);
                    } else {
                        // Saves the theme's Properties as a local backup. On success it starts
                        // DownloadThemeAsyncTask with the theme id, which must parse as an
                        // integer.
                        BackupManagerImpl backupManager = new BackupManagerImpl(context, SettingsManager.getInstance());
                        if (backupManager.backup(communityThemePreview.getProperties())) {
                            Toast.makeText(context, context.getString(R.string.action_download_success), Toast.LENGTH_LONG).show();
                            new DownloadThemeAsyncTask(context, Integer.valueOf(theme.getId())).execute();
                        } else {
                            Toast.makeText(context, context.getString(R.string.action_save_theme), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Asks for confirmation first. Both dialog buttons share one listener, and only the
        // positive button deletes anything.
        themeViewHolder.delete.setColorFilter(Utility.getDefaultSystemFontColor(context));
        themeViewHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //remove theme entry and show toast after deleting backup
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The entry is removed from the list only when the file was
                                // actually deleted; it is found by indexOf at that moment.
                                if (new BackupManagerImpl(context, SettingsManager.getInstance()).deleteBackup(theme.getFilename())) {
                                    Toast.makeText(context, context.getString(R.string.delete_backup_success), Toast.LENGTH_LONG).show();
                                    int themeIndex = themes.indexOf(theme);
                                    themes.remove(themeIndex);
                                    adapter.notifyItemRemoved(themeIndex);
                                    adapter.notifyItemRangeChanged(themeIndex, themes.size());
                                } else
                                    Toast.makeText(context, context.getString(R.string.delete_backup_failed), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.delete_backup_message)).setPositiveButton(context.getString(R.string.general_delete), dialogClickListener)
                        .setNegativeButton(context.getString(R.string.general_cancel), dialogClickListener).setTitle(context.getString(R.string.delete_backup_title)).show();
            }
        });

        // Hidden by default; setupInstacePreview shows the caption again, so this line must run
        // before that call.
        themeViewHolder.cardView.findViewById(R.id.caption).setVisibility(View.GONE);

        if (theme instanceof InstancePreview) {
            setupInstacePreview(themeViewHolder, themeIndex);
        }

        // Community themes have no local file to share or delete, and backups are already local,
        // so the matching icons are hidden.
        if (theme instanceof CommunityThemePreview) {
            themeViewHolder.shareConfig.setVisibility(View.GONE);
            themeViewHolder.delete.setVisibility(View.GONE);
        } else if (theme instanceof BackupPreview) {
            themeViewHolder.download.setVisibility(View.GONE);
        }

        // Prints how many milliseconds onPostExecute took since the start timestamp.
        System.out.println("Setup preview postExec" + (new Date().getTime() - start.getTime()));
    }
}

/*
 * Provides the shared behaviour of every widget settings screen: a live widget preview pinned
 * above the preference list, placeholders that stand in for pro-only settings, preview refreshes
 * on each committed change, and static helpers that open other settings screens and the backup
 * explorer. onCreate reads the widget id, builds the listener and settings helper, calls the
 * subclass's initSettings and then, for non-pro users, swaps pro-only preferences for
 * placeholders. onCreateView wraps the framework's list in a layout whose top holder receives the
 * single preview view kept in a static field; movePreview and onResume move that view into each
 * new fragment's holder. onPause pushes changed settings to the real widget by dropping the cached
 * settings for the widget and broadcasting updates.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.CalendarSettingsActivity;
import de.welnenor.android.calendar.core.activities.ThemesExplorerActivity;
import de.welnenor.android.calendar.core.ads.AdManager;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.preview.PreviewRemoteView;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsHelper;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.tasks.GoogleTasksFragment;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must implement initSettings, which runs inside onCreate once appWidgetId, context and
 * settingsHelper are set. They may override isUpdateTimeline, setupDefaults, loadSettings,
 * onSettingCleared and onCreateFragmentView, whose base versions return fixed values, do nothing
 * or build the default preview wrapper.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
    public static final String REQUEST_THEME_CHANGED = "theme_changed";
    /**
     * Request code for PromotionActivity; onActivityResult reacts to it with RESULT_OK by
     * reloading events and restarting the settings screen.
     */
    static final int REQUEST_PURCHASE = 1;
    /**
     * Request code used by showBackupsOverview; that call starts the explorer from the activity
     * passed in, so the result goes to that activity rather than to this fragment's
     * onActivityResult.
     */
    public static final int REQUEST_THEME = 2;
    public static final int REQUEST_NOTIFICATIONS = 4;
    /**
     * True until the first onResume, which clears it and returns early, so only later resumes
     * re-attach and refresh the preview.
     */
    protected boolean activityIsStarting = true;
    /**
     * Set by callers through setSettingsChanged; onPause checks it, clears it and only then
     * broadcasts widget updates.
     */
    protected boolean settingsChanged = false;
    /**
     * Static, so one inflated preview view is shared by every fragment instance in the process.
     * createPreviewWindow inflates it only while it is null, and movePreview and onResume move it
     * into the holder of the fragment now showing. A view can have only one parent, so each move
     * first removes it from its old holder.
     */
    protected static View currentPreviewLayout;
    /**
     * Keys of the original preferences replaced in removePlaceholderPreferences; entries are only
     * added, never removed.
     */
    protected Set<String> disabledFeatures = new HashSet<>();
    private WebView webView;
    protected SettingsHelper settingsHelper;
    protected int appWidgetId;
    protected Context context;
    protected View fragmentView;
    /**
     * True when this fragment inflated the shared preview itself; the preview is then already in
     * this fragment's holder, and movePreview leaves it there.
     */
    protected boolean isNewPrev;
    private MyListener listener;
    /**
     * When true, every committed change rebuilds the whole preview instead of taking the keyed
     * incremental update in updatePreview.
     */
    private boolean alwaysRecreatePreview = false;
    /**
     * Passed to PreviewRemoteView on each incremental update; subclasses change it with
     * setRequiresListItemsUpdates.
     */
    private boolean requiresListItemsUpdates = true;

    /**
     * Asks for confirmation in a dialog; the positive button writes this widget's settings through
     * BackupManagerImpl and toasts success or failure depending on what backup returns, while the
     * negative button only closes the dialog.
     */
    public static void backupSettings(Context context, final int appWidgetId) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String backupFile = BackupManagerImpl.BACKUP_LOCATION;
                        BackupManagerImpl bm = new BackupManagerImpl(context, SettingsManager.getInstance());
                        if (bm.backup(appWidgetId)) {
                            Toast.makeText(context, context.getString(R.string.backup_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // Title, message and both button labels come from string resources; both buttons share the
        // one listener above, which tells them apart by the which argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String alertMessage = context.getString(R.string.backup_description);

        builder.setMessage(alertMessage)
                .setPositiveButton(context.getString(R.string.preference_backup), onClickListener)
                .setNegativeButton(context.getString(R.string.general_cancel), onClickListener)
                .setTitle(context.getString(R.string.backup_title))
                .show();
    }


    /**
     * Opens ThemesExplorerActivity in backup mode for the given widget. On API 29 and lower the
     * backup files are counted first and the explorer is not opened when there are none; on newer
     * versions it opens without that check.
     */
    public static void showBackupsOverview(Activity activity, int appWidgetId) {

        if (Build.VERSION.SDK_INT <= 29) {
            // tell the user that no backup files are present
            BackupManagerImpl bm = new BackupManagerImpl(activity, SettingsManager.getInstance());

            if (bm.getBackupFiles().size() == 0) {
                Toast.makeText(activity, activity.getString(R.string.no_backup_files_available), Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(activity, ThemesExplorerActivity.class);
        // The widget id travels under the plain key "appWidgetId", the same key every helper in
        // this class uses.
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra(ThemesExplorerActivity.EXTRA_THEME_TYPE, ThemesExplorerActivity.ThemeType.BACKUPS);

        activity.startActivityForResult(intent, REQUEST_THEME);
    }

    /**
     * Makes the preference with the given key open another settings fragment for the same widget;
     * a key not present on this screen is ignored. The listener returns false, so the preference's
     * own click handling still runs afterwards.
     */
    protected void addOpenFragmentListener(String preferenceKey, final Class fragment) {
        if (findPreference(preferenceKey) != null) {
            findPreference(preferenceKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getActivity() and appWidgetId are read at click time, not when the listener
                    // is registered.
                    openFragment(getActivity(), fragment, appWidgetId);
                    return false;
                }
            });
        }
    }

    /**
     * Starts the widget settings activity showing only ContactEventsFragment, with the same intent
     * layout that openFragment builds for any fragment.
     */
    public static void openContacts(Activity activity, int appWidgetId) {
        Intent intent = new Intent(activity,
                AppConfigurationProvider.get().getWidgetSettingsClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContactEventsFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        activity.startActivity(intent);
    }


    /**
     * Delegates with no extra arguments.
     */
    public static void openFragment(Activity activity, Class fragment, int appWidgetId) {
        openFragment(activity, fragment, appWidgetId, null);
    }

    /**
     * Builds the intent the helpers share: target class from AppConfigurationProvider, no
     * transition animation, the widget id both as extra and in the data URI, and
     * EXTRA_SHOW_FRAGMENT plus EXTRA_NO_HEADERS so the PreferenceActivity shows only that
     * fragment.
     */
    public static void openFragment(Activity activity, Class fragment, int appWidgetId, Bundle extras) {
        Intent intent = new Intent(activity,
                AppConfigurationProvider.get().getWidgetSettingsClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // Extras are merged last, so a caller's "appWidgetId" entry would replace the one put
        // above.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }


    /**
     * Shortcut that opens GoogleTasksFragment.
     */
    public static void openFragment(Activity activity, int appWidgetId) {
        openFragment(activity, GoogleTasksFragment.class, appWidgetId);
    }

    /**
     * Same intent as openFragment, fixed to TasksOverviewFragment.
     */
    public static void openTasksOverview(Activity activity, int appWidgetId) {
        Intent intent = new Intent(activity,
                AppConfigurationProvider.get().getWidgetSettingsClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, TasksOverviewFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        activity.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        // Registers this fragment as the host activity's current one. When the host is not a
        // CalendarSettingsActivity the cast throws and the exception is ignored, so attaching
        // still goes on.
        try {
            ((CalendarSettingsActivity) context).setCurrentFragment(this);
        } catch (Exception e) {
        }
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // movePreview is posted to the main looper to run about 10 ms after this call, not
        // synchronously during view creation.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                movePreview();
            }
        }, SystemClock.uptimeMillis() + 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The framework's own list view is wrapped by onCreateFragmentView, so the returned root
        // is the preview wrapper, not the list itself.
        View fragView = super.onCreateView(inflater, container, savedInstanceState);
        return onCreateFragmentView(inflater, fragView);
    }

    /**
     * The base version stores the list view in fragmentView, which movePreview and onResume later
     * use to reach this fragment's preview holder through its parent.
     */
    protected View onCreateFragmentView(LayoutInflater inflater, View fragView) {

        fragmentView = fragView;

        View windowView = createPreviewWindow(inflater, fragView);

        return windowView;
    }

    /**
     * Only acts when this fragment reused an existing preview: the shared view still sits in an
     * earlier fragment's holder, so it is detached from there and appended to this fragment's
     * holder, found by R.id.new_root under fragmentView's parent.
     */
    private void movePreview() {
        ViewGroup listView = (ViewGroup) fragmentView.getParent();
        LinearLayout newRoot = (LinearLayout) listView.findViewById(R.id.new_root);

        if (!isNewPrev && newRoot != null) {
            ViewGroup parent = (ViewGroup) currentPreviewLayout.getParent();
            parent.removeView(currentPreviewLayout);

            newRoot.addView(currentPreviewLayout);
        }
    }

    /**
     * Dark mode gives Color.rgb(48, 48, 48), which is 0xFF303030; otherwise white. The same color
     * backs the list here and the ad banner in addAdMob.
     */
    protected int getPreferenceBackgroundColor() {
        return Utility.isDarkMode(context) ? Color.rgb(48, 48, 48) : Color.WHITE;
    }

    /**
     * Builds RelativeLayout, then a vertical LinearLayout holding the preview holder (id new_root,
     * fixed height) above the framework list. The holder is created anew for each fragment, while
     * the preview inside it is the static shared view.
     */
    protected View createPreviewWindow(LayoutInflater inflater, View fragView) {

        fragView.setBackgroundColor(getPreferenceBackgroundColor());

        // setMinimumHeight takes pixels, so the list container gets at least 2500 pixels whatever
        // the screen density.
        if (fragView != null && fragView.findViewById(android.R.id.list_container) != null) {
            fragView.findViewById(android.R.id.list_container).setMinimumHeight(2500);
        }

        // Read before the block below fills the field; otherwise it would always be false.
        isNewPrev = currentPreviewLayout == null;

        if (currentPreviewLayout == null) {
            // Inflated without a parent; it joins this fragment's holder further down because
            // isNewPrev is true.
            final View widgetPreviewView = currentPreviewLayout = inflater.inflate(R.layout.preview_layout, null);

            Handler handler = new Handler(Looper.getMainLooper());
            // Runs 100 ms later: a full refresh first, then the incremental path tagged
            // "init_widget". The application context is read now; the incremental path runs only
            // while the fragment is still attached.
            final Context appContext = getActivity().getApplicationContext();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Utility.updatePreview(appContext, appWidgetId, widgetPreviewView, isUpdateTimeline());
                    if (getActivity() != null) {
                        updatePreview("init_widget");
                    }
                }
            }, 100);

            currentPreviewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The height is PREVIEW_LAYOUT_HEIGHT_IN_DP converted with dpToPx, the same height the
            // holder gets below.
            currentPreviewLayout.getLayoutParams().height = Utility.dpToPx(getActivity(), Constants.PREVIEW_LAYOUT_HEIGHT_IN_DP);
        }
        // A fresh holder for each fragment; its id lets movePreview and onResume find it again.
        LinearLayout newRoot = new LinearLayout(getActivity().getApplicationContext());
        newRoot.setOrientation(LinearLayout.VERTICAL);
        newRoot.setId(R.id.new_root);
        newRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        newRoot.getLayoutParams().height = Utility.dpToPx(getActivity(), Constants.PREVIEW_LAYOUT_HEIGHT_IN_DP);

        // A reused preview is not added here; movePreview attaches it shortly after this call
        // returns.
        if (isNewPrev) {
            newRoot.addView(currentPreviewLayout);
        }

        LinearLayout linearLayout2 = new LinearLayout(getActivity().getApplicationContext());
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.addView(newRoot);
        // Holder first, list second, so the preview sits above the preferences.
        linearLayout2.addView(fragView);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity().getApplicationContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        relativeLayout.addView(linearLayout2);

        return relativeLayout;
    }

    /**
     * Called once from onCreate after appWidgetId, context and settingsHelper are set.
     * disableProVersionSettings runs right after it, so it can only replace preferences this
     * method has already added.
     */
    public abstract void initSettings();

    /**
     * Passed through to every preview refresh in this class; subclasses override it to change that
     * flag.
     */
    public boolean isUpdateTimeline() {
        return false;
    }

    public void setupDefaults(SettingsManager.LayoutElementSettings settings) {
    }

    public void setupWidgetSettings() {
        // Builds settings from this widget's id and stores them under PREVIEW_WIDGET_ID with the month calendar
        // off and at most 5 events, then reloads their events.
        WidgetInstanceSettings widgetSettings = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().create(context, appWidgetId);
        widgetSettings.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
        widgetSettings.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
        widgetSettings.setMonthCalendarShow(false);
        widgetSettings.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
        widgetSettings.setMaxNumberOfEvents(5);
        SettingsManager.getInstance().putSettings(Constants.PREVIEW_WIDGET_ID, widgetSettings);

        widgetSettings.updateEvents(true);
    }

    public void loadSettings() {
    }

    /**
     * Incremental refresh: wraps the shared preview in a PreviewRemoteView tagged with the changed
     * key and the list-item flag, then renders widget appWidgetId into it. It uses the shared view
     * even when another fragment inflated it, and needs getActivity() to be non-null.
     */
    public void updatePreview(String settingThatWasChanged) {
        PreviewRemoteView remoteViews = new PreviewRemoteView(context, currentPreviewLayout);
        remoteViews.setSettingThatWasChanged(settingThatWasChanged);
        remoteViews.setUpdateListItems(isRequiresListItemsUpdates());
        Utility.updateWidgetPreview(getActivity().getApplicationContext(), appWidgetId, remoteViews, isUpdateTimeline(), false);

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Reads the presentation mode with DAYS as default; when it contains SINGLE_LINE_SUFFIX the
     * given preference is greyed out and shows the event-location summary string, whatever its
     * key. A key missing from this screen is ignored.
     */
    protected void setupSingleLineOnly(final String preferenceKey) {
        // disable the preference in single line mode
        final Preference preferenceShowLocation = findPreference(preferenceKey);
        if (preferenceShowLocation != null) {
            String showWeeks = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());

            if (showWeeks != null && showWeeks.contains(Constants.SINGLE_LINE_SUFFIX)) {
                preferenceShowLocation.setSummary(context.getString(R.string.preference_show_event_location_summary));
                preferenceShowLocation.setEnabled(false);
            }
        }
    }

    /**
     * Called for each preference change; commited says whether the new value was already saved,
     * and only then is the preview refreshed.
     */
    public void onSettingChanged(String preferenceKey, Preference preference, Object newValue, boolean commited) {
        // An ad is shown only when showAds() and the ten-minute check both pass; an earned reward
        // stores the current time in milliseconds as the last ad time, which restarts that
        // interval.
        if (showAds() && hasToShowAd()) {
            AdManager.show(getActivity(), false, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Long now = new Date().getTime();
                    SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.GeneralLastAdShown, String.valueOf(now)));
                }
            });
        }

        // Keys listed here take the full-rebuild path below instead of the keyed incremental
        // update. The array and set are built anew on each call.
        String[] optimizedPreferences = new String[]{"timeline_enabled", "progressbar_enable", "show_completed_event", "show_all_day_event", "show_day_count", "show_weeks", "adapt_to_dark_mode", "contact_events_enabled", "show_week_events",
                "show_empty_agenda_days",
                "date_info_align_to_left"
        };

        Set<String> optimizedPreferencesSet = new HashSet<String>(Arrays.asList(optimizedPreferences));

        if (commited != false) {
            // Example: "show_weeks" is in the set, so Utility.updatePreview redraws the whole
            // shared preview; "header_bold" is not, so updatePreview("header_bold") hands that key
            // to PreviewRemoteView.
            if (alwaysRecreatePreview || optimizedPreferencesSet.contains(preferenceKey)) {
                Utility.updatePreview(getActivity().getApplicationContext(), appWidgetId, currentPreviewLayout, isUpdateTimeline());
            } else {
                updatePreview(preferenceKey);
            }
        }
    }

    public boolean onSettingCleared(String preferenceKey, Preference preference, Object newValue) {
        return false;
    }

    /**
     * Reads the last ad time as a millisecond string with "0" as default and compares elapsed
     * whole seconds with 600. A stored value that is not a number makes Long.valueOf throw
     * NumberFormatException.
     */
    protected boolean hasToShowAd() {
        // show an ad at most every 10 minutes
        Long lastAdShown = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralLastAdShown, "0"));

        // With no stored time, now is saved and used, so the first call gets a delta of 0 and
        // returns false.
        if (lastAdShown == 0) {
            lastAdShown = new Date().getTime();
            // nothing stored yet: start counting from now

            SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.GeneralLastAdShown, String.valueOf(lastAdShown)));
        }

        Long now = new Date().getTime();

        // Truncates to whole seconds. Example: stored 1,000,000 and now 1,601,000 gives 601 s,
        // above 600, so true; a gap of 600,999 ms counts as 600 s and gives false.
        long delta = TimeUnit.MILLISECONDS.toSeconds(now - lastAdShown);
        // Ten minutes in seconds, 600, the same unit as delta.
        long minutes = TimeUnit.MINUTES.toSeconds(10);

        if (delta > minutes) {
            return true;
        }

        return false;
    }

    private boolean showAds() {
        return false;
    }

    /**
     * Replaces each listed pro-only preference with a placeholder in its group. findPreference
     * returns null for keys not on the current screen, and removePlaceholderPreferences ignores a
     * null group or preference, so this one list serves every subclass screen. onCreate calls it
     * only for non-pro users.
     */
    protected void disableProVersionSettings() {

        Preference preference;

        // Notification Category
        PreferenceGroup notificationCategory = (PreferenceGroup) findPreference("general_notification_widget_settings");

        preference = findPreference("widget_notification_priority");
        removePlaceholderPreferences(notificationCategory, preference);

        preference = findPreference("widget_notification_transparent_icon");
        removePlaceholderPreferences(notificationCategory, preference);

        preference = findPreference("widget_notification_lockscreen_only");
        removePlaceholderPreferences(notificationCategory, preference);

        // Month Calendar Event Highlighting
        PreferenceGroup monthCalendarHighlightCategory = (PreferenceGroup) findPreference("month_calendar_event_highlighting");

        preference = findPreference("month_calendar_highlight_enabled");
        removePlaceholderPreferences(monthCalendarHighlightCategory, preference);

        preference = findPreference("month_calendar_highlight_transparency");
        removePlaceholderPreferences(monthCalendarHighlightCategory, preference);

        preference = findPreference("month_calendar_highlight_show_contacts");
        removePlaceholderPreferences(monthCalendarHighlightCategory, preference);

        preference = findPreference("month_calendar_highlight_show_tasks");
        removePlaceholderPreferences(monthCalendarHighlightCategory, preference);

        preference = findPreference("month_calendar_highlight_source_calendars");
        removePlaceholderPreferences(monthCalendarHighlightCategory, preference);


        // Agenda Day Background Category
        PreferenceGroup calendarDays = (PreferenceGroup) findPreference("listitem_background_settings_agendaday");

        preference = findPreference("listitem_agenda_day_height_seekbar");
        removePlaceholderPreferences(calendarDays, preference);

        preference = findPreference("listitem_background_color_agenda_day");
        removePlaceholderPreferences(calendarDays, preference);

        preference = findPreference("listitem_background_color_agenda_day_transparency");
        removePlaceholderPreferences(calendarDays, preference);


        // Calendar Days
        PreferenceGroup calendarDaysGroup = (PreferenceGroup) findPreference("calendar_days");

        preference = findPreference("show_inline_agenda_days_separator");
        removePlaceholderPreferences(calendarDaysGroup, preference);

        preference = findPreference("increase_space_between_different_days_space");
        removePlaceholderPreferences(calendarDaysGroup, preference);

        PreferenceGroup contactEventsGroup = (PreferenceGroup) findPreference("contact_events_settings");

        preference = findPreference("contact_events_profile_picture");
        removePlaceholderPreferences(contactEventsGroup, preference);

        preference = findPreference("contact_events_source_color");
        removePlaceholderPreferences(contactEventsGroup, preference);


        // Calendar Days Background
        PreferenceGroup calendarDaysBackground = (PreferenceGroup) findPreference("calendar_days_background");

        removePlaceholderPreferences(calendarDaysBackground, findPreference("date_info_for_day_mode_big_day_background_color"));
        removePlaceholderPreferences(calendarDaysBackground, findPreference("date_info_for_day_mode_big_day_background_color_transparency"));
        removePlaceholderPreferences(calendarDaysBackground, findPreference("date_info_for_day_mode_big_day_width"));
        removePlaceholderPreferences(calendarDaysBackground, findPreference("date_info_for_day_mode_big_day_text_size"));
        removePlaceholderPreferences(calendarDaysBackground, findPreference("date_info_for_day_mode_big_day_text_color"));


        // ProgressBar Category
        PreferenceGroup progressBarCategory = (PreferenceGroup) findPreference("progress_category");

        preference = findPreference("progressbar_height");
        removePlaceholderPreferences(progressBarCategory, preference);

        removePlaceholderPreferences(progressBarCategory, findPreference("preference_progress_color"));
        removePlaceholderPreferences(progressBarCategory, findPreference("preference_progress_backgroundcolor"));

        preference = findPreference("progressbar_use_calendar_color");
        removePlaceholderPreferences(progressBarCategory, preference);

        // Header Category
        PreferenceGroup headerCategory = (PreferenceGroup) findPreference("general_header_category");

        preference = findPreference("color_of_icons");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("today_date_color");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("header_type");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("tasks_sync_button_show");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("hide_preference_icon");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("hide_add_event_icon");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("header_bold");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("header_uppercase");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("navigation_enable_week_navigation");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("header_font");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("add_event_action");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("header_abbreviate_weekday");
        removePlaceholderPreferences(headerCategory, preference);

        preference = findPreference("navigation_invisible_navigation_button");
        removePlaceholderPreferences(headerCategory, preference);


        // Event Filter Category
        PreferenceGroup filterCategory = (PreferenceGroup) findPreference("filter_setings");

        preference = findPreference("event_filter_enabled");
        removePlaceholderPreferences(filterCategory, preference);

        preference = findPreference("event_filter_exact_match");
        removePlaceholderPreferences(filterCategory, preference);

        preference = findPreference("event_filter_contains");
        removePlaceholderPreferences(filterCategory, preference);

        preference = findPreference("event_filter_keep_in_monthcalendar");
        removePlaceholderPreferences(filterCategory, preference);

        preference = findPreference("event_filter_disable_while_navigating");
        removePlaceholderPreferences(filterCategory, preference);

        // Advanced Category
        PreferenceGroup advancedCategory = (PreferenceGroup) findPreference("advanced_settings");

        // For the notification widget adapt_to_dark_mode stays usable; every other widget gets a
        // placeholder in its place.
        if (appWidgetId != Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            preference = findPreference("adapt_to_dark_mode");
            removePlaceholderPreferences(advancedCategory, preference);
        }

        preference = findPreference("repeating_events_show_only_next_occurrence");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("detect_duplicate_events");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("separator_color");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_completed_event");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_attendee_status");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_declined_event");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("allow_multiline_title");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("allow_multiline_details");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_all_day_event");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_all_day_event_not_after");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_all_day_event_not_after_time_in_millis");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_event_location");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("hide_no_events_hint");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("hide_multi_day_event_count");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_timecount_for_today");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("split_multi_day_events");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("hide_remaining_time");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("hide_soon_upcoming_event_timecount");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("show_day_count");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("time_show_leading_zero");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("time_show_on_top");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("single_line_mode_show_end_date");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("hide_all_day_text");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("blurred_background");
        removePlaceholderPreferences(advancedCategory, preference);

        preference = findPreference("blurred_background_radius");
        removePlaceholderPreferences(advancedCategory, preference);

        // Week Info Category
        PreferenceGroup weekInfoCategory = (PreferenceGroup) findPreference("week_info_category");

        // Font Colors Category
        PreferenceGroup weekInfoFonstCategory = (PreferenceGroup) findPreference("preference_category_id");

        preference = findPreference("first_row_use_calendar_color");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_font");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_use_calendar_color_now");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_font_now");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_use_calendar_color_today");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_font_today");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_use_calendar_color_tomorrow");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_font_tomorrow");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_use_calendar_color_completed");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_font_completed");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);


        preference = findPreference("second_row_font");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_font_now");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_font_today");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_font_tomorrow");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_font_completed");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);


        preference = findPreference("second_row_bold");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_bold_now");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_bold_today");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_bold_tomorrow");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("second_row_bold_completed");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_bold");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_bold_now");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_bold_today");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_bold_tomorrow");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        preference = findPreference("first_row_bold_completed");
        removePlaceholderPreferences(weekInfoFonstCategory, preference);

        // Calendar Days
        PreferenceGroup calendarDaysInfo = (PreferenceGroup) findPreference("calendar_days");

        removePlaceholderPreferences(calendarDaysInfo, findPreference("date_info_for_day_mode_big_day_style"));
        removePlaceholderPreferences(calendarDaysInfo, findPreference("show_empty_agenda_days"));

        removePlaceholderPreferences(calendarDaysInfo, findPreference("inline_agenda_show_month"));
        // hide_no_events_hint was also handled in the advanced section; once that call has taken
        // it out of the hierarchy, findPreference returns null here and this call does nothing.
        removePlaceholderPreferences(calendarDaysInfo, findPreference("hide_no_events_hint"));

        removePlaceholderPreferences(calendarDaysInfo, findPreference("date_info_for_day_mode_color_today"));
        removePlaceholderPreferences(calendarDaysInfo, findPreference("date_info_for_day_mode_big_day_show_month"));

        removePlaceholderPreferences(calendarDaysInfo, findPreference("show_today_tomorrow_instead_of_date"));
        removePlaceholderPreferences(calendarDaysInfo, findPreference("date_info_date_uppercase"));
        removePlaceholderPreferences(calendarDaysInfo, findPreference("date_info_for_day_mode_bold"));

        removePlaceholderPreferences(calendarDaysInfo, findPreference("inline_agenda_short_day"));
        removePlaceholderPreferences(calendarDaysInfo, findPreference("inline_agenda_short_month"));

        // Badge Category
        PreferenceGroup badgeCategory = (PreferenceGroup) findPreference("badge_category");

        preference = findPreference("use_calendar_color_for_badge");
        removePlaceholderPreferences(badgeCategory, preference);

        preference = findPreference("badge_now_font_color");
        removePlaceholderPreferences(badgeCategory, preference);

        preference = findPreference("badge_now_background_color");
        removePlaceholderPreferences(badgeCategory, preference);

        // Badge General Category
        PreferenceGroup badgeGeneralCategory = (PreferenceGroup) findPreference("badges_general_category");

        // Today Category
        PreferenceGroup badgeTodayCategory = (PreferenceGroup) findPreference("badge_today");
        removePlaceholderPreferences(badgeTodayCategory, findPreference("badge_today_background_color"));

        // Month Calendar
        PreferenceGroup monthCalendarCategory = (PreferenceGroup) findPreference("month_calendar_general");

        removePlaceholderPreferences(monthCalendarCategory, findPreference("month_calendar_round_shape_for_selected_day_background"));

        preference = findPreference("month_calendar_row_height");
        removePlaceholderPreferences(monthCalendarCategory, preference);

        // Indicators Category
        PreferenceGroup definitionsCategory = (PreferenceGroup) findPreference("month_calendar_indicators_category");

        removePlaceholderPreferences(definitionsCategory, findPreference("month_calendar_group_event_indicators"));
        removePlaceholderPreferences(definitionsCategory, findPreference("month_calendar_classic_event_indicator_color"));
        removePlaceholderPreferences(definitionsCategory, findPreference("month_calendar_keep_indicators_of_completed_events"));
        removePlaceholderPreferences(definitionsCategory, findPreference("month_calendar_show_indicators_of_neighbor_month"));


        // Days

        PreferenceGroup dayCategory = (PreferenceGroup) findPreference("month_calendar_day");
        removePlaceholderPreferences(dayCategory, findPreference("month_calendar_day_color"));
        removePlaceholderPreferences(dayCategory, findPreference("month_calendar_day_font"));
        removePlaceholderPreferences(dayCategory, findPreference("month_calendar_day_bold"));
        removePlaceholderPreferences(dayCategory, findPreference("month_calendar_day_background_color"));

        PreferenceGroup dayWeekendCategory = (PreferenceGroup) findPreference("month_calendar_day_weekend");
        removePlaceholderPreferences(dayWeekendCategory, findPreference("month_calendar_day_weekend_color"));

        PreferenceGroup dayOtherCategory = (PreferenceGroup) findPreference("month_calendar_day_other");
        removePlaceholderPreferences(dayOtherCategory, findPreference("month_calendar_day_other_color"));
        removePlaceholderPreferences(dayOtherCategory, findPreference("month_calendar_day_other_background_color"));

        PreferenceGroup dayTodayCategory = (PreferenceGroup) findPreference("month_calendar_today_day");
        removePlaceholderPreferences(dayTodayCategory, findPreference("month_calendar_day_today_color"));
        removePlaceholderPreferences(dayTodayCategory, findPreference("month_calendar_day_today_background_color"));
        removePlaceholderPreferences(dayTodayCategory, findPreference("month_calendar_day_today_bold"));
        removePlaceholderPreferences(dayTodayCategory, findPreference("month_calendar_day_today_underline"));

        PreferenceGroup dayWeekCategory = (PreferenceGroup) findPreference("month_calendar_weekdays_caption");

        removePlaceholderPreferences(dayWeekCategory, findPreference("month_calendar_weekdays_caption_color"));
        removePlaceholderPreferences(dayWeekCategory, findPreference("month_calendar_weekdays_caption_font"));
        removePlaceholderPreferences(dayWeekCategory, findPreference("month_calendar_weekdays_caption_bold"));

        PreferenceGroup monthCalendarWeekNumbers = (PreferenceGroup) findPreference("month_calendar_week_numbers");
        removePlaceholderPreferences(monthCalendarWeekNumbers, findPreference("month_calendar_day_show_week_numbers"));
        removePlaceholderPreferences(monthCalendarWeekNumbers, findPreference("month_calendar_week_numbers_size"));
        removePlaceholderPreferences(monthCalendarWeekNumbers, findPreference("month_calendar_week_numbers_color"));
        removePlaceholderPreferences(monthCalendarWeekNumbers, findPreference("month_calendar_week_numbers_font"));
        removePlaceholderPreferences(monthCalendarWeekNumbers, findPreference("month_calendar_week_numbers_bold"));

        // Month Calendar Grid
        PreferenceGroup monthCalendarGrid = (PreferenceGroup) findPreference("month_calendar_grid");
        removePlaceholderPreferences(monthCalendarGrid, findPreference("month_calendar_grid_color"));
        removePlaceholderPreferences(monthCalendarGrid, findPreference("month_calendar_show_grid"));

        // List Item Background
        PreferenceGroup listItemBackground = (PreferenceGroup) findPreference("listitem_background_settings");
        removePlaceholderPreferences(listItemBackground, findPreference("listitem_height_seekbar"));
        removePlaceholderPreferences(listItemBackground, findPreference("listitem_border_radius_seekbar"));
        removePlaceholderPreferences(listItemBackground, findPreference("listitem_background_event_only"));
        removePlaceholderPreferences(listItemBackground, findPreference("listitem_increase_space_between_listitems"));

        // Background Settings Today
        PreferenceGroup listItemBackgroundToday = (PreferenceGroup) findPreference("listitem_background_settings_today");
        removePlaceholderPreferences(listItemBackgroundToday, findPreference("listitem_background_today_source_calendar_color"));

        // Background Settings Current
        PreferenceGroup listItemBackgroundCurrent = (PreferenceGroup) findPreference("listitem_background_settings_current");
        removePlaceholderPreferences(listItemBackgroundCurrent, findPreference("listitem_current_background_use_today_settings"));
        removePlaceholderPreferences(listItemBackgroundCurrent, findPreference("listitem_current_background_color"));
        removePlaceholderPreferences(listItemBackgroundCurrent, findPreference("listitem_background_current_source_calendar_color"));
        removePlaceholderPreferences(listItemBackgroundCurrent, findPreference("listitem_background_current_transparency"));

        PreferenceGroup eventPositionCategory = (PreferenceGroup) findPreference("general_event_position_category");
        removePlaceholderPreferences(eventPositionCategory, findPreference("event_position_color"));

        PreferenceGroup timelineCategory = (PreferenceGroup) findPreference("general_timeline_category");
        removePlaceholderPreferences(timelineCategory, findPreference("timeline_bold"));
        removePlaceholderPreferences(timelineCategory, findPreference("timeline_hide_if_no_events"));
        removePlaceholderPreferences(timelineCategory, findPreference("timeline_only_in_navigation"));
        removePlaceholderPreferences(timelineCategory, findPreference("timeline_navigation_start_time_in_millis"));
        removePlaceholderPreferences(timelineCategory, findPreference("timeline_current_time_indicator_color"));

        PreferenceGroup eventTimelineFontCategory = (PreferenceGroup) findPreference("timeline_event_font_color_category");
        removePlaceholderPreferences(eventTimelineFontCategory, findPreference("timeline_event_bold"));
        removePlaceholderPreferences(eventTimelineFontCategory, findPreference("timeline_event_fontcolor"));
        removePlaceholderPreferences(eventTimelineFontCategory, findPreference("timeline_event_fontcolor_use_source_calendar_color"));
        removePlaceholderPreferences(eventTimelineFontCategory, findPreference("timeline_event_fontcolor_transparency"));

        PreferenceGroup eventTimelineBackgroundCategory = (PreferenceGroup) findPreference("timeline_event_background_color_category");
        removePlaceholderPreferences(eventTimelineBackgroundCategory, findPreference("timeline_event_backgroundcolor"));
        removePlaceholderPreferences(eventTimelineBackgroundCategory, findPreference("timeline_event_backgroundcolor_use_source_calendar_color"));
        removePlaceholderPreferences(eventTimelineBackgroundCategory, findPreference("timeline_event_backgroundcolor_transparency"));

        PreferenceGroup zListItemBackground = (PreferenceGroup) findPreference("listitem_background_border_settings");
        removePlaceholderPreferences(zListItemBackground, findPreference("listitem_border_color"));
        removePlaceholderPreferences(zListItemBackground, findPreference("listitem_border_color_source_calendar_color"));
        removePlaceholderPreferences(zListItemBackground, findPreference("listitem_border_color_transparency"));


    }

    /**
     * Defaults hideInList to false.
     */
    protected void removePlaceholderPreferences(PreferenceGroup category, Preference preferenceToRemove) {
        removePlaceholderPreferences(category, preferenceToRemove, false);
    }

    /**
     * Uses the default pro-only summary and the promotion click handler.
     */
    protected void removePlaceholderPreferences(PreferenceGroup category, Preference preferenceToRemove, boolean hideInList) {
        removePlaceholderPreferences(category, preferenceToRemove, hideInList, null, null);
    }

    /**
     * Swaps one preference for a plain clickable Preference with the same order and title. Its
     * summary is the pro-only string, or summaryStringId when given, followed by the original
     * summary. A click runs the given listener, or otherwise opens PromotionActivity. Nothing
     * happens when the group or the preference is null, and the key is then not recorded.
     */
    protected void removePlaceholderPreferences(PreferenceGroup category, Preference preferenceToRemove, boolean hideInList, Integer summaryStringId, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        if (category == null || preferenceToRemove == null) {
            return;
        }

        // Records the original key, not the placeholder key.
        disabledFeatures.add(preferenceToRemove.getKey());

        Date date = new Date();
        // String.valueOf on a null summary yields the text "null", hence the check below; "%s" is
        // a bare format pattern with nothing to show on its own.
        String prefSummary = String.valueOf(preferenceToRemove.getSummary());
        Preference placeHolderPreference = new Preference(category.getContext());
        // Same order and title, so the placeholder appears where the original was.
        placeHolderPreference.setOrder(preferenceToRemove.getOrder());
        placeHolderPreference.setTitle(preferenceToRemove.getTitle());

        // Example: a summary "Shows the location" becomes a line break plus that text, appended
        // under the pro-only string; a null or "%s" summary adds nothing.
        final String summaryText = (prefSummary.equals("null") || prefSummary.equals("%s") ? "" : "\n" + prefSummary);

        int stringId = R.string.preference_pro_version_only_summary;

        if (summaryStringId != null) {
            stringId = summaryStringId;
        }

        // Both branches set the same summary; only the key suffix differs, e.g. "header_bold"
        // becomes "header_bold_placeholder" or "header_bold_noactivate".
        if (hideInList) {
            placeHolderPreference.setKey(preferenceToRemove.getKey() + "_placeholder");
            placeHolderPreference.setSummary(getString(stringId) + summaryText);

        } else {
            placeHolderPreference.setKey(preferenceToRemove.getKey() + "_noactivate");
            placeHolderPreference.setSummary(getString(stringId) + summaryText);
        }

        // Captured for the promotion screen; a group without a title gives the text "null".
        final String groupName = String.valueOf(category.getTitle());

        if (onPreferenceClickListener != null) {
            placeHolderPreference.setOnPreferenceClickListener(onPreferenceClickListener);
        } else {
            placeHolderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String name = String.valueOf(preference.getTitle());
                    String key = preference.getKey();
                    // The key sent is the placeholder key with its suffix, not the original key.
                    showPromotionActivity(preference.getContext(), key, name, groupName);

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
        // Avoids a second placeholder when the same key is replaced twice in one group.
        if (category.findPreference(placeHolderPreference.getKey()) == null) {
            category.addPreference(placeHolderPreference);
        }
        // The original goes last, after the placeholder has taken its order slot.
        category.removePreference(preferenceToRemove);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a purchase result is handled here; every request code still reaches super below.
        if (requestCode == REQUEST_PURCHASE) {
            switch (resultCode) {

                case Activity.RESULT_OK:
                    SettingsManager manager = SettingsManager.getInstance();
                    // Reloads this widget's events, asks all widgets to update, then restarts the
                    // settings screen for this widget.
                    WidgetInstanceSettings settings = manager.getOrCreateWidgetSettings(context, appWidgetId);

                    settings.updateEvents(true);
                    Utility.broadcastUpdateAllWidgets(getActivity(), true);
                    Utility.restartApp(getActivity(), AppConfigurationProvider.get().getWidgetSettingsClass(), appWidgetId);
                    break;

                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {


        // Changes reach the real widget only here: the flag is cleared first, the cached settings
        // for this widget are dropped so they are read again, and two update broadcasts follow on
        // background threads, the second after a 200 ms sleep.
        if (hasSettingsChanged()) {
            setSettingsChanged(false);
            // Taken now because the background tasks may run after the fragment has lost its
            // activity.
            final Context myContext = getActivity().getApplicationContext();
            SettingsManager.getInstance().clearSettings(appWidgetId);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Utility.broadcastUpdateWidget(myContext, appWidgetId);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                Utility.broadcastUpdateWidget(myContext, appWidgetId);

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }

        // Services are started on every pause, whether or not anything changed.
        Utility.startServices(getActivity().getApplicationContext());
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void setSettingsChanged(boolean settingsChanged) {
        this.settingsChanged = settingsChanged;
    }

    public boolean hasSettingsChanged() {
        return this.settingsChanged;
    }

    /**
     * Opens PromotionActivity with the widget id, the placeholder's title, key and group title.
     * Its result comes back to onActivityResult as REQUEST_PURCHASE. Any exception while building
     * or starting the intent is caught and ignored.
     */
    protected void showPromotionActivity(Context context, String key, String name, String groupName) {
        try {
            Intent intent = new Intent(getActivity(), PromotionActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("name", name);
            intent.putExtra("key", key);
            intent.putExtra("group", groupName);
            startActivityForResult(intent, REQUEST_PURCHASE);

        } catch (Exception ex) {

        }
    }

    /**
     * Skipped for pro users. Otherwise, 500 ms later and only if the fragment still has an
     * activity and the list view exists, appends a LARGE_BANNER AdView to the view group three
     * levels above the list and loads an ad into it.
     */
    protected void addAdMob() {
        if (Utility.isProVersion(getActivity().getApplicationContext(), appWidgetId)) {
            return;
        }
        // Handler() without a looper binds to the calling thread's looper; onCreate calls this on
        // the main thread, so the runnable runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ListView listView = (ListView) activity.findViewById(android.R.id.list);
                if (listView == null) {
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) listView.getParent().getParent().getParent();

                // MobileAds.initialize runs each time a banner is added, with an empty completion
                // callback; the ad request below does not wait for it.
                MobileAds.initialize(BasePreferenceFragment.this.getActivity(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });


                AdView mAdView = new AdView(getActivity().getApplicationContext());
                mAdView.setAdSize(AdSize.LARGE_BANNER);
                mAdView.setBackgroundColor(getPreferenceBackgroundColor());

                String adUnitIdBanner = getActivity().getApplicationContext().getResources().getString(R.string.banner_ad_unit_id);


                mAdView.setAdUnitId(adUnitIdBanner);
                // addView appends, so the banner goes after the existing children of that group.
                viewGroup.addView(mAdView);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }, 500);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments appWidgetId keeps its default of 0.
        Bundle extras = getArguments();
        if (extras != null) {
            appWidgetId = extras.getInt("appWidgetId");
        }
        context = getActivity();

        // The listener supplies settingsHelper, so it is built before initSettings and subclasses
        // find the helper already set.
        listener = new MyListener(this, appWidgetId);
        this.settingsHelper = listener.getSettingsHelper();

        addAdMob();

        initAdManager();

        initSettings();

        // Checked after initSettings so the preferences to replace are already on the screen.
        if (!Utility.isProVersion(context, appWidgetId)) {
            disableProVersionSettings();
        }
    }

    private boolean isTestPhaseExpired() {
        Long firstOpen = Long.valueOf(SettingsManager.getInstance().loadSetting(getActivity().getApplicationContext(), Constants.GENERAL_SETTINGS, Settings.GeneralFirstOpenDate, "0"));

        if (firstOpen == 0l) {
            return false;
        }
        Long firstOpenPlusTestPhase = firstOpen + TimeUnit.DAYS.toMillis(Constants.TEST_PHASE_IN_DAYS);

        if (firstOpenPlusTestPhase < new Date().getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless showAds() returns true. Otherwise loads a rewarded ad and registers
     * callbacks that load a fresh one after each click, dismissal, failure to show and showing; an
     * impression alone loads nothing.
     */
    private void initAdManager() {
        if (!showAds()) {
            return;
        }

        String adUnitIdAfterTest = getActivity().getString(R.string.reward_video_ad_unit_id_after_test);

        AdManager.loadRewardedVideoAd(getActivity(), adUnitIdAfterTest);

        AdManager.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                initAdManager();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                initAdManager();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                initAdManager();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                initAdManager();
            }
        });

    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows creation, where the preview was already placed.
        if (activityIsStarting) {
            activityIsStarting = false;
            return;
        }

        if (currentPreviewLayout == null) {
            // With no shared preview, the whole preview is redrawn into fragmentView's parent
            // instead.
            Utility.updatePreview(getActivity().getApplicationContext(), appWidgetId, (View) fragmentView.getParent(), isUpdateTimeline());
        } else {
            // Detaches the shared preview from whichever holder it sits in, possibly this
            // fragment's own.
            if (currentPreviewLayout.getParent() != null) {
                ViewGroup previewLayout = (ViewGroup) currentPreviewLayout.getParent();
                previewLayout.removeView(currentPreviewLayout);
            }

            ViewGroup listView = (ViewGroup) fragmentView.getParent();
            LinearLayout newRoot = (LinearLayout) listView.findViewById(R.id.new_root);

            if (newRoot != null) {
                // With transitions off, clearing the holder and putting the preview back as its
                // first child is not animated.
                newRoot.setLayoutTransition(null);
                newRoot.removeAllViews();
                newRoot.addView(currentPreviewLayout, 0);
            }
        }
    }

    /**
     * Only for the widget shown as a notification: removes month navigation, the month calendar
     * screen and several advanced preferences outright, without placeholders and without adding
     * them to disabledFeatures.
     */
    protected void disableUnavailableFeaturesOfNotificationWidget() {
        if (appWidgetId != Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            return;
        }

        PreferenceCategory headerCategory = (PreferenceCategory) findPreference("general_header_category");
        if (headerCategory != null) {
            Preference preference = findPreference("navigation_enable_month_navigation");
            if (preference != null) {
                headerCategory.removePreference(preference);
            }
        }

        // The month calendar screen is removed only when category_appearance exists on this
        // screen.
        PreferenceScreen monthcalendar = (PreferenceScreen) findPreference("month_calendar_settings");
        if (findPreference("category_appearance") != null) {
            PreferenceCategory appearance = (PreferenceCategory) findPreference("category_appearance");

            appearance.removePreference(monthcalendar);
        }

        // Each advanced preference below is removed only if it is present on this screen.
        PreferenceCategory adcanecedSettings = (PreferenceCategory) findPreference("advanced_settings");
        if (findPreference("disable_scrolling") != null) {
            adcanecedSettings.removePreference(findPreference("disable_scrolling"));
        }
        if (findPreference("widget_border_color") != null) {
            adcanecedSettings.removePreference(findPreference("widget_border_color"));
        }
        if (findPreference("blurred_background") != null) {
            adcanecedSettings.removePreference(findPreference("blurred_background"));
        }
        if (findPreference("blurred_background_radius") != null) {
            adcanecedSettings.removePreference(findPreference("blurred_background_radius"));
        }
        if (findPreference("timeline_screen") != null) {
            adcanecedSettings.removePreference(findPreference("timeline_screen"));
        }
    }

    public MyListener getListener() {
        return listener;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public boolean isAlwaysRecreatePreview() {
        return alwaysRecreatePreview;
    }

    /**
     * Read in onSettingChanged on each committed change, so setting it takes effect with the next
     * change.
     */
    public void setAlwaysRecreatePreview(boolean alwaysRecreatePreview) {
        this.alwaysRecreatePreview = alwaysRecreatePreview;
    }

    public boolean isRequiresListItemsUpdates() {
        return requiresListItemsUpdates;
    }

    public void setRequiresListItemsUpdates(boolean requiresListItemsUpdates) {
        this.requiresListItemsUpdates = requiresListItemsUpdates;
    }
}

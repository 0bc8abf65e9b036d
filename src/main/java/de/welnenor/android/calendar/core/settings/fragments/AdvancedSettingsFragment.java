/*
 * Shows and stores a widget's advanced display settings, and lets the user pick an image for a
 * blurred background. initSettings inflates the preference XML, hides features the notification
 * widget lacks, then runs loadSettings, which copies each stored per-widget value into its
 * preference and sets which dependent preferences are enabled. onSettingChanged saves each edited
 * value under the same widget id and then hands the change to the base class. Several preferences
 * open sub-screens by relaunching the widget settings activity for one fragment. Switching the
 * blurred background on opens a file picker; onActivityResult passes the chosen image to
 * readImageFromBitmap, which rotates it by its EXIF tag, shrinks it and stores it as Base64 PNG
 * text.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Base64;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.BlurredBackground;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class AdvancedSettingsFragment extends BasePreferenceFragment {

    /**
     * Request code for the file picker started when the blurred background is turned on;
     * onActivityResult matches it to route the picked image to readImageFromBitmap and passes any
     * other code on to the base class.
     */
    final int FILE_REQUEST = 10;

    /**
     * Opens the week information screen by starting the widget settings activity with a fragment
     * name. The other section listeners build the same intent and differ only in the fragment
     * class they name.
     */
    Preference.OnPreferenceClickListener weekInformationSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, WeekInfoSettingsFragment.class.getName());
                    // Together with EXTRA_SHOW_FRAGMENT this asks the PreferenceActivity to show
                    // only the named fragment, without its header list.
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    // Returning false reports the click as not handled, so the preference's own
                    // click handling still runs after the activity is started.
                    return false;
                }
            };

    /**
     * Opens the notification settings screen; wired to "notification_screen" in loadSettings.
     */
    Preference.OnPreferenceClickListener notificationSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Opens the badge settings screen; wired to "badges_screen" in loadSettings.
     */
    Preference.OnPreferenceClickListener badgesSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, BadgeSettingsFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Opens the agenda day settings screen; loadSettings only attaches it when the presentation
     * mode does not start with FLAT.
     */
    Preference.OnPreferenceClickListener agendaDays =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AgendaDaySettingsFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Opens the event progress bar settings screen; wired to "progress_screen".
     */
    Preference.OnPreferenceClickListener progressBarSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, EventProgressSettingsFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Opens the event filter screen; wired to "event_filter".
     */
    Preference.OnPreferenceClickListener eventFilterSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, EventFilterFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Opens the timeline settings screen; wired to "timeline_screen".
     */
    Preference.OnPreferenceClickListener timelineSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, TimelineSettingsFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Reusable form of the section listeners, used for the header screen. It is static, so it
     * keeps its own context and widget id, taken when it is constructed, and the fragment class is
     * passed in rather than fixed.
     */
    static class HeaderSection implements Preference.OnPreferenceClickListener {
        Context context;
        int appWidgetId;
        Class fragment;

        public HeaderSection(Context context, int appWidgetId, Class fragment) {
            this.context = context;
            this.appWidgetId = appWidgetId;
            this.fragment = fragment;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
            mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
            // The fragment comes from getHeaderSettingsFragment, so a subclass that overrides that
            // method changes which screen opens here.
            mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
            mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

            // Started through the stored context instead of the fragment, since a static class has
            // no access to the fragment's startActivity.
            context.startActivity(mainIntent);
            return false;
        }
    }

    Preference.OnPreferenceClickListener eventPositionSection =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
                    mainIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    mainIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
                    mainIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, EventPositionFragment.class.getName());
                    mainIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

                    startActivity(mainIntent);
                    return false;
                }
            };

    /**
     * Nothing is written to outState and super is not called, so no state of this fragment is
     * saved through this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //do nothing here
    }

    @Override
    public void loadSettings() {
        // Each stored value comes back as a string and is parsed here; the string default is used
        // when nothing is stored. Integer.valueOf throws on a stored value that is not a number.
        settingsHelper.seekbar("background_border_radius", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BackgroundBorderRadius, String.valueOf(Constants.BACKGROUND_DEFAULT_RADIUS))));
        // No default is given; Boolean.valueOf turns a null or any text other than "true"
        // (ignoring case) into false, so an unset value shows unchecked.
        settingsHelper.checkbox("round_corners", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.RoundCorners)));
        settingsHelper.checkbox("disable_scrolling", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.DisableScrolling, "false")));

        // Read once and used twice: for the checkbox and for enabling the duration list in
        // setupDependentSetting.
        final boolean showCompletedEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowCompletedEvents, "false"));
        settingsHelper.checkbox("show_completed_event", showCompletedEvents);

        // Default "0" for the duration list; the list is only enabled while completed events are
        // shown.
        settingsHelper.list("show_completed_event_duration", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowCompletedEventsDuration, "0"));
        setupDependentSetting(showCompletedEvents);

        settingsHelper.checkbox("show_declined_event", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowDeclinedEvents, "true")));
        settingsHelper.checkbox("show_attendee_status", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAttendeeStatus, "false")));

        final boolean showAllDayEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAllDayEvents, "true"));
        final boolean showOnlyFirstRepeatedEvent = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.RepeatingEventsShowOnlyNextOccurrence, "false"));
        final boolean detectDuplicateEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.DetectDuplicateEvents, "false"));
        final boolean showAllDayEventNotAfter = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAllDayEventsNotAfter, "false"));

        settingsHelper.checkbox("repeating_events_show_only_next_occurrence", showOnlyFirstRepeatedEvent);
        settingsHelper.checkbox("detect_duplicate_events", detectDuplicateEvents);

        settingsHelper.checkbox("show_all_day_event", showAllDayEvents);
        settingsHelper.checkbox("show_all_day_event_not_after", showAllDayEventNotAfter);
        // The enabled state of preferences that depend on the two all-day settings is left to the
        // listener from the base class, which gets both values.
        getListener().setupShowAllDayDependentSettings(showAllDayEvents, showAllDayEventNotAfter);

        settingsHelper.checkbox("show_event_location", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowEventLocation, "true")));
        settingsHelper.checkbox("show_event_description", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowEventDescription, "false")));

        setupSingleLineOnly("show_event_location");
        setupSingleLineOnly("show_event_description");
        setupSingleLineOnly("hide_all_day_text");

        settingsHelper.checkbox("single_line_mode_show_end_date", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.SingleLineModeShowEndDate, String.valueOf(Constants.SINGLE_LINE_MODE_SHOW_END_TIME))));

        // Both multiline settings default to "1" and go through
        // Utility.convertValueOfMultilineSetting before being handed to their lists.
        settingsHelper.list("allow_multiline_title", Utility.convertValueOfMultilineSetting(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AllowMultilineTitle, "1")));
        settingsHelper.list("allow_multiline_details", Utility.convertValueOfMultilineSetting(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AllowMultilineDetails, "1")));

        // Default is ten hours after midnight in milliseconds: 10 × 3,600,000 = 36,000,000.
        String storedValue = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAllDayEventsNotAfterTimeInMillis, String.valueOf(TimeUnit.HOURS.toMillis(10)));
        settingsHelper.timePicker("show_all_day_event_not_after_time_in_millis", Long.valueOf(String.valueOf(storedValue)));

        // The dark mode option is only offered on API 29 and higher; on older systems its
        // preference is taken out of the screen.
        if (Build.VERSION.SDK_INT >= 29) {
            // Default is true only for the widget shown as a notification; for example any
            // ordinary widget id gives "false" when nothing is stored.
            final Boolean defaultValue = appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
            settingsHelper.checkbox("adapt_to_dark_mode", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AdaptToDarkMode, String.valueOf(defaultValue))));
        } else {
            final Preference adaptToDarkMode = findPreference("adapt_to_dark_mode");
            if (adaptToDarkMode != null) {
                // Both lookups are null-checked, since getSettingsXML can be overridden and a
                // subclass XML may lack either key.
                final PreferenceCategory category = (PreferenceCategory) findPreference("advanced_settings");
                if (category != null) {
                    category.removePreference(adaptToDarkMode);
                }
            }
        }

        // The blur flag defaults to false and the radius to 15; the radius slider is enabled only
        // while blur is on.
        final boolean blurredBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BlurredBackground, Boolean.FALSE.toString()));
        settingsHelper.seekbar("blurred_background_radius", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BlurredBackgroundRadius, String.valueOf(15))));
        settingsHelper.checkbox("blurred_background", blurredBackground);
        setupRadiusPreference(blurredBackground);
        settingsHelper.checkbox("hide_no_events_hint", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideNoEventsHint, Boolean.FALSE.toString())));
        settingsHelper.checkbox("hide_multi_day_event_count", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideMultiDayEventCounter, Boolean.FALSE.toString())));
        settingsHelper.checkbox("split_multi_day_events", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.SplitMultiDayEvents, Boolean.FALSE.toString())));
        settingsHelper.colorPicker("separator_color", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutSettings.SeparatorColor, String.valueOf(Color.BLACK))));
        settingsHelper.colorPicker("widget_border_color", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.WidgetBorderColor, String.valueOf(Constants.DEFAULT_WIDGET_BORDER_COLOR))));
        settingsHelper.checkbox("hide_remaining_time", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideRemainingTimeCountOnCurrentEvents, "false")));

        // Turning on hiding of the time count for soon-happening events disables the "show time
        // count for today" option, and the reverse.
        final boolean hideTimeCountForSoonHappeningEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideTimeCountForSoonHappeningEvents, "false"));
        settingsHelper.checkbox("hide_soon_upcoming_event_timecount", hideTimeCountForSoonHappeningEvents);
        updateDependentPreference(hideTimeCountForSoonHappeningEvents);

        settingsHelper.checkbox("show_timecount_for_today", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowTimecountForToday, "false")));

        settingsHelper.checkbox("show_day_count", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowDayCount, "false")));
        settingsHelper.checkbox("time_show_leading_zero", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimeShowLeadingZero, "false")));
        settingsHelper.checkbox("time_show_on_top", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TimeShowOnTop, "false")));
        setupSingleLineOnly("time_show_on_top");
        settingsHelper.checkbox("hide_all_day_text", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideAllDayText, "false")));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Stored under GENERAL_SETTINGS rather than this widget's id, so one value is shared
            // by all widgets; below API 17 the option is removed.
            settingsHelper.checkbox("use_english_locale", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.UseEnglishLocale, "false")));
        } else {
            final Preference useEnglishLocale = findPreference("use_english_locale");
            if (useEnglishLocale != null) {
                final PreferenceCategory category = (PreferenceCategory) findPreference("advanced_settings");
                if (category != null) {
                    category.removePreference(useEnglishLocale);
                }
            }
        }

        // Every sub-screen lookup is null-checked so a preference XML without that key just skips
        // the wiring.
        final Preference badgesScreen = findPreference("badges_screen");
        if (badgesScreen != null) {
            badgesScreen.setOnPreferenceClickListener(badgesSection);
            setupSingleLineOnly("badges_screen");
        }

        final Preference agendaDaysScreen = findPreference("agenda_days_screen");
        if (agendaDaysScreen != null) {
            // Default mode is DAYS. startsWith matches every stored mode whose text begins with
            // FLAT; in that case the screen is disabled with an explanatory summary and no
            // listener is attached.
            final String type = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());
            if (type.startsWith(CalendarSettingsGeneral.PresentationMode.FLAT.toString())) {
                agendaDaysScreen.setEnabled(false);
                agendaDaysScreen.setSummary(context.getString(R.string.preference_agenda_days_unavailable));
            } else {
                agendaDaysScreen.setOnPreferenceClickListener(agendaDays);
            }
        }

        final Preference progressBarScreen = findPreference("progress_screen");
        if (progressBarScreen != null) {
            progressBarScreen.setOnPreferenceClickListener(progressBarSection);
        }

        final Preference eventFilterScreen = findPreference("event_filter");
        if (eventFilterScreen != null) {
            eventFilterScreen.setOnPreferenceClickListener(eventFilterSection);
        }

        final Preference timelineScreen = findPreference("timeline_screen");
        if (timelineScreen != null) {
            timelineScreen.setOnPreferenceClickListener(timelineSection);
        }

        final Preference headerScreen = findPreference("header_screen");
        if (headerScreen != null) {
            // A new HeaderSection is created on each load, carrying the current context and widget
            // id.
            headerScreen.setOnPreferenceClickListener(new HeaderSection(context, appWidgetId, getHeaderSettingsFragment()));
        }
        final Preference eventPositionScreen = findPreference("event_position_screen");
        if (eventPositionScreen != null) {
            eventPositionScreen.setOnPreferenceClickListener(eventPositionSection);
        }

        final Preference weekInformationScreen = findPreference("week_information_screen");
        if (weekInformationScreen != null) {
            weekInformationScreen.setOnPreferenceClickListener(weekInformationSection);
        }

        final Preference notificationScreen = findPreference("notification_screen");
        if (notificationScreen != null) {
            notificationScreen.setOnPreferenceClickListener(notificationSection);
        }
    }

    /**
     * Enables the blur radius slider only while the blurred background is on; a missing preference
     * is ignored.
     */
    private void setupRadiusPreference(boolean blurredBackground) {
        final Preference radius = findPreference("blurred_background_radius");
        if (radius != null) {
            radius.setEnabled(blurredBackground);
        }
    }

    /**
     * Protected so a subclass can supply a different preference XML; initSettings inflates
     * whatever this returns.
     */
    protected int getSettingsXML() {
        return R.xml.advanced_settings;
    }

    @Override
    public void initSettings() {
        // The XML must be inflated first, because the following steps find preferences by key and
        // would find nothing otherwise.
        addPreferencesFromResource(getSettingsXML());
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    @Override
    public void onSettingChanged(String key, Preference preference, Object newValue, boolean reload) {
        if (preference.getKey().equals("show_empty_agenda_days")) {
            // Saved under ShowAgendaDaysWithoutEvents; no matching preference is set up in
            // loadSettings.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.ShowAgendaDaysWithoutEvents, newValue.toString()));
        } else if (preference.getKey().equals("repeating_events_show_only_next_occurrence")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.RepeatingEventsShowOnlyNextOccurrence, newValue.toString()));
            // For this key and duplicate detection, reload is forced to false before the base
            // class receives the change.
            reload = false;
        } else if (preference.getKey().equals("detect_duplicate_events")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.DetectDuplicateEvents, newValue.toString()));
            reload = false;
        } else if (preference.getKey().equals("show_timecount_for_today")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.ShowTimecountForToday, newValue.toString()));
        } else if (preference.getKey().equals("hide_soon_upcoming_event_timecount")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.HideTimeCountForSoonHappeningEvents, newValue.toString()));
            // Updates the enabled state of "show time count for today" at once, using the new
            // value rather than the stored one.
            updateDependentPreference(Boolean.valueOf(newValue.toString()));
        } else if (preference.getKey().equals("adapt_to_dark_mode")) {
            // Saved through saveAsLayoutProperty instead of save, as is the blur radius below.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.AdaptToDarkMode, newValue.toString()));
        } else if (preference.getKey().equals("show_completed_event")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.ShowCompletedEvents, newValue.toString()));
            setupDependentSetting(Boolean.valueOf(newValue.toString()));
        } else if (preference.getKey().equals("show_completed_event_duration")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.ShowCompletedEventsDuration, newValue.toString()));
            // The list's value is set before reading its entry, so the summary shows the label of
            // the newly chosen value.
            final ListPreference showCompletedDuration = (ListPreference) preference;
            showCompletedDuration.setValue(newValue.toString());
            preference.setSummary(showCompletedDuration.getEntry());
        } else if (preference.getKey().equals("use_english_locale")) {
            SettingsManager.getInstance().save(preference.getContext(), Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.UseEnglishLocale, newValue.toString()));
            // The locale setting is shared, so every widget is asked to update, not only this one.
            Utility.broadcastUpdateAllWidgets(context, true);
        } else if (preference.getKey().equals("blurred_background")) {
            final boolean enabled = Boolean.valueOf(newValue.toString());
            // The flag is saved before the picker opens, so turning blur on and then cancelling
            // the picker still leaves the flag stored as true.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.BlurredBackground, newValue.toString()));
            setupRadiusPreference(enabled);

            if (enabled) {
                final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getContentIntent.setType("*/*");

                // The result comes back in onActivityResult under FILE_REQUEST; turning blur off
                // only saves the flag and disables the radius.
                startActivityForResult(Intent.createChooser(getContentIntent, "File"), FILE_REQUEST);
            }
        } else if (preference.getKey().equals("blurred_background_radius")) {
            // The cache under PREVIEW_WIDGET_ID and this widget's cache are both cleared before the new radius is
            // saved. This keeps cached blurs from an old radius from being reused.
            BlurredBackground.getInstance().reset(Constants.PREVIEW_WIDGET_ID);
            BlurredBackground.getInstance().reset(appWidgetId);
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.BlurredBackgroundRadius, newValue.toString()));
        } else if (preference.getKey().equals("show_event_description")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.ShowEventDescription, newValue.toString()));
        }

        // Called for every key, including ones not handled above, with reload possibly changed by
        // a branch.
        super.onSettingChanged(key, preference, newValue, reload);
    }

    /**
     * Only the file picker's request code is handled here; all other requests go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == FILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful pick reads an image; a cancelled pick leaves any earlier
                // stored image unchanged.
                readImageFromBitmap(resultData.getData());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * Decodes the picked image, rotates it by its EXIF orientation, shrinks it to at most 200,000
     * pixels and saves it as Base64 PNG text for this widget. Any failure is swallowed by the
     * outer catch, so nothing is saved then.
     */
    public void readImageFromBitmap(Uri uri) {
        try {
            // First pass opens a file descriptor only to decode the full bitmap; the descriptor is
            // closed in finally even if decoding throws.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            Bitmap bitmap;
            try {
                FileDescriptor fd = pfd.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fd);
            } finally {
                pfd.close();
            }

            // Only IOException is caught here, so an image whose EXIF data cannot be read is kept
            // unrotated and processing continues.
            try {
                // The image is opened a second time as a stream just for reading EXIF data; the
                // stream is closed in finally.
                InputStream in = context.getContentResolver().openInputStream(uri);
                ExifInterface exifInterface;
                try {
                    exifInterface = new ExifInterface(in);
                } finally {
                    in.close();
                }
                // Images without an orientation tag read as ORIENTATION_NORMAL.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int rotationAngle = exifToDegrees(orientation);
                Matrix matrix = new Matrix();

                // Rotation is applied whenever the tag value is non-zero; tags exifToDegrees does
                // not map give an angle of 0, which leaves the matrix unchanged.
                float rotate = orientation;
                if (rotate != 0) {
                    matrix.preRotate(rotationAngle);
                }
                // Creates a new bitmap through the matrix with filtering on; for a 90 or 270
                // degree turn width and height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException ignored) {
            }

            // maximum number of pixels of the stored image
            int MAX_SIZE = 200000;

            // If the file was not a decodable image, the bitmap is null and this call throws; the
            // outer catch then skips saving.
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            int size = bmpWidth * bmpHeight;

            // Both sides shrink by 10% per step, truncated to ints, until the pixel count is at
            // most MAX_SIZE. Example: 1000×800 (800,000) goes 900×720, 810×648, 729×583, 656×524,
            // 590×471, 531×423 and stops at 477×380 (181,260). Images already at or under the
            // limit keep their size.
            while (size > MAX_SIZE) {
                bmpWidth *= 0.9;
                bmpHeight *= 0.9;

                size = bmpWidth * bmpHeight;
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpHeight, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Recycled only after the PNG bytes have been copied out of the stream.
            bitmap.recycle();

            // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
            final String imageEncoded = Base64.encodeToString(imageBytes, 0);
            // Saved under this widget's id; the cache reset after it makes the next blur use the
            // new image.
            SettingsManager.getInstance().save(getActivity(), appWidgetId, new SettingsManager.SimpleSetting(Settings.BlurredBackgroundBase64, imageEncoded));
            //clear the cached image when loading new one
            BlurredBackground.getInstance().reset(appWidgetId);

            // Marks the settings as changed for the base class so the new background is picked up.
            setSettingsChanged(true);

        } catch (Exception e) {
            //ignore, simply do not set an image.
        }
    }

    /**
     * Enables the completed-event duration list only while completed events are shown; called from
     * loadSettings and when that checkbox changes.
     */
    private void setupDependentSetting(boolean completedEventsShown) {
        final Preference duration = findPreference("show_completed_event_duration");
        if (duration != null) {
            duration.setEnabled(completedEventsShown);
        }
    }

    /**
     * Inverse dependency: "show time count for today" is enabled only while hiding the time count
     * for soon-happening events is off.
     */
    private void updateDependentPreference(boolean timecountForSoonHappeningEvents) {
        final Preference timeCountForToday = findPreference("show_timecount_for_today");
        if (timeCountForToday != null) {
            timeCountForToday.setEnabled(!timecountForSoonHappeningEvents);
        }
    }

    /**
     * Protected hook for the header sub-screen's fragment; a subclass can return another fragment
     * class for HeaderSection to open.
     */
    protected Class getHeaderSettingsFragment() {
        return HeaderSettingsFragment.class;
    }

    /**
     * Maps the three rotation tags to degrees, e.g. ORIENTATION_ROTATE_90 gives 90; normal,
     * flipped and transposed tags all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}

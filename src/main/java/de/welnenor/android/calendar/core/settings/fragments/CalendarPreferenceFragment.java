/*
 * Builds and drives the main settings screen for one calendar widget, including the widget shown
 * as a notification. initSettings inflates the preference XML and then calls loadSettings, which
 * reads stored values through SettingsManager, pushes them into the preferences via settingsHelper
 * and attaches click listeners that open sub-screens, activities or permission requests. Edits
 * come back through onSettingChanged, which stores source calendars and the relevant timeframe
 * itself before handing every change to the base class. onResume refreshes the calendar selection,
 * filter hint and background color state. onCreate checks the purchase state, and the floating
 * button starts a task sync whose completion arrives in onTaskCompleted.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.ThemesExplorerActivity;
import de.welnenor.android.calendar.core.calendar.Calendar;
import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.preferences.CustomMultiSelectPreference;
import de.welnenor.android.calendar.core.preview.PreviewRemoteView;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.rate.RatingManager;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.MultiSelectAdapter;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Acts as PurchasesUpdatedListener, whose callback is empty here, and as the AsyncTaskCallback
 * handed to TaskAccessor.syncTasks from the floating button.
 */
public class CalendarPreferenceFragment extends BasePreferenceFragment implements PurchasesUpdatedListener, AsyncTaskCallback {

	/**
	 * Request codes passed to ActivityCompat.requestPermissions, so a permission result can be
	 * matched to the screen or action that asked for it.
	 */
	public static final int REQUEST_OPEN_CONTACTS = 9;
	public static final int REQUEST_OPEN_TASKS = 10;
	public static final int REQUEST_OPEN_BACKUP_RESTORE = 11;
	/**
	 * Section load flags; loadSettings resets all of them to false, and in this class only
	 * weekInfoPreferencesLoaded is also read and set, by weekInformationSection.
	 */
	boolean titlePreferencesLoaded = false;
	boolean detailsPreferencesLoaded = false;
	boolean monthCalendarPreferencesLoaded = false;
	boolean badgesPreferencesLoaded = false;

	boolean weekInfoPreferencesLoaded = false;
	boolean agendaDaysPreferencesLoaded = false;

	boolean advancedPreferencesLoaded = false;
	boolean listitemPreferencesLoaded = false;
	boolean progressBarPreferencesLoaded = false;


	/**
	 * Opens the title selection screen; the settings fragment class comes from
	 * getTitleAndDetailsSettingsFragment, so a subclass can swap it. Returning false leaves the
	 * click unconsumed, so default preference handling still runs.
	 */
	OnPreferenceClickListener titleSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Bundle b = new Bundle();
			b.putBoolean(TitleAndDetailsSelectionFragment.IS_TITLE, true);
			b.putSerializable(TitleAndDetailsSelectionFragment.SETTINGS_FRAGMENT, getTitleAndDetailsSettingsFragment());
			openFragment(getActivity(), TitleAndDetailsSelectionFragment.class, appWidgetId, b);
			return false;
		}
	};

	/**
	 * Same screen as titleSection, but with IS_TITLE false so it edits the event details instead
	 * of the title.
	 */
	OnPreferenceClickListener detailsSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Bundle b = new Bundle();
			b.putBoolean(TitleAndDetailsSelectionFragment.IS_TITLE, false);
			b.putSerializable(TitleAndDetailsSelectionFragment.SETTINGS_FRAGMENT, getTitleAndDetailsSettingsFragment());
			openFragment(getActivity(), TitleAndDetailsSelectionFragment.class, appWidgetId, b);
			return false;
		}
	};

	OnPreferenceClickListener monthCalendarSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			openFragment(getActivity(), MonthCalendarSettingsFragment.class, appWidgetId);
			return false;
		}
	};

	/**
	 * Fills the week information preferences on the first click only; later clicks skip the reload
	 * until loadSettings clears the flag again. The return is false either way, so the nested
	 * screen still opens.
	 */
	OnPreferenceClickListener weekInformationSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (weekInfoPreferencesLoaded) {
				return false;
			}
			loadWeekInformationScreen();
			weekInfoPreferencesLoaded = true;
			return false;
		}
	};

	OnPreferenceClickListener contactsEventSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Without READ_CONTACTS the permission is requested under REQUEST_OPEN_CONTACTS and
			// nothing opens on this click.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_OPEN_CONTACTS);
				return false;
			} else {
				openContacts(getActivity(), appWidgetId);
			}
			return false;
		}
	};

	OnPreferenceClickListener tasksSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Asks for READ_CONTACTS under REQUEST_OPEN_TASKS when it is missing; once granted, it
			// calls openFragment with only the activity and widget id.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_OPEN_TASKS);
				return false;
			} else {
				openFragment(getActivity(), appWidgetId);
			}
			return false;
		}
	};

	OnPreferenceClickListener tasksOverviewSection = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			openTasksOverview(getActivity(), appWidgetId);
			return false;
		}
	};

	OnPreferenceClickListener listitemSettings = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent i = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			i.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
			i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, getEventBackgroundFragment().getName());
			i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
			startActivity(i);
			return false;
		}
	};

	/**
	 * REQUEST_THEME routes the result to onActivityResult, which reloads settings when the theme
	 * changed.
	 */
	public void showCommunityThemes(Activity context, int appWidgetId) {
		// Differs from the widget_layout launcher in loadSettings only by asking for the COMMUNITY
		// theme type.
		Intent intent = new Intent(context, ThemesExplorerActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(ThemesExplorerActivity.EXTRA_THEME_TYPE, ThemesExplorerActivity.ThemeType.COMMUNITY);
		context.startActivityForResult(intent, REQUEST_THEME);
	}

	/**
	 * Backs the flag that onResume sets to true on every resume of the notification widget's
	 * screen.
	 */
	@Override
	public void setSettingsChanged(boolean changed) {
		settingsChanged = changed;
	}

	@Override
	public boolean hasSettingsChanged() {
		return settingsChanged;
	}

	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}

	/**
	 * Loads all available calendars and the stored SourceCalendars value, where the default "-2"
	 * marks a value that was never stored. An empty or unset value selects every available
	 * calendar. The calendars are still looked up when lp is null, and only then does the method
	 * return.
	 */
	protected void setListPreferenceData(CustomMultiSelectPreference lp) {
		Activity activity = getActivity();
		CalendarAccessor calendarAccessor = new CalendarAccessor(activity);
		List entries = calendarAccessor.getAvailableCalendars(activity);
		Set<String> values = new HashSet<>();
		String selectedCalendars = SettingsManager.getInstance().loadSetting(activity, appWidgetId, Settings.SourceCalendars, "-2");
		if (lp == null) {
			return;
		}
		// Example: unset value with calendars 1 and 4 available gives {"1","4"}, which is then
		// saved. Example: stored "3, 7" goes to the tokenizer branch and gives {"3","7"} after
		// trimming.
		if (selectedCalendars.isEmpty() || selectedCalendars.equals("-2")) {
			for (MultiSelectValue v : (List<MultiSelectValue>) entries) {
				values.add(String.valueOf(v.getKey()));
			}
			// Saving is skipped only when nothing was ever stored and no calendars exist, so an
			// unset value is not replaced by an empty list. An empty stored string is always
			// rewritten.
			if (!selectedCalendars.equals("-2") || !values.isEmpty()) {
				// activity is a Context, so this calls the three-argument overload, which also
				// updates lp's values and summary.
				saveCalendar(activity, lp, values);
			}
		} else {
			StringTokenizer tokenizer = new StringTokenizer(selectedCalendars, ",");
			while (tokenizer.hasMoreTokens()) {
				values.add(tokenizer.nextToken().trim());
			}
		}
		lp.setAvailableValues(entries);
		lp.setValues(values);
		// The adapter is built after setValues, so lp.getSelectedItems reflects the selection just
		// computed.
		MultiSelectAdapter<MultiSelectValue> adapter = new MultiSelectAdapter<>(activity, R.layout.preference_multi_select_listview_listitem, R.id.text1, entries, lp.getSelectedItems());
		lp.setAdapter(adapter);
	}

	/**
	 * Turns a set of calendar id strings into the summary text. Ids are matched against the
	 * currently available calendars, and ids with no match are dropped. Names are sorted by their
	 * lowercase form and joined with ", ". Example: {"4","1"} with 1 = "work" and 4 = "Birthdays"
	 * gives "Birthdays, work"; an empty set gives "". A token that is not a number makes
	 * Long.valueOf throw NumberFormatException.
	 */
	private String listToString(Set<String> values) {
		CalendarAccessor calenderAccessor = new CalendarAccessor(getActivity().getApplicationContext());
		List<Calendar> availableCalendars = calenderAccessor.getAvailableCalendars(getActivity().getApplicationContext());
		List<Calendar> newValues = new ArrayList<>();
		for (String v : values) {
			for (Calendar cal : availableCalendars) {
				if (cal.getCalendarId() == Long.valueOf(v.toString())) {
					newValues.add(cal);
				}
			}
		}
		Collections.sort(newValues, new Comparator<Calendar>() {
			public int compare(Calendar c1, Calendar c2) {
				return c1.getCalendarName().toLowerCase().compareTo(c2.getCalendarName().toLowerCase());
			}
		});
		String name = "";
		for (Calendar cal : newValues) {
			name += (name.isEmpty() ? "" : ", ") + cal.getCalendarName();
		}
		return name;
	}

	/**
	 * Fills the week information sub-screen. Boolean.valueOf treats anything other than a
	 * case-insensitive "true" as false, and the default is "true". The listener is told the
	 * resulting show flag at the end, so it can update dependent preferences.
	 */
	private void loadWeekInformationScreen() {
		Context context = this.context;
		String showWeeksEvents = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeksEvents, "true");
		boolean show = Boolean.valueOf(showWeeksEvents);
		settingsHelper.checkbox("show_week_events", show);
		SettingsManager.LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.WeekInformation);
		settingsHelper.colorPicker("week_information_color", settings.fontColor());
		settingsHelper.checkbox("week_information_bold", settings.bold());
		settingsHelper.seekbar("week_information_size", settings.fontSizeUnscaled());
		getListener().updateWeekSettings(show);
	}

	@Override
	public void loadSettings() {
		Context context = this.context;
		// The notification settings are always read under WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
		// whichever widget this screen edits.
		String widgetAsNotification = SettingsManager.getInstance().loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString());
		settingsHelper.list("widget_as_notification", widgetAsNotification);

		// Padding defaults to true except on Xiaomi devices at SDK 30 or lower.
		boolean defaultUseLeftRightPadding = !Utility.isXiaomi() || android.os.Build.VERSION.SDK_INT > 30;
		// The checkbox shows the negation of the stored value: a stored or default "true" leaves
		// it unchecked.
		boolean useLeftRightPadding = !Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.WidgetNotificationUseLeftRightPadding, String.valueOf(defaultUseLeftRightPadding)));
		settingsHelper.checkbox("widget_notification_use_left_right_padding", useLeftRightPadding);

		boolean notificationPriority = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.WidgetNotificationPriority, Boolean.FALSE.toString()));
		settingsHelper.checkbox("widget_notification_priority", notificationPriority);
		settingsHelper.checkbox("widget_notification_transparent_icon", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.WidgetNotificationTransparentIcon, Boolean.FALSE.toString())));
		settingsHelper.checkbox("widget_notification_lockscreen_only", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.WidgetNotificationOnlyOnLockscreen, Constants.NOTIFICATION_WIDGET_LOCKSCREEN_ONLY.toString())));

		Boolean show = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ProgressBarEnable, "false"));
		Preference progressScreen = findPreference("progress_screen");
		if (progressScreen != null) {
			// The progress bar sub-screen only gets an on/off summary here; its own preferences
			// are not loaded on this screen.
			progressScreen.setSummary(show ? context.getString(R.string.general_on) : context.getString(R.string.general_off));
		}

		String scaling = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.Scaling, "1.0");
		settingsHelper.list("scale", scaling);
		// The seekbar takes the scale as a whole percentage, truncated by the int cast: "1.25"
		// becomes 125. A non-numeric stored scale makes Double.valueOf throw.
		settingsHelper.seekbar("scale_seekbar", Integer.valueOf(String.valueOf((int) (Double.valueOf(scaling) * 100))));

		CustomMultiSelectPreference lp = (CustomMultiSelectPreference) findPreference("source_calendars");
		if (lp != null) {
			settingsHelper.preference("source_calendars");
			// setListPreferenceData may save a default selection before the summary is built from
			// lp's values.
			setListPreferenceData(lp);
			lp.setSummary(listToString(lp.getValues()));
		}

		String maxNumberOfEvents = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MaxNumberOfEvents, "90");
		settingsHelper.number("maximum_number_of_events", maxNumberOfEvents, maxNumberOfEvents);

		// The widget_layout entry opens the theme explorer without a theme type; the result
		// returns under REQUEST_THEME to onActivityResult.
		Preference resetPreference = findPreference("widget_layout");
		if (resetPreference != null) {
			resetPreference.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(getActivity(), ThemesExplorerActivity.class);
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							startActivityForResult(intent, REQUEST_THEME);
							return false;
						}

					}
			);
		}

		Preference restorePreference = findPreference("preference_restore_key");
		if (restorePreference != null) {
			restorePreference.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Below Android 13 the read permission is requested first and the
							// click is consumed; from Android 13 on, the check is skipped and the
							// backups overview opens directly.
							if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
								ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_OPEN_BACKUP_RESTORE);
								return true;
							}
							showBackupsOverview(getActivity(), appWidgetId);
							return false;
						}

					}
			);
		}

		Preference backupPreference = findPreference("preference_backup_key");
		if (backupPreference != null) {
			backupPreference.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Like restore, backup asks for the write permission only below
							// Android 13. The result comes back under REQUEST_OPEN_BACKUP_SETTINGS.
							if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
								ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_OPEN_BACKUP_SETTINGS);
								return true;
							}
							// The click is consumed whether backupSettings ran or the permission
							// was requested.
							backupSettings(preference.getContext(), appWidgetId);
							return true;
						}

					}
			);
		}

		Preference previewPreference = findPreference("themes_community");
		if (previewPreference != null) {
			previewPreference.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							showCommunityThemes(getActivity(), appWidgetId);
							return false;
						}

					}
			);
		}

		// settingsHelper.list returns the ListPreference it filled; passing null makes the summary
		// use that preference's current value.
		setupRelevantTimeframeSummary(settingsHelper.list("relevant_timeframe_in_days", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.RelevantTimeFrameInDays, "30")), null);

		settingsHelper.list("show_weeks", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString()));

		settingsHelper.list("first_day_of_week", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.FirstDayOfWeek, "2"));

		// The background color summary must be set before the notification hint is appended. In
		// the other order, setupBackgroundColorSetting would overwrite the hint.
		setupBackgroundColorSetting();
		if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
			Preference panelBackgroundColor = findPreference("base_panel_background_color");
			if (panelBackgroundColor != null) {
				String summary = panelBackgroundColor.getSummary() + "\n" + context.getString(R.string.preference_background_color_notification_hint);
				panelBackgroundColor.setSummary(summary);
			}
		}

		setupFilterHint();

		// reset loaded status
		titlePreferencesLoaded = false;
		listitemPreferencesLoaded = false;
		detailsPreferencesLoaded = false;
		monthCalendarPreferencesLoaded = false;
		badgesPreferencesLoaded = false;
		weekInfoPreferencesLoaded = false;
		agendaDaysPreferencesLoaded = false;
		advancedPreferencesLoaded = false;
		progressBarPreferencesLoaded = false;

		Preference titleScreen = findPreference("title_of_appointment_screen");
		if (titleScreen != null) {
			titleScreen.setOnPreferenceClickListener(titleSection);
		}

		Preference detailsScreen = findPreference("details_of_appointment_screen");
		if (detailsScreen != null) {
			detailsScreen.setOnPreferenceClickListener(detailsSection);
		}

		Preference monthCalendarScreen = findPreference("month_calendar_settings");
		if (monthCalendarScreen != null) {
			monthCalendarScreen.setOnPreferenceClickListener(monthCalendarSection);
		}

		Preference weekInformationScreen = findPreference("week_information_screen");
		if (weekInformationScreen != null) {
			weekInformationScreen.setOnPreferenceClickListener(weekInformationSection);
		}

		Preference advancedSettingsScreen = findPreference("advanced_settings_screen");
		if (advancedSettingsScreen != null) {
			advancedSettingsScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openFragment(getActivity(), getAdvancedSettingsFragment(), appWidgetId);
					return false;
				}
			});
		}

		Preference contactsEventPreference = findPreference("contacts_event_screen");
		if (contactsEventPreference != null) {
			contactsEventPreference.setOnPreferenceClickListener(contactsEventSection);
		}

		Preference tasksSectionPreference = findPreference("tasks_screen");
		if (tasksSectionPreference != null) {
			tasksSectionPreference.setOnPreferenceClickListener(tasksOverviewSection);
		}

		Preference listitemPreference = findPreference("listitem_background_settings_screen");
		if (listitemPreference != null) {
			listitemPreference.setOnPreferenceClickListener(listitemSettings);
		}

		// Boolean strings stored under ShowCalendarColor are mapped to list entries: "true" to
		// "line_round_borders", "false" to "off". Any other value is passed through unchanged.
		String settingCalendarColor = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowCalendarColor, "off");
		if (settingCalendarColor.equals("true")) {
			settingCalendarColor = "line_round_borders";
		} else if (settingCalendarColor.equals("false")) {
			settingCalendarColor = "off";
		}
		settingsHelper.list("show_calendar_color", settingCalendarColor);
	}

	/**
	 * The panel color picker stays enabled unless a blurred background is on. Even then it is
	 * enabled when both the list item background and hiding the widget background are on. Example:
	 * blurred true, item background true, hide false gives a disabled picker with the
	 * blurred-background info summary.
	 */
	private void setupBackgroundColorSetting() {
		settingsHelper.colorPicker("base_panel_background_color", SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BasePanel).backgroundColor());
		boolean transparentBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.BlurredBackground, Boolean.FALSE.toString()));
		Preference panelBackgroundColor = findPreference("base_panel_background_color");
		if (panelBackgroundColor != null) {
			boolean itemBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED));
			boolean hideWidgetBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ListitemHideWidgetBackround, Constants.LISTITEM_HIDE_WIDGET_BACKGROUND));
			boolean enabled = !transparentBackground || (itemBackground && hideWidgetBackground);
			panelBackgroundColor.setEnabled(enabled);
			panelBackgroundColor.setSummary(enabled ? R.string.preference_base_panel_background_color_summary : R.string.preference_blurred_background_no_background_color_info);
		}
	}

	/**
	 * Summary rules: "1" and "2" take entries 0 and 1 of the values array, CURRENT_WEEK takes
	 * entry 2, and any other value is formatted into the days summary (for example "30"). A null
	 * preference does nothing.
	 */
	private void setupRelevantTimeframeSummary(ListPreference preference, String value) {
		if (preference == null) {
			return;
		}
		if (value == null) {
			value = preference.getValue();
		}
		if (value.equals("1")) {
			preference.setSummary(preference.getContext().getResources().getStringArray(R.array.preference_relevant_timeframe_in_days_values)[0]);
		} else if (value.equals("2")) {
			preference.setSummary(preference.getContext().getResources().getStringArray(R.array.preference_relevant_timeframe_in_days_values)[1]);
		} else if (value.equals(CalendarSettings.RelevantTimeframe.CURRENT_WEEK.toString())) {
			preference.setSummary(preference.getContext().getResources().getStringArray(R.array.preference_relevant_timeframe_in_days_values)[2]);
		} else {
			preference.setSummary(String.format(context.getString(R.string.preference_relevant_timeframe_in_days_summary), value));
		}
	}

	/**
	 * The filter hint stays and becomes clickable only when the widget is pro and the event filter
	 * is on; otherwise it is removed from hint_root. After removal, later calls from onResume no
	 * longer find filter_hint, so it stays removed until the preferences are inflated again.
	 */
	private void setupFilterHint() {
		PreferenceScreen hintRoot = (PreferenceScreen) findPreference("hint_root");
		Preference filterHint = findPreference("filter_hint");
		if (filterHint != null && hintRoot != null) {
			boolean pro = Utility.isProVersion(context, appWidgetId);
			boolean filterEnabled = pro && Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventFilterEnabled, "false"));
			if (pro && filterEnabled) {
				filterHint.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Opens EventFilterFragment in the widget settings activity, using the
						// same extras and data Uri pattern as listitemSettings.
						Intent eventFilterFragment = new Intent(context, AppConfigurationProvider.get().getWidgetSettingsClass());
						eventFilterFragment.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						eventFilterFragment.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						eventFilterFragment.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
						eventFilterFragment.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, EventFilterFragment.class.getName());
						eventFilterFragment.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
						startActivity(eventFilterFragment);
						return false;
					}
				});
			} else {
				hintRoot.removePreference(filterHint);
			}
		}
	}

	/**
	 * Hook for subclasses to supply a different main preference XML; initSettings inflates it
	 * after the hints and any notification preferences.
	 */
	protected int getSettingsXml() {
		return R.xml.pref_calendar;
	}

	@Override
	public void initSettings() {
		// Order matters: hints come first, notification-only preferences are added only for the
		// notification widget, then the main XML. loadSettings runs last because it looks up
		// preferences added here.
		addPreferencesFromResource(R.xml.pref_hints);
		if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
			addPreferencesFromResource(R.xml.pref_notification);
		}
		addPreferencesFromResource(getSettingsXml());
		disableUnavailableFeaturesOfNotificationWidget();
		RatingManager.getInstance(getActivity(), appWidgetId).rate();
		setHasOptionsMenu(true);
		loadSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preference_layout, null);
		View fabButton = view.findViewById(R.id.fab);
		// The floating button syncs task data for every widget instance id. The toast appears only
		// when syncTasks reports that a sync started, and the result arrives in onTaskCompleted.
		fabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] appWidgetIds = Utility.getAllWidgetInstanceIds(context, true);
				if (new TaskAccessor(context).syncTasks(getActivity(), CalendarPreferenceFragment.this, appWidgetIds)) {
					Toast.makeText(getActivity(), getString(R.string.message_sync_task_data_started), Toast.LENGTH_LONG).show();
				}
			}

		});
		return onCreateFragmentView(inflater, view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// currentPreviewLayout is cleared before super.onCreate runs.
		currentPreviewLayout = null;
		super.onCreate(savedInstanceState);
		InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
		Activity a = getActivity();
		// When the reported purchase state is 1, the settings cache is cleared and the app is
		// restarted on this widget's settings, so stored values are read again. The message
		// callback is ignored.
		purchaseManager.updatePurchaseState(a, new PurchaseCallback() {

			@Override
			public void callback(int responseCode, int purchaseState) {
				if (purchaseState == 1) {
					SettingsManager.getInstance().clearSettingsCache();
					Utility.restartApp(getActivity(), AppConfigurationProvider.get().getWidgetSettingsClass(), appWidgetId);
				}
			}

			@Override
			public void callback(int responseCode, String message) {

			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_THEME is shared by the theme explorer and the community-theme launcher.
		// Settings are reloaded only when the result carries theme_changed=true.
		if (requestCode == REQUEST_THEME) {
			// A missing intent or missing extra counts as no change, so nothing is reloaded or
			// redrawn.
			if (data != null && data.getBooleanExtra("theme_changed", false)) {
				loadSettings();
				// The preview is redrawn after loadSettings, from the reloaded values, using the
				// current preview layout.
				Utility.updateWidgetPreview(getActivity().getApplicationContext(), appWidgetId, new PreviewRemoteView(context, currentPreviewLayout), false, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// For non-pro users the promotion item with id 2 is added only when the menu is empty.
		// Repeated prepare calls therefore do not add it twice.
		if (!Utility.isProVersion(getActivity().getApplicationContext(), appWidgetId)) {
			if (menu != null) {
				if (menu.size() <= 0) {
					menu.add(2, 2, 2, getString(R.string.preference_pro_version_only_popup_offer));
				}
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// Refreshes the calendar selection on every resume, so calendars added or removed
		// meanwhile are picked up. It may also save a default selection.
		CustomMultiSelectPreference lp = (CustomMultiSelectPreference) findPreference("source_calendars");
		setListPreferenceData(lp);
		if (lp != null) {
			lp.setSummary(listToString(lp.getValues()));
		}
		RatingManager.getInstance(getActivity(), appWidgetId).rateDone(new Date());
		Utility.saveLastAccess(getActivity());
		if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
			// The notification widget's screen is flagged as changed on every resume, regardless
			// of edits.
			setSettingsChanged(true);
		}
		setupFilterHint();
		// setupBackgroundColorSetting resets the summary before the hint is appended again below,
		// so the hint appears only once.
		setupBackgroundColorSetting();
		if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
			Preference panelBackgroundColor = findPreference("base_panel_background_color");
			if (panelBackgroundColor != null) {
				panelBackgroundColor.setSummary(panelBackgroundColor.getSummary() + "\n" + context.getString(R.string.preference_background_color_notification_hint));
			}
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		} else if (id == 1) {
			return true;
		} else if (id == 2) {
			showPromotionActivity(getActivity().getApplicationContext(), "", "", "");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Skips a null preference and takes the context from the preference.
	 */
	private void saveCalendar(Preference preference, Object newValue) {
		if (preference != null) {
			saveCalendar(preference.getContext(), preference, newValue);
		}
	}

	/**
	 * newValue must be a Set<String>; any other type throws ClassCastException on the cast. The
	 * set is stored as a string via Utility.setToString, then the multi-select preference gets the
	 * same set and a new summary.
	 */
	private void saveCalendar(Context context, Preference preference, Object newValue) {
		Settings settingForSourceCalendars = Settings.SourceCalendars;
		SettingsManager.SimpleSetting sourceCalendarsSetting = SettingsManager.createEmptySettings(settingForSourceCalendars);
		Set<String> s = (Set<String>) newValue;
		sourceCalendarsSetting.setValue(Utility.setToString(s));
		SettingsManager.getInstance().save(context, appWidgetId, sourceCalendarsSetting);
		if (preference != null) {
			CustomMultiSelectPreference p = (CustomMultiSelectPreference) preference;
			p.setValues(s);
			preference.setSummary(listToString(p.getValues()));
		}
	}

	@Override
	public void setupWidgetSettings() {
		// Cached settings for appWidgetId are cleared first, so getOrCreateWidgetSettings builds
		// them again from storage.
		SettingsManager.getInstance().clearSettings(appWidgetId);
		WidgetInstanceSettings s = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
		// The settings are created for appWidgetId but re-tagged and registered under PREVIEW_WIDGET_ID, limited
		// to 5 events, with the month calendar hidden.
		s.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
		s.setMonthCalendarShow(false);
		s.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
		s.setMaxNumberOfEvents(5);
		SettingsManager.getInstance().putSettings(Constants.PREVIEW_WIDGET_ID, s);
		// Events are updated only after the settings are registered under the preview id.
		s.updateEvents(true);
	}

	/**
	 * Dialog for a custom timeframe, pre-filled with the current value or 30 when that is zero or
	 * less. OK sends the raw text through onSettingChanged with updatePreview false, so it is
	 * parsed and saved like a list choice. Cancel just closes the dialog.
	 */
	private void showRelevantTimeframeCustomInput(int currentTimeframe) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.preference_relevant_timeframe_in_days);
		final View inflatedView = LayoutInflater.from(context).inflate(R.layout.preference_popup_relevant_timeframe, null);
		((EditText) inflatedView.findViewById(R.id.timeframe)).setText(String.valueOf(currentTimeframe <= 0 ? 30 : currentTimeframe));
		alertDialogBuilder.setView(inflatedView);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText maxEventsEditText = ((EditText) inflatedView.findViewById(R.id.timeframe));
				CalendarPreferenceFragment.this.onSettingChanged("relevant_timeframe_in_days", findPreference("relevant_timeframe_in_days"), maxEventsEditText.getText(), false);
			}
		});
		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}


	@Override
	public void onSettingChanged(String settingKey, Preference preference, Object newValue, boolean updatePreview) {
		// Source calendars are matched on settingKey, while the timeframe is matched on the
		// preference's own key.
		if (settingKey.equals("source_calendars")) {
			saveCalendar(preference, newValue);
		} else if (preference.getKey().equals("relevant_timeframe_in_days")) {
			// Timeframe changes never request a preview update, whatever the caller passed.
			updatePreview = false;
			newValue = getListener().parseInteger(newValue.toString());
			// When the parsed value equals "0", the custom-input dialog opens with the stored
			// timeframe (default 30), and the method returns before saving or calling the base
			// class.
			if (newValue.equals("0")) {
				showRelevantTimeframeCustomInput(Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.RelevantTimeFrameInDays, "30")));
				return;
			}
			setupRelevantTimeframeSummary((ListPreference) preference, newValue.toString());
			Settings settingForRelevantTimeframeInDays = Settings.RelevantTimeFrameInDays;
			SettingsManager.SimpleSetting relevantTimeframeInDaysSetting = SettingsManager.createEmptySettings(settingForRelevantTimeframeInDays);
			relevantTimeframeInDaysSetting.setValue(newValue.toString());
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, relevantTimeframeInDaysSetting);
		}
		// Every key, including the two handled above, is also passed to the base class with the
		// possibly changed value and preview flag.
		super.onSettingChanged(settingKey, preference, newValue, updatePreview);
	}

	@Override
	public void onTaskCompleted(AsyncTaskBase.TASK_TYPE taskType, AsyncTaskBase.TASK_RESULT result) {
		// Only SYNC_TASK_DATA results are handled. All widgets are told to update whatever the
		// result, and only an OK result shows the toast.
		if (taskType == AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA) {
			Activity activity = getActivity();
			if (activity == null) {
				// When the fragment is detached from its activity, getContext (available from API
				// 23) is tried as a fallback before giving up.
				if (Build.VERSION.SDK_INT >= 23) {
					activity = (Activity) getContext();
				}
				if (activity == null) {
					return;
				}
			}
			Utility.broadcastUpdateAllWidgets(activity, true);
			if (result == AsyncTaskBase.TASK_RESULT.OK) {
				Toast.makeText(activity, activity.getString(R.string.message_update_widgets), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

	}

	@Override
	public void onSaveInstanceState (Bundle outState){

	}

	/**
	 * Hooks for subclasses to swap the fragment classes opened from the title/details, list item
	 * background and advanced settings entries.
	 */
	protected Class getTitleAndDetailsSettingsFragment() {
		return EventTitleAndDetailsSettingsFragment.class;
	}

	protected Class getEventBackgroundFragment() {
		return EventBackgroundSettingsFragment.class;
	}

	protected Class getAdvancedSettingsFragment() {
		return AdvancedSettingsFragment.class;
	}

}

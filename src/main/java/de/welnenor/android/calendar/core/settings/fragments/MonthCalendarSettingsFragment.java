/*
 * Edits the month-calendar settings of one widget instance, identified by appWidgetId, and
 * persists each change through the SettingsManager singleton. initSettings inflates the preference
 * XML, then loadSettings fills the controls from stored values and runs the helpers that enable or
 * disable dependent preferences by visibility, calendar type and feature flags. onSettingChanged
 * routes every later edit by preference key to a save call, and for the visibility, type and
 * highlighting keys it re-runs those helpers. The monthCalendarVisible field is written when the
 * visibility checkbox changes and read in onPause to reset the preview's month container, while
 * updatePreview refreshes the preview only for that visibility key.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.calendar.Calendar;
import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.preferences.CustomMultiSelectPreference;
import de.welnenor.android.calendar.core.settings.MonthCalendarType;
import de.welnenor.android.calendar.core.settings.MultiSelectAdapter;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MonthCalendarSettingsFragment extends BasePreferenceFragment {

	/**
	 * Tri-state flag: it stays null until the "month_calendar_show" checkbox changes on this
	 * screen, and onPause touches the preview container only when it is non-null.
	 */
	Boolean monthCalendarVisible;

	@Override
	public void setupWidgetSettings() {
		// The instance's cached settings are cleared first, so getOrCreateWidgetSettings builds a
		// fresh object from storage rather than returning a previously cached one.
		SettingsManager.getInstance().clearSettings(appWidgetId);
		WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(getActivity(), appWidgetId);
		// The settings object is re-keyed to PREVIEW_WIDGET_ID and registered under that same id, so the id set
		// here and the key used in putSettings must stay equal.
		settings.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
		settings.setAppWidgetId(Constants.PREVIEW_WIDGET_ID);
		// The preview is capped at five events.
		settings.setMaxNumberOfEvents(5);
		SettingsManager.getInstance().putSettings(Constants.PREVIEW_WIDGET_ID, settings);
		// Events are updated only after the object is registered under the preview id, so the
		// refresh works on the instance the preview reads.
		settings.updateEvents(true);
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
	}

	/**
	 * If the visibility of the month calendar was changed on this screen,
	 * the preview's month container is reset to a placeholder.
	 */
	@Override
	public void onPause() {
		if (monthCalendarVisible != null) {
			// The container is looked up in the preview layout held by the base fragment, so that
			// layout must exist whenever monthCalendarVisible has been set.
			LinearLayout container = (LinearLayout) currentPreviewLayout.findViewById(R.id.month_container);
			container.setVisibility(monthCalendarVisible ? View.VISIBLE : View.GONE);
			container.removeAllViews();
			// The placeholder layout is inflated into the emptied container, and the padding is
			// zeroed afterwards so no earlier spacing stays around it.
			View.inflate(context, R.layout.placeholder_no_monthcalendar, container);
			container.setPadding(0, 0, 0, 0);
		}
		super.onPause();
	}

	@Override
	public void loadSettings() {
		// Each key below opens its sub-screen fragment when tapped; the keys must match those in
		// the inflated preference XML.
		addOpenFragmentListener("screen_month_calendar_grid", MonthCalendarGridFragment.class);
		addOpenFragmentListener("month_calendar_week_numbers_screen", MonthCalendarWeekNumbersFragment.class);
		addOpenFragmentListener("month_calendar_calendar_days_screen", MonthCalendarCalendarDayFragment.class);
		addOpenFragmentListener("month_calendar_weekdays_caption_screen", MonthCalendarWeekdayCaptionFragment.class);
		addOpenFragmentListener("month_calendar_indicators_screen", MonthCalendarColorsAndIndicatorsFragment.class);
		addOpenFragmentListener("month_calendar_event_highlighting_screen", MonthCalendarEventHighlightFragment.class);
		// A missing stored value defaults to "false", so the calendar starts hidden and
		// Boolean.valueOf yields true only for the text "true" in any case.
		boolean showMonthCalendar = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowMonthCalendar, Boolean.FALSE.toString()));
		settingsHelper.checkbox("month_calendar_show", showMonthCalendar);

		// A missing type defaults to Modern's string form; the list shows the selected entry's
		// label as its summary, and the value drives the type-dependent enabling.
		ListPreference listPreference = settingsHelper.list("month_calendar_type", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarType, MonthCalendarType.Modern.toString()));
		if (listPreference != null) {
			listPreference.setSummary(listPreference.getEntry());
			setupMonthTypeSettings(listPreference.getValue());
			monthCalendarTypeChanged(listPreference.getValue());
		}
		// The second argument is true only when the selected list value equals
		// MonthCalendarType.Modern's string form.
		updateMonthCalendarSettings(showMonthCalendar, listPreference.getValue().equals(MonthCalendarType.Modern.toString()));

		settingsHelper.checkbox("month_calendar_round_shape_for_selected_day_background", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarRoundShapeForSelectedDayBackground, Boolean.FALSE.toString())));
		settingsHelper.checkbox("month_calendar_round_borders", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarGridRoundBorders, Boolean.FALSE.toString())));
		// The stored row height is parsed with Integer.valueOf, so a non-numeric stored string
		// throws NumberFormatException.
		int rowHeight = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarRowHeight, Constants.MONTH_CALENDAR_ROW_HEIGHT_DEFAULT));
		settingsHelper.seekbar("month_calendar_row_height", rowHeight);
	}

	/**
	 * Fills the calendar multi-select with the device's available calendars and pre-selects the
	 * stored ids.
	 */
	protected void setListPreferenceData(CustomMultiSelectPreference multiSelectPreference) {
		Activity currentActivity = getActivity();
		List<Calendar> entries = new CalendarAccessor(currentActivity).getAvailableCalendars(currentActivity);
		Set<String> currentSelectedEntries = new HashSet<>();
		// "-2" is the default for an absent setting and, like an empty string, leaves nothing
		// pre-selected.
		String values = SettingsManager.getInstance().loadSetting(currentActivity, appWidgetId, Settings.MonthCalendarHighlightSourceCalendars, "-2");
		if (multiSelectPreference == null) {
			return;
		}

		if (!values.isEmpty() && !values.equals("-2")) {
			// Stored ids are comma-separated and each token is trimmed, so "3, 5" yields the set
			// {"3", "5"}.
			StringTokenizer tokenizer = new StringTokenizer(values, ",");
			while (tokenizer.hasMoreTokens()) {
				currentSelectedEntries.add(tokenizer.nextToken().trim());
			}
		}
		multiSelectPreference.setAvailableValues(entries);
		multiSelectPreference.setValues(currentSelectedEntries);
		// The adapter receives the same calendar list that was passed to setAvailableValues,
		// together with the selection just applied, so rows and checked state agree.
		multiSelectPreference.setAdapter(new MultiSelectAdapter<>(currentActivity, R.layout.preference_multi_select_listview_listitem, R.id.text1, entries, multiSelectPreference.getSelectedItems()));
	}

	/**
	 * Persists the chosen calendar ids as a single setting, then mirrors the set into the
	 * preference and rebuilds its summary from the calendar names.
	 */
	private void saveCalendar(Context context, Preference preference, Object o) {
		SimpleSetting setting = SettingsManager.createEmptySettings(Settings.MonthCalendarHighlightSourceCalendars);
		// The new value must be a Set of String ids; any other type fails this cast with
		// ClassCastException.
		Set<String> set = (Set<String>) o;
		setting.setValue(Utility.setToString(set));
		SettingsManager.getInstance().save(context, appWidgetId, setting);
		if (preference != null) {
			CustomMultiSelectPreference multiSelectPreference = (CustomMultiSelectPreference) preference;
			multiSelectPreference.setValues(set);
			preference.setSummary(listToString(multiSelectPreference.getValues()));
		}
	}

	/**
	 * Turns a set of calendar ids into a readable, name-sorted, comma-joined list of calendar
	 * names.
	 */
	protected String listToString(Set<String> listObject) {
		CalendarAccessor accessor = new CalendarAccessor(getActivity().getApplicationContext());
		List<Calendar> calendars = accessor.getAvailableCalendars(getActivity().getApplicationContext());
		List<Calendar> displayCalendars = new ArrayList<>();
		// Each selected id is compared against every available calendar; ids with no matching
		// calendar are dropped silently, and an id that is not numeric makes Long.valueOf throw
		// NumberFormatException.
		for (CharSequence calendarString : listObject) {
			for (Calendar c : calendars) {
				if (c.getCalendarId() == Long.valueOf(calendarString.toString())) {
					displayCalendars.add(c);
				}
			}
		}
		// Names are compared in lower case, so ids {"4","2"} naming "work" and "Home" yield "Home,
		// work".
		Collections.sort(displayCalendars, new Comparator<Calendar>() {
			@Override
			public int compare(Calendar c1, Calendar c2) {
				return c1.getCalendarName().toLowerCase().compareTo(c2.getCalendarName().toLowerCase());
			}
		});
		String result = "";
		for (Calendar c : displayCalendars) {
			// The separator is added only once result is non-empty, so a single calendar gives
			// just its name and an empty selection gives "".
			result += (result.isEmpty() ? "" : ", ") + c.getCalendarName();
		}
		return result;
	}

	/**
	 * Maps selected weekday keys to their labels from the parallel resource arrays and joins them
	 * in display order.
	 */
	protected String weekdayKeyToStringLabels(Set<String> listObject) {
		Resources mResources = getActivity().getResources();

		String[] keys = mResources.getStringArray(R.array.preference_weekday_keys);
		String[] labels = mResources.getStringArray(R.array.preference_weekday_labels);
		SortedMap<Integer, String> weekdays = new TreeMap<Integer, String>();
		// Keys and labels are matched by index, so both arrays must have the same length and
		// order; every key in the keys array must be numeric for Integer.valueOf.
		for (CharSequence key : listObject) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals(String.valueOf(key))) {
					Integer value = Integer.valueOf(keys[i]);
					if (value == 1) {
						// Key 1 becomes 8, so the TreeMap sorts it after key 7; the set
						// {"1","2","7"} is ordered as 2, 7, 8.
						value = (value + 7); //reorder weekdays to start with monday
					}
					// Keys are unique in the map, so a key present twice in the input yields one
					// label.
					weekdays.put(value, labels[i]);
				}
			}
		}
		if (weekdays.size() == 0) {
			return "";
		}
		String result = "";
		for (Map.Entry<Integer, String> entry : weekdays.entrySet()) {
			result = result.isEmpty() ? entry.getValue() : result + ", " + entry.getValue();
		}
		return result;
	}

	@Override
	public void initSettings() {
		// The XML must be inflated before loadSettings, because every findPreference call there
		// and in the helpers returns null otherwise.
		addPreferencesFromResource(R.xml.month_calendar_settings);
		disableUnavailableFeaturesOfNotificationWidget();
		loadSettings();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onSettingChanged(String string, Preference preference, Object object, boolean isSettingsImport) {
		// The base class handles the change first; the branches below then act by key.
		super.onSettingChanged(string, preference, object, isSettingsImport);
		// The first two branches test the string argument, while every later branch calls
		// preference.getKey(), so preference must be non-null for any other key.
		if (string.equals("month_calendar_days_of_weekend")) {
			if (preference != null) {
				// The summary lists the chosen weekdays in the order built by
				// weekdayKeyToStringLabels.
				preference.setSummary(weekdayKeyToStringLabels(((MultiSelectListPreference) preference).getValues()));
			}
		} else if (string.equals("month_calendar_show")) {
			// Remembered for onPause; the null isModern argument is fine because the
			// type-dependent preferences are re-evaluated from stored settings.
			monthCalendarVisible = Boolean.valueOf(object.toString());
			updateMonthCalendarSettings(Boolean.valueOf(object.toString()), null);
		} else if (preference.getKey().equals("month_calendar_type")) {
			// Both helpers read the stored type only when this value is empty, so the newly chosen
			// type takes effect even before it is saved.
			setupMonthTypeSettings(object.toString());
			monthCalendarTypeChanged(object.toString());
		} else if (preference.getKey().equals("month_calendar_todays_date_highlight_color")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarTodaysDateHighlightColor, object.toString()));
		} else if (preference.getKey().equals("month_calendar_day_today_bold")) {
			// Each layout-element branch creates an empty settings object for the element, sets
			// only the edited property and saves it for this widget.
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
			// Boolean, Integer and String casts in these branches require the preference to
			// deliver exactly that type, or a ClassCastException results.
			settings.setBold((Boolean) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_bold")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
			settings.setBold((Boolean) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_today_underline")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
			settings.setUnderlined((Boolean) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_show_week_numbers")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarShowWeekNumbers, object.toString()));
		} else if (preference.getKey().equals("month_calendar_day_size")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
			settings.setFontSize((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_font")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
			settings.setTypeface(String.valueOf(object));
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
			// After saving, the font list's summary is set to the stored typeface value.
			settingsHelper.listWithValueAsSummary("month_calendar_day_font", settings.typeface());
		} else if (preference.getKey().equals("month_calendar_row_height")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarRowHeight, object.toString()));
		} else if (preference.getKey().equals("month_calendar_day_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
			settings.setFontColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_background_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
			settings.setBackgroundColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_other_size")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
			// This size arrives as a String, so it is parsed here and a non-numeric value throws
			// NumberFormatException.
			settings.setFontSize(Integer.valueOf((String) object));
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
			preference.setSummary(String.valueOf(object));
		} else if (preference.getKey().equals("month_calendar_day_other_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
			settings.setFontColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_day_other_background_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
			settings.setBackgroundColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_size")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
			settings.setFontSize((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_font")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
			settings.setTypeface(String.valueOf(object));
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
			settingsHelper.listWithValueAsSummary("month_calendar_weekdays_caption_font", settings.typeface());
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
			settings.setFontColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_bold")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
			settings.setBold((Boolean) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_uppercase")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarCaptionsUppercase, object.toString()));
		} else if (preference.getKey().equals("month_calendar_weekdays_caption_background_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
			settings.setBackgroundColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_week_numbers_size")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
			settings.setFontSize((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_week_numbers_color")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
			settings.setFontColor((Integer) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_week_numbers_font")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
			settings.setTypeface(object.toString());
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
			settingsHelper.listWithValueAsSummary("month_calendar_week_numbers_font", settings.typeface());
		} else if (preference.getKey().equals("month_calendar_week_numbers_bold")) {
			LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
			settings.setBold((Boolean) object);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
		} else if (preference.getKey().equals("month_calendar_highlight_source_calendars")) {
			// Calendar selection is saved and its summary rebuilt by saveCalendar.
			saveCalendar(preference.getContext(), preference, object);
		} else if (preference.getKey().equals("month_calendar_highlight_show_tasks")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarHighlightShowTasks, object.toString()));
		} else if (preference.getKey().equals("month_calendar_highlight_show_contacts")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarHighlightShowContacts, object.toString()));
		} else if (preference.getKey().equals("month_calendar_highlight_enabled")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarHighlightEnabled, object.toString()));
			// The dependent highlighting options follow the new enabled state at once.
			setupMonthHighlighting(Boolean.valueOf(object.toString()));
		} else if (preference.getKey().equals("month_calendar_rounded_calendar_days")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarRoundedCalendarDays, object.toString()));
		} else if (preference.getKey().equals("month_calendar_highlight_transparency")) {
			// Black is the base color; only its alpha is derived from the slider value, and the
			// resulting ARGB int is stored as decimal text.
			int transparencyInt = Color.BLACK;
			transparencyInt = Utility.getColorWithNormalizedAlpha(transparencyInt, object.toString());
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.MonthCalendarHighlightTransparency, String.valueOf(transparencyInt)));
		}
	}

	/**
	 * Enables or disables the highlighting sub-options together, then forces the tasks and
	 * contacts options off when their features are disabled for this widget.
	 */
	void setupMonthHighlighting(boolean enabled) {
		List<String> keysToEnableDisable = Arrays.asList("month_calendar_rounded_calendar_days", "month_calendar_highlight_transparency", "month_calendar_highlight_show_contacts", "month_calendar_highlight_show_tasks"
			, "month_calendar_highlight_source_calendars");

		// Keys without a preference on the current screen are skipped.
		for (String key : keysToEnableDisable) {
			Preference p = findPreference(key);
			if (p != null) {
				p.setEnabled(enabled);
			}
		}

		Preference preference = findPreference("month_calendar_highlight_show_tasks");
		if (preference != null) {
			boolean tasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksEnabled, "false"));
			if (!tasksEnabled) {
				// The error text is appended only if the summary does not contain it yet, so
				// repeated calls add it once; a null summary gets no text but the option is still
				// disabled.
				if (preference.getSummary() != null && !preference.getSummary().toString().contains(context.getString(R.string.preference_month_calendar_highlight_show_tasks_error))) {
					preference.setSummary(preference.getSummary() + "\n\n" + context.getString(R.string.preference_month_calendar_highlight_show_tasks_error));
				}
				// This runs after the loop, so it overrides the enabled state set there even when
				// highlighting is on.
				preference.setEnabled(false);
			}
		}

		preference = findPreference("month_calendar_highlight_show_contacts");
		if (preference != null) {
			boolean contactsEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ContactEventsEnabled, "false"));
			if (!contactsEnabled) {
				if (preference.getSummary() != null && !preference.getSummary().toString().contains(context.getString(R.string.preference_month_calendar_highlight_show_contacts_error))) {
					preference.setSummary(preference.getSummary() + "\n\n" + context.getString(R.string.preference_month_calendar_highlight_show_contacts_error));
				}
				preference.setEnabled(false);
			}
		}
	}


	/**
	 * Enables the classic event-indicator color only when the month type is something other than
	 * "modern".
	 */
	void setupMonthTypeSettings(String currentValue) {
		if (currentValue.isEmpty()) {
			// An empty value falls back to the stored type, defaulting to Modern's string form.
			currentValue = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarType, MonthCalendarType.Modern.toString());
		}
		Preference preference = findPreference("month_calendar_classic_event_indicator_color");
		if (preference != null) {
			// The comparison uses the literal "modern", so any other value, including Modern's
			// string form if it differs in text, enables the option.
			if (currentValue.equals("modern")) {
				preference.setEnabled(false);
			} else {
				preference.setEnabled(true);
			}
		}
	}

	/**
	 * Enables or disables all settings that belong to the month calendar grid.
	 *
	 * @param value
	 * @param isModern
	 */
	void updateMonthCalendarSettings(boolean value, Boolean isModern) {
		// Every sub-screen and the listed options follow the visibility value; missing preferences
		// are skipped.
		Preference preference = findPreference("month_calendar_indicators_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_event_highlighting_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_todays_date_highlight_color");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_row_height");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_calendar_days_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_day_weekend_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_weekdays_caption_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_week_numbers_screen");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("screen_month_calendar_grid");
		if (preference != null) {
			preference.setEnabled(value);
		}

		preference = findPreference("month_calendar_type");
		if (preference != null) {
			preference.setEnabled(value);
		}

		// Re-evaluated last so the two modern-only options finish in a state that depends on both
		// type and visibility, overriding nothing set above.
		monthCalendarTypeChanged(null);
	}

	/**
	 * Settings that only apply to the modern month calendar are disabled for other types.
	 *
	 * @param type
	 */
	void monthCalendarTypeChanged(String type) {
		// A null or empty type falls back to the stored type, defaulting to Modern's string form.
		if (type == null || type.isEmpty()) {
			type = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarType, MonthCalendarType.Modern.toString());
		}
		// Visibility is read from storage rather than passed in, so it reflects a change only once
		// that change has been saved; a missing value gives true only if the default text is
		// "true" in any case.
		boolean showMonthCalendar = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowMonthCalendar, MonthCalendarType.Modern.toString()));
		boolean modern = type.equals(MonthCalendarType.Modern.toString());

		Preference selectedDayBackground = findPreference("month_calendar_round_shape_for_selected_day_background");
		if (selectedDayBackground != null) {
			// Non-modern types always disable both options; for Modern they follow the stored
			// visibility.
			if (!modern) {
				selectedDayBackground.setEnabled(false);
			} else {
				selectedDayBackground.setEnabled(showMonthCalendar);
			}
		}

		Preference groupIndicators = findPreference("month_calendar_group_event_indicators");
		if (groupIndicators != null) {
			if (!modern) {
				groupIndicators.setEnabled(false);
			} else {
				groupIndicators.setEnabled(showMonthCalendar);
			}
		}
	}

	/**
	 * Only a change of the month calendar visibility updates the preview.
	 */
	@Override
	public void updatePreview(String key) {
		// Any other key is ignored here, so edits on this screen do not redraw the preview.
		if (key.equals("month_calendar_show")) {
			super.updatePreview(key);
		}
	}

	@Override
	public boolean isRequiresListItemsUpdates() {
		// This screen does not need its list items refreshed by the base fragment.
		return false;
	}
}

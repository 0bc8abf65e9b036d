/*
 * Builds and maintains the settings screen for how agenda days are captioned in one widget,
 * identified by the inherited appWidgetId. initSettings picks one of three preference layouts from
 * the stored presentation mode and big-day style, then calls loadSettings to fill every preference
 * from SettingsManager (with defaults) and apply the enable/disable rules between dependent
 * entries. onSettingChanged writes each edited value back, either as a layout property or as a
 * plain setting, and re-applies those same dependency rules live. If big-day style is toggled, the
 * whole screen is rebuilt. The inherited context, appWidgetId and settingsHelper, plus
 * isInlineAgendaDisplayMode, are the state shared across these methods.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.ColorWithTransparency;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsHelper;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

/**
 * Screen logic lives in three overridden hooks: initSettings inflates, loadSettings populates, and
 * onSettingChanged persists. Subclasses can swap only the inline layout, via getInlineSettingsXML.
 */
public class AgendaDaySettingsFragment extends BasePreferenceFragment {

	/**
	 * Set to true by initSettings when the stored presentation mode is inline agenda. Because
	 * initSettings sets it before calling loadSettings, loadSettings can use it to pick the
	 * default day spacing (15 instead of 10).
	 */
	boolean isInlineAgendaDisplayMode = false;

	/**
	 * Enables or disables the three big-day background sub-options together, to match the
	 * background checkbox. Each lookup is null-checked because findPreference returns null when
	 * the inflated layout has no entry with that key.
	 */
	private void setupBackgroundSettings(boolean enable) {
		Preference preference = findPreference("date_info_for_day_mode_big_day_background_round_shape");
		if (preference != null) {
			preference.setEnabled(enable);
		}
		preference = findPreference("date_info_for_day_mode_big_day_background_color");
		if (preference != null) {
			preference.setEnabled(enable);
		}
		preference = findPreference("date_info_for_day_mode_big_day_background_color_transparency");
		if (preference != null) {
			preference.setEnabled(enable);
		}
	}

	@Override
	public void onSettingChanged(final String key, final Preference preference, Object newValue, boolean hasChanged) {
		// newValue is expected to be non-null, because it is turned into a string here. Every
		// branch below works on this string form, for example "true", "0.8" or a colour integer in
		// decimal.
		String value = newValue.toString();
		if (key.equals("date_info_for_day_mode_background_enable")) {
			// Only updates which list item background colour entries are enabled; this branch
			// stores nothing itself.
			setupPreference(Boolean.valueOf(value));
		} else if (key.equals("date_info_for_day_mode_big_day_style")) {
			// The big-day style decides which XML layout initSettings inflates. After the flag is
			// saved, initSettings clears the screen and rebuilds it with the matching layout and
			// freshly loaded values. Because that rebuild re-creates the preferences, the pro-only
			// restriction is applied again afterwards.
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayStyle, value));
			initSettings();
			if (!Utility.isProVersion(context, appWidgetId)) {
				disableProVersionSettings();
			}
		} else if (key.equals("date_info_for_day_mode_big_day_background")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayBackgroundShow, value));
			// Dependent background options are enabled only while the background itself is
			// switched on.
			setupBackgroundSettings(Boolean.valueOf(value));
		} else if (key.equals("date_info_for_day_mode_big_day_background_round_shape")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayBackgroundRoundShape, value));
		} else if (key.equals("date_info_for_day_mode_big_day_background_color")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayBackgroundColor, value));
		} else if (key.equals("date_info_for_day_mode_big_day_width")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayWidth, value));
		} else if (preference.getKey().equals("date_info_for_day_mode_big_day_text_color")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayTextColor, value));
		} else if (preference.getKey().equals("date_info_for_day_mode_big_day_text_size")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayTextSize, value));
		} else if (preference.getKey().equals("date_info_for_day_mode_big_day_show_month")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.AgendaDayUseBigDayShowMonth, value));
		} else if (preference.getKey().equals("calendar_days_info_width_scaling")) {
			// The value is saved as a plain setting rather than a layout property. A fresh
			// SettingsHelper is then used to refresh this list entry with the new value.
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.CalendarDayInformationWidthScaling, value));
			SettingsHelper settingsHelper = new SettingsHelper(this, getListener());
			settingsHelper.list("calendar_days_info_width_scaling", value);
		} else if (preference.getKey().equals("preference_day_width_scale_off")) {
			// A scale of "0" means width scaling is off. Otherwise the seekbar percent is stored
			// as a factor. For example, with the checkbox unchecked and the seekbar at 80, "0.8"
			// is saved. If the seekbar entry is missing, the scale falls back to 100 and "1.0" is
			// saved.
			boolean itemOff = Boolean.valueOf(value);
			SeekBarPreference seekBar = (SeekBarPreference) findPreference("preference_day_width_scale_seekbar");
			int scale = 100;
			if (seekBar != null) {
				scale = seekBar.getValue();
			}
			if (itemOff) {
				SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.CalendarDayInformationWidthScaling, "0"));
			} else {
				SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.CalendarDayInformationWidthScaling, String.valueOf(scale / 100f)));
			}
			if (seekBar != null) {
				// The seekbar can only be edited while scaling is on, matching the rule
				// loadSettings applies from the stored value.
				seekBar.setEnabled(!itemOff);
			}
		} else if (preference.getKey().equals("preference_day_width_scale_seekbar")) {
			// Seekbar percent to factor: a value of 120 becomes 120 / 100f, which is stored as
			// "1.2". This is the same key the off-checkbox and the list write to.
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.CalendarDayInformationWidthScaling, String.valueOf((Integer.valueOf(value) / 100f))));
		} else if (preference.getKey().equals("increase_space_between_different_days")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.IncreaseSpaceBetweenDifferentAgendaDays, value));
			// The spacing amount only matters when extra spacing is on, so its seekbar follows
			// this checkbox.
			Preference otherPreference = findPreference("increase_space_between_different_days_space");
			if (otherPreference != null) {
				otherPreference.setEnabled(Boolean.valueOf(value));
			}
		} else if (preference.getKey().equals("increase_space_between_different_days_space")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.IncreaseSpaceBetweenDifferentAgendaDaysSpace, value));
		} else if (preference.getKey().equals("show_empty_agenda_days")) {
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, new SimpleSetting(Settings.ShowAgendaDaysWithoutEvents, value));
			// The no-events hint only applies when empty days are shown, so it is enabled only
			// while that option is checked.
			if (findPreference("hide_no_events_hint") != null) {
				findPreference("hide_no_events_hint").setEnabled(Boolean.valueOf(value));
			}
		} else if (key.equals("inline_agenda_short_day")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.InlineAgendaCaptionShortDay, value));
		} else if (key.equals("inline_agenda_short_month")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.InlineAgendaCaptionShortMonth, value));
		} else if (key.equals("inline_agenda_show_month")) {
			SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SimpleSetting(Settings.InlineAgendaCaptionShowMonth, value));
		}
		else if (preference.getKey().equals("date_info_for_day_mode_font")) {
			// Starts from empty settings for the day-mode date element and sets only the typeface,
			// so the save carries just the font change. The list summary then shows the chosen
			// value.
			SettingsManager.LayoutElementSettings layoutElementSettings = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
			layoutElementSettings.setTypeface(value);
			SettingsManager.getInstance().save(preference.getContext(), appWidgetId, layoutElementSettings);
			settingsHelper.listWithValueAsSummary(preference.getKey(), value);
		}
		// Runs for every key, including keys no branch above matched, so the base class always
		// sees the change after the per-key handling.
		super.onSettingChanged(key, preference, newValue, hasChanged);
	}

	/**
	 * Enables or disables the list item background colour and its transparency entry together, to
	 * follow the background-enable checkbox. Each entry is null-checked in case the current layout
	 * lacks it.
	 */
	private void setupPreference(boolean enabled) {
		Preference backgroundPreference = findPreference("listitem_background_color_agenda_day");
		if (backgroundPreference != null) {
			backgroundPreference.setEnabled(enabled);
		}
		backgroundPreference = findPreference("listitem_background_color_agenda_day_transparency");
		if (backgroundPreference != null) {
			backgroundPreference.setEnabled(enabled);
		}
	}

	/**
	 * Reads each stored value with a fallback default, pushes it into its preference through
	 * settingsHelper, and then applies the same dependency rules that onSettingChanged applies
	 * live. It relies on initSettings having inflated the layout and set isInlineAgendaDisplayMode
	 * first.
	 */
	@Override
	public void loadSettings() {
		// Calendar day info view
		SettingsManager.LayoutElementSettings layoutElementSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutElements.DateInformationForDayMode);
		settingsHelper.colorPicker("date_info_for_day_mode_color", layoutElementSettings.fontColor());
		settingsHelper.listWithValueAsSummary("date_info_for_day_mode_font", layoutElementSettings.typeface());
		Boolean uppercase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDaysUppercase, "false"));
		settingsHelper.checkbox("date_info_date_uppercase", uppercase);
		String todayColor = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayTodayDateColor, "");
		// An empty stored today-colour means none was chosen, so the regular date font colour is
		// shown instead. That fallback, converted to a decimal string, also becomes the default
		// for the big-day text colour further down.
		if (todayColor.isEmpty()) {
			todayColor = String.valueOf(layoutElementSettings.fontColor());
			settingsHelper.colorPicker("date_info_for_day_mode_color_today", layoutElementSettings.fontColor());
		} else {
			settingsHelper.colorPicker("date_info_for_day_mode_color_today", Integer.valueOf(todayColor));
		}
		settingsHelper.checkbox("date_info_for_day_mode_bold", layoutElementSettings.bold());
		settingsHelper.seekbar("date_info_for_day_mode_size", layoutElementSettings.fontSizeUnscaled());
		// One stored width scale feeds two views: the list entry, and a checkbox plus seekbar
		// pair. For the pair, "0" checks the off box, and a factor such as "1.2" becomes seekbar
		// position 120 through Math.round(1.2 * 100).
		settingsHelper.list("calendar_days_info_width_scaling", SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.CalendarDayInformationWidthScaling, Constants.CALENDARDAY_WIDTH_SCALING));
		String widthScale = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.CalendarDayInformationWidthScaling, Constants.CALENDARDAY_WIDTH_SCALING);
		boolean itemOff = widthScale.equals("0");
		settingsHelper.checkbox("preference_day_width_scale_off", itemOff);
		int seekbarScale = Math.round(Float.valueOf(widthScale) * 100f);
		settingsHelper.seekbar("preference_day_width_scale_seekbar", seekbarScale);
		settingsHelper.checkbox("show_today_tomorrow_instead_of_date", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowTodayTomorrowInsteadOfDate, "true")));
		//Agenda day info
		boolean showEmptyDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAgendaDaysWithoutEvents, "false"));
		settingsHelper.checkbox("show_empty_agenda_days", showEmptyDays);
		boolean increaseSpaceBetweenDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.IncreaseSpaceBetweenDifferentAgendaDays, "true"));
		settingsHelper.checkbox("increase_space_between_different_days", increaseSpaceBetweenDays);
		settingsHelper.checkbox("date_info_repeat_agenda_date", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayRepeatAgendaDate, Constants.AGENDA_DAYS_REPEAT_AGENDA_DATE)));
		settingsHelper.checkbox("hide_no_events_hint", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.HideNoEventsHint, Boolean.FALSE.toString())));
		// Mirrors the live rule from onSettingChanged: the hint is editable only when empty days
		// are shown.
		if (findPreference("hide_no_events_hint") != null) {
			findPreference("hide_no_events_hint").setEnabled(showEmptyDays);
		}
		settingsHelper.checkbox("date_info_show_range_of_event", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayShowRangeOfEvent, Constants.AGENDA_DAYS_SHOW_RANGE_OF_EVENT)));
		settingsHelper.checkbox("date_info_increase_padding", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayIncreasePadding, Constants.AGENDA_DAYS_INCREASE_PADDING)));
		settingsHelper.checkbox("date_info_align_to_left", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayAlignLeft, Constants.AGENDA_DAYS_INCREASE_PADDING)));
		settingsHelper.checkbox("show_inline_agenda_days_separator", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowInlineAgendaDaysSeparator, "true")));
		settingsHelper.checkbox("date_info_for_day_mode_big_day_style", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayStyle, "false")));
		settingsHelper.checkbox("date_info_for_day_mode_big_day_show_month", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayShowMonth, "false")));
		settingsHelper.checkbox("inline_agenda_short_day", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.InlineAgendaCaptionShortDay, "false")));
		settingsHelper.checkbox("inline_agenda_short_month", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.InlineAgendaCaptionShortMonth, "false")));
		settingsHelper.checkbox("inline_agenda_show_month", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.InlineAgendaCaptionShowMonth, "true")));
		String defaultSpace = "10";
		// Inline agenda mode uses a larger default gap between days (15 instead of 10) when no
		// spacing has been stored yet.
		if (isInlineAgendaDisplayMode) {
			defaultSpace = "15";
		}
		settingsHelper.seekbar("increase_space_between_different_days_space", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.IncreaseSpaceBetweenDifferentAgendaDaysSpace, defaultSpace)));
		// The spacing seekbar is enabled only while extra spacing between days is switched on.
		Preference spacePreference = findPreference("increase_space_between_different_days_space");
		if (spacePreference != null) {
			spacePreference.setEnabled(increaseSpaceBetweenDays);
		}
		// Big day background
		boolean backgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayBackgroundShow, "false"));
		settingsHelper.checkbox("date_info_for_day_mode_big_day_background", backgroundEnabled);
		settingsHelper.checkbox("date_info_for_day_mode_big_day_background_round_shape", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayBackgroundRoundShape, "true")));
		settingsHelper.colorPicker("date_info_for_day_mode_big_day_background_color", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayBackgroundColor, String.valueOf(Constants.ACCENT_COLOR))));
		settingsHelper.seekbar("date_info_for_day_mode_big_day_width", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayWidth, "29")));
		settingsHelper.seekbar("date_info_for_day_mode_big_day_text_size", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayTextSize, "14")));
		// todayColor already holds either the stored today colour or the fallback font colour.
		// That keeps the big-day text in step with the today date until its own colour is stored.
		settingsHelper.colorPicker("date_info_for_day_mode_big_day_text_color", Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayTextColor, todayColor)));

		settingsHelper.colorPicker("date_info_for_day_mode_color", layoutElementSettings.fontColor());
		settingsHelper.seekbar("date_info_for_day_mode_size", layoutElementSettings.fontSizeUnscaled());
		// Binds the big-day background colour setting, which defaults to the accent colour, to its
		// transparency entry, so settingsHelper can show both from one stored colour.
		ColorWithTransparency colorWithTransparency = new ColorWithTransparency.Builder(context, this, appWidgetId)
			.color(Settings.AgendaDayUseBigDayBackgroundColor)
			.colorDefaultValue(Constants.ACCENT_COLOR)
			.transparencyPreferenceId("date_info_for_day_mode_big_day_background_color_transparency")
			.build();
		settingsHelper.colorWithTransparency(colorWithTransparency);
		// listitem background
		colorWithTransparency = new ColorWithTransparency.Builder(context, this, appWidgetId)
			.color(Settings.ListItemBackgroundColorAgendaDay)
			.colorDefaultValue(Integer.valueOf(Constants.LISTITEM_BACKGROUND_COLOR_AGENDA_DAY))
			.transparencyPreferenceId("listitem_background_color_agenda_day_transparency")
			.build();
		settingsHelper.colorWithTransparency(colorWithTransparency);
		boolean backgroundEnable = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED));
		// With a list item background active, the inline day separator cannot be used. The
		// separator is therefore shown unchecked and disabled, with a summary explaining why. This
		// only changes what is displayed; the stored separator setting is left as it is.
		if (backgroundEnable) {
			Preference preference = findPreference("show_inline_agenda_days_separator");
			if (preference != null) {
				settingsHelper.checkbox("show_inline_agenda_days_separator", false);
				preference.setEnabled(false);
				preference.setSummary(context.getString(R.string.preference_inline_agendaday_show_horizontal_line_unavailable));
			}
		}
		// The background checkbox and both enable helpers run last, so dependent entries reflect
		// the loaded values and not whatever enabled state the XML declared.
		settingsHelper.checkbox("date_info_for_day_mode_background_enable", backgroundEnable);
		setupPreference(backgroundEnable);
		setupBackgroundSettings(backgroundEnabled);
	}

	@Override
	public void initSettings() {
		// Clearing the screen first lets initSettings run again, as it does after a big-day style
		// change, without stacking a second copy of the preferences on top of the old ones.
		PreferenceScreen agendaDaysScreen = (PreferenceScreen) findPreference("agenda_days_screen");
		if (agendaDaysScreen != null) {
			agendaDaysScreen.removeAll();
		}
		String showWeeksValue = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());
		// The check uses startsWith, so any stored mode value that begins with the inline-agenda
		// name selects the inline layout. All other modes choose between the big-day and the
		// standard layout, based on the stored big-day style flag.
		if (showWeeksValue.startsWith(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString())) {
			isInlineAgendaDisplayMode = true;
			addPreferencesFromResource(getInlineSettingsXML());
		} else {
			if (Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayUseBigDayStyle, "false"))) {
				addPreferencesFromResource(R.xml.agenda_days_big_day_settings);
			} else {
				addPreferencesFromResource(R.xml.agenda_days_settings);
			}
		}
		// Runs after a layout has been inflated and before values are loaded, so it works on the
		// preferences of whichever layout was just added.
		disableUnavailableFeaturesOfNotificationWidget();
		loadSettings();
	}

	/**
	 * The resource used for the inline agenda layout. It is protected, so a subclass can supply a
	 * different inline layout while keeping the rest of initSettings unchanged.
	 */
	protected int getInlineSettingsXML() {
		return R.xml.agenda_inline_days_settings;
	}

	/**
	 * super is not called, so the parent implementation's saving step is skipped as well, and the
	 * outState bundle is left untouched.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No instance state is kept for this fragment
	}
}

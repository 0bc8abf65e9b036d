/*
 * Builds the per-widget settings screen for event list-item backgrounds: heights, corner radius,
 * background and border colours with transparency, and the agenda-day background. initSettings
 * inflates the XML layout, then loadSettings pushes each stored value into its preference through
 * settingsHelper and ColorWithTransparency builders. It also removes preferences that do not apply
 * to the stored presentation mode. The update helpers switch dependent preferences on or off, and
 * onSettingChanged re-runs them when a controlling toggle changes; any flag passed as null is read
 * back from SettingsManager for appWidgetId. The hasAgendaHeight field ties the list-item height
 * seekbar to the agenda-day height seekbar until the latter has its own value.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.ColorWithTransparency;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

public class EventBackgroundSettingsFragment extends BasePreferenceFragment {

    /**
     * Attached to "more_agenda_day_settings". It opens the widget settings activity class supplied
     * by AppConfigurationProvider for the same widget id, showing AgendaDaySettingsFragment
     * directly with no header list. Returning false leaves the click unconsumed, so the
     * preference's default click handling can still run.
     */
    Preference.OnPreferenceClickListener agendaDays = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick( Preference preference ) {
            Intent intent = new Intent( context, AppConfigurationProvider.get().getWidgetSettingsClass() );
            intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
            intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));

            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    AgendaDaySettingsFragment.class.getName());
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity( intent );
            return false;
        }
    };

    /**
     * initSettings reads the layout through this method, so a subclass can override it to inflate
     * a different XML resource.
     */
    protected int getSettingsXML() {
        return R.xml.event_background_settings;
    }

    @Override
    public void initSettings() {
        // Inflation must come first, because findPreference returns null until the XML has been
        // added. Without it, every null-guarded lookup in loadSettings would silently do nothing.
        addPreferencesFromResource( getSettingsXML() );
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    @Override
    public void loadSettings() {

        // ShowWeeks holds the presentation mode as a string and defaults to DAYS. The checks below
        // use a prefix match, so a stored value that begins with a mode name counts as that mode.
        String showWeeks = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString() );

        // In inline-agenda or flat mode, the event-only and day-spacing options are removed from
        // the list-item category. Each one is removed only when both it and the category are
        // found.
        if ( showWeeks.startsWith( CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString() ) ||
                showWeeks.startsWith( CalendarSettingsGeneral.PresentationMode.FLAT.toString() ) ) {
            //Inline and flat: remove some settings
            PreferenceCategory listitemCategory = (PreferenceCategory) findPreference( "listitem_background_settings" );
            Preference listitem_event_only = findPreference( "listitem_background_event_only" );
            if ( listitemCategory != null && listitem_event_only != null ) {
                listitemCategory.removePreference( listitem_event_only );
            }

            listitemCategory = (PreferenceCategory) findPreference( "listitem_background_settings" );
            // The variable is reused here for the day-spacing preference, even though its name
            // refers to the event-only option.
            listitem_event_only = findPreference( "increase_space_between_different_days" );
            if ( listitemCategory != null && listitem_event_only != null ) {
                listitemCategory.removePreference( listitem_event_only );
            }
        }

        // Every setting comes back as a string. Boolean.valueOf is true only for "true"
        // (case-insensitive); any other text, including null, gives false.
        boolean listItemBackgroundEnabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED ) );
        boolean listItemDivide = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemDivide, Constants.LISTITEM_DIVIDE ) );
        Boolean hideWidgetBackground = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemHideWidgetBackround, Constants.LISTITEM_HIDE_WIDGET_BACKGROUND ) );
        Boolean listItemEventOnly = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemEventOnly, Constants.LISTITEM_EVENT_ONLY ) );
        Boolean listItemIncreaseSpaceBetweenListItems = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemIncreaseSpaceBetweenListitems, Constants.LISTITEM_INCREASE_SPACE_BETWEEN_LISTITEMS ) );
        // Unlike the flags above, this one has a literal default, so day spacing is on when
        // nothing is stored.
        Boolean listItemIncreaseSpaceBetweenDays = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.IncreaseSpaceBetweenDifferentAgendaDays, "true" ) );


        settingsHelper.checkbox( "listitem_background_enabled", listItemBackgroundEnabled );
        settingsHelper.checkbox( "listitem_divide_listitems", listItemDivide );
        settingsHelper.checkbox( "increase_space_between_different_days", listItemIncreaseSpaceBetweenDays );
        settingsHelper.checkbox( "listitem_hide_widget_background", hideWidgetBackground );
        settingsHelper.checkbox( "listitem_background_event_only", listItemEventOnly );
        settingsHelper.checkbox( "listitem_background_enabled", listItemBackgroundEnabled );
        settingsHelper.checkbox( "listitem_increase_space_between_listitems", listItemIncreaseSpaceBetweenListItems );

        // Integer.valueOf throws NumberFormatException if the stored height is not an integer. The
        // summary puts the value on its own line above the fixed text, for example "40" then the
        // height description.
        String listitemHeight = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemHeight, Constants.LISTITEM_HEIGHT );
        Preference numberPreference = settingsHelper.number( "listitem_height", listitemHeight );
        settingsHelper.seekbar( "listitem_height_seekbar", Integer.valueOf( listitemHeight ) );
        if ( numberPreference != null )
            numberPreference.setSummary( listitemHeight + "\n" + context.getString( R.string.preference_listitem_height_summary ) );


        // The value "-1" marks an agenda-day height that was never stored. In that case the agenda
        // seekbar shows the list-item height and hasAgendaHeight becomes false. For example, a
        // height of 40 with no agenda height puts both seekbars at 40.
        String agendaDayHeight = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.AgendaDayBackgroundHeight, "-1" );
        String agendaSeekbarHeight = listitemHeight;
        if ( agendaDayHeight.equals( "-1" ) ) {
            hasAgendaHeight = false;
        } else {
            agendaSeekbarHeight = agendaDayHeight;
        }

        settingsHelper.seekbar( "listitem_agenda_day_height_seekbar", Integer.valueOf( agendaSeekbarHeight ) );
        if ( numberPreference != null )
            numberPreference.setSummary( listitemHeight + "\n" + context.getString( R.string.preference_listitem_height_summary ) );


        String listitemBorderRadius = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBorderRadius, Constants.LISTITEM_BORDER_RADIUS );
        numberPreference = settingsHelper.number( "listitem_border_radius", listitemBorderRadius );
        settingsHelper.seekbar( "listitem_border_radius_seekbar", Integer.valueOf( listitemBorderRadius ) );
        if ( numberPreference != null )
            numberPreference.setSummary( listitemBorderRadius + "\n" + context.getString( R.string.preference_listitem_border_radius_summary ) );


        // Each builder binds a colour setting and its default, optionally a
        // use-source-calendar-colour setting and its default, plus the key of the matching
        // transparency preference. The built object is then handed to settingsHelper.
        ColorWithTransparency.Builder cwtBuilder = new ColorWithTransparency.Builder( context, this, appWidgetId );
        cwtBuilder = cwtBuilder.color( Settings.ListItemBackgroundColorToday ).colorDefaultValue( Integer.valueOf( Constants.LISTITEM_BACKGROUND_COLOR_TODAY ) )
                .useSourceCalendarColorSetting( Settings.ListitemBackgroundTodayUseSourceCalendarColor )
                .useSourceCalendarColorDefault( Boolean.valueOf( Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR ) )
                .transparencyPreferenceId( "listitem_today_background_transparency" );

        ColorWithTransparency cwtToday = cwtBuilder.build();
        settingsHelper.colorWithTransparency( cwtToday );

        // The current-row builder takes today's stored colour and today's stored source-calendar
        // flag as its defaults. An unset current row therefore starts out mirroring whatever today
        // is set to.
        String listItemBackgroundColorCurrentString = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundColorToday,
                String.valueOf( Constants.LISTITEM_BACKGROUND_COLOR_TODAY ) );
        int listItemBackgroundColorCurrent = Integer.valueOf( listItemBackgroundColorCurrentString );
        boolean listitemBackgroundTodayUseSourceCalendarColor = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBackgroundTodayUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR ) );

        cwtBuilder = new ColorWithTransparency.Builder( context, this, appWidgetId );
        cwtBuilder = cwtBuilder.color( Settings.ListItemBackgroundColorCurrent ).colorDefaultValue( listItemBackgroundColorCurrent )
                .useSourceCalendarColorSetting( Settings.ListitemBackgroundCurrentUseSourceCalendarColor )
                .useSourceCalendarColorDefault( listitemBackgroundTodayUseSourceCalendarColor )
                .transparencyPreferenceId( "listitem_background_current_transparency" );

        ColorWithTransparency cwtCurrent = cwtBuilder.build();
        settingsHelper.colorWithTransparency( cwtCurrent );


        Boolean listItemBackgroundColorCurrentUseTodaySettings = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundColorCurrentUseTodaySettings, Constants.LISTITEM_BACKGROUND_COLOR_CURRENT_USE_TODAY_SETTINGS ) );
        settingsHelper.checkbox( "listitem_current_background_use_today_settings", listItemBackgroundColorCurrentUseTodaySettings );


        ColorWithTransparency.Builder builder = new ColorWithTransparency.Builder( context, this, appWidgetId );
        builder = builder.color( Settings.ListItemBackgroundColor ).colorDefaultValue( Integer.valueOf( Constants.LISTITEM_BACKGROUND_COLOR ) )
                .useSourceCalendarColorSetting( Settings.ListitemBackgroundUseSourceCalendarColor )
                .useSourceCalendarColorDefault( Boolean.valueOf( Constants.LISTITEM_BACKGROUND_USE_SOURCE_CALENDAR_COLOR ) )
                .transparencyPreferenceId( "listitem_background_transparency" );
        ColorWithTransparency cwt = builder.build();
        settingsHelper.colorWithTransparency( cwt );


        // The current-row enable state is set here and computed again by updateListitemSettings at
        // the end. That method reads its inputs from storage rather than from these locals.
        updateListitemBackgroundSettingCurrent();


        // Only inline-agenda mode keeps the agenda-day colour and its toggle. Every other mode,
        // flat included, removes the whole agenda-day category from the screen.
        if ( showWeeks.startsWith( CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString() ) ) {
            ColorWithTransparency.Builder builderAgendaDay = new ColorWithTransparency.Builder( context, this, appWidgetId );
            builderAgendaDay = builderAgendaDay.color( Settings.ListItemBackgroundColorAgendaDay ).colorDefaultValue( Integer.valueOf( Constants.LISTITEM_BACKGROUND_COLOR_AGENDA_DAY ) )
                    .transparencyPreferenceId( "listitem_background_color_agenda_day_transparency" );
            ColorWithTransparency cwtAgendaDay = builderAgendaDay.build();
            settingsHelper.colorWithTransparency( cwtAgendaDay );


            String dateInfoForAgendaMode = SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.AgendaDayBackgroundEnabled, "false" );
            settingsHelper.checkbox( "date_info_for_day_mode_background_enable", Boolean.valueOf( dateInfoForAgendaMode ) );
            // The freshly loaded flags are passed in, so the helper does not read them from
            // storage a second time.
            updateListitemBackgroundSettingForAgenda( listItemBackgroundEnabled, Boolean.valueOf( dateInfoForAgendaMode ) );
        } else {
            //Remove 'agenda day' settings
            Preference agendaDayCategory = findPreference( "listitem_background_settings_agendaday" );
            PreferenceScreen screen = (PreferenceScreen) findPreference( "listitem_background_settings_screen" );
            if ( screen != null && agendaDayCategory != null ) {
                screen.removePreference( agendaDayCategory );
            }
        }


        // The listener is attached whenever the preference exists in the inflated layout and was
        // not removed above.
        Preference moreAgendaDays = findPreference( "more_agenda_day_settings" );
        if ( moreAgendaDays != null )
            moreAgendaDays.setOnPreferenceClickListener( agendaDays );


        // The border colour defaults to 0 and its source-calendar flag defaults to false, neither
        // taken from a constant.
        builder = new ColorWithTransparency.Builder( context, this, appWidgetId );
        builder = builder.color( Settings.ListItemBorderColor ).colorDefaultValue( 0 )
                .useSourceCalendarColorSetting( Settings.ListItemBorderColorUseSourceCalendarColor )
                .useSourceCalendarColorDefault( false )
                .transparencyPreferenceId( "listitem_border_color_transparency" );

        cwt = builder.build();
        settingsHelper.colorWithTransparency( cwt );


        // This runs last, so the enabled states reflect everything loaded above, including the
        // cascade into the today, current-row, border and agenda helpers.
        updateListitemSettings( listItemBackgroundEnabled, listItemDivide );
    }

    /**
     * While false, moving the list-item height seekbar also moves the agenda-day seekbar. It
     * starts true and becomes false only when loadSettings finds the "-1" marker; moving the
     * agenda seekbar sets it back to true.
     */
    boolean hasAgendaHeight = true;

    /**
     * Branches are picked by key, except the last one, which checks preference.getKey(). A null
     * key would throw here. The base-class handler runs after the local handling for every key.
     */
    @Override
    public void onSettingChanged( String key, Preference preference, Object newValue, boolean changed ) {
        if ( key.equals( "date_info_for_day_mode_background_enable" ) ) {
            // True is passed as the background flag, so the agenda height, colour and transparency
            // controls follow only the new toggle value. For example, "false" disables all three.
            updateListitemBackgroundSettingForAgenda( true, Boolean.valueOf( String.valueOf( newValue ) ) );
        } else if ( key.equals( "listitem_agenda_day_height_seekbar" ) ) {
            // After the user moves the agenda seekbar it stops following the list-item height. The
            // flag lives only in this fragment instance.
            hasAgendaHeight = true;

        } else if ( key.equals( "listitem_height_seekbar" ) ) {
            if ( !hasAgendaHeight ) {
                // The new value is turned into a string and then an int, so a seekbar value of 55
                // moves the agenda seekbar to 55.
                settingsHelper.seekbar( "listitem_agenda_day_height_seekbar", Integer.valueOf( String.valueOf( newValue ) ) );
            }

        } else if ( key.equals( "listitem_background_enabled" ) ) {
            // Passing null for the divide flag makes updateListitemSettings read it from storage.
            updateListitemSettings( Boolean.valueOf( newValue.toString() ), null );
        } else if ( key.equals( "listitem_divide_listitems" ) ) {
            // Passing null for the background flag makes updateListitemSettings read it from
            // storage.
            updateListitemSettings( null, Boolean.valueOf( newValue.toString() ) );
        } else if ( key.equals( "listitem_background_source_calendar_color" ) ) {
            updateListitemBackgroundSettingToday();
        } else if ( key.equals( "listitem_current_background_use_today_settings" ) ) {
            updateListitemBackgroundSettingCurrent();
        } else if ( preference.getKey().equals( "increase_space_between_different_days" ) ) {
            // Day spacing is saved explicitly under IncreaseSpaceBetweenDifferentAgendaDays, for
            // example as "true", using the preference's own context.
            SettingsManager.getInstance().save( preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting( Settings.IncreaseSpaceBetweenDifferentAgendaDays, newValue.toString() ) );
        }

        super.onSettingChanged( key, preference, newValue, changed );
    }

    /**
     * A null argument is loaded from storage, so (true, null) reads the divide flag.
     * Background-dependent preferences follow the background flag. Item spacing and the border
     * controls also need divide to be on.
     */
    void updateListitemSettings( Boolean listItemBackgroundEnabled, Boolean listItemDivide ) {
        if ( listItemBackgroundEnabled == null )
            listItemBackgroundEnabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED ) );
        if ( listItemDivide == null )
            listItemDivide = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemDivide, Constants.LISTITEM_DIVIDE ) );


        Preference listitem_background_color = findPreference( "listitem_background_color" );
        if ( listitem_background_color != null )
            listitem_background_color.setEnabled( listItemBackgroundEnabled );

        listitem_background_color = findPreference( "listitem_today_background_color" );
        if ( listitem_background_color != null )
            listitem_background_color.setEnabled( listItemBackgroundEnabled );


        Preference listitem_background_enabled = findPreference( "listitem_hide_widget_background" );
        if ( listitem_background_enabled != null )
            listitem_background_enabled.setEnabled( listItemBackgroundEnabled );

        Preference listitem_divide_listitems = findPreference( "listitem_divide_listitems" );
        if ( listitem_divide_listitems != null )
            listitem_divide_listitems.setEnabled( listItemBackgroundEnabled );

        Preference increase_space_between_different_days = findPreference( "increase_space_between_different_days" );
        if ( increase_space_between_different_days != null )
            increase_space_between_different_days.setEnabled( listItemBackgroundEnabled );

        Preference listitem_background_event_only = findPreference( "listitem_background_event_only" );
        if ( listitem_background_event_only != null )
            listitem_background_event_only.setEnabled( listItemBackgroundEnabled );

        Preference listitem_height = findPreference( "listitem_height_seekbar" );
        if ( listitem_height != null )
            listitem_height.setEnabled( listItemBackgroundEnabled );

        Preference listitem_border_radius = findPreference( "listitem_border_radius_seekbar" );
        if ( listitem_border_radius != null )
            listitem_border_radius.setEnabled( listItemBackgroundEnabled );


        Preference transPref = findPreference( "listitem_background_transparency" );
        if ( transPref != null )
            transPref.setEnabled( listItemBackgroundEnabled );

        transPref = findPreference( "listitem_today_background_transparency" );
        if ( transPref != null )
            transPref.setEnabled( listItemBackgroundEnabled );


        transPref = findPreference( "listitem_background_today_source_calendar_color" );
        if ( transPref != null )
            transPref.setEnabled( listItemBackgroundEnabled );

        transPref = findPreference( "listitem_background_source_calendar_color" );
        if ( transPref != null )
            transPref.setEnabled( listItemBackgroundEnabled );

        transPref = findPreference( "listitem_increase_space_between_listitems" );
        // Both flags are non-null by this point, so unboxing cannot throw. With background true
        // and divide false, item spacing is disabled.
        if ( transPref != null )
            transPref.setEnabled( listItemBackgroundEnabled && listItemDivide );

        updateBorderSettings( listItemBackgroundEnabled, listItemDivide );


        // Skipped when the background is off. The today helper would otherwise re-enable both
        // colour pickers from their source-calendar flags alone, undoing the disabling done just
        // above.
        if ( listItemBackgroundEnabled ) {
            updateListitemBackgroundSettingToday();
        }

        // This runs unconditionally because the current-row helper reads the background flag
        // itself.
        updateListitemBackgroundSettingCurrent();

        // The agenda toggle is passed as null, so it is read from storage when the background is
        // on.
        updateListitemBackgroundSettingForAgenda( listItemBackgroundEnabled, null );
    }

    /**
     * The border colour needs the background on, divide on and source-calendar colour off. The
     * source-calendar flag and transparency need only background and divide. When divide is off,
     * all three show the formatted disabled summary; otherwise the summary is cleared to null.
     */
    private void updateBorderSettings( Boolean listItemBackgroundEnabled, Boolean listItemDivide ) {
        // The border source-calendar flag is read from storage and defaults to "false".
        boolean useSourceCalendarColor = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBorderColorUseSourceCalendarColor, "false" ) );

        String disabledSummary = getString( R.string.preference_listitem_border_disabled, getString( R.string.preference_listitem_divide ) );

        Preference listitem_border_color = findPreference( "listitem_border_color" );
        if ( listitem_border_color != null ) {
            listitem_border_color.setEnabled( listItemBackgroundEnabled && !useSourceCalendarColor && listItemDivide );
            listitem_border_color.setSummary( listItemDivide ? null : disabledSummary );
        }


        listitem_border_color = findPreference( "listitem_border_color_source_calendar_color" );
        if ( listitem_border_color != null ) {
            listitem_border_color.setEnabled( listItemBackgroundEnabled && listItemDivide );
            listitem_border_color.setSummary( listItemDivide ? null : disabledSummary );
        }

        listitem_border_color = findPreference( "listitem_border_color_transparency" );
        if ( listitem_border_color != null ) {
            listitem_border_color.setEnabled( listItemBackgroundEnabled && listItemDivide );
            listitem_border_color.setSummary( listItemDivide ? null : disabledSummary );
        }
    }

    /**
     * With the background off, the agenda toggle and its three dependents are all disabled,
     * whatever the stored toggle says. With the background on and a null toggle,
     * AgendaDayBackgroundEnabled is read from storage with a default of "false". For example,
     * background true with a stored "true" enables all four.
     */
    void updateListitemBackgroundSettingForAgenda( Boolean listItemBackgroundEnabled, Boolean dateInfoForAgendaModeEnabled ) {
        if ( listItemBackgroundEnabled == null )
            listItemBackgroundEnabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED ) );
        if ( !listItemBackgroundEnabled )
            dateInfoForAgendaModeEnabled = false;
        else if ( dateInfoForAgendaModeEnabled == null )
            dateInfoForAgendaModeEnabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.AgendaDayBackgroundEnabled, "false" ) );

        Preference dateInfoForDayMode = findPreference( "date_info_for_day_mode_background_enable" );
        if ( dateInfoForDayMode != null )
            dateInfoForDayMode.setEnabled( listItemBackgroundEnabled );

        dateInfoForDayMode = findPreference( "listitem_agenda_day_height_seekbar" );
        if ( dateInfoForDayMode != null )
            dateInfoForDayMode.setEnabled( dateInfoForAgendaModeEnabled );

        dateInfoForDayMode = findPreference( "listitem_background_color_agenda_day" );
        if ( dateInfoForDayMode != null )
            dateInfoForDayMode.setEnabled( dateInfoForAgendaModeEnabled );

        dateInfoForDayMode = findPreference( "listitem_background_color_agenda_day_transparency" );
        if ( dateInfoForDayMode != null )
            dateInfoForDayMode.setEnabled( dateInfoForAgendaModeEnabled );
    }


    /**
     * Nothing is written to outState, so hasAgendaHeight is not carried in the saved bundle.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Intentionally does not call super
    }

    /**
     * Each colour picker is enabled only while its source-calendar flag is off; for example, a
     * today flag of "true" disables the today colour. The background flag is not checked here, so
     * updateListitemSettings calls this only when the background is on.
     */
    void updateListitemBackgroundSettingToday() {
        boolean enabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBackgroundTodayUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR ) );
        enabled = !enabled;
        Preference day_mode_background_enable = findPreference( "listitem_today_background_color" );
        if ( day_mode_background_enable != null )
            day_mode_background_enable.setEnabled( enabled );

        enabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBackgroundUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_USE_SOURCE_CALENDAR_COLOR ) );
        enabled = !enabled;
        day_mode_background_enable = findPreference( "listitem_background_color" );
        if ( day_mode_background_enable != null )
            day_mode_background_enable.setEnabled( enabled );
    }

    /**
     * The use-today checkbox follows the background flag. The current-row colour is enabled only
     * when the effective source flag is off and the background is on.
     */
    void updateListitemBackgroundSettingCurrent() {

        boolean listItemBackgroundEnabled = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED ) );

        // This gives the stored current-row flag, defaulting to today's stored flag when unset. It
        // is inverted so that true means "own colour".
        boolean enabledSourceCalendarColorToday = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBackgroundTodayUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR ) );
        enabledSourceCalendarColorToday = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListitemBackgroundCurrentUseSourceCalendarColor, String.valueOf( enabledSourceCalendarColorToday ) ) );
        enabledSourceCalendarColorToday = !enabledSourceCalendarColorToday;

        Preference day_mode_background_enable = findPreference( "listitem_current_background_color" );
        if ( day_mode_background_enable != null )
            day_mode_background_enable.setEnabled( enabledSourceCalendarColorToday && listItemBackgroundEnabled );


        day_mode_background_enable = findPreference( "listitem_current_background_use_today_settings" );
        if ( day_mode_background_enable != null )
            day_mode_background_enable.setEnabled( listItemBackgroundEnabled );

        boolean useTodaySettings = Boolean.valueOf( SettingsManager.getInstance().loadSetting( context, appWidgetId, Settings.ListItemBackgroundColorCurrentUseTodaySettings, Constants.LISTITEM_BACKGROUND_COLOR_CURRENT_USE_TODAY_SETTINGS ) );
        // After inversion, true means the current row has its own settings. The next block can
        // only disable the colour, never enable it, so the earlier call decides when use-today is
        // off.
        useTodaySettings = !useTodaySettings;


        Preference listitem_background_color = findPreference( "listitem_current_background_color" );
        if ( listitem_background_color != null && !useTodaySettings )
            listitem_background_color.setEnabled( false );

        listitem_background_color = findPreference( "listitem_background_current_source_calendar_color" );
        // Example: background true and use-today stored as "true" disables the current colour, its
        // source-calendar flag and its transparency.
        if ( listitem_background_color != null )
            listitem_background_color.setEnabled( useTodaySettings && listItemBackgroundEnabled );

        listitem_background_color = findPreference( "listitem_background_current_transparency" );
        if ( listitem_background_color != null )
            listitem_background_color.setEnabled( useTodaySettings && listItemBackgroundEnabled );
    }
}

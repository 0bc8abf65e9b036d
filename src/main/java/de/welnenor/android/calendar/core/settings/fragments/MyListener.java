/*
 * Handles every change on a widget's settings screen: one listener picks a branch by preference
 * key, converts the new value, stores it through the SettingsManager singleton for the widget
 * being configured, and then updates dependent preferences. Values are stored in one of three
 * ways: as a SimpleSetting through save, as a SimpleSetting through saveAsLayoutProperty, or as a
 * LayoutElementSettings keyed by an identifier built with BuilderDefault. That identifier selects
 * the general title or details row, or a variant for now, today, tomorrow or completed events.
 * After most branches the fragment is told through onSettingChanged, with a flag that says whether
 * a widget update should follow. Notification keys write under a fixed notification widget id
 * instead and redraw the notification after a delay. Keys with no branch here are passed to a list
 * of extra listeners, and the refresh methods near the end read stored settings back into the
 * preference widgets.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.SwitchPreference;
import android.widget.Toast;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.preferences.SeekBarPreference;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsHelper;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Single change listener that the fragment builds with itself and the widget id. The fragment, the
 * SettingsHelper and the additional listeners are the state shared by the dispatch method and all
 * helper methods below; there is no static state in this class.
 */
public class MyListener implements Preference.OnPreferenceChangeListener {
    /**
     * Widget whose settings are edited. Every save that is not for the notification goes under
     * this id, and the same id is passed to restore and to cancelNotification.
     */
    int appWidgetId;
    /**
     * Helper bound to this fragment and this listener, used for checks, seekbars, summaries and
     * enabled states. Several branches build a fresh SettingsHelper instead, some of them with a
     * null listener.
     */
    SettingsHelper settingsHelper;
    BasePreferenceFragment fragment;
    /**
     * Application context taken in the constructor. It is used for the notification writes and for
     * the setting loads in the refresh methods, which do not receive a Preference to take a
     * context from.
     */
    Context context;
    /**
     * Extra handlers, in the order they were added. They are called only for keys that no branch
     * of onPreferenceChange matches.
     */
    private List<OnPreferenceChangeListener> additionalPreferenceChangeListener = new ArrayList<>();

    /**
     * The fragment must already be attached to an activity; getActivity() returning null would
     * throw a NullPointerException at the context line. The helper receives the fragment directly,
     * so it does not matter that it is built before the fragment field is assigned.
     */
    MyListener(BasePreferenceFragment fragment, int appWidgetId) {
        this.appWidgetId = appWidgetId;
        this.settingsHelper = new SettingsHelper(fragment, this);
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
    }

    /**
     * Returns the shared helper instance that was created in the constructor, not a new one.
     */
    public SettingsHelper getSettingsHelper() {
        return settingsHelper;
    }

    /**
     * Every path ends in return true, so the framework always accepts the value into the
     * Preference, even when nothing is saved. The steps are: the clear check, the disabled-feature
     * check, the changed flag, one key branch, and then onSettingChanged. A null newValue throws
     * at the first toString call.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // If the preference should be deleted
        if (newValue.toString().length() == 0) {
            // An empty text value means the user cleared the entry. The fragment's
            // onSettingCleared decides whether that counts as a change, and nothing is saved here.
            // A switch value prints as "false", not as empty, so switches never reach this path.
            fragment.setSettingsChanged(
                    fragment.onSettingCleared(preference.getKey(), preference, newValue));
            return true;
        }

        // if the feature is disabled and not available, return
        if (fragment.disabledFeatures.contains(preference.getKey()) && !Utility.hasProFeatureTemporarilyEnabled(preference.getContext(), preference.getKey(), null)) {
            // A disabled feature without a temporary unlock stores nothing and skips
            // onSettingChanged. Because the method still returns true, the Preference widget
            // itself keeps showing the new value.
            return true;
        }

        // The flag is set before dispatch, so keys that only the extra listeners handle, or that
        // nothing handles, still mark the settings as changed.
        fragment.setSettingsChanged(true);
        // Update settings and trigger update.
        boolean requestUpdate = true;

        //--------------------------------------------------------------------------------
        // Backup/Restore
        //--------------------------------------------------------------------------------
        if (preference.getKey().equals("preference_restore_key")) {
            // The restore key must belong to a ListPreference; any other preference type makes
            // this cast throw a ClassCastException.
            ListPreference pref = (ListPreference) preference;
            // Clears the list's current selection before the restore runs. The chosen entry is
            // passed on only through newValue.
            pref.setValue(null);
            // The text of the selected entry is handed to the backup manager together with this
            // widget id. The returned boolean picks which toast is shown and whether the screen is
            // rebuilt.
            boolean success = new BackupManagerImpl(pref.getContext(), SettingsManager.getInstance()).restore(appWidgetId, newValue.toString());
            if (success) {
                Toast.makeText(pref.getContext(), pref.getContext().getString(R.string.restore_success), Toast.LENGTH_LONG).show();
                // Dropping the manager's settings for this widget comes before loadSettings, so
                // the rebuilt screen does not start from what the manager held before the restore.
                SettingsManager.getInstance().clearSettings(appWidgetId);
                // Reload preference screen
                fragment.loadSettings();
                // loadSettings can reset fragment state, so the changed flag is set again after
                // the reload.
                fragment.setSettingsChanged(true);
                fragment.updatePreview("");
            } else {
                Toast.makeText(pref.getContext(), pref.getContext().getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
            }

            // This early return skips the onSettingChanged call at the end. The restore path has
            // already refreshed the screen and the preview on its own.
            return true;

            //--------------------------------------------------------------------------------
            // Num of events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("maximum_number_of_events")) {
            // parseInteger caps values above the int range. For example, "5000000000" becomes
            // "2147483647", while "25" stays "25". newValue now holds a String, which is what the
            // summary below shows.
            newValue = parseInteger(newValue.toString());

            SimpleSetting setting = SettingsManager.createEmptySettings(Settings.MaxNumberOfEvents);
            setting.setValue(newValue.toString());
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, setting);

            preference.setSummary(newValue.toString());
            // Only the event count is stored here; no widget update is asked for when
            // onSettingChanged runs at the end.
            requestUpdate = false;

            //--------------------------------------------------------------------------------
            // action for adding events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("add_event_action")) {
            // Saved through save with the raw list value. That value is the entry value, not the
            // label the user sees.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AddEventAction, newValue.toString()));
            ListPreference pref = (ListPreference) preference;
            // The framework sets the value only after this listener returns, so setting it here
            // first makes getEntry return the label of the new choice instead of the old one.
            pref.setValue(newValue.toString());
            preference.setSummary(pref.getEntry());

            //--------------------------------------------------------------------------------
            // change color of base panel, which is the whole backgorund
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("base_panel_background_color")) {
            // Starts from empty settings and fills in only the background color, so just that
            // attribute of the base panel is written. A color preference must deliver an Integer
            // here, or the cast throws.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BasePanel);
            settings.setBackgroundColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change color of second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_color")) {
            // Changing the general details color also refreshes the general and variant detail
            // preferences, because the variants show values merged from these general settings.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font of second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
            // String.valueOf turns whatever the list delivers into text, unlike the plain (String)
            // casts that some sibling branches use.
            settings.setTypeface(String.valueOf(newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font for failing multiday event of second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_now")) {
            // The identifier targets the details row of events flagged as now. The empty settings
            // carry only the typeface, so no other attribute of that variant is written.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface((String) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // The same settings object is given a second identifier, for today's all-day events,
            // and saved again. This way both variants always receive the same typeface from one
            // change.
            identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font for failing today event of second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_today")) {
            // Today variant of the details typeface. It is saved once, then all detail previews
            // are refreshed.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface(String.valueOf(newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font for event on second row that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_tomorrow")) {
            // Tomorrow variant of the details typeface. It works like the today branch above it,
            // with only the identifier flag changed.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface(String.valueOf(newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font for completed event on second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_completed")) {
            // Completed variant of the details typeface. After the save,
            // generalDetailSettingsChanged rereads it merged with the general details settings.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface(String.valueOf(newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // change font size of second row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_size")) {
            // Capped first so that Integer.valueOf below does not throw for values above the int
            // maximum. Values below the int minimum are left unchanged by parseInteger.
            newValue = parseInteger(newValue.toString());

            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
            // Integer.valueOf on the capped text. Non-numeric text would already have thrown
            // inside parseInteger.
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged(false); // general preferences are left untouched

            //--------------------------------------------------------------------------------
            // change color for second row of an event, that failed as multiday event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_color_now")) {
            // Now-variant details color. Like the typeface branch, it is written twice, the second
            // time for today's all-day events.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // The identifier is swapped on the same settings object, so the second save stores the
            // same color under the today all-day key.
            identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change font size for second row of a event, that failed as multiday event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_size_now")) {
            // Now-variant details font size, capped, then saved under the now key and the today
            // all-day key. Unlike the now typeface branch, no preview refresh follows.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change color of second row of event, that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_color_today")) {
            // Today-variant details color. It is saved under a single key and nothing else is
            // refreshed.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change font size of second row of event, that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_size_today")) {
            // Today-variant details size. The capped value is parsed back into an Integer before
            // it is stored.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change color of second row of event, that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_color_tomorrow")) {
            // Tomorrow-variant details color. It is saved under a single key.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change font size of second row of event, that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_size_tomorrow")) {
            // Tomorrow-variant details size. The capped value is stored under the tomorrow
            // identifier.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change font size of second row of completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_font_size_completed")) {
            // Completed-variant details size. The capped value is stored under the completed
            // identifier.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // change color of second row of completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_color_completed")) {
            // Completed-variant details color. It is saved under a single key.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // enable strikethrough for second row of completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_strikethrough_completed")) {
            // Strikethrough for completed details. A switch delivers a Boolean; any other type
            // throws at the cast.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setStrikeThrough((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // font size of first row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_size")) {
            // General title size, capped the same way as the details sizes.
            newValue = parseInteger(newValue.toString());

            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            generalTitleSettingsChanged(false); // general preferences are left untouched

            //--------------------------------------------------------------------------------
            // first row font
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font")) {
            // General title typeface. generalTitleSettingsChanged afterwards pushes it into the
            // title variants that merge with it.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
            settings.setTypeface(String.valueOf(newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            generalTitleSettingsChanged();

            //--------------------------------------------------------------------------------
            // font color for first row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_color")) {
            // General title color. After saving, every title variant preference is refreshed from
            // the stored settings.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            generalTitleSettingsChanged();

            //--------------------------------------------------------------------------------
            // bold font for first row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_bold")) {
            // General title bold flag. It is stored alone in otherwise empty settings.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            generalTitleSettingsChanged();

            //--------------------------------------------------------------------------------
            // font size for first row of event that failed as multiday event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_size_now")) {
            // Now-variant title size, capped, then saved under both the now identifier and the
            // today all-day identifier.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // The second save reuses the settings object with a new identifier, so both keys hold
            // the same size.
            identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // first row font for failing multiday events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_now")) {
            // Now-variant title typeface. The cast requires the list to deliver a String.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface((String) newValue);

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // also save settings for today event
            identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).isAllDay(true).build();
            // Identifier swapped on the same object, so the today all-day key receives the same
            // typeface.
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // update summary
            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            // A fresh helper writes the list summary for the now typeface, using the value that
            // was just saved.
            helper.list("first_row_font_now", newValue.toString());

            //--------------------------------------------------------------------------------
            // first row color for failing multiday events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_color_now")) {
            // Now-variant title color. It is written under the now key and then under the today
            // all-day key.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // first row bold for failing multiday event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_bold_now")) {
            // Now-variant title bold flag. It is stored under the same two identifiers as the
            // other now settings.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // first row font size for event that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_size_today")) {
            // Today-variant title size. It is capped and saved under the today identifier only.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // first row font for event that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_today")) {
            // Today-variant title typeface. Afterwards a fresh helper updates its list summary.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface((String) newValue);

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // update summary
            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            helper.list("first_row_font_today", newValue.toString());

            //--------------------------------------------------------------------------------
            // first row font color for event that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_color_today")) {
            // Today-variant title color. It is stored with no further preference updates.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // first row bold for event that starts today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_bold_today")) {
            // Today-variant title bold flag. It is stored under the today identifier.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // second row bold
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_bold")) {
            // General details bold flag. It triggers a full refresh of the general and variant
            // detail preferences.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // second row font bold for failing multiday event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_bold_now")) {
            // Now-variant details bold flag. It is saved under the now key and the today all-day
            // key, and then the detail previews are refreshed.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isNow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // The same object is saved a second time under the today all-day identifier.
            identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).isAllDay(true).build();
            settings.setIdentifier(identifier);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // second row bold for event of today
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_bold_today")) {
            // Today-variant details bold flag, followed by a details refresh.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // second row bold for event of tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_bold_tomorrow")) {
            // Tomorrow-variant details bold flag, followed by a details refresh.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // second row bold for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("second_row_bold_completed")) {
            // Completed-variant details bold flag, followed by a details refresh.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);
            generalDetailSettingsChanged();

            //--------------------------------------------------------------------------------
            // first row font size for event, that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_size_tomorrow")) {
            // Tomorrow-variant title size. It is capped and saved under the tomorrow identifier.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // enable/disable contact events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("contact_events_enabled")) {
            // The flag is stored with save, and then the two dependent contact-event preferences
            // are enabled or disabled to match it.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ContactEventsEnabled, newValue.toString()));

            // Boolean.valueOf yields true only for the text "true", ignoring case. Any other text
            // disables the dependent preferences.
            setupContactEventsProperties(Boolean.valueOf(newValue.toString()));

            //--------------------------------------------------------------------------------
            // show profile pictures for contact events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("contact_events_profile_picture")) {
            // Stored through saveAsLayoutProperty rather than save. The list value and summary are
            // then brought in line with the new choice.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ContactEventsProfilePictures, newValue.toString()));

            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            preference.setSummary(pref.getEntry());

            //--------------------------------------------------------------------------------
            // source color for contact events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("contact_events_source_color")) {
            // Contact event source color. The value's text form is stored as a layout property.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ContactEventsSourceColor, newValue.toString()));

            //--------------------------------------------------------------------------------
            // use source color of calendar for background
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_background_source_calendar_color")) {
            // From here on, many background, list-item, header and badge toggles store their
            // value's text form as a layout property. They have no side effects beyond the
            // onSettingChanged call at the end.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListitemBackgroundUseSourceCalendarColor, newValue.toString()));

            //--------------------------------------------------------------------------------
            // use special settings for current event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_current_background_use_today_settings")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemBackgroundColorCurrentUseTodaySettings, newValue.toString()));

            //--------------------------------------------------------------------------------
            // enable/disable background for listitems
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_background_enabled")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemBackgroundEnabled, newValue.toString()));

            //--------------------------------------------------------------------------------
            // hide widgetbackground
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_hide_widget_background")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListitemHideWidgetBackround, newValue.toString()));

            //--------------------------------------------------------------------------------
            // set background of event only, not whole board
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_background_event_only")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemEventOnly, newValue.toString()));

            //--------------------------------------------------------------------------------
            // divide listitems
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_divide_listitems")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemDivide, newValue.toString()));

            //--------------------------------------------------------------------------------
            // increate space between listitems
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_increase_space_between_listitems")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemIncreaseSpaceBetweenListitems, newValue.toString()));

            //--------------------------------------------------------------------------------
            // seekbars
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("listitem_height")
                || preference.getKey().equals("listitem_height_seekbar")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListitemHeight, newValue.toString()));

        } else if (preference.getKey().equals("listitem_agenda_day_height_seekbar")) {
            // Height of the agenda day background, stored as the seekbar's text.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayBackgroundHeight, newValue.toString()));

        } else if (preference.getKey().equals("listitem_border_radius")
                || preference.getKey().equals("listitem_border_radius_seekbar")) {
            // The value -1 is used only if parsing fails; in that case newValue keeps the original
            // input instead.
            int value = -1;
            try {
                // check min and max
                value = Integer.valueOf(newValue.toString());
                // Clamps the radius into the range given by the two constants. For example, a
                // value above the maximum is stored as the maximum.
                if (value < Constants.LISTITEM_MIN_BORDER_RADIUS)
                    value = Constants.LISTITEM_MIN_BORDER_RADIUS;
                else if (value > Constants.LISTITEM_MAX_BORDER_RADIUS)
                    value = Constants.LISTITEM_MAX_BORDER_RADIUS;

                // newValue becomes the clamped Integer, so that both the save below and
                // onSettingChanged receive the clamped value.
                newValue = value;
            } catch (Exception ignored) {
                // do nothing
            }
            // Reached on both paths. Text that cannot be parsed is swallowed by the catch and
            // stored exactly as the user entered it.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListitemBorderRadius, newValue.toString()));

        } else if (preference.getKey().equals("listitem_background_color")) {
            // The list item background color and its transparency share one stored int that
            // includes the alpha.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemBackgroundColor, newValue.toString()));

            Preference transparency = fragment.findPreference("listitem_background_transparency");
            if (transparency != null) {
                SeekBarPreference transparencyPreference = (SeekBarPreference) transparency;
                // Moves the transparency seekbar to the alpha carried by the newly chosen color,
                // so the two preferences agree.
                transparencyPreference.setValue(Utility.getNormalizedAlphaFromColor(Integer.valueOf(newValue.toString())));
            }

        } else if (preference.getKey().equals("listitem_background_transparency")) {
            // Reads the stored background color, or the constant default if none is stored, so
            // that only its alpha is replaced.
            String color = SettingsManager.getInstance().loadSetting(preference.getContext(),
                    appWidgetId, Settings.ListItemBackgroundColor, Constants.LISTITEM_BACKGROUND_COLOR);
            // Combines the stored color with the new normalized alpha from the seekbar. The result
            // overwrites the color setting, so there is no separate transparency setting.
            int colorWithAlpha = Utility.getColorWithNormalizedAlpha(Integer.valueOf(color), newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemBackgroundColor, String.valueOf(colorWithAlpha)));

            //--------------------------------------------------------------------------------
            // Font for first row
            //--------------------------------------------------------------------------------
            // font for event, that starts tomorrow
        } else if (preference.getKey().equals("first_row_font_tomorrow")) {
            // Tomorrow-variant title typeface. After the save, a fresh helper rewrites its list
            // summary.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface((String) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // update summary
            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            helper.list("first_row_font_tomorrow", newValue.toString());

            //--------------------------------------------------------------------------------
            // font color for event that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_color_tomorrow")) {
            // Tomorrow-variant title color. It is stored under the tomorrow identifier.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // bold font of event, that starts tomorrow
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_bold_tomorrow")) {
            // Tomorrow-variant title bold flag.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isTomorrow(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // font size for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_size_completed")) {
            // Completed-variant title size. It is capped, then stored.
            newValue = parseInteger(newValue.toString());

            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // font for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_font_completed")) {
            // Completed-variant title typeface. Afterwards a fresh helper updates its summary.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setTypeface((String) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // update summary
            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            helper.list("first_row_font_completed", newValue.toString());

            //--------------------------------------------------------------------------------
            // font color for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_color_completed")) {
            // Completed-variant title color.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // bold for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_bold_completed")) {
            // Completed-variant title bold flag.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // strikethrough for completed event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_row_strikethrough_completed")) {
            // Completed-variant title strikethrough flag.
            LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
            LayoutElementSettings settings = SettingsManager.createEmptySettings(identifier);
            settings.setStrikeThrough((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            //--------------------------------------------------------------------------------
            // Round corners
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("round_corners")) {
            // Round corners and border radius for the widget background, both stored as layout
            // properties.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.RoundCorners, newValue.toString()));

            //--------------------------------------------------------------------------------
            // Background boder radius
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("background_border_radius")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.BackgroundBorderRadius, newValue.toString()));

            //--------------------------------------------------------------------------------
            // icon visible
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_preference_icon")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HidePreferenceIcon, newValue.toString()));

            //--------------------------------------------------------------------------------
            // abbreviate month
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("header_abbreviate_month")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AbbreviateMonth, newValue.toString()));

            //--------------------------------------------------------------------------------
            // abbreviate weekday
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("header_abbreviate_weekday")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AbbreviateWeekday, newValue.toString()));

            //--------------------------------------------------------------------------------
            // hide addEvent icon
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_add_event_icon")) {
            // The stored HideAddEventIcon value is the inverse of the preference. For example, a
            // switch turned on stores "false".
            Boolean value = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HideAddEventIcon, String.valueOf(!value)));

            //--------------------------------------------------------------------------------
            // Show declined events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_declined_event")) {
            // Event filtering and display flags such as declined events, attendee status and
            // today/tomorrow labels go through save, not saveAsLayoutProperty.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowDeclinedEvents, newValue.toString()));

            //--------------------------------------------------------------------------------
            // Show attendee status
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_attendee_status")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowAttendeeStatus, newValue.toString()));


            //--------------------------------------------------------------------------------
            // show today/tomorrow instead of date
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_today_tomorrow_instead_of_date")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowTodayTomorrowInsteadOfDate, newValue.toString()));

            //--------------------------------------------------------------------------------
            // Show separator for inline agenda days
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_inline_agenda_days_separator")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowInlineAgendaDaysSeparator, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Repeat agenda date
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("date_info_repeat_agenda_date")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayRepeatAgendaDate, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Show range of event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("date_info_show_range_of_event")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayShowRangeOfEvent, newValue.toString()));


            //--------------------------------------------------------------------------------
            // increase padding for mergin row
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("date_info_increase_padding")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayIncreasePadding, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Align date to the left
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("date_info_align_to_left")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayAlignLeft, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Show all day events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_all_day_event")) {
            // The dependent preferences are updated before the save. Passing null for the second
            // flag makes the method read the stored not-after flag.
            setupShowAllDayDependentSettings(Boolean.valueOf(newValue.toString()), null);

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowAllDayEvents, newValue.toString()));


            //--------------------------------------------------------------------------------
            // show all-day-events not after
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_all_day_event_not_after")) {
            // The mirror case: the stored show-all-day flag is loaded, and the new not-after flag
            // is used.
            setupShowAllDayDependentSettings(null, Boolean.valueOf(newValue.toString()));

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowAllDayEventsNotAfter, newValue.toString()));


            //--------------------------------------------------------------------------------
            // all-day ni not after time
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_all_day_event_not_after_time_in_millis")) {
            // The timestamp is read in the device's default time zone, and only the hour and
            // minute are kept.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(Long.valueOf(String.valueOf(newValue))));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);

            // Keeps only the time of day as milliseconds since midnight. For example, 14:30 gives
            // 14×3,600,000 + 30×60,000 = 52,200,000; seconds and the date are dropped.
            long timeInMillis = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes);

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowAllDayEventsNotAfterTimeInMillis, String.valueOf(timeInMillis)));


            //--------------------------------------------------------------------------------
            // Show location of Event
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_event_location")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowEventLocation, newValue.toString()));


            //--------------------------------------------------------------------------------
            // show end date in SingleLineMode
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("single_line_mode_show_end_date")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.SingleLineModeShowEndDate, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Allow multiline title
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("allow_multiline_title")) {
            // Setting the value before reading getEntry makes the summary show the label of the
            // new choice.
            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            pref.setSummary(pref.getEntry());

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AllowMultilineTitle, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Allow multiline details
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("allow_multiline_details")) {
            // Same pattern for multiline details: value, then summary from the entry, then save.
            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            pref.setSummary(pref.getEntry());

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AllowMultilineDetails, newValue.toString()));


            //--------------------------------------------------------------------------------
            // round badges
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("round_badges")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.RoundBadges, newValue.toString()));


            //--------------------------------------------------------------------------------
            // badge radius
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("badges_border_radius")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.BadgesBorderRadius, newValue.toString()));


            //--------------------------------------------------------------------------------
            // use badges
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("use_badges")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.UseBadges, newValue.toString()));


            //--------------------------------------------------------------------------------
            // use badges for soon upcoming
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("use_badges_soon_upcoming")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.UseBadgesForSoonUpcoming, newValue.toString()));

            // The switch state decides whether the three soon-upcoming badge preferences can be
            // edited.
            Boolean useBadges = Boolean.valueOf(newValue.toString());
            settingsHelper.setEnabled("badge_today_font_color", useBadges);
            settingsHelper.setEnabled("badge_today_background_color", useBadges);
            settingsHelper.setEnabled("badge_bordered_soon_upcoming", useBadges);

            //--------------------------------------------------------------------------------
            // Badge bordered
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("badge_bordered")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.BadgeBordered, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Badge bordered for soon upcoming
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("badge_bordered_soon_upcoming")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.BadgeBorderedForSoonUpcoming, newValue.toString()));


            //--------------------------------------------------------------------------------
            // use badgecolor of calendar
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("use_calendar_color_for_badge")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.UseBadgesColorFromCalendar, newValue.toString()));


            //--------------------------------------------------------------------------------
            // first weekday
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("first_day_of_week")) {
            // Stored with save, then the list value and summary are updated so the new entry label
            // is shown.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.FirstDayOfWeek, newValue.toString()));

            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            preference.setSummary(pref.getEntry());

            //--------------------------------------------------------------------------------
            // disable scrolling
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("disable_scrolling")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.DisableScrolling, newValue.toString()));


            //--------------------------------------------------------------------------------
            // hide noEvents hint
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_no_events_hint")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HideNoEventsHint, newValue.toString()));


            //--------------------------------------------------------------------------------
            // hide day count on multi day events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_multi_day_event_count")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HideMultiDayEventCounter, newValue.toString()));


            //--------------------------------------------------------------------------------
            // split multiday events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("split_multi_day_events")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.SplitMultiDayEvents, newValue.toString()));


            //--------------------------------------------------------------------------------
            // remaining time count on current events
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_remaining_time")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HideRemainingTimeCountOnCurrentEvents, newValue.toString()));

            //--------------------------------------------------------------------------------
            // day count
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_day_count")) {
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowDayCount, newValue.toString()));


            //--------------------------------------------------------------------------------
            // show leading zero
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("time_show_leading_zero")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TimeShowLeadingZero, newValue.toString()));


            //--------------------------------------------------------------------------------
            // show time on top
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("time_show_on_top")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TimeShowOnTop, newValue.toString()));


            //--------------------------------------------------------------------------------
            // hide all-day text
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("hide_all_day_text")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HideAllDayText, newValue.toString()));


            //--------------------------------------------------------------------------------
            // header type
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("header_type")) {
            // After saving the header type, the list summary is updated and header_size is enabled
            // unless the type is "none".
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HeaderType, newValue.toString()));

            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            preference.setSummary(pref.getEntry());

            setupHeaderSize(newValue.toString());


            //--------------------------------------------------------------------------------
            // header size
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("header_size")) {
            // The seekbar gives a percentage, which is stored as a scale factor. For example, 125
            // becomes 1.25. Non-numeric text throws here.
            float newScale = Integer.valueOf(newValue.toString()) / 100.0f;

            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.HeaderSize, String.valueOf(newScale)));


        } else if (preference.getKey().equals("timeline_scaling")) {
            // Same percentage-to-factor conversion as header size. For example, 80 becomes 0.8.
            float newScale = Integer.valueOf(newValue.toString()) / 100.0f;

            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TimelineScaling, String.valueOf(newScale)));


            //--------------------------------------------------------------------------------
            // show calendar color
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_calendar_color")) {
            // Calendar color display mode. The value is stored, then the list value and summary
            // are synced.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowCalendarColor, newValue.toString()));

            ListPreference pref = (ListPreference) preference;
            pref.setValue(newValue.toString());
            preference.setSummary(pref.getEntry());


            //--------------------------------------------------------------------------------
            // show weeks
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("show_weeks")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowWeeks, newValue.toString()));

            // A fresh helper rewrites the show_weeks list summary from the new value.
            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            helper.list("show_weeks", newValue.toString());


            //--------------------------------------------------------------------------------
            // change color of separator line
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("separator_color")) {
            // The separator color uses a SimpleLayoutSettings key rather than a Settings key.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.SeparatorColor, newValue.toString()));


            //--------------------------------------------------------------------------------
            // border around widget
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("widget_border_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.WidgetBorderColor, newValue.toString()));


            //--------------------------------------------------------------------------------
            // Color of icons
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("color_of_icons")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ColorOfIcons, newValue.toString()));


            //--------------------------------------------------------------------------------
            // widget scaling
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("scale")) {
            // The list value is stored as is in Scaling. The seekbar branch below writes the same
            // setting, so whichever changed last wins.
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.Scaling, newValue.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, this);
            helper.list("scale", newValue.toString());


        } else if (preference.getKey().equals("scale_seekbar")) {
            // The seekbar percentage becomes a factor before it is stored. For example, 90 becomes
            // 0.9.
            float newScale = Integer.valueOf(newValue.toString()) / 100.0f;

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.Scaling, String.valueOf(newScale)));


        } else if (preference.getKey().equals("badge_today_font_color")) {
            // Colors for the today and now badges. Each branch fills only the font or background
            // color of its badge element.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeToday);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("badge_today_background_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeToday);
            settings.setBackgroundColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("badge_now_font_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("badge_now_background_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
            settings.setBackgroundColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("first_row_use_default_now")) {
            // Any value other than "true", ignoring case, counts as false. The stored text is the
            // normalized "true" or "false".
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.TitleUseDefaultForNow, useGeneralSettings.toString()));

            // Updates which now-variant title preferences can be edited, and whether the now color
            // picker is enabled.
            updateTitleUseDefaultNow(preference.getContext(), useGeneralSettings);


        } else if (preference.getKey().equals("first_row_use_default_today")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.TitleUseDefaultForToday, useGeneralSettings.toString()));

            // Today counterpart: stores the flag, then updates the dependent title preferences.
            updateTitleUseDefaultToday(preference.getContext(), useGeneralSettings);

        } else if (preference.getKey().equals("first_row_use_default_tomorrow")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.TitleUseDefaultForTomorrow, useGeneralSettings.toString()));

            // Tomorrow counterpart of the same store-then-enable steps.
            updateTitleUseDefaultTomorrow(preference.getContext(), useGeneralSettings);


        } else if (preference.getKey().equals("first_row_use_default_completed")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.TitleUseDefaultForCompleted, useGeneralSettings.toString()));

            // Completed counterpart of the same store-then-enable steps.
            updateTitleUseDefaultCompleted(preference.getContext(), useGeneralSettings);


        } else if (preference.getKey().equals("second_row_use_default_now")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.DetailsUseDefaultForNow, useGeneralSettings.toString()));

            // The details variants only switch dependent preferences on or off; there is no
            // calendar color check as there is for the titles.
            updateDetailsUseDefaultNow(useGeneralSettings);


        } else if (preference.getKey().equals("second_row_use_default_today")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.DetailsUseDefaultForToday, useGeneralSettings.toString()));

            updateDetailsUseDefaultToday(useGeneralSettings);

        } else if (preference.getKey().equals("second_row_use_default_tomorrow")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.DetailsUseDefaultForTomorrow, useGeneralSettings.toString()));

            updateDetailsUseDefaultTomorrow(useGeneralSettings);


        } else if (preference.getKey().equals("second_row_use_default_completed")) {
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(SimpleLayoutSettings.DetailsUseDefaultForCompleted, useGeneralSettings.toString()));

            updateDetailsUseDefaultCompleted(useGeneralSettings);


        } else if (preference.getKey().equals("date_info_date_uppercase")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDaysUppercase, newValue.toString()));


        } else if (preference.getKey().equals("date_info_for_day_mode_bold")) {
            // Bold flag for the date information element used in day mode.
            LayoutElementSettings settings = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("date_info_for_day_mode_background_enable")) {
            // String.valueOf is used here, so the stored text matches toString for a Boolean
            // value.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayBackgroundEnabled, String.valueOf(newValue)));


        } else if (preference.getKey().equals("listitem_background_color_agenda_day")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ListItemBackgroundColorAgendaDay, newValue.toString()));

            // Moves the agenda day transparency seekbar to the alpha of the new color, as the list
            // item color branch does.
            Preference transparency = fragment.findPreference("listitem_background_color_agenda_day_transparency");
            if (transparency != null) {
                SeekBarPreference transparencyPreference = (SeekBarPreference) transparency;
                transparencyPreference.setValue(Utility.getNormalizedAlphaFromColor(Integer.valueOf(newValue.toString())));
            }


        } else if (preference.getKey().equals("date_info_for_day_mode_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
            // Unboxing cast: the color preference must deliver an Integer, or this throws.
            int value = (int) newValue;
            settings.setFontColor(value);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            // The today date color is loaded with an empty default. When it loads empty, the today
            // picker is given the same color as the general date color.
            String test = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AgendaDayTodayDateColor, "");
            if (test.isEmpty()) {
                settingsHelper.colorPicker("date_info_for_day_mode_color_today", value);
            }

        } else if (preference.getKey().equals("date_info_for_day_mode_color_today")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.AgendaDayTodayDateColor, newValue.toString()));

        } else if (preference.getKey().equals("date_info_for_day_mode_size")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
            // Parsed directly, with no parseInteger cap.
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("week_information_bold")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
            settings.setBold((Boolean) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("week_information_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("week_information_background_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.WeekInformationBackgroundColor, newValue.toString()));

        } else if (preference.getKey().equals("week_information_size")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
            settings.setFontSize(Integer.valueOf(newValue.toString()));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("progressbar_height")) {
            // After parseInteger, newValue is a String, which the (String) cast below depends on.
            newValue = parseInteger(newValue.toString());

            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
            // The progress bar height is stored in the element's font size field.
            settings.setFontSize(Integer.valueOf((String) newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("preference_progress_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
            settings.setFontColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("preference_progress_backgroundcolor")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
            settings.setBackgroundColor((Integer) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("progressbar_enable")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ProgressBarEnable, newValue.toString()));

            // Enables or disables the progress bar preferences and rewrites the summary of the
            // progress screen.
            updateDependentProgressSettings(Boolean.valueOf(newValue.toString()));


        } else if (preference.getKey().equals("progressbar_use_calendar_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ProgressBarUseCalendarColor, newValue.toString()));

            // The progress color picker can be edited only while the calendar color is not used.
            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.setEnabled("preference_progress_color", !Boolean.valueOf(newValue.toString()));


        } else if (preference.getKey().equals("month_calendar_current_week_background_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarCurrentWeekColor, newValue.toString()));


        } else if (preference.getKey().equals("month_calendar_classic_event_indicator_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarClassicEventIndicatorColor, newValue.toString()));


        } else if (preference.getKey().equals("month_calendar_day_today_size")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
            // Month calendar today-cell size. The cast requires the seekbar to deliver an Integer.
            settings.setFontSize((int) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("month_calendar_days_of_weekend")) {
            // A multi-select list delivers a Set; the code casts it to HashSet.
            HashSet<String> set = (HashSet<String>) newValue;

            String dowTokens = "";

            // Joins the selected values with commas. HashSet order is not defined, so {"1","7"}
            // may be stored as "1,7" or as "7,1".
            for (String dow : set) {
                dowTokens = dowTokens + (dowTokens.length() > 0 ? "," + dow : dow);
            }

            // An empty selection stores the fixed token, so the stored value is never empty text.
            if (dowTokens.isEmpty()) {
                dowTokens = "no_days_selected";
            }

            SettingsManager.getInstance().save(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarDaysOfWeekend, dowTokens));

            MultiSelectListPreference preferenceMultiSelectList = (MultiSelectListPreference) preference;
            // Writes the same set back into the widget so it shows the selection that was just
            // saved.
            preferenceMultiSelectList.setValues(set);

        } else if (preference.getKey().equals("month_calendar_day_today_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
            settings.setFontColor((int) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);


        } else if (preference.getKey().equals("month_calendar_day_today_background_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
            settings.setBackgroundColor((int) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("month_calendar_day_weekend_size")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
            // The weekend size arrives as text and is parsed without a cap; the summary then shows
            // that text.
            settings.setFontSize(Integer.valueOf((String) newValue));
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

            preference.setSummary(String.valueOf(newValue));

        } else if (preference.getKey().equals("month_calendar_day_weekend_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
            settings.setFontColor((int) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("month_calendar_day_weekend_background_color")) {
            LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
            settings.setBackgroundColor((int) newValue);
            SettingsManager.getInstance().save(preference.getContext(), appWidgetId, settings);

        } else if (preference.getKey().equals("month_calendar_round_borders")) {
            // Month calendar grid and shape toggles, each stored as a layout property with
            // String.valueOf.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarGridRoundBorders, String.valueOf(newValue)));


        } else if (preference.getKey().equals("month_calendar_show_grid")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarShowGrid, String.valueOf(newValue)));

        } else if (preference.getKey().equals("month_calendar_round_shape_for_selected_day_background")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarRoundShapeForSelectedDayBackground, String.valueOf(newValue)));


        } else if (preference.getKey().equals("month_calendar_group_event_indicators")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarGroupEventIndicators, String.valueOf(newValue)));


        } else if (preference.getKey().equals("month_calendar_type")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarType, String.valueOf(newValue)));

            // Month calendar type list. Its value is set before the entry is read, so the summary
            // shows the new label.
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue(newValue.toString());
            preference.setSummary(listPreference.getEntry());


        } else if (preference.getKey().equals("month_calendar_grid_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarGridColor, String.valueOf(newValue)));


        } else if (preference.getKey().equals("first_row_use_calendar_color")) {
            // The general calendar-color flag is stored, and the general font color picker is
            // enabled only when the flag is off.
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TitleUseCalendarColorGeneral, useGeneralSettings.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.updateFontColorGeneral(!useGeneralSettings);

            // update all title settings
            generalTitleSettingsChanged();


        } else if (preference.getKey().equals("first_row_use_calendar_color_now")) {
            // Now-variant calendar color flag. A helper without a listener switches the now font
            // color picker.
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TitleUseCalendarColorNow, useGeneralSettings.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.updateFontColorNow(!useGeneralSettings);


        } else if (preference.getKey().equals("first_row_use_calendar_color_today")) {
            // Today-variant calendar color flag, with the same pattern as now.
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TitleUseCalendarColorToday, useGeneralSettings.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.updateFontColorToday(!useGeneralSettings);

        } else if (preference.getKey().equals("first_row_use_calendar_color_tomorrow")) {
            // Tomorrow-variant calendar color flag.
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TitleUseCalendarColorTomorrow, useGeneralSettings.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.updateFontColorTomorrow(!useGeneralSettings);

        } else if (preference.getKey().equals("first_row_use_calendar_color_completed")) {
            // Completed-variant calendar color flag.
            Boolean useGeneralSettings = Boolean.valueOf(newValue.toString());
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.TitleUseCalendarColorCompleted, useGeneralSettings.toString()));

            SettingsHelper helper = new SettingsHelper(this.fragment, null);
            helper.updateFontColorCompleted(!useGeneralSettings);


        } else if (preference.getKey().equals("month_calendar_show")) {
            // Month calendar visibility and indicator flags, stored as layout properties.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarShowMonthCalendar, newValue.toString()));


        } else if (preference.getKey().equals("month_calendar_keep_indicators_of_completed_events")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarKeepIndicatorsOfCompletedEvents, newValue.toString()));


        } else if (preference.getKey().equals("month_calendar_show_indicators_of_neighbor_month")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.MonthCalendarShowIndicatorsOfNeighborMonth, newValue.toString()));


        } else if (preference.getKey().equals("show_week_events")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId,
                    new SimpleSetting(Settings.ShowWeeksEvents, newValue.toString()));

            // Week event visibility decides whether the three week information preferences can be
            // edited.
            updateWeekSettings(Boolean.valueOf(newValue.toString()));

        } else if (preference.getKey().equals("widget_as_notification")) {
            // The notification counts as enabled for every value except the Off entry's text.
            boolean enableNotification = !newValue.toString().equals(PreferenceShowNotificationWidget.Off.toString());
            // update summary
            SettingsHelper settingsHelper = new SettingsHelper(fragment, this);
            settingsHelper.list("widget_as_notification", newValue.toString());
            // Enables or disables the notification-only preferences, including those that also
            // depend on the stored priority.
            updateConfigureState(enableNotification);

            // Persist widget if necessary
            boolean persisted = false;
            if (enableNotification) {
                try {
                    int widgetId = Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
                    // Any exception from persisting is swallowed, so persisted stays false and the
                    // services branch below runs instead.
                    persisted = WidgetContract.Widget.persistWidgetIfNecessary(context, widgetId);
                } catch (Exception e) {
                    // ignored
                }
            }

            //--------------------------------------------------------------------------------
            // enable/disable notification
            //--------------------------------------------------------------------------------
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.UseWidgetAsNotification, newValue.toString()));
            // These writes use the notification widget id, not appWidgetId, and the reload follows
            // the save.
            SettingsManager.getInstance().reloadWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);

            // When persisting reported true, neither the services nor the notification redraw are
            // touched here.
            if (!persisted) {
                // start or stop services
                if (enableNotification) {
                    Utility.startServices(context);
                } else if (Utility.getAllWidgetInstanceIds(context).length == 0) {
                    Utility.stopServices(context);
                }

                showNotification();
            }
            // The notification is refreshed directly here, so no widget update is asked for at the
            // end.
            requestUpdate = false;

            //--------------------------------------------------------------------------------
            // NotificationPriority
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("widget_notification_priority")) {
            // Resetting TimeForNextUpdate to 0 before the reload comes with the priority change.
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.WidgetNotificationPriority, newValue.toString()));
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.TimeForNextUpdate, String.valueOf(0)));
            SettingsManager.getInstance().reloadWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);

            Preference pref = fragment.findPreference("widget_notification_lockscreen_only");
            if (pref != null) {
                // The lockscreen-only preference follows the priority flag. Only the text "true",
                // ignoring case, enables it.
                pref.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
            }

            showNotification();

            // Also switches the transparent-icon and lockscreen-only preferences to match the
            // priority.
            updatePriorityDependentSettings(Boolean.valueOf(newValue.toString()));
            requestUpdate = false;


        } else if (preference.getKey().equals("widget_notification_use_left_right_padding")) {
            // The stored value is the inverse of the switch. For example, checked stores "false".
            // It is followed by the same reset, reload and redraw as the priority branch.
            boolean invertedValue = !(Boolean) newValue;
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.WidgetNotificationUseLeftRightPadding, String.valueOf(invertedValue)));
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.TimeForNextUpdate, String.valueOf(0)));
            SettingsManager.getInstance().reloadWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            showNotification();
            requestUpdate = false;


            //--------------------------------------------------------------------------------
            // Notification only on lockscreen
            //--------------------------------------------------------------------------------
        } else if (preference.getKey().equals("widget_notification_lockscreen_only")) {
            // The lockscreen-only flag is saved, the settings are reloaded, and the notification
            // is redrawn without a widget update.
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.WidgetNotificationOnlyOnLockscreen, newValue.toString()));
            SettingsManager.getInstance().reloadWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);

            showNotification();
            requestUpdate = false;


        } else if (preference.getKey().equals("widget_notification_transparent_icon")) {
            // The transparent icon flag follows the same save, reload and redraw steps.
            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION,
                    new SimpleSetting(Settings.WidgetNotificationTransparentIcon, newValue.toString()));
            SettingsManager.getInstance().reloadWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);

            showNotification();
            requestUpdate = false;

        } else {
            // Extra listeners run in the order they were added. The first one that returns true
            // stops the rest; with none registered, nothing happens.
            for (OnPreferenceChangeListener onPreferenceChangeListener : additionalPreferenceChangeListener) {
                boolean stopProcessing = onPreferenceChangeListener.onPreferenceChange(preference, newValue);
                if (stopProcessing) {
                    break;
                }
            }
        }

        // update preference list
        fragment.onSettingChanged(preference.getKey(), preference, newValue, requestUpdate);

        // Always true, so the preference keeps the new value whatever any branch did.
        return true;
    }

    /**
     * Enables both priority-dependent notification preferences together; keys not on the current
     * screen are skipped.
     */
    private void updatePriorityDependentSettings(boolean enable) {
        Preference pref = fragment.findPreference("widget_notification_transparent_icon");
        if (pref != null) {
            pref.setEnabled(enable);
        }

        pref = fragment.findPreference("widget_notification_lockscreen_only");
        if (pref != null) {
            pref.setEnabled(enable);
        }
    }

    /**
     * Called with the new notification state. Missing preferences are skipped through the null
     * checks.
     */
    private void updateConfigureState(boolean enableNotification) {
        Preference preference = fragment.findPreference("configure");
        if (preference != null) {
            // configure cannot be used when it's not a notification
            preference.setEnabled(enableNotification);
        }

        preference = fragment.findPreference("widget_notification_priority");
        if (preference != null) {
            preference.setEnabled(enableNotification);
        }

        preference = fragment.findPreference("notification_items_before_big_layout");
        if (preference != null) {
            preference.setEnabled(enableNotification);
        }

        // The stored priority defaults to false, so without a saved priority the dependent
        // preferences stay disabled even when notification is on.
        boolean priority = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context,
                Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.WidgetNotificationPriority, Boolean.FALSE.toString()));
        updatePriorityDependentSettings(enableNotification && priority);
    }

    /**
     * A value above zero gets a formatted summary that includes it. Zero or below gets the literal
     * "%s", which a ListPreference replaces with its current entry. Non-numeric text throws.
     */
    private void setupSummaryForNotificationLayout(Preference preference, Object value) {
        if (Integer.valueOf(String.valueOf(value)) > 0) {
            String text = preference.getContext().getString(R.string.preference_big_notification_summary, value);
            preference.setSummary(text);
        } else {
            preference.setSummary("%s");
        }
    }

    /**
     * Header size can be edited for every header type except "none". The check ignores case, and a
     * null type throws at toLowerCase.
     */
    public void setupHeaderSize(String headerType) {
        Preference preference = fragment.findPreference("header_size");
        if (preference == null) {
            return;
        }

        if (headerType.toLowerCase().equals("none")) {
            preference.setEnabled(false);
        } else {
            preference.setEnabled(true);
        }
    }

    /**
     * The cancel for this listener's appWidgetId runs at once. The redraw broadcast for the
     * notification widget id is queued 300 ms later on the main thread.
     */
    private void showNotification() {
        // clear notification
        Utility.cancelNotification(context, appWidgetId);

        // update the notification widget after a short delay
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper after the delay, using the application context, so it
                // does not need the fragment to still be shown.
                Utility.broadcastUpdateWidget(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            }
        }, 300);
    }

    /**
     * A null argument means the flag is loaded from storage instead. The defaults are true for
     * show-all-day and false for not-after.
     */
    public void setupShowAllDayDependentSettings(Boolean showAllDay, Boolean showNotAfter) {
        // allday not after setting depends "allday"
        if (showAllDay == null) {
            String text = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAllDayEvents, "true");
            showAllDay = Boolean.valueOf(text);
        }

        if (showNotAfter == null) {
            String text = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowAllDayEventsNotAfter, "false");
            showNotAfter = Boolean.valueOf(text);
        }

        Preference allDayPreferenceAfter = fragment.findPreference("show_all_day_event_not_after");
        if (allDayPreferenceAfter != null) {
            // The not-after switch can be edited only while all-day events are shown.
            allDayPreferenceAfter.setEnabled(showAllDay);
        }

        Preference timePreference = fragment.findPreference("show_all_day_event_not_after_time_in_millis");
        if (timePreference != null) {
            // The time picker needs both flags. For example, show-all-day true with not-after
            // false leaves it disabled.
            timePreference.setEnabled(showAllDay && showNotAfter);
        }
    }

    /**
     * Enables or disables size, color and bold of the week information together.
     */
    public void updateWeekSettings(boolean showWeekEvents) {
        Preference preference = null;
        preference = fragment.findPreference("week_information_size");
        if (preference != null) {
            preference.setEnabled(showWeekEvents);
        }

        preference = fragment.findPreference("week_information_color");
        if (preference != null) {
            preference.setEnabled(showWeekEvents);
        }

        preference = fragment.findPreference("week_information_bold");
        if (preference != null) {
            preference.setEnabled(showWeekEvents);
        }
    }

    /**
     * nextInt(100) draws from 0 to 99, and the draw passes when it is at most the constant. A
     * constant of 10 would let 11 of the 100 values pass.
     */
    protected boolean hasToShowAd() {
        // show ad
        int rate = new Random().nextInt(100);
        return rate <= Constants.RATE_OF_INTERSTITIAL; // showing interstitial ad
    }

    /**
     * The progress color is first set with the bar state alone, then set again below with the
     * calendar color switch taken into account.
     */
    public void updateDependentProgressSettings(boolean enableProgressBar) {
        settingsHelper.setEnabled("progressbar_use_calendar_color", enableProgressBar);
        settingsHelper.setEnabled("preference_progress_backgroundcolor", enableProgressBar);
        settingsHelper.setEnabled("preference_progress_color", enableProgressBar);
        settingsHelper.setEnabled("progressbar_height", enableProgressBar);

        SwitchPreference switchPreference = (SwitchPreference) fragment.findPreference("progressbar_use_calendar_color");
        if (switchPreference != null) {
            // While calendar color is checked, the progress color stays disabled even when the bar
            // is on.
            settingsHelper.setEnabled("preference_progress_color", enableProgressBar && !switchPreference.isChecked());
        }

        Preference screen = fragment.findPreference("progress_screen");
        if (screen != null) {
            // The screen summary shows the localized on or off text for the bar state.
            screen.setSummary(enableProgressBar ? screen.getContext().getString(R.string.general_on) : screen.getContext().getString(R.string.general_off));
        }
    }

    /**
     * Null loads the stored flag, using the constant as the default. Both contact event
     * preferences then follow it.
     */
    public void setupContactEventsProperties(Boolean enableContactEvents) {
        if (enableContactEvents == null) {
            boolean defaultValue = Constants.CONTACT_EVENTS_ENABLED;
            String text = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ContactEventsEnabled, String.valueOf(defaultValue));
            enableContactEvents = Boolean.valueOf(text);
        }

        Preference preference = fragment.findPreference("contact_events_source_color");
        if (preference != null) {
            preference.setEnabled(enableContactEvents);
        }

        preference = fragment.findPreference("contact_events_profile_picture");
        if (preference != null) {
            preference.setEnabled(enableContactEvents);
        }
    }

    /**
     * Compares as a long and caps anything above Integer.MAX_VALUE. For example, "3000000000"
     * becomes "2147483647". Negative values are returned as they are, and text that is not a
     * number, or too long for a long, throws NumberFormatException.
     */
    public String parseInteger(String value) {
        String maxValue = String.valueOf(Integer.MAX_VALUE);
        if (Long.valueOf(value) > Integer.MAX_VALUE) {
            value = maxValue;
        }

        return value;
    }

    /**
     * Updates which now-title preferences can be edited. When general settings are not used, the
     * color picker is enabled only if the now calendar color flag, false by default, is off.
     */
    public void updateTitleUseDefaultNow(Context context, boolean useGeneralSettingsForNow) {
        settingsHelper.updateStateOfDependentSettingsForTitleNow(useGeneralSettingsForNow);
        if (!useGeneralSettingsForNow) {
            boolean useGeneralColorForTitle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorNow, Boolean.FALSE.toString()));
            settingsHelper.updateFontColorNow(!useGeneralColorForTitle);
        }
    }

    /**
     * Today counterpart, reading the today calendar color flag.
     */
    public void updateTitleUseDefaultToday(Context context, boolean useGeneralSettingsForToday) {
        settingsHelper.updateStateOfDependentSettingsForTitleToday(useGeneralSettingsForToday);
        if (!useGeneralSettingsForToday) {
            boolean useGeneralColorForTitle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorToday, Boolean.FALSE.toString()));
            settingsHelper.updateFontColorToday(!useGeneralColorForTitle);
        }
    }

    /**
     * Tomorrow counterpart, reading the tomorrow calendar color flag.
     */
    public void updateTitleUseDefaultTomorrow(Context context, boolean useGeneralSettingsForTomorrow) {
        settingsHelper.updateStateOfDependentSettingsForTitleTomorrow(useGeneralSettingsForTomorrow);
        if (!useGeneralSettingsForTomorrow) {
            boolean useGeneralColorForTitle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorTomorrow, Boolean.FALSE.toString()));
            settingsHelper.updateFontColorTomorrow(!useGeneralColorForTitle);
        }
    }

    /**
     * Completed counterpart, reading the completed calendar color flag.
     */
    public void updateTitleUseDefaultCompleted(Context context, boolean useGeneralSettingsForCompleted) {
        settingsHelper.updateStateOfDependentSettingsForTitleCompleted(useGeneralSettingsForCompleted);

        if (!useGeneralSettingsForCompleted) {
            boolean useGeneralColorForTitle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorCompleted, Boolean.FALSE.toString()));
            settingsHelper.updateFontColorCompleted(!useGeneralColorForTitle);
        }
    }

    /**
     * Uses a helper without a listener, so only the enabled state of the now-details preferences
     * changes.
     */
    public void updateDetailsUseDefaultNow(boolean useGeneralSettingsForDetailsNow) {
        new SettingsHelper(this.fragment, null).updateStateOfDependentSettingsForDetailsNow(useGeneralSettingsForDetailsNow);
    }

    public void updateDetailsUseDefaultToday(boolean useGeneralSettingsForDetailsToday) {
        new SettingsHelper(this.fragment, null).updateStateOfDependentSettingsForDetailsToday(useGeneralSettingsForDetailsToday);
    }

    public void updateDetailsUseDefaultTomorrow(boolean useGeneralSettingsForDetailsTomorrow) {
        new SettingsHelper(this.fragment, null).updateStateOfDependentSettingsForDetailsTomorrow(useGeneralSettingsForDetailsTomorrow);
    }

    public void updateDetailsUseDefaultCompleted(boolean useGeneralSettingsForDetailsCompleted) {
        new SettingsHelper(this.fragment, null).updateStateOfDependentSettingsForDetailsCompleted(useGeneralSettingsForDetailsCompleted);
    }

    /**
     * Reads the general title settings and the general calendar-color flag, optionally writes them
     * into the general preferences, then refreshes all four title variants from them.
     */
    public void generalTitleSettingsChanged(boolean updateGeneralPreferences) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).build();
        LayoutElementSettings generalSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        // Defaults to false when nothing is stored. The result is passed to every variant refresh
        // below.
        boolean useGerneralColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorGeneral, Boolean.FALSE.toString()));

        // False when the caller changed the general size itself; only the variants are refreshed
        // then.
        if (updateGeneralPreferences) {
            // update general first row settings
            settingsHelper.setChecked("first_row_bold", generalSettings.bold());
            settingsHelper.setChecked("first_row_use_calendar_color", useGerneralColor);
            settingsHelper.seekbar("first_row_font_size", generalSettings.fontSizeUnscaled());
            settingsHelper.listWithValueAsSummary("first_row_font", String.valueOf(generalSettings.typeface()));
            settingsHelper.colorPickerValue("first_row_color", generalSettings.fontColor());

            // The general color picker is enabled only while the calendar color is not used.
            settingsHelper.updateFontColorGeneral(!useGerneralColor);
        }

        // Each variant merges its own stored settings with the general ones loaded above.
        updateTitleForNow(generalSettings, useGerneralColor);
        updateTitleForToday(generalSettings, useGerneralColor);
        updateTitleForTomorrow(generalSettings, useGerneralColor);
        updateTitleForCompleted(generalSettings, useGerneralColor);
    }

    /**
     * Convenience overload that also rewrites the general title preferences.
     */
    public void generalTitleSettingsChanged() {
        generalTitleSettingsChanged(true);
    }

    /**
     * Shows the now-variant title values merged with the general ones. The font color picker is
     * enabled only when the variant does not use defaults and no calendar color applies.
     */
    public void updateTitleForNow(LayoutElementSettings generalTitleSettings, boolean useGeneralCalendarColorAsDefault) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isNow(true).build();
        LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        // The variant's stored values are merged with the general settings; the exact rule lives
        // in merge, called here with false.
        settings.merge(generalTitleSettings, false);

        // A general flag of true overrides the variant's own flag. Only when it is false is the
        // now flag read.
        if (!useGeneralCalendarColorAsDefault) {
            useGeneralCalendarColorAsDefault = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorNow, Boolean.FALSE.toString()));
        }

        settingsHelper.setChecked("first_row_bold_now", settings.bold());
        settingsHelper.setChecked("first_row_use_calendar_color_now", useGeneralCalendarColorAsDefault);
        settingsHelper.seekbar("first_row_font_size_now", settings.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary("first_row_font_now", String.valueOf(settings.typeface()));
        settingsHelper.colorPickerValue("first_row_color_now", settings.fontColor());

        // TitleUseDefaultForNow defaults to true. For example, false here with both color flags
        // false enables the picker, and any true disables it.
        boolean useDefaultCache = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutSettings.TitleUseDefaultForNow, "true"));
        settingsHelper.updateFontColorNow(!useDefaultCache && !useGeneralCalendarColorAsDefault);
    }

    /**
     * Today-variant refresh, built the same way as the now variant.
     */
    public void updateTitleForToday(LayoutElementSettings generalTitleSettings, boolean useGeneralCalendarColorAsDefault) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isToday(true).build();
        LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(generalTitleSettings, false);
        if (!useGeneralCalendarColorAsDefault) {
            useGeneralCalendarColorAsDefault = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorToday, Boolean.FALSE.toString()));
        }

        settingsHelper.setChecked("first_row_bold_today", settings.bold());
        settingsHelper.setChecked("first_row_use_calendar_color_today", useGeneralCalendarColorAsDefault);
        settingsHelper.seekbar("first_row_font_size_today", settings.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary("first_row_font_today", String.valueOf(settings.typeface()));
        settingsHelper.colorPickerValue("first_row_color_today", settings.fontColor());

        boolean useDefaultCache = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutSettings.TitleUseDefaultForToday, "true"));
        settingsHelper.updateFontColorToday(!useDefaultCache && !useGeneralCalendarColorAsDefault);
    }

    /**
     * Tomorrow-variant refresh, built the same way as the now variant.
     */
    public void updateTitleForTomorrow(LayoutElementSettings generalTitleSettings, boolean useGeneralCalendarColorAsDefault) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isTomorrow(true).build();
        LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(generalTitleSettings, false);
        if (!useGeneralCalendarColorAsDefault) {
            useGeneralCalendarColorAsDefault = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorTomorrow, Boolean.FALSE.toString()));
        }

        settingsHelper.setChecked("first_row_bold_tomorrow", settings.bold());
        settingsHelper.setChecked("first_row_use_calendar_color_tomorrow", useGeneralCalendarColorAsDefault);
        settingsHelper.seekbar("first_row_font_size_tomorrow", settings.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary("first_row_font_tomorrow", String.valueOf(settings.typeface()));
        settingsHelper.colorPickerValue("first_row_color_tomorrow", settings.fontColor());

        boolean useDefaultCache = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutSettings.TitleUseDefaultForTomorrow, "true"));
        settingsHelper.updateFontColorTomorrow(!useDefaultCache && !useGeneralCalendarColorAsDefault);
    }

    /**
     * Completed-variant refresh. It also writes the strikethrough state, which only the completed
     * variant has.
     */
    public void updateTitleForCompleted(LayoutElementSettings generalTitleSettings, boolean useGeneralCalendarColorAsDefault) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.Title).isCompleted(true).build();
        LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(generalTitleSettings, false);
        if (!useGeneralCalendarColorAsDefault) {
            useGeneralCalendarColorAsDefault = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TitleUseCalendarColorCompleted, Boolean.FALSE.toString()));
        }

        settingsHelper.setChecked("first_row_bold_completed", settings.bold());
        settingsHelper.setChecked("first_row_use_calendar_color_completed", useGeneralCalendarColorAsDefault);
        settingsHelper.setChecked("first_row_strikethrough_completed", settings.strikeThrough());
        settingsHelper.seekbar("first_row_font_size_completed", settings.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary("first_row_font_completed", String.valueOf(settings.typeface()));
        settingsHelper.colorPickerValue("first_row_color_completed", settings.fontColor());

        boolean useDefaultCache = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, SimpleLayoutSettings.TitleUseDefaultForCompleted, "true"));
        settingsHelper.updateFontColorCompleted(!useDefaultCache && !useGeneralCalendarColorAsDefault);
    }

    /**
     * Loads the general details settings, optionally writes them into the general preferences,
     * then for each variant loads its settings, merges them with the general ones and writes size,
     * color, bold and typeface.
     */
    public void generalDetailSettingsChanged(boolean updateGeneralPreferences) {
        LayoutSettingIdentifier identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).build();
        LayoutElementSettings detailSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);

        // False when only the general size changed, so that the general preferences are not
        // rewritten.
        if (updateGeneralPreferences) {
            settingsHelper.seekbar("second_row_font_size", detailSettings.fontSizeUnscaled());
            settingsHelper.colorPickerValue("second_row_color", detailSettings.fontColor());
            // common
            settingsHelper.listWithValueAsSummary("second_row_font", detailSettings.typeface());
        }


        identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isToday(true).build();
        LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        // The today values are merged with the general details before they are shown, so fields
        // the variant leaves unset can show general values.
        settings.merge(detailSettings, false);

        settingsHelper.seekbar("second_row_font_size_today", settings.fontSizeUnscaled());
        settingsHelper.colorPickerValue("second_row_color_today", settings.fontColor());
        settingsHelper.setChecked("second_row_bold_today", settings.bold());
        settingsHelper.listWithValueAsSummary("second_row_font_today", settings.typeface());


        // fonts for multiday events with failing next action
        identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isNow(true).build();
        // The now variant is loaded, merged and shown in the same way.
        settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(detailSettings, false);

        settingsHelper.seekbar("second_row_font_size_now", settings.fontSizeUnscaled());
        settingsHelper.colorPickerValue("second_row_color_now", settings.fontColor());
        settingsHelper.setChecked("second_row_bold_now", settings.bold());
        settingsHelper.listWithValueAsSummary("second_row_font_now", settings.typeface());


        // for events that start tomorrow
        identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isTomorrow(true).build();
        // The tomorrow variant is loaded, merged and shown in the same way.
        settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(detailSettings, false);

        settingsHelper.seekbar("second_row_font_size_tomorrow", settings.fontSizeUnscaled());
        settingsHelper.colorPickerValue("second_row_color_tomorrow", settings.fontColor());
        settingsHelper.setChecked("second_row_bold_tomorrow", settings.bold());
        settingsHelper.listWithValueAsSummary("second_row_font_tomorrow", settings.typeface());


        // for completed events
        identifier = new BuilderDefault(null).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build();
        // The completed variant adds strikethrough to the same fields.
        settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, identifier);
        settings.merge(detailSettings, false);

        settingsHelper.seekbar("second_row_font_size_completed", settings.fontSizeUnscaled());
        settingsHelper.colorPickerValue("second_row_color_completed", settings.fontColor());
        settingsHelper.setChecked("second_row_strikethrough_completed", settings.strikeThrough());
        settingsHelper.setChecked("second_row_bold_completed", settings.bold());
        settingsHelper.listWithValueAsSummary("second_row_font_completed", settings.typeface());
    }

    /**
     * Convenience overload that also rewrites the general detail preferences.
     */
    public void generalDetailSettingsChanged() {
        generalDetailSettingsChanged(true);
    }

    /**
     * Returns the live list, so changes a caller makes to it affect later dispatch.
     */
    public List<OnPreferenceChangeListener> getAdditionalListener() {
        return additionalPreferenceChangeListener;
    }

    /**
     * Appends to the end of the list; duplicates are not checked, so a listener added twice runs
     * twice.
     */
    public void addAdditionalListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        additionalPreferenceChangeListener.add(onPreferenceChangeListener);
    }
}

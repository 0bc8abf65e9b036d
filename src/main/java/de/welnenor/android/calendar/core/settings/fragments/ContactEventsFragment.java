/*
 * Fills the contact-events preferences for one widget: initSettings inflates the XML, and
 * loadSettings reads the enabled flag, profile-picture choice and source colour, writes them into
 * the matching preferences, and passes the enabled flag to the listener.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class ContactEventsFragment extends BasePreferenceFragment {

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void loadSettings() {
        // Each value falls back to its Constants default when nothing is stored. The colour is
        // parsed with Integer.valueOf, which throws on non-numeric text.
        Boolean contactEventsEnabled = Boolean.valueOf(SettingsManager.getInstance()
                .loadSetting(context, appWidgetId, Settings.ContactEventsEnabled,
                        String.valueOf(Constants.CONTACT_EVENTS_ENABLED)));

        String profilePicturePref = SettingsManager.getInstance()
                .loadSetting(context, appWidgetId, Settings.ContactEventsProfilePictures,
                        String.valueOf(Constants.CONTACT_EVENTS_PROFILE_PICTURE));

        int sourceColor = Integer.valueOf(SettingsManager.getInstance()
                .loadSetting(context, appWidgetId, Settings.ContactEventsSourceColor,
                        String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));

        // Outside the pro version, the shown profile-picture choice is replaced by the
        // free-version default. Nothing is saved here, so the stored value stays.
        if(!Utility.isProVersion(context, appWidgetId)) {
            profilePicturePref = Constants.CONTACT_EVENTS_PROFILE_PICTURE_DEFAULT_FREE_VERSION;
        }

        settingsHelper.checkbox("contact_events_enabled", contactEventsEnabled);
        settingsHelper.list("contact_events_profile_picture", profilePicturePref);
        settingsHelper.colorPicker("contact_events_source_color", sourceColor);
        getListener().setupContactEventsProperties(contactEventsEnabled);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.contact_events_settings);
        loadSettings();
    }
}

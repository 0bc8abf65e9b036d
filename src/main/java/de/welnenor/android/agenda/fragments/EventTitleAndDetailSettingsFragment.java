/*
 * Agenda variant of the core event title-and-details screen. After the base initialization, it
 * removes one color preference when Utility.isProVersion is false.
 */
package de.welnenor.android.agenda.fragments;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import de.welnenor.android.calendar.core.settings.fragments.EventTitleAndDetailsSettingsFragment;
import de.welnenor.android.calendar.core.utility.Utility;

public class EventTitleAndDetailSettingsFragment extends EventTitleAndDetailsSettingsFragment {

    @Override
    public void initSettings() {
        super.initSettings();

        //hide pro settings
        if (!Utility.isProVersion(getContext(), appWidgetId)) {
            PreferenceGroup preferenceCategory = (PreferenceGroup) findPreference("preference_category_id");
            // The key is the fragment's getKey() plus "_color", so a key of "title" would look up
            // "title_color".
            Preference preference = findPreference(this.getKey() + "_color");
            removePlaceholderPreferences(preferenceCategory, preference, false);

        }
    }
}

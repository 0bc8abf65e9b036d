/*
 * Agenda variant of the core event background settings screen, supplying only its XML resource.
 */
package de.welnenor.android.agenda.fragments;

import de.welnenor.android.agenda.R;

public class EventBackgroundSettingsFragment extends de.welnenor.android.calendar.core.settings.fragments.EventBackgroundSettingsFragment {
    @Override
    protected int getSettingsXML() {
        return R.xml.event_background_settings;
    }
}

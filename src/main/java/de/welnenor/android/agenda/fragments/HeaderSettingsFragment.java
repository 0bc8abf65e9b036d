/*
 * Agenda variant of the core header settings screen, supplying only its XML resource.
 */
package de.welnenor.android.agenda.fragments;

import de.welnenor.android.agenda.R;

public class HeaderSettingsFragment extends de.welnenor.android.calendar.core.settings.fragments.HeaderSettingsFragment {

    @Override
    protected int getSettingsXML() {
        return R.xml.header_settings;
    }
}

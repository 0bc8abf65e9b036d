/*
 * Agenda variant of the core day settings fragment that only supplies agenda_inline_days_settings
 * as its inline XML.
 */
package de.welnenor.android.agenda.fragments;

import de.welnenor.android.agenda.R;

public class AgendaDaySettingsFragment extends de.welnenor.android.calendar.core.settings.fragments.AgendaDaySettingsFragment {

    @Override
    protected int getInlineSettingsXML() {
        return R.xml.agenda_inline_days_settings;
    }
}

/*
 * Preference fragment for event details; its initSettings adds no preferences.
 */
package de.welnenor.android.calendar.core.settings.fragments;

public class EventDetailsSettingsFragment extends BasePreferenceFragment {

    @Override
    public void initSettings() {
    }

}

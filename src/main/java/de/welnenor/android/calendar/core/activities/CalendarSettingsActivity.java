/*
 * Contract for a settings screen that keeps and hands out the preference fragment it currently
 * shows.
 */
package de.welnenor.android.calendar.core.activities;

import android.preference.PreferenceFragment;

public interface CalendarSettingsActivity {
  PreferenceFragment getCurrentFragment();

  void setCurrentFragment(PreferenceFragment preferenceFragment);
}

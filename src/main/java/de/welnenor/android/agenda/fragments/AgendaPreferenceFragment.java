/*
 * Agenda variant of the core calendar preference screen. It names the agenda-specific subscreen
 * fragment classes and the XML to inflate. It also wires the timeline_screen preference so that a
 * click opens TimelineSettingsFragment in a new SettingsActivity for the same widget.
 */
package de.welnenor.android.agenda.fragments;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import de.welnenor.android.agenda.R;
import de.welnenor.android.agenda.SettingsActivity;
import de.welnenor.android.calendar.core.settings.fragments.CalendarPreferenceFragment;

public class AgendaPreferenceFragment extends CalendarPreferenceFragment {
    @Override
    public void initSettings() {
        super.initSettings();
        Preference timelineScreen = findPreference("timeline_screen");
        // findPreference returns null when no preference has that key, so the listener is attached
        // only when the screen defines it.
        if (timelineScreen != null) {
            timelineScreen.setOnPreferenceClickListener(timelineSection);
        }
    }

    /**
     * A field initializer runs at construction, so the listener exists before initSettings
     * attaches it.
     */
    Preference.OnPreferenceClickListener timelineSection = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
            // These are the extra keys android.preference.PreferenceActivity reads to open the
            // named fragment directly, without its header list.
            intent.putExtra(":android:show_fragment", TimelineSettingsFragment.class.getName());
            intent.putExtra(":android:no_headers", true);
            startActivity(intent);
            // Returning false reports the click as not consumed to the preference framework.
            return false;
        }
    };

    @Override
    protected Class getTitleAndDetailsSettingsFragment() {
        return EventTitleAndDetailSettingsFragment.class;
    }

    @Override
    protected Class getEventBackgroundFragment() {
        return EventBackgroundSettingsFragment.class;
    }

    @Override
    protected Class getAdvancedSettingsFragment() {
        return AdvancedSettingsFragment.class;
    }

    @Override
    protected int getSettingsXml() {
        return R.xml.agenda_settings;
    }
}

/*
 * Describes one changelog release: a display string for the version, and a map from string
 * resource ids to the kind of change each describes.
 */
package de.welnenor.android.calendar.core.changelog;

import android.content.Context;

import java.util.Map;

public interface Version {

    public enum FeatureType {
        NEW, CHANGE, MAINTENANCE, BUGFIX
    }

    String getVersion(final Context context);
    Map<Integer, FeatureType> getTranslations();
}

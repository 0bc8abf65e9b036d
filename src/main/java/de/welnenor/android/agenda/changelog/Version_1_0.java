/*
 * Describes the changelog entry for version 1.0. The heading carries the release date, formatted
 * with the date format that Utility supplies for the context. One string resource is listed as a
 * new feature.
 */
package de.welnenor.android.agenda.changelog;

import android.content.Context;

import de.welnenor.android.agenda.R;
import de.welnenor.android.calendar.core.changelog.Version;
import de.welnenor.android.calendar.core.changelog.VersionBase;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.LinkedHashMap;
import java.util.Map;

public class Version_1_0  extends VersionBase {

    @Override
    public String getVersion(final Context context) {
        return String.format("Version 1.0 (%s)",
                Utility.getDateFormatForChangelog(context).format(getDate(20, 0, 2021)));
    }

    @Override
    public Map<Integer, Version.FeatureType> getTranslations() {
        // LinkedHashMap keeps the order of put calls, so the changelog shows the entries in the
        // order they are added here.
        Map<Integer, Version.FeatureType> map = new LinkedHashMap<>();
        map.put(R.string.changelog_1_0, Version.FeatureType.NEW);
        return map;
    }
}

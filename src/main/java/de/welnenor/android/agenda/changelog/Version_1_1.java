/*
 * Describes the changelog entry for version 1.1. getVersion builds the heading with the release
 * date, formatted with the changelog date format from Utility. getTranslations lists each
 * changelog string resource with its feature type.
 */
package de.welnenor.android.agenda.changelog;

import android.content.Context;

import de.welnenor.android.agenda.R;
import de.welnenor.android.calendar.core.changelog.Version;
import de.welnenor.android.calendar.core.changelog.VersionBase;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.LinkedHashMap;
import java.util.Map;

public class Version_1_1 extends VersionBase {

    @Override
    public String getVersion(final Context context) {
        return String.format("Version 1.1 (%s)",
                Utility.getDateFormatForChangelog(context).format(getDate(20, 1, 2021)));
    }

    @Override
    public Map<Integer, Version.FeatureType> getTranslations() {
        // Iteration follows insertion order, so the two NEW lines come first, then the CHANGE
        // line, then the bug fixes line.
        Map<Integer, Version.FeatureType> map = new LinkedHashMap<>();
        map.put(R.string.changelog_1_51_1, Version.FeatureType.NEW);
        map.put(R.string.changelog_1_50_1, Version.FeatureType.NEW);
        map.put(R.string.changelog_1_50_0, Version.FeatureType.CHANGE);
        map.put(R.string.changelog_bugfixes, Version.FeatureType.BUGFIX);


        return map;
    }
}

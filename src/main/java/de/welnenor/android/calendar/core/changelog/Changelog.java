/*
 * Builds a styled changelog from the configured Version list and shows it in a dialog. It then
 * records the shown version, so that hasChangelogBeenSeen reports true afterwards. show must run
 * initStyle first, because every append helper applies one of the style fields, which stay null
 * until then. The text accumulates in spannableString on the instance. noNewline records whether
 * the last thing appended was a version title, and the next entry's line break depends on it.
 */
package de.welnenor.android.calendar.core.changelog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Map;

public class Changelog {

    int currentVersion;
    Context context;
    SpannableString spannableString = new SpannableString("");
    /**
     * These are text styles for each part of the changelog, all created in initStyle.
     */
    SettingsManager.LayoutElementSettings versionTitle
            , newFeature
            , hint
            , newLine
            , change
            , maintenance
            , fix
            , content;

    public Changelog(final Context context) {
        this.context = context;
        currentVersion = Utility.getVersionCode(context);
        // Example: version code 1234 becomes 1230. Builds 1230 to 1239 therefore share one "seen"
        // state.
        currentVersion = currentVersion - (currentVersion % 10); //set last digit to 0
    }

    public boolean hasChangelogBeenSeen() {
        // The setting is stored as a string. Integer.valueOf throws NumberFormatException if the
        // stored value is not numeric.
        final int changelogDisplayedForVersion = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.ChangelogDisplayedForVersion , String.valueOf(Constants.UNKNOWN_VERSION)));
        // Using >= means a stored value from a newer rounded version also counts as seen.
        return changelogDisplayedForVersion >= currentVersion;
    }

    private void changelogHasBeenPresented() {
        // The rounded version is stored first. Then all widgets are broadcast an update on a
        // background thread through AsyncTask.
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.ChangelogDisplayedForVersion, String.valueOf(currentVersion)));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Utility.broadcastUpdateAllWidgets(context, true);
            }
        });
    }

    /**
     * This is true right after a version title, so the first entry under it gets a single newline
     * instead of two.
     */
    private boolean noNewline = false;
    public void show() {
        initStyle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Versions appear in the order the configuration returns them. Entries appear in the
        // iteration order of each translations map, whose keys are string resource ids.
        for(final Version version : AppConfigurationProvider.get().getChangelog()) {
            version(version.getVersion(context));
            for(final Map.Entry<Integer, Version.FeatureType> e : version.getTranslations().entrySet()) {
                // A feature type that matches none of the checks, including null, falls to the
                // final else and is shown as a new feature.
                if(e.getValue() == Version.FeatureType.NEW)
                    newFeature(e.getKey());
                else if(e.getValue() == Version.FeatureType.CHANGE)
                    change(e.getKey());
                else if(e.getValue() == Version.FeatureType.MAINTENANCE)
                    maintenance(e.getKey());
                else if(e.getValue() == Version.FeatureType.BUGFIX)
                    fix(e.getKey());
                else
                    newFeature(e.getKey());
            }
            // Three newlines separate one version block from the next.
            divider();
        }



        builder.setTitle(context.getString(R.string.general_changelog));
        builder.setMessage(spannableString)
                .setPositiveButton(context.getString(R.string.general_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Back presses and outside touches do not close the dialog; only the close button does.
        builder.setCancelable(false);
        builder.show();
        // The version is recorded as soon as the dialog is shown, not when it is closed, because
        // builder.show() returns without waiting.
        changelogHasBeenPresented();
    }

    private void divider() {
        // TextUtils.concat keeps the spans of its parts, so the existing styling survives each
        // append.
        spannableString = new SpannableString(TextUtils.concat(spannableString, "\n\n\n"));
    }

    private SettingsManager.LayoutElementSettings createEmptySettings() {
        // Every style starts from empty settings for GeneralLayoutElements.BadgeNow and is then
        // adjusted in initStyle.
        return SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
    }

    private void version(final String version) {
        SpannableString versionSpannable = new SpannableString(version);
        versionTitle.apply(versionSpannable);
        spannableString = new SpannableString(TextUtils.concat(spannableString, versionSpannable));
        // Marks that the next entry directly follows a title.
        setNoNewline(true);
    }

    private SpannableString appendText(SpannableString identifier, int stringResource) {
        SpannableString feature = new SpannableString(context.getString(stringResource));
        content.apply(feature);

        // Example: the first entry under a title is preceded by "\n", and later entries by "\n\n".
        // The break is styled at size 7, so the blank line is shorter.
        SpannableString spLine = new SpannableString(isNoNewline() ? "\n" : "\n\n");
        newLine.apply(spLine);

        // The result is the line break, then the styled label, then the styled text of the
        // resource.
        return new SpannableString(TextUtils.concat(spLine, identifier, feature));
    }
    private void newFeature(int stringResource) {
        SpannableString identifier = new SpannableString(context.getString(R.string.changelog_new) + ": ");
        newFeature.apply(identifier);

        spannableString = new SpannableString(TextUtils.concat(spannableString, appendText(identifier, stringResource)));
        // Later entries in this version get a double line break.
        setNoNewline(false);
    }
    private void hint(final int stringResource) {
        // This adds its own two trailing newlines and leaves noNewline unchanged.
        SpannableString feature = new SpannableString(context.getString(stringResource) +  "\n\n");
        hint.apply(feature);
        spannableString = new SpannableString(TextUtils.concat(spannableString, feature));
    }
    private void change(final int stringResource) {
        SpannableString identifier = new SpannableString(context.getString(R.string.changelog_changed) + ": ");
        change.apply(identifier);

        spannableString = new SpannableString(TextUtils.concat(spannableString, appendText(identifier, stringResource)));
        setNoNewline(false);
    }
    private void maintenance(final int stringResource) {
        SpannableString identifier = new SpannableString(context.getString(R.string.changelog_maintenance) + ": ");
        maintenance.apply(identifier);

        spannableString = new SpannableString(TextUtils.concat(spannableString, appendText(identifier, stringResource)));
        setNoNewline(false);
    }
    private void fix(final int stringResource) {
        SpannableString identifier = new SpannableString(context.getString(R.string.changelog_fix) + ": ");
        fix.apply(identifier);

        spannableString = new SpannableString(TextUtils.concat(spannableString, appendText(identifier, stringResource)));
        setNoNewline(false);
    }
    private void none(final int stringResource) {
        // This uses an empty label, so only the line break and the text are appended. noNewline is
        // left as it is.
        spannableString = new SpannableString(TextUtils.concat(spannableString, appendText(new SpannableString(""), stringResource)));
    }


    /**
     * Titles use the system font color at size 17. Labels use size 14 with a fixed color per kind.
     */
    private void initStyle() {
        final int systemFontColor = Utility.getDefaultSystemFontColor(context);
        versionTitle = createEmptySettings();
        versionTitle.setFontSize(17);
        versionTitle.setFontColor(systemFontColor);
        versionTitle.setBold(true);

        newFeature = createEmptySettings();
        newFeature.setFontSize(14);
        newFeature.setFontColor(Color.rgb(0, 153, 76));
        newFeature.setBold(true);

        hint = createEmptySettings();
        hint.setFontSize(14);
        hint.setFontColor(Color.WHITE);
        hint.setBackgroundColor(Color.rgb(132, 190, 151));
        hint.setBold(false);
        hint.setItalic(false);

        change = createEmptySettings();
        change.setFontSize(14);
        change.setFontColor(Color.rgb(171, 133, 0));
        change.setBold(true);

        maintenance = createEmptySettings();
        maintenance.setFontSize(14);
        maintenance.setFontColor(Color.rgb(51, 153, 255));
        maintenance.setBold(true);

        fix = createEmptySettings();
        fix.setFontSize(14);
        fix.setFontColor(Color.rgb(90, 107, 210));
        fix.setBold(true);

        newLine = createEmptySettings();
        // Only the size is set. This shrinks the line-break text between entries.
        newLine.setFontSize(7);

        content = createEmptySettings();
        content.setFontSize(14);
        // The alpha is 175 out of 255, so entry text is a partly transparent version of the system
        // font color.
        content.setFontColor(Color.argb(175, Color.red(systemFontColor), Color.green(systemFontColor), Color.blue(systemFontColor)));
        content.setBold(false);
    }

    public boolean isNoNewline() {
        return noNewline;
    }

    public void setNoNewline(boolean noNewline) {
        this.noNewline = noNewline;
    }
}

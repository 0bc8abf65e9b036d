/*
 * Decides when to show a rate-the-app dialog and records the user's answer, keeping the status and
 * timestamps in the general settings through SettingsManager. rate() reads the stored status and
 * either shows the dialog once enough hours have passed since the last recorded open, or moves the
 * status along. The dialog buttons call onRateApp, onRateLater or onDontAskAgain, which write a
 * new status and time. rateDone, given the current time, confirms a rating only if enough time
 * passed after the rate click; otherwise it resets to Initialized.
 */
package de.welnenor.android.calendar.core.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RatingManager {
    /**
     * Created on the first getInstance call; appWidgetId keeps the value from that first call,
     * while context is replaced on every call.
     */
    private static RatingManager instance;
    private int appWidgetId;
    private Context context;

    private RatingManager(Context context, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
    }

    public static RatingManager getInstance(Context context, int appWidgetId) {
        if (instance == null)
            instance = new RatingManager(context, appWidgetId);
        // Later settings reads and the dialog use the context from the most recent caller.
        instance.context = context;
        return instance;
    }

    protected static void onRateApp(Context context) {
        // The click time, in epoch milliseconds as text, lets rateDone measure how long the user
        // stayed away.
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppTimeWhenRateClicked, String.valueOf(new Date().getTime())));
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppStatus, AppRateStatus.Rate.toString()));
        try {
            // Opens the store page through a market URI; if no app handles it the exception is
            // swallowed, but the status is already saved as Rate.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getString(R.string.app_package))));
        } catch (ActivityNotFoundException e) {
        }
    }

    protected static void onDontAskAgain(Context context) {
        // Once DontAskAgain is stored, rate() returns false on every later call.
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppLastOpenedDate, String.valueOf(new Date().getTime())));
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppStatus, AppRateStatus.DontAskAgain.toString()));
    }

    protected static void onRateLater(Context context) {
        // Resets the last-opened time, so rate() waits nine hours from this moment before asking
        // again.
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppLastOpenedDate, String.valueOf(new Date().getTime())));
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppStatus, AppRateStatus.RemindMeLater.toString()));
    }

    public void showRateMePopup(final Context context) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onRateApp(context);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            onRateLater(context);
                            break;

                        case DialogInterface.BUTTON_NEUTRAL:
                            onDontAskAgain(context);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The "don't ask again" button is offered only when Utility.isProVersion is true;
            // otherwise only rate and later are available.
            if (Utility.isProVersion(context, appWidgetId))
                builder.setNeutralButton(context.getString(R.string.rate_option_dont_ask_again), dialogClickListener);
            builder.setTitle(context.getString(R.string.rate_title));
            // Not cancelable, so the dialog closes only through a button, and each button records
            // a status.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_star_black_24dp);

            builder.setMessage(context.getString(R.string.rate_description));

            builder.setPositiveButton(context.getString(R.string.rate_option_rate), dialogClickListener);
            builder.setNegativeButton(context.getString(R.string.rate_option_later), dialogClickListener).show();
        } catch (Exception e) {
        }
    }

    // A rating only counts if the user stayed away from the widget for a moment after clicking "rate"
    private boolean isPlausibleRateTime(Date rateClicked, Date now) {
        long datediff = Utility.getDateDiff(rateClicked, now, TimeUnit.MILLISECONDS);
        // Example: a click at 10:00:00.000 and a call at 10:00:03.000 give 3000 ms, which is
        // rejected; 3501 ms or more counts.
        return datediff > 3500L;
    }

    public void rateDone(Date newDate) {
        // Acts only while the status is Rate; any other status leaves the settings untouched.
        if (!getStatus().equals(AppRateStatus.Rate.toString()))
            return;
        // The "-1" default marks a missing click time; Long.valueOf throws NumberFormatException
        // if the stored text is not a number.
        Long rateClickedLong = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.RateAppTimeWhenRateClicked, "-1"));
        if (rateClickedLong.longValue() == -1)
            return;
        Date rateClicked = new Date(rateClickedLong.longValue());
        if (newDate == null)
            return;
        if (isPlausibleRateTime(rateClicked, newDate)) {
            SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppStatus, AppRateStatus.RatingCompleted.toString()));
        } else {
            // An implausible rating goes back to Initialized with last-opened set to now, so the
            // dialog returns after three hours.
            setupInitialize();
        }
    }

    protected String getStatus() {
        // A missing setting reads as NeverAskedBefore.
        String status = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.RateAppStatus, AppRateStatus.NeverAskedBefore.toString());
        return status;
    }

    /**
     * Returns true only when it showed the dialog. NeverAskedBefore moves to Initialized without a
     * dialog, Initialized waits three hours, and RemindMeLater waits nine.
     */
    public boolean rate() {
        String status = getStatus();

        if (status.equals(AppRateStatus.DontAskAgain.toString())) {
            return false;
        }

        if (status.equals(AppRateStatus.RatingCompleted.toString())) {
            return false;
        }

        // Status still Rate means rateDone did not confirm the rating, so the cycle restarts.
        if (status.equals(AppRateStatus.Rate.toString())) {
            setupInitialize();
            return false;
        }

        if (status.equals(AppRateStatus.Initialized.toString())) {

            Date d1 = getLastOpened();

            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            // Example: last opened 08:00 means the dialog appears on the first call after 11:00.
            // Showing it does not update the timestamp; only the buttons do.
            c1.add(Calendar.HOUR, 3);

            if (c1.getTime().getTime() < new Date().getTime()) {
                showRateMePopup(context);
                return true;
            }
            return false;
        }

        if (status.equals(AppRateStatus.RemindMeLater.toString())) {

            Date lastOpened = getLastOpened();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastOpened);
            // Same check as Initialized but with a nine-hour wait, e.g. last opened 08:00 shows
            // after 17:00.
            calendar.add(Calendar.HOUR, 9);

            if (calendar.getTime().getTime() < new Date().getTime()) {
                showRateMePopup(context);
                return true;
            }
            return false;
        }

        if (status.equals(AppRateStatus.NeverAskedBefore.toString())) {
            // The first call only starts the three-hour wait; no dialog is shown yet.
            setupInitialize();
        }

        return false;
    }

    private void setupInitialize() {
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppStatus, AppRateStatus.Initialized.toString()));
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppLastOpenedDate, String.valueOf(new Date().getTime())));
    }

    private Date getLastOpened() {
        // A missing timestamp is stored as now and returned, so the wait begins at the first read.
        Long lastOpenedLong = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.RateAppLastOpenedDate, "-1"));
        if (lastOpenedLong.longValue() == -1) {
            Date now = new Date();
            SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.RateAppLastOpenedDate, String.valueOf(now.getTime())));
            return now;
        } else
            return new Date(lastOpenedLong.longValue());
    }
}

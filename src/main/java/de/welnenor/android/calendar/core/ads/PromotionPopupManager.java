/*
 * Decides whether the upgrade promotion screen is due and opens it for users without the pro
 * version. The due time comes from two stored settings: the last popup time plus an extension
 * period, or, if the popup was never shown, the first open time plus the test phase. That time is
 * cached in the singleton and recomputed lazily from settings whenever the cache holds 0. A
 * successful show saves the current time and resets the cache, which forces the next check to
 * count from that show.
 */
package de.welnenor.android.calendar.core.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.welnenor.android.calendar.core.promotion.PromotionPopupActivity;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PromotionPopupManager {
    /**
     * Default handed to the settings loader; it parses to 0, which the code below treats as "not
     * stored".
     */
    public static String NO_VALUE_FROM_DB = "0";

    private static PromotionPopupManager instance;
    /**
     * Due time in epoch milliseconds; 0 means not loaded yet or not determinable.
     */
    private long nextPopupInMillis = 0;

    private PromotionPopupManager() {
    }

    public static PromotionPopupManager getInstance() {
        if (instance == null) {
            instance = new PromotionPopupManager();
        }
        return instance;
    }

    private boolean hasToShowPromotionPopup(Context context) {
        if (nextPopupInMillis != 0) {
            if (nextPopupInMillis < new Date().getTime()) {
                return true;
            } else {
                return false;
            }
        } else {
            //not yet loaded from db
            nextPopupInMillis = getDateForNextPromotionPopup(context);
            //check for errors and not show
            if (nextPopupInMillis != 0) {
                if (nextPopupInMillis < new Date().getTime()) {
                    return true;
                } else {
                    return false;
                }
            } else { //if for some reason could not get the lastshown or first open time, don't show
                return false;
            }
        }
    }

    /**
     * Returns 0 when neither date is stored or a stored value cannot be parsed, and a 0 result
     * keeps the popup hidden. For example, a last shown time of 1,000,000 ms with a 3-day
     * extension gives 1,000,000 + 259,200,000 = 260,200,000 ms.
     */
    private long getDateForNextPromotionPopup(Context context) {
        long returnValue = 0;
        try {
            //first check the date the popup was last shown
            Long lastShown = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralLastPromotionPopupDate, NO_VALUE_FROM_DB));
            if (lastShown != 0) {
                returnValue = lastShown + TimeUnit.DAYS.toMillis(Constants.TEST_PHASE_EXTENSION_TIME_FOR_POPUP_IN_DAYS);
            } else {
                Long firstOpen = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralFirstOpenDate, NO_VALUE_FROM_DB));
                if (firstOpen != 0) {
                    returnValue = firstOpen + TimeUnit.DAYS.toMillis(Constants.TEST_PHASE_IN_DAYS);
                }
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    public boolean showPromotionPopup(Context context, int color) {
        // Pro users never see the popup, and no due-time check or settings write happens for them.
        if (Utility.isProVersion(context, color))
            return false;
        boolean show = hasToShowPromotionPopup(context);
        if (show) {
            // Saved before the screen starts so that the next due time is measured from now.
            updateTimeForNextPopup(context);
            startPromotionPopupIntent(context);
        }
        // The close-system-dialogs broadcast is sent only after a show and only on API 30 or
        // lower.
        if (show == true && Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R)
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        return show;
    }

    //Save the current time as the date the popup was last shown
    private void updateTimeForNextPopup(Context context) {
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.GeneralLastPromotionPopupDate, String.valueOf(new Date().getTime())));
        // Resetting the cache makes the next check reload from settings and add the extension to
        // the time just saved.
        nextPopupInMillis = 0;
    }

    private void startPromotionPopupIntent(Context context) {
        Intent intent = new Intent(context, PromotionPopupActivity.class);
        // NEW_TASK lets the screen start from a non-activity context, and CLEAR_TASK clears the
        // task it opens into first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}

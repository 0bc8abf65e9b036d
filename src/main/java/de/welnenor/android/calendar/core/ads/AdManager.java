/*
 * Keeps at most one preloaded rewarded video ad in static state shared across the app and plays it
 * on demand. A load call clears the held ad and fills it asynchronously once the ad SDK reports
 * success, so show only plays something after that callback has fired. Each show consumes the ad,
 * so callers must load again before the next show. The full-screen callback stored here is
 * attached to the ad at show time, so it must be set before show to take effect.
 */
package de.welnenor.android.calendar.core.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import de.welnenor.android.calendar.core.R;

public class AdManager {
    /**
     * Attached to each ad just before it is shown; may be null.
     */
    private static FullScreenContentCallback callback;
    private static RewardedAd rewardedAd;

    public static void loadRewardedVideoAd(Context context) {
        loadRewardedVideoAd(context, context.getString(R.string.reward_video_ad_unit_id));
    }

    public static void loadRewardedVideoAd(Context context, String adUnitId) {
        // Cleared first so a show that arrives while this request is pending finds nothing rather
        // than an ad from an earlier load.
        rewardedAd = null;
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }
        });
    }

    public static void show(Activity context, boolean showMessage, OnUserEarnedRewardListener onRewardedListener) {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(callback);
            rewardedAd.show(context, onRewardedListener);
            // The ad is single-use; dropping it makes later shows fall through until a new load
            // completes.
            rewardedAd = null;
        } else if (showMessage) {
            // Without a loaded ad the user is told to wait only when showMessage is true;
            // otherwise the call does nothing.
            Toast.makeText(context, context.getString(R.string.promotion_ad_need_load), Toast.LENGTH_LONG).show();
        }
    }

    public static void show(Activity context, OnUserEarnedRewardListener onRewardedListener) {
        show(context, true, onRewardedListener);
    }

    public static FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public static void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }
}

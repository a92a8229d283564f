// Stand-in for the Google Mobile Ads SDK (not served): a rewarded ad that grants a reward only through grantRewardForTest().
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    /**
     * There is one static slot for all instances, so showing a second ad replaces the first
     * callback.
     */
    private static RewardedAdCallback showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        // Loading never fails here.
        handler.post(callback::onRewardedAdLoaded);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(0));
            return;
        }
        loaded = false;
        showing = callback;
        handler.post(callback::onRewardedAdOpened);
    }

    public static void grantRewardForTest() {
        RewardedAdCallback callback = showing;
        if (callback == null)
            return;
        showing = null;
        callback.onUserEarnedReward(new RewardItem() {
            public String getType() {
                return "reward";
            }

            public int getAmount() {
                return 1;
            }
        });
        callback.onRewardedAdClosed();
    }

    public static void closeForTest() {
        RewardedAdCallback callback = showing;
        showing = null;
        if (callback != null)
            callback.onRewardedAdClosed();
    }
}

// Stand-in for the Google Mobile Ads SDK (not served): rewarded-ad load callbacks, no-ops.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}

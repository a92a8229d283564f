/*
 * Drives two Google Mobile Ads units for MainActivity. Both ads are requested as soon as the
 * object is built, and each is requested again after use so one can be ready next time. The
 * rewarded path runs show_RewordsAD, then onUserEarnedReward calls MainActivity.run_ad_request;
 * closing the ad loads the next one. The interstitial path first opens
 * InterstitialAdScreenActivity, then shows the ad only if it has loaded.
 */
package com.lanbenia.mov;

import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The ads behind MainActivity.myAdMob. A rewarded ad unlocks the action that
 * IO_Functions.adMob_Premium.ad_request_type names; only a granted reward runs it.
 */
public class MyAdMob {

    private final MainActivity mActivity;
    private RewardedAd mRewardedAd;
    private final InterstitialAd mInterstitialAd;

    public MyAdMob(MainActivity activity) {
        mActivity = activity;
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        load_RewordsAD();
    }

    private void load_RewordsAD() {
        mRewardedAd = new RewardedAd(mActivity, "ca-app-pub-3940256099942544/5224354917");
        // The plain load callback ignores the load result; show_RewordsAD checks isLoaded instead.
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback());
    }

    public void show_RewordsAD() {
        if (!mRewardedAd.isLoaded()) {
            MainActivity.showToast(mActivity.getString(R.string.ad_message_no_internet));
            // With no ad ready, the user gets the toast and a fresh request starts, so a later tap
            // can succeed.
            load_RewordsAD();
            return;
        }
        mRewardedAd.show(mActivity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // Only a granted reward reaches the pending request; closing the ad early skips
                // this call.
                mActivity.run_ad_request();
            }

            @Override
            public void onRewardedAdClosed() {
                // A RewardedAd object is used for one show, so a new one is created and loaded for
                // the next request.
                load_RewordsAD();
            }
        });
    }

    public void show_InterstitialAd() {
        mActivity.startActivity(new Intent(mActivity, InterstitialAdScreenActivity.class));
        // The screen activity starts even when no ad has loaded; a new request is then made either
        // way.
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

// Stand-in for the Google Mobile Ads SDK (not served): the reward given to the user.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}

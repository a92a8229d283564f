/*
 * Drives MainActivity through the premium dialog that guards the recordings menu item, and through
 * the tap counter that opens InterstitialAdScreenActivity. Both tests start from startApp and look
 * for launched screens with started(). The first test changes connectivity through the shadow
 * ConnectivityManager and its registered callbacks, so the gate sees the connection go and come
 * back. The second counts sort taps until the interstitial intent appears, then runs that screen's
 * timer.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lanbenia.mov.Recording.RecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The premium gate in front of a menu action, and the interstitial after every 32nd counted tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest extends AppTest {

    @Test
    public void gatedActionRunsOnlyAfterTheRewardNotOnCancelOfflineOrAClosedAd() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.main_recordings);
        // Cancel in the premium dialog starts nothing and leaves the menu ready for the offline
        // attempt.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info and every registered callback are both told the connection is
        // gone, so the app reads offline whichever one it checks.
        shadowOf(network).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onLost(ShadowNetwork.newInstance(1));
        shadowOf(main).clickMenuItem(R.id.main_recordings);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.ad_message_no_internet), ShadowToast.getTextOfLatestToast());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        shadowOf(main).clickMenuItem(R.id.main_recordings);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The ad closes without granting its reward, so RecorderActivity must not start.
        RewardedAd.closeForTest();
        idle();
        assertNull(started(main, RecorderActivity.class));

        shadowOf(main).clickMenuItem(R.id.main_recordings);
        // watchAd grants the reward, the only path in this test that opens the recordings screen.
        watchAd();
        assertNotNull(started(main, RecorderActivity.class));
    }

    @Test
    public void every32ndCountedTapShowsTheInterstitialScreenForTwoSeconds() {
        MainActivity main = startApp();
        View sort = main.tabFragment1.view.findViewById(101);
        Intent ad = null;
        int taps = 0;
        // Two rounds, each resetting ad and taps: at the 32nd click taps is 31 in the body, the
        // update makes it 32, and the loop stops because ad is set. Round two reaching 32 again
        // shows the count restarts after each ad; the cap of 40 ends a round in which no ad comes.
        for (int round = 0; round < 2; round++)
            for (ad = null, taps = 0; ad == null && taps < 40; taps++) {
                sort.performClick();
                ad = started(main, InterstitialAdScreenActivity.class);
            }
        assertEquals(32, taps);

        InterstitialAdScreenActivity screen = Robolectric.buildActivity(InterstitialAdScreenActivity.class, ad).setup().get();
        // After 1900 ms the screen is still open; 100 ms more reaches 2000 ms and it finishes,
        // which pins the delay to two seconds.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }
}

/*
 * Shows a short countdown and then closes itself. A Timer updates the number every 400 ms while a
 * main-thread Handler finishes the activity after 2 seconds. onDestroy cancels the timer so that
 * no ticks outlive the screen.
 */
package com.lanbenia.mov;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdScreenActivity extends AppCompatActivity {

    static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setup_Orientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad_screen);

        textView = findViewById(R.id.textView);
        start_Timer();
        waitToFinish();
    }

    /**
     * The Handler is created on the main thread in onCreate, so finish runs there 2000 ms later.
     * Ticks at 0, 400, 800, 1200 and 1600 ms show 5 down to 1, and one more may show 0 before the
     * screen closes.
     */
    private void waitToFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    TextView textView;
    /**
     * Starts at 5 and drops by one per tick, with no lower bound.
     */
    int countdown=5;
    Timer timer;
    private void start_Timer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // countdown is read and decremented only on the UI thread, so the timer thread
                        // never touches it directly.
                        textView.setText(""+countdown);
                        countdown--;
                    }
                });
            }
        },0,400);
    }

    /**
     * Cancelling stops the timer's thread, so no ticks keep posting to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    public static void Close() {
    }

    private void setup_Orientation() {
        try
        {
            setRequestedOrientation(MainActivity.currentRotation);
        }
        catch (Exception e)
        {
        }
    }

}

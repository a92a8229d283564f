/*
 * Shows a splash layout and closes itself once MainActivity reports that it has started. onCreate
 * registers a listener whose callback finishes this activity one second later. The static self
 * reference lets end() finish the splash from anywhere.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public static Activity self = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.activity_splash);

        MainActivity.setOnStartListener(new MainActivity.OnStartListener() {
            @Override
            public String OnStart() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener and reference are cleared only if they still belong to this instance, so an
        // older instance being destroyed cannot undo a newer one's registration.
        if (self == this) {
            self = null;
            MainActivity.setOnStartListener(null);
        }
        super.onDestroy();
    }

    public static void end(){
        if (self!=null){
            self.finish();
        }
    }

}

package com.lanbenia.mov;

import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 * Shows a joke while the chosen server loads. TabFragment3 and AnyCast set ready to 1 when the
 * video plays and to 2 when it fails; either closes the screen.
 */
public class JoksActivity extends AppCompatActivity {

    public static volatile int ready = 0;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception e) {
        }
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joks);
        ready = 0;

        String[] jokes = getResources().getStringArray(R.array.joks);
        IO_Functions.mPreferences.setPreference_jokes_version(String.valueOf(jokes.length));
        ((TextView) findViewById(R.id.textView_joke)).setText(jokes[new Random().nextInt(jokes.length)]);
        final CheckBox hide = findViewById(R.id.checkBox_joks_hide);
        hide.setOnCheckedChangeListener((buttonView, isChecked) -> IO_Functions.mPreferences.setPreference_jokes_show(!isChecked));

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready != 0)
                    finish();
                else
                    handler.postDelayed(this, 200);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called instead of the screen while jokes are hidden: when the jokes shipped with the app
     * change, showing them is turned on again.
     */
    public static void getVersion() {
        String version = String.valueOf(MovApplication.getAppContext().getResources().getStringArray(R.array.joks).length);
        if (!version.equals(IO_Functions.mPreferences.getPreference_jokes_version())) {
            IO_Functions.mPreferences.setPreference_jokes_version(version);
            IO_Functions.mPreferences.setPreference_jokes_show(true);
        }
    }
}

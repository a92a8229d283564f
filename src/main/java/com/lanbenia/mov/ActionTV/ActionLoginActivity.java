/*
 * Gates entry to the action section behind an access code that is checked against a list of codes
 * downloaded over HTTPS, one code per line. On creation, a previously saved code is rechecked in
 * the background; if it is still listed, ActionActivity is opened and this activity finishes, and
 * otherwise the login form stays on screen. Pressing OK locks the form, arms a 60-second time-out
 * on a Handler and starts a worker thread that compares each downloaded line with the entered
 * code. A match saves the code, enables action notifications and moves on. A miss restores the
 * form with an error and disables notifications.
 */
package com.lanbenia.mov.ActionTV;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.IO_Functions;
import com.lanbenia.mov.LanguageButton.LanguageButton;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ActionLoginActivity extends AppCompatActivity {

    EditText editText_code;
    Button button_ok;
    ProgressBar progressBar_wait;
    TextView textView_login_failed;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale and theme are applied before super.onCreate so that the layout inflated below
        // picks up both the language and the theme.
        setup_Locale();
        setTheme(MainActivity.mThemeID);

        String temp_code = IO_Functions.mPreferences.getPreference_action_login_code();
        // The saved-code check runs on its own thread, so the form below is still built and shown;
        // a later match finishes this activity from that thread.
        if (!temp_code.isEmpty()) { check_on_start(temp_code); }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_login);

        // The catch absorbs the exception raised when the current theme provides no support action
        // bar.
        try {
            setTitle(getString(R.string.navleft_actoion));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {}

        setup_views();
        setup_views_actions();
    }

    /**
     * Applies the stored rotation, then finds MainActivity.language in textLanguagesValue and
     * switches resources to the locale at the same index of localeCodes. If no entry matches, the
     * configuration is left unchanged.
     */
    private void setup_Locale() {
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception ex) {}

        // The two arrays are parallel. For example, if language equals textLanguagesValue[2], the
        // locale is built from localeCodes[2] in lower case.
        for (int i = 0; i < LanguageButton.language_count; i++) {
            if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                resources.updateConfiguration(configuration, metrics);
                break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setup_views() {
        editText_code = (EditText) findViewById(R.id.editText_code);
        button_ok = (Button) findViewById(R.id.button_ok);
        progressBar_wait = (ProgressBar) findViewById(R.id.progressBar_wait);
        textView_login_failed = (TextView) findViewById(R.id.textView_login_failed);
    }

    private void setup_views_actions() {
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_login(editText_code.getText().toString());
            }
        });
    }

    private void action_login(final String code) {

        try {
            // Disabling the button and the field stops a second request from starting while one is
            // pending.
            button_ok.setEnabled(false);
            editText_code.setEnabled(false);
            textView_login_failed.setVisibility(View.GONE);
            progressBar_wait.setVisibility(View.VISIBLE);

            // The Handler is created during a click on the main thread, so the delayed runnable
            // runs on the main looper.
            handler = new Handler();
            // After 60000 ms the form is re-enabled and the time-out text is shown, unless the
            // failure branch has already removed this callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //Do something after 60s
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar_wait.setVisibility(View.GONE);
                            button_ok.setEnabled(true);
                            editText_code.setEnabled(true);
                            textView_login_failed.setText(getString(R.string.action_login_time_out));
                            textView_login_failed.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 60000);

            new Thread(new Runnable() {
                public void run() {
                    // Any network or read exception is swallowed here, so the form stays disabled
                    // until the 60-second time-out re-enables it.
                    try {

                        String url = getString(R.string.login_codes_files);
                        URL website;
                        boolean success = false;

                        website = new URL(url);
                        HttpsURLConnection connection = (HttpsURLConnection) website.openConnection();
                        connection.setConnectTimeout(60000);
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            // Matching is exact, so a code that differs only in case or
                            // surrounding spaces fails.
                            if (inputLine.equals(code)) {
                                success = true;
                                break;
                            }
                        }
                        in.close();

                        // An empty code can equal a blank line in the list. The isEmpty test
                        // rejects that case, so "" never logs in.
                        if (!code.isEmpty() && success) {

                            startActivity(new Intent(MovApplication.getAppContext(), ActionActivity.class));
                            // The code is stored only after a successful check, which lets
                            // check_on_start retry it on later launches.
                            IO_Functions.mPreferences.setPreference_action_login_code(code);
                            IO_Functions.enable_action_fcm_notifications();
                            finish();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // the answer arrived, so the pending time-out must not overwrite it
                                    handler.removeCallbacksAndMessages(null);
                                    progressBar_wait.setVisibility(View.GONE);
                                    button_ok.setEnabled(true);
                                    editText_code.setEnabled(true);
                                    textView_login_failed.setText(getString(R.string.action_login_failed));
                                    textView_login_failed.setVisibility(View.VISIBLE);
                                }
                            });
                            // This runs on the worker thread, right after the UI update has been
                            // posted.
                            IO_Functions.disable_action_fcm_notifications();
                        }

                    } catch (Exception e) {}
                }
            }).start();

        } catch (Exception ex) {}
    }

    /**
     * Repeats the download and match from action_login without touching any views and without
     * saving the code again. An exception ends the thread with no effect.
     */
    private void check_on_start(final String temp_code) {

        new Thread(new Runnable() {
            public void run() {
                try {

                    String url = getString(R.string.login_codes_files);
                    URL website;
                    boolean success = false;

                    website = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) website.openConnection();
                    connection.setConnectTimeout(60000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        if (inputLine.equals(temp_code)) {
                            success = true;
                            break;
                        }
                    }
                    in.close();

                    if (!temp_code.isEmpty() && success) {
                        startActivity(new Intent(MovApplication.getAppContext(), ActionActivity.class));
                        IO_Functions.enable_action_fcm_notifications();
                        finish();
                        return;
                    }
                    // Reached only when the saved code is empty or no longer appears in the list.
                    IO_Functions.disable_action_fcm_notifications();
                } catch (Exception e) {}
            }
        }).start();
    }
}

/*
 * Builds a live-TV home screen whose content and settings come from four plain-text HTTPS
 * resources. onCreate starts three background downloads, for a news ticker, a line-based settings
 * message and a three-character button mask, and setup_views starts a fourth for slideshow image
 * URLs. Each download posts its results to the UI thread with runOnUiThread, and getMessage also
 * saves playlist and app links into the default SharedPreferences, which the locally, world and
 * sport buttons read when tapped. The category buttons open CategoryActivity for request 200, and
 * onActivityResult forwards the url and title it returns to ContentActivity. The slideshow moves
 * through up to twelve ViewFlipper slides using one Timer, and onDestroy cancels that Timer.
 */
package com.lanbenia.mov.ActionTV;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanbenia.mov.FileOpenedActivity;
import com.lanbenia.mov.IO_Functions;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;
import com.lanbenia.mov.TagLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity that relies on activity_action providing every view id looked up below. This includes
 * twelve imageView_n / radio n pairs and a ViewFlipper whose child order matches those slot
 * numbers.
 */
public class ActionActivity extends AppCompatActivity {

    /**
     * Banner view found in setup_banner_ad; the ad listener reuses it to request a new ad after
     * one is closed.
     */
    private AdView mAdView;
    /**
     * Static, so it is shared by every instance and can be reached from the static
     * show_admob_interstitial_ad without an activity reference.
     */
    private static InterstitialAd mInterstitialAd;

    private ArrayList<String> file_Lines = new ArrayList<>();
    /**
     * Lines of the news ticker. getNews fills this list off the UI thread and joins it into
     * textView_news.
     */
    private ArrayList<String> file_lines_news = new ArrayList<>();
    /**
     * Slideshow image URLs, one per line, in display order; blank lines are skipped when slots are
     * assigned.
     */
    private ArrayList<String> file_lines_slide_show = new ArrayList<>();
    /** The slideshow's timer, cancelled in onDestroy. */
    private Timer slideShowTimer;

    /**
     * Public and static so other classes can read it without an instance. It is rewritten on every
     * onCreate to a file path inside the app-specific external files directory.
     */
    public static String update_sd_path = "";

    /**
     * The order of steps matters here. Orientation and theme are applied before super.onCreate and
     * setContentView, because a theme set later does not affect the window that has already been
     * built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reads MainActivity.currentRotation, so this screen opens in whatever orientation the
        // main screen last recorded.
        setup_Orientation();
        // setTheme must come before super.onCreate and before the layout is inflated, or the views
        // are styled with the manifest theme instead.
        setTheme(MainActivity.mThemeID);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_action);

        // getSupportActionBar returns null when the theme has no action bar. The catch then
        // absorbs the NullPointerException, and the screen opens without an up arrow instead of
        // crashing.
        try {

            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);

        } catch (Exception f) {
        }

        // Forces right-to-left layout on the root view, whatever the device locale is, so the
        // button rows and slideshow controls are mirrored.
        ViewCompat.setLayoutDirection(findViewById(R.id.main_layout), ViewCompat.LAYOUT_DIRECTION_RTL);

        // getExternalFilesDir(null) is converted to a string through concatenation, and the apk
        // file name is appended after a slash.
        update_sd_path = getExternalFilesDir(null) + "/action_tv_arabic.apk";

        // Each of these three calls starts a thread and returns at once. The Runnables those
        // threads post with runOnUiThread are queued behind onCreate, so they run only after
        // setup_views has wired the views they update.
        getNews();
        getMessage();
        get_buttons_settings();
        setup_views();
        setup_admob();
    }

    /**
     * Attaches click handlers to every home button and to the news ticker, then starts the
     * slideshow download. It must run after setContentView, because each findViewById here assumes
     * the view exists.
     */
    private void setup_views() {

        // The three playlist buttons (locally, world, sport) go through action_* methods, which
        // read the links saved by getMessage instead of fixed URLs.
        findViewById(R.id.button_locally).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_locally();
            }
        });

        findViewById(R.id.button_world).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_world();
            }
        });

        findViewById(R.id.button_sport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_sport();
            }
        });

        // Series, movies and more all open CategoryActivity with request code 200. They differ
        // only in the root URL and title taken from StaticStrings and string resources, and the
        // choice made there comes back through onActivityResult.
        findViewById(R.id.button_series).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActionActivity.this, CategoryActivity.class);
                intent.putExtra("url", StaticStrings.getUri_root_series());
                intent.putExtra("title", getString(R.string.act_title_root_series));
                startActivityForResult(intent, 200);
            }
        });

        findViewById(R.id.button_movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActionActivity.this, CategoryActivity.class);
                intent.putExtra("url", StaticStrings.getUri_root_movies());
                intent.putExtra("title", getString(R.string.act_title_root_movies));
                startActivityForResult(intent, 200);
            }
        });

        findViewById(R.id.button_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActionActivity.this, CategoryActivity.class);
                intent.putExtra("url", StaticStrings.getUri_root_more());
                intent.putExtra("title", getString(R.string.act_title_root_more));
                startActivityForResult(intent, 200);
            }
        });

        // This button skips the category step and opens ContentActivity directly with a fixed URL
        // and title, using the same request code 201 that onActivityResult leaves unhandled.
        findViewById(R.id.button_ramadan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActionActivity.this, ContentActivity.class);
                intent.putExtra("url", "https://videos.example/m3u/arabic/drama/series/ramadan_2019");
                intent.putExtra("title", "رمضان 2019");
                startActivityForResult(intent, 201);
            }
        });

        // Opens the dialog that offers the WhatsApp and Facebook contact options.
        findViewById(R.id.button_requests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_requests();
            }
        });

        // Declared final so the anonymous click listener below can capture it.
        final TextView textView_news = findViewById(R.id.textView_news);
        textView_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the ticker between one line and 1000 lines. Any maxLines value other
                // than 1 counts as expanded, so if the layout starts with a different value, the
                // first tap collapses the ticker.
                int lines = textView_news.getMaxLines();
                if (lines == 1) {
                    textView_news.setMaxLines(1000);
                    textView_news.setSingleLine(false);
                } else {
                    textView_news.setMaxLines(1);
                    textView_news.setSingleLine(true);
                }
            }
        });

        // Starts the slideshow download last. The download's UI Runnable later calls
        // load_SlideShow, which attaches its own listeners to the radio buttons and arrows.
        setup_SlideShow();
    }

    /**
     * Opens FileOpenedActivity with a display name, a password extra and the saved locally link.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
     * one, and this is the only playlist action that sets it.
     */
    private void action_locally() {

        try {

            Intent intent = new Intent(ActionActivity.this, FileOpenedActivity.class);
            intent.putExtra("add_name", getString(R.string.act_uri_name_locally));
            intent.putExtra("password", "YOUR_PLAYLIST_PASSWORD");
            // Returns the last link saved by getMessage, or StaticStrings' default if no settings
            // message has been stored yet.
            intent.putExtra("add_url", getPreference_m3u_locally_link());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Any exception from startActivity or from building the extras is swallowed, so a
            // failed launch leaves the user on this screen without feedback.
            startActivity(intent);

        } catch (Exception ef) {
        }
    }

    /**
     * Same launch as action_locally, but with the world name and link and without the
     * reorder-to-front flag.
     */
    private void action_world() {

        try {

            Intent intent = new Intent(ActionActivity.this, FileOpenedActivity.class);
            intent.putExtra("add_name", getString(R.string.act_uri_name_world));
            intent.putExtra("password", "YOUR_PLAYLIST_PASSWORD");
            intent.putExtra("add_url", getPreference_m3u_world_link());
            startActivity(intent);

        } catch (Exception ef) {
        }
    }

    /**
     * Same launch as action_world, using the sport name and the saved sport link.
     */
    private void action_sport() {

        try {

            Intent intent = new Intent(ActionActivity.this, FileOpenedActivity.class);
            intent.putExtra("add_name", getString(R.string.act_uri_name_sport));
            intent.putExtra("password", "YOUR_PLAYLIST_PASSWORD");
            intent.putExtra("add_url", getPreference_m3u_sport_link());
            startActivity(intent);

        } catch (Exception ef) {
        }
    }

    /**
     * Handles only request 200 with RESULT_OK, the category pick. Cancelled results and request
     * 201 from ContentActivity fall through with no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            try {
                // data is expected to carry "url" and "title" extras. If data is null, the
                // NullPointerException is caught and nothing opens.
                String url = data.getStringExtra("url");
                String title = data.getStringExtra("title");

                Intent intent = new Intent(ActionActivity.this, ContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                // Forwards the chosen category to ContentActivity under request 201, which this
                // method ignores when it returns.
                startActivityForResult(intent, 201);

            } catch (Exception o3) {
            }
        }
    }

    public void getMessage() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                URL url;
                HttpsURLConnection urlConnection;

                try {

                    // The URL comes from StaticStrings, so changing the source of the settings
                    // message is done there, not in this method.
                    url = new URL(StaticStrings.getUri_online_message());

                    urlConnection = (HttpsURLConnection) url.openConnection();
                    // 60000 ms, so a silent host can hold this thread for up to a minute before
                    // connecting fails.
                    urlConnection.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Cleared after the connection opens, so a reload replaces the previous lines
                    // instead of appending. If getInputStream throws, the old lines stay in the
                    // list.
                    file_Lines.clear();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        file_Lines.add(line);
                    }

                    reader.close();

                    // Each save is guarded by the line count, so a short response updates only the
                    // keys it reaches. A three-line response writes the first three keys and
                    // leaves world and sport at their stored values.
                    if (file_Lines.size() > 0)
                        setPreference_app_external_link(file_Lines.get(0));

                    if (file_Lines.size() > 1)
                        setPreference_this_app_external_link(file_Lines.get(1));

                    if (file_Lines.size() > 2)
                        setPreference_m3u_locally_link(file_Lines.get(2));

                    if (file_Lines.size() > 3)
                        setPreference_m3u_world_link(file_Lines.get(3));

                    if (file_Lines.size() > 4)
                        setPreference_m3u_sport_link(file_Lines.get(4));

                    // The TextView must be changed on the main thread, so the text update is
                    // posted there while the preference writes above stay on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final TextView textView = findViewById(R.id.textView_message);

                            String message = "";
                            // With five lines or fewer, the message view is neither filled nor
                            // hidden, and keeps whatever visibility the layout or an earlier load
                            // gave it.
                            if (file_Lines.size() > 5) {

                                for (int i = 5; i < file_Lines.size(); i++) {
                                    try {
                                        message += file_Lines.get(i) + "\n";
                                    } catch (Exception ex) {
                                    }
                                }

                                // \p{C} removes control and format characters, including the
                                // newlines appended above, before the emptiness check. Lines ""
                                // and " " build "\n \n", which becomes " " and trims to "", so the
                                // view is hidden instead of showing blank lines.
                                if (!message.replaceAll("\\p{C}", "").trim().isEmpty()) {
                                    textView.setText(message);
                                    textView.setVisibility(View.VISIBLE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Downloads the news ticker on a new thread and shows every line of the response joined with
     * newlines. An empty or whitespace-only response hides the ticker, and a failed download
     * leaves it unchanged.
     */
    public void getNews() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                URL url;
                HttpsURLConnection urlConnection = null;

                try {

                    // Uses the same fetch-then-post pattern as getMessage, but the URL comes from
                    // StaticStrings.getUri_online_news().
                    url = new URL(StaticStrings.getUri_online_news());


                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Cleared only once the stream is open, so a failed reload keeps the previous
                    // news in the list.
                    file_lines_news.clear();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        file_lines_news.add(line);
                    }

                    reader.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final TextView textView = findViewById(R.id.textView_news);

                            String message = "";
                            // No lines are skipped here, unlike getMessage, so the whole response
                            // becomes the ticker text.
                            for (int i = 0; i < file_lines_news.size(); i++) {

                                try {
                                    message += file_lines_news.get(i) + "\n";
                                } catch (Exception ex) {
                                }
                            }

                            // The same control-character strip and trim as getMessage decides
                            // visibility. A response of only newlines produces a GONE ticker.
                            if (!message.replaceAll("\\p{C}", "").trim().isEmpty()) {
                                textView.setText(message);
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Inflates act_main_menu and attaches listeners directly to two items. Both ids must exist in
     * that menu, because findItem returns null for a missing id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.act_main_menu, menu);

        MenuItem item = menu.findItem(R.id.item_notification);
        // Returning true from the item listener consumes the click, so onOptionsItemSelected is
        // not called for this item.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                action_notification();
                return true;
            }
        });

        // Reload repeats three of the onCreate downloads, each on a fresh thread. The slideshow is
        // not fetched again, so its Timer and images stay as they were.
        MenuItem item2 = menu.findItem(R.id.item_reload);
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                getNews();
                getMessage();
                get_buttons_settings();

                return true;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    private void setPreference_app_external_link(String app_external_link) {

        SharedPreferences.Editor editor = null;

        try {
            editor = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this).edit();
        } catch (Exception e) {
        }

        if (editor != null) {
            editor.putString("app_external_link", app_external_link);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so it does not block the worker thread it is called from.
            editor.apply();
        }
    }

    /**
     * Returns the saved locally playlist link, or StaticStrings.getUri_locally() when the key is
     * absent or the preferences object could not be obtained.
     */
    private String getPreference_m3u_locally_link() {

        SharedPreferences sh = null;

        try {
            sh = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this);
        } catch (Exception e) {
        }

        if (sh != null)
            return sh.getString("m3u_locally_link", StaticStrings.getUri_locally());
        else
            return StaticStrings.getUri_locally();
    }

    private void setPreference_m3u_locally_link(String m3u_locally_link) {

        SharedPreferences.Editor editor = null;

        try {
            editor = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this).edit();
        } catch (Exception e) {
        }

        if (editor != null) {
            editor.putString("m3u_locally_link", m3u_locally_link);
            editor.apply();
        }
    }

    /**
     * Returns the saved world link, falling back to StaticStrings.getUri_world() under the same
     * two conditions as the locally getter.
     */
    private String getPreference_m3u_world_link() {

        SharedPreferences sh = null;

        try {
            sh = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this);
        } catch (Exception e) {
        }

        if (sh != null)
            return sh.getString("m3u_world_link", StaticStrings.getUri_world());
        else
            return StaticStrings.getUri_world();
    }

    private void setPreference_m3u_world_link(String m3u_world_link) {

        SharedPreferences.Editor editor = null;

        try {
            editor = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this).edit();
        } catch (Exception e) {
        }

        if (editor != null) {
            editor.putString("m3u_world_link", m3u_world_link);
            editor.apply();
        }
    }

    /**
     * Returns the saved sport link, falling back to StaticStrings.getUri_sport().
     */
    private String getPreference_m3u_sport_link() {

        SharedPreferences sh = null;

        try {
            sh = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this);
        } catch (Exception e) {
        }

        if (sh != null)
            return sh.getString("m3u_sport_link", StaticStrings.getUri_sport());
        else
            return StaticStrings.getUri_sport();
    }

    private void setPreference_m3u_sport_link(String m3u_sport_link) {

        SharedPreferences.Editor editor = null;

        try {
            editor = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this).edit();
        } catch (Exception e) {
        }

        if (editor != null) {
            editor.putString("m3u_sport_link", m3u_sport_link);
            editor.apply();
        }
    }

    private void setPreference_this_app_external_link(String this_app_external_link) {

        SharedPreferences.Editor editor = null;

        try {
            editor = PreferenceManager.getDefaultSharedPreferences(ActionActivity.this).edit();
        } catch (Exception e) {
        }

        if (editor != null) {
            editor.putString("this_app_external_link", this_app_external_link);
            editor.apply();
        }
    }

    /**
     * Sets up only the banner.
     */
    private void setup_admob() {

        setup_banner_ad();
    }

    /**
     * If the shared interstitial is loaded it is shown; otherwise a new ad request is started so a
     * later call can show it. Any exception is swallowed, so callers never see a failure.
     */
    public static void show_admob_interstitial_ad() {

        try {

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();

            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception oo) {
        }
    }

    private void setup_interstitial_ad() {
    }

    /**
     * Requires an AdView with id adView in activity_action. The listener is attached after loadAd,
     * and it still receives the callbacks of that first request.
     */
    private void setup_banner_ad() {

        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user navigates away from this application.
            }

            // When the user comes back from an opened banner ad, a new request refreshes the
            // banner instead of leaving the old ad in place.
            @Override
            public void onAdClosed() {

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });
    }

    /**
     * Builds a dialog with WhatsApp, Facebook and cancel buttons. The dialog is created before the
     * listeners are attached, so the cancel listener can capture it.
     */
    private void action_requests() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActionActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.act_dialog_request_layout, (ViewGroup) findViewById(R.id.root));
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.act_dialog_request_title));

        // The AlertDialog has to exist before the button listeners are set, because the close
        // listener refers to it.
        final AlertDialog alertDialog = builder.create();

        // The WhatsApp and Facebook buttons do not dismiss the dialog, so it is still open when
        // the user returns from the other app.
        dialogView.findViewById(R.id.button_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the message text and the number from string resources. Any failure to
                    // start the intent is swallowed by the catch.
                    openWhatsApp(getString(R.string.act_request_whatsapp_message), getString(R.string.act_whatsapp_number));
                }catch (Exception ex){}
            }
        });

        dialogView.findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // newFacebookIntent picks the Facebook app or a plain view intent, and any
                    // exception from startActivity is caught here.
                    startActivity(newFacebookIntent(getPackageManager(), (getString(R.string.act_facebook_groupe_id))));
                } catch (Exception ee){}
            }
        });

        // The cancel button is the only control here that closes the dialog.
        Button closeBt = dialogView.findViewById(R.id.button_cancel);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() closes the dialog captured from the outer method.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void openWhatsApp(String text, String number) {

        boolean isAppInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isAppInstalled) {
            // The text and phone values are joined into the URI's query as given.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=" + text + "&phone=" + number));
            startActivity(myIntent);
        } else {
            Toast.makeText(ActionActivity.this, getString(R.string.act_request_whatsapp_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the next line means the package was found.
     */
    private boolean whatsappInstalledOrNot(String packageName) {

        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static Intent newFacebookIntent(PackageManager pm, String url) {
        // Parsed first so the plain intent is ready when the Facebook app is absent and
        // NameNotFoundException skips the rewrite.
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Downloads slideshow image URLs on a new thread, then on the UI thread assigns each non-blank
     * line to the next free slot and starts navigation. An empty response leaves the slideshow
     * hidden, and in that case load_SlideShow is not called and no Timer is created.
     */
    private void setup_SlideShow() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                URL url;
                HttpsURLConnection urlConnection;

                try {

                    url = new URL(StaticStrings.getUri_slide_show());


                    urlConnection = (HttpsURLConnection) url.openConnection();
                    // Same 60 s connect timeout as the other downloads.
                    urlConnection.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Cleared after the stream opens, matching the other downloads.
                    file_lines_slide_show.clear();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        file_lines_slide_show.add(line);
                    }

                    reader.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            String message = "";

                            // Only the first twelve lines go into message, and message serves only
                            // as a non-empty test. Each line adds "\n", so any response with at
                            // least one line, even a blank one, passes the test.
                            for (int i = 0; i < file_lines_slide_show.size(); i++) {

                                if (i < 12) {
                                    try {
                                        message += file_lines_slide_show.get(i) + "\n";
                                    } catch (Exception ex) {
                                    }
                                }
                            }


                            // A response of only blank lines still reaches this branch. It makes
                            // the container visible with no slots filled, and load_SlideShow runs
                            // with only radio0's layout visibility to go on.
                            if (!message.isEmpty()) {

                                findViewById(R.id.slideShow).setVisibility(View.VISIBLE);
                                int count = 0;
                                for (int i = 0; i < file_lines_slide_show.size(); i++) {

                                    String url_image = file_lines_slide_show.get(i);
                                    // Blank lines do not use up a slot. For "a", "", "b",
                                    // imageView_0 gets a and imageView_1 gets b, which keeps the
                                    // visible slots contiguous from 0.
                                    if (!url_image.trim().isEmpty()) {
                                        try {
                                            // For count 12 and above, image_selector returns null,
                                            // so URLs after the twelfth non-blank one are skipped
                                            // even though count keeps rising.
                                            ImageView imageView = image_selector(count);
                                            if (imageView != null)
                                                setGlideBitmap(imageView, url_image);

                                            count++;
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                // Must run after the loop, because navigation decides where the
                                // slides end by checking which radio buttons image_selector made
                                // visible.
                                load_SlideShow();
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Maps slot 0 to 11 onto imageView_n and radio n and makes both visible. Radio visibility is
     * the only record of how many slides exist. Numbers outside 0 to 11, or a lookup that throws,
     * return null.
     */
    private ImageView image_selector(int num) {

        switch (num) {
            // Each case repeats the same three steps for its own pair of ids: find the image, show
            // it, show its radio button.
            case 0:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_0);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio0).setVisibility(View.VISIBLE);

                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 1:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_1);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio1).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 2:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_2);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio2).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 3:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_3);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio3).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;
            case 4:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_4);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio4).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 5:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_5);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio5).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 6:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_6);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio6).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 7:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_7);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio7).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 8:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_8);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio8).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;
            case 9:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_9);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio9).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 10:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_10);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio10).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;

            case 11:
                try {

                    //noinspection UnnecessaryLocalVariable
                    ImageView imageView = findViewById(R.id.imageView_11);

                    imageView.setVisibility(View.VISIBLE);
                    findViewById(R.id.radio11).setVisibility(View.VISIBLE);


                    return imageView;
                } catch (Exception e) {
                }
                break;
        }

        // Reached for numbers outside 0 to 11, or when a case's lookup threw and fell through to
        // its break.
        return null;
    }

    /**
     * Connects the radio buttons, the arrows and a Timer around two single-element arrays. An
     * anonymous class can capture only effectively final locals, so wrapping index and lastClick
     * in arrays lets every listener read and change the same values. All changes happen on the UI
     * thread, because the Timer posts its work there.
     */
    private void load_SlideShow() {

        final RadioButton RB0 = findViewById(R.id.radio0);
        final RadioButton RB1 = findViewById(R.id.radio1);
        final RadioButton RB2 = findViewById(R.id.radio2);
        final RadioButton RB3 = findViewById(R.id.radio3);
        final RadioButton RB4 = findViewById(R.id.radio4);
        final RadioButton RB5 = findViewById(R.id.radio5);
        final RadioButton RB6 = findViewById(R.id.radio6);
        final RadioButton RB7 = findViewById(R.id.radio7);
        final RadioButton RB8 = findViewById(R.id.radio8);
        final RadioButton RB9 = findViewById(R.id.radio9);
        final RadioButton RB10 = findViewById(R.id.radio10);
        final RadioButton RB11 = findViewById(R.id.radio11);

        // Radio n shows flipper child n, so the layout must order the flipper's children in the
        // same order as imageView_0 to imageView_11.
        final ViewFlipper VF = findViewById(R.id.ViewFlipper01);
        // Starts on slot 0, which matches the initial value of index.
        VF.setDisplayedChild(0);

        // Slot currently shown, 0 to 11; the radio listener, the Timer and both arrows all update
        // it.
        final int[] index = {0};
        // Time of the last slide change in milliseconds, used by the Timer to hold off automatic
        // advance after a manual choice.
        long[] lastClick = {0};

        // One listener serves all twelve radios and chooses the slide by view id.
        View.OnClickListener slideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set on every click, including the performClick calls from the Timer and arrows,
                // so each change restarts the four-second quiet period.
                lastClick[0] = Calendar.getInstance().getTimeInMillis();

                switch (v.getId()) {
                    case R.id.radio0:
                        index[0] = 0;
                        VF.setDisplayedChild(0);
                        break;
                    case R.id.radio1:
                        index[0] = 1;
                        VF.setDisplayedChild(1);
                        break;
                    case R.id.radio2:
                        index[0] = 2;
                        VF.setDisplayedChild(2);
                        break;
                    case R.id.radio3:
                        index[0] = 3;
                        VF.setDisplayedChild(3);
                        break;
                    case R.id.radio4:
                        index[0] = 4;
                        VF.setDisplayedChild(4);
                        break;
                    case R.id.radio5:
                        index[0] = 5;
                        VF.setDisplayedChild(5);
                        break;
                    case R.id.radio6:
                        index[0] = 6;
                        VF.setDisplayedChild(6);
                        break;
                    case R.id.radio7:
                        index[0] = 7;
                        VF.setDisplayedChild(7);
                        break;
                    case R.id.radio8:
                        index[0] = 8;
                        VF.setDisplayedChild(8);
                        break;
                    case R.id.radio9:
                        index[0] = 9;
                        VF.setDisplayedChild(9);
                        break;
                    case R.id.radio10:
                        index[0] = 10;
                        VF.setDisplayedChild(10);
                        break;
                    case R.id.radio11:
                        index[0] = 11;
                        VF.setDisplayedChild(11);
                        break;
                }
            }
        };

        RB0.setOnClickListener(slideClickListener);
        RB1.setOnClickListener(slideClickListener);
        RB2.setOnClickListener(slideClickListener);
        RB3.setOnClickListener(slideClickListener);
        RB4.setOnClickListener(slideClickListener);
        RB5.setOnClickListener(slideClickListener);
        RB6.setOnClickListener(slideClickListener);
        RB7.setOnClickListener(slideClickListener);
        RB8.setOnClickListener(slideClickListener);
        RB9.setOnClickListener(slideClickListener);
        RB10.setOnClickListener(slideClickListener);
        RB11.setOnClickListener(slideClickListener);

        // Stored in the field so onDestroy can cancel it. The first tick comes 5000 ms after
        // scheduling, and later ticks follow every 5000 ms on the Timer's own thread.
        slideShowTimer = new Timer();
        slideShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The Timer thread must not touch views, so each tick's work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // A tick is skipped when the last change was within 4000 ms. If the user
                        // taps at 12.0 s, the tick at 15.0 s sees 3000 ms and waits, and the tick
                        // at 20.0 s sees 8000 ms and advances. Automatic changes also set
                        // lastClick, but 5000 is greater than 4000, so steady cycling goes on.
                        if (Calendar.getInstance().getTimeInMillis() - lastClick[0] > 4000) {

                            // Moves to the next slot if its radio is visible, otherwise wraps to
                            // 0. Filled slots are contiguous from 0, so with three images the
                            // order is 0, 1, 2, 0.
                            switch (index[0]) {
                                case 0:
                                    if (RB1.getVisibility() == View.VISIBLE) {
                                        index[0] = 1;
                                        RB1.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 1:
                                    if (RB2.getVisibility() == View.VISIBLE) {
                                        index[0] = 2;
                                        RB2.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 2:
                                    if (RB3.getVisibility() == View.VISIBLE) {
                                        index[0] = 3;
                                        RB3.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 3:
                                    if (RB4.getVisibility() == View.VISIBLE) {
                                        index[0] = 4;
                                        RB4.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 4:
                                    if (RB5.getVisibility() == View.VISIBLE) {
                                        index[0] = 5;
                                        RB5.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 5:
                                    if (RB6.getVisibility() == View.VISIBLE) {
                                        index[0] = 6;
                                        RB6.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 6:
                                    if (RB7.getVisibility() == View.VISIBLE) {
                                        index[0] = 7;
                                        RB7.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 7:
                                    if (RB8.getVisibility() == View.VISIBLE) {
                                        index[0] = 8;
                                        RB8.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 8:
                                    if (RB9.getVisibility() == View.VISIBLE) {
                                        index[0] = 9;
                                        RB9.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 9:
                                    if (RB10.getVisibility() == View.VISIBLE) {
                                        index[0] = 10;
                                        RB10.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                case 10:
                                    if (RB11.getVisibility() == View.VISIBLE) {
                                        index[0] = 11;
                                        RB11.performClick();
                                    } else {
                                        index[0] = 0;
                                        RB0.performClick();
                                    }
                                    break;
                                // Slot 11 is the last one, so it wraps without checking
                                // visibility.
                                case 11:
                                    index[0] = 0;
                                    RB0.performClick();
                                    break;
                            }
                        }
                    }
                });
            }
        }, 5000, 5000);


        // Uses the same next-or-wrap rule as the Timer but acts at once, and the updated lastClick
        // pauses the next automatic advance.
        findViewById(R.id.imageView_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lastClick[0] = Calendar.getInstance().getTimeInMillis();

                switch (index[0]) {
                    case 0:
                        if (RB1.getVisibility() == View.VISIBLE) {
                            index[0] = 1;
                            RB1.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 1:
                        if (RB2.getVisibility() == View.VISIBLE) {
                            index[0] = 2;
                            RB2.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 2:
                        if (RB3.getVisibility() == View.VISIBLE) {
                            index[0] = 3;
                            RB3.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 3:
                        if (RB4.getVisibility() == View.VISIBLE) {
                            index[0] = 4;
                            RB4.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 4:
                        if (RB5.getVisibility() == View.VISIBLE) {
                            index[0] = 5;
                            RB5.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 5:
                        if (RB6.getVisibility() == View.VISIBLE) {
                            index[0] = 6;
                            RB6.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 6:
                        if (RB7.getVisibility() == View.VISIBLE) {
                            index[0] = 7;
                            RB7.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 7:
                        if (RB8.getVisibility() == View.VISIBLE) {
                            index[0] = 8;
                            RB8.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 8:
                        if (RB9.getVisibility() == View.VISIBLE) {
                            index[0] = 9;
                            RB9.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 9:
                        if (RB10.getVisibility() == View.VISIBLE) {
                            index[0] = 10;
                            RB10.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 10:
                        if (RB11.getVisibility() == View.VISIBLE) {
                            index[0] = 11;
                            RB11.performClick();
                        } else {
                            index[0] = 0;
                            RB0.performClick();
                        }
                        break;
                    case 11:
                        index[0] = 0;
                        RB0.performClick();
                        break;
                }
            }
        });

        // Goes back one slot. From slot 0 it scans from 11 down to 1 and jumps to the highest
        // visible slot; with only slot 0 filled, nothing happens. The other cases step down
        // without checking, because every lower slot is visible when slots fill contiguously.
        findViewById(R.id.imageView_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lastClick[0] = Calendar.getInstance().getTimeInMillis();

                switch (index[0]) {
                    case 0:
                        if (RB11.getVisibility() == View.VISIBLE) {
                            index[0] = 11;
                            RB11.performClick();
                        } else if (RB10.getVisibility() == View.VISIBLE) {
                            index[0] = 10;
                            RB10.performClick();
                        } else if (RB9.getVisibility() == View.VISIBLE) {
                            index[0] = 9;
                            RB9.performClick();
                        } else if (RB8.getVisibility() == View.VISIBLE) {
                            index[0] = 8;
                            RB8.performClick();
                        } else if (RB7.getVisibility() == View.VISIBLE) {
                            index[0] = 7;
                            RB7.performClick();
                        } else if (RB6.getVisibility() == View.VISIBLE) {
                            index[0] = 6;
                            RB6.performClick();
                        } else if (RB5.getVisibility() == View.VISIBLE) {
                            index[0] = 5;
                            RB5.performClick();
                        } else if (RB4.getVisibility() == View.VISIBLE) {
                            index[0] = 4;
                            RB4.performClick();
                        } else if (RB3.getVisibility() == View.VISIBLE) {
                            index[0] = 3;
                            RB3.performClick();
                        } else if (RB2.getVisibility() == View.VISIBLE) {
                            index[0] = 2;
                            RB2.performClick();
                        } else if (RB1.getVisibility() == View.VISIBLE) {
                            index[0] = 1;
                            RB1.performClick();
                        }
                        break;

                    case 1:
                        index[0] = 0;
                        RB0.performClick();
                        break;
                    case 2:
                        index[0] = 1;
                        RB1.performClick();
                        break;
                    case 3:
                        index[0] = 2;
                        RB2.performClick();
                        break;
                    case 4:
                        index[0] = 3;
                        RB3.performClick();
                        break;
                    case 5:
                        index[0] = 4;
                        RB4.performClick();
                        break;
                    case 6:
                        index[0] = 5;
                        RB5.performClick();
                        break;
                    case 7:
                        index[0] = 6;
                        RB6.performClick();
                        break;
                    case 8:
                        index[0] = 7;
                        RB7.performClick();
                        break;
                    case 9:
                        index[0] = 8;
                        RB8.performClick();
                        break;
                    case 10:
                        index[0] = 9;
                        RB9.performClick();
                        break;
                    case 11:
                        index[0] = 10;
                        RB10.performClick();
                        break;
                }
            }
        });
    }

    /**
     * Glide.with(activity) ties the download to this activity's lifecycle, so pending image loads
     * are dropped when it is destroyed. The bitmap is decoded and set on imageView asynchronously.
     */
    private void setGlideBitmap(final ImageView imageView, String url) {

        Glide
                .with(ActionActivity.this)
                .asBitmap()
                .load(Uri.parse(url))
                .into(imageView);
    }

    /**
     * Any failure to apply the stored rotation is ignored, so the activity keeps its default
     * orientation.
     */
    private void setup_Orientation() {

        try {
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the action bar's up arrow through onBackPressed, so show_ad runs as it does for the
     * hardware back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // show_ad runs before super.onBackPressed, which finishes the activity.
        show_ad();
        super.onBackPressed();
    }

    /**
     * Cancelling stops the Timer thread and its pending ticks, so no runOnUiThread work is posted
     * after the views are gone. slideShowTimer stays null when the slideshow never loaded, which
     * the null check covers.
     */
    @Override
    protected void onDestroy() {
        if (slideShowTimer != null)
            slideShowTimer.cancel();
        super.onDestroy();
    }

    public static void show_ad() {
    }

    /**
     * Toggles action notifications stored in IO_Functions.mPreferences. Turning them off asks for
     * confirmation and changes anything only on the positive button. Turning them on applies at
     * once and shows a toast.
     */
    private void action_notification() {

        if (IO_Functions.mPreferences.getPreference_action_notification()) {

            AlertDialog.Builder adb = new AlertDialog.Builder(ActionActivity.this);
            adb.setTitle(getString(R.string.act_disable_notification_alert_title));
            adb.setMessage(getString(R.string.act_disable_notification_alert_message));
            adb.setPositiveButton(getString(R.string.act_disable_notification_alert_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // The preference is stored first and then the subscription change is made, so
                    // the menu reads the new state on its next use.
                    IO_Functions.mPreferences.setPreference_action_notification(false);
                    IO_Functions.disable_action_fcm_notifications();

                }
            });
            // The negative button does nothing beyond the automatic dismiss that AlertDialog
            // performs for any button.
            adb.setNegativeButton(getString(R.string.act_disable_notification_alert_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            adb.show();

        } else {

            // No confirmation is needed to enable. The preference flag, the notification
            // subscription and the toast are all updated at once.
            IO_Functions.mPreferences.setPreference_action_notification(true);
            IO_Functions.enable_action_fcm_notifications();
            MainActivity.showToast(getString(R.string.act_disable_notification_alert_enabled));
        }
    }

    /**
     * Fetches a flag string and sets the visibility of the three playlist buttons from its first
     * three characters: '1' shows a button, and any other character hides it. For example, "101"
     * shows locally, hides world and shows sport. A response shorter than three characters leaves
     * all three unchanged.
     */
    private void get_buttons_settings() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                URL url;
                HttpsURLConnection urlConnection = null;

                try {

                    url = new URL(StaticStrings.getUri_buttons_settings());


                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String lines = "";

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, so "1\n0\n1" is treated the same as
                        // "101".
                        lines += line;
                    }

                    reader.close();

                    // Logs the raw joined response under tag_buttons.
                    TagLogger.log("tag_buttons", lines);

                    // At least three characters are required, so the charAt calls below have data
                    // for all three buttons.
                    if (!lines.isEmpty() && lines.length() > 2) {

                        // lines is reassigned in the loop, so it is not effectively final; this
                        // final copy is what the Runnable captures.
                        final String finalLines = lines;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // Each button is handled in its own try, so a missing view for one
                                // button does not stop the others from updating.
                                try {

                                    // Character 0 controls the locally button.
                                    if (finalLines.charAt(0) == '1') {

                                        findViewById(R.id.button_locally).setVisibility(View.VISIBLE);

                                    } else {

                                        findViewById(R.id.button_locally).setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {
                                }


                                try {

                                    // Character 1 controls the world button.
                                    if (finalLines.charAt(1) == '1') {

                                        findViewById(R.id.button_world).setVisibility(View.VISIBLE);

                                    } else {

                                        findViewById(R.id.button_world).setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {
                                }


                                try {

                                    // Character 2 controls the sport button. Characters after the
                                    // third are ignored.
                                    if (finalLines.charAt(2) == '1') {

                                        findViewById(R.id.button_sport).setVisibility(View.VISIBLE);

                                    } else {

                                        findViewById(R.id.button_sport).setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }
}

/*
 * Shows a list of entries downloaded from the URL passed in the launching Intent, where each line
 * holds a name and a URL, and opens ContentActivity for the chosen entry. get_intent reads the
 * "url" and "title" extras, sets the title and starts a worker thread that collects the raw lines
 * into file_Lines. On the UI thread those lines are split into list_names and list_urls, which
 * back the ListView and its click handler. The swipe-refresh spinner stays on while loading and
 * turns off once the list is filled or the download fails. Pulling to refresh interrupts the
 * current thread and loads again, and a banner ad is reloaded each time it closes.
 */
package com.lanbenia.mov.ActionTV;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class CategoryActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the latest download thread so that refresh and onDestroy can call interrupt on it.
     */
    Thread thread_get_file_from_internet;
    /**
     * Written by the worker thread and read on the UI thread only inside the runnable posted after
     * reading ends.
     */
    private ArrayList<String> file_Lines = new ArrayList<>();
    /**
     * list_names and list_urls are parallel: index i of each comes from the same downloaded line.
     */
    ArrayList<String> list_names = new ArrayList<>();
    ArrayList<String> list_urls = new ArrayList<>();

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setup_Orientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_category);

        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {}

        setup_views();

        get_intent();

        setup_banner_ad();
    }

    private void setup_Orientation() {
        try { setRequestedOrientation(MainActivity.currentRotation); } catch (Exception ex) {}
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        if (null != thread_get_file_from_internet) { try {
            thread_get_file_from_internet.interrupt(); } catch (Exception e) {}
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Asks ActionActivity to show its ad before this screen closes.
        ActionActivity.show_ad();
        super.onBackPressed();
    }

    private void setup_views() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The spinner is switched on before the first load, which get_intent in onCreate starts.
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                thread_get_file_from_internet.interrupt();
                // A refresh reloads from the same Intent extras.
                get_intent();
            }
        });
    }

    private void get_intent() {
        try {
            Intent data = getIntent();
            String url_tmp = data.getStringExtra("url");
            String title_tmp = data.getStringExtra("title");
            setTitle(title_tmp);
            get_file_from_internet(url_tmp);
        } catch (Exception ex) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void get_file_from_internet(final String url) {
        thread_get_file_from_internet = new Thread(new Runnable() {
            public void run() {
                try {
                    URL website;
                    website = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) website.openConnection();
                    connection.setConnectTimeout(60000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    // Clearing first means a reload replaces the earlier lines instead of
                    // appending to them.
                    file_Lines.clear();
                    while ((inputLine = in.readLine()) != null) {
                        file_Lines.add(inputLine);
                    }
                    in.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list_names.clear();
                            list_urls.clear();
                            // each line is "name#url"
                            for (String temp : file_Lines) {
                                try {
                                    // For "Drama#x", name "Drama" and URL "x" are added. A line
                                    // with no "#" throws on temp_array[1] before either list
                                    // grows, so the lists stay aligned. Any text after a second
                                    // "#" is ignored.
                                    String[] temp_array = temp.split("#");
                                    list_urls.add(temp_array[1]);
                                    list_names.add(temp_array[0]);
                                } catch (Exception ex) {}
                            }
                            fill_ListView(list_names);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() { swipeRefreshLayout.setRefreshing(false); }
                    });
                }
            }
        });
        thread_get_file_from_internet.start();
    }

    private void fill_ListView(ArrayList<String> list_names) {
        ListView listView = findViewById(R.id.listView);
        // A new adapter is set on each fill, so a refresh shows only the newest list.
        listView.setAdapter(new ArrayAdapter(this, R.layout.act_list_view_item_category, list_names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                try {
                    // Clicks are ignored while the spinner is on, which covers the time a reload
                    // is in progress.
                    if (!swipeRefreshLayout.isRefreshing()) { action_list_select(list_names.get(itemPosition), list_urls.get(itemPosition)); }
                } catch (Exception e) {}
            }
        });

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void action_list_select(String name, String url) {
        try {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("url", url);
            // The child title joins the current title and the entry name, for example "Movies" and
            // "Drama" give "Movies Drama".
            intent.putExtra("title", getTitle() + " " + name);
            startActivityForResult(intent, 201);
        } catch (Exception ex) {}
    }

    private boolean is_app_installed() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.lanbenia.mov", PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setup_banner_ad() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            // A new request is made when the ad closes, so the banner shows a fresh ad.
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });
    }
}

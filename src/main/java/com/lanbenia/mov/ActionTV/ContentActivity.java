/*
 * Shows a searchable, sortable list of videos read from a downloaded text file, and opens the
 * chosen one in FileOpenedActivity. The URL and title come from the launching intent.
 * get_file_from_internet reads the file on a background thread into file_Lines; then, on the UI
 * thread, it parses the lines into list_videos, copies them into list_videos_original and sorts
 * them. Every adapter built here wraps the same list_videos, so sorting, filtering and layout
 * changes all work on one list and then notify mAdapter. An "ask_for_more" entry, added first,
 * opens a request dialog instead of a video.
 */
package com.lanbenia.mov.ActionTV;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanbenia.mov.ActionTV.MyRecyclerView.RecyclerItemClickListener;
import com.lanbenia.mov.ActionTV.MyRecyclerView.RecyclerViewAdapter;
import com.lanbenia.mov.ActionTV.MyRecyclerView.RecyclerViewFastScroller;
import com.lanbenia.mov.ActionTV.MyRecyclerView.VideoItem;
import com.lanbenia.mov.FileOpenedActivity;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

public class ContentActivity extends AppCompatActivity {


    RecyclerViewFastScroller fastScroller;
    private RecyclerViewAdapter mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Latest search text, kept so change_view_layout can apply it again to a newly built adapter.
     */
    String string_search = "";
    /**
     * Raw lines of the downloaded file, filled on the download thread and read later on the UI
     * thread.
     */
    private ArrayList<String> file_Lines = new ArrayList<>();
    /**
     * The list every adapter shows; action_sort reorders it in place.
     */
    ArrayList<VideoItem> list_videos = new ArrayList<>();
    /**
     * Copy of list_videos as parsed, used to restore the file order when sort_by returns to 0.
     */
    ArrayList<VideoItem> list_videos_original = new ArrayList<>();
    /**
     * Layout mode: 0 is a vertical list, while 1, 3 and 5 are grids with different cell widths;
     * odd values mean a grid.
     */
    private int view_Layout = 1;
    /**
     * 0 keeps the file order, 1 sorts titles A to Z, 2 sorts them Z to A.
     */
    private int sort_by = 0;
    Thread thread_get_file_from_internet;
    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation, taken from MainActivity.currentRotation, is requested before
        // super.onCreate; any failure is ignored.
        setup_Orientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_content);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }


        // Views must exist before get_intent runs, because it hides the empty text and may stop
        // the refresh spinner.
        setup_views();

        get_intent();


        setup_banner_ad();
    }

    private void setup_Orientation() {
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception ignored) {
        }
    }


    /**
     * The up button behaves like back, including the ad call made in onBackPressed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_menu_content_activity, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(9999);
        searchView.setQueryHint(getString(R.string.act_search_hint));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Filters the adapter on every keystroke and keeps the text in string_search; submit is
        // not consumed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                string_search = newText;
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Read again from preferences so the icon shows the stored current mode, not the next one.
        view_Layout = get_preferences_view_layout();

        if (view_Layout == 1)
            menu.findItem(R.id.menu_item_view).setIcon(R.drawable.act_icon_layout_large_icons);
        else if (view_Layout == 3)
            menu.findItem(R.id.menu_item_view).setIcon(R.drawable.act_icon_layout_extra_large_icons);
        else if (view_Layout == 5)
            menu.findItem(R.id.menu_item_view).setIcon(R.drawable.act_icon_layout_small_icons);
        else
            menu.findItem(R.id.menu_item_view).setIcon(R.drawable.act_icon_layout_large_details);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_sort:
                // Each tap moves 0 → 1 → 2 → 0 and shows the icon for the new order.
                if (sort_by == 0) {
                    sort_by = 1;
                    item.setIcon(R.drawable.act_icon_sort_az);
                } else if (sort_by == 1) {
                    sort_by = 2;
                    item.setIcon(R.drawable.act_icon_sort_za);
                } else {
                    sort_by = 0;
                    item.setIcon(R.drawable.act_icon_sort_normal);
                }
                action_sort();
                return true;
            case R.id.menu_item_view:
                // Modes cycle 1 → 3 → 0 → 5 → 1, and any other value falls to 0; the new mode is
                // applied first, then saved.
                if (view_Layout == 5) {
                    view_Layout = 1;
                    item.setIcon(R.drawable.act_icon_layout_large_icons);
                } else if (view_Layout == 1) {
                    view_Layout = 3;
                    item.setIcon(R.drawable.act_icon_layout_extra_large_icons);
                } else if (view_Layout == 0) {
                    view_Layout = 5;
                    item.setIcon(R.drawable.act_icon_layout_small_icons);
                } else {
                    view_Layout = 0;
                    item.setIcon(R.drawable.act_icon_layout_large_details);
                }
                action_change_view();
                set_preferences_view_layout(view_Layout);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls ActionActivity.show_ad before the normal back handling.
        ActionActivity.show_ad();
        super.onBackPressed();
    }


    /**
     * Sets up the list, fast scroller, tap handling, layout mode and pull-to-refresh; later steps
     * and listeners rely on recyclerView, mAdapter and fastScroller being assigned here.
     */
    private void setup_views() {
        findViewById(R.id.textView_empty).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // This adapter uses mode 1 and is replaced by change_view_layout once the stored mode is
        // applied below.
        mAdapter = new RecyclerViewAdapter(list_videos, this, 1);
        recyclerView.setAdapter(mAdapter);

        fastScroller = findViewById(R.id.fastscroller);
        // The fast scroller is shown only when the list is at the top and holds more items than
        // fit on screen. For example, 30 items with positions 0 to 7 visible gives childCount 8,
        // so the scroller appears. A first position of -1 means nothing is laid out, which hides
        // it; any other position leaves its visibility as it is.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == -1) {
                        fastScroller.setVisibility(View.GONE);
                    }
                    return;
                }
                int lastVisibleItemPosition = findLastVisibleItemPosition();
                int childCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                if (mAdapter.getItemCount() > childCount) {
                    fastScroller.setVisibility(View.VISIBLE);
                } else {
                    fastScroller.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.act_recycler_view_fast_scroller_fast_scroller, R.id.fastscroller_bubble,
                R.id.fastscroller_handle);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is looked up in the adapter's list_main, so a tap maps to whatever the
                // adapter currently holds.
                if (position > -1) {
                    try {
                        VideoItem video = mAdapter.list_main.get(position);
                        // The ask_for_more entry opens the request dialog; every other entry opens
                        // FileOpenedActivity with its title and url.
                        if (!video.url.equals("ask_for_more")) {
                            // When the screen title contains a fixed marker text, the list title
                            // is passed as well and a different password extra is sent.
                            if (getTitle().toString().contains("فلام")) {
                                Intent intent_rt_file_open = new Intent(ContentActivity.this, FileOpenedActivity.class);
                                intent_rt_file_open.putExtra("add_name", video.title);
                                intent_rt_file_open.putExtra("password", "mme12345.movie");
                                intent_rt_file_open.putExtra("list_name", getTitle());
                                intent_rt_file_open.putExtra("add_url", video.url);
                                startActivity(intent_rt_file_open);
                            } else {
                                Intent intent_rt_file_open = new Intent(ContentActivity.this, FileOpenedActivity.class);
                                intent_rt_file_open.putExtra("add_name", video.title);
                                intent_rt_file_open.putExtra("password", "mme12345");
                                intent_rt_file_open.putExtra("add_url", video.url);
                                startActivity(intent_rt_file_open);
                            }


                        } else {
                            action_requests();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));

        // Applies the stored layout mode; action_change_view posts the work so the measured width
        // is known.
        view_Layout = get_preferences_view_layout();
        action_change_view();


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The spinner stays on until the first download finishes or fails.
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The running download thread is interrupted before get_intent starts a
                        // new one and stores it in thread_get_file_from_internet.
                        thread_get_file_from_internet.interrupt();
                        get_intent();
                    }
                }
        );
    }


    /**
     * Reads the url and title extras from the launching intent, so a refresh reloads the same
     * file; any exception here stops the spinner.
     */
    private void get_intent() {
        findViewById(R.id.textView_empty).setVisibility(View.GONE);
        try {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            setTitle(intent.getStringExtra("title"));

            get_file_from_internet(url);
        } catch (Exception ignored) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The download runs on a new thread so the network call stays off the UI thread; parsing and
     * list updates go back through runOnUiThread because the adapter is touched there.
     */
    private void get_file_from_internet(final String url) {

        thread_get_file_from_internet = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The cast needs an https URL; any other connection type throws and takes the
                    // failure path below.
                    HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(60000);


                    // Reading the file
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    // Cleared first so a refresh does not append to the previous download.
                    file_Lines.clear();

                    String line;
                    // reads each line
                    while ((line = br.readLine()) != null) {
                        file_Lines.add(line);
                    }
                    br.close();


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            list_videos.clear();
                            // The ask_for_more entry goes in before the parsed items.
                            list_videos.add(new VideoItem(getString(R.string.act_ask_for_more), "ask_for_more", getString(R.string.act_ask_for_more)));
                            mAdapter.notifyDataSetChanged();

                            for (String line : file_Lines) {
                                try {
                                    // Each line is split on '#': two fields give a title and url,
                                    // and three fields use the three-argument VideoItem. For
                                    // example, "A#B" yields one item, while a line with no '#' or
                                    // with four fields is skipped.
                                    String[] items = line.split("#");
                                    if (items.length == 2) {
                                        list_videos.add(new VideoItem(items[0], items[1]));
                                    } else if (items.length == 3) {
                                        list_videos.add(new VideoItem(items[0], items[1], items[2]));
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // The copy is taken before sorting so sort mode 0 can bring back the
                            // file order.
                            list_videos_original.clear();
                            list_videos_original.addAll(list_videos);

                            fill_ListView(list_videos);
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On any failure the list holds only the ask_for_more entry, the
                            // spinner stops and the empty text stays hidden.
                            list_videos.clear();
                            list_videos.add(new VideoItem(getString(R.string.act_ask_for_more), "ask_for_more", getString(R.string.act_ask_for_more)));
                            mAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
        thread_get_file_from_internet.start();
    }


    /**
     * Applies the current sort, stops the spinner, and shows the empty text only when list_videos
     * holds nothing; after a successful parse it holds at least the ask_for_more entry.
     */
    private void fill_ListView(ArrayList<VideoItem> aList) {
        action_sort();

        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);


        if (list_videos.size() < 1) findViewById(R.id.textView_empty).setVisibility(View.VISIBLE);
    }

    /**
     * Opens another instance of this activity for the given list, using request code 201.
     */
    private void action_list_select(final String list_title, String url) {
        try {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", list_title);
            startActivityForResult(intent, 201);
        } catch (Exception ignored) {

        }
    }


    private void action_change_view() {
        // Posted so the RecyclerView's measured width is available
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                change_view_layout(recyclerView.getMeasuredWidth());
            }
        });
    }

    /**
     * Builds a new adapter over the same list_videos for the current mode, then picks a layout
     * manager. Even modes get a vertical list; odd modes get a grid whose span is the measured
     * width divided by the cell width in pixels. A width of 0 keeps the default span of 2, and any
     * result below 1 is raised to 1.
     */
    private void change_view_layout(int recyclerWidth) {
        mAdapter = new RecyclerViewAdapter(list_videos, this, view_Layout);
        recyclerView.setAdapter(mAdapter);
        if (view_Layout % 2 == 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != 0) {
                        if (firstVisibleItemPosition == -1) {
                            fastScroller.setVisibility(View.GONE);
                        }
                        return;
                    }
                    int lastVisibleItemPosition = findLastVisibleItemPosition();
                    int childCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                    if (mAdapter.getItemCount() > childCount) {
                        fastScroller.setVisibility(View.VISIBLE);
                    } else {
                        fastScroller.setVisibility(View.GONE);
                    }
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            // Example at density 3 with a width of 1080 px: mode 1 cells are getDP(156) = 468 px,
            // giving span 2; mode 3 cells are 888 px, giving span 1; mode 5 cells are 327 px,
            // giving span 3.
            int span = 2;
            if (view_Layout == 1) {
                int moviePosterWidth = Functions.getDP(156, this);
                if (recyclerWidth > 0)
                    span = recyclerWidth / moviePosterWidth;
                if (span < 1) span = 1;
            } else if (view_Layout == 3) {
                int moviePosterWidth = Functions.getDP(296, this);
                if (recyclerWidth > 0)
                    span = recyclerWidth / moviePosterWidth;
                if (span < 1) span = 1;
            } else if (view_Layout == 5) {
                int seasonPosterWidth = Functions.getDP(109, this);
                if (recyclerWidth > 0)
                    span = recyclerWidth / seasonPosterWidth;
                if (span < 1) span = 1;
            }
            // Uses the same fast scroller rule as the list layout manager.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, span) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != 0) {
                        if (firstVisibleItemPosition == -1) {
                            fastScroller.setVisibility(View.GONE);
                        }
                        return;
                    }
                    int lastVisibleItemPosition = findLastVisibleItemPosition();
                    int childCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                    if (mAdapter.getItemCount() > childCount) {
                        fastScroller.setVisibility(View.VISIBLE);
                    } else {
                        fastScroller.setVisibility(View.GONE);
                    }
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);
            mAdapter.notifyDataSetChanged();
        }

        // The saved search text is passed to the new adapter's filter, so a layout change keeps
        // the current search.
        if (!string_search.isEmpty()) mAdapter.getFilter().filter(string_search);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Grid layouts recompute their span count for the new width
        if (view_Layout == 1 || view_Layout == 3 || view_Layout == 5) {
            // Waits 100 ms, then action_change_view posts again to read the new measured width.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    action_change_view();
                }
            }, 100);
        }
    }


    /**
     * Saves the mode with apply(), which writes asynchronously; if the preferences cannot be
     * obtained, nothing is saved.
     */
    private void set_preferences_view_layout(int view_layout) {
        SharedPreferences preferencesMe = null;
        try {
            preferencesMe = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = null;
        if (preferencesMe != null) editor = preferencesMe.edit();
        if (editor != null) {
            editor.putInt(getString(R.string.act_key_view_layout), view_layout);
            editor.apply();
        }
    }

    /**
     * Returns the stored mode, 1 when none has been saved, and 0 when the preferences cannot be
     * obtained.
     */
    private int get_preferences_view_layout() {
        SharedPreferences preferencesMe = null;
        try {
            preferencesMe = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int view_layout = 0;
        if (preferencesMe != null)
            view_layout = preferencesMe.getInt(getString(R.string.act_key_view_layout), 1);
        return view_layout;
    }


    private void action_requests() {

        // custom dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.act_dialog_request_layout, (ViewGroup) findViewById(R.id.root));
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.act_dialog_request_title));
        final AlertDialog alertDialog = builder.create();


        // One listener serves all three buttons and chooses by view id; failures to open the other
        // apps are ignored, and only cancel closes the dialog.
        View.OnClickListener onClickListenerButtons = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button_whatsapp) {
                    try {
                        openWhatsApp(getString(R.string.act_request_whatsapp_message), getString(R.string.act_whatsapp_number));
                    } catch (Exception ignored) {

                    }
                } else if (view.getId() == R.id.button_facebook) {
                    try {
                        Intent openFacebook = ActionActivity.newFacebookIntent(getPackageManager(), getString(R.string.act_facebook_groupe_id));
                        startActivity(openFacebook);
                    } catch (Exception ignored) {

                    }
                } else if (view.getId() == R.id.button_cancel) {
                    alertDialog.dismiss();
                }
            }
        };


        dialogView.findViewById(R.id.button_whatsapp).setOnClickListener(onClickListenerButtons);
        dialogView.findViewById(R.id.button_facebook).setOnClickListener(onClickListenerButtons);
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(onClickListenerButtons);
        alertDialog.show();
    }

    private void openWhatsApp(String message, String phoneNumber) {
        // The message and number are joined into the url exactly as given.
        String url = "whatsapp://send?text=" + message + "&phone=" + phoneNumber;
        // The app is opened only if its package is installed; otherwise a toast shows the error
        // string.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } else {
            Toast.makeText(this, getString(R.string.act_request_whatsapp_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks the package up in PackageManager; NameNotFoundException means it is not installed.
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


    /**
     * Reorders list_videos in place and refreshes the adapter; case 0 rebuilds the list from
     * list_videos_original instead of sorting it. Titles are compared after trim with
     * String.compareTo, which is case-sensitive, so "b" sorts after "Z". The ask_for_more entry
     * compares equal to every item.
     */
    private void action_sort() {
        switch (sort_by) {
            case 1:
                Collections.sort(list_videos, new Comparator<VideoItem>() {
                    public int compare(VideoItem a, VideoItem b) {
                        if (a.url.equals("ask_for_more") || b.url.equals("ask_for_more")) return 0;
                        else return a.title.trim().compareTo(b.title.trim());
                    }
                });
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                Collections.sort(list_videos, new Comparator<VideoItem>() {
                    public int compare(VideoItem a, VideoItem b) {
                        if (a.url.equals("ask_for_more") || b.url.equals("ask_for_more")) return 0;
                        else return b.title.trim().compareTo(a.title.trim());
                    }
                });
                mAdapter.notifyDataSetChanged();
                break;

            case 0:
                list_videos.clear();
                list_videos.addAll(list_videos_original);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Loads a banner into R.id.adView and requests a new one each time the ad is closed.
     */
    private void setup_banner_ad() {
        // BANNER AD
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
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Load a new ad once the previous one is closed
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });
    }

}

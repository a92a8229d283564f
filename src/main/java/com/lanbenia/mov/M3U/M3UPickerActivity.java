/*
 * Lists every readable .m3u playlist under the internal storage root and, when one is available,
 * the SD card root, then hands the path of the tapped one back to the caller. onCreate applies
 * orientation, language and theme, builds the views and starts load_files. That method scans on a
 * background thread into the shared list field, orders it with sort, and posts an adapter of names
 * without extensions back to the UI thread. The sort button and swipe-to-refresh reuse the same
 * list, and each tap reads list at the clicked position, so the adapter must be built from list in
 * its current order.
 */
package com.lanbenia.mov.M3U;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbenia.mov.LanguageButton.LanguageButton;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;
import com.lanbenia.mov.Recording.StorageChecker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class M3UPickerActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ListView listView;
    /**
     * Holds the found playlist files in displayed order; load_files replaces it with a new list on
     * each scan, and the click handlers index into it by row position.
     */
    ArrayList<File> list;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageButton button_sort;

    /**
     * 0 - New to Old.
     * 1 - Old to New.
     * 2 - A - Z.
     * 3 - Z - A.
     */
    int sortMode = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Orientation, locale and theme are set before super.onCreate and setContentView, so the
        // layout inflated below picks up the chosen language and theme.
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_picker);
        // Touches outside the activity's window do not close it, so only button_close, the back
        // action or a picked item ends it.
        this.setFinishOnTouchOutside(false);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //button_close
        ImageButton button_close = findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // and no path.
                finish();
            }
        });

        //button_sort
        button_sort = findViewById(R.id.button_sort);
        button_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sort(true) advances sortMode and reorders list, then after_sort rebuilds the
                // adapter so that row positions match the new order.
                sort(true);
                after_sort();
            }
        });

        load_files();
    }

    @Override
    public void onRefresh() {
        //refreshLayout refresh data
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // load_files turns the refresh spinner on itself and turns it off only when the
                // scan ends, so the spinner stays visible for the whole reload.
                load_files();
            }
        },10);
    }


    //setup_Locale
    private void setup_Locale() {
        try {
            // Any exception from applying MainActivity.currentRotation is ignored, leaving the
            // current orientation in place.
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception e) {
        }
        //locale
        for (int i = 0; i < LanguageButton.language_count; i++) {
            // textLanguagesValue[i] and localeCodes[i] must describe the same language. The first
            // match wins, and no match leaves the current locale.
            if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                break;
            }
        }
    }


    //load_files
    private void load_files() {

        //textView_empty
        findViewById(R.id.textView_empty).setVisibility(View.INVISIBLE);

        //SwipeRefreshLayout
        mSwipeRefreshLayout.setRefreshing(true);

        //listView_m3u
        listView = findViewById(R.id.listView_m3u);

        //disable listView and button_sort while loading
        listView.setEnabled(false);
        // The sort button stays disabled while the background thread fills list, so sort and
        // after_sort cannot run on a half-built list.
        button_sort.setEnabled(false);

        //load_files
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The file-system walk runs on a new thread after a 300 ms delay, so every view
                // change from here on goes through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // A fresh list is assigned before scanning because getAllM3U_FileList
                        // appends straight into this field.
                        list = new ArrayList<>();

                        //getAllM3U_FileList
                        boolean internalFound = false;
                        try {
                            // Each root is tried in its own try block, so a failure on internal
                            // storage does not stop the SD card scan.
                            internalFound = getAllM3U_FileList(new File(StorageChecker.get_IN_root()));
                        } catch (Exception e) {
                        }
                        boolean sdFound = false;
                        try {
                            if (StorageChecker.isSDcardAvailable()) {
                                // SD card files are appended after the internal ones and only
                                // reach their final places when sort runs below.
                                sdFound = getAllM3U_FileList(new File(StorageChecker.get_SD_root(new File(StorageChecker.get_SD_path()))));
                            }
                        } catch (Exception e) {
                        }

                        //empty
                        if ((!internalFound && !sdFound) || list.isEmpty()) {
                            // The found flags mean a root could be listed, not that it held a
                            // playlist, so an empty list shows this message too.
                            runOnUiThread(new Runnable() {
                                // Only the message and the spinner change here; listView and
                                // button_sort keep the disabled state set at the start of
                                // load_files until a later scan finds files.
                                @Override
                                public void run() {
                                    //empty
                                    findViewById(R.id.textView_empty).setVisibility(View.VISIBLE);

                                    //SwipeRefreshLayout
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }

                        else {

                            //sort
                            sort(false);

                            //myadapter
                            ArrayList<String> fileNamesList = new ArrayList<>();
                            // Names are added in list order, so row i shows list.get(i); only the
                            // last dot is cut, e.g. "news.m3u" becomes "news" and "a.b.m3u"
                            // becomes "a.b".
                            for (File x : list) {
                                try {
                                    fileNamesList.add(x.getName().substring(0, x.getName().lastIndexOf(".")));
                                } catch (Exception e) {
                                    list.remove(x);
                                }
                            }
                            // The adapter is built on the background thread but is attached to
                            // listView only inside the UI-thread runnable below.
                            final ArrayAdapter myadapter = new ArrayAdapter<>(M3UPickerActivity.this, android.R.layout.simple_list_item_1, fileNamesList);

                            //complete
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //myadapter
                                    listView.setAdapter(myadapter);

                                    //listView not empty
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            //get playlist path
                                            Intent returnIntent = new Intent();
                                            // The clicked position indexes list directly, which
                                            // matches because the adapter's names were built in
                                            // list order.
                                            returnIntent.putExtra("path", list.get(position).getAbsolutePath());
                                            // The caller receives the absolute path under the
                                            // extra key "path" together with RESULT_OK.
                                            setResult(Activity.RESULT_OK, returnIntent);

                                            //close
                                            finish();
                                        }
                                    });

                                    //empty
                                    findViewById(R.id.textView_empty).setVisibility(View.INVISIBLE);

                                    //SwipeRefreshLayout
                                    mSwipeRefreshLayout.setRefreshing(false);

                                    //enable listView and button_sort
                                    listView.setEnabled(true);
                                    // The list and the sort button are enabled again only here,
                                    // once the adapter is in place.
                                    button_sort.setEnabled(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        },300);
    }


    //getAllM3U_FileList
    private boolean getAllM3U_FileList (File directory) {
        // Walks directory depth-first and appends each readable file with an m3u extension to
        // list. The result only says whether this top directory could be listed, because the
        // results of nested calls are ignored. listFiles returns null for a non-directory or on an
        // I/O error, and looping over that null throws, which the catch turns into false.
        try {
            //get all the files from a directory
            File[] fList = directory.listFiles();
            for (File file : fList) {
                // Unreadable entries are skipped, so folders that cannot be read are never
                // descended into.
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        // A failure inside a subfolder returns false from that call alone, and the
                        // loop goes on with the next entry.
                        getAllM3U_FileList(file);
                    } else {
                        //M3U File
                        if (file.getAbsolutePath().endsWith(".m3u") || file.getAbsolutePath().endsWith(".M3U") || file.getAbsolutePath().endsWith(".M3u") || file.getAbsolutePath().endsWith(".m3U"))
                            list.add(file);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    //getFileList
    private File[] getM3U_FileList() {

        FilenameFilter filter = new FilenameFilter() {

            File sub;

            @Override
            public boolean accept(File f, String name) {

                if (name.endsWith(".m3u") || name.endsWith(".M3U") || name.endsWith(".m3U") || name.endsWith(".M3u")) {
                    return true;
                }

                sub = new File(f.getAbsolutePath() + "/" + name);

                //sub Folder
                return sub.isDirectory();
            }
        };

        return new File(StorageChecker.get_IN_root()).listFiles(filter);
    }


    //sort
    private void sort(boolean change) {

        //change
        if (change) {
            //change sort
            if (sortMode < 3) sortMode = sortMode + 1;
            else sortMode = 0;
        }

        // change=true cycles sortMode 0→1→2→3→0, and change=false reapplies the current mode after a
        // scan. A list of zero or one file stays as is, and the icon is left alone. The scan calls
        // this on its own thread, so the icon is set through runOnUiThread.
        if (list != null && list.size() > 1) {
            // With files modified at 1000 ms ("b.m3u") and 2000 ms ("A.m3u"), the modes give A,b /
            // b,A / A,b / b,A.
            switch (sortMode) {
                case 0:
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Comparing f2's time to f1's puts the newer file first, so newest
                            // comes first.
                            return new Date(f2.lastModified()).compareTo(new Date(f1.lastModified()));
                        }
                    });
                    // The icon changes here only when change is true, which comes from the sort
                    // button's click on the UI thread, so no runOnUiThread call is needed.
                    if (change) {
                        button_sort.setImageResource(R.drawable.icon_bottomn_nav_recent);
                    }
                    break;

                case 1:
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Comparing f1's time to f2's gives oldest first, and this mode shows
                            // the same icon as mode 0.
                            return new Date(f1.lastModified()).compareTo(new Date(f2.lastModified()));
                        }
                    });
                    runOnUiThread(() -> button_sort.setImageResource(R.drawable.icon_bottomn_nav_recent));
                    break;

                case 2:
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Names are compared ignoring case, so "beta.m3u" sorts before
                            // "Zeta.m3u" even though plain compareTo puts 'Z' before 'b'.
                            return f1.getName().compareToIgnoreCase(f2.getName());
                        }
                    });
                    runOnUiThread(() -> button_sort.setImageResource(R.drawable.ic_icon_playlist_sort_w));
                    break;

                case 3:
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Swapping the arguments of the A–Z comparison gives Z–A order.
                            return f2.getName().compareToIgnoreCase(f1.getName());
                        }
                    });
                    runOnUiThread(() -> button_sort.setImageResource(R.drawable.ic_icon_toolbar_sort_za));
                    break;
            }
        }
    }


    //listView
    private void after_sort() {
        //myadapter
        ArrayList<String> fileNamesList = new ArrayList<>();
        // Runs on the UI thread after sort(true) and rebuilds names and adapter from list in its
        // new order. lastIndexOf always finds a dot here, because every file the scan keeps ends
        // in an m3u extension.
        for (File x : list) {
            fileNamesList.add(x.getName().substring(0, x.getName().lastIndexOf(".")));
        }
        final ArrayAdapter myadapter = new ArrayAdapter<>(M3UPickerActivity.this, android.R.layout.simple_list_item_1, fileNamesList);

        //myadapter
        listView.setAdapter(myadapter);

        //listView not empty
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //get playlist path
                Intent returnIntent = new Intent();
                // Reads list at the row position, as the load_files handler does, and returns the
                // absolute path with RESULT_OK.
                returnIntent.putExtra("path", list.get(position).getAbsolutePath());
                setResult(Activity.RESULT_OK, returnIntent);

                //close
                finish();
            }
        });
    }


    //showToast
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

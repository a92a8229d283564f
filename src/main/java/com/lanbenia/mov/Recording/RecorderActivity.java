/*
 * Lists the recordings in a RecyclerView with drag support and handles each row menu action by
 * type code: -3 plays the file in RecPlayerActivity, 0 shares it, and 1 deletes it. Sharing may
 * have to pass a premium check first, so the chosen item and the open screen are kept in static
 * fields; the static ad_share can then finish the share later without a reference to the activity.
 * self is set in onCreate and cleared in onDestroy only if it still points to this screen.
 */
package com.lanbenia.mov.Recording;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.IO_Functions;
import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The recordings screen: the files RecorderService wrote, newest first, in the internal folder
 * and, when one is mounted, the SD card folder.
 */
public class RecorderActivity extends AppCompatActivity implements Rec_OnStartDragListener {

    /**
     * The open recordings screen, used by the static ad_share; null when no screen is open.
     */
    private static RecorderActivity self;
    /**
     * The recording last chosen for sharing, kept across the premium step; it is never cleared
     * after a share.
     */
    private static RecorderItem item_toShare;
    private RecyclerViewAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Orientation and theme are applied before super.onCreate and setContentView, so the
            // inflated layout uses MainActivity's theme; a failure to set the orientation is
            // ignored.
            setRequestedOrientation(MainActivity.currentRotation);
        } catch (Exception e) {
        }
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        self = this;

        RecyclerView recyclerView = findViewById(R.id.recyclerView_recorder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the file list once; afterwards only the delete branch changes it.
        mAdapter = new RecyclerViewAdapter(this, this, getRecordings());
        recyclerView.addItemDecoration(new Rec_VerticalSpaceItemDecoration());
        recyclerView.addItemDecoration(new Rec_DividerItemDecoration(this, R.drawable.playlist_divider));
        recyclerView.setAdapter(mAdapter);
        // The touch helper's callback gets the same adapter, so drags reorder these rows.
        mItemTouchHelper = new ItemTouchHelper(new Rec_EditItemTouchHelperCallback(mAdapter));
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        mAdapter.setOnOptionMenuClickListener(new RecyclerViewAdapter.OnOptionMenuClickListener() {
            @Override
            public void OnOptionMenuClick(int type, RecorderItem item) {
                if (type == -3) {
                    startActivity(new Intent(RecorderActivity.this, RecPlayerActivity.class).putExtra("path", item.path));
                } else if (type == 0) {
                    item_toShare = item;
                    // Premium users share right away; others see the premium message keyed by
                    // ad_request_recorder_share, and item_toShare keeps the item for the later
                    // ad_share call.
                    if (IO_Functions.isPremiumVersion)
                        ad_share();
                    else
                        IO_Functions.adMob_Premium.messagePremium(IO_Functions.adMob_Premium.ad_request_recorder_share, RecorderActivity.this);
                } else if (type == 1) {
                    // The recording and its ".01" companion file are both deleted; the row is
                    // removed whatever delete returns.
                    new File(item.path).delete();
                    new File(item.path + ".01").delete();
                    mAdapter.recorderItem_list.remove(item);
                    // updateList is passed the same, now shorter, list to redraw it.
                    mAdapter.updateList(mAdapter.recorderItem_list);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing only when self is this screen keeps a newer screen, created before this one's
        // onDestroy, reachable from ad_share.
        if (self == this)
            self = null;
        super.onDestroy();
    }

    /**
     * Collects recordings from the internal folder and then from the SD folder, without sorting. A
     * folder that is missing or unreadable gives null from listFiles and is skipped.
     */
    static ArrayList<RecorderItem> getRecordings() {
        ArrayList<RecorderItem> list = new ArrayList<>();
        ArrayList<File> dirs = new ArrayList<>();
        dirs.add(new File(StorageChecker.get_IN_path()));
        if (StorageChecker.isSDcardAvailable())
            dirs.add(new File(StorageChecker.get_SD_path()));
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null)
                continue;
            for (File file : files) {
                // Only files whose whole name is digits are kept, e.g. "1589000000" but not its
                // "1589000000.01" companion; RecorderItem.isValid then filters further.
                if (!file.isFile() || !file.getName().matches("\\d+"))
                    continue;
                RecorderItem item = new RecorderItem(file);
                if (item.isValid)
                    list.add(item);
            }
        }
        return list;
    }

    /**
     * Shares the recording picked from the row menu, once the premium gate has let it through.
     */
    public static void ad_share() {
        // Nothing happens when no screen is open or no row was chosen.
        if (self == null || item_toShare == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // The file is shared as a content URI from the app's FileProvider authority, and the
        // read-permission flag lets the receiving app open it; the chooser is titled with the
        // recording's title.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(self, "com.lanbenia.mov.fileprovider", new File(item_toShare.path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        self.startActivity(Intent.createChooser(intent, item_toShare.title));
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter's drag handle; the ItemTouchHelper then takes over the gesture.
        mItemTouchHelper.startDrag(viewHolder);
    }
}

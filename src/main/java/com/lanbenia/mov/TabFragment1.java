/*
 * Shows the playlist list on the first tab and drives its toolbar, selection mode, sorting,
 * adding, editing, refreshing and deleting of playlists. The playlist list, the selection list,
 * the sort mode and the now-playing playlist all live in static fields of IO_Functions. This
 * fragment changes that shared state and then calls notifyDataSetChanged on its adapter to redraw.
 * Index 0 of the playlist list is an aggregate entry, rebuilt from the database with
 * getAllChannels after each add or delete, and a tap or long press never selects entries with ID
 * 0. Toolbar taps route through setupMilonBar to the action methods, which swap the MilonBar item
 * set between normal, one-selected and multi-selected layouts.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.BubbleRecyclerView.RecyclerViewFastScroller;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.MilonBar.MilonBar;
import com.lanbenia.mov.MilonBar.MilonBar_Data;
import com.lanbenia.mov.PlayList.AlertDialogHelper;
import com.lanbenia.mov.PlayList.Playlist_DividerItemDecoration;
import com.lanbenia.mov.PlayList.Playlist_EditItemTouchHelperCallback;
import com.lanbenia.mov.PlayList.Playlist_ItemAdapter;
import com.lanbenia.mov.PlayList.Playlist_OnStartDragListener;
import com.lanbenia.mov.PlayList.Playlist_RecyclerItemClickListener;
import com.lanbenia.mov.PlayList.Playlist_VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TabFragment1 extends Fragment implements Playlist_OnStartDragListener {

    /**
     * Kept from onCreateView, together with container, so reload can inflate again outside of it.
     */
    LayoutInflater inflater;
    ViewGroup container;

    /**
     * Root view inflated in onCreateView; setupViews and setupMilonBar look up their children from
     * it, so they must run after it is set.
     */
    View view;

    /**
     * Toolbar whose item set shows the normal, one-selected or multi-selected actions; only
     * onFragmentUnselected checks it for null, so the other methods assume the view has been
     * created.
     */
    MilonBar milonBar;

    AlertDialogHelper alertDialogHelper;

    /**
     * Callback the hosting activity must implement; onAttach casts the activity to it, and a tap
     * outside selection mode passes the tapped playlist through sendData.
     */
    interface SendMessage {
        void sendData(classPlaylist playlist);
    }

    SendMessage SM;
    public RecyclerView mRecyclerView;
    /**
     * Adapter built with this fragment as its drag listener; each change made here to the shared
     * lists is followed by a notifyDataSetChanged on it.
     */
    Playlist_ItemAdapter mAdapter;

    /**
     * Runs drag reordering of rows; onStartDrag hands rows to it.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Written only on the non-tour path of add_new_playlist, so the value stored there is always
     * false.
     */
    public boolean add_new_playlist_isTour = false;

    /**
     * Redraws the list after Functions.delayView milliseconds; any exception from the adapter, for
     * example while it is still null before onCreateView, is swallowed.
     */
    public void onFragmentSelected() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdapter.notifyDataSetChanged();
                }
                catch (Exception ignored){}
            }
        }, Functions.delayView);


        TagLogger.log("tag_adding", "count tab 1= " + IO_Functions.new_list_PlaylistsItems.size());
    }

    /**
     * After the same delay, replaces the toolbar with the normal item set whenever the current set
     * does not have exactly 3 items, sets the sort icon to match the stored sort mode, and redraws
     * the list.
     */
    public void onFragmentUnselected() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run can fire before the view, and with it the toolbar, exists.
                if (milonBar == null)
                    return;

                if (milonBar.getItemsCount() != 3) {
                    milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                    milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
                    // Icon per stored mode: 0 manual order, 1 A-Z, 2 Z-A, the same mapping that
                    // sort leaves behind.
                    switch (IO_Functions.value_tab1_sort) {
                        case 0:
                            milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                            break;
                        case 1:
                            milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                            break;
                        case 2:
                            milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                            break;
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        }, Functions.delayView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        view = inflater.inflate(R.layout.tab1_fragmet, container, false);
        this.container = container;
        this.inflater = inflater;

        // setupViews reads view, so it must follow the inflate above.
        setupViews();

        return view;
    }

    public void reload() {
        view = inflater.inflate(R.layout.tab2_fragmet, container, false);
    }

    /**
     * Wires toolbar, adapter, drag helper, decorations, layout manager with fast scroller and tap
     * handlers, then reapplies the stored sort order once without advancing it.
     */
    private void setupViews() {

        setupMilonBar();

        // Get a reference for the RecyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_Tab1);

        mRecyclerView.setHasFixedSize(true); // set it true and let adapter know if its fixed or not

        mAdapter = new Playlist_ItemAdapter(view.getContext(), this);
        // The callback works on the adapter so drags move its items; the helper must be attached
        // before onStartDrag can start a drag.
        Playlist_EditItemTouchHelperCallback callback = new Playlist_EditItemTouchHelperCallback(mAdapter);
        mItemTouchHelper  = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Removes every decoration from index 1 on; the loop ends when getItemDecorationAt throws
        // for an index past the end, and the empty catch absorbs that, so a fresh list falls
        // straight through.
        try {
            while (mRecyclerView.getItemDecorationAt(1) != null) {
                mRecyclerView.removeItemDecoration(mRecyclerView.getItemDecorationAt(1));
            }
        } catch (Exception ignored) {
        }
        // Spacing and divider are added in this order, so spacing is decoration 0 and the divider
        // decoration 1.
        mRecyclerView.addItemDecoration(new Playlist_VerticalSpaceItemDecoration());
        mRecyclerView.addItemDecoration(new Playlist_DividerItemDecoration(view.getContext(), R.drawable.playlist_divider));

        mRecyclerView.setAdapter(mAdapter);

        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);
        LinearLayoutManager linearLayoutManager;
        // Layout manager that, after each layout pass, decides whether the fast scroller is worth
        // showing.
        linearLayoutManager = new LinearLayoutManager(view.getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                // Only a pass with the list scrolled to the top decides visibility; -1 means
                // nothing is laid out, as with an empty list, which hides the scroller, and any
                // other non-zero position leaves it as it was.
                if (firstVisibleItemPosition != 0) {
                    // this avoids trying to handle un-needed calls
                    if (firstVisibleItemPosition == -1)
                        //noinspection ConstantConditions
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                final int lastVisibleItemPosition = findLastVisibleItemPosition();
                // Example: 20 playlists with positions 0 to 7 visible gives itemsShown 8, and 20 >
                // 8 shows the scroller; with 5 playlists all visible, 5 > 5 is false and it hides.
                int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                //noinspection ConstantConditions
                fastScroller.setVisibility(mAdapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // Taps are handled by a touch listener on the whole list; position -1 means the touch hit
        // no item.
        mRecyclerView.addOnItemTouchListener(new Playlist_RecyclerItemClickListener(getContext(), mRecyclerView, new Playlist_RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (position == -1)
                    return;

                // In selection mode a tap toggles the item, except for ID 0 entries; otherwise the
                // tapped playlist becomes the now-playing one and is handed to the activity.
                if (IO_Functions.isMultiselect_tab1) {
                    if (IO_Functions.new_list_PlaylistsItems.get(position).ID == 0)
                        return;
                    multi_select(position);
                } else {
                    IO_Functions.nowPlaying_Playlist = IO_Functions.new_list_PlaylistsItems.get(position);
                    SM.sendData(IO_Functions.new_list_PlaylistsItems.get(position));
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position == -1)
                    return;

                // Entries with ID 0 never start selection.
                if (IO_Functions.new_list_PlaylistsItems.get(position).ID == 0)
                    return;

                // A long press starts selection only when not already selecting and the adapter
                // does not report a move in progress through isOnMove.
                if (!IO_Functions.isMultiselect_tab1) {
                    if (!mAdapter.isOnMove) {
                        IO_Functions.multiselect_list_PlaylistsItems.clear(); // just in case
                        IO_Functions.isMultiselect_tab1 = true;
                        multi_select(position);
                    }
                }
            }
        }));


        // sort(true) reapplies the stored mode instead of moving to the next one; see sort.
        sort(true);


    }

    /**
     * Fails at attach time when the host activity does not implement SendMessage; the rethrown
     * exception carries an empty message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            SM = (SendMessage) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }
    }


    /**
     * Toggles the playlist at position in the shared selection, leaves selection mode when that
     * empties it, and sets the toolbar: the one-selected layout for 1 item, the multi-selected one
     * for 2 or more, each with an 'N selected' label. Leaving selection restores the normal bar
     * and the sort icon.
     */
    public void multi_select(int position) {

        // Membership is decided by the list's contains and remove, so it follows classPlaylist's
        // equals.
        if (IO_Functions.multiselect_list_PlaylistsItems.contains(IO_Functions.new_list_PlaylistsItems.get(position))) {
            IO_Functions.multiselect_list_PlaylistsItems.remove(IO_Functions.new_list_PlaylistsItems.get(position));
        } else {
            IO_Functions.multiselect_list_PlaylistsItems.add(IO_Functions.new_list_PlaylistsItems.get(position));
        }
        refreshAdapter();

        // Deselecting the last item ends selection mode, so the else branch below redraws the
        // normal bar.
        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 0)
            IO_Functions.isMultiselect_tab1 = false;

        if (IO_Functions.isMultiselect_tab1) {

            if (IO_Functions.multiselect_list_PlaylistsItems.size() > 1) {
                milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_multiselect, getLayoutInflater());
                // Example: three selected gives "3 " followed by the mbar_tab1_selected string.
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_textmulti, IO_Functions.multiselect_list_PlaylistsItems.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab1_selected));
            } else {
                milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_oneselect, getLayoutInflater());
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_textone, IO_Functions.multiselect_list_PlaylistsItems.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab1_selected));
            }

            milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);

        } else {
            milonBar.setBackgroundResource(R.drawable.shape_toolbar);
            milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
            switch (IO_Functions.value_tab1_sort) {
                case 0:
                    milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                    break;
                case 1:
                    milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                    break;
                case 2:
                    milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                    break;
            }
        }

    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Playlist_OnStartDragListener callback: passes the given row to the ItemTouchHelper built in
     * setupViews, which then runs the drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }




    /**
     * One-shot guard for update_playlist_old: set before the quick-add listener is registered and
     * cleared at its first call, so only the first finish event after the request updates the
     * playlist.
     */
    public boolean oneTimeUseFor_UpdatePlaylist = false;

    /**
     * Refuses to add once the aggregate at index 0 holds maxChannelsCount channels or more,
     * showing a dialog whose only button does nothing. In the tour case it opens the add dialog at
     * once; otherwise it asks MainActivity to check permissions with code 3, and any failure there
     * is ignored.
     */
    public void add_new_playlist(boolean isTour) {
        if (IO_Functions.new_list_PlaylistsItems.get(0).Channels.size() >= IO_Functions.maxChannelsCount) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MovApplication.getAppContext());
            alertDialog.setTitle(MovApplication.getAppContext().getString(R.string.add_new_playlist_max_dialog_title));
            alertDialog.setMessage(MovApplication.getAppContext().getString(R.string.add_new_playlist_max_dialog_text));

            alertDialog.setPositiveButton(MovApplication.getAppContext().getString(R.string.tab_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();

        } else {

            if (isTour) {
                add_new_playlist_after_permission(isTour);
            } else {
                add_new_playlist_isTour = isTour;

                try {
                    ((MainActivity)MainActivity.staticContext).check_for_permissions(3);
                }
                catch (Exception ignored){}
            }



        }
    }

    /**
     * Locks the screen to its current orientation while the add dialog is open if rotation follows
     * the sensor; onActivityResult for request 1 releases it. It also registers the listener
     * through which the dialog can commit a downloaded playlist.
     */
    public void add_new_playlist_after_permission(boolean isTour) {

        if (MainActivity.currentRotation == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
            ((MainActivity)MainActivity.staticContext).setRequestedOrientation(((MainActivity)MainActivity.staticContext).getScreenOrientation());
        }

        startActivityForResult(new Intent(MovApplication.getAppContext(), AddPlaylistDialogActivity.class).putExtra("tour",isTour), 1);

        AddPlaylistDialogActivity.setOnAddM3UListener(new AddPlaylistDialogActivity.OnAddM3UEventListener() {
            @Override
            public boolean OnAddM3U(boolean showFileChooser, String path_m3u, String url_m3u) {
                // downloaded_List is the hand-off slot from the dialog; null means nothing
                // arrived, and the false return tells the caller nothing was taken.
                if (IO_Functions.downloaded_List != null) {

                    DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                    // Saved to the database first, then appended to the list, then index 0 is
                    // replaced with a fresh aggregate read back from the database after the
                    // insert.
                    db_playlists.addPlaylist(IO_Functions.downloaded_List);

                    IO_Functions.new_list_PlaylistsItems.add(IO_Functions.downloaded_List);
                    IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());

                    db_playlists.close();

                    // Adapter notifications must run on the main thread, so the redraw is posted
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    // Clearing the slot makes the null check in onActivityResult skip this
                    // playlist, so it is not added twice.
                    IO_Functions.downloaded_List = null;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Handles request code 1, used by both the add dialog and the edit dialog; the "forwhat" extra
     * picks the branch. The orientation lock is released for any result code, including cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (1): {
                if (resultCode == Activity.RESULT_OK) {

                    if (data.getStringExtra("forwhat").equals("addplaylist")) {
                        if (IO_Functions.downloaded_List != null) {

                            DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                            db_playlists.addPlaylist(IO_Functions.downloaded_List);

                            IO_Functions.new_list_PlaylistsItems.add(IO_Functions.downloaded_List);
                            IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());

                            db_playlists.close();

                            mAdapter.notifyDataSetChanged();

                            IO_Functions.downloaded_List = null;

                            getActivity().finishActivity(1);
                        }
                    } else { // edit
                        // Edit applies only with exactly one selected playlist: its title from the
                        // result is written to the database, mirrored through
                        // IO_Functions.editPlaylist, and selection ends.
                        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {
                            IO_Functions.multiselect_list_PlaylistsItems.get(0).Title = data.getStringExtra("title");

                            DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                            db_playlists.editplaylist(IO_Functions.multiselect_list_PlaylistsItems.get(0));
                            db_playlists.close();

                            IO_Functions.editPlaylist(IO_Functions.multiselect_list_PlaylistsItems.get(0));

                            DisSelect();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }



                // Releases the orientation lock set in add_new_playlist_after_permission whenever
                // rotation mode is sensor.
                if (MainActivity.currentRotation == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
                    ((MainActivity)MainActivity.staticContext).setRequestedOrientation(MainActivity.currentRotation);
                }
            }
        }
    }




    /**
     * Stored mode is 0 manual, 1 A-Z, 2 Z-A. With isclick false it advances 0 to A-Z, 1 to Z-A and
     * 2 to manual; with isclick true it first steps the value back one, so the second switch
     * reapplies the stored mode. Example: stored 2 with isclick true becomes 1, case 1 sorts Z-A
     * and stores 2 again. Each case label is the mode being left, not the one applied. The
     * resulting mode is persisted with writeToPreference.
     */
    public void sort(boolean isclick) {
        if (isclick) {
            switch (IO_Functions.value_tab1_sort) {
                case 0: // manual
                    IO_Functions.value_tab1_sort = 2;
                    break;
                case 1: // A-Z
                    IO_Functions.value_tab1_sort = 0;
                    break;
                case 2: // Z-A
                    IO_Functions.value_tab1_sort = 1;
                    break;
            }
        }

        switch (IO_Functions.value_tab1_sort) {
            case 0:

                // A-Z: titles are compared with String.compareTo, which is case-sensitive; any
                // pair that includes an ID 0 entry falls back to SortPosition order.
                Collections.sort(IO_Functions.new_list_PlaylistsItems, new Comparator<classPlaylist>() {
                    @Override
                    public int compare(classPlaylist lhs, classPlaylist rhs) {

                        if (lhs.ID != 0 && rhs.ID != 0)
                            return lhs.Title.compareTo(rhs.Title);
                        else
                            return lhs.SortPosition - rhs.SortPosition;
                    }
                });

                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab1_sort = 1;
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                break;

            case 1:

                // Z-A: sorts titles ascending with the SortPosition comparison inverted, then
                // reverses the whole list, so titles end descending while pairs involving ID 0 end
                // ascending by SortPosition again.
                Collections.sort(IO_Functions.new_list_PlaylistsItems, new Comparator<classPlaylist>() {
                    @Override
                    public int compare(classPlaylist lhs, classPlaylist rhs) {
                        if (lhs.ID != 0 && rhs.ID != 0)
                            return lhs.Title.compareTo(rhs.Title);
                        else
                            return rhs.SortPosition - lhs.SortPosition;

                    }
                });

                Collections.reverse(IO_Functions.new_list_PlaylistsItems);
                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab1_sort = 2;
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                break;

            case 2:

                // Manual: ascending SortPosition for every entry, ID 0 included.
                Collections.sort(IO_Functions.new_list_PlaylistsItems, new Comparator<classPlaylist>() {
                    @Override
                    public int compare(classPlaylist lhs, classPlaylist rhs) {
                        return lhs.SortPosition - rhs.SortPosition;
                    }
                });

                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab1_sort = 0;
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                break;
        }
        IO_Functions.writeToPreference();


    }

    /**
     * Clears the shared selection, ends selection mode, redraws the list, and restores the normal
     * toolbar with the icon for the stored sort mode.
     */
    public void DisSelect() {
        IO_Functions.multiselect_list_PlaylistsItems.clear();
        IO_Functions.isMultiselect_tab1 = false;

        refreshAdapter();

        milonBar.setBackgroundResource(R.drawable.shape_toolbar);
        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
        switch (IO_Functions.value_tab1_sort) {
            case 0:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                break;
            case 1:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                break;
            case 2:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                break;
        }
    }


    /**
     * Selection saved by selectAll while everything is selected; empty means select-all is off,
     * which makes selectAll a toggle.
     */
    ArrayList<classPlaylist> savedSelection = new ArrayList<>();

    /**
     * The first call saves the current selection and selects every playlist except index 0; the
     * next call restores the saved one. Example: 5 playlists with 1 selected gives 4 selected,
     * then back to that 1. Both toolbar labels are updated because either layout may be showing;
     * the layout itself is not switched.
     */
    private void selectAll() {

        if (IO_Functions.new_list_PlaylistsItems.size() <= 1) // only "All Channels"
            return;

        if (savedSelection.size() == 0) {
            savedSelection.addAll(IO_Functions.multiselect_list_PlaylistsItems);
            IO_Functions.multiselect_list_PlaylistsItems.clear();
            IO_Functions.multiselect_list_PlaylistsItems.addAll(IO_Functions.new_list_PlaylistsItems);
            // remove(0) drops the first playlist, the aggregate entry, by index.
            IO_Functions.multiselect_list_PlaylistsItems.remove(0);
        } else {
            IO_Functions.multiselect_list_PlaylistsItems.clear();
            IO_Functions.multiselect_list_PlaylistsItems.addAll(savedSelection);
            savedSelection.clear();
        }

        refreshAdapter();

        // count selected
        milonBar.editView(MilonBar_Data.id_milonbar_tab1_textone, IO_Functions.multiselect_list_PlaylistsItems.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab1_selected));
        milonBar.editView(MilonBar_Data.id_milonbar_tab1_textmulti, IO_Functions.multiselect_list_PlaylistsItems.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab1_selected));
    }


    /**
     * After confirmation, deletes each selected playlist from the database and from the list,
     * rebuilds the aggregate at index 0, reloads favorites and recent, leaves selection mode and
     * restores the normal toolbar.
     */
    private void deletePlaylists() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MovApplication.getAppContext());
        alertDialog.setTitle(MovApplication.getAppContext().getString(R.string.tab1_deletelaylists_title));
        alertDialog.setMessage(MovApplication.getAppContext().getString(R.string.tab1_deletelaylists_messege_sure));
        // One-element array so the anonymous listener can set it.
        final boolean[] load_all_channels = {false};
        alertDialog.setPositiveButton(MovApplication.getAppContext().getString(R.string.tab_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());

                classPlaylist mplaylist;
                for (classPlaylist badplaylist : IO_Functions.multiselect_list_PlaylistsItems) {
                    db_playlists.deletePlaylist(badplaylist);
                    IO_Functions.new_list_PlaylistsItems.remove(badplaylist);

                    // A deleted now-playing playlist is replaced by a placeholder all-channels
                    // playlist until the rebuilt one is assigned below.
                    if (badplaylist.ID.equals(IO_Functions.nowPlaying_Playlist.ID)) {
                        mplaylist = new classPlaylist(1L, MovApplication.getAppContext().getString(R.string.tab_allchannels), "", -1, new ArrayList<Channel_Item>()); // all channels
                        IO_Functions.nowPlaying_Playlist = mplaylist;
                    }
                    // Set on every pass, so any non-empty selection ends with now-playing pointing
                    // at the rebuilt index 0 entry.
                    load_all_channels[0] = true;
                }

                IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());

                db_playlists.close();

                if (load_all_channels[0])
                    IO_Functions.nowPlaying_Playlist = IO_Functions.new_list_PlaylistsItems.get(0);

                refreshAdapter();

                IO_Functions.load_Favorites();
                IO_Functions.load_Recent();

                IO_Functions.isMultiselect_tab1 = false;
                IO_Functions.multiselect_list_PlaylistsItems.clear();
                milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
                switch (IO_Functions.value_tab1_sort) {
                    case 0:
                        milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                        break;
                    case 1:
                        milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                        break;
                    case 2:
                        milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                        break;
                }

                MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab1_deletelaylists_messege_deleted));
            }

        });

        alertDialog.setNegativeButton(MovApplication.getAppContext().getString(R.string.tab_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * After confirmation, clears the database and all shared lists, then re-adds a fresh aggregate
     * from the database as the sole entry, so index 0 exists again.
     */
    public void deleteAll() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MovApplication.getAppContext());
        alertDialog.setTitle(MovApplication.getAppContext().getString(R.string.tab1_deleteall_title));
        alertDialog.setMessage(MovApplication.getAppContext().getString(R.string.tab1_deleteall_messege_sure));

        alertDialog.setPositiveButton(MovApplication.getAppContext().getString(R.string.tab_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                db_playlists.clear();

                IO_Functions.new_list_PlaylistsItems.clear();
                IO_Functions.multiselect_list_PlaylistsItems.clear();

                IO_Functions.list_Favorites.clear();
                IO_Functions.list_Recent.clear();
                // Placeholder now-playing playlist with ID 1 and the all-channels title, the same
                // one deletePlaylists builds.
                IO_Functions.nowPlaying_Playlist = new classPlaylist(1L, MovApplication.getAppContext().getString(R.string.tab_allchannels), "", -1, new ArrayList<Channel_Item>()); // set to all channels


                IO_Functions.new_list_PlaylistsItems.add(db_playlists.getAllChannels());
                mAdapter.notifyDataSetChanged();

                db_playlists.close();

                MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab1_deleteall_messege_deleted));
            }

        });

        alertDialog.setNegativeButton(MovApplication.getAppContext().getString(R.string.tab_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }


    /**
     * Filters rows through the adapter's Filter; endSearch passes an empty query.
     */
    public void startSearch(String query) {
        mAdapter.getFilter().filter(query);
    }

    /**
     * Clears the filter 500 ms later by searching with an empty string.
     */
    public void endSearch() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch("");
            }
        }, 500);

    }


    /**
     * Edits exactly one selected playlist. Non-premium users get messagePremium(5), sources
     * containing "/actiontv/m3u/" get a toast, and the rest open the edit dialog with request code
     * 1 and the current title, handled by the edit branch of onActivityResult.
     */
    private void editPlaylist() {

        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {

            if (!IO_Functions.isPremiumVersion) {
                IO_Functions.adMob_Premium.messagePremium(5);
                return;
            }

            if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {
                classPlaylist mPlaylist = IO_Functions.multiselect_list_PlaylistsItems.get(0);

                if (mPlaylist.Source.contains("/actiontv/m3u/"))
                    MainActivity.showToast(getString(R.string.edit_playlist_cannot));
                else {

                    Intent myIntent = new Intent(MovApplication.getAppContext(), AddChannelDialogActivity.class);
                    myIntent.putExtra("forwhat", "editplaylist");
                    myIntent.putExtra("title", mPlaylist.Title);
                    startActivityForResult(myIntent, 1);
                }



            }
        }


    }

    /**
     * Same edit dialog launch as editPlaylist, but without the premium or source checks.
     */
    public void ad_editPlaylist(){


        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {
            classPlaylist mPlaylist = IO_Functions.multiselect_list_PlaylistsItems.get(0);

            Intent myIntent = new Intent(MovApplication.getAppContext(), AddChannelDialogActivity.class);
            myIntent.putExtra("forwhat", "editplaylist");
            myIntent.putExtra("title", mPlaylist.Title);
            startActivityForResult(myIntent, 1);
        }
    }



    /**
     * Each toolbar tap first counts a click through adMob_Premium, then dispatches by view id to
     * the action for the normal, one-selected or multi-selected item set.
     */
    private void setupMilonBar() {
        milonBar = (MilonBar) view.findViewById(R.id.milonBar);
        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
        milonBar.setOnItemBarClickListener(new MilonBar.OnItemBarClickListener() {
            @Override
            public void OnItemBarClick(View v) {

                IO_Functions.adMob_Premium.click_Counter();
                switch (v.getId()) {
                    case MilonBar_Data.id_milonbar_tab1_add:
                        add_new_playlist(false);
                        break;
                    case MilonBar_Data.id_milonbar_tab1_sort:

                        // sort(false) advances to the next sort mode.
                        sort(false);
                        break;
                    case MilonBar_Data.id_milonbar_tab1_deleteall:
                        deleteAll();
                        break;


                    // one selected

                    case MilonBar_Data.id_milonbar_tab1_backone:
                        DisSelect();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_selectallone:
                        selectAll();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_edit:
                        editPlaylist();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_refreshone:
                        update_playlist();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_deleteone:
                        deletePlaylists();
                        break;

                    // multiple selected

                    case MilonBar_Data.id_milonbar_tab1_backmulti:
                        DisSelect();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_selectallmulti:
                        selectAll();
                        break;
                    case MilonBar_Data.id_milonbar_tab1_deletemulti:
                        deletePlaylists();
                        break;

                }
            }


        });
    }

    public void update_playlist() {
        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {
            classPlaylist selectedPlaylist = IO_Functions.multiselect_list_PlaylistsItems.get(0);

            if (selectedPlaylist == null || selectedPlaylist.ID == 0)
                return;

            if (!selectedPlaylist.Source.startsWith("http://") &&
                    !selectedPlaylist.Source.startsWith("https://")) {
                MainActivity.showToast(getString(R.string.tab1_refresh_source_not_http));
                return;
            }

            if (!Functions.isInternetAvailable) {
                MainActivity.show_no_internet_connection();
                return;
            }

            try {
                ((MainActivity) MainActivity.staticContext).update_list(selectedPlaylist, false);
            } catch (Exception ignored) {
            }


        }
    }

    /**
     * Older refresh path: registers a one-shot quick-add finish listener, copies the channels
     * whose favorite value is not -1 into PlaylistsItems_update, then asks MainActivity to
     * re-download the source with action_quick_add.
     */
    public void update_playlist_old() {
        TagLogger.log("tag_update", "update_playlist1");
        if (IO_Functions.multiselect_list_PlaylistsItems.size() == 1) {
            final classPlaylist selectedPlaylist = IO_Functions.multiselect_list_PlaylistsItems.get(0);

            if (selectedPlaylist == null || selectedPlaylist.ID == 0)
                return;


            if (!selectedPlaylist.Source.startsWith("http://") &&
                    !selectedPlaylist.Source.startsWith("https://")) {
                MainActivity.showToast(getString(R.string.tab1_refresh_source_not_http));
                return;
            }

            if (Functions.isInternetAvailable) {
                oneTimeUseFor_UpdatePlaylist = true;
                QuickAddLastM3UActivity.setOnQuickAddFinishListener(new QuickAddLastM3UActivity.OnQuickAddFinishListener() {
                    @Override
                    public void OnQuickAddFinish() {
                        if (oneTimeUseFor_UpdatePlaylist) {

                            oneTimeUseFor_UpdatePlaylist = false;
                            if (selectedPlaylist == null)
                                return;

                            // A null downloaded_List makes the field access throw, which is caught
                            // and counts as a failed download, as do null Channels.
                            boolean downloaded_fail = false;
                            classPlaylist downloaded_list = null;
                            try {
                                downloaded_list = IO_Functions.downloaded_List;

                                if (downloaded_list.Channels == null)
                                    downloaded_fail = true;
                            } catch (Exception ignored) {
                                downloaded_fail = true;
                            }

                            try {
                                // The entry updated is the one whose ID equals the now-playing
                                // playlist's ID: every downloaded channel is re-parented to it,
                                // its channels and title are replaced, and it is saved to the
                                // database.
                                if (IO_Functions.nowPlaying_Playlist != null && !downloaded_fail) {
                                    for (classPlaylist mPlaylist : IO_Functions.new_list_PlaylistsItems) {
                                        if (mPlaylist.ID.equals(IO_Functions.nowPlaying_Playlist.ID)) // find playlist
                                        {
                                            for (Channel_Item channel_item : downloaded_list.Channels)
                                                channel_item.setID_Parent(mPlaylist.ID);

                                            mPlaylist.Channels = downloaded_list.Channels;
                                            mPlaylist.Title = downloaded_list.Title;

                                            DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                                            db_playlists.editplaylist(mPlaylist);
                                            db_playlists.close();

                                            break;
                                        }
                                    }
                                }

                            } catch (Exception ignored) {
                            }

                            try {
                                IO_Functions.load_Favorites();

                                IO_Functions.load_Recent();

                                // The redraw is posted to the main thread, where adapter
                                // notifications must run.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAdapter();
                                    }
                                });
                            } catch (Exception ignored) {
                            }

                        }
                    }
                });


                // Clears the old list and then assigns a new one, so anything still holding the
                // old list sees it empty.
                IO_Functions.PlaylistsItems_update.clear();
                IO_Functions.PlaylistsItems_update = new ArrayList<>();
                for (Channel_Item channel_item : selectedPlaylist.Channels) {
                    if (channel_item.getFavorite() != -1) {
                        IO_Functions.PlaylistsItems_update.add(channel_item);
                    }
                }


                TagLogger.log("tag_update", "action_quick_add uri= " + 9);
                ((MainActivity) getActivity()).action_quick_add(selectedPlaylist.Source, selectedPlaylist.Title, false);
            } else MainActivity.show_no_internet_connection();

        }
    }


    /**
     * Same deletion as the confirm action in deletePlaylists, but with no dialog, no favorites or
     * recent reload and no toast; it ends with sort(true) to reapply the stored order to the
     * rebuilt list.
     */
    private void delete_after_refresh() {


        final boolean[] load_all_channels = {false};

        DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());

        classPlaylist mplaylist;
        for (classPlaylist badplaylist : IO_Functions.multiselect_list_PlaylistsItems) {
            db_playlists.deletePlaylist(badplaylist);
            IO_Functions.new_list_PlaylistsItems.remove(badplaylist);

            if (badplaylist.ID.equals(IO_Functions.nowPlaying_Playlist.ID)) {
                mplaylist = new classPlaylist(1L, MovApplication.getAppContext().getString(R.string.tab_allchannels), "", -1, new ArrayList<Channel_Item>()); // all channels
                IO_Functions.nowPlaying_Playlist = mplaylist;
            }
            load_all_channels[0] = true;
        }

        IO_Functions.new_list_PlaylistsItems.set(0, db_playlists.getAllChannels());

        db_playlists.close();

        if (load_all_channels[0])
            IO_Functions.nowPlaying_Playlist = IO_Functions.new_list_PlaylistsItems.get(0);

        refreshAdapter();


        IO_Functions.isMultiselect_tab1 = false;
        IO_Functions.multiselect_list_PlaylistsItems.clear();
        milonBar.setBackgroundResource(R.drawable.shape_toolbar);
        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab1_normal, getLayoutInflater());
        switch (IO_Functions.value_tab1_sort) {
            case 0:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.icon_toolbar_sort_manual);
                break;
            case 1:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_playlist_sort_w);
                break;
            case 2:
                milonBar.editView(MilonBar_Data.id_milonbar_tab1_sort, R.drawable.ic_icon_toolbar_sort_za);
                break;
        }

        sort(true);


    }


}

/*
 * Shows the recent-channels list (IO_Functions.list_Recent) in a RecyclerView under a MilonBar
 * toolbar and runs the actions on it. A tap asks the host activity, through
 * fragmentsCommunications, to play the channel, unless a recording is running. A long press stores
 * the channel in the shared static IO_Functions.selected_ChannelItem and swaps the toolbar to its
 * one-selection actions: edit, remove, favorite, copy and go to playlist. Every action ends by
 * clearing that selection and calling refreshAdapter, which redraws the rows and restores the
 * normal toolbar. onAttach must run before any tap, because taps use fragmentsCommunications, and
 * setupViews loads the recent list before it builds the adapter.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.BubbleRecyclerView.RecyclerViewFastScroller;
import com.lanbenia.mov.Channels.Channel_EditItemTouchHelperCallback;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Channels.Channel_ItemAdapter;
import com.lanbenia.mov.Channels.Channel_OnStartDragListener;
import com.lanbenia.mov.Channels.Channel_RecyclerItemClickListener;
import com.lanbenia.mov.Channels.Channel_VerticalSpaceItemDecoration;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.MilonBar.MilonBar;
import com.lanbenia.mov.MilonBar.MilonBar_Data;
import com.lanbenia.mov.Recording.RecorderService;

public class TabFragment5 extends Fragment implements Channel_OnStartDragListener {

    public RecyclerView mRecyclerView;
    private View view;
    MilonBar milonBar;
    RecyclerViewFastScroller fastScroller;
    FragmentsCommunications fragmentsCommunications;

    Channel_ItemAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private String toolbar_text = "";
    private String lastSearch = "";
    /**
     * 0 shows a fixed two-column grid; 1 fits as many columns as the measured width allows. The
     * value is persisted in preferences.
     */
    private int view_layout = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews looks up every child through this field, so it must be assigned first.
        view = inflater.inflate(R.layout.tab5_fragmet, container, false);
        setupViews();
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The activity hosting this fragment must implement FragmentsCommunications, or
            // attaching fails with a ClassCastException.
            fragmentsCommunications = (FragmentsCommunications) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter to start a drag. mItemTouchHelper is replaced in
        // change_view_layout, so this always uses the helper currently attached to the list.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void onFragmentSelected() {
        // The delay of Functions.delayView gives the tab switch time to finish. Any exception is
        // swallowed, for example when the adapter does not exist yet because the view was never
        // created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    IO_Functions.sort();
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }, Functions.delayView);
    }

    public void onFragmentUnselected() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // milonBar is null until onCreateView has run, so nothing is done for a fragment
                // that has no view yet.
                if (milonBar != null) {
                    if (IO_Functions.selected_ChannelItem == null) {
                        // The normal item set is loaded again only when the bar does not already
                        // hold exactly one item.
                        if (milonBar.getItemsCount() != 1) {
                            milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                            milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_normal, getLayoutInflater());
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
                        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_oneselect, getLayoutInflater());
                        // A favorite value above -1 marks a channel as a favorite
                        // (add_remove_favorite stores -1 for "not favorite"), so the star icon is
                        // shown filled.
                        if (IO_Functions.selected_ChannelItem.getFavorite() > -1)
                            milonBar.editView(MilonBar_Data.id_milonbar_tab5_favorite, R.drawable.icon_toolbar_favorite);
                        mAdapter.notifyDataSetChanged();
                    }
                    changeMilonBar_viewLayout_icons();
                }
            }
        }, Functions.delayView);
    }

    private void setupViews() {
        // The recent list must be filled before the adapter below reads it.
        IO_Functions.load_Recent();
        setupMilonBar();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_Tab5);
        mRecyclerView.setHasFixedSize(true);

        // This adapter is replaced almost at once by change_view_layout with one built for the
        // stored view mode, and the 3 is passed again unchanged there.
        mAdapter = new Channel_ItemAdapter(view.getContext(), this, 3, 0);

        Channel_EditItemTouchHelperCallback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new Channel_VerticalSpaceItemDecoration());
        mRecyclerView.setAdapter(mAdapter);

        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller); // Fastscroller
        view_layout = IO_Functions.mPreferences.getPreference_tab5_view_layout();
        // Sets the layout manager only in a posted runnable, so the grid is built after this
        // method returns.
        change_view_layout();
        
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        mRecyclerView.addOnItemTouchListener(
                new Channel_RecyclerItemClickListener(getContext(), mRecyclerView, new Channel_RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // The adapter position is -1 when the row is being removed or has no
                        // position.
                        if (position != -1) { // Ignore clicks without a valid position
                            // While a channel is selected, a tap on that same row deselects it and
                            // a tap on any other row is ignored.
                            if (IO_Functions.selected_ChannelItem == null) {
                                // Playback starts only when the recorder is neither recording nor
                                // unfinished; otherwise a toast explains why.
                                if (!RecorderService.isRecordeing && RecorderService.isFinished) {
                                    try {
                                        IO_Functions.nowPlaying_Channel = IO_Functions.list_Recent.get(position);
                                        fragmentsCommunications.sendData(IO_Functions.nowPlaying_Channel.getTitle(), IO_Functions.nowPlaying_Channel.getURL());
                                        // Redraws the rows one second after the play request is
                                        // sent. Any exception from the lookup or the send is
                                        // swallowed, so the tap then does nothing.
                                        mRecyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() { mAdapter.notifyDataSetChanged(); }
                                        }, 1000);
                                    } catch (Exception e) { }
                                } else { MainActivity.showToast(getString(R.string.recorder_main_message_cannotplaywhilerecordeing)); }
                            } else {
                                    if (IO_Functions.list_Recent.get(position).getID().equals(IO_Functions.selected_ChannelItem.getID())) {
                                        unSelect();
                                    }
                            }
                        }


                    }

                    @Override public void onItemLongClick(View view, int position) {
                        if (position != -1) { // Ignore clicks without a valid position
                            if (IO_Functions.selected_ChannelItem == null) {
                                // isOnMove is true during a drag, so a long press that starts a
                                // drag does not also select the row.
                                if (!mAdapter.isOnMove) {
                                        IO_Functions.selected_ChannelItem = IO_Functions.list_Recent.get(position);
                                        refreshAdapter();
                                }
                            }
                        }
                    }
                })
        );

    }

    private void refreshAdapter() {
        // The Runnable is run directly, not posted, so the redraw and the toolbar swap happen at
        // once on the caller's thread.
        new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                if (IO_Functions.selected_ChannelItem == null) {
                    if (milonBar.getItemsCount() != 1) {
                        milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_normal, getLayoutInflater());
                    }
                } else {
                    milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
                    milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_oneselect, getLayoutInflater());
                    if (IO_Functions.selected_ChannelItem.getFavorite() > -1)
                        milonBar.editView(MilonBar_Data.id_milonbar_tab5_favorite, R.drawable.icon_toolbar_favorite);
                }
            }
        }.run();
    }

    private void clearAllRecent() {
        try {
            // The database is cleared before the in-memory list. If the database call throws, the
            // list stays as it was and no toast is shown.
            DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
            db.clearRecent();
            db.close();
            IO_Functions.list_Recent.clear();
            mAdapter.notifyDataSetChanged();
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab5_clearrecent_cleared_messege)); // سابقه پخش کانال ها پاک شدند .
        } catch (Exception e) { }
    }

    public void unSelect() {
        IO_Functions.selected_ChannelItem = null;
        refreshAdapter();
    }

    /**
     * Toggles the favorite state of the selected channel, saves it, and clears the selection.
     */
    private void add_remove_favorite() {
        if (IO_Functions.selected_ChannelItem != null) {
            if (IO_Functions.selected_ChannelItem.getFavorite() > -1) {
                // On removal the channel is saved to the database only if a matching ID is found
                // in list_Favorites. editChannel_favorite is called either way.
                IO_Functions.selected_ChannelItem.setFavorite(-1);
                for (Channel_Item channelItem : IO_Functions.list_Favorites) {
                    if (channelItem.getID().equals(IO_Functions.selected_ChannelItem.getID())) {
                        // Update channelItem
                        DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                        db.editChannel(IO_Functions.selected_ChannelItem);
                        db.close();
                        // The loop stops right after the removal, so the for-each iterator is
                        // never advanced over the list it just changed.
                        IO_Functions.list_Favorites.remove(channelItem);
                        break;
                    }
                }
                IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);
                IO_Functions.selected_ChannelItem = null;
                refreshAdapter();
            } else {
                // A new favorite is numbered after the current ones: with 3 favorites it gets 4.
                IO_Functions.selected_ChannelItem.setFavorite(IO_Functions.list_Favorites.size() + 1);
                IO_Functions.list_Favorites.add(IO_Functions.selected_ChannelItem);
                // Update selected_ChannelItem
                DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                db.editChannel(IO_Functions.selected_ChannelItem);
                db.close();
                IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);
                IO_Functions.selected_ChannelItem = null;
                refreshAdapter();
            }
        }
    }

    private void removeFromRecent() {
        if (IO_Functions.selected_ChannelItem != null) {
            // The recent value -1 is saved only when the channel is still found in list_Recent. If
            // it is not found, the channel stays selected.
            IO_Functions.selected_ChannelItem.setRecent(-1);
            for (Channel_Item channel_item : IO_Functions.list_Recent) {
                if (channel_item.getID().equals(IO_Functions.selected_ChannelItem.getID())) {
                    // Update channelItem
                    DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                    db.editChannel(IO_Functions.selected_ChannelItem);
                    db.close();
                    IO_Functions.list_Recent.remove(channel_item);
                    // Deselecting also restores the normal toolbar. The break right after it keeps
                    // the iterator from running on after the removal.
                    unSelect();
                    break;
                }
            }
        }
    }

    /**
     * For non-premium users this shows the premium prompt instead of copying.
     */
    private void copyURLtoClipboard() {
        if (IO_Functions.isPremiumVersion) {
            fragmentsCommunications.sendData(IO_Functions.code_CopyLink, IO_Functions.code_CopyLink);
            unSelect();
        } else { IO_Functions.adMob_Premium.messagePremium(54); }
    }
    /**
     * Does the copy without the premium check, and is public so it can be called from outside this
     * fragment.
     */
    public void ad_copyURLtoClipboard() {
        fragmentsCommunications.sendData(IO_Functions.code_CopyLink, IO_Functions.code_CopyLink);
        unSelect();
    }

    /**
     * Needs selected_ChannelItem to be non-null. The parent ID is sent as a string together with
     * code_GotoPlaylist.
     */
    private void gotoPlaylist() {
        fragmentsCommunications.sendData(IO_Functions.selected_ChannelItem.getID_Parent().toString(), IO_Functions.code_GotoPlaylist);
        unSelect();
    }

    private void editChannel() {
        if (IO_Functions.selected_ChannelItem != null) {
            if (IO_Functions.isPremiumVersion) { ad_editChannel(); }
            else { IO_Functions.adMob_Premium.messagePremium(52); }
        }
    }
    public void ad_editChannel() {
        if (IO_Functions.selected_ChannelItem != null) {
            // URLs containing "/@s@/" cannot be edited, and only a toast is shown for them.
            if (!IO_Functions.selected_ChannelItem.getURL().contains("/@s@/")) {
                Intent intent = new Intent(MovApplication.getAppContext(), AddChannelDialogActivity.class);
                intent.putExtra("forwhat", "editchannel");
                intent.putExtra("title", IO_Functions.selected_ChannelItem.getTitle());
                intent.putExtra("url", IO_Functions.selected_ChannelItem.getURL());
                // Request code 1 is the one onActivityResult checks when the dialog returns.
                startActivityForResult(intent, 1);
            } else { MainActivity.showToast(getString(R.string.cannot_edit_channel)); }
        }
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited title and URL are written into the channel that is still held in
                // selected_ChannelItem and then saved, so that selection must not be cleared while
                // the dialog is open.
                if (data.getStringExtra("forwhat").equals("editchannel")) {
                    IO_Functions.selected_ChannelItem.setTitle(data.getStringExtra("title"));
                    IO_Functions.selected_ChannelItem.setURL(data.getStringExtra("url"));
                    DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                    db.editChannel(IO_Functions.selected_ChannelItem);
                    db.close();
                    IO_Functions.selected_ChannelItem = null;
                    refreshAdapter();
                }
            }
        }
    }

    /**
     * lastSearch is kept so that action_change_view_layout refuses to switch layouts while a
     * filter is active.
     */
    public void startSearch(String _lastSearch) {
        lastSearch = _lastSearch;
        mAdapter.getFilter().filter(_lastSearch);
    }

    /**
     * Clears the filter after 500 ms by running an empty search, which also lets layout switching
     * work again.
     */
    public void endSearch() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { startSearch(""); }
        }, 500);
    }
    
    private void setupMilonBar() {
        milonBar = (MilonBar) view.findViewById(R.id.milonBar);
        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_normal, getLayoutInflater());
        milonBar.setOnItemBarClickListener(new MilonBar.OnItemBarClickListener() {
            @Override public void OnItemBarClick(View view) {
                // Every toolbar click is counted before it is dispatched by view ID.
                IO_Functions.adMob_Premium.click_Counter();
                switch (view.getId()) {
                    case MilonBar_Data.id_milonbar_tab5_clearrecent: clearAllRecent(); break;
                    case MilonBar_Data.id_milonbar_tab5_view_layout: action_change_view_layout(); break;
                    case MilonBar_Data.id_milonbar_tab5_back: unSelect(); break;
                    case MilonBar_Data.id_milonbar_tab5_edit: editChannel(); break;
                    case MilonBar_Data.id_milonbar_tab5_remove: removeFromRecent(); break;
                    case MilonBar_Data.id_milonbar_tab5_favorite: add_remove_favorite(); break;
                    case MilonBar_Data.id_milonbar_tab5_copy: copyURLtoClipboard(); break;
                    case MilonBar_Data.id_milonbar_tab5_gotolist: gotoPlaylist(); break;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void action_change_view_layout() {
        // Toggles only between 0 and 1; any other value stays unchanged but is still saved.
        if (lastSearch.isEmpty()) {
            if (view_layout == 0)
                view_layout = 1;
            else if (view_layout == 1)
                view_layout = 0;
            IO_Functions.mPreferences.setPreference_tab5_view_layout(view_layout);
            change_view_layout();
        }
    }
    private void change_view_layout() {
        changeMilonBar_viewLayout_icons();
        // Posted so that getMeasuredWidth returns the laid-out width instead of 0.
        mRecyclerView.post(new Runnable() {
            @Override public void run() {
                int screenWidth = mRecyclerView.getMeasuredWidth();
                final int spanCount;
                // Math.max keeps at least one column. For example, a width of 1080 with getDP(130)
                // returning 300 gives 1080 / 300 = 3 columns.
                if (view_layout == 1) spanCount = Math.max(1, screenWidth / Functions.getDP(130));
                else spanCount = 2;
                GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), spanCount) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        super.onLayoutChildren(recycler, state);
                        // At position 0, the fast scroller is hidden when every item fits on
                        // screen. At -1 there is nothing to scroll. Any other first position
                        // leaves the visibility as it is.
                        int firstVisibleItemPosition = findFirstVisibleItemPosition();
                        switch (firstVisibleItemPosition) {
                            case 0:
                                int visibleItemCount = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                                fastScroller.setVisibility((mAdapter.getItemCount() <= visibleItemCount) ? View.GONE : View.VISIBLE);
                                break;
                            case -1: fastScroller.setVisibility(View.GONE);  break; // No items to show
                        }
                    }
                };
                mRecyclerView.setLayoutManager(layoutManager);
                // The span count is also stored as the RecyclerView's tag.
                mRecyclerView.setTag(spanCount);
            }
        });
        // The adapter is swapped at once, while the layout manager set in the posted runnable is
        // applied later.
        mAdapter = new Channel_ItemAdapter(view.getContext(), this, 3, view_layout);
        Channel_EditItemTouchHelperCallback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
        // The old helper is detached before a new one is attached, so two helpers never handle
        // drags on the same list.
        mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The toolbar icon shows the current mode, 1 or anything else. Exceptions while editing the
     * bar are swallowed.
     */
    private void changeMilonBar_viewLayout_icons() { try {
        int icon;
        switch (view_layout) {
            case 1: icon = R.drawable.icon_layout_large_icons; if (milonBar != null) milonBar.editView(MilonBar_Data.id_milonbar_tab5_view_layout, icon); break;
            default: icon = R.drawable.icon_layout_large_details; if (milonBar != null) milonBar.editView(MilonBar_Data.id_milonbar_tab5_view_layout, icon); break;
        }
    } catch (Exception e) { } }

    /**
     * Only mode 1 depends on the width, so only that mode rebuilds the grid after 100 ms.
     */
    public void onOrientationChanged() {
        if (mRecyclerView != null)
            if (view_layout == 1)
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() { change_view_layout(); }
                }, 100);
    }
}

/*
 * Shows the favorite channels in IO_Functions.list_Favorites in a RecyclerView with drag
 * reordering, a fast scroller and a MilonBar toolbar. State is shared through static IO_Functions
 * fields: selected_ChannelItem decides whether the toolbar shows its normal items or its
 * one-selection items, value_tab4_sort holds the order now applied, and nowPlaying_Channel is set
 * when a row is tapped. A tap plays a channel by sending its title and URL to the host activity. A
 * long press selects a channel, and the toolbar actions then edit it, copy its link, open its
 * playlist or toggle its favorite state before clearing the selection through refreshAdapter.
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

import java.util.Collections;
import java.util.Comparator;

/**
 * Implements Channel_OnStartDragListener so the adapter can hand a row to the ItemTouchHelper when
 * a drag begins.
 */
public class TabFragment4 extends Fragment implements Channel_OnStartDragListener {

    /**
     * Replaced in change_view_layout along with each new adapter, and the old one is detached
     * there first.
     */
    private ItemTouchHelper mItemTouchHelper;
    private View view;
    public RecyclerView mRecyclerView;
    Channel_ItemAdapter mAdapter;
    RecyclerViewFastScroller fastScroller;
    /**
     * Set in onAttach; it stays null if the host activity does not implement
     * FragmentsCommunications.
     */
    FragmentsCommunications fragmentsCommunications;
    MilonBar milonBar;

    /**
     * The current search text. Empty means no search is active, and the layout can only be
     * switched in that state.
     */
    private String lastSearch = "";

    /**
     * Layout mode. A value of 1 takes the grid column count from the list width, and any other
     * value uses two columns. setupViews loads it from preferences.
     */
    private int view_layout = 0;

    /*
     * =====================================================
     * ******  onCreateView
     * =====================================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab4_fragmet, container, false);

        // setupViews reads the view field, so it must run after the inflate above.
        setupViews();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Casts getActivity rather than the context argument. A ClassCastException is caught,
            // which leaves the field null.
            fragmentsCommunications = (FragmentsCommunications) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter; hands the row to whichever ItemTouchHelper is attached at that
        // moment.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * After Functions.delayView milliseconds, redraws the rows and rewrites the favorite count in
     * the toolbar. Any exception is caught and the refresh is skipped, for example when mAdapter
     * or milonBar has not been set yet.
     */
    public void onFragmentSelected() {
        // Here you can do something when user ends on this tabFragment
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdapter.notifyDataSetChanged();

                    milonBar.editView(MilonBar_Data.id_milonbar_tab4_text, IO_Functions.list_Favorites.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab4_text));
                } catch (Exception e) {
                }
            }
        }, Functions.delayView);
    }

    /**
     * After the same delay, brings the toolbar in line with the current selection the same way
     * refreshAdapter does, but only when milonBar exists.
     */
    public void onFragmentUnselected() {
        // Here you can do something when user is selecting another tabFragment
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (milonBar != null) {
                    // With no selection, the normal bar is rebuilt only when it does not already
                    // hold exactly two items. The text, sort icon and layout icon are then
                    // restored from the list size, value_tab4_sort and view_layout.
                    if (IO_Functions.selected_ChannelItem == null) {
                        // no select

                        if (milonBar.getItemsCount() != 2) {
                            milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                            milonBar.setItems(MilonBar_Data.itemsMilonBar_tab4_normal, getLayoutInflater());
                            milonBar.editView(MilonBar_Data.id_milonbar_tab4_text, IO_Functions.list_Favorites.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab4_text));

                            // Uses the same icon for each value as sort() sets: 0 after the manual
                            // order, 1 after the title order and 2 after the reversed title order.
                            // Any other value keeps the icon that setItems gave.
                            switch (IO_Functions.value_tab4_sort) {
                                case 0:
                                    milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.icon_toolbar_sort_manual);
                                    break;
                                case 1:
                                    milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_playlist_sort_w);
                                    break;
                                case 2:
                                    milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_toolbar_sort_za);
                                    break;
                            }

                            mAdapter.notifyDataSetChanged();

                            changeMilonBar_viewLayout_icons();
                        }
                    } else {
                        // selected
                        milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
                        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab4_oneselect, getLayoutInflater());

                        // The favorite icon is swapped in only when the selected item has a
                        // favorite position, that is, when getFavorite() is 0 or more.
                        if (IO_Functions.selected_ChannelItem.getFavorite() > -1) {
                            milonBar.editView(MilonBar_Data.id_milonbar_tab4_favorite, R.drawable.icon_toolbar_favorite);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Functions.delayView);
    }

    /**
     * Favorites are loaded first because setupMilonBar writes their count into the toolbar. The
     * adapter and touch helper made here are replaced by change_view_layout once the saved layout
     * is read. sort(true) runs last because it needs both mAdapter and milonBar.
     */
    private void setupViews() {
        IO_Functions.load_Favorites();

        setupMilonBar();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_Tab4);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new Channel_ItemAdapter(view.getContext(), this, 2, 0);
        Channel_EditItemTouchHelperCallback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new Channel_VerticalSpaceItemDecoration());

        mRecyclerView.setAdapter(mAdapter);

        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);

        view_layout = IO_Functions.mPreferences.getPreference_tab4_view_layout();
        change_view_layout();

        // The scroller is connected after change_view_layout has set the adapter. Its visibility
        // is then driven by the layout manager's onLayoutChildren.
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        /* ****************************************
         *          addOnItemTouchListener
         ******************************************/
        mRecyclerView.addOnItemTouchListener(new Channel_RecyclerItemClickListener(getContext(), mRecyclerView, new Channel_RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps reported at position -1 are ignored.
                if (position != -1) {
                    if (IO_Functions.selected_ChannelItem == null) {

                        // Playback is refused while RecorderService reports a recording in
                        // progress or not yet finished.
                        if (RecorderService.isRecordeing || !RecorderService.isFinished) {
                            MainActivity.showToast(getString(R.string.recorder_main_message_cannotplaywhilerecordeing));
                        } else {

                            try {
                                // The shared now-playing channel is set before its title and URL
                                // go to the host, and the rows are redrawn one second later. Any
                                // exception from here on is caught and nothing more happens.
                                IO_Functions.nowPlaying_Channel = IO_Functions.list_Favorites.get(position);
                                fragmentsCommunications.sendData(IO_Functions.nowPlaying_Channel.getTitle(), IO_Functions.nowPlaying_Channel.getURL());

                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }, 1000);
                            } catch (Exception e) {
                            }

                        }
                    } else {
                        // an einai to idio
                        if (IO_Functions.list_Favorites.get(position).getID().equals(IO_Functions.selected_ChannelItem.getID())) {
                            // While an item is selected, only a tap on that same item, matched by
                            // ID, clears the selection; taps on other rows do nothing.
                            unSelect();
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position != -1) {
                    // Selects only when nothing is already selected and the adapter is not moving
                    // a row, so a drag does not also select its item.
                    if (IO_Functions.selected_ChannelItem == null && !mAdapter.isOnMove) {
                        // select 1
                        IO_Functions.selected_ChannelItem = IO_Functions.list_Favorites.get(position);
                        refreshAdapter();
                    }
                }
            }
        }));

        /* ***********************************
         *                SORT
         **************************************/

        sort(true);
    }

    /**
     * The Runnable is run at once on the calling thread, so the redraw and toolbar update finish
     * before this method returns. With no selection, the normal bar is rebuilt only if it does not
     * already hold exactly two items. With a selection, the one-select items are shown, plus the
     * favorite icon if the item is a favorite.
     */
    private void refreshAdapter() {
        new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();

                if (IO_Functions.selected_ChannelItem == null) {
                    // no select
                    if (milonBar.getItemsCount() != 2) {
                        milonBar.setBackgroundResource(R.drawable.shape_toolbar);
                        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab4_normal, getLayoutInflater());
                        milonBar.editView(MilonBar_Data.id_milonbar_tab4_text, IO_Functions.list_Favorites.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab4_text));

                        switch (IO_Functions.value_tab4_sort) {
                            case 0:
                                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.icon_toolbar_sort_manual);
                                break;
                            case 1:
                                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_playlist_sort_w);
                                break;
                            case 2:
                                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_toolbar_sort_za);
                                break;
                        }

                        changeMilonBar_viewLayout_icons();
                    }
                } else {
                    // selected
                    milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
                    milonBar.setItems(MilonBar_Data.itemsMilonBar_tab4_oneselect, getLayoutInflater());

                    if (IO_Functions.selected_ChannelItem.getFavorite() > -1) {
                        milonBar.editView(MilonBar_Data.id_milonbar_tab4_favorite, R.drawable.icon_toolbar_favorite);
                    }
                }
            }
        }.run();
    }

    /* ************************************
     *        addRemoveFavorite
     ==================================== */

    private void add_remove_favorite() {

        // Does nothing without a selection. Both branches write the item to DB_Playlists, pass it
        // to IO_Functions.editChannel_favorite, clear the selection and refresh.
        if (IO_Functions.selected_ChannelItem != null) {

            // A getFavorite() value above -1 means the item is a favorite, and removing it sets
            // the value back to -1.
            if (IO_Functions.selected_ChannelItem.getFavorite() > -1) {
                //from favorites;
                IO_Functions.selected_ChannelItem.setFavorite(-1);

                //remove it
                for (Channel_Item item : IO_Functions.list_Favorites) {
                    // Items are matched by ID rather than by reference. The database write happens
                    // only when a match is found. The loop breaks right after remove, because
                    // advancing the for-each iterator over the changed list would throw
                    // ConcurrentModificationException.
                    if (item.getID().equals(IO_Functions.selected_ChannelItem.getID())) {
                        DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                        db.editChannel(IO_Functions.selected_ChannelItem);
                        db.close();
                        IO_Functions.list_Favorites.remove(item);
                        break;
                    }
                }
                IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);

                IO_Functions.selected_ChannelItem = null;
                refreshAdapter();
            } else {
                //add it
                IO_Functions.selected_ChannelItem.setFavorite(IO_Functions.list_Favorites.size() + 1);
                // The position set above is the size taken before the add, plus 1. With 3
                // favorites the new one gets 4, so it comes last in the manual order of sort().
                IO_Functions.list_Favorites.add(IO_Functions.selected_ChannelItem);

                //write to db
                DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
                db.editChannel(IO_Functions.selected_ChannelItem);
                db.close();
                IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);

                IO_Functions.selected_ChannelItem = null;
                refreshAdapter();
            }

        }

    }

    /**
     * value_tab4_sort holds the order now applied: 0 is by favorite position, 1 is by title, and 2
     * is by title reversed. Each call applies the order after the stored one, in the cycle 0 to 1
     * to 2 to 0. It then stores the new value, sets the matching icon and saves the preferences.
     */
    private void sort(boolean isStart) {

        // At start, the value is stepped back one so the switch below reapplies the stored order.
        // For example, a stored 1 becomes 0, case 0 sorts by title, and the value is set back to
        // 1.
        if (isStart) {
            // change tab4_sort before sorting
            switch (IO_Functions.value_tab4_sort) {
                case 0:
                    IO_Functions.value_tab4_sort = 2;
                    break;
                case 1:
                    IO_Functions.value_tab4_sort = 0;
                    break;
                case 2:
                    IO_Functions.value_tab4_sort = 1;
                    break;
            }
        }

        // A value outside 0 to 2 sorts nothing and stays as it is, but it is still written to the
        // preferences.
        switch (IO_Functions.value_tab4_sort) {
            case 0:
                /*
                 * =====================================================
                 * ****** TOGGLE -> SORT
                 * =====================================================
                 */
                Collections.sort(IO_Functions.list_Favorites, new Comparator<Channel_Item>() {
                    @Override
                    public int compare(Channel_Item o1, Channel_Item o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });
                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab4_sort = 1;
                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_playlist_sort_w);

                break;

            case 1:
                /*
                 * =====================================================
                 * ****** TOGGLE -> REVERSE SORT
                 * =====================================================
                 */
                Collections.sort(IO_Functions.list_Favorites, new Comparator<Channel_Item>() {
                    @Override
                    public int compare(Channel_Item o1, Channel_Item o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });
                // Sorting by title and then reversing gives descending titles. String.compareTo is
                // case-sensitive, so upper-case titles sort before lower-case ones.
                Collections.reverse(IO_Functions.list_Favorites);
                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab4_sort = 2;
                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.ic_icon_toolbar_sort_za);
                break;

            case 2:
                /*
                 * =====================================================
                 * ****** TOGGLE -> MANUAL SORT
                 * =====================================================
                 */
                Collections.sort(IO_Functions.list_Favorites, new Comparator<Channel_Item>() {
                    @Override
                    public int compare(Channel_Item o1, Channel_Item o2) {
                        // Orders items by ascending getFavorite() value.
                        return o1.getFavorite() - o2.getFavorite();
                    }
                });
                mAdapter.notifyDataSetChanged();

                IO_Functions.value_tab4_sort = 0;
                milonBar.editView(MilonBar_Data.id_milonbar_tab4_sort, R.drawable.icon_toolbar_sort_manual);
                break;
        }
        IO_Functions.writeToPreference();
    }

    /**
     * Also used by the toolbar back item and after each one-select action. It clears the shared
     * selection and updates the toolbar synchronously.
     */
    public void unSelect() {
        IO_Functions.selected_ChannelItem = null;
        refreshAdapter();
    }

    /**
     * Premium users have the host copy the link, signalled by code_CopyLink passed as both
     * arguments. Other users get adMob_Premium.messagePremium instead.
     */
    private void copyURLtoClipboard() {
        if (IO_Functions.isPremiumVersion) {
            fragmentsCommunications.sendData(IO_Functions.code_CopyLink, IO_Functions.code_CopyLink);

            unSelect();
        } else {
            IO_Functions.adMob_Premium.messagePremium(44);
        }
    }

    /**
     * Makes the same copy request as copyURLtoClipboard, but without the premium check.
     */
    public void ad_copyURLtoClipboard() {
        fragmentsCommunications.sendData(IO_Functions.code_CopyLink, IO_Functions.code_CopyLink);

        unSelect();
    }

    /**
     * Sends the selected item's parent ID as text, with code_GotoPlaylist as the second argument.
     */
    private void gotoPlaylist() {
        fragmentsCommunications.sendData(IO_Functions.selected_ChannelItem.getID_Parent().toString(), IO_Functions.code_GotoPlaylist);

        unSelect();
    }

    /**
     * Without a selection nothing happens. Premium users go straight to ad_editChannel, and other
     * users get messagePremium.
     */
    private void editChannel() {
        if (IO_Functions.selected_ChannelItem != null) {
            if (IO_Functions.isPremiumVersion) {
                ad_editChannel();
            } else {
                IO_Functions.adMob_Premium.messagePremium(42);
            }
        }
    }

    public void ad_editChannel() {
        if (IO_Functions.selected_ChannelItem != null) {
            // URLs that contain "/@s@/" are refused with a toast.
            if (!(IO_Functions.selected_ChannelItem.getURL().contains("/@s@/"))) {
                // Opens AddChannelDialogActivity with request code 1 and the current title and
                // URL. The result arrives in onActivityResult.
                Intent intent = new Intent(MovApplication.getAppContext(), AddChannelDialogActivity.class);
                intent.putExtra("forwhat", "editchannel");
                intent.putExtra("title", IO_Functions.selected_ChannelItem.getTitle());
                intent.putExtra("url", IO_Functions.selected_ChannelItem.getURL());

                startActivityForResult(intent, 1);
            } else {
                MainActivity.showToast(getString(R.string.cannot_edit_channel));
            }
        }
    }

    // edit title || url
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is applied only for request code 1 with RESULT_OK and a forwhat extra equal to
        // editchannel. The returned title and URL go to the still-selected item, which is then
        // saved to DB_Playlists and unselected.
        super.onActivityResult(requestCode, resultCode, data);

        // check if returned from AddChannelDialogActivity
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getStringExtra("forwhat").equals("editchannel")) {
            //write changes to selected item
            IO_Functions.selected_ChannelItem.setTitle(data.getStringExtra("title"));
            IO_Functions.selected_ChannelItem.setURL(data.getStringExtra("url"));
            //writeChanges to db
            DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
            db.editChannel(IO_Functions.selected_ChannelItem);
            db.close();

            IO_Functions.selected_ChannelItem = null;

            refreshAdapter();
        }
    }

     /* ********************************************************
     *          Search
     ************************************************************/

    public void startSearch(String lastSearch) {
        // Stored so that action_change_view_layout can tell a search is active. The matching
        // itself is left to the adapter's Filter.
        this.lastSearch = lastSearch;
        mAdapter.getFilter().filter(lastSearch);
    }

    public void endSearch() {
        // After 500 ms, filters with an empty string. This also resets lastSearch, so the layout
        // can be switched again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch("");
            }
        }, 500);
    }

    /*
    * =====================================================
    * ****** MilonBar
    * =====================================================
    */
    private void setupMilonBar() {
        // The bar starts with the normal items and the favorite count. Every item click first
        // calls adMob_Premium.click_Counter and is then routed by view ID.
        milonBar = (MilonBar) view.findViewById(R.id.milonBar);

        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab4_normal, getLayoutInflater());
        milonBar.editView(MilonBar_Data.id_milonbar_tab4_text, IO_Functions.list_Favorites.size() + " " + MovApplication.getAppContext().getString(R.string.mbar_tab4_text));

        /** OnClick **/
        milonBar.setOnItemBarClickListener(new MilonBar.OnItemBarClickListener() {
            @Override
            public void OnItemBarClick(View view) {
                IO_Functions.adMob_Premium.click_Counter();

                switch (view.getId()) {
                    //normal
                    case MilonBar_Data.id_milonbar_tab4_sort:
                        // False here means the next order is applied instead of the stored one
                        // being reapplied.
                        sort(false);
                        break;
                    case MilonBar_Data.id_milonbar_tab4_view_layout:
                        action_change_view_layout();
                        break;

                    //select
                    case MilonBar_Data.id_milonbar_tab4_back:
                        unSelect();
                        break;
                    case MilonBar_Data.id_milonbar_tab4_edit:
                        editChannel();
                        break;
                    case MilonBar_Data.id_milonbar_tab4_favorite:
                        add_remove_favorite();
                        break;
                    case MilonBar_Data.id_milonbar_tab4_copy:
                        copyURLtoClipboard();
                        break;
                    case MilonBar_Data.id_milonbar_tab4_gotolist:
                        gotoPlaylist();
                        break;
                }
            }
        });
    }

    private void action_change_view_layout() {
        // Switches between 0 and 1 and saves the value, then rebuilds the list. Any other value is
        // left unchanged but is still saved and rebuilt.
        if (lastSearch.isEmpty()) {
            // (change layout ONLY when is not search mode)
            if (view_layout == 0) {
                view_layout = 1;
            } else if (view_layout == 1) {
                view_layout = 0;
            }
            IO_Functions.mPreferences.setPreference_tab4_view_layout(view_layout);
            change_view_layout();
        }
    }

    private void change_view_layout() {
        // The layout manager is created inside post, so the RecyclerView already has a measured
        // width for the column count. The new adapter further down is set at once, before that
        // posted code runs.
        changeMilonBar_viewLayout_icons();

        /* ********************************************************
         *                  GRID
         ** ******************************************************** */
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = mRecyclerView.getMeasuredWidth();
                int spanCount;
                if (view_layout == 1) {
                    // In grid mode the columns come from the width. With a width of 1080 and
                    // getDP(130) returning 390, spanCount = 2. GridLayoutManager rejects a span count
                    // below 1, so a narrower or unmeasured list gets one column.
                    spanCount = Math.max(1, width / Functions.getDP(130));
                } else {
                    // Any layout other than 1 uses a fixed two columns, whatever the width.
                    spanCount = 2;
                }

                // Subclassed only to update the fast scroller after each layout pass.
                GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), spanCount) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        super.onLayoutChildren(recycler, state);

                        // On the first page, the scroller shows only when there are more items
                        // than fit. With 20 items and positions 0 to 7 visible, itemsShown = 8, so it
                        // shows. When nothing is laid out (-1) it hides. Otherwise it stays as it
                        // is.
                        if (findFirstVisibleItemPosition() == 0) {
                            int itemsShown = findLastVisibleItemPosition() - findFirstVisibleItemPosition() + 1;
                            fastScroller.setVisibility((mAdapter.getItemCount() > itemsShown) ? View.VISIBLE : View.GONE);
                        } else if (findFirstVisibleItemPosition() == -1) {
                            fastScroller.setVisibility(View.GONE);
                        }
                    }
                };

                mRecyclerView.setLayoutManager(layoutManager);
                // Records the span count on the RecyclerView as its tag.
                mRecyclerView.setTag(spanCount);
            }
        });

        /** PUT THE NEW ADAPTER **/
        mAdapter = new Channel_ItemAdapter(view.getContext(), this, 2, view_layout);

        // The touch helper is detached from the list before a new one, tied to the new adapter, is
        // attached. That way only one helper handles drags, and it always acts on the current
        // adapter.
        Channel_EditItemTouchHelperCallback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
        mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows icon_layout_large_icons for layout 1 and icon_layout_large_details for any other
     * value. A null bar is skipped, and exceptions are caught.
     */
    private void changeMilonBar_viewLayout_icons() {
        try {
            if (view_layout != 1) {
                if (milonBar != null) {
                    milonBar.editView(MilonBar_Data.id_milonbar_tab4_view_layout, R.drawable.icon_layout_large_details);
                }
            } else if (milonBar != null) {
                milonBar.editView(MilonBar_Data.id_milonbar_tab4_view_layout, R.drawable.icon_layout_large_icons);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only layout 1 takes its column count from the width, so only it is rebuilt. The rebuild
     * waits 100 ms and then uses the width measured at that moment.
     */
    public void onOrientationChanged() {
        if (mRecyclerView != null && view_layout == 1) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    change_view_layout();
                }
            }, 100);
        }
    }

}

/*
 * Shows the channels of the playlist in IO_Functions.nowPlaying_Playlist as a grid RecyclerView
 * with drag reordering, a fast scroller and a MilonBar toolbar that switches between a normal item
 * set and a one-selection item set. Most state is shared through static IO_Functions fields: the
 * playing playlist, the selected channel, the sort mode and the favorites list. onCreateView runs
 * setupViews, which wires the toolbar, the list, the touch helper and the click handling, and then
 * call_to_LoadChannels, which rebuilds the adapter. A tap asks the host activity to play a channel
 * through sendData, and a long press selects one. Toolbar actions then favorite, copy, edit or
 * delete the selected channel, write the change through DB_Playlists and clear the selection. Each
 * premium-gated action has an ad_ counterpart that runs it without the isPremiumVersion check.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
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
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.MilonBar.MilonBar;
import com.lanbenia.mov.MilonBar.MilonBar_Data;
import com.lanbenia.mov.Recording.RecorderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TabFragment2 extends Fragment  implements Channel_OnStartDragListener
{
	/**
	 * Last string passed to startSearch. action_change_view_layout only toggles the layout while
	 * this is empty, so a filtered list is never re-laid out.
	 */
	private String lastSearch="";
	public View view;
	/**
	 * The container and inflater from onCreateView are kept so reload can inflate the layout
	 * again.
	 */
	ViewGroup container;
	LayoutInflater inflater;
	public RecyclerView mRecyclerView;
	private ItemTouchHelper mItemTouchHelper;
	Channel_ItemAdapter mAdapter;
	FragmentsCommunications fragmentsCommunications;
	MilonBar milonBar;
	RecyclerViewFastScroller fastScroller;
	/**
	 * Source of the playlist most recently passed to call_to_LoadChannels.
	 */
	String playlistSource="";
	/**
	 * Set to true just before update_playlist_new starts a quick add, and cleared by the first
	 * finish callback. The callback's work therefore runs once per update even if the listener
	 * fires again.
	 */
	boolean oneTimeUseFor_UpdatePlaylist=false;

	public void onFragmentSelected() 
	{
		// Work is delayed by Functions.delayView. Any exception inside, such as a missing adapter
		// or playlist, is swallowed, so the tab simply keeps its old state.
		new Handler().postDelayed(new Runnable()
        {
            public void run() 
            {
            	try
    			{
            		mAdapter.notifyDataSetChanged();
            		
            		//--Toolbar----------------------------
    				if(milonBar!=null && IO_Functions.nowPlaying_Playlist!=null)
    				{
    					// A playlist with ID 0 is swapped for entry 0 of new_list_PlaylistsItems
    					// when their channel counts differ, so the tab shows the copy that
    					// delete_after_refresh rebuilds from getAllChannels.
    					if(IO_Functions.nowPlaying_Playlist.ID==0 && IO_Functions.nowPlaying_Playlist.Channels.size()!=IO_Functions.new_list_PlaylistsItems.get(0).Channels.size())
    					{
    						IO_Functions.nowPlaying_Playlist=IO_Functions.new_list_PlaylistsItems.get(0);
    						mAdapter.notifyDataSetChanged();
    					}
    					// The cut length is the smaller of the raw title length and 12, but it is
    					// applied to the formatted title. For example, an 18-character title with
    					// 25 channels shows the first 12 formatted characters followed by " (25)".
    					milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title).substring(0, IO_Functions.nowPlaying_Playlist.Title.length()<=12?IO_Functions.nowPlaying_Playlist.Title.length():12)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
    				}
    			}
    			catch(Exception e)
    			{}
            }
        }, Functions.delayView);
		
		
	}

	public void onFragmentUnselected() 
	{
		// After the same delay, the toolbar is set to match the selection. With no selection, the
		// normal set is rebuilt only when the bar does not already hold 3 items. With a selection,
		// the one-select set is shown.
		new Handler().postDelayed(new Runnable()
        {
            public void run() 
            {
        		if(milonBar!=null)
            	if(IO_Functions.selected_ChannelItem==null)
    			{
    				if(milonBar.getItemsCount()!=3)
        			{
	        			milonBar.setBackgroundResource(R.drawable.shape_toolbar);
	        			milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_normal, getLayoutInflater());
	        			milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title).substring(0, IO_Functions.nowPlaying_Playlist.Title.length()<=12?IO_Functions.nowPlaying_Playlist.Title.length():12)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
	        			
	        			// This uses the same value-to-icon mapping that sort() leaves behind. A
	        			// stored 1 means title order is on screen, 2 means reverse title order and
	        			// 0 means manual order.
	        			switch (IO_Functions.value_tab2_sort)
	        			{
	    					case 0:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.icon_toolbar_sort_manual);break;
	    					case 1:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_playlist_sort_w);break;
	    					case 2:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_toolbar_sort_za);break;
	    				}
	    				
	        			mAdapter.notifyDataSetChanged();
	    				changeMilonBar_viewLayout_icons();
        			}
    			}
    			else
    			{
    				milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
    				milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_oneselect, getLayoutInflater());
    				// A favorite value above -1 marks a favorite, so the favorite icon is shown in
    				// its filled state.
    				if(IO_Functions.selected_ChannelItem.getFavorite()>-1)
    					milonBar.editView(MilonBar_Data.id_milonbar_tab2_favorite, R.drawable.icon_toolbar_favorite);
    				mAdapter.notifyDataSetChanged();
    			}
            }
	    }, Functions.delayView);
	}
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		// If the host activity does not implement FragmentsCommunications, the cast exception is
		// swallowed and fragmentsCommunications stays null.
		try
		{
			fragmentsCommunications = (FragmentsCommunications) getActivity();
		} 
		catch (ClassCastException e) 
		{}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Order matters here: setupViews needs the inflated view, and call_to_LoadChannels calls
		// attachToRecyclerView on the ItemTouchHelper that setupViews creates.
		view=inflater.inflate(R.layout.tab2_fragmet, container, false);
		this.container=container;
		this.inflater=inflater;
		setupViews();
		
		call_to_LoadChannels(IO_Functions.nowPlaying_Playlist);
		
		return view;
	}
	/**
	 * Only the view field is replaced. milonBar, mRecyclerView and fastScroller still refer to the
	 * views found by setupViews.
	 */
	public void reload()
	{
		view=inflater.inflate(R.layout.tab2_fragmet, container, false);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) 
	{
		// The adapter is built with this fragment as its Channel_OnStartDragListener, and drags
		// are handed to the ItemTouchHelper created for that adapter.
		mItemTouchHelper.startDrag(viewHolder);
	}

	private void setupViews()
	{
		setupMilonBar();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_Tab2);
        mRecyclerView.setHasFixedSize(false);
	
		// At this point view_layout still holds its field value, because the preference is read
		// below. change_view_layout then replaces this adapter with one built for the stored
		// layout.
		mAdapter=new Channel_ItemAdapter(view.getContext(), this,1, view_layout);
		
		ItemTouchHelper.Callback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
	    mItemTouchHelper = new ItemTouchHelper(callback);
	    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
	     
	    try 
	    {
	        // This always removes the decoration at index 1 until getItemDecorationAt throws for a
	        // missing index. The catch ends the loop, and the decoration at index 0 is kept.
	        while (mRecyclerView.getItemDecorationAt(1) != null) 
	            mRecyclerView.removeItemDecoration(mRecyclerView.getItemDecorationAt(1));
	    }catch (Exception e)
	    {}
	    mRecyclerView.addItemDecoration(new Channel_VerticalSpaceItemDecoration());
	    
        mRecyclerView.setAdapter(mAdapter);
        
        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);
        // The stored layout must be read before change_view_layout, which builds the grid and the
        // adapter from it.
        view_layout=IO_Functions.mPreferences.getPreference_tab2_view_layout();
        change_view_layout();
        
        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        

        mRecyclerView.addOnItemTouchListener(new Channel_RecyclerItemClickListener(getContext(), mRecyclerView, new Channel_RecyclerItemClickListener.OnItemClickListener() 
        {
            @Override public void onItemClick(View view, int position) 
            {
            	// A position of -1 means no item lies under the touch, so the event is ignored.
            	if(position!=-1)
    			{
            		if(IO_Functions.selected_ChannelItem==null)
            		{
    					// Playback is refused while a recording is running or has not finished,
    					// and a toast is shown instead.
    					if(!RecorderService.isRecordeing && RecorderService.isFinished)
    					{
	        				try 
	            			{
	        					// The adapter position is used directly as an index into
	        					// nowPlaying_Playlist.Channels. The title and URL are then passed
	        					// to the host activity.
	        					IO_Functions.nowPlaying_Channel=IO_Functions.nowPlaying_Playlist.Channels.get(position);
	        					fragmentsCommunications.sendData(IO_Functions.nowPlaying_Channel.getTitle(), IO_Functions.nowPlaying_Channel.getURL());
	        					// The list is refreshed one second after the play request rather
	        					// than at once.
	        					mRecyclerView.postDelayed(new Runnable() 
							    {
				                    @Override
				                    public void run() 
				                    {
				                     mAdapter.notifyDataSetChanged();
				                    }
							    }, 1000);
							} 
	            			catch (Exception e1) 
	            			{}
    					}
    					else
    					{
    						MainActivity.showToast(getString(R.string.recorder_main_message_cannotplaywhilerecordeing));
    					}
            		}
            		else
            		{
            			// tapping another channel while one is selected does nothing; tapping the selected one unselects it
            			if(IO_Functions.nowPlaying_Playlist.Channels.get(position).equals(IO_Functions.selected_ChannelItem))
        				{
            				unSelect();
        				}
            		}
    			}
            }

            @Override public void onItemLongClick(View view, int position) 
            {
            	if(position!=-1)
            	{
	            	// A long press selects a channel only when nothing is selected yet and the
	            	// adapter reports no move in progress.
	            	if (IO_Functions.selected_ChannelItem==null && !mAdapter.isOnMove)
	    			{
	            		IO_Functions.selected_ChannelItem=IO_Functions.nowPlaying_Playlist.Channels.get(position);
	            		refreshAdapter();
	    			}
            	}
            }
        }));
        
        // sort(true) reapplies the saved order instead of advancing to the next mode.
        sort(true);
        
        //-----
        if(milonBar!=null && IO_Functions.nowPlaying_Playlist!=null)
        {
        	milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title).substring(0, IO_Functions.nowPlaying_Playlist.Title.length()<=12?IO_Functions.nowPlaying_Playlist.Title.length():12)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
        }
	}
	
	public void call_to_LoadChannels(classPlaylist nowPlaying_Playlist)
	{
		// The channels come from IO_Functions.nowPlaying_Playlist; the parameter is only used for
		// its Source. The adapter is built with the current view_layout.
		mAdapter=new Channel_ItemAdapter(view.getContext(), this,1,view_layout);
		
		ItemTouchHelper.Callback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
	    // The old helper is detached first, so the previous adapter's callback no longer receives
	    // gestures on this list.
	    mItemTouchHelper.attachToRecyclerView(null);
	    mItemTouchHelper = new ItemTouchHelper(callback);
	    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
	     
        mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
        
        playlistSource=nowPlaying_Playlist.Source;

        
        //-----
        if(milonBar!=null && IO_Functions.nowPlaying_Playlist!=null)
        {
        	milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title).substring(0, IO_Functions.nowPlaying_Playlist.Title.length()<=12?IO_Functions.nowPlaying_Playlist.Title.length():12)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
        }
        
        // The stored order is reapplied because a freshly loaded playlist arrives in its own
        // order.
        sort(true);
        
        mAdapter.notifyDataSetChanged();
	}
	
	protected void displayReceivedData(classPlaylist nowPlaying_Playlist)
    {
		// Another fragment or the activity hands over a playlist here, and it is loaded the same
		// way as at creation.
		call_to_LoadChannels(nowPlaying_Playlist);
    }
	
	//----------------------------------------editing.start-----------------------------------------
	//------Edit Functions.start-------------------
	public void refreshAdapter()
	{
		// The Runnable is run at once on the caller's thread, not posted. The toolbar logic
		// matches onFragmentUnselected but without the delay, and the one-select branch does not
		// refresh the adapter again.
		new Runnable()
		{public void run() 
		{
			mAdapter.notifyDataSetChanged();
			if(IO_Functions.selected_ChannelItem==null)
			{
				if(milonBar.getItemsCount()!=3)
    			{
					milonBar.setBackgroundResource(R.drawable.shape_toolbar);
        			milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_normal, getLayoutInflater());
        			
        			milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title).substring(0, IO_Functions.nowPlaying_Playlist.Title.length()<=12?IO_Functions.nowPlaying_Playlist.Title.length():12)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
	    			switch (IO_Functions.value_tab2_sort)
        			{
    					case 0:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.icon_toolbar_sort_manual);break;
    					case 1:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_playlist_sort_w);break;
    					case 2:milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_toolbar_sort_za);break;
    				}
    				
        			changeMilonBar_viewLayout_icons();
    			}
			}
			else
			{
				milonBar.setBackgroundResource(R.drawable.shape_toolbar_selected);
				milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_oneselect, getLayoutInflater());
				if(IO_Functions.selected_ChannelItem.getFavorite()>-1)
					milonBar.editView(MilonBar_Data.id_milonbar_tab2_favorite, R.drawable.icon_toolbar_favorite);
			}
			
		}}.run();
	}

	private void add_remove_favorite() 
	{
		
		// Nothing happens without a selection. Both branches save the channel, call
		// editChannel_favorite, clear the selection and redraw.
		if(IO_Functions.selected_ChannelItem!=null)
		{
			// Removal path: the favorite value becomes -1. The database row is written only when a
			// list_Favorites entry with the same ID is found. The loop breaks right after removing
			// that entry, because continuing a for-each over the list after removing from it would
			// throw ConcurrentModificationException.
			if(IO_Functions.selected_ChannelItem.getFavorite()>-1)
			{
				//it is currently a favorite , remove from favorite list
				IO_Functions.selected_ChannelItem.setFavorite(-1);
				for (Channel_Item item : IO_Functions.list_Favorites)
				{
					if(item.getID().equals(IO_Functions.selected_ChannelItem.getID()))
					{
						DB_Playlists db_Favorite=new DB_Playlists(MovApplication.getAppContext());
						db_Favorite.editChannel(IO_Functions.selected_ChannelItem);
						db_Favorite.close();
						
						IO_Functions.list_Favorites.remove(item);
						break;
					}
				}
				IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);
				IO_Functions.selected_ChannelItem=null;
				refreshAdapter();
			}
			else
			{
				//it is not favorite yet, add it to favorite list
				IO_Functions.selected_ChannelItem.setFavorite(IO_Functions.list_Favorites.size()+1);
				// Add path: the favorite value set just above is the list size plus one, so with 3
				// favorites the channel gets 4. It is appended to list_Favorites and then written
				// to the database.
				IO_Functions.list_Favorites.add(IO_Functions.selected_ChannelItem);
				
				DB_Playlists db_Favorite=new DB_Playlists(MovApplication.getAppContext());
				db_Favorite.editChannel(IO_Functions.selected_ChannelItem);
				db_Favorite.close();
				IO_Functions.editChannel_favorite(IO_Functions.selected_ChannelItem);
				
				IO_Functions.selected_ChannelItem=null;
				refreshAdapter();
			}
		}
	}
	
	/**
	 * value_tab2_sort stores the mode the next call will apply, and each branch below advances it
	 * by one: 0 title, then 1 reverse title, then 2 manual, then back to 0. With isFirst the first
	 * switch steps the value back one, so the mode applied last is applied again. For example, a
	 * stored 1 becomes 0, the list is sorted by title again, and the value returns to 1.
	 */
	private void sort(boolean isFirst) 
	{
		switch (IO_Functions.value_tab2_sort)
		{
		case 0:if(isFirst)
					IO_Functions.value_tab2_sort=2;
			break;
		case 1:if(isFirst)
					IO_Functions.value_tab2_sort=0;
			break;
		case 2:if(isFirst)
					IO_Functions.value_tab2_sort=1;
			break;
		}
		
		switch (IO_Functions.value_tab2_sort)
		{
			case 0://0 sOrt: title
				// Ordering uses String.compareTo on titles, so it is case-sensitive and uppercase
				// letters sort before lowercase ones.
				Collections.sort(IO_Functions.nowPlaying_Playlist.Channels, new Comparator<Channel_Item>() 
                {
                    public int compare(final Channel_Item object1, final Channel_Item object2) 
                    {
                        return object1.getTitle().compareTo(object2.getTitle());
                    }
                });
				mAdapter.notifyDataSetChanged();
				
				IO_Functions.value_tab2_sort=1;
				milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_playlist_sort_w);
				
				break;
			case 1://1 sOrt: reverse title
				Collections.sort(IO_Functions.nowPlaying_Playlist.Channels, new Comparator<Channel_Item>() 
	            {
					public int compare(final Channel_Item object1, final Channel_Item object2) 
	                {
	                    return object1.getTitle().compareTo(object2.getTitle());
	                }
	            });
				// Reverse order is produced by sorting ascending and then reversing the whole
				// list.
				Collections.reverse(IO_Functions.nowPlaying_Playlist.Channels);
				mAdapter.notifyDataSetChanged();
				
				IO_Functions.value_tab2_sort=2;
				milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort, R.drawable.ic_icon_toolbar_sort_za);
                
				break;
			case 2://2 sOrt: manual
				Collections.sort(IO_Functions.nowPlaying_Playlist.Channels, new Comparator<Channel_Item>() 
                {
                    public int compare(final Channel_Item object1, final Channel_Item object2) 
                    {
                        // Manual order follows each channel's stored sort position, ascending; new
                        // channels get the channel count at creation time.
                        return object1.getSortPosition()- object2.getSortPosition();
                    }
                });
				mAdapter.notifyDataSetChanged();
				
				IO_Functions.value_tab2_sort=0;
				milonBar.editView(MilonBar_Data.id_milonbar_tab2_sort,R.drawable.icon_toolbar_sort_manual);
				
				break;
		}
		// The advanced mode is saved, so the next sort(true) after a restart shows this same
		// order.
		IO_Functions.writeToPreference();
	}
	
	public void unSelect()
	{
		// Clearing the selection and calling refreshAdapter restores the normal toolbar items and
		// redraws the list.
		IO_Functions.selected_ChannelItem=null;
		refreshAdapter();
	}
	
	private void copyURLtoClipboard()
	{
		// Premium users send code_CopyLink as both arguments through the same sendData channel
		// used for playback, and the selection is then cleared. Other users get the premium
		// message instead.
		if(IO_Functions.isPremiumVersion)
		{
			fragmentsCommunications.sendData(IO_Functions.code_CopyLink,IO_Functions.code_CopyLink);
			unSelect();
		}
		else
		{
			IO_Functions.adMob_Premium.messagePremium(24);
		}
	}

	public void ad_copyURLtoClipboard()
	{
		// This does the same as copyURLtoClipboard without the premium check.
		fragmentsCommunications.sendData(IO_Functions.code_CopyLink,IO_Functions.code_CopyLink);
		unSelect();
	}

	private void addNewChannel()
	{
		// Only playlists with an ID above 1 accept new channels; others get a toast. The dialog is
		// started with request code 1, which onActivityResult handles.
		if(IO_Functions.nowPlaying_Playlist.ID>1)
		{
			if(IO_Functions.isPremiumVersion)
			{
				Intent in = new Intent(MovApplication.getAppContext(),AddChannelDialogActivity.class);
				in.putExtra("forwhat", "addchannel");
				startActivityForResult(in, 1);
			}
			else
				IO_Functions.adMob_Premium.messagePremium(1);
		}
		else
		{
			MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab2_messeage_cannotaddchannel));
		}
	}
	public void ad_addNewChannel()
	{
		// This is addNewChannel without the premium check; the ID rule still applies.
		if(IO_Functions.nowPlaying_Playlist.ID>1)
		{
			Intent in = new Intent(MovApplication.getAppContext(),AddChannelDialogActivity.class);
			in.putExtra("forwhat", "addchannel");
			startActivityForResult(in, 1);
		}
		else
		{
			MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab2_messeage_cannotaddchannel));
		}
	}

	
	private void editChannel()
	{
		// Nothing happens without a selection; premium users go straight to ad_editChannel.
		if(IO_Functions.selected_ChannelItem!=null)
		{
			if(IO_Functions.isPremiumVersion)
			{
				ad_editChannel();
			}
			else
				IO_Functions.adMob_Premium.messagePremium(22);
		}
	}
	public void ad_editChannel()
	{
		if(IO_Functions.selected_ChannelItem!=null)
		{
			// A URL containing "/@s@/" cannot be edited, and a toast says so. Other URLs open the
			// dialog prefilled with the current title and URL.
			if(!IO_Functions.selected_ChannelItem.getURL().contains("/@s@/"))
			{
				Intent in = new Intent(MovApplication.getAppContext(),AddChannelDialogActivity.class);
				in.putExtra("forwhat", "editchannel");
				in.putExtra("title", IO_Functions.selected_ChannelItem.getTitle());
				in.putExtra("url", IO_Functions.selected_ChannelItem.getURL());
				startActivityForResult(in, 1);
			}
			else
			{
				MainActivity.showToast(getString(R.string.cannot_edit_channel));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled. The "forwhat" extra that the dialog
		// returns decides between adding a channel and editing the selected one.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if(data.getStringExtra("forwhat").equals("addchannel"))
				{
					// The new ID comes from newChannelID. The sort position is the current count, so
					// the channel goes last in manual order. The -1 values mark it as neither favorite
					// nor recent.
					Channel_Item new_Channel=new Channel_Item(IO_Functions.nowPlaying_Playlist.newChannelID(), IO_Functions.nowPlaying_Playlist.ID, data.getStringExtra("title"), IO_Functions.nowPlaying_Playlist.Title, data.getStringExtra("url"), -1, -1, IO_Functions.nowPlaying_Playlist.getChannelsCount(), "0","");
					DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
					db_Playlists.addNewChannel(new_Channel);
					db_Playlists.close();
					
					// The new channel is added to the database first and then appended to the
					// in-memory list, without being re-sorted.
					IO_Functions.nowPlaying_Playlist.Channels.add(new_Channel);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					// The edit is applied only if a channel is still selected when the result
					// arrives. The selection is cleared after saving.
					if(IO_Functions.selected_ChannelItem!=null)
					{
						IO_Functions.selected_ChannelItem.setTitle(data.getStringExtra("title"));
						IO_Functions.selected_ChannelItem.setURL(data.getStringExtra("url"));
						DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
						db_Playlists.editChannel(IO_Functions.selected_ChannelItem);
						db_Playlists.close();
						
						IO_Functions.selected_ChannelItem=null;
						mAdapter.notifyDataSetChanged();
					}
				}
				// The toolbar is rebuilt so the channel count in the title matches the list.
				refreshToolbar();
			}
		}
	}
	
	private void deleteChannel()
	{
		if(IO_Functions.selected_ChannelItem!=null)
		{
			if(IO_Functions.isPremiumVersion)
			{
				// The dialog is built with the application context, not the activity.
				AlertDialog.Builder alert=new AlertDialog.Builder(MovApplication.getAppContext());
				alert.setTitle(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_title));
				alert.setMessage(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_alert));
				alert.setPositiveButton(MovApplication.getAppContext().getString(R.string.tab_dialog_ok),new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int whichButton)
					{
						// The handler reads IO_Functions.selected_ChannelItem when OK is pressed,
						// not when the dialog was built. The row is deleted from the database and
						// the item is removed from the playing list.
						DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
						db_Playlists.deleteChannel(IO_Functions.selected_ChannelItem);
						db_Playlists.close();
						
						IO_Functions.nowPlaying_Playlist.Channels.remove(IO_Functions.selected_ChannelItem);
						IO_Functions.selected_ChannelItem=null;
						mAdapter.notifyDataSetChanged();
						
						MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_deleted));

						refreshToolbar();
					}
				});
				alert.setNegativeButton(MovApplication.getAppContext().getString(R.string.tab_dialog_cancel),new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int whichButton)
					{}
				});
				alert.show();
			}
			else
				IO_Functions.adMob_Premium.messagePremium(23);
		}
	}
	public void ad_deleteChannel()
	{
		if(IO_Functions.selected_ChannelItem!=null)
		{
			// This is the same confirmation and delete flow as deleteChannel, without the premium
			// check.
			AlertDialog.Builder alert=new AlertDialog.Builder(MovApplication.getAppContext());
			alert.setTitle(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_title));
			alert.setMessage(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_alert));
			alert.setPositiveButton(MovApplication.getAppContext().getString(R.string.tab_dialog_ok),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int whichButton)
				{
					DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
					db_Playlists.deleteChannel(IO_Functions.selected_ChannelItem);
					db_Playlists.close();
					
					IO_Functions.nowPlaying_Playlist.Channels.remove(IO_Functions.selected_ChannelItem);
					IO_Functions.selected_ChannelItem=null;
					mAdapter.notifyDataSetChanged();
					
					MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab2_deletechannel_deleted));

					refreshToolbar();
				}
			});
			alert.setNegativeButton(MovApplication.getAppContext().getString(R.string.tab_dialog_cancel),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int whichButton)
				{}
			});
			alert.show();
		}
	}
	
	private void refreshToolbar()
	{
		// Unlike the other toolbar updates, this one always shows the normal item set, and the
		// title is not cut to 12 characters.
		milonBar.setBackgroundResource(R.drawable.shape_toolbar);
		milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_normal, getLayoutInflater());
		milonBar.editView(MilonBar_Data.id_milonbar_tab2_text, Functions.getToolbarTitle_Tab2(IO_Functions.nowPlaying_Playlist.Title)+" ("+IO_Functions.nowPlaying_Playlist.getChannelsCount()+")");
		changeMilonBar_viewLayout_icons();
	}
  //----------------------------------------------------
	
    public void startSearch(String string)
	{
		// The string is kept for the layout-toggle guard, and filtering is delegated to the
		// adapter's Filter.
		lastSearch=string;
		mAdapter.getFilter().filter(string);
	}
    
    public void endSearch()
	{
    	// Clearing the filter is posted with zero delay, so it runs on a later pass of the main
    	// message loop rather than inside the caller.
    	new Handler().postDelayed(new Runnable() 
        {
            public void run() 
            {
            	startSearch("");
            }
        }, 0);
	}
	
    //------Edit Functions.end-------------------
    //----------------------------------------editing.end-----------------------------------------
	
  //------------------------------------MilonBar------------------------------
    private void setupMilonBar()
    {
		milonBar=(MilonBar)view.findViewById(R.id.milonBar);
		// The bar starts with the normal item set; long presses later swap in the one-select set.
		milonBar.setItems(MilonBar_Data.itemsMilonBar_tab2_normal, getLayoutInflater());
		milonBar.setOnItemBarClickListener(new MilonBar.OnItemBarClickListener() 
		{ 
		    @Override
		    public void OnItemBarClick(View view) 
		    {
				// Every toolbar click is counted before it is dispatched by view ID.
				IO_Functions.adMob_Premium.click_Counter();
				switch(view.getId())
				{
					case MilonBar_Data.id_milonbar_tab2_back:
						//clears the selection
						unSelect();
						break;
					case MilonBar_Data.id_milonbar_tab2_delete:
						//deletes selected channel
						deleteChannel();
						break;
					case MilonBar_Data.id_milonbar_tab2_edit:
						//edits selected channel
						editChannel();
						break;
					case MilonBar_Data.id_milonbar_tab2_copy:
						//Copy link URL
						copyURLtoClipboard();
						break;
					case MilonBar_Data.id_milonbar_tab2_favorite:
						//favorite
						add_remove_favorite();
						break;
						//----------------------------------------------------------
					case MilonBar_Data.id_milonbar_tab2_sort:
						// sort(false) moves to the next mode and updates the sort icon.
						sort(false);
						break;
					case MilonBar_Data.id_milonbar_tab2_update:
						update_playlist();
						break;
					case MilonBar_Data.id_milonbar_tab2_view_layout:
						action_change_view_layout();
						break;
					case MilonBar_Data.id_milonbar_tab2_add:
						addNewChannel();
						break;
				}
		    }
		});
    }
	
  //------------------------------------playlist(labels) update------------------
    public void update_playlist()
	{
    	// The playlist with ID 0 is skipped, and only http or https sources are refreshed. This
    	// requires Functions.isInternetAvailable; otherwise a no-connection message is shown. The
    	// work is delegated to MainActivity.update_list through its static context, and any
    	// exception there is swallowed.
    	classPlaylist playlist=IO_Functions.nowPlaying_Playlist;
		if(playlist!=null && playlist.ID!=0)
		{
			if(playlist.Source.startsWith("http://") || playlist.Source.startsWith("https://"))
    		{
    			if(Functions.isInternetAvailable)
	    		{
    				try
    				{
    					((MainActivity)MainActivity.staticContext).update_list(playlist, true);
    				}
    				catch(Exception e)
    				{}
	    		}
	    		else
	    		{
	    			MainActivity.show_no_internet_connection();
	    		}
    		}
    		else
    		{
    			MainActivity.showToast(getString(R.string.tab1_refresh_source_not_http));
    		}
		}
	}
	
    private void update_playlist_new()
	{
    	// The playing playlist becomes the only multiselect entry. If it is null, the list keeps
    	// its earlier contents and the size check below decides what happens.
    	if(IO_Functions.nowPlaying_Playlist!=null)
    	{
    		IO_Functions.multiselect_list_PlaylistsItems.clear();
    		IO_Functions.multiselect_list_PlaylistsItems.add(IO_Functions.nowPlaying_Playlist);
    	}
		if(IO_Functions.multiselect_list_PlaylistsItems.size()==1)
		{
			final classPlaylist selecteced_playlist=IO_Functions.multiselect_list_PlaylistsItems.get(0);
			if(selecteced_playlist!=null && selecteced_playlist.ID!=0)
			{
				if(selecteced_playlist.Source.startsWith("http://") || selecteced_playlist.Source.startsWith("https://"))
	    		{
					if(Functions.isInternetAvailable)
		    		{
						oneTimeUseFor_UpdatePlaylist=true;
						
						// The finish listener finds the entry in new_list_PlaylistsItems with the
						// same ID as the playing playlist. It re-parents the downloaded channels
						// to that ID, replaces the entry's channels and title, saves it, reloads
						// favorites and recent, and then redraws on the UI thread.
						QuickAddLastM3UActivity.setOnQuickAddFinishListener(new QuickAddLastM3UActivity.OnQuickAddFinishListener() 
						{
			                @Override
			                public void OnQuickAddFinish() 
			                {
			                	TagLogger.log("tag_update","playlist.setOnQuickAddFinishListener= ");
			                	if(oneTimeUseFor_UpdatePlaylist)
			                	{
			                		oneTimeUseFor_UpdatePlaylist=false;
			                		
					                if(selecteced_playlist!=null)
					                {
					                	classPlaylist dwn_playlist=null;
					                	try
					                	{
					                		// Reading downloaded_List.Channels inside the try
					                		// means a null downloaded_List just leaves
					                		// dwn_playlist null, and the update step below is
					                		// skipped.
					                		if(IO_Functions.downloaded_List.Channels!=null)
					                			dwn_playlist=IO_Functions.downloaded_List;
					                	}catch(Exception e){}
					                	
					                	try
					                	{
					                		if(IO_Functions.nowPlaying_Playlist!=null && dwn_playlist!=null)
							                	for(classPlaylist playlist:IO_Functions.new_list_PlaylistsItems)
							    	            {
							    	            	
							    	            	if(playlist.ID==IO_Functions.nowPlaying_Playlist.ID)
							    	            	{
							    	            		for (Channel_Item channel_Item : dwn_playlist.Channels)
														{
															// The downloaded channels take the existing
															// playlist's ID as their parent, so they stay
															// attached to that row when it is saved.
															channel_Item.setID_Parent(playlist.ID);//key(id) of new items
														}
							    	            		TagLogger.log("tag_update","playlist.Channels= "+dwn_playlist.Channels.size());
							    	            		playlist.Channels=dwn_playlist.Channels;
							    	            		playlist.Title=dwn_playlist.Title;
							    	            		
							    	            		DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
														db_Playlists.editplaylist(playlist);
														db_Playlists.close();
							    	            		break;
							    	            	}
							    	            }
									}catch(Exception e){}

					                try
					                {
					                	IO_Functions.load_Favorites();
						    			IO_Functions.load_Recent();
						    			
						    			// refreshAdapter touches views, so it is run through
						    			// runOnUiThread in case the listener is called off the
						    			// main thread.
						    			getActivity().runOnUiThread(new Runnable() 
						    			{
						    			  @Override
						    			  public void run() 
						    			  {
						    					refreshAdapter();
						    			  }
						    			});
					                }catch(Exception e){}
					                }
			                	}
			                }
			            });
			            
			            //---get channels for multiselect (for update list)---------
						IO_Functions.PlaylistsItems_update.clear();
						IO_Functions.PlaylistsItems_update=new ArrayList<Channel_Item>();
						
			            
			            // Channels whose favorite value is not -1 are collected into
			            // PlaylistsItems_update before the download replaces the channel list.
			            for (Channel_Item channel_Item : selecteced_playlist.Channels)
						{
							if(channel_Item.getFavorite()!=-1)
								IO_Functions.PlaylistsItems_update.add(channel_Item);
						}
			            
			            TagLogger.log("update_tag","count = "+IO_Functions.PlaylistsItems_update.size());
			            
			            // The ID is left in a static field of QuickAddLastM3UActivity, and
			            // action_quick_add is then started for the playlist's source and title.
			            QuickAddLastM3UActivity.update_playlist_id=selecteced_playlist.ID;
						TagLogger.log("tag_update","action_quick_add uri= 8");
						((MainActivity) getActivity()).action_quick_add(selecteced_playlist.Source, selecteced_playlist.Title, true);
		    		}
		    		else
		    		{
		    			MainActivity.show_no_internet_connection();
		    		}
	    		}
	    		else
	    		{
	    			MainActivity.showToast(getString(R.string.tab1_refresh_source_not_http));
	    		}
			}
		}
	}
	
    private void delete_after_refresh()
    {
      // The title is saved first, because the playlist objects are replaced below and the playing
      // one is found again by this title.
      String previous_title=IO_Functions.nowPlaying_Playlist.Title;
      
		DB_Playlists db_Playlists=new DB_Playlists(MovApplication.getAppContext());
		for (classPlaylist playlistItem : IO_Functions.multiselect_list_PlaylistsItems)
		{
			db_Playlists.deletePlaylist(playlistItem);
			IO_Functions.new_list_PlaylistsItems.remove(playlistItem);
		}
		// Entry 0 of new_list_PlaylistsItems is replaced with the result of getAllChannels, read
		// before the database is closed.
		IO_Functions.new_list_PlaylistsItems.set(0, db_Playlists.getAllChannels());
		db_Playlists.close();
      
      for (classPlaylist playlistItem : IO_Functions.new_list_PlaylistsItems)
	  {
	      // The first playlist with the same title becomes the playing one. If none matches,
	      // nowPlaying_Playlist keeps the old object.
	      if(playlistItem.Title.equals(previous_title))
	      {
	        IO_Functions.nowPlaying_Playlist=playlistItem;
	        break;
	      }
	  }
      
      refreshAdapter();
      // The multiselect state of tab 1 is reset, this tab's title is refreshed, and tab 1
      // reapplies its own order.
      IO_Functions.isMultiselect_tab1=false;
      IO_Functions.multiselect_list_PlaylistsItems.clear();
      onFragmentSelected();
      ((MainActivity)MainActivity.staticContext).tabFragment1.sort(true);
	}
	
    //------------------------------------ for view change (RecyclerView)------------------
    
    private void action_change_view_layout()
	{
		// The layout flips between 0 and 1 only while no search filter is active, and the choice
		// is stored in preferences.
		if(lastSearch.isEmpty())
		{
			if(view_layout==0)
			{
				view_layout=1;
			}
			else if(view_layout==1)
			{
				view_layout=0;
			}
			IO_Functions.mPreferences.setPreference_tab2_view_layout(view_layout);
			change_view_layout();
		}
	}
	
	private void change_view_layout()
	{
		// The icon is updated at once, but the grid is rebuilt in a post because it needs the
		// measured width.
		changeMilonBar_viewLayout_icons();
		
		// The width is read inside post so the RecyclerView has been measured. Layout 0 always
		// uses 2 columns. Layout 1 fits as many 130 dp columns as the width allows: if 130 dp is
		// 390 px, a 1080 px list gives 2. A list narrower than 130 dp still gets one column.
		mRecyclerView.post(new Runnable() 
        {
           public void run() 
           {
        	   int width=mRecyclerView.getMeasuredWidth();
        	   int spanscount=2;
 			   if (view_layout == 1) 
 			   {
 				   spanscount=Math.max(1, width / Functions.getDP(130));
 			   }
        	    
 			   // After each layout pass, the fast scroller is shown only when the first visible
 			   // item is 0 and the adapter holds more items than are on screen. For example, items
 			   // 0 to 11 visible gives 12 shown, so 40 items shows the scroller. When the first
 			   // visible position is not 0 the visibility is left unchanged, except that -1
 			   // (nothing laid out) hides it.
 			   GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(),spanscount)
 			   {
				@Override
				public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
			     {
				        super.onLayoutChildren(recycler, state);
				        
				        int firstVisibleItemPosition = findFirstVisibleItemPosition();
				        
				        if (firstVisibleItemPosition != 0)
				        {
				            // this avoids trying to handle un-needed calculations
				            if (firstVisibleItemPosition == -1)
				            {
				                // clear the fastscroller stuff 
				            	fastScroller.setVisibility(View.GONE);
				            }
				            return;
				        }
				        
				        int lastVisibleItemPosition = findLastVisibleItemPosition();
				        
				        int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
				        if (mAdapter.getItemCount() > itemsShown)
				        {
				        	fastScroller.setVisibility(View.VISIBLE);
				        } else {
				        	fastScroller.setVisibility(View.GONE);
				        }
				    }
			   
   			   };
        	   mRecyclerView.setLayoutManager(layoutManager);
        	   // The column count is stored as the list's tag.
        	   mRecyclerView.setTag(spanscount);
           }
        }); 
	    // The adapter and touch helper are rebuilt at once, before the posted runnable installs
	    // the new layout manager. The old helper is detached first so only one callback handles
	    // gestures.
	    mAdapter=new Channel_ItemAdapter(view.getContext(), this,1, view_layout);
	    ItemTouchHelper.Callback callback = new Channel_EditItemTouchHelperCallback(mAdapter);
	    mItemTouchHelper.attachToRecyclerView(null);
	    mItemTouchHelper = new ItemTouchHelper(callback);
	    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
	    mRecyclerView.setAdapter(mAdapter);
	}
	private void changeMilonBar_viewLayout_icons()
	{
		try
		{
			// Any layout other than 1 shows the large-details icon, and layout 1 shows the
			// large-icons icon. Exceptions are swallowed.
			if(view_layout!=1)
			{
				if(milonBar!=null)
					milonBar.editView(MilonBar_Data.id_milonbar_tab2_view_layout,R.drawable.icon_layout_large_details);
			}
			else if(milonBar!=null)
			{
				milonBar.editView(MilonBar_Data.id_milonbar_tab2_view_layout,R.drawable.icon_layout_large_icons);
			}
		}
		catch(Exception e)
		{}
	}
    /**
     * 0 means a fixed 2-column grid and 1 means a grid sized by width. The value is loaded from
     * preferences in setupViews and toggled by action_change_view_layout.
     */
    private int view_layout=0;
	public void onOrientationChanged() 
	{
    	if(mRecyclerView!=null)
    	{
			// Only layout 1 depends on the width, so only it is rebuilt. The 100 ms delay lets the
			// list be re-measured before change_view_layout reads its width.
			if(view_layout==1)
			{
				mRecyclerView.postDelayed(new Runnable() 
				{
	                @Override
	                public void run() 
	                {
	                	change_view_layout();
	                }
	            }, 100);
			}
		}
	}

	//------------------------------------------------------------------------
	public void multi_select(int position)
	{
		
		
	}


}

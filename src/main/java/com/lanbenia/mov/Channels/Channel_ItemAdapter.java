/*
 * Binds channel entries to a RecyclerView in either a detail-row layout or a large-icon layout,
 * lets the user reorder them by dragging a grab handle, and saves each new order to the playlist
 * database. The adapter holds no data of its own: getListType reads one of three shared static
 * lists on every call, chosen by list_type, and updateList replaces that shared list. Binding also
 * reads the shared selected channel, the now-playing channel and the tab sort settings, so changes
 * to those show only after a rebind. Drags go through the touch helper callback, which calls
 * onItemMove for each shifted position.
 */
package com.lanbenia.mov.Channels;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbenia.mov.BubbleRecyclerView.RecyclerViewFastScroller;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;
import com.lanbenia.mov.TagLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import static com.lanbenia.mov.IO_Functions.getPlaylist_byID;
import static com.lanbenia.mov.IO_Functions.list_Favorites;
import static com.lanbenia.mov.IO_Functions.list_Recent;
import static com.lanbenia.mov.IO_Functions.nowPlaying_Channel;
import static com.lanbenia.mov.IO_Functions.nowPlaying_Playlist;
import static com.lanbenia.mov.IO_Functions.selected_ChannelItem;
import static com.lanbenia.mov.IO_Functions.value_tab2_sort;
import static com.lanbenia.mov.IO_Functions.value_tab4_sort;

public class Channel_ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Channel_ItemTouchHelperAdapter, Filterable, RecyclerViewFastScroller.BubbleTextGetter {
    /**
     * Set when a drag starts from the grab handle, and cleared only after onItemMove applies a
     * move whose positions are in range.
     */
    public  boolean isOnMove=false;
    /**
     * Selects the backing list: 1 is the now-playing playlist's channels, 2 the favorites, and any
     * other value the recent list.
     */
    public  int list_type = 1;
    private Context mContext;
    private int view_layout = VIEW_LAYOUT_DETAILS;
    OnItemClickListener mItemClickListener;
    private final Channel_OnStartDragListener mDragStartListener;
    private final LayoutInflater mInflater;
    static final private int VIEW_LAYOUT_DETAILS = 0;
    static final private int VIEW_LAYOUT_LARGE_ICONS = 1;
    public Channel_ItemAdapter(Context context, Channel_OnStartDragListener dragListener, int list_t, int layout) {
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragListener;
        mContext = context;
        list_type = list_t;
        view_layout = layout;
        filterList = getListType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // VIEW_LAYOUT_DETAILS and any unknown layout value fall to the default branch and use the
        // detail row.
        switch (view_layout){
            default:
                v = mInflater.inflate(R.layout.milon_channel_listviewitem_layout, parent, false);
                return new VHItem(v);
            case VIEW_LAYOUT_LARGE_ICONS:
                v = mInflater.inflate(R.layout.channel_layout_large_icons, parent, false);
                return new VHItem(v);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {

            final VHItem itemHolder = (VHItem) holder;
            // Holders are marked non-recyclable, so a bound view is not reused for another
            // position with stale listeners or backgrounds.
            itemHolder.setIsRecyclable(false);
            itemHolder.title.setText(getListType().get(position).getTitle());
            // A Favorite value of -1 or less means not a favorite; 0 and above mark a favorite
            // and, in the favorites list, also give its order.
            if (getListType().get(position).getFavorite() > -1)
                itemHolder.image_fav.setImageResource(R.drawable.icon_channellayout_favorite);
            else
                itemHolder.image_fav.setImageResource(R.drawable.icon_channellayout_unfavorite);

            if(view_layout==VIEW_LAYOUT_LARGE_ICONS){
                try {
                    classPlaylist p = getPlaylist_byID(getListType().get(position).getID_Parent());
                    // Icons load only for playlists whose source lacks "/channels/list_". Sources
                    // containing "/actiontv/m3u/" use the item's own icon path when the playlist
                    // name contains the fixed fragment, and otherwise the source plus "_i". Other
                    // sources load the item's icon path only in that name case. A null playlist
                    // skips loading, and any exception is swallowed, leaving the inflated image.
                    if (p != null && !p.Source.contains("/channels/list_")) {
                        if (p != null && p.Source.contains("/actiontv/m3u/")) {
                            if (getListType().get(position).getPlaylistName().contains("فلام"))
                                setGlideBitmap(itemHolder.image_icon,getListType().get(position).getIconPath());
                            else
                                setGlideBitmap(itemHolder.image_icon, p.Source+"_i");
                        }
                        else {
                            if (getListType().get(position).getPlaylistName().contains("فلام"))
                                setGlideBitmap(itemHolder.image_icon,getListType().get(position).getIconPath());
                        }

                    }
                }catch (Exception e){}
            }


            if(view_layout==VIEW_LAYOUT_DETAILS) {
                // The grab handle is shown only while the tab's sort setting is 0, the only case
                // in which a long press starts a drag. The recent list (3) never shows it, and
                // other list_type values keep the inflated visibility.
                switch (list_type) {
                    case 1:
                        itemHolder.image_grab.setVisibility(value_tab2_sort == 0 ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case 2:
                        itemHolder.image_grab.setVisibility(value_tab4_sort == 0 ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case 3:
                        itemHolder.image_grab.setVisibility(View.INVISIBLE);
                        break;
                }
            }


            // Start a drag when the handle view is long-pressed
            itemHolder.image_grab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A drag starts only when no channel is selected and the tab's sort setting is
                    // 0, matching the handle's visibility. Returning false leaves the long press
                    // unconsumed.
                    if (list_type == 1) {
                        if(selected_ChannelItem==null && value_tab2_sort==0){
                            isOnMove=true;
                            mDragStartListener.onStartDrag(itemHolder);
                        }
                    }else if (list_type == 2) {
                        if(selected_ChannelItem==null && value_tab4_sort==0) {
                            isOnMove=true;
                            mDragStartListener.onStartDrag(itemHolder);
                        }
                    }
                    return false;
                }
            });


            // The selected background is applied first and the now-playing background after it, so
            // a channel that is both shows as playing.
            if(selected_ChannelItem !=null){
                if(Objects.equals(getListType().get(position).getID(), selected_ChannelItem.getID()))
                    itemHolder.viewMain.setBackground(ContextCompat.getDrawable(mContext,R.drawable.recatngle_background_selected));
                else
                    itemHolder.viewMain.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rectangle_background));
            }else
                itemHolder.viewMain.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rectangle_background));

            if(nowPlaying_Channel!=null){
                if(getListType().get(position).getID().equals(nowPlaying_Channel.getID()))
                    itemHolder.viewMain.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rectangle_background_playing));
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type is used; the layout choice comes from view_layout in
        // onCreateViewHolder instead.
        return 0;
    }

    @Override
    public int getItemCount() {
        return getListType().size();
    }
    @Override
    public String getTextToShowInBubble(int pos) {
        // The fast-scroll bubble shows at most the first 12 characters of the title, so a
        // 15-character title is cut to 12. A null list, a bad position or a null title falls back
        // to "#".
        if(getListType() != null) {
            try {

                String title = getListType().get(pos).getTitle();
                if(title.length()>12) title=title.substring(0,12);

                return title;
            }catch (Exception e){}
        }
        return "#";
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    ArrayList<Channel_Item> filterList;
    Channel_CustomFilter filter;


    @Override
    public Filter getFilter() {
        // The filter is built once and then reused, and it receives the list that getListType
        // returns at that first call.
        if(filter==null) {
            filterList=getListType();
            filter=new Channel_CustomFilter(filterList,this);
        }
        return filter;
    }



    @Override
    public void onItemDismiss(int position) {

        // Removes the item from the shared list itself, so it is gone for every user of that list,
        // not only this view.
        getListType().remove(position);
        notifyItemRemoved(position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both positions must be below the list size. Otherwise nothing changes and isOnMove stays
        // set, though true is still returned.
        if (fromPosition < getListType().size() && toPosition < getListType().size()) {
            DB_Playlists p = new DB_Playlists(MovApplication.getAppContext());
            // The item moves by adjacent swaps, and for lists 1 and 2 each swap saves both
            // channels with their new index. For example, moving 1 to 3 swaps 1 and 2, then 2 and
            // 3: the item ends at 3, the old items at 2 and 3 shift to 1 and 2, and four rows are
            // written.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(getListType(), i, i + 1);
                    if (list_type == 1) {
                        getListType().get(i).setSortPosition(i);
                        p.editChannel(getListType().get(i));
                        getListType().get(i + 1).setSortPosition(i + 1);
                        p.editChannel(getListType().get(i + 1));
                    } else if (list_type == 2) {
                        // The favorites list stores its order in the Favorite field, so the
                        // indexes from 0 upward also keep each entry marked as a favorite.
                        getListType().get(i).setFavorite(i);
                        p.editChannel(getListType().get(i));
                        getListType().get(i + 1).setFavorite(i + 1);
                        p.editChannel(getListType().get(i + 1));
                    }
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(getListType(), i, i - 1);
                    if (list_type == 1) {
                        getListType().get(i).setSortPosition(i);
                        p.editChannel(getListType().get(i));
                        getListType().get(i - 1).setSortPosition(i - 1);
                        p.editChannel(getListType().get(i - 1));
                    } else if (list_type == 2) {
                        getListType().get(i).setFavorite(i);
                        p.editChannel(getListType().get(i));
                        getListType().get(i - 1).setFavorite(i - 1);
                        p.editChannel(getListType().get(i - 1));
                    }
                }
            }
            // One notifyItemMoved covers the whole shift, because the swaps give the same order as
            // removing the item and inserting it at toPosition.
            notifyItemMoved(fromPosition, toPosition);
            p.close();
            isOnMove=false;
        }
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Replaces the shared list for the current list_type, so later getListType calls, here and in
     * any code reading that field, see source; the whole view is then redrawn.
     */
    public void updateList(ArrayList<Channel_Item> source) {
        switch (list_type) {
            case 1:
                nowPlaying_Playlist.Channels = source;
                break;
            case 2:
                list_Favorites = source;
                break;
            default:
                list_Recent = source;
                break;
        }
        notifyDataSetChanged();

    }

    public ArrayList<Channel_Item> getListType() {
        // nowPlaying_Playlist must be non-null when list_type is 1, or reading its Channels
        // throws.
        TagLogger.log("tag", "channel_item nowPlaying_Playlist= " + (nowPlaying_Playlist == null ? "null" : "pass"));
        switch (list_type) {
            case 1:
                return nowPlaying_Playlist.Channels;
            case 2:
                return list_Favorites;
            default:
                return list_Recent;
        }
    }

    /**
     * Holds the row views. image_icon is looked up only in the large-icon layout and stays null
     * otherwise, which is why binding touches it only for that layout.
     */
    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener, Channel_ItemTouchHelperViewHolder {
         public TextView title;
         public TextView channels;
         private View viewMain;
        private ImageView image_grab;
        private ImageView image_fav;
        private ImageView image_icon;
        public VHItem(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            viewMain=itemView.findViewById(R.id.lytPattern);
            title = (TextView) itemView.findViewById(R.id.textViewTitle);
            channels = (TextView) itemView.findViewById(R.id.textViewTimeRange);
            image_grab = (ImageView) itemView.findViewById(R.id.imageViewGrab);
            image_fav = (ImageView) itemView.findViewById(R.id.imageViewFavorite);
            if(view_layout==VIEW_LAYOUT_LARGE_ICONS)
                image_icon =(ImageView)itemView.findViewById(R.id.imageView_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setOnItemClickListener has been called.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public void onItemSelected() {
            // Turns the active row green; onItemClear then sets cyan rather than restoring the
            // drawable background.
            itemView.setBackgroundColor(Color.GREEN);

        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.CYAN);

        }
    }

    /**
     * Loads the URI as a bitmap and, if that load fails, shows the default channel icon instead.
     */
    private void setGlideBitmap(ImageView imageView, String url){
        Glide.with(mContext)
                .asBitmap()
                .load(Uri.parse(url))
                .error(
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.icon_channel_default)
                )
                .into(imageView);
    }



}

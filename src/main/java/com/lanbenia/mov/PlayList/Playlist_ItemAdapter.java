/*
 * Binds playlists to RecyclerView rows, reading the list through list() on every call so rows
 * always reflect whatever IO_Functions.new_list_PlaylistsItems currently references. A drag starts
 * from a row's grab handle through the drag listener; Playlist_EditItemTouchHelperCallback then
 * calls onItemMove for each step, which reorders the list and writes the new order to the
 * "playlist" table. Filtering swaps the shared field itself: the first search keeps the unfiltered
 * list in fullList, and clearing the search puts it back. While fullList is non-null, dragging is
 * refused.
 */
package com.lanbenia.mov.PlayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.BubbleRecyclerView.RecyclerViewFastScroller;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.IO_Functions;
import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;
import com.lanbenia.mov.Recording.Rec_ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows IO_Functions.new_list_PlaylistsItems, read fresh on every call. Entry 0 is the ID-0 "All
 * Channels" list; it always stays first and is never dragged. A search replaces the shared list
 * with the matches, and an empty search puts the full list back.
 */
public class Playlist_ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Rec_ItemTouchHelperAdapter, Filterable, RecyclerViewFastScroller.BubbleTextGetter {
    /**
     * Set true when the grab handle starts a drag; Playlist_EditItemTouchHelperCallback.clearView
     * resets it.
     */
    public boolean isOnMove = false;
    private final Playlist_OnStartDragListener mDragStartListener;
    private final LayoutInflater mInflater;
    /**
     * fullList holds the unfiltered list while a search is shown and is null otherwise; shownList
     * is the match list placed in the shared field, kept so a later restore can tell whether other
     * code replaced that field meanwhile.
     */
    private ArrayList<classPlaylist> fullList, shownList;
    /**
     * Built on the first getFilter call and reused, so fullList and shownList carry over from one
     * search to the next.
     */
    private Filter filter;

    public Playlist_ItemAdapter(Context context, Playlist_OnStartDragListener dragListener) {
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragListener;
    }

    /**
     * Not cached: a reload or search that assigns a new list to the field is picked up on the next
     * call.
     */
    private static ArrayList<classPlaylist> list() {
        return IO_Functions.new_list_PlaylistsItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.milon_playlist_listviewitem_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem h = (VHItem) holder;
        classPlaylist p = list().get(position);
        h.title.setText(p.Title);
        h.channels.setText(String.valueOf(p.getChannelsCount()));
        // The grab handle shows only in manual sort order (value_tab1_sort 0) and never on the
        // ID-0 entry, matching the checks the long-press makes before dragging.
        h.grab.setVisibility(IO_Functions.value_tab1_sort == 0 && p.ID != 0 ? View.VISIBLE : View.INVISIBLE);
        int bg = IO_Functions.multiselect_list_PlaylistsItems.contains(p) ? R.drawable.recatngle_background_selected : R.drawable.rectangle_background;
        // The playing background overrides the selected one, so a playlist that is both selected
        // and playing shows as playing; the match is by ID, not by object.
        if (IO_Functions.nowPlaying_Playlist != null && p.ID.equals(IO_Functions.nowPlaying_Playlist.ID))
            bg = R.drawable.rectangle_background_playing;
        h.main.setBackgroundResource(bg);
    }

    @Override
    public int getItemCount() {
        return list().size();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        try {
            String title = list().get(pos).Title;
            return title.length() > 12 ? title.substring(0, 12) : title;
        } catch (Exception e) {
            // Returned when the position is out of range or the title is null; otherwise titles
            // over 12 characters are cut, e.g. "Sports Channels HD" shows "Sports Chann".
            return "#";
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry from whatever list is shared now (the match list during a search) and
        // writes nothing to the database.
        list().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves one entry by adjacent swaps, then renumbers SortPosition by index and saves the
     * playlists whose position changed. Position 0 is refused.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        ArrayList<classPlaylist> l = list();
        // Index 0 is refused as source and as target, so the ID-0 entry never moves and nothing
        // takes its place; false tells the ItemTouchHelper the move did not happen.
        if (fromPosition < 1 || toPosition < 1 || fromPosition >= l.size() || toPosition >= l.size())
            return false;
        int step = fromPosition < toPosition ? 1 : -1;
        // Adjacent swaps shift the entries in between by one, e.g. moving 1 to 3 on [All, B, C, D]
        // gives [All, C, B, D] and then [All, C, D, B], which is the same as one remove and
        // insert; that is the change notifyItemMoved reports.
        for (int i = fromPosition; i != toPosition; i += step)
            Collections.swap(l, i, i + step);
        notifyItemMoved(fromPosition, toPosition);
        // The database is opened once per drag step, since the callback calls this method for
        // every single-row move.
        DB_Playlists db = new DB_Playlists(MovApplication.getAppContext());
        try {
            SQLiteDatabase w = db.getWritableDatabase();
            // SortPosition is set to the list index from 1 up; in the example above, C, D and B
            // get positions 1, 2 and 3, and rows whose stored position already equals their index
            // are skipped.
            for (int i = 1; i < l.size(); i++) {
                classPlaylist p = l.get(i);
                if (p.SortPosition == i || p.ID == 0) continue;
                p.setSortPosition(i);
                ContentValues v = new ContentValues();
                v.put("position", i);
                // Rows are matched by their "id" column, and the order is written to the
                // "position" column.
                w.update("playlist", v, "id = ?", new String[]{String.valueOf(p.ID)});
            }
        } catch (Exception ignored) {
        } finally {
            // Any database failure is swallowed; the reordered list and the reported move stay as
            // they are, and true is still returned.
            db.close();
        }
        return true;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The query is trimmed and lowercased; an empty query returns results with null
                // values, which publishResults takes as "end the search".
                String q = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                if (q.isEmpty()) return results;
                ArrayList<classPlaylist> out = new ArrayList<>();
                // performFiltering runs on a worker thread, so it walks a copy. Once a search is
                // active, the copy is taken from fullList, so changing the query always filters
                // the complete list rather than the previous matches. The ID-0 entry is always
                // kept, and other titles match case-insensitively on any substring, e.g. "news" on
                // [All, World News, Sport] gives [All, World News].
                for (classPlaylist p : new ArrayList<>(fullList != null ? fullList : list()))
                    if (p.ID == 0 || p.Title.toLowerCase().contains(q)) out.add(p);
                results.values = out;
                results.count = out.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // Only the first search records the full list; later searches leave it, so
                    // fullList stays the unfiltered one.
                    if (fullList == null) fullList = list();
                    IO_Functions.new_list_PlaylistsItems = shownList = (ArrayList<classPlaylist>) results.values;
                } else if (fullList != null) {
                    // Only restore if nobody reloaded the list meanwhile; keep a rebuilt entry 0.
                    if (list() == shownList) {
                        // The check above is by reference: if list() is no longer the match list,
                        // a reload replaced it and is left in place. Otherwise, an ID-0 entry
                        // rebuilt during the search replaces the one saved in fullList.
                        if (!shownList.isEmpty() && shownList.get(0).ID == 0 && !fullList.isEmpty() && fullList.get(0).ID == 0)
                            fullList.set(0, shownList.get(0));
                        IO_Functions.new_list_PlaylistsItems = fullList;
                    }
                    // Clearing both fields ends the search state, which lets the long-press start
                    // drags again.
                    fullList = shownList = null;
                }
                // The whole list is redrawn, since the field may now reference a different list.
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Holds the row views; findViewById runs only once per holder.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        final View main;
        final TextView title;
        final TextView channels;
        final View grab;

        VHItem(View itemView) {
            super(itemView);
            main = itemView.findViewById(R.id.lytPattern);
            title = (TextView) itemView.findViewById(R.id.textViewTitle);
            channels = (TextView) itemView.findViewById(R.id.textViewTimeRange);
            grab = itemView.findViewById(R.id.imageViewGrab);
            grab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    // A drag starts only for a valid, non-zero position whose playlist is not ID
                    // 0, with no search active, no multiselect and manual sort order; any other
                    // long press does nothing.
                    if (pos > 0 && pos < list().size() && list().get(pos).ID != 0 && fullList == null
                            && !IO_Functions.isMultiselect_tab1 && IO_Functions.value_tab1_sort == 0) {
                        isOnMove = true;
                        mDragStartListener.onStartDrag(VHItem.this);
                    }
                    // Returning false leaves the long click marked as not handled.
                    return false;
                }
            });
        }
    }
}

package com.lanbenia.mov.Channels;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Matches channel titles case-insensitively; an empty query gives back the full list. The result
 * replaces the tab's shared list through Channel_ItemAdapter.updateList.
 */
public class Channel_CustomFilter extends Filter {
    private final ArrayList<Channel_Item> filterList;
    private final Channel_ItemAdapter adapter;

    public Channel_CustomFilter(ArrayList<Channel_Item> filterList, Channel_ItemAdapter adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        ArrayList<Channel_Item> out = filterList;
        if (constraint != null && constraint.length() > 0) {
            String q = constraint.toString().trim().toLowerCase();
            out = new ArrayList<>();
            for (Channel_Item c : filterList)
                if (c.getTitle().toLowerCase().contains(q)) out.add(c);
        }
        FilterResults results = new FilterResults();
        results.values = out;
        results.count = out.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.updateList((ArrayList<Channel_Item>) results.values);
    }
}

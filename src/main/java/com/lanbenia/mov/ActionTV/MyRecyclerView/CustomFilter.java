package com.lanbenia.mov.ActionTV.MyRecyclerView;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Matches video titles case-insensitively; an empty query gives back the full list. The result
 * becomes the adapter's list_main.
 */
public class CustomFilter extends Filter {
    private final ArrayList<VideoItem> filterList;
    private final RecyclerViewAdapter adapter;

    public CustomFilter(ArrayList<VideoItem> filterList, RecyclerViewAdapter adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        ArrayList<VideoItem> out = filterList;
        if (constraint != null && constraint.length() > 0) {
            String q = constraint.toString().trim().toLowerCase();
            out = new ArrayList<>();
            for (VideoItem v : filterList)
                if (v.title.toLowerCase().contains(q)) out.add(v);
        }
        FilterResults results = new FilterResults();
        results.values = out;
        results.count = out.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.list_main = (ArrayList<VideoItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}

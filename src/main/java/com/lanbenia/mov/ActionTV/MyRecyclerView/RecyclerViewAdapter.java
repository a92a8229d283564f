/*
 * Shows a list of VideoItem entries as RecyclerView rows, each with a title and an image, using
 * one row layout chosen by the viewType given to the constructor. getItemViewType returns that
 * value for every position, onCreateViewHolder turns it into a layout, and onBindViewHolder fills
 * the row from list_main, loading the image through Glide. The same list feeds the fast-scroll
 * bubble letter and, on first request, the CustomFilter.
 */
package com.lanbenia.mov.ActionTV.MyRecyclerView;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanbenia.mov.R;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>
        implements Filterable,RecyclerViewFastScroller.BubbleTextGetter
{
    /**
     * After construction this holds the caller's list itself, not a copy; getItemCount, binding
     * and the bubble text all read it.
     */
    public ArrayList<VideoItem> list_main = new ArrayList<VideoItem>();
    CustomFilter filter;
    /**
     * Set to list_main on the first getFilter call, so both names refer to one list.
     */
    ArrayList<VideoItem>filterList;
    Context context;
    int viewType = 1;      // 0, 3, 5 or any other value for the large layout


    public RecyclerViewAdapter(ArrayList<VideoItem> list_main ,Context context,int viewType) {
        this.list_main = list_main;
        this.context = context;
        this.viewType = viewType;
    }







    /**
     * Every inflated layout must contain views with the ids textView and imageView; a missing one
     * leaves its field null, and onBindViewHolder then throws.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView imageView;


        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);

        }
    }

    @Override
    public  String getTextToShowInBubble(int pos) {
        // Gives the title's first character, so "News 24" yields "N"; an empty title, a null title
        // or an out-of-range pos ends in the empty string, because any exception is swallowed.
        try {
            String txt = list_main.get(pos).title;
            if (txt.length() > 0) return "" + txt.charAt(0);
        }catch (Exception e){ }
        return "";
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = null;


            // i comes from getItemViewType: 0 is the normal layout, 3 extra large and 5 small, and
            // any other value, such as the default 1, gets the large layout.
            switch (i) {
                case 0:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_recycler_view_item_content, parent, false);
                    break;
                case 3:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_recycler_view_item_content_extra_large, parent, false);
                    break;
                case 5:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_recycler_view_item_content_small, parent, false);
                    break;
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_recycler_view_item_content_large, parent, false);
            }

            MyViewHolder vh = new MyViewHolder(v);
            return vh;

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Skips binding for a negative position or an empty list, which leaves the row's previous
        // content in place.
        if (i > -1 && list_main.size()>0) {
            myViewHolder.textView.setText(list_main.get(i).title);

            // An item whose url is "ask_for_more" is a placeholder row that shows the local
            // request image instead of a downloaded one.
            if(!list_main.get(i).url.equals("ask_for_more"))
            {
                setGlideBitmap(myViewHolder.imageView,list_main.get(i).image);
            }
            else setGlideDrawable(myViewHolder.imageView);
        }
    }


    /**
     * If the URI fails to load, Glide falls back to a local drawable: the circle image for
     * viewType 0 and the rectangle image for any other layout.
     */
    private void setGlideBitmap(ImageView v_imageView, String URI) {
        Glide.with(context).asBitmap()
                .load(Uri.parse(URI))
                .error(Glide.with(context).asBitmap()
                        .load((viewType==0)?R.drawable.act_circle_image :
                                        R.drawable.act_rictangle_image
                        )
                )
                .into(v_imageView);
    }


    private void setGlideDrawable(ImageView v_imageView) {
        Glide.with(context).asBitmap()
                .load(R.drawable.act_request_image)
                .error(Glide.with(context).asBitmap()
                        .load((viewType == 0) ? R.drawable.act_request_image :
                                R.drawable.act_request_image
                        )
                )
                .into(v_imageView);
    }

    @Override
    public int getItemCount() {
        return list_main.size();
    }

    @Override
    public Filter getFilter() {

        // Built once, so later calls return the same filter, bound to whatever list list_main
        // referred to at that first call.
        if(filter==null)
        {
            filterList=list_main;
            filter=new CustomFilter(filterList,this);
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }




}

/*
 * Shows recordings in a RecyclerView, newest first, with a thumbnail, title, time and
 * duration_size for each. Thumbnails come from a JPEG cached beside each recording, created on
 * first display from the frame nearest one second. User actions go to OnOptionMenuClickListener as
 * a type code: 0 for share and 1 for delete from the popup menu, and -3 for a tap on the item. The
 * list reference is shared with the caller and reordered in place by sortList.
 */
package com.lanbenia.mov.Recording;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Rec_ItemTouchHelperAdapter {

    OnItemClickListener mItemClickListener;
    private final LayoutInflater mInflater;

    public ArrayList<RecorderItem> recorderItem_list = new ArrayList<>();

    private final Rec_OnStartDragListener mDragStartListener;
    private Context mContext;

    private static final int TYPE_ITEM = 0;


    public RecyclerViewAdapter(Context context, Rec_OnStartDragListener dragListener, ArrayList<RecorderItem> list) {
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragListener;
        mContext = context;
        recorderItem_list = list;
        // Sorts the caller's list object itself, since the reference is kept rather than copied.
        sortList();
    }

    public void sortList() {
        // Sorts ascending by sort key, then reverses for newest first: keys 100, 300, 200 end as
        // 300, 200, 100.
        Collections.sort(recorderItem_list, new Comparator<RecorderItem>() {
            @Override
            public int compare(RecorderItem first, RecorderItem second) {
                return Long.compare(first.sort, second.sort);
            }
        });
        Collections.reverse(recorderItem_list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType always returns TYPE_ITEM, so this adapter's own types never reach the
        // default branch.
        switch (viewType) {
            case (TYPE_ITEM): {
                View view = mInflater.inflate(R.layout.recorder_recyclerview_item, parent, false);
                return new VHItem(view);
            }

            default:
                throw new RuntimeException("there is no type that matches the type " +
                        viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            // Any exception during binding is swallowed, leaving the row partly filled.
            try {
                final VHItem vhItem = (VHItem) holder;

                final RecorderItem item = recorderItem_list.get(position);
                vhItem.title.setText(item.title);
                vhItem.date.setText(item.date);
                vhItem.duration_size.setText(item.duration_size);


                try {
                    // thumbnail is cached next to the recording
                    final File file = new File(item.path + ".01");
                    // An existing file is shown directly; otherwise it is generated once and
                    // reused on later binds.
                    if (file.exists()) {
                        vhItem.image.setImageURI(Uri.fromFile(file));
                    } else {

                        // The Handler is built on the binding thread, normally the main thread,
                        // and runs the work 800 ms later. runOnUiThread then executes it at once
                        // on that same thread, so frame extraction and the JPEG write happen on
                        // the UI thread. mContext must be a RecorderActivity, because the cast
                        // sits outside any try.
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          ((RecorderActivity) mContext).runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {

                                                                  try {
                                                                      // Takes the frame nearest the one-second mark; JPEG
                                                                      // quality 10 keeps the cached file small, and any
                                                                      // failure leaves the image unchanged.
                                                                      Bitmap bp = createThumbnailAtTime(item.path, 1);

                                                                      FileOutputStream out = new FileOutputStream(file);

                                                                      bp.compress(Bitmap.CompressFormat.JPEG, 10, out);
                                                                      out.close();

                                                                      vhItem.image.setImageURI(Uri.fromFile(file));
                                                                  } catch (Exception e) {
                                                                  }

                                                              }
                                                          });
                                                      }
                                                  }
                                , 800);

                    }

                } catch (Exception e) {
                }

                vhItem.view_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup(vhItem, item);

                    }
                });
                vhItem.clickItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each bind replaces both click listeners, so a recycled holder always
                        // acts on its current item.
                        interface_optionMenu.OnOptionMenuClick(-3, item);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private Bitmap createThumbnailAtTime(String filePath, int timeInSeconds) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        // Seconds become microseconds, the unit getFrameAtTime takes. The product is computed as
        // an int, so values above 2147 seconds overflow. OPTION_CLOSEST_SYNC picks the nearest
        // keyframe, which may differ from the exact time.
        Bitmap bp = mmr.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        mmr.release();
        return bp;
    }

    public Bitmap createThumbnailAtTime1(final String filePath, final int timeInSeconds) throws InterruptedException, ExecutionException {
        // The caller blocks on result.get() until the frame is ready, even though the work runs on
        // a separate thread. Errors from setDataSource arrive as ExecutionException, and the
        // executor is shut down afterwards.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Bitmap> result = executor.submit(new Callable<Bitmap>() {
            public Bitmap call() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(filePath);
                return mmr.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        });
        Bitmap b = result.get();
        executor.shutdown();
        return b;
    }

    public interface OnOptionMenuClickListener {
        void OnOptionMenuClick(int type, RecorderItem item);//==0 share   ==1 delete
    }

    /**
     * Must be set through setOnOptionMenuClickListener before rows are clicked, since the click
     * handlers call it directly.
     */
    private OnOptionMenuClickListener interface_optionMenu;
    // Define the listener interface

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);

    }


    private void popup(VHItem holder,final RecorderItem recorderItem) {
        PopupMenu popup = new PopupMenu(mContext, holder.view_menu);
        popup.inflate(R.menu.recorder_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.recorder_share: {
                        interface_optionMenu.OnOptionMenuClick(0, recorderItem);
                        break;
                    }
                    case R.id.recorder_delete: {
                        interface_optionMenu.OnOptionMenuClick(1, recorderItem);
                        break;
                    }
                }
                // Returning false reports the menu click as not consumed; the listener has already
                // been called by then.
                return false;
            }
        });
        popup.show();
    }

    private static int getColorFromAttr(int icon_color_attr) {
        TypedValue typedValue = new TypedValue();
        MovApplication.getAppContext().getTheme().resolveAttribute(icon_color_attr, typedValue, true);
        // data holds the resolved value, for example a color int when the attribute refers to a
        // color. An unresolved attribute leaves it at the TypedValue default of 0.
        return typedValue.data;
    }

    @Override
    public int getItemCount() {
        return recorderItem_list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returns true without reordering recorderItem_list, so the order stays as sortList set
        // it.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only sends the removal notice; recorderItem_list is not changed by this method.
        notifyItemRemoved(position);
    }

    /**
     * Holds the row's views, looked up once per inflated layout so that binding only sets values.
     */
    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener, Rec_ItemTouchHelperViewHolder {
        public TextView title, date, duration_size;
        private ImageView image;
        public View view_menu;
        public View clickItem;

        public VHItem(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView_title);
            date = itemView.findViewById(R.id.textView_date);
            duration_size = itemView.findViewById(R.id.textView_duration_size);
            image = itemView.findViewById(R.id.imageView);
            view_menu = itemView.findViewById(R.id.view_menu);
            clickItem = itemView.findViewById(R.id.itemClick);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the holder's layout position to mItemClickListener when one is set.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    public void updateList(ArrayList<RecorderItem> list) {
        // Replaces the reference without sorting and rebinds every row; call sortList first for
        // newest-first order.
        recorderItem_list = list;
        notifyDataSetChanged();
    }


    public void setOnOptionMenuClickListener(OnOptionMenuClickListener event) {
        this.interface_optionMenu = event;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
}

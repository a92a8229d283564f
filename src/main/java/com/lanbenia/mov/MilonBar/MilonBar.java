/*
 * A horizontal bar of tappable items: it builds one child view per MilonBarItem, places the
 * children in left-to-right rows, and forwards taps to one listener. setItems stores the inflater
 * and clears the old children. It then passes each item to inflate, which picks a layout from the
 * title and icon and adds the view. After each add, changeWidthWrapContents measures and places
 * the children, sets the bar's own width to fit them, and posts a new layout request. The editView
 * overloads and getView_text find an item later by the ID it was given and change or read its text
 * or icon.
 */
package com.lanbenia.mov.MilonBar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenia.mov.R;

import java.util.ArrayList;

public class MilonBar extends ViewGroup implements View.OnClickListener {

  /**
   * The handler receives the tapped item's own view; its getId() is the ID of the MilonBarItem it
   * was built from, so handlers switch on that ID.
   */
  public interface OnItemBarClickListener {
    void OnItemBarClick(View view);
  }

  /**
   * All constructors lead to the three-argument one, and the bar has no children until setItems
   * runs.
   */
  public MilonBar(Context context) {
    this(context, null);
  }

  public MilonBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MilonBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Each layout pass with changed bounds places the children again and resets the width; a pass
   * with the same bounds leaves the children where the last pass put them, which ends the cycle
   * started by the posted requestLayout.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    changeWidthWrapContents(changed);
  }

  ///////////////////////////// Set layout
  private OnItemBarClickListener onItemBarClickListener;
  /**
   * Holds the item views in the order they were added; it is read only for the item count.
   */
  private ArrayList<View> views = new ArrayList<>();

  /**
   * Replaces every item: the old children and the tracked list are dropped, then one view is
   * inflated per item in list order, so the display order follows the list and not the IDs. An
   * empty list leaves the bar with no children and skips the width pass, because only inflate
   * calls it.
   */
  public void setItems(ArrayList<MilonBarItem> Items, LayoutInflater layoutInflater) {
    views.clear();
    removeAllViews();
    removeAllViewsInLayout();

    // This must be stored before the loop, because inflate reads the field and not a parameter.
    this.layoutInflater = layoutInflater;
    for (int i = 0; i < Items.size(); i++) {
      MilonBarItem item = Items.get(i);
      inflate(item.ID, item.Title, item.Icon);
    }
  }

  public int getItemsCount() {
    return views.size();
  }

  LayoutInflater layoutInflater;

  private void inflate(int id, String text, int imgId) {
    // The title picks the layout: the exact titles "Play", "Back" and "Rec" get their own layouts,
    // an empty title gets an icon-only layout, and any other title gets text alone when imgId is
    // -1, or text with an icon otherwise. A null title throws NullPointerException here.
    if (text.equals("Play")) {
      View v =
          layoutInflater.inflate(R.layout.layout_itemmilonbar_play_pause, null, false);
      v.setId(id);
      ImageView image = ((ImageView) v.findViewById(R.id.barIcon));
      image.setBackgroundResource(imgId);
      v.setClickable(true);
      v.setOnClickListener(this);
      addView(v);
      views.add(v);
    } else if (text.equals("Back")) {
      View v = layoutInflater.inflate(R.layout.layout_itemmilonbar_iconback, null, false);
      v.setId(id);
      ImageView image = ((ImageView) v.findViewById(R.id.barIcon));
      image.setBackgroundResource(imgId);
      v.setClickable(true);
      v.setOnClickListener(this);
      addView(v);
      views.add(v);
    } else if (text.equals("Rec")) {
      // This layout shows the title itself as its text, and imgId is ignored.
      View v =
          layoutInflater.inflate(R.layout.layout_itemmilonbar_text_resolution, null, false);
      v.setId(id);
      ((TextView) v.findViewById(R.id.barText)).setText(text);
      v.setClickable(true);
      v.setOnClickListener(this);
      addView(v);
      views.add(v);
    } else if (text.isEmpty()) {
      View v = layoutInflater.inflate(R.layout.layout_itemmilonbar_icon, null, false);
      v.setId(id);
      ImageView image = ((ImageView) v.findViewById(R.id.barIcon));
      image.setBackgroundResource(imgId);
      v.setClickable(true);
      v.setOnClickListener(this);
      addView(v);
      views.add(v);
    }

    else {
      // A -1 icon marks a plain label: it is not clickable and gets no listener, so taps on it
      // never reach onClick.
      if (imgId == -1) {
        View v = layoutInflater.inflate(R.layout.layout_itemmilonbar_text, null, false);
        v.setId(id);
        ((TextView) v.findViewById(R.id.barText)).setText(text);
        v.setClickable(false);

        addView(v);
        views.add(v);
      } else {
        View v = layoutInflater.inflate(R.layout.layout_itemmilonbar_icontext, null, false);
        v.setId(id);
        ((TextView) v.findViewById(R.id.barText)).setText(text);
        ImageView image = ((ImageView) v.findViewById(R.id.barIcon));
        image.setBackgroundResource(imgId);
        v.setClickable(true);
        v.setOnClickListener(this);
        addView(v);
        views.add(v);
      }
    }

    // Placement runs again after each added child, so n items cause n passes; only the last pass
    // sees every child.
    changeWidthWrapContents(true);
  }

  /**
   * Converts dp to pixels, rounded to the nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
   */
  private int getDP(int padding) {
    Resources r = getContext().getResources();
    int px =
        (int) (padding * r.getDisplayMetrics().density + 0.5f);

    return px;
  }

  /**
   * Places the visible children in rows inside the padding and wraps a child to the next row when
   * its right edge would reach the content's right edge. Example: padding of 8 on each side and a
   * measured width of 200 give a right limit of 192. Children 60 wide go at 8, 68 and 128 (128 +
   * 60 = 188 < 192); a fourth child gives 188 + 60 >= 192, so it wraps to left 8 on the next row.
   */
  private void changeWidthWrapContents(boolean changed) {
    if (changed) {
      int count = getChildCount();
      int width = getPaddingLeft() + getPaddingRight();
      int minWidth = getPaddingLeft();
      final int MIN_WIDTH = minWidth;
      int maxWidth = getMeasuredWidth() - getPaddingRight();
      int top = getPaddingTop();
      int bottom = getMeasuredHeight() - getPaddingBottom();
      // After this, maxWidth is the inner width; the wrap test adds MIN_WIDTH back to compare
      // against the right padding edge.
      maxWidth -= minWidth;
      bottom -= top;
      int left = minWidth;
      int bottomEdge = top;
      int maxHeight = 0;
      for (int i = 0; i < count; i++) {
        View child = getChildAt(i);
        if (child.getVisibility() == GONE) {
          continue;
        }
        // AT_MOST lets each child take its own wrap size, capped at the bar's inner width and
        // height.
        child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
        int cWidth = child.getMeasuredWidth();
        int cHeight = child.getMeasuredHeight();
        // wrap to a new row when the child would reach the right edge
        if (left + cWidth >= maxWidth + MIN_WIDTH) {
          left = MIN_WIDTH;
          top = bottomEdge;
          maxHeight = 0;
        }
        child.layout(left, top, left + cWidth, top + cHeight);
        left += cWidth;
        if (maxHeight < cHeight) {
          maxHeight = cHeight;
        }
        // This sums the widths of all visible children across all rows, not the widest row; after
        // the layout call above, getWidth() equals cWidth.
        width += child.getWidth();
        bottomEdge = top + maxHeight;
      }
      // Padding plus child widths plus one becomes the bar's requested width, so the bar must
      // already have layout params when this runs.
      getLayoutParams().width = (width + 1);
      // Posting defers the request until the current layout pass is done; the next pass applies
      // the width set above.
      post(new Runnable() {
        @Override public void run() {
          requestLayout();
        }
      });
    }
  }

  ///////////////////////////// events
  @Override public void onClick(View v) {
    // Clicks that arrive while no listener is set are dropped.
    if (onItemBarClickListener != null) onItemBarClickListener.OnItemBarClick(v);
  }
  ///////////////////////////// Interface
  public void setOnItemBarClickListener(OnItemBarClickListener onItemBarClickListener) {
    this.onItemBarClickListener = onItemBarClickListener;
  }
  ///////////////////////////// public function

  public void editView(int ID, String Title, int imgId) {
    try {
      View view = this.findViewById(ID);
      ((TextView) view.findViewById(R.id.barText)).setText(Title);
      ((ImageView) view.findViewById(R.id.barIcon)).setBackgroundResource(imgId);
    } catch (Exception e) {

    }
  }

  /**
   * This is the only editor that places the children again, so a longer or shorter title resizes
   * the bar.
   */
  public void editView(int ID, String Title) {
    try {
      View view = this.findViewById(ID);
      ((TextView) view.findViewById(R.id.barText)).setText(Title);
      changeWidthWrapContents(true);
    } catch (Exception e) {

    }
  }

  /**
   * Returns the item's text, or "" when the ID or its barText view is not found.
   */
  public String getView_text(int ID) {
    try {
      View view = this.findViewById(ID);
      return ((TextView) view.findViewById(R.id.barText)).getText().toString();
    } catch (Exception e) {

    }
    return "";
  }

  /**
   * Replaces only the icon background; a missing ID or icon view is ignored.
   */
  public void editView(int ID, int imgId) {
    try {
      View view = this.findViewById(ID);
      ((ImageView) view.findViewById(R.id.barIcon)).setBackgroundResource(imgId);
    } catch (Exception e) {

    }
  }

  public void changeBackgroundColor(int color) {

  }

  /**
   * Sets the icon from a Drawable rather than a resource ID, with the same lookup and the same
   * silent failure.
   */
  public void editView(int ID, Drawable Icon) {
    try {
      View view = this.findViewById(ID);
      ((ImageView) view.findViewById(R.id.barIcon)).setBackground(Icon);
    } catch (Exception e) {

    }
  }
}

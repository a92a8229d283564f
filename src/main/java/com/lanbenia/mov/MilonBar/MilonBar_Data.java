/*
 * Keeps the shared item lists for the bars of five tabs: a normal set for each tab, plus
 * one-select sets and, for tab 1, a multi-select set. It also keeps the int IDs that tag each
 * item. The lists start empty, and fillListsData fills them from string resources read through
 * MovApplication.getAppContext(), so it must run before any list is handed to MilonBar.setItems.
 * Each list is cleared before it is filled, so repeated calls rebuild it rather than add
 * duplicates. The titles "Back", "Play" and "", and the icon value -1, choose special item layouts
 * in MilonBar.
 */
package com.lanbenia.mov.MilonBar;

import com.lanbenia.mov.MovApplication;
import com.lanbenia.mov.R;

import java.util.ArrayList;

/**
 * Everything here is static and public, so all bars and callers share the same list objects.
 */
public class MilonBar_Data {

  /**
   * A bar reads a list only inside setItems, so refilling a list later does not change a bar until
   * setItems is called again.
   */
  public static ArrayList<MilonBarItem> itemsMilonBar_tab1_normal =
      new ArrayList<MilonBarItem>();
  public static ArrayList<MilonBarItem> itemsMilonBar_tab1_oneselect =
      new ArrayList<MilonBarItem>();
  public static ArrayList<MilonBarItem> itemsMilonBar_tab1_multiselect =
      new ArrayList<MilonBarItem>();
  /**
   * Each ID's hundreds digit is its tab number, and its tens digit is the mode: 0 for normal, 1
   * for one-select, 2 for multi-select. For example, 113 is tab 1, one-select. The IDs become view
   * IDs, so within one bar they must differ for findViewById and the click handler to tell items
   * apart.
   */
  public static final int id_milonbar_tab1_add = 100;
  public static final int id_milonbar_tab1_sort = 101;
  public static final int id_milonbar_tab1_deleteall = 102;
  public static final int id_milonbar_tab1_backone = 110;
  public static final int id_milonbar_tab1_textone = 111;
  public static final int id_milonbar_tab1_edit = 112;
  public static final int id_milonbar_tab1_selectallone = 113;
  public static final int id_milonbar_tab1_deleteone = 114;
  public static final int id_milonbar_tab1_refreshone = 115;
  /**
   * The multi-select back item has its own ID, 120, distinct from the one-select back item 110, so
   * a handler can tell which mode's back item was tapped.
   */
  public static final int id_milonbar_tab1_backmulti = 120;
  public static final int id_milonbar_tab1_textmulti = 121;
  public static final int id_milonbar_tab1_selectallmulti = 122;
  public static final int id_milonbar_tab1_deletemulti = 123;
  /**
   * Tab 2's normal IDs run from 200 to 204, but items show in the order they are added below, not
   * in ID order.
   */
  public static ArrayList<MilonBarItem> itemsMilonBar_tab2_normal =
      new ArrayList<MilonBarItem>();
  public static ArrayList<MilonBarItem> itemsMilonBar_tab2_oneselect =
          new ArrayList<MilonBarItem>();
  /**
   * With a -1 icon, this ID ends up on a non-clickable text label, so it never arrives through the
   * click listener.
   */
  public static final int id_milonbar_tab2_text = 200;
  public static final int id_milonbar_tab2_add = 201;
  public static final int id_milonbar_tab2_sort = 202;
  public static final int id_milonbar_tab2_update = 203;
  public static final int id_milonbar_tab2_view_layout = 204;
  public static final int id_milonbar_tab2_back = 210;
  public static final int id_milonbar_tab2_edit = 211;
  public static final int id_milonbar_tab2_favorite = 212;
  public static final int id_milonbar_tab2_copy = 213;
  public static final int id_milonbar_tab2_delete = 214;
  /**
   * Tab 3 has only a normal set, and all its items are icon-only or play/pause buttons.
   */
  public static ArrayList<MilonBarItem> itemsMilonBar_tab3_normal =
      new ArrayList<MilonBarItem>();
  public static final int id_milonbar_tab3_channels = 300;
  public static final int id_milonbar_tab3_volume = 301;
  public static final int id_milonbar_tab3_favorite = 302;
  /**
   * The play item's icon can be swapped later with MilonBar.editView(ID, imgId), because the play
   * layout has a barIcon view.
   */
  public static final int id_milonbar_tab3_play = 303;
  public static final int id_milonbar_tab3_reload = 304;
  public static final int id_milonbar_tab3_rotate = 305;
  public static final int id_milonbar_tab3_fullscreen = 306;
  public static ArrayList<MilonBarItem> itemsMilonBar_tab4_normal =
      new ArrayList<MilonBarItem>();
  public static ArrayList<MilonBarItem> itemsMilonBar_tab4_oneselect =
      new ArrayList<MilonBarItem>();
  /**
   * As with tab 2, this ID tags the leading text label and is not clickable.
   */
  public static final int id_milonbar_tab4_text = 400;
  /**
   * This ID (402) is larger than sort's (401), yet the view-layout item is added first, because
   * display follows list order.
   */
  public static final int id_milonbar_tab4_view_layout = 402;
  public static final int id_milonbar_tab4_sort = 401;
  public static final int id_milonbar_tab4_back = 410;
  public static final int id_milonbar_tab4_edit = 411;
  public static final int id_milonbar_tab4_favorite = 412;
  public static final int id_milonbar_tab4_copy = 413;
  public static final int id_milonbar_tab4_gotolist = 414;
  /**
   * Tab 5 has no leading text label; both of its normal items carry icons.
   */
  public static ArrayList<MilonBarItem> itemsMilonBar_tab5_normal =
      new ArrayList<MilonBarItem>();
  public static ArrayList<MilonBarItem> itemsMilonBar_tab5_oneselect =
      new ArrayList<MilonBarItem>();
  /**
   * The clear-recent ID is 500, but its item is added after the view-layout item (501), so it
   * shows second.
   */
  public static final int id_milonbar_tab5_clearrecent = 500;
  public static final int id_milonbar_tab5_view_layout = 501;
  public static final int id_milonbar_tab5_back = 510;
  public static final int id_milonbar_tab5_edit = 511;
  public static final int id_milonbar_tab5_remove = 512;
  public static final int id_milonbar_tab5_favorite = 513;
  public static final int id_milonbar_tab5_copy = 514;
  public static final int id_milonbar_tab5_gotolist = 515;

  //initial
  public static void fillListsData() {
    ///tab1
    itemsMilonBar_tab1_normal.clear();
    // Each title comes from getString at call time, so a later call picks up whatever resources
    // the application context then resolves. Adding items in this order sets their left-to-right
    // order in the bar.
    itemsMilonBar_tab1_normal.add(new MilonBarItem(id_milonbar_tab1_add,
        MovApplication.getAppContext().getString(R.string.mbar_tab_add), R.drawable.ic_icon_playlist_add_24px));
    itemsMilonBar_tab1_normal.add(new MilonBarItem(id_milonbar_tab1_sort,
        MovApplication.getAppContext().getString(R.string.mbar_tab_sort), R.drawable.ic_icon_playlist_sort_w));
    itemsMilonBar_tab1_normal.add(new MilonBarItem(id_milonbar_tab1_deleteall,
        MovApplication.getAppContext().getString(R.string.mbar_tab1_deleteall), R.drawable.ic_icon_delete_w));
    // This list is cleared again right before it is filled, so a second call replaces its
    // contents.
    itemsMilonBar_tab1_oneselect.clear();
    // The title is the literal "Back" and not a resource string: MilonBar matches exactly "Back"
    // to pick the back-icon layout, and any other text would fall through to the text-and-icon
    // layout.
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_backone, "Back", R.drawable.ic_icon_toolbar_back));
    // The -1 icon makes this a plain, non-clickable text label; its layout has barText, so
    // editView(ID, Title) can change its text and resize the bar.
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_textone,
        MovApplication.getAppContext().getString(R.string.mbar_tab1_text), -1));
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_edit,
        MovApplication.getAppContext().getString(R.string.mbar_tab_edit), R.drawable.ic_icon_playlist_edit_w));
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_selectallone,
        MovApplication.getAppContext().getString(R.string.mbar_tab1_selectall), R.drawable.icon_toolbar_selectall));
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_deleteone,
        MovApplication.getAppContext().getString(R.string.mbar_tab_delete), R.drawable.ic_icon_delete_w));
    itemsMilonBar_tab1_oneselect.add(new MilonBarItem(id_milonbar_tab1_refreshone,
        MovApplication.getAppContext().getString(R.string.mbar_tab_refresh), R.drawable.icon_toolbar_reload));
    // The multi-select set keeps the one-select layout (back, label, select-all, delete) but drops
    // the edit and refresh items.
    itemsMilonBar_tab1_multiselect.clear();
    // This also uses the literal "Back" so MilonBar gives it the back-icon layout.
    itemsMilonBar_tab1_multiselect.add(new MilonBarItem(id_milonbar_tab1_backmulti, "Back",R.drawable.ic_icon_toolbar_back));
    itemsMilonBar_tab1_multiselect.add(new MilonBarItem(id_milonbar_tab1_textmulti,
        MovApplication.getAppContext().getString(R.string.mbar_tab1_text), -1));
    itemsMilonBar_tab1_multiselect.add(new MilonBarItem(id_milonbar_tab1_selectallmulti,
        MovApplication.getAppContext().getString(R.string.mbar_tab1_selectall), R.drawable.icon_toolbar_selectall));
    itemsMilonBar_tab1_multiselect.add(new MilonBarItem(id_milonbar_tab1_deletemulti,
        MovApplication.getAppContext().getString(R.string.mbar_tab_delete), R.drawable.ic_icon_delete_w));
    ///tab2
    itemsMilonBar_tab2_normal.clear();
    // A text label leads the normal bar for tab 2, and the action items follow it.
    itemsMilonBar_tab2_normal.add(new MilonBarItem(id_milonbar_tab2_text,
        MovApplication.getAppContext().getString(R.string.mbar_tab2_text), -1));
    itemsMilonBar_tab2_normal.add(new MilonBarItem(id_milonbar_tab2_add,
        MovApplication.getAppContext().getString(R.string.mbar_tab_add), R.drawable.ic_icon_playlist_add_24px));
    itemsMilonBar_tab2_normal.add(new MilonBarItem(id_milonbar_tab2_update,
        MovApplication.getAppContext().getString(R.string.mbar_tab_refresh), R.drawable.icon_toolbar_reload));
    itemsMilonBar_tab2_normal.add(new MilonBarItem(id_milonbar_tab2_view_layout,
        MovApplication.getAppContext().getString(R.string.mbar_tab_view_layout), R.drawable.icon_layout_large_details));
    // Sort is added last even though its ID, 202, comes before update and view-layout.
    itemsMilonBar_tab2_normal.add(new MilonBarItem(id_milonbar_tab2_sort,
        MovApplication.getAppContext().getString(R.string.mbar_tab_sort), R.drawable.ic_icon_playlist_sort_w));
    itemsMilonBar_tab2_oneselect.clear();
    // Each one-select set begins with a "Back" item, which is given the back-icon layout.
    itemsMilonBar_tab2_oneselect.add(new MilonBarItem(id_milonbar_tab2_back, "Back", R.drawable.ic_icon_toolbar_back));
    itemsMilonBar_tab2_oneselect.add(new MilonBarItem(id_milonbar_tab2_edit,
        MovApplication.getAppContext().getString(R.string.mbar_tab_edit), R.drawable.ic_icon_playlist_edit_w));
    itemsMilonBar_tab2_oneselect.add(new MilonBarItem(id_milonbar_tab2_favorite,
        MovApplication.getAppContext().getString(R.string.mbar_tab_favourite), R.drawable.icon_toolbar_unfavorite));
    itemsMilonBar_tab2_oneselect.add(new MilonBarItem(id_milonbar_tab2_copy,
        MovApplication.getAppContext().getString(R.string.mbar_tab_copylink), R.drawable.icon_toolbar_copy));
    itemsMilonBar_tab2_oneselect.add(new MilonBarItem(id_milonbar_tab2_delete,
        MovApplication.getAppContext().getString(R.string.mbar_tab_delete), R.drawable.ic_icon_delete_w));
    ///tab3
    itemsMilonBar_tab3_normal.clear();
    // An empty title makes MilonBar use the icon-only layout, and the item stays clickable.
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_channels, "", R.drawable.icon_channels));
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_volume, "", R.drawable.icon_toolbar_volume_up));
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_favorite, "", R.drawable.icon_toolbar_unfavorite));
    // The exact title "Play" selects the play/pause layout; the title text itself is not shown.
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_play, "Play", R.drawable.icon_toolbar_play));
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_reload, "", R.drawable.icon_toolbar_reload));
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_rotate, "", R.drawable.icon_fullscreen_rotate));
    itemsMilonBar_tab3_normal.add(new MilonBarItem(id_milonbar_tab3_fullscreen, "", R.drawable.icon_toolbar_fullscreen));
    ///tab4
    itemsMilonBar_tab4_normal.clear();
    // This label takes the -1 icon, so it is text-only and cannot be clicked.
    itemsMilonBar_tab4_normal.add(new MilonBarItem(id_milonbar_tab4_text,
        MovApplication.getAppContext().getString(R.string.mbar_tab4_text), -1));
    // The view-layout item goes before sort here, which is the reverse of tab 2's order.
    itemsMilonBar_tab4_normal.add(new MilonBarItem(id_milonbar_tab4_view_layout,
        MovApplication.getAppContext().getString(R.string.mbar_tab_view_layout), R.drawable.icon_layout_large_details));
    itemsMilonBar_tab4_normal.add(new MilonBarItem(id_milonbar_tab4_sort,
        MovApplication.getAppContext().getString(R.string.mbar_tab_sort), R.drawable.ic_icon_playlist_sort_w));
    itemsMilonBar_tab4_oneselect.clear();
    itemsMilonBar_tab4_oneselect.add(new MilonBarItem(id_milonbar_tab4_back, "Back", R.drawable.ic_icon_toolbar_back));
    itemsMilonBar_tab4_oneselect.add(new MilonBarItem(id_milonbar_tab4_edit,
        MovApplication.getAppContext().getString(R.string.mbar_tab_edit), R.drawable.ic_icon_playlist_edit_w));
    itemsMilonBar_tab4_oneselect.add(new MilonBarItem(id_milonbar_tab4_favorite,
        MovApplication.getAppContext().getString(R.string.mbar_tab_favourite), R.drawable.icon_toolbar_unfavorite));
    itemsMilonBar_tab4_oneselect.add(new MilonBarItem(id_milonbar_tab4_copy,
        MovApplication.getAppContext().getString(R.string.mbar_tab_copylink), R.drawable.icon_toolbar_copy));
    itemsMilonBar_tab4_oneselect.add(new MilonBarItem(id_milonbar_tab4_gotolist,
        MovApplication.getAppContext().getString(R.string.mbar_tab_gotolist), R.drawable.icon_toolbar_gotolist));
    ///tab5
    itemsMilonBar_tab5_normal.clear();
    // This item is added first, so it shows leftmost even though clear-recent has the lower ID.
    itemsMilonBar_tab5_normal.add(new MilonBarItem(id_milonbar_tab5_view_layout,
        MovApplication.getAppContext().getString(R.string.mbar_tab_view_layout), R.drawable.icon_layout_large_details));
    itemsMilonBar_tab5_normal.add(new MilonBarItem(id_milonbar_tab5_clearrecent,
        MovApplication.getAppContext().getString(R.string.mbar_tab5_clearecent), R.drawable.icon_toolbar_clearallrecent));
    itemsMilonBar_tab5_oneselect.clear();
    // Tab 5's one-select set, like those of tabs 2 and 4, starts with the back-icon item.
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_back, "Back", R.drawable.ic_icon_toolbar_back));
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_edit,
        MovApplication.getAppContext().getString(R.string.mbar_tab_edit), R.drawable.ic_icon_playlist_edit_w));
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_remove,
        MovApplication.getAppContext().getString(R.string.mbar_tab5_remove), R.drawable.icon_toolbar_removefromrecent));
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_favorite,
        MovApplication.getAppContext().getString(R.string.mbar_tab_favourite), R.drawable.icon_toolbar_unfavorite));
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_copy,
        MovApplication.getAppContext().getString(R.string.mbar_tab_copylink), R.drawable.icon_toolbar_copy));
    // This go-to-list item ends tab 5's one-select set, as the matching item ends tab 4's.
    itemsMilonBar_tab5_oneselect.add(new MilonBarItem(id_milonbar_tab5_gotolist,
        MovApplication.getAppContext().getString(R.string.mbar_tab_gotolist), R.drawable.icon_toolbar_gotolist));
  }
}

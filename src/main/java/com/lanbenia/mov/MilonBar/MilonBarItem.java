/*
 * Holds one bar entry: its view ID, its title and its icon resource.
 */
package com.lanbenia.mov.MilonBar;

public class MilonBarItem {
  public int ID;
  public String Title;
  public int Icon;

  public MilonBarItem(int id, String title, int icon) {
    this.ID = id;
    this.Title = title;
    this.Icon = icon;
  }
}

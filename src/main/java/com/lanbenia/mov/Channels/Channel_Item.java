/*
 * Holds one channel entry of a playlist: its display title, stream URL, ordering, favorite and
 * recent values, parent playlist ID, icon path and a saved playback position. The constructor
 * derives a first letter and a color from the title. The seek methods store and read the playback
 * position and the total duration packed into one string.
 */
package com.lanbenia.mov.Channels;

import com.lanbenia.mov.Functions;

public class Channel_Item  {
    private String Title;
    private String PlaylistName;
    private String URL;
    private int SortPosition;
    private char Letter;
    private int Color;
    private Long ID;
    private int Favorite;
    private int Recent;
    private Long ID_Parent;
    private String seek ;
    private String iconPath="";
  /**
   * Title must be non-null and non-empty. The constructor strips each occurrence of a fixed marker
   * from it, but Letter and Color come from the first character of the unstripped title.
   */
  public Channel_Item(Long ID,Long ID_Parent, String Title,String PlaylistName,String URL, int Favorite,int Recent,int SortPosition,String seek,String iconPath){
      this.ID_Parent=ID_Parent;
      this.ID=ID;
      this.Title=Title.replace("/@s@/","");
      this.URL=URL;
      this.PlaylistName=PlaylistName;
      Letter = Title.charAt(0);
      Color = Functions.GetColor(Letter);
      this.Favorite=Favorite;
      this.Recent=Recent;
      this.SortPosition=SortPosition;
      this.seek=seek;
      this.iconPath=iconPath;
  }


    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        this.Title = title;
    }
    public String getURL() {
        return URL;
    }
    public void setURL(String URL) {
        this.URL = URL;
    }
    public String getPlaylistName() {
        return PlaylistName;
    }
    public void setPlaylistName(String name) {
        this.PlaylistName = name;
    }

    public int getSortPosition() { return SortPosition; }
    public void setSortPosition(int sort) {this.SortPosition = sort; }

    public int getColor() { return Color; }

    public void setColor(int color) { this.Color = color; }

    public String getLetter() {
        return (Letter + "").toUpperCase();
    }

    public Long getID() {
        return ID;
    }


    public void setFavorite(int favorite) {
        this.Favorite = favorite;
    }
    public int getFavorite() {
        return Favorite;
    }

    public void setRecent(int recent) {
        this.Recent = recent;
    }
    public int getRecent() {
        return Recent;
    }

    public Long getID_Parent() {
        return ID_Parent;
    }
    public void setID_Parent(Long ID_Parent) {
        this.ID_Parent = ID_Parent;
    }

    public String getSeek_asString(){
       return seek==null ? "0" : seek ;
    }
    /**
     * The seek string has the form "position#total", so "1500#60000" yields 1500 here and 60000
     * from getSeek_Total; a null or unparsable value yields 0.
     */
    public long getSeek_CurrentPosition(){
        try {
            return seek==null ? 0 : Long.parseLong(seek.split("#")[0]) ;
        }catch (Exception e){ return 0; }
    }
    /**
     * A string without '#', such as "1500", has no second part, so the index error is caught and 0
     * is returned.
     */
    public long getSeek_Total(){
        try {
            return seek==null ? 0 : Long.parseLong(seek.split("#")[1]) ;
        }catch (Exception e){ return 0; }
    }
    /**
     * A null total is written as "1500#null", which getSeek_Total later reads as 0.
     */
    public void setSeek(long position,Long total_duration){
        try {
            seek=position+"#"+total_duration;
        }catch (Exception e){}

    }

    public String getIconPath(){ return iconPath; }

    public void setIconPath(String path){this.iconPath=path;}
}

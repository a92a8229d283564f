/*
 * Holds one playlist in memory: its id, title, source, sort position and a mutable list of
 * Channel_Item objects, plus a letter and a color set at construction for display. Id 0 gets '#'
 * as its letter. Other ids take the upper-cased first character of the title, or a space when the
 * title is empty. The channel methods change only the list; DB_Playlists reads Channels when it
 * writes a playlist.
 */
package com.lanbenia.mov.Database;

import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Functions;

import java.util.ArrayList;

public class classPlaylist {
  public Long ID;
  public String Title;
  public String Source;
  public int SortPosition;
  /**
   * Computed once in the constructor, so assigning Title later does not change the letter or the
   * color.
   */
  private char Letter;
  private int Color;
  public ArrayList<Channel_Item> Channels;
  
  public classPlaylist(Long id, String title, String source, int sortPosition, ArrayList<Channel_Item> channels) {
    ID = id;
    Title = title;
    Source = source;
    SortPosition = sortPosition;
    Channels = channels;
    // id is unboxed for the comparison with 0, so it must not be null.
    Letter = id == 0 ? '#' : getLetter(Title);
    Color = Functions.GetColor(Letter);
  }
  
  public classPlaylist(Long id, String title, String source, int sortPosition) {
    ID = id;
    Title = title;
    Source = source;
    SortPosition = sortPosition;
    Channels = new ArrayList<Channel_Item>();
    Letter = id == 0 ? '#' : getLetter(Title);
    Color = Functions.GetColor(Letter);
  }
  
  private char getLetter(String s) {
    if (s.length() > 0) {
      return s.toUpperCase().charAt(0);
    } else {
      return ' ';
    }
  }
  
  public String getLetter() {
    return Letter + "";
  }
  
  public int getColor() {
    return Color;
  }
  
  public int getChannelsCount() {
    if (Channels != null)
      return Channels.size();
    else
      return 0;
  }
  
  /**
   * Unlike getChannelsCount, this throws when Channels is null.
   */
  public String getChannelsCountAsString() {
    return Channels.size() + "";
  }
  
  /**
   * Compares lower-cased, trimmed titles on both sides. The first match wins, and the result is
   * null when nothing matches.
   */
  public Channel_Item getChannel_byName(String channel) {
    for (Channel_Item c : Channels) {
      if (c.getTitle().toLowerCase().trim().equals(channel.toLowerCase().trim()))
        return c;
    }
    return null;
  }
  
  /**
   * A new channel's ID: this playlist's ID digits followed by the channel count, so ID 42 with 3
   * channels gives 423. After a delete a channel may already hold that ID, so while one does the
   * number goes up by one and the search starts over.
   */
  public long newChannelID() {
    int number = getChannelsCount();
    for (int i = 0; i < getChannelsCount(); i++)
      if (Channels.get(i).getID() == Long.parseLong(ID.toString() + number)) {
        number++;
        // Setting i to -1 makes the loop's increment restart the scan at index 0 with the new
        // number.
        i = -1;
      }
    return Long.parseLong(ID.toString() + number);
  }
  
  public void setSortPosition(int position) {
    SortPosition = position;
  }
  
  public void addChannel(Channel_Item channel) {
    if (channel != null) {
      Channels.add(channel);
    }
  }
  
  /**
   * Removes the first channel with an equal ID. Breaking right after the remove stops the for-each
   * before it goes on over the changed list.
   */
  public void removeChannel(Channel_Item channel) {
    if (channel != null) {
      for (Channel_Item c : Channels) {
        if (c.getID().equals(channel.getID())) {
          Channels.remove(c);
          break;
        }
      }
    }
  }
  
  /**
   * Replaces the first entry with the same ID at the same index. Nothing changes when no entry
   * matches.
   */
  public void editChannel(Channel_Item channel) {
    if (channel != null) {
      for (int i = 0; i < Channels.size(); i++) {
        if (Channels.get(i).getID().equals(channel.getID())) {
          Channels.set(i, channel);
          break;
        }
      }
      
    }
  }
  
  public void removeAllChannels() {
    Channels.clear();
  }
  
}

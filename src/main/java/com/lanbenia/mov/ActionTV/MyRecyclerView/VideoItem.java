/*
 * Holds one entry's title, address and image address, stripping control characters and outer
 * whitespace from the title.
 */
package com.lanbenia.mov.ActionTV.MyRecyclerView;

public class VideoItem {
    public String title;
    public String url;
    public String image;

    public VideoItem(String title, String url ){
        this.title = title.replaceAll("\\p{C}", "").trim();
        this.url = url;
        // The image address is derived by appending "_i" to url.
        image = url + "_i";
    }

    public VideoItem(String title, String url, String image){
        this.title = title.replaceAll("\\p{C}", "").trim();
        this.url = url;
        this.image = image;
    }
}

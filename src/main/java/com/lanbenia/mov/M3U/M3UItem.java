/*
 * Plain holder for one playlist entry's name, URL, duration and icon, all kept as strings with no
 * checks; each setter stores its argument as given and the matching getter returns it.
 */
package com.lanbenia.mov.M3U;

public class M3UItem {
    private String icon;
    private String name;
    private String duration;
    private String url;

    //Setters
    public void setItemName(String itemName) {
        this.name = itemName;
    }
    public void setItemUrl(String itemUrl) {
        this.url = itemUrl;
    }
    public void setItemDuration(String itemDuration) {
        this.duration = itemDuration;
    }
    public void setItemIcon(String itemIcon) {
        this.icon = itemIcon;
    }


    //Getters
    public String getItemName() {
        return name;
    }
    public String getItemUrl() {
        return url;
    }
    /**
     * Returns the value stored by setItemDuration.
     */
    public String getDuration() {
        return duration;
    }
    public String getItemIcon() {
        return icon;
    }
}

package com.lanbenia.mov.M3U;

import java.util.ArrayList;
import java.util.List;

public class M3UPlaylist {
    private final List<M3UItem> items = new ArrayList<>();

    public List<M3UItem> getPlaylistItems() {
        return items;
    }
}

/*
 * Checks favourites and history through the running app. Each test stores playlists, starts past
 * the tour and drives the tabs with AppTest's touch and click helpers. It compares
 * IO_Functions.list_Favorites and list_Recent, and the database lists, with the expected titles.
 * play taps a playlist and a channel, then waits until the player's history work has ended, so
 * each assertion sees the finished order.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Favourites (tab 4) and history (tab 5): what lands there from the other tabs and the player, in
 * which order, and the way back to a channel's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest extends AppTest {

    @Test
    public void favouritesToggleFromChannelsHistoryAndPlayerAndKeepTheirOrder() throws Exception {
        // Favourites are set in tab 2 on row 2 (n3) and then row 0 (n1), and from the player with
        // view 302 on the playing n2. The assertion expects them in that order: n3, n1, n2.
        storePlaylist(11, "News", "n1", "n2", "n3");
        storePlaylist(12, "Sport", "s1");
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 1, false);
        touch(main.tabFragment2.mRecyclerView, 2, true);
        click(main.tabFragment2, 212);
        touch(main.tabFragment2.mRecyclerView, 0, true);
        click(main.tabFragment2, 212);
        play(main, 1, 1);
        click(main.tabFragment3, 302);
        assertEquals(Arrays.asList("n3", "n1", "n2"), channelTitles(IO_Functions.list_Favorites));
        showTab(main, 4);
        // Row 0 of history is n2, the last channel played, and view 513 removes it from
        // favourites, so the restarted app keeps n3 and n1.
        touch(main.tabFragment5.mRecyclerView, 0, true);
        click(main.tabFragment5, 513);

        // A fresh start reads the lists from the database, so the asserts show the toggles were
        // stored.
        main = startToured();
        showTab(main, 3);
        assertEquals(Arrays.asList("n3", "n1"), channelTitles(IO_Functions.list_Favorites));
        assertEquals(2, main.tabFragment4.mRecyclerView.getChildCount());
        // Row 1 of tab 4 is n1. View 414 must open its playlist, which puts the pager on page 1
        // with News as the playing playlist.
        touch(main.tabFragment4.mRecyclerView, 1, true);
        click(main.tabFragment4, 414);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("News", IO_Functions.nowPlaying_Playlist.Title);
    }

    @Test
    public void aFavouriteSetInChannelsFavouritesOrHistoryOutlastsTheNextPlay() throws Exception {
        classPlaylist news = storePlaylist(11, "News", "n1", "n2");
        mark(news.Channels.get(0), -1, 0);
        MainActivity main = startToured();
        touch(main.tabFragment1.mRecyclerView, 1, false);
        touch(main.tabFragment2.mRecyclerView, 0, true);
        click(main.tabFragment2, 212);
        // The play after each toggle could overwrite the stored flag, so the database is read
        // after it.
        play(main, 1, 1);
        assertEquals(Arrays.asList("n1"), channelTitles(db().getFavoriteList()));

        showTab(main, 3);
        touch(main.tabFragment4.mRecyclerView, 0, true);
        // View 412 in tab 4 removes the favourite, and the next play must not bring it back.
        click(main.tabFragment4, 412);
        play(main, 1, 1);
        assertEquals(0, db().getFavoriteList().size());

        showTab(main, 4);
        touch(main.tabFragment5.mRecyclerView, 1, true);
        click(main.tabFragment5, 513);
        // After the favourite is set again from history, playing must leave n1 alone in both the
        // store and the memory list.
        play(main, 1, 0);
        assertEquals(Arrays.asList("n1"), channelTitles(db().getFavoriteList()));
        assertEquals(Arrays.asList("n1"), channelTitles(IO_Functions.list_Favorites));
    }

    @Test
    public void eachPlayGoesOnTopOfTheHistoryWhichLosesOneOrAll() throws Exception {
        storePlaylist(11, "News", "n1", "n2");
        storePlaylist(12, "Sport", "s1");
        MainActivity main = startToured();
        // The plays are n1, s1, then n2. History is newest first, so it must read n2, s1, n1.
        play(main, 1, 0);
        play(main, 2, 0);
        play(main, 1, 1);
        showTab(main, 4);
        // Opening the tab must not toast the bare text true or false.
        assertFalse(ShadowToast.showedToast("true") || ShadowToast.showedToast("false"));
        assertEquals(Arrays.asList("n2", "s1", "n1"), channelTitles(IO_Functions.list_Recent));
        assertEquals(3, main.tabFragment5.mRecyclerView.getChildCount());

        touch(main.tabFragment5.mRecyclerView, 1, true);
        // Row 1 is s1, and view 515 must open its playlist, Sport, on page 1.
        click(main.tabFragment5, 515);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Sport", IO_Functions.nowPlaying_Playlist.Title);
        showTab(main, 4);
        touch(main.tabFragment5.mRecyclerView, 2, true);
        // View 512 on row 2 drops n1, the oldest, from the store. View 500 then clears both lists
        // and shows the cleared toast.
        click(main.tabFragment5, 512);
        assertEquals(Arrays.asList("n2", "s1"), channelTitles(db().getRecentList()));
        click(main.tabFragment5, 500);
        assertEquals(0, IO_Functions.list_Recent.size());
        assertEquals(0, db().getRecentList().size());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.tab5_clearrecent_cleared_messege)));
    }

    @Test
    public void storedHistoryKeepsItsOrderAndItsTwentyNewestWhenPlayedOnAtOnce() throws Exception {
        // There are 21 channels: new, which is unplayed, and h1 to h20. The marks give h1 to h20
        // the places 0 to 19.
        String[] names = new String[21];
        names[0] = "new";
        for (int i = 1; i < names.length; i++)
            names[i] = "h" + i;
        classPlaylist news = storePlaylist(11, "News", names);
        for (int i = 1; i < names.length; i++)
            mark(news.Channels.get(i), -1, i - 1);
        MainActivity main = startToured();
        // Playing new puts it first, and the asserts expect h20, the oldest, to fall off, so
        // twenty remain with h19 last.
        play(main, 1, 0);
        showTab(main, 4);
        assertEquals(20, IO_Functions.list_Recent.size());
        assertEquals(Arrays.asList("new", "h1", "h2"), channelTitles(IO_Functions.list_Recent).subList(0, 3));
        assertEquals("h19", IO_Functions.list_Recent.get(19).getTitle());
        assertEquals(20, db().getRecentList().size());
    }

    /**
     * Opens a playlist in tab 1 and plays one of its channels; waits until the player's history
     * worker has put it first and ended (no thread runs the player tab's inner classes).
     */
    private static void play(MainActivity main, int playlist, int channel) throws Exception {
        showTab(main, 0);
        touch(main.tabFragment1.mRecyclerView, playlist, false);
        touch(main.tabFragment2.mRecyclerView, channel, false);
        // The head is compared by identity with the playing channel. Then every thread's stack is
        // scanned for frames of TabFragment3's nested or anonymous classes (names with '$'); the
        // wait ends once no thread is inside one.
        await(() -> !IO_Functions.list_Recent.isEmpty() && IO_Functions.list_Recent.get(0) == IO_Functions.nowPlaying_Channel
                && Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(TabFragment3.class.getName() + "$"))));
    }
}

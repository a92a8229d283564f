/*
 * Exercises the playlist adapter and the search filters through the running app. Each test stores
 * playlists, starts MainActivity and reads results from the IO_Functions lists, the adapters and
 * the database. The search tests build the options menu on a MenuBuilder to reach the SearchView.
 * type sets the query and idles, so the filter's result is in place before each assertion.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.lanbenia.mov.ActionTV.MyRecyclerView.RecyclerViewAdapter;
import com.lanbenia.mov.ActionTV.MyRecyclerView.VideoItem;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules of the new list classes: the playlist adapter's moves and the search filters, driven
 * through the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends AppTest {

    @Test
    public void playlistDragKeepsAllChannelsFirstAndStoresTheOrder() {
        storePlaylist(11, "A", "a1");
        storePlaylist(12, "B", "b1");
        storePlaylist(13, "C", "c1");
        MainActivity main = startApp();
        IO_Functions.value_tab1_sort = 0;

        // Moving row 1 onto row 0 must be refused, since row 0 stays first. Moving C from row 3 to
        // row 1 is accepted and gives C, A, B.
        assertFalse(main.tabFragment1.mAdapter.onItemMove(1, 0));
        assertTrue(main.tabFragment1.mAdapter.onItemMove(3, 1));

        assertEquals(Arrays.asList("C", "A", "B"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 4));
        ArrayList<classPlaylist> stored = new DB_Playlists(RuntimeEnvironment.getApplication()).getAllPlaylists();
        // Each stored SortPosition must equal its place in CAB plus one: C 1, A 2, B 3.
        for (classPlaylist p : stored.subList(1, 4))
            assertEquals(p.Title, "CAB".indexOf(p.Title) + 1, p.SortPosition);
    }

    @Test
    public void searchFromTheMenuFiltersTheCurrentTabAndRestoresIt() {
        classPlaylist alpha = storePlaylist(21, "Alpha", "News", "Sport");
        storePlaylist(22, "Beta", "Movies");
        // The marks put both channels into favourites and history. History order is Sport then
        // News, as the last assert shows.
        mark(alpha.Channels.get(0), 1, 1);
        mark(alpha.Channels.get(1), 2, 0);
        MainActivity main = startApp();
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.main_search).getActionView();

        // alp leaves Alpha after the fixed first row, two rows in all. The empty query restores
        // all three.
        type(search, "alp");
        assertEquals(Arrays.asList("Alpha"), titles(IO_Functions.new_list_PlaylistsItems).subList(1, 2));
        assertEquals(2, IO_Functions.new_list_PlaylistsItems.size());
        type(search, "");
        assertEquals(3, IO_Functions.new_list_PlaylistsItems.size());

        main.viewPager.setCurrentItem(1);
        // Matching ignores case: SPO finds Sport on the channels page.
        type(search, "SPO");
        assertEquals(Arrays.asList("Sport"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));
        type(search, "");
        assertEquals(3, IO_Functions.nowPlaying_Playlist.Channels.size());

        main.viewPager.setCurrentItem(3);
        // On the favourites and history pages the same search narrows those lists, and an empty
        // query restores them in their former order.
        type(search, "new");
        assertEquals(Arrays.asList("News"), channelTitles(IO_Functions.list_Favorites));
        type(search, "");
        assertEquals(2, IO_Functions.list_Favorites.size());
        main.viewPager.setCurrentItem(4);
        type(search, "new");
        assertEquals(Arrays.asList("News"), channelTitles(IO_Functions.list_Recent));
        type(search, "");
        assertEquals(Arrays.asList("Sport", "News"), channelTitles(IO_Functions.list_Recent));
    }

    @Test
    public void aSearchEndsOnTheTabItWasMadeOnWhenThePageChanges() throws Exception {
        storePlaylist(21, "Alpha", "alpha", "beta", "gamma");
        storePlaylist(22, "Other", "x");
        MainActivity main = startToured();
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.main_search).getActionView();
        touch(main.tabFragment1.mRecyclerView, 1, false);
        // The search is typed while tab 2 shows Alpha's channels. Moving to tab 1 must clear the
        // query.
        type(search, "alpha");
        assertEquals(Arrays.asList("alpha"), channelTitles(IO_Functions.nowPlaying_Playlist.Channels));

        showTab(main, 0);
        assertEquals("", search.getQuery().toString());
        // Opening another playlist and then Alpha again must show all three channels in both the
        // list and the adapter, not the filtered one.
        touch(main.tabFragment1.mRecyclerView, 2, false);
        showTab(main, 0);
        touch(main.tabFragment1.mRecyclerView, 1, false);
        assertEquals(3, IO_Functions.nowPlaying_Playlist.Channels.size());
        assertEquals(3, main.tabFragment2.mRecyclerView.getAdapter().getItemCount());
    }

    private static void type(SearchView search, String query) {
        // Passing false sets the text without submitting, so only the query-text listener runs.
        search.setQuery(query, false);
        idle();
    }

    @Test
    public void catalogueFilterMatchesTitlesWithoutTouchingItsSource() {
        ArrayList<VideoItem> videos = new ArrayList<>(Arrays.asList(new VideoItem("Big Film", "u1"), new VideoItem("Series", "u2")));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(videos, RuntimeEnvironment.getApplication(), 0);

        // The filter works asynchronously, so idle runs it and publishes the result to list_main.
        adapter.getFilter().filter("film");
        idle();
        assertEquals(1, adapter.list_main.size());
        assertEquals("Big Film", adapter.list_main.get(0).title);
        // The source list keeps both videos; only list_main is narrowed.
        assertEquals(2, videos.size());
        adapter.getFilter().filter("");
        idle();
        assertEquals(2, adapter.list_main.size());
    }
}

/*
 * Robolectric tests that drive the ActionTV screens: login, the action screen's news, message,
 * buttons and slides, catalogue browsing, turning catalogue rows into playlists, and the update
 * download. Each test starts or stops ContentHost to decide whether served content answers, then
 * advances the main looper or waits with waitFor until the UI reaches the expected state. Screens
 * opened through openAction are collected and destroyed after every test. The private helpers
 * chain screens with startNext: action screen to category list to content list, then
 * FileOpenedActivity to a quick-add activity.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.Database.classPlaylist;
import com.lanbenia.mov.ActionTV.ActionActivity;
import com.lanbenia.mov.ActionTV.ActionLoginActivity;
import com.lanbenia.mov.ActionTV.CategoryActivity;
import com.lanbenia.mov.ActionTV.ContentActivity;
import com.lanbenia.mov.ActionTV.MyRecyclerView.RecyclerViewAdapter;
import com.lanbenia.mov.ActionTV.MyRecyclerView.VideoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The ActionTV screens and the update, reading from the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTvTest extends AppTest {

    private static final List<ActivityController<ActionActivity>> actionScreens = new ArrayList<>();

    /** Opens the ActionTV screen; it is closed after the test, so its slide show timer posts nothing into the next one. */
    private static ActivityController<ActionActivity> openAction() {
        ActivityController<ActionActivity> controller = Robolectric.buildActivity(ActionActivity.class).setup().visible();
        actionScreens.add(controller);
        return controller;
    }

    @After
    public void closeActionScreens() {
        // Pause, stop and destroy in lifecycle order, so each screen's timers end before the next
        // test starts.
        for (ActivityController<ActionActivity> controller : actionScreens)
            controller.pause().stop().destroy();
        actionScreens.clear();
    }

    @Test
    public void loginRefusesEveryCodeAndTimesOutWhenNoHostAnswers() throws Exception {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.main_actiontv);
        ActionLoginActivity login = startNext(main, ActionLoginActivity.class);
        EditText code = login.findViewById(R.id.editText_code);
        TextView failed = login.findViewById(R.id.textView_login_failed);

        // Subscribed before the logins, so the last assertion shows the login screen left the
        // topic unsubscribed.
        FirebaseMessaging.getInstance().subscribeToTopic("actv");
        ContentHost.stop();
        code.setText("1234");
        login.findViewById(R.id.button_ok).performClick();
        // With no host answering, one minute of main-looper time is enough for the time-out text
        // to appear.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.action_login_time_out), failed.getText().toString());

        ContentHost.start();
        // A non-empty code and an empty one are both refused.
        for (String typed : new String[]{"1234", ""}) {
            code.setText(typed);
            login.findViewById(R.id.button_ok).performClick();
            waitFor(() -> failed.getVisibility() == View.VISIBLE);
            // Moving the clock 61 seconds past the refusal shows that the time-out does not later
            // overwrite the failed text.
            shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
            assertEquals(login.getString(R.string.action_login_failed), failed.getText().toString());
        }
        // Refusals keep the login screen open.
        assertFalse(login.isFinishing());
        assertFalse(FirebaseMessaging.getInstance().getTopicsForTest().contains("actv"));
    }

    @Test
    public void actionScreenShowsTheServedNewsMessageButtonsAndSlidesAndReloadsThem() throws Exception {
        // The host is stopped while the screen opens, so its first load finds nothing and the news
        // stays hidden until the reload.
        ContentHost.stop();
        ActivityController<ActionActivity> controller = openAction();
        ActionActivity action = controller.get();
        ContentHost.start();
        TextView news = action.findViewById(R.id.textView_news), message = action.findViewById(R.id.textView_message);
        assertEquals(View.GONE, news.getVisibility());

        // A hand-built MenuBuilder lets the test run the reload item without a toolbar.
        MenuBuilder menu = new MenuBuilder(action);
        action.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.item_reload, 0);
        waitFor(() -> news.getVisibility() == View.VISIBLE && message.getVisibility() == View.VISIBLE
                && action.findViewById(R.id.button_world).getVisibility() == View.GONE);
        // Each served line is followed by a newline.
        assertEquals("First news\nSecond news\n", news.getText().toString());
        assertEquals("Hello viewers\n", message.getText().toString());
        assertEquals(View.VISIBLE, action.findViewById(R.id.button_sport).getVisibility());
        assertEquals(View.GONE, action.findViewById(R.id.slideShow).getVisibility());
        // Tapping the news toggles it between more than one line and a single line.
        news.performClick();
        assertTrue(news.getMaxLines() > 1);
        news.performClick();
        assertEquals(1, news.getMaxLines());

        // The recreated screen loads again and this time shows the slide show: radio1 visible and
        // radio2 gone, with two slides, since next goes 0 to 1 and wraps back to 0, and previous
        // wraps from 0 to 1.
        ActionActivity again = controller.recreate().get();
        waitFor(() -> again.findViewById(R.id.slideShow).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.radio1).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.radio2).getVisibility());
        ViewFlipper flipper = again.findViewById(R.id.ViewFlipper01);
        again.findViewById(R.id.imageView_next).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        again.findViewById(R.id.imageView_next).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        again.findViewById(R.id.imageView_previous).performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void notificationToggleAsksBeforeTurningOffAndRequestDialogOpensFacebookOrTellsWhatsAppIsMissing() {
        ActionActivity action = openAction().get();
        MenuBuilder menu = new MenuBuilder(action);
        action.onCreateOptionsMenu(menu);
        FirebaseMessaging.getInstance().subscribeToTopic("actv");

        // With the topic subscribed, the item asks first; confirming with the positive button
        // unsubscribes. Pressed again while unsubscribed, it subscribes at once and shows the
        // enabled toast.
        menu.performIdentifierAction(R.id.item_notification, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(FirebaseMessaging.getInstance().getTopicsForTest().contains("actv"));
        menu.performIdentifierAction(R.id.item_notification, 0);
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopicsForTest().contains("actv"));
        assertEquals(action.getString(R.string.act_disable_notification_alert_enabled), ShadowToast.getTextOfLatestToast());

        action.findViewById(R.id.button_requests).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_whatsapp).performClick();
        assertEquals(action.getString(R.string.act_request_whatsapp_error), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(action.getPackageManager()).installPackage(whatsApp);
        dialog.findViewById(R.id.button_whatsapp).performClick();
        assertEquals("whatsapp://send?text=" + action.getString(R.string.act_request_whatsapp_message) + "&phone="
                + action.getString(R.string.act_whatsapp_number), shadowOf(action).getNextStartedActivity().getDataString());
        // The facebook button starts a plain VIEW intent whose data is the group id string.
        dialog.findViewById(R.id.button_facebook).performClick();
        Intent facebook = shadowOf(action).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(action.getString(R.string.act_facebook_groupe_id), facebook.getDataString());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seriesButtonListsTheServedCategoriesAndARowShowsItsItemsWithPostersSearchSortAndKeptLayout() throws Exception {
        ContentActivity content = openCatalogue(R.id.button_series, 3);
        RecyclerView rows = content.findViewById(R.id.recyclerView);
        assertEquals("Series Drama", content.getTitle().toString());
        // The request row comes first, then the served categories in their served order.
        assertEquals(Arrays.asList("Ask for more", "Zeta", "Alpha"), rowTitles(rows));
        ImageView poster = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView);
        waitFor(() -> poster.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(5, 5));

        MenuBuilder menu = new MenuBuilder(content);
        content.onCreateOptionsMenu(menu);
        // Sorting keeps the request row first and orders the rest alphabetically.
        content.onOptionsItemSelected(menu.findItem(R.id.menu_item_sort));
        assertEquals(Arrays.asList("Ask for more", "Alpha", "Zeta"), rowTitles(rows));
        ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setQuery("ZE", false);
        // Unlike sorting, the search drops the request row and matches "ZE" case-insensitively,
        // leaving only Zeta.
        idle();
        assertEquals(Arrays.asList("Zeta"), rowTitles(rows));

        // Each press of the view item moves to the next layout, read back as the row view type: 3,
        // then 0, then 5.
        for (int layout : new int[]{3, 0, 5}) {
            content.onOptionsItemSelected(menu.findItem(R.id.menu_item_view));
            idle();
            assertEquals(layout, rows.getAdapter().getItemViewType(0));
        }
        // A new ContentActivity built from the same intent starts in layout 5, so the last chosen
        // layout is kept.
        RecyclerView again = Robolectric.buildActivity(ContentActivity.class, content.getIntent()).setup().visible().get().findViewById(R.id.recyclerView);
        idle();
        assertEquals(5, again.getAdapter().getItemViewType(0));
    }

    @Test
    public void aCatalogueThatCannotBeReadLeavesOnlyTheRequestRowWhichOpensTheRequestDialog() throws Exception {
        // The "more" catalogue cannot be read, so its list holds only the request row, which
        // openCatalogue's expected count of 1 confirms.
        ContentActivity content = openCatalogue(R.id.button_more, 1);
        assertEquals("More Classics", content.getTitle().toString());
        tapRow(content, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_whatsapp).performClick();
        assertEquals(content.getString(R.string.act_request_whatsapp_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesRowBecomesAPlaylistOnTheChannelsTabAndAddingAgainRefreshesItKeepingFavourites() throws Exception {
        MainActivity main = startApp();
        ContentActivity content = openCatalogue(R.id.button_series, 3);
        // Row 2 is Alpha; adding it creates a playlist of its two episodes and switches the pager
        // to tab 1.
        add(content, 2, QuickAddSeriesActivity.class);
        classPlaylist alpha = IO_Functions.getPlaylist_byName("Alpha");
        assertEquals(Arrays.asList("Alpha 1", "Alpha 2"), channelTitles(alpha.Channels));
        assertEquals(1, main.viewPager.getCurrentItem());
        Channel_Item second = alpha.Channels.get(1);
        // The favourite is set and saved before the second add, to show that refreshing the
        // playlist keeps it.
        second.setFavorite(1);
        new DB_Playlists(main).editChannel(second);

        // The pager is moved back to tab 0 first, so seeing tab 1 again proves the repeat add
        // switched tabs.
        main.viewPager.setCurrentItem(0);
        add(content, 2, QuickAddSeriesActivity.class);
        assertEquals(1, main.viewPager.getCurrentItem());
        List<classPlaylist> stored = new DB_Playlists(main).getAllPlaylists();
        // subList(1, ...) skips the first stored entry; Alpha is still the only other playlist and
        // keeps its ID, so the repeat add refreshed it in place. The second episode keeps
        // favourite 1, while the first keeps the -1 it had.
        assertEquals(Arrays.asList("Alpha"), titles(stored.subList(1, stored.size())));
        assertEquals(alpha.ID, stored.get(1).ID);
        assertEquals(1, stored.get(1).Channels.get(1).getFavorite());
        assertEquals(-1, stored.get(1).Channels.get(0).getFavorite());

        // Row 1 (Zeta) adds no playlist: the stored count stays at two.
        add(content, 1, QuickAddSeriesActivity.class);
        assertEquals(2, new DB_Playlists(main).getAllPlaylists().size());
    }

    @Test
    public void movieRowsGatherInOnePlaylistNamedAfterTheirCategory() throws Exception {
        MainActivity main = startApp();
        ContentActivity content = openCatalogue(R.id.button_movies, 3);
        // Rows 2, 1 and 2 again all go into one playlist named after the category; the repeated
        // row 2 adds no second copy, so the list holds Film One then Film Two.
        add(content, 2, QuickAddMovieActivity.class);
        add(content, 1, QuickAddMovieActivity.class);
        add(content, 2, QuickAddMovieActivity.class);
        List<classPlaylist> stored = new DB_Playlists(main).getAllPlaylists();
        assertEquals(2, stored.size());
        classPlaylist movies = stored.get(1);
        assertEquals("Movies (أفلام) Action", movies.Title);
        assertEquals("movie", movies.Source);
        assertEquals(Arrays.asList("Film One", "Film Two"), channelTitles(movies.Channels));
        assertEquals("http://127.0.0.1:1/f1.mp4", movies.Channels.get(0).getURL());
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void liveListFromTheLinkTheMessageGaveBecomesADatedPlaylist() throws Exception {
        MainActivity main = startApp();
        ContentHost.start();
        ActionActivity action = openAction().get();
        waitFor(() -> action.findViewById(R.id.textView_message).getVisibility() == View.VISIBLE);
        // The action screen's message must have loaded first, since the locally button's intent
        // carries the served link.
        action.findViewById(R.id.button_locally).performClick();
        Intent button = shadowOf(action).getNextStartedActivity();
        // the button's own password is the first commit's placeholder, which FileOpenedActivity refuses
        Robolectric.buildActivity(FileOpenedActivity.class, button.putExtra("password", "mme12345")).setup();
        QuickAddChannelsActivity quick = startNext(main, QuickAddChannelsActivity.class);
        waitFor(quick::isFinishing);
        idle();
        classPlaylist live = new DB_Playlists(main).getAllPlaylists().get(1);
        // The title is the served prefix followed by today's date in day.month.two-digit-year
        // form.
        assertEquals("قنوات عربية " + new SimpleDateFormat("dd.MM.yy").format(new Date()), live.Title);
        assertEquals(Arrays.asList("Arabic One"), channelTitles(live.Channels));
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void updateDownloadsTheServedPackageAndHandsItToTheInstallerOrDropsThePartOnError() throws Exception {
        MainActivity main = startApp();
        ContentHost.start();
        shadowOf(main).clickMenuItem(R.id.main_update);
        // UpdateActivity downloads the package to MainActivity.update_sd_path and finishes when
        // done.
        UpdateActivity update = startNext(main, UpdateActivity.class);
        waitFor(update::isFinishing);
        File apk = new File(MainActivity.update_sd_path);
        assertEquals("MZ-made-up-update\n", new String(Files.readAllBytes(apk.toPath())));
        assertEquals("100 %", ((TextView) update.findViewById(R.id.textView)).getText().toString());
        Intent install = shadowOf(update).getNextStartedActivity();
        // The installer intent gets a FileProvider content URI for the same file, with the APK
        // MIME type.
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("content://com.lanbenia.mov.fileprovider/ext_files/mov_update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the host stopped, the second download fails; the file from the first run no longer
        // exists afterwards either.
        ContentHost.stop();
        shadowOf(main).clickMenuItem(R.id.main_update);
        waitFor(startNext(main, UpdateActivity.class)::isFinishing);
        assertFalse(apk.exists());
    }

    /**
     * rows counts every row in the content list, the request row included; the test waits until
     * the adapter holds that many, then idles so the posted work finishes.
     */
    private static ContentActivity openCatalogue(int button, int rows) throws Exception {
        ContentHost.start();
        ActionActivity action = openAction().get();
        action.findViewById(button).performClick();
        CategoryActivity category = startNext(action, CategoryActivity.class);
        ListView categories = category.findViewById(R.id.listView);
        // The category list has no adapter until its download completes; the first category is
        // then picked.
        waitFor(() -> categories.getAdapter() != null);
        shadowOf(categories).performItemClick(0);
        ContentActivity content = startNext(category, ContentActivity.class);
        RecyclerView list = content.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        idle();
        return content;
    }

    /** Taps row position and runs what it starts, FileOpenedActivity and then quickAdd, to its end. */
    private static void add(ContentActivity content, int position, Class<? extends Activity> quickAdd) throws Exception {
        // The tap opens FileOpenedActivity, which then opens the quick-add screen; waiting for it
        // to finish and idling lets its database writes and pager change run before the caller
        // asserts.
        tapRow(content, position);
        startNext(content, FileOpenedActivity.class);
        Activity quick = startNext(content, quickAdd);
        waitFor(quick::isFinishing);
        idle();
    }

    private static void tapRow(ContentActivity content, int position) {
        RecyclerView rows = content.findViewById(R.id.recyclerView);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // Row coordinates are relative to the RecyclerView, which is what its dispatchTouchEvent
        // expects; e.g. a row at y 200 with height 100 is tapped at y 250.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down/up pair 50 ms apart is sent to the RecyclerView, so whatever watches its touches
        // sees a real tap rather than a click on the row view.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> rowTitles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's list_main, which reflects sorting and search, rather than the drawn
        // rows.
        for (VideoItem v : ((RecyclerViewAdapter) rows.getAdapter()).list_main)
            out.add(v.title);
        return out;
    }
}

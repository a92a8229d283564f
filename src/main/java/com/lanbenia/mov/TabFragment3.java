/*
 * Plays a channel's stream on a local ExoPlayer or hands it to a connected cast device. A load
 * runs through displayReceivedData or onSessionResume, then call_to_LoadChannel, which splits
 * "/@s@/"-joined addresses into URLs. It then reaches selectServer, which routes each address by
 * host text to a hidden WebView that watches for a media request, to YouTube, or to selectPlayer.
 * selectPlayer either casts or runs playVideo, which builds a new player off the UI thread and
 * binds it on it. Errors and timeouts advance url_cursor and retry until no entries are left.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.lanbenia.mov.Channels.Channel_Item;
import com.lanbenia.mov.Database.DB_Playlists;
import com.lanbenia.mov.MilonBar.MilonBar;
import com.lanbenia.mov.MilonBar.MilonBar_Data;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own player listener, because play_prepareSource registers this instance on
 * each new player. It is also the click listener for the overlay views wired in onCreateView and
 * setup_milonBar_hider.
 */
public class TabFragment3 extends Fragment implements ExoPlayer.EventListener, View.OnClickListener {

    /**
     * One cookie handler for the whole process, which onCreateView installs as the java.net
     * default unless it already is. Its ACCEPT_ORIGINAL_SERVER policy keeps only cookies whose
     * domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Music-stream volume range and last read level. init_OnCreateView reads both. volumeUp,
     * volumeDown and the drag gesture re-read the level before stepping it, so a change made
     * outside the app is not overwritten by a stale value.
     */
    public int volumeSys_Max, volumeSys_Now;
    /**
     * play_newPlayer replaces this with a fresh instance on every play, so code must read the
     * field at the moment of use rather than keep an older reference.
     */
    public SimpleExoPlayer exoPlayer;
    public PlayerView exoPlayerView;
    public FrameLayout tab3_Layout;
    /**
     * Channel whose position save_seek writes. It is pointed at the current channel only after the
     * write, so on the next switch the player's position, still from the old stream, is stored
     * against the old channel.
     */
    public Channel_Item lastPlayedChannel;
    /**
     * The cast seek timers set this when they detect the end of a cast video. It is cleared when
     * the Chromecast seek bar starts fresh.
     */
    public boolean isChromecastVideoEnded = false;
    public TextView textView_channel_title;
    public FrameLayout milonBar_frame;
    /**
     * True until call_to_LoadChannel first opens the server picker for a list of several
     * addresses. That method then clears it, so later loads on that path go straight to the next
     * entry.
     */
    public boolean isClickFromMainActivity = true;
    /**
     * When set, call_to_LoadChannel keeps the stored playback positions and takes url_cursor from
     * the saved cast session instead of -1. It then clears the flag, so only one load uses it.
     */
    public boolean isOnSwitch = false;
    public boolean isForesStopWebTimer = false;
    public AudioManager audioManager = null;
    SettingsContentObserver settingsContentObserver;
    /**
     * Last width and height reported by onVideoSizeChanged. The 16 by 9 start value gives
     * resizeVideo a 16:9 frame before any size is reported.
     */
    public int[] videoSize = {16, 9};
    /**
     * When one of these flags is set, the next STATE_READY resumes a seekable stream at
     * position_chromecast or position_anycast, in seconds, and clears the flag. The local position
     * timer and the cast seek timers refresh the positions once a second, and a zero reading never
     * overwrites them.
     */
    public boolean continueFromSeek_chromecast = false;
    public boolean continueFromSeek_anycast = false;
    public int position_chromecast = 0;
    public int position_anycast = 0;
    public Intent intent;
    FragmentsCommunications fragmentsCommunications;
    /**
     * The task is kept next to its timer so that stop_timer_cast_seek and playPause can cancel the
     * task itself as well.
     */
    TimerTask timerTask_cast_seekbar;
    ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
    Handler handler;
    Handler handler_hideMilonbar;
    Runnable runnable_hideMilonbar;
    /**
     * onPause schedules this and onResume cancels it. If the fragment stays paused for the full
     * one-minute delay, local playback is paused or stopped.
     */
    Timer timer_pause_resume;
    Timer timer_cast_seekbar;
    /**
     * Samples the local position once a second for seekable streams. STATE_READY replaces it, and
     * onPlayerStateChanged cancels and nulls it while a cast route is active.
     */
    Timer timer_exo_position = new Timer();
    /**
     * Background thread that runs play_newPlayer. playVideo interrupts the previous one before it
     * starts another.
     */
    Thread thread_Play;
    ProgressBar progressBar_wait;
    ImageView imageView_warning;
    public MilonBar milonBar;
    View view;
    WebView webView_Main;
    /**
     * Each show method puts a new window into one of these fields, and dismissPopups closes
     * whatever is still referenced.
     */
    PopupWindow PopUp_Volume, PopUp_Resolution, PopUp_Rotate;
    /**
     * Built in onCreateView with the app's user agent. HLS and progressive sources read through
     * it, while DASH builds its own factory.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Address currently being tried. It holds, in turn, the channel URL, the next entry of URLs,
     * or the media address found by the WebView. selectPlayer hands this value to the player or
     * the cast session.
     */
    String vidAddress = "";
    /**
     * isNewCall gates onLoadResource: setup_WebView clears it so that a matching request can start
     * the player, and selectPlayer sets it again so later matches are ignored. While
     * isStopPlayingMethod is true, selectServer returns at once and the error paths do not retry.
     * It is cleared only where a load or a resume is meant to run.
     */
    private boolean isNewCall = false, isStopPlayingMethod = true;
    /**
     * True only while a cast session is being resumed. It is passed to the casting calls and reset
     * by displayReceivedData.
     */
    private boolean isOnSessionResumed = false;
    private String[] URLs;
    private boolean is_seekable = false;
    /**
     * Index in URLs of the entry now in vidAddress, where -1 means none has been tried. getNextURL
     * increments it before reading.
     */
    private int url_cursor = -1;
    /**
     * Seconds the WebView may spend looking for a media request. Timer b fires once after
     * timeout_webView * 1000 ms, which is 20 000 ms here. Timer a gives up on its 22nd one-second
     * tick after the first page finish, the first tick on which its counter exceeds 20.
     */
    int timeout_webView = 20;
    Timer timer_webview_a, timer_webview_b;
    /**
     * Drag state for the volume strip: the y of the touch-down and the last rounded step index.
     * The volume changes only when a new step index appears.
     */
    float volume_y = 0;
    int volume_dif = 0;
    SeekBar seekBar_volume_system;
    /**
     * List shown in the server picker. action_Reload fills it from URLs on first use. After a user
     * pick, URLs narrows to the chosen entry, so this copy keeps the full list for the next time
     * the picker opens.
     */
    String[] urls_selectServer = null;
    /**
     * Whether the running address came from the picker, and its picker index. Index 0 is the
     * picker's automatic choice and reloads the channel normally.
     */
    private boolean is_user_select_server = false;
    private int user_select_server_index = 0;
    /**
     * Set at STATE_READY, and cleared on errors and new loads. selectPlayer uses it to send a
     * multi-address source to the cast device only after the source has played locally. playPause
     * uses it to choose between resuming and reloading.
     */
    private boolean isPlayedSuccess = false;
    /**
     * Codes 0 to 8 for change_views, assigned in the constructor. change_views switches on the
     * literal numbers, so changing a value here means changing it there too.
     */
    private final int view_normal, view_channel_clicked, view_video_exo_played_success, view_video_exo_played_error, view_video_cast_played_success, view_video_cast_played_error,
            view_video_cast_played_seekable_success, view_video_cast_played_seekable_error, view_youtube_selected;
    /**
     * These are debounce timestamps for the popups. The rotate and volume popups open only when
     * now - last exceeds 100. For example, a tap 50 ms after the dismiss is ignored, so the tap
     * that closes a popup does not reopen it at once.
     */
    long date_Rotate = System.currentTimeMillis();
    /**
     * Dismisses the popup, then asks the host activity to rotate. Choosing a fixed side turns the
     * auto-rotate-on-start preference off, and choosing auto turns it on.
     */
    public View.OnClickListener rotatePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopUp_Rotate.dismiss();
            switch (v.getId()) {
                case R.id.button_rotate_top:
                    fragmentsCommunications.sendData(IO_Functions.code_RotateScreen, "top");
                    IO_Functions.mPreferences.setPreference_Settings_enable_auto_rotate_onstart(false);
                    break;
                case R.id.button_rotate_bottom:
                    fragmentsCommunications.sendData(IO_Functions.code_RotateScreen, "bottom");
                    IO_Functions.mPreferences.setPreference_Settings_enable_auto_rotate_onstart(false);
                    break;
                case R.id.button_rotate_left:
                    fragmentsCommunications.sendData(IO_Functions.code_RotateScreen, "left");
                    IO_Functions.mPreferences.setPreference_Settings_enable_auto_rotate_onstart(false);
                    break;
                case R.id.button_rotate_right:
                    fragmentsCommunications.sendData(IO_Functions.code_RotateScreen, "right");
                    IO_Functions.mPreferences.setPreference_Settings_enable_auto_rotate_onstart(false);
                    break;
                case R.id.button_rotate_auto:
                    fragmentsCommunications.sendData(IO_Functions.code_RotateScreen, "auto");
                    IO_Functions.mPreferences.setPreference_Settings_enable_auto_rotate_onstart(true);
                    break;
                default:
                    break;
            }
        }
    };
    long date_Resolution = System.currentTimeMillis();
    long date_Volume = System.currentTimeMillis();
    // double click detection
    long lastClick = Calendar.getInstance().getTimeInMillis();
    /**
     * While this is true, the cast seek timers write 00:00 instead of times. casting_seek clears
     * it when a timer starts, and call_to_LoadChannel and onSessionResume set it.
     */
    boolean endTimer_Casting = true;
    /**
     * Last AnyCast position in milliseconds, written by getPosition callbacks and by user seeks.
     */
    long timer_cast_position = 0;
    // counts ticks near the end of a cast video
    int casting_seek_counter = 0;

    static {
        // Created once when the class loads, so every instance of the fragment shares the same
        // cookie store.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Every view-state code gets its number here, because final instance fields must be assigned
     * in each constructor.
     */
    public TabFragment3() {
        view_normal = 0;
        view_channel_clicked = 1;
        view_video_exo_played_success = 2;
        view_video_exo_played_error = 3;
        view_video_cast_played_success = 4;
        view_video_cast_played_error = 5;
        view_video_cast_played_seekable_success = 6;
        view_video_cast_played_seekable_error = 7;
        view_youtube_selected = 8;
    }


    /**
     * Refreshes the title from nowPlaying_Channel, and writes only when the text differs.
     */
    public void onFragmentSelected(){
        if (IO_Functions.nowPlaying_Channel !=null){
            if (textView_channel_title !=null && !textView_channel_title.getText().toString().equals(IO_Functions.nowPlaying_Channel.getTitle()))
                textView_channel_title.setText(IO_Functions.nowPlaying_Channel.getTitle());
        }
    }

    /**
     * Entry point for starting a channel. With save_last_seek, save_seek runs before is_seekable
     * is reset, so both the seekable test and the position read still refer to the previous
     * stream.
     */
    protected void displayReceivedData(String title, String url, boolean save_last_seek) {
        if (save_last_seek && IO_Functions.list_Recent.size() > 0 && IO_Functions.list_Recent.get(0) != null) {
            if (lastPlayedChannel != null)
                TagLogger.log("tag_last_seek", "1 lastPlayedChannel" + lastPlayedChannel.getTitle());
            save_seek(true);
        }
        TagLogger.log("tag_data7", "icon= " + IO_Functions.nowPlaying_Channel.getIconPath());
        // Per-load state is reset here, before the views switch to the new channel.
        isPlayedSuccess = false;
        is_seekable = false;
        IO_Functions.isPlaying = false;
        isOnSessionResumed = false;
        is_user_select_server = false;
        user_select_server_index = 0;
        // is_seekable was just set to false, so pauseVideo_Exo takes its stop branch here and the
        // old stream ends instead of pausing.
        pauseVideo_Exo();
        IO_Functions.adMob_Premium.click_Counter();
        if (textView_channel_title != null)
            textView_channel_title.setText(title);
        call_to_LoadChannel(url);
        // A favorite value of -1 means not a favorite, which selects the unfavorite icon.
        if (IO_Functions.nowPlaying_Channel != null && milonBar != null)
            milonBar.editView(MilonBar_Data.id_milonbar_tab3_favorite, IO_Functions.nowPlaying_Channel.getFavorite() == -1 ? R.drawable.icon_toolbar_unfavorite : R.drawable.icon_toolbar_favorite);
    }
    /**
     * Rejoins a cast session that is already running. The cursor and address come from saved
     * preferences. A list with more than one entry goes straight to selectPlayer with the saved
     * address, a one-entry list goes through selectServer again, and a plain address is played as
     * it is.
     */
    public void onSessionResume(final boolean isplaying) {
        isStopPlayingMethod = true;
        is_seekable = false;
        IO_Functions.isPlaying = isplaying;
        isOnSessionResumed = true;
        final String url = IO_Functions.nowPlaying_Channel.getURL();
        // Stops any page search left from an earlier load, so its timers cannot report a failure
        // into the resumed session.
        if (timer_webview_a != null)
            timer_webview_a.cancel();
        if (timer_webview_b != null)
            timer_webview_b.cancel();
        if (webView_Main != null) {
            webView_Main.stopLoading();
            webView_Main.setVisibility(View.INVISIBLE);
        }
        endTimer_Casting = true;
        // Only web addresses load. Any other address just refreshes the title and the favorite
        // icon below.
        if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
            isNewCall = true;
            if (url.contains("/@s@/")) {
                URLs = url.split("/@s@/");
                is_seekable = true;
                if (URLs.length > 1) {
                    // The saved cursor and address let the resumed session continue with the same
                    // entry instead of starting the list over.
                    url_cursor = IO_Functions.mPreferences.getPreference_casting_Session_Cursor();
                    vidAddress = IO_Functions.mPreferences.getPreference_casting_Session_Url();
                    TagLogger.log("sessiontag", "cursor = " + url_cursor);
                    TagLogger.log("sessiontag", "vidaddress = " + vidAddress);
                    TagLogger.log("tag", "STATE_READY_select_player= 1");
                    selectPlayer(false);
                } else {
                    vidAddress = IO_Functions.mPreferences.getPreference_casting_Session_Url();
                    // selectServer ignores calls while isStopPlayingMethod is true, so it is
                    // cleared first.
                    isStopPlayingMethod = false;
                    TagLogger.log("tag", "STATE_READY_select_server= 1");
                    selectServer(vidAddress, true);
                }
            } else {
                is_seekable = false;
                // Spaces are encoded as %20 so that Uri.parse and the player receive a valid
                // address.
                vidAddress = url.replace(" ", "%20");
                TagLogger.log("tag", "STATE_READY_select_player= 2");
                selectPlayer(false);
            }
            // The channel moves to the front of the recent list even when only a session is
            // resumed.
            addRemoveRecent();
        }
        IO_Functions.adMob_Premium.click_Counter();
        if (textView_channel_title != null && IO_Functions.nowPlaying_Channel != null)
            textView_channel_title.setText(IO_Functions.nowPlaying_Channel.getTitle());
        if (IO_Functions.nowPlaying_Channel != null && milonBar != null)
            milonBar.editView(MilonBar_Data.id_milonbar_tab3_favorite, IO_Functions.nowPlaying_Channel.getFavorite() == -1 ? R.drawable.icon_toolbar_unfavorite : R.drawable.icon_toolbar_favorite);
    }

    /**
     * Puts the screen into its loading state: logo and warning hidden, spinner shown, pause icon
     * set. The work is posted to the UI thread, so callers on other threads can use it.
     */
    private void onWebViewStart_Views() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                progressBar_wait.setVisibility(View.VISIBLE);
                imageView_warning.setVisibility(View.INVISIBLE);
                change_play_pause_button_icon(true);

                IO_Functions.isPlaying = true;
            }
        });
    }

    /**
     * This may run on a timer thread, so the next source, or else the failure views, are posted to
     * the UI thread. ready = 2 is the same value onPlayerError sets on final failure, and
     * STATE_READY sets 1.
     */
    private void onWebViewError_Views() {
        log("timerab_web_view_error");
        // After a stop, a late timeout or error changes nothing.
        if (!isStopPlayingMethod) {
            // getNextURL advances url_cursor, and a null result means the list is used up.
            String nextURL = getNextURL();
            if (nextURL != null) {
                vidAddress = nextURL;
                if (!isStopPlayingMethod)
                    MainActivity.showToast(getString(R.string.tab3_player_trying_methods));
                TagLogger.log("tag", "STATE_READY_select_server= 2");
                // selectServer touches views and the WebView, so the call is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectServer(vidAddress, is_seekable);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                        imageView_warning.setVisibility(View.VISIBLE);
                        progressBar_wait.setVisibility(View.INVISIBLE);
                        MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab3_faild_toload));
                        screenAlwaysOnOff(false);
                        IO_Functions.isPlaying = false;
                        change_play_pause_button_icon(false);
                        JoksActivity.ready = 2;
                        // Either timer can lead here, so both are cancelled.
                        try {
                            if (timer_webview_a != null)
                                timer_webview_a.cancel();
                            if (timer_webview_b != null)
                                timer_webview_b.cancel();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the next list entry with spaces encoded, or null when there is no list or it is used
     * up. With three entries and the cursor at -1, calls return entries 0, 1 and 2, then null once
     * the cursor has reached 2.
     */
    private String getNextURL() {
        if (URLs != null && url_cursor < (URLs.length - 1)) {
            url_cursor++;
            return URLs[url_cursor].replace(" ", "%20");
        }
        return null;
    }

    /**
     * Starts a channel load. It resets the views and cast timers, clears saved cast sessions, then
     * picks the first address. Without a network it shows the no-connection layout, or hides it
     * while casting.
     */
    private void call_to_LoadChannel(final String url) {
        TagLogger.log("call_to_load=", url);
        TagLogger.log("tag_switch", "call_to_LoadChannel= " + isOnSwitch + " | " + isCasting());

        isStopPlayingMethod = true;
        // Gives the player a fixed 240 dp height until the video size is known and resizeVideo
        // sets the real one.
        exoPlayerView.getLayoutParams().height = Functions.getDP(240);

        change_views(view_channel_clicked);
        // A page search left from an earlier channel must not report into this one.
        forece_stop_web_timer();
        endTimer_Casting = true;
        // reset casting views
        if (timer_cast_seekbar != null) {
            stop_timer_cast_seek();
            try {
                ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText("00:00");
                ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText("00:00");

                MainActivity.castVideoDuration_Chromecast = 0;
                AnyCast.castVideoDuration_AnyCast = 0;
                ((SeekBar) view.findViewById(R.id.seekBar_casting)).setMax(0);
            } catch (Exception e) {
            }
        }
        // A normal load starts from the first entry with no stored position. A switch keeps the
        // positions and takes the saved cursor. getNextURL below then moves one past it, so a
        // saved cursor of 1 makes entry 2 the next one tried.
        if (!isOnSwitch) {
            timer_cast_position = 0;
            position_chromecast = 0;
            position_anycast = 0;
            url_cursor = -1;
        } else {
            isOnSwitch = false;
            url_cursor = IO_Functions.mPreferences.getPreference_casting_Session_Cursor();
        }
        // Clears the saved cast session values so that the previous channel's session is not
        // resumed later.
        URLs = null;
        IO_Functions.mPreferences.setPreference_Session_Chromecast("");
        IO_Functions.mPreferences.setPreference_Session_Anycast("");
        IO_Functions.mPreferences.setPreference_casting_Session_anycast_id("");
        if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
            isNewCall = true;
            if (url.contains("/@s@/")) {
                URLs = url.split("/@s@/");
                log("URLs.length = " + URLs.length);
                is_seekable = true;
                if (Functions.isInternetAvailable) {
                    // Only a first load from MainActivity, of a list with more than one entry and
                    // no cursor yet, opens the picker. The picker's finish callback then starts
                    // the next entry through selectServer.
                    if (isClickFromMainActivity && URLs.length > 1 && url_cursor == -1) {// user clicked from MainActivity and must select a server
                        isClickFromMainActivity = false;
                        // The loading spinner is hidden while the picker is open.
                        view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                        SelectServerActivity.setOnFinishListener(new SelectServerActivity.OnFinishListener() {
                            @Override
                            public void OnFinish(int _index) {
                                String nextURL = getNextURL();
                                if (nextURL != null)
                                    vidAddress = nextURL;
                                isStopPlayingMethod = false;
                                TagLogger.log("tag", "STATE_READY_select_server= 3    = " + _index);
                                selectServer(vidAddress, true);
                            }
                        });
                        // true marks this as the call that starts the load, and it reaches the
                        // picker as isoncall.
                        action_Reload(true);
                    } else {
                        // Otherwise the next entry is tried directly. isStopPlayingMethod is
                        // cleared just before selectServer, which returns at once while it is
                        // true.
                        String nextURL = getNextURL();
                        if (nextURL != null)
                            vidAddress = nextURL;
                        log("selectServer = call_to_LoadChannel = " + vidAddress);
                        TagLogger.log("log_call", "yes internet availabler");
                        isStopPlayingMethod = false;
                        TagLogger.log("tag", "STATE_READY_select_server= 4");
                        selectServer(vidAddress, true);
                    }
                } else {
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(isCasting() ? View.INVISIBLE : View.VISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                }
            } else {
                is_seekable = false;
                vidAddress = url.replace(" ", "%20");
                log("selectPlayer = call_to_LoadChannel = " + vidAddress);
                if (Functions.isInternetAvailable) {
                    // A single address skips the host routing and goes straight to selectPlayer.
                    isStopPlayingMethod = true;
                    TagLogger.log("tag", "STATE_READY_select_player= 3");
                    selectPlayer(false);
                } else {
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(isCasting() ? View.INVISIBLE : View.VISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                }
            }
            // Runs for every web address, whether or not playback was started.
            addRemoveRecent();
        } else {
            // Not a web address, so nothing loads. The warning appears only when the network is
            // up.
            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
            if (Functions.isInternetAvailable)
                view.findViewById(R.id.imageView_warinig).setVisibility(View.VISIBLE);
            isCasting();
        }
    }

    /**
     * Routes one address by host text, and the first matching branch wins. Page hosts go to the
     * WebView search, youtu.be addresses to selectYoutube, and anything else straight to
     * selectPlayer with is_seek applied. Nothing happens while isStopPlayingMethod is true.
     */
    private void selectServer(final String url, final boolean is_seek) {
        TagLogger.log("selectServer= ", url);
        if (!isStopPlayingMethod) {
            TagLogger.log("log_call", "select server");
            if (url.contains("openload.co")) {
                log("selectServer = openload");

                setup_WebView();
            } else if (url.contains("ok.ru/videoembed")) {
                log("selectServer = ok.ru");
                if (!url.contains("http:") && !url.contains("https:"))
                    vidAddress = "http:" + vidAddress;
                setup_WebView();
            } else if (url.contains("www.dailymotion.com/embed")) {
                log("selectServer = dailymotion");
                setup_WebView();
            } else if (url.contains("vidbom.com/")) {
                log("selectServer = vidbom");
                setup_WebView();
            } else if (url.contains("vidshare.tv/")) {
                log("selectServer = vidshare");
                if (!url.contains("https"))
                    vidAddress = vidAddress.replace("http", "https");
                setup_WebView();
            } else if (url.contains("vidlox.tv/")) {
                log("selectServer = vidlox");
                setup_WebView();
            } else if (url.contains("gounlimited.to/")) {
                log("selectServer = gounlimited");
                setup_WebView();
            } else if (url.contains("streamango.com/")) {
                log("selectServer = streamango");
                setup_WebView();
            } else if (url.contains("mystream.to/")) {
                log("selectServer = mystream");
                setup_WebView();
            } else if (url.contains("uptostream.com/")) {
                log("selectServer = uptostream");
                setup_WebView();
            } else if (url.contains("vidoza.net/")) {
                log("selectServer = vidoza");
                setup_WebView();
            } else if (url.contains("clipwatching.com/")) {
                log("selectServer = clipwatching");
                setup_WebView();
            } else if (url.contains("vidspeed.net/")) {
                log("selectServer = vidspeed");
                setup_WebView();
            } else if (url.contains("alarab.com/")) {
                log("selectServer = alarab");
                setup_WebView();
            } else if (url.contains("uploadmp4.com/")) {
                log("selectServer = movi");
                setup_WebView();
            } else if (url.contains("shoofvod.com/")) {
                log("selectServer = shoofvod");
                setup_WebView();
            } else if (url.contains("rapidvideo.com/")) {
                log("selectServer = rapidvideo");
                setup_WebView();
            } else if (url.contains("vidhd.net/")) {
                log("selectServer = vidhd");
                setup_WebView();
            } else if (url.contains("play.bokracdn.run")) {
                log("selectServer = bokracdn");
                setup_WebView();
            } else if (url.contains("weyyak.z5.com/")) {
                log("selectServer = weyyak");
                setup_WebView();
            } else if (url.contains("jawcloud.co/")) {
                log("selectServer = jawcloud");
                setup_WebView();
            } else if (url.contains("vidoba.net/")) {
                log("selectServer = vidoba");
                setup_WebView();
            } else if (url.contains("uqload.com/")) {
                log("selectServer = uqload");
                setup_WebView();
            } else if (url.contains("youtu.be/")) {
                log("selectServer = youtube");
                selectYoutube();
            } else {
                log("selectServer = selectPlayer");
                // Only this branch sets is_seekable from the argument. Addresses found by the
                // WebView keep the value set by the load.
                is_seekable = is_seek;
                TagLogger.log("tag", "STATE_READY_select_player= 4");
                selectPlayer(false);
            }
        }
    }

    /**
     * setup_WebView loads the page of a hosted source in the WebView and waits for a request that
     * isMediaRequest accepts as the media address. Two timers bound the wait: timer a per second after
     * page finish, timer b once after the full timeout.
     */
    private void setup_WebView() {
        log("setup_WebView started");
        // The screen stays on while the search runs.
        screenAlwaysOnOff(true);

        // Timers from an earlier search are cancelled first. A cancelled java.util.Timer cannot be
        // scheduled again, so new ones are made below.
        forece_stop_web_timer();
        isForesStopWebTimer = false;
        // Clearing isNewCall lets onLoadResource pass a match on to the player.
        isNewCall = false;

        onWebViewStart_Views();

        // The old page is blanked on the UI thread before the view is set up again.
        if (webView_Main != null)
            webView_Main.post(new Runnable() {
                @Override
                public void run() {
                    webView_Main.loadUrl("about:blank");
                }
            });

        webView_Main = view.findViewById(R.id.webView);
        // A one-element array, so that the WebView callbacks and both timer tasks share one flag.
        // It is set once a media request is found.
        final boolean[] isExists = {false};
        webView_Main.post(new Runnable() {
            @Override
            public void run() {
                // A near-zero alpha keeps the WebView VISIBLE, so it lays out and receives the
                // dispatched taps, while the user keeps seeing the player area.
                webView_Main.setAlpha(0.00001f);
                webView_Main.setVisibility(View.VISIBLE);

                timer_webview_a = new Timer();

                // Scripts and DOM storage are enabled so the pages' own players can run.
                webView_Main.getSettings().setJavaScriptEnabled(true);
                webView_Main.getSettings().setDomStorageEnabled(true);
                webView_Main.getSettings().setSupportMultipleWindows(true);
                webView_Main.setWebViewClient(new WebViewClient() {
                    // Only the first page finish of this client starts timer a, so later finishes
                    // from redirects or frames add no timers.
                    boolean is_first_page_finish = true;
                    @Override
                    public void onPageFinished(final WebView view, final String url) {


                        // Counts the ticks since the first page finish. It is an array so the
                        // timer task can change it.
                        final int[] counter_page_finish = {0};

                        if (is_first_page_finish) {
                            is_first_page_finish = false;
                            timer_webview_a = new Timer();
                            timer_webview_a.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    log("timerab_a");

                                    if (isStopPlayingMethod)
                                        cancel();

                                    // Each tick taps the page at x 100 and at the host-specific y
                                    // from selectWebClickLocation. A y of 0 means no tap.
                                    final int clickLocation = selectWebClickLocation(url);
                                    if (clickLocation != 0)
                                        webView_Main.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                log("setup webview = click");
                                                // MotionEvent.obtain takes downTime, eventTime,
                                                // action, x, y, pressure, size, metaState,
                                                // xPrecision, yPrecision, deviceId and edgeFlags. A
                                                // DOWN followed by an UP at the same point makes one
                                                // tap.
                                                webView_Main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100.f, clickLocation, 0.5f, 5.f, 0, 1.f, 1.f, 0, 0));
                                                webView_Main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100.f, clickLocation, 0.5f, 5.f, 0, 1.f, 1.f, 0, 0));
                                            }
                                        });
                                    // With timeout_webView at 20, the first tick to see a counter
                                    // above 20 is the 22nd, about 22 s after the first page
                                    // finish.
                                    if (counter_page_finish[0] > timeout_webView) {
                                        webView_Main.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView_Main.setVisibility(View.INVISIBLE);
                                                webView_Main.loadUrl("about:blank");
                                            }
                                        });
                                        timer_webview_a.cancel();
                                        timer_webview_b.cancel();
                                        // The failure path runs only when no media request was
                                        // found.
                                        if (!isExists[0])
                                        {
                                            log("setup webview = onPageFinished = onWebViewError_Views");

                                            onWebViewError_Views();
                                            forece_stop_web_timer();

                                        }
                                    }
                                    counter_page_finish[0]++;
                                }
                            }, 1000, 1000);

                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // onLoadResource sees every sub-resource the page requests. The first one
                        // that isMediaRequest accepts is taken as the stream address, and the page is
                        // blanked so that it stops loading.
                        if (isMediaRequest(url)) {

                            // Marks success, so neither timer reports a failure afterwards.
                            isExists[0] = true;

                            webView_Main.setVisibility(View.INVISIBLE);
                            webView_Main.stopLoading();
                            webView_Main.loadUrl("about:blank");


                            timer_webview_a.cancel();
                            timer_webview_b.cancel();
                            // Once selectPlayer has run, it sets isNewCall again, so matches after
                            // that point are ignored.
                            if (!isNewCall) {
                                vidAddress = url;
                                log("setup_WebView started Extracted video = " + vidAddress);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        forece_stop_web_timer();
                                        TagLogger.log("tag", "STATE_READY_select_player= 5");
                                        selectPlayer(false);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true blocks every navigation the page starts. Only a
                        // navigation to vidAddress itself is loaded, by an explicit call.
                        if (url.equals(vidAddress))
                            view.loadUrl(url);
                        return true;
                    }
                });

                webView_Main.post(new Runnable() {
                    @Override
                    public void run() {
                        log("setup webview = load url");
                        webView_Main.loadUrl(vidAddress);
                    }
                });

            }
        });

        // Timer b fires timeout_webView * 1000 ms after setup, which is 20 000 ms here. Its period
        // is very long and the task cancels its own timer on the first run, so it runs once.
        timer_webview_b = new Timer();
        timer_webview_b.schedule(new TimerTask() {
            @Override
            public void run() {

                log("timerab_b");

                log("setup webview = timer b finished without result");

                timer_webview_a.cancel();
                timer_webview_b.cancel();

                // A found media request means no failure is reported. The page is stopped and
                // blanked either way.
                if (!isExists[0])
                    onWebViewError_Views();

                if (webView_Main != null)
                    webView_Main.post(new Runnable() {
                        @Override
                        public void run() {
                            webView_Main.stopLoading();
                        }
                    });

                webView_Main.post(new Runnable() {
                    @Override
                    public void run() {
                        webView_Main.loadUrl("about:blank");
                        forece_stop_web_timer();
                    }
                });


            }
        }, timeout_webView * 1000, 9999999);
    }


    private boolean isMediaRequest(String url) {
        TagLogger.log("casees", url);
        if ((url.contains("https://openload.co/stream") || url.contains("http://openload.co/stream"))) {
            return true;
        } else if ((url.contains("/vd"))
                && (url.contains(".mycdn.me/video"))) {
            return true;
        } else if ((url.contains("https://proxy") || url.contains("http://proxy")) && (url.contains("hd") || url.contains("hq"))) {
            return true;
        } else if ((url.contains("https://s") || url.contains("http://s"))
                && (url.contains(".vidbom.com/")) && (!url.contains(".vidbom.com/i/"))) {
            return true;
        } else if ((url.contains("https://s") || url.contains("http://s"))
                && (url.contains(".vidshare.tv/")) && (!url.contains("vidshare.tv/i/"))) {
            return true;
        } else if ((url.contains("https://c") || url.contains("http://c"))
                && ((url.contains(".vidlox.tv/") && !url.contains(".vidlox.tv/i/"))
                || ((url.contains(".vidlox.me/") && !url.contains(".vidlox.me/i/"))))) {
            return true;
        } else if ((url.contains("https://fs") || url.contains("http://fs"))
                && (url.contains(".gounlimited.to/"))) {
            return true;
        } else if ((url.contains(".fruithosted.net/"))
                && (!url.contains(".jpg")) && !url.contains("/splash/")) {
            return true;
        } else if ((url.contains("https://") || url.contains("http://"))
                && (url.contains(".mystream.io/")) && (!url.contains(".mystream.io/i/"))) {
            return true;
        } else if ((url.contains("https://") || url.contains("http://")) &&
                (url.contains(".uptostream.com/")) && (!url.contains(".uptostream.com/thumbnail"))) {
            return true;
        } else if ((url.contains("https://str") || url.contains("http://str")) &&
                (url.contains(".vidoza.net/")) && (!url.contains(".vidoza.net/i/"))) {
            return true;
        } else if ((url.contains("https://s") || url.contains("http://s")) &&
                (url.contains(".clipwatching.com/")) && (!url.contains(".clipwatching.com/i/")) && (!url.contains(".jpg"))) {
            return true;
        } else if ((url.contains("https://p") || url.contains("http://p"))
                && (url.contains(".vidspeed.net/hls/"))) {
            return true;
        } else if ((url.contains("https://flv") || url.contains("http://flv"))
                && (url.contains(".alarab.com/")) && !url.contains("lb.advsnx.net")) {
            return true;
        } else if ((url.contains("https://movies") || url.contains("http://movies"))
                && (url.contains(".uploadmp4.com/movies/")) && !url.contains(".ts")) {
            return true;
        } else if ((url.contains("https://cdn") || url.contains("http://cdn"))
                && (url.contains(".playwire.com/")) && url.contains(".mp4") && !url.contains("d.mp4")) {
            return true;
        } else if ((url.contains(".playercdn.net/") && (!url.contains("/thub/")) && (!url.contains(".jpg")))) {
            return true;
        } else if ((url.contains("https://s") || url.contains("http://s")) &&
                (url.contains(".vidhd.net/")) && (!url.contains("/i/")) && (!url.contains(".jpg"))) {
            return true;
        } else if ((url.contains(".bokracdn.com/videos/"))) {
            return true;
        } else if (url.contains(".akamaized.net/vod") && url.contains("v1a1")) {
            return true;
        } else if (url.contains("jawcloud.co/hls/")) {
            return true;
        } else if (url.contains("jvidoba.net/hls/")) {
            return true;
        } else if (url.contains("//stream")
                && (url.contains(".uqload.com/")) && (!url.contains("uqload.com/i/")) && (!url.contains(".jpg"))) {
            return true;
        }

        return false;
    }

    /**
     * Y coordinate, in pixels, of the tap that each timer-a tick sends to a page host. It is 300
     * for one host, 0 (no tap) for one host, and 100 for every other host, listed or not.
     */
    private int selectWebClickLocation(String url) {
        if (url.contains("openload.co")) {
            return 100;
        } else if (url.contains("ok.ru/videoembed")) {
            return 100;
        } else if (url.contains("www.dailymotion.com/embed")) {
            return 300;
        } else if (url.contains("vidbom.com/")) {
            return 100;
        } else if (url.contains("vidshare.tv/")) {
            return 100;
        } else if (url.contains("vidlox.tv/")) {
            return 100;
        } else if (url.contains("gounlimited.to/")) {
            return 100;
        } else if (url.contains("streamango.com/")) {
            return 100;
        } else if (url.contains("mystream.to/")) {
            return 100;
        } else if (url.contains("uptostream.com/")) {
            return 100;
        } else if (url.contains("vidoza.net/")) {
            return 100;
        } else if (url.contains("clipwatching.com/")) {
            return 100;
        } else if (url.contains("vidspeed.net/")) {
            return 100;
        } else if (url.contains("alarab.com/")) {
            return 100;
        } else if (url.contains("uploadmp4.com/")) {
            return 100;
        } else if (url.contains("shoofvod.com/")) {
            return 100;
        } else if (url.contains("rapidvideo.com/")) {
            return 100;
        } else if (url.contains("vidhd.net/")) {
            return 100;
        } else if (url.contains("play.bokracdn.run")) {
            return 100;
        } else if (url.contains("weyyak.z5.com/")) {
            return 0;
        } else if (url.contains("jawcloud.co/")) {
            return 100;
        } else if (url.contains("vidoba.net/")) {
            return 100;
        } else if (url.contains("uqload.com/")) {
            return 100;
        } else
            return 100;
    }

    /**
     * When casting, a list of several entries is first played locally until it works. STATE_READY
     * then calls back here with isPlayedSuccess true, and the address goes to the cast routes.
     * Single addresses, and lists already proven, are cast at once. Without casting, the local
     * player is started.
     */
    private void selectPlayer(final boolean is_onResume) {

        TagLogger.log("tag", "STATE_READY_select player");

        log("timerab_select_player");

        // Blanks the search page so that it stops loading once a source has been chosen.
        if (webView_Main != null)
            webView_Main.loadUrl("about:blank");

        change_play_pause_button_icon(true);

        // Blocks any further WebView matches from restarting the player.
        isNewCall = true;

        TagLogger.log("sessiontag", "iscasting = " + isCasting());
        if (isCasting()) {
            if (URLs != null && URLs.length > 1 && !isPlayedSuccess)
            {
                TagLogger.log("tag", "STATE_READY_playvideo 1");
                playVideo(is_onResume);
            }
            else {
                showImageCasting();


                // A resume after the view is recreated does not start the cast again.
                if (!is_onResume) {
                    // Both cast routes receive the address, the cursor, and whether this is a
                    // resumed session.
                    MainActivity.startVideoCasting(vidAddress, is_seekable, isOnSessionResumed, url_cursor);
                    MainActivity.mAnyCast.startCasting(vidAddress, textView_channel_title.getText().toString(), is_seekable, isOnSessionResumed, url_cursor);
                    IO_Functions.isPlaying = true;
                    // For a resumed session, the play icon is synced with the device. The remote
                    // client is checked after 3 s, and the AnyCast play state is asked for at
                    // once. Only the reported state "Playing" counts as playing.
                    if (isOnSessionResumed) {
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // When remoteMediaClient_Casting is null, the icon is
                                            // left unchanged.
                                            if (MainActivity.remoteMediaClient_Casting != null) {
                                                if (!MainActivity.remoteMediaClient_Casting.isPlaying()) {
                                                    IO_Functions.isPlaying = false;
                                                    change_play_pause_button_icon(false);
                                                } else {
                                                    IO_Functions.isPlaying = true;
                                                    change_play_pause_button_icon(true);
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 3000);
                        } catch (Exception e) {
                        }


                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AnyCast.mDevice != null && AnyCast.mDevice.getMediaControl() != null)
                                        AnyCast.mDevice.getMediaControl().getPlayState(new MediaControl.PlayStateListener() {

                                            @Override
                                            public void onSuccess(MediaControl.PlayStateStatus playState) {
                                                if (playState.toString().equals("Playing")) {
                                                    IO_Functions.isPlaying = true;
                                                    change_play_pause_button_icon(true);
                                                } else {
                                                    IO_Functions.isPlaying = false;
                                                    change_play_pause_button_icon(false);
                                                }
                                            }

                                            @Override
                                            public void onError(ServiceCommandError error) {
                                            }
                                        });
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                    // false starts the cast seek bar fresh, which resets its labels and the end
                    // detection.
                    casting_seek(false);
                }
                progressBar_wait.setVisibility(View.INVISIBLE);
                imageView_warning.setVisibility(View.INVISIBLE);
            }
            // While casting, the keep-screen-on request is released.
            screenAlwaysOnOff(false);
        } else {
            hideImageCasting();
            TagLogger.log("tag", "STATE_READY_playvideo 2");
            playVideo(is_onResume);
        }
    }

    private void selectYoutube() {
        change_views(view_youtube_selected);
        change_play_pause_button_icon(false);
        try {
            getActivity().finishActivity(71);
        } catch (Exception error) {
        }
        YoutubeActivity.position = 0;
        if (!watchYoutubeVideo(MainActivity.staticContext, vidAddress.replace("https://youtu.be/", ""))) {

            intent = new Intent(MainActivity.staticContext, YoutubeActivity.class);
            intent.putExtra("url", vidAddress.replace("https://youtu.be/", ""));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            YoutubeActivity.setErrorListener(new YoutubeActivity.OnErrorListener() {
                @Override
                public void OnError() {
                    YoutubeActivity.position = 0;
                    YoutubeActivity.isFinished = true;
                    getActivity().finishActivity(71);
                    isPlayedSuccess = false;
                    // Only lists retry, because a single address has no next entry.
                    String nextURL = (is_seekable) ? getNextURL() : null;


                    if (nextURL != null) {
                        vidAddress = nextURL;
                        change_views(view_channel_clicked);
                        if (!isStopPlayingMethod)
                            MainActivity.showToast(getString(R.string.tab3_player_trying_methods));
                        TagLogger.log("tag", "STATE_READY_select_server= 6");
                        selectServer(vidAddress, is_seekable);
                    }

                }
            });
            getActivity().startActivityForResult(intent, 71);
        }
    }

    /**
     * Returns true when some app accepts the vnd.youtube: intent, and false when startActivity
     * throws ActivityNotFoundException.
     */
    public static boolean watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    /**
     * Ends a page search: it cancels both timers, blanks the page on the view's thread and hides
     * the view. Cancelled timers cannot be reused, so setup_WebView makes new ones each time.
     * Exceptions are swallowed, so this can be called when no search was set up.
     */
    public void forece_stop_web_timer() {
        isForesStopWebTimer = true;
        try {
            if (timer_webview_a != null)
                timer_webview_a.cancel();
            if (timer_webview_b != null)
                timer_webview_b.cancel();
            if (webView_Main != null)
                webView_Main.post(new Runnable() {
                    @Override
                    public void run() {
                        webView_Main.loadUrl("about:blank");
                    }
                });

            isForesStopWebTimer = true;

            if (webView_Main != null)
                webView_Main.setVisibility(View.INVISIBLE);
        } catch (Exception ee) {

        }
    }


    /**
     * The host activity must implement FragmentsCommunications. If it does not, the field stays
     * null, and calls that use it, such as screenAlwaysOnOff and fullScreen, would fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentsCommunications = (FragmentsCommunications) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The data source identifies itself by the app name, and the library's own token in the
        // user agent is replaced.
        dataSourceFactory = new DefaultDataSourceFactory(MovApplication.getAppContext(), Util.getUserAgent(MovApplication.getAppContext(), MovApplication.getAppContext().getString(R.string.app_name)).replace("ExoPlayerLib", "Blah"));
        CookieHandler currentHandler = CookieHandler.getDefault();
        // Installs the shared cookie manager as the java.net default once. Connections that go
        // through the default handler then keep cookies from stream servers and send them back.
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Add cookies
        cookies.add(new HttpCookie("CloudFront-Policy", "cookie-value"));
        // onCreateView runs each time the view is rebuilt, and these entries are added again on
        // every run.
        cookies.add(new HttpCookie("CloudFront-Signature", "cookie-value"));
        cookies.add(new HttpCookie("CloudFront-Key-Pair-Id", "cookie-value"));

        view = inflater.inflate(R.layout.tab3_fragmet, container, false);


        // init_OnCreateView and setup_ExoPlayer both look up views in the inflated layout, so they
        // must run after the inflate.
        init_OnCreateView();
        setupMilonBar();
        setup_milonBar_hider();
        setup_Button_Resolution();
        setup_ExoPlayer();
        try {
            view.findViewById(R.id.view_background).setOnClickListener(this);
            view.findViewById(R.id.layout_cast).setOnClickListener(this);
            view.findViewById(R.id.imageView_cast).setOnClickListener(this);
            view.findViewById(R.id.textView_cast_title).setOnClickListener(this);
            view.findViewById(R.id.imageView_mov_logo).setOnClickListener(this);
            view.findViewById(R.id.progressBar_wait).setOnClickListener(this);
            view.findViewById(R.id.imageView_warinig).setOnClickListener(this);
            view.findViewById(R.id.linearLayout_volume).setOnClickListener(this);
            view.findViewById(R.id.exoPlayerView).setOnClickListener(this);
            view.findViewById(R.id.frameLayout_exo).setOnClickListener(this);
        } catch (Exception error) {
        }


        // The tag stores the logo's last visibility, and each layout pass that sees a change
        // recolors the background. It turns black in full screen when the logo is hidden and
        // nothing is cast, and uses the theme's player color otherwise.
        final ImageView imageView = view.findViewById(R.id.imageView_mov_logo);
        imageView.setTag(imageView.getVisibility());
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (((Integer) imageView.getTag()) != imageView.getVisibility()) {
                    imageView.setTag(imageView.getVisibility());
                    if (view.findViewById(R.id.imageView_mov_logo).getVisibility() != View.VISIBLE && !isCasting()) {
                        tab3_Layout.setBackgroundColor(MainActivity.isnormalScreen ? Functions.getColorFromAttr(MovApplication.getAppContext().getTheme(), R.attr.color_player_background) : Color.BLACK);
                        view.findViewById(R.id.view_background).setBackgroundColor(MainActivity.isnormalScreen ? Functions.getColorFromAttr(MovApplication.getAppContext().getTheme(), R.attr.color_player_background) : Color.BLACK);
                    } else {

                        tab3_Layout.setBackgroundColor(Functions.getColorFromAttr(MovApplication.getAppContext().getTheme(), R.attr.color_player_background));
                        view.findViewById(R.id.view_background).setBackgroundColor(Functions.getColorFromAttr(MovApplication.getAppContext().getTheme(), R.attr.color_player_background));

                    }
                }
            }
        });

        // The fragment starts in the idle state with the logo shown.
        change_views(view_normal);
        return view;
    }

    /**
     * Steps the music stream up by one, capped at volumeSys_Max, without showing the system volume
     * UI (flags 0).
     */
    public void volumeUp() {
        volumeSys_Now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeSys_Now < volumeSys_Max)
            volumeSys_Now++;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSys_Now,
                0);
    }

    /**
     * Same as volumeUp, but steps down with a floor of 0.
     */
    public void volumeDown() {
        volumeSys_Now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeSys_Now > 0)
            volumeSys_Now--;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSys_Now,
                0);
    }

    private void init_OnCreateView() {
        audioManager = (AudioManager) MovApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        volumeSys_Max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // get the max volume
        volumeSys_Now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Watches every change under Settings.System, including descendants. onChange refreshes
        // the notification volume text and the popup slider, and onDestroyView unregisters the
        // observer.
        settingsContentObserver = new SettingsContentObserver(new Handler());
        getActivity().getApplicationContext().getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true,
                        settingsContentObserver);

        final LinearLayout linearLayout_volume = view.findViewById(R.id.linearLayout_volume);
        linearLayout_volume.setOnClickListener(this);
        linearLayout_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN records the starting y. UP toggles the bar in full screen and treats two
                // UPs within 250 ms as a double tap. MOVE changes the volume once the drag goes
                // past a third of the strip's height.
                switch (MotionEventCompat.getActionMasked(event)) {

                    case MotionEvent.ACTION_DOWN:
                        volume_y = event.getY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // This listener consumes the touch, so onClick never runs for the strip.
                        // The bar toggle and the double-tap check are therefore repeated here.
                        if (!MainActivity.isnormalScreen) {
                            if (handler_hideMilonbar != null)
                                handler_hideMilonbar.removeCallbacksAndMessages(null);
                            handler_hideMilonbar = new Handler();
                            milonBar_frame.setVisibility((milonBar_frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                            textView_channel_title.setVisibility(milonBar_frame.getVisibility());
                        }

                        if (Calendar.getInstance().getTimeInMillis() - lastClick < 250) {
                            fullScreen();
                        }
                        lastClick = Calendar.getInstance().getTimeInMillis();

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // vertical drag changes the system volume step by step
                        float dif_Position = event.getY() - volume_y;
                        // For a 600 px strip and a volumeSys_Max of 15, the threshold is 200 px
                        // and the step index is -round(dy * 30 / 600), which gives a new index
                        // every 20 px. At a dy of 210 the index is -11, since 10.5 rounds to 11.
                        // At 230 it is -12, so the volume drops one more step. Each change moves
                        // the volume by exactly one step: down for a downward drag, up for an
                        // upward one.
                        if ((dif_Position >= 0 ? dif_Position : -dif_Position) > linearLayout_volume.getMeasuredHeight() / 3) {
                            int cur_vol_dif = -Math.round(((event.getY() - volume_y) * (volumeSys_Max * 2) / (float) linearLayout_volume.getMeasuredHeight()));
                            if (volume_dif != cur_vol_dif) {
                                volume_dif = cur_vol_dif;
                                volumeSys_Now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                if ((event.getY() - volume_y) > 0) {
                                    if (volumeSys_Now > 0)
                                        volumeSys_Now--;
                                } else {
                                    if (volumeSys_Now < volumeSys_Max)
                                        volumeSys_Now++;
                                }

                                // FLAG_SHOW_UI shows the system slider here, unlike the silent
                                // steps in volumeUp and volumeDown.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSys_Now,
                                        AudioManager.FLAG_SHOW_UI);
                            }
                        }
                        return true;
                }
                return false;
            }
        });


        progressBar_wait = view.findViewById(R.id.progressBar_wait);
        imageView_warning = view.findViewById(R.id.imageView_warinig);
        textView_channel_title = view.findViewById(R.id.textView_channel_title);

        // When the view is rebuilt during playback, the title, address and recents are restored
        // from the current channel.
        if (IO_Functions.nowPlaying_Channel != null) {
            textView_channel_title.setText(IO_Functions.nowPlaying_Channel.getTitle());
            vidAddress = IO_Functions.nowPlaying_Channel.getURL().replace(" ", "%20");
            addRemoveRecent();
            if (milonBar != null)
                milonBar.editView(MilonBar_Data.id_milonbar_tab3_favorite, IO_Functions.nowPlaying_Channel.getFavorite() == -1 ? R.drawable.icon_toolbar_unfavorite : R.drawable.icon_toolbar_favorite);
        }

        if (IO_Functions.nowPlaying_Channel != null) {
            // After 100 ms, if a channel was playing, selectPlayer(true) restarts the local player
            // without restarting a cast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (IO_Functions.isPlaying) {
                        TagLogger.log("tag", "STATE_READY_select_player= 6");
                        selectPlayer(true);
                    }
                }
            }, 100);
        }
    }

    /**
     * Moves the current channel to the front of the recent list, on a background thread. Earlier
     * entries with the same ID are removed and marked -1, and the channel is inserted at 0.
     * Indexes 0 to 19 become the recent ranks, and entries from 20 on are dropped and marked -1.
     * With 20 recents and a new channel, the list grows to 21 and the last one is dropped. Every
     * change is written to the database before the list is sorted.
     */
    private void addRemoveRecent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Channel_Item> finalRemove;
                    ArrayList<Channel_Item> finalRemove2;
                    DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                    if (IO_Functions.nowPlaying_Channel != null) {
                        finalRemove = new ArrayList<Channel_Item>();
                        for (Channel_Item channel_item : IO_Functions.list_Recent) {
                            if (channel_item.getID().equals(IO_Functions.nowPlaying_Channel.getID())) {
                                finalRemove.add(channel_item);
                            }
                        }
                        IO_Functions.list_Recent.removeAll(finalRemove);
                        for (Channel_Item ci : finalRemove) {
                            ci.setRecent(-1);
                            db_playlists.editChannel(ci);
                        }

                        IO_Functions.list_Recent.add(0, IO_Functions.nowPlaying_Channel); // adding to list
                        finalRemove2 = new ArrayList<Channel_Item>();
                        for (int index = 0; index < IO_Functions.list_Recent.size(); index++) {
                            Channel_Item ci = IO_Functions.list_Recent.get(index);
                            if (index < 20) {
                                ci.setRecent(index);
                            } else {
                                finalRemove2.add(ci);
                            }
                            db_playlists.editChannel(ci);
                        }
                        IO_Functions.list_Recent.removeAll(finalRemove2);
                        for (Channel_Item ci : finalRemove2) {
                            ci.setRecent(-1);
                            db_playlists.editChannel(ci);
                        }
                        db_playlists.close();
                        IO_Functions.sort();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * This first player is replaced by a new one in play_newPlayer on every play.
     */
    private void setup_ExoPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // setThrowsWhenUsingWrongThread(false) stops the player from throwing when it is called
        // from a thread other than the one that built it. play_newPlayer builds players on a
        // background thread, while the UI thread drives them.
        exoPlayer = new SimpleExoPlayer.Builder(MainActivity.staticContext).setTrackSelector(trackSelector).build(); exoPlayer.setThrowsWhenUsingWrongThread(false);
        exoPlayer.setVolume(1f);

        exoPlayerView = view.findViewById(R.id.exoPlayerView);
    }

    /**
     * Shows the cast screen in place of the picture. The seek bar row appears only for seekable
     * sources, and after 500 ms the player area is set back to 240 dp.
     */
    public void showImageCasting() {
        view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layout_cast).setVisibility(View.VISIBLE);
        view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
        if (exoPlayerView != null)
            exoPlayerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exoPlayerView.getLayoutParams().height = Functions.getDP(240);
                    exoPlayerView.requestLayout();
                }
            }, 500);
    }

    /**
     * Hides the logo and background for local playback. The cast layout stays visible only if a
     * route is still connected. The work is posted to the UI thread.
     */
    public void hideImageCasting() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                view.findViewById(R.id.view_background).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * This callback and the empty ones that follow are required by the listener interface and do
     * no work here.
     */
    @Override
    public void onTimelineChanged(Timeline manifest, Object reason, int timelineChangeReason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        TagLogger.log("tag_seek", "tick");
    }

    /**
     * Player state drives the UI. While casting, the local position timer is stopped. READY marks
     * a working source and either hands it to casting or, for seekable sources, shows the
     * controller, restores a position and starts position sampling. ENDED rewinds and stops
     * seekable sources. The work runs on the UI thread and is skipped when the fragment has no
     * activity.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        if (isCasting() && timer_exo_position != null) {
            // The timer is nulled so the check above skips it next time, and STATE_READY creates a
            // new one.
            timer_exo_position.cancel();
            timer_exo_position = null;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            progressBar_wait.setVisibility(View.VISIBLE);
                            break;
                        case Player.STATE_READY:
                            TagLogger.log("tag", "STATE_READY");

                            // The channel's saved position is applied only on the first READY of a
                            // load. Later READY states, after buffering or seeking, see true here
                            // and skip it.
                            boolean old_isPlayedSuccess = isPlayedSuccess;
                            isPlayedSuccess = true;
                            JoksActivity.ready = 1;
                            imageView_warning.setVisibility(View.INVISIBLE);
                            progressBar_wait.setVisibility(View.INVISIBLE);
                            onPrepair_exo();
                            // The local player has only proved the address, and selectPlayer now
                            // casts it.
                            if (isCasting()) {
                                TagLogger.log("tag", "STATE_READY_select_player= 7");
                                selectPlayer(false);
                            } else if (is_seekable) {
                                exoPlayerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The controller is shown only for seekable sources.
                                        // play_bindView turns it off for every new player.
                                        exoPlayerView.setUseController(true);

                                    }
                                });
                                // start tracking the position a second later when a seek was requested
                                int delayMillis = 1000;
                                // A return from a cast takes priority over the channel's saved
                                // position, and only one of the three seeks runs.
                                if (continueFromSeek_chromecast) {
                                    continueFromSeek_chromecast = false;
                                    // Positions are kept in seconds, so 95 becomes seekTo(95000).
                                    exoPlayer.seekTo(position_chromecast * 1000);
                                    playPause();
                                } else if (continueFromSeek_anycast) {
                                    continueFromSeek_anycast = false;
                                    exoPlayer.seekTo(position_anycast * 1000);
                                    playPause();
                                } else if (!old_isPlayedSuccess && IO_Functions.nowPlaying_Channel.getSeek_CurrentPosition() > 0) {
                                    exoPlayer.seekTo(IO_Functions.nowPlaying_Channel.getSeek_CurrentPosition());
                                } else {
                                    // With no seek, sampling starts at once instead of after 1 s.
                                    delayMillis = 0;
                                }

                                // Any earlier sampler is cancelled so only one runs at a time.
                                if (timer_exo_position != null)
                                    timer_exo_position.cancel();
                                timer_exo_position = new Timer();
                                TimerTask timerTask_exo_position = new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isCasting()) {
                                                        long exo_position_millis = exoPlayer.getCurrentPosition();
                                                        // Whole seconds, so 12 345 ms gives 12. A zero
                                                        // reading, as right after a restart, leaves the kept
                                                        // positions alone.
                                                        int cast_seek_cur_position = (int) (exo_position_millis / 1000);
                                                        if (cast_seek_cur_position != 0) {
                                                            position_chromecast = cast_seek_cur_position;
                                                            position_anycast = cast_seek_cur_position;
                                                        }
                                                    }
                                                }
                                            });


                                        } catch (Exception error) {

                                        }
                                    }
                                };
                                // The first run comes after delayMillis, and later runs every 1000
                                // ms.
                                timer_exo_position.schedule(timerTask_exo_position, delayMillis, 1000);
                            } else if ((continueFromSeek_chromecast || continueFromSeek_anycast)) {
                                continueFromSeek_chromecast = false;
                                continueFromSeek_anycast = false;
                                // Retries are blocked while the player is stopped.
                                isStopPlayingMethod = true;
                                if (timer_webview_a != null)
                                    timer_webview_a.cancel();
                                if (timer_webview_b != null)
                                    timer_webview_b.cancel();
                                change_play_pause_button_icon(false);
                                IO_Functions.isPlaying = false;
                                screenAlwaysOnOff(false);
                                pauseVideo_Exo();
                                try {
                                    exoPlayer.seekTo(0);
                                } catch (Exception error) {

                                }
                            }
                            break;
                        case Player.STATE_ENDED:
                            // Live sources play in REPEAT_MODE_ONE, so only the success flag is
                            // cleared here. A seekable source is rewound and left stopped.
                            if (!is_seekable) {
                                isPlayedSuccess = false;
                            } else {
                                isStopPlayingMethod = true;
                                if (timer_webview_a != null)
                                    timer_webview_a.cancel();
                                if (timer_webview_b != null)
                                    timer_webview_b.cancel();
                                change_play_pause_button_icon(false);
                                IO_Functions.isPlaying = false;
                                screenAlwaysOnOff(false);
                                pauseVideo_Exo();
                                try {
                                    exoPlayer.seekTo(0);
                                } catch (Exception error) {

                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {

    }

    /**
     * Only lists retry, through selectServer with the next entry, which can start a new page
     * search. With no entry left, the warning is shown, retries are blocked and JoksActivity.ready
     * is set to 2.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        TagLogger.log("tag", "STATE_READY_#error= " + error.getMessage());
        isPlayedSuccess = false;

        String nextURL = (is_seekable) ? getNextURL() : null;
        if (nextURL != null) {
            vidAddress = nextURL;
            // The retry toast appears only while a load is active.
            if (!isStopPlayingMethod)
                MainActivity.showToast(getString(R.string.tab3_player_trying_methods));
            TagLogger.log("tag", "STATE_READY_select_server= 7");
            selectServer(vidAddress, is_seekable);

        } else {
            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
            imageView_warning.setVisibility(View.VISIBLE);
            progressBar_wait.setVisibility(View.INVISIBLE);
            MainActivity.showToast(MovApplication.getAppContext().getString(R.string.tab3_faild_toload));
            screenAlwaysOnOff(false);
            IO_Functions.isPlaying = false;
            change_play_pause_button_icon(false);
            isStopPlayingMethod = true;
            JoksActivity.ready = 2;
        }

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {
        IO_Functions.adMob_Premium.click_Counter();
    }

    /**
     * When casting, the local player is stopped, since it only tested the address, and the cast
     * screen is shown. Otherwise the overlays are hidden and the picture is resized after the next
     * layout pass.
     */
    private void onPrepair_exo() {
        if (isCasting()) {
            exoPlayer.stop();

            showImageCasting();
            screenAlwaysOnOff(false);

            progressBar_wait.setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.view_background).setVisibility(View.INVISIBLE);
            imageView_warning.setVisibility(View.INVISIBLE);
            progressBar_wait.setVisibility(View.INVISIBLE);

            if (milonBar != null) {
                exoPlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        resizeVideo();
                    }
                });
            }
        }
    }

    /**
     * Resizes using the last reported video size, and ignores failures.
     */
    public void resizeVideo() {
        if (exoPlayerView != null && exoPlayer != null) {
            try {
                exo_newResizeVideo(videoSize[0], videoSize[1]);
            } catch (Exception eee) {

            }
        }
    }

    /**
     * Sets the player view's size from the video size, the preferred aspect ratio and the scale
     * mode. Mode 1 fills the area and crops, mode 2 stretches to the area, and any other value
     * fits the picture inside the area. For a 2000 by 1000 area and a 1920 by 1080 video, mode 1
     * gives 2000 by 1125 and the default gives 1777 by 1000. Zero sizes return early, which also
     * avoids dividing by zero.
     */
    public void exo_newResizeVideo(final int vidWidth, final int vidHeight) {
        if (vidWidth == 0 || vidHeight == 0 || view.getWidth() == 0 || view.getHeight() == 0)
            return;
        switch (IO_Functions.mPreferences.video_scale_mode) {
            case 1:
                view.postDelayed(new Runnable() {
                    public void run() {
                        int screenWidth = view.getWidth();
                        // In normal screen, 66 dp are taken off the usable height.
                        int screenHeight = MainActivity.isnormalScreen ? view.getHeight() - Functions.getDP(66) : view.getHeight();

                        float screenWHRatio = (float) screenWidth / screenHeight;
                        float videoWHRatio = (float) vidWidth / vidHeight;
                        float videoHWRatio = (float) vidHeight / vidWidth;

                        // the preferred aspect ratio overrides the video's own one
                        switch (IO_Functions.mPreferences.video_aspect_ratio) {
                            // 1 uses the device screen's long-to-short ratio, the other listed
                            // values are fixed ratios, and any unlisted value keeps the video's
                            // own ratio.
                            case 1:
                                videoWHRatio = getScreenAspectRatio(false);
                                videoHWRatio = getScreenAspectRatio(true);
                                break;
                            case 4:
                                videoWHRatio = 4f / 3f;
                                videoHWRatio = 3f / 4f;
                                break;
                            case 16:
                                videoWHRatio = 16f / 9f;
                                videoHWRatio = 9f / 16f;
                                break;
                            case 18:
                                videoWHRatio = 18f / 9f;
                                videoHWRatio = 9f / 18f;
                                break;
                            case 21:
                                videoWHRatio = 21f / 9f;
                                videoHWRatio = 9f / 21f;
                                break;
                            default:
                                break;
                        }
                        // On a landscape area, a wide video whose ratio is below the area's
                        // matches the width and overflows in height. Otherwise it matches the
                        // height and overflows in width, so the area is always covered.
                        if (screenWHRatio > 1) {
                            if (videoWHRatio > 1) {
                                if (videoWHRatio < screenWHRatio) {
                                    exoPlayerView.getLayoutParams().width = screenWidth;
                                    exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                                } else {
                                    exoPlayerView.getLayoutParams().height = screenHeight;
                                    exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                                }
                            } else {
                                exoPlayerView.getLayoutParams().width = screenWidth;
                                exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                            }
                        } else if (videoWHRatio > 1) {
                            exoPlayerView.getLayoutParams().height = screenHeight;
                            exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                        } else if (videoWHRatio > screenWHRatio) {
                            exoPlayerView.getLayoutParams().height = screenHeight;
                            exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                        } else {
                            exoPlayerView.getLayoutParams().width = screenWidth;
                            exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                        }
                        exoPlayerView.requestLayout();
                    }
                }, 200);
                break;
            case 2:
                // Mode 2 ignores the ratios and takes the whole area.
                view.postDelayed(new Runnable() {
                    public void run() {
                        int screenWidth = view.getWidth();
                        int screenHeight = MainActivity.isnormalScreen ? view.getHeight() - Functions.getDP(66) : view.getHeight();
                        exoPlayerView.getLayoutParams().width = screenWidth;
                        exoPlayerView.getLayoutParams().height = screenHeight;
                        exoPlayerView.requestLayout();
                    }
                }, 200);
                break;
            default:
                view.postDelayed(new Runnable() {
                    public void run() {
                        int screenWidth = view.getWidth();
                        int screenHeight = MainActivity.isnormalScreen ? view.getHeight() - Functions.getDP(66) : view.getHeight();

                        float screenWHRatio = (float) screenWidth / screenHeight;
                        float videoWHRatio = (float) vidWidth / vidHeight;
                        float videoHWRatio = (float) vidHeight / vidWidth;

                        // the preferred aspect ratio overrides the video's own one
                        switch (IO_Functions.mPreferences.video_aspect_ratio) {
                            case 1:
                                videoWHRatio = getScreenAspectRatio(false);
                                videoHWRatio = getScreenAspectRatio(true);
                                break;
                            case 4:
                                videoWHRatio = 4f / 3f;
                                videoHWRatio = 3f / 4f;
                                break;
                            case 16:
                                videoWHRatio = 16f / 9f;
                                videoHWRatio = 9f / 16f;
                                break;
                            case 18:
                                videoWHRatio = 18f / 9f;
                                videoHWRatio = 9f / 18f;
                                break;
                            case 21:
                                videoWHRatio = 21f / 9f;
                                videoHWRatio = 9f / 21f;
                                break;
                            default:
                                break;
                        }
                        // The default mode mirrors mode 1. It matches the side that keeps the
                        // whole frame inside the area.
                        if (screenWHRatio > 1) {
                            if (videoWHRatio > 1) {
                                if (videoWHRatio < screenWHRatio) {
                                    exoPlayerView.getLayoutParams().height = screenHeight;
                                    exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                                } else {
                                    exoPlayerView.getLayoutParams().width = screenWidth;
                                    exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                                }
                            } else {
                                exoPlayerView.getLayoutParams().height = screenHeight;
                                exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                            }
                        } else if (videoWHRatio > 1) {
                            exoPlayerView.getLayoutParams().width = screenWidth;
                            exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                        } else if (videoWHRatio > screenWHRatio) {
                            exoPlayerView.getLayoutParams().width = screenWidth;
                            exoPlayerView.getLayoutParams().height = (int) (screenWidth * videoHWRatio);
                        } else {
                            exoPlayerView.getLayoutParams().height = screenHeight;
                            exoPlayerView.getLayoutParams().width = (int) (screenHeight * videoWHRatio);
                        }
                        exoPlayerView.requestLayout();
                    }
                }, 200);
                break;
        }
    }

    /**
     * Returns the display's long side divided by its short side, or the short side divided by the
     * long side when invert is true. getRealSize includes the system bars, and getWidth and
     * getHeight are the fallback where it is missing. For 1080 by 2340 it returns about 2.167, or
     * 0.4615 when inverted.
     */
    private float getScreenAspectRatio(boolean invert) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;
        int height;
        try {
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } catch (NoSuchMethodError err) {
            width = display.getWidth();
            height = display.getHeight();
        }
        // keep width as the shorter side
        if (width >= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        if (invert)
            return (float) width / (float) height;

        return (float) height / (float) width;
    }

    /**
     * playVideo runs play_newPlayer on a background thread. play_newPlayer then moves the view work
     * back to the UI thread through play_bindView to play_showPlaying.
     */
    private void playVideo(final boolean is_onSessionResume) {
        try {
            // The previous play thread is interrupted before a new one starts, and exceptions in
            // the play chain are swallowed.
            if (thread_Play != null)
                thread_Play.interrupt();

            thread_Play = new Thread(new Runnable() {
                public void run() {
                    try {
                        play_newPlayer(is_onSessionResume);
                    } catch (Exception e) {
                    }
                }
            });
            thread_Play.start();
        } catch (Exception e) {
        }

    }

    /**
     * Builds a new player with adaptive track selection on this background thread, sets the
     * loading view on the UI thread, then binds the view.
     */
    private void play_newPlayer(boolean is_onSessionResume) {
        if (exoPlayer != null) {
            // The previous player is stopped and released before the field is replaced.
            exoPlayer.stop();
            exoPlayer.release();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        exoPlayer = new SimpleExoPlayer.Builder(MainActivity.staticContext).setTrackSelector(trackSelector).build(); exoPlayer.setThrowsWhenUsingWrongThread(false);
        exoPlayer.setVolume(1f);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    progressBar_wait.setVisibility(View.VISIBLE);
                    imageView_warning.setVisibility(View.INVISIBLE);
                    change_play_pause_button_icon(true);

                    IO_Functions.isPlaying = true;
                }
            });
        }
        play_bindView(is_onSessionResume);
    }

    /**
     * On the UI thread, releases the player held by the view, finds the view again, binds the new
     * player with its controller off, and prepares the source. RESIZE_MODE_FILL is used because
     * exo_newResizeVideo sets the view's size itself.
     */
    private void play_bindView(final boolean is_onSessionResume) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (exoPlayerView != null && exoPlayerView.getPlayer() != null) {
                        try {
                            exoPlayerView.getPlayer().release();
                        } catch (Exception e) {
                        }
                    }
                    exoPlayerView = null;
                    exoPlayerView = view.findViewById(R.id.exoPlayerView);

                    exoPlayerView.setPlayer(exoPlayer);
                    exoPlayerView.setUseController(false);
                    exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                    play_prepareSource(is_onSessionResume);

                }
            });
        }
    }

    private void play_prepareSource(final boolean is_onSessionResume) {
        TagLogger.log("play3", vidAddress);
        TagLogger.log("tag", "STATE_READY_play3");
        // buildMediaSource chooses the source type from the parsed address.
        MediaSource videoSource = buildMediaSource(Uri.parse(vidAddress));
        if (videoSource == null)
            thread_Play.interrupt();
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);


        // Seekable sources get repeat mode off and live sources repeat one, so a live stream
        // restarts if it ends.
        exoPlayer.setRepeatMode(is_seekable ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ONE);
        // Each new player gets this fragment as its listener.
        exoPlayer.addListener(this);
        if (exoPlayer == null)
            thread_Play.interrupt();
        // prepare loads the source asynchronously. State changes come back through
        // onPlayerStateChanged, and errors through onPlayerError.
        exoPlayer.prepare(videoSource);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exoPlayerView.requestFocus();
                    play_start(is_onSessionResume);
                }
            });
        }
    }

    /**
     * Starts playback as soon as the player is prepared. Each video size report stores the size,
     * runs play_showPlaying for the notification and the cast routes, and resizes through
     * onPrepair_exo.
     */
    private void play_start(final boolean is_onSessionResume) {
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The play_showPlaying path runs only when milonBar and the activity both exist.
                if (!(milonBar == null || getActivity() == null))
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayerView.post(new Runnable() {
                                public void run() {
                                    videoSize[0] = width;
                                    videoSize[1] = height;
                                    play_showPlaying(is_onSessionResume);
                                }
                            });
                        }
                    });
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPrepair_exo();
                    }
                });
            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });

    }

    /**
     * Keeps the screen on and passes the address to the cast routes unless this is a resume. It
     * then sets the notification title to the channel title or to the app name.
     */
    private void play_showPlaying(final boolean is_onSessionResume) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenAlwaysOnOff(true);
                    if (!is_onSessionResume) {
                        MainActivity.startVideoCasting(vidAddress, is_seekable, isOnSessionResumed, url_cursor);
                        AnyCast.playControl();
                    }

                    if (IO_Functions.nowPlaying_Channel != null)
                        MainActivity.setNotificationTextTitle(IO_Functions.nowPlaying_Channel.getTitle());
                    else
                        MainActivity.setNotificationTextTitle(getResources().getString(R.string.app_name));

                }
            });
        }
    }

    /**
     * Util.inferContentType reads the address's extension: .mpd gives DASH, .m3u8 gives HLS, .ism
     * gives SmoothStreaming, and anything else gives OTHER. DASH uses its own data source factory
     * and user agent. SmoothStreaming and unknown types fall back to a progressive source, as
     * OTHER does.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH: {
                TagLogger.log("type", "dash");
                DefaultDataSourceFactory dashDataSourceFactory = new DefaultDataSourceFactory(MovApplication.getAppContext(), Util.getUserAgent(MovApplication.getAppContext(), "Mov IPTV"));
                DefaultDashChunkSource.Factory dashChunkSourceFactory =
                        new DefaultDashChunkSource.Factory(dashDataSourceFactory);
                return new DashMediaSource.Factory(dashChunkSourceFactory, dashDataSourceFactory).createMediaSource(uri);
            }
            case C.TYPE_SS:
                TagLogger.log("type", "ss");
                break;
            case C.TYPE_HLS:
                TagLogger.log("type", "hls");
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                TagLogger.log("type", "other");
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                break;
        }
        TagLogger.log("ExtractorMediaSource", "");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Seekable sources pause and keep their position. Live sources stop, so playPause later
     * restarts them through selectPlayer.
     */
    public void pauseVideo_Exo() {
        try {
            if (is_seekable && exoPlayer != null)
                exoPlayer.setPlayWhenReady(false);
            else
                exoPlayer.stop();
            screenAlwaysOnOff(false);
        } catch (Exception ee) {

        }

        progressBar_wait.setVisibility(View.INVISIBLE);
        imageView_warning.setVisibility(View.INVISIBLE);
        if (IO_Functions.nowPlaying_Channel != null)
            MainActivity.setNotificationTextTitle(IO_Functions.nowPlaying_Channel.getTitle());
        else
            MainActivity.setNotificationTextTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Restarts the current channel from its URL without saving a seek position.
     */
    public void reloadVideo(boolean refresh_session) {
        if (IO_Functions.nowPlaying_Channel != null) {
            displayReceivedData(IO_Functions.nowPlaying_Channel.getTitle(), IO_Functions.nowPlaying_Channel.getURL(), false);
        }
    }

    /**
     * Schedules a one-minute check. If nothing is cast when it runs, a seekable stream pauses and
     * a live one is stopped and released. The long period and the self-cancel make it run once.
     * Popups also close here and, after a successful play, the position is saved.
     */
    @Override
    public void onPause() {
        timer_pause_resume = new Timer();
        timer_pause_resume.schedule(new TimerTask() {
            @Override
            public void run() {
                if (exoPlayer != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCasting()) {
                                IO_Functions.isPlaying = false;
                                change_play_pause_button_icon(false);
                                if (is_seekable)
                                    pauseVideo_Exo();
                                else {
                                    exoPlayer.stop();
                                    exoPlayer.release();
                                }
                            }
                        }
                    });
                }
                timer_pause_resume.cancel();
            }
        }, 1000 * 60, 9999999);
        dismissPopups();
        if (isPlayedSuccess)
            save_seek(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        dismissPopups();

        // Coming back within the minute cancels the pending stop.
        if (timer_pause_resume != null)
            timer_pause_resume.cancel();
        if (IO_Functions.isPlaying) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in init_OnCreateView, since each rebuilt view registers a
        // new observer.
        getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The position is saved only if something played.
        if (isPlayedSuccess)
            save_seek(false);
        super.onDestroy();
    }

    /**
     * When the source is seekable, writes the player's position and duration to lastPlayedChannel
     * and to the database. With is_user_action, lastPlayedChannel then becomes the current
     * channel, so the next save goes to it. Failures are ignored.
     */
    private void save_seek(boolean is_user_action) {
        if (lastPlayedChannel == null)
            TagLogger.log("tag_last_seek", "saveseek lastPlayedChannel= null");
        else
            TagLogger.log("tag_last_seek", "saveseek lastPlayedChannel= " + lastPlayedChannel.getTitle());
        if (is_seekable) {
            try {

                if (lastPlayedChannel != null) {
                    lastPlayedChannel.setSeek(exoPlayer.getCurrentPosition(), exoPlayer.getDuration());
                    DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                    db_playlists.editChannel(lastPlayedChannel);
                    db_playlists.close();
                }
            } catch (Exception e) {

            }
        }
        if (is_user_action) {
            if (IO_Functions.nowPlaying_Channel != null) {
                lastPlayedChannel = IO_Functions.nowPlaying_Channel;
                TagLogger.log("tag_last_seek", "2 lastPlayedChannel" + lastPlayedChannel.getTitle());
            }
        }
    }

    /**
     * The host activity handles the switch to and from full screen.
     */
    private void fullScreen() {
        fragmentsCommunications.sendData(IO_Functions.code_FullScreen, "");
    }


    /**
     * Wires the toolbar: channel list tab, volume and rotate popups, favorite, play/pause, reload
     * and full screen. Every tap calls IO_Functions.adMob_Premium.click_Counter, and in full
     * screen each tap restarts the auto-hide delay.
     */
    private void setupMilonBar() {
        milonBar = view.findViewById(R.id.milonBar);
        milonBar.setItems(MilonBar_Data.itemsMilonBar_tab3_normal, getLayoutInflater());

        milonBar.setOnItemBarClickListener(new MilonBar.OnItemBarClickListener() {
            @Override
            public void OnItemBarClick(View v) {
                IO_Functions.adMob_Premium.click_Counter();
                switch (v.getId()) {
                    case MilonBar_Data.id_milonbar_tab3_channels:
                        try {
                            ((MainActivity) getActivity()).viewPager.setCurrentItem(1);
                        } catch (Exception error) {

                        }
                        break;
                    case MilonBar_Data.id_milonbar_tab3_volume:
                        showPopup_Volume(getActivity(), MilonBar_Data.id_milonbar_tab3_volume);
                        break;
                    case MilonBar_Data.id_milonbar_tab3_favorite:
                        add_remove_favorite();
                        break;
                    case MilonBar_Data.id_milonbar_tab3_play:
                        playPause();
                        break;
                    case MilonBar_Data.id_milonbar_tab3_reload:
                        action_Reload(false);
                        // Subtracting 360 from the current rotation gives one full spin per tap,
                        // even when taps repeat.
                        float f = v.getRotation() - 360;
                        v.animate().rotation(f).setInterpolator(new AccelerateDecelerateInterpolator());
                        break;
                    case MilonBar_Data.id_milonbar_tab3_rotate:
                        showPopup_Rotate(getActivity(), MilonBar_Data.id_milonbar_tab3_rotate);
                        break;
                    case MilonBar_Data.id_milonbar_tab3_fullscreen:
                        fullScreen();
                        break;

                }
                if (!MainActivity.isnormalScreen)
                    milonBar_hide_delay();
            }
        });
    }

    /**
     * Opens the server picker when there are several addresses, passing the list, the current
     * picker index, and is_the_first as isoncall. Otherwise it reloads. The first opening copies
     * URLs into urls_selectServer. After a pick the stored list is reused, since URLs then holds
     * only the chosen entry.
     */
    private void action_Reload(boolean is_the_first) {
        if ((URLs != null && URLs.length > 1) || (urls_selectServer != null && urls_selectServer.length > 1)) {
            Intent intent = new Intent(MainActivity.staticContext, SelectServerActivity.class);

            if (is_user_select_server)
                intent.putExtra("array", urls_selectServer);
            else
                intent.putExtra("array", urls_selectServer = URLs);

            intent.putExtra("index", user_select_server_index);
            intent.putExtra("isoncall", is_the_first);
            // The result comes back to onActivityResult with request code 2.
            startActivityForResult(intent, 2);
        } else
            reloadVideo(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (IO_Functions.nowPlaying_Channel != null) {
                        int index = data.getIntExtra("index", 0);
                        if (index == 0) {
                            is_user_select_server = false;
                            user_select_server_index = index;
                            reloadVideo(false);
                        } else {
                            vidAddress = urls_selectServer[index - 1];
                            if (is_seekable)
                                vidAddress += "/@s@/";
                            displayReceivedData(IO_Functions.nowPlaying_Channel.getTitle(), vidAddress, false);
                            is_user_select_server = true;
                            user_select_server_index = index;
                        }
                        // After a pick, getPreference_jokes_show decides between opening
                        // JoksActivity and calling JoksActivity.getVersion.
                        if (IO_Functions.mPreferences.getPreference_jokes_show()) {
                            getActivity().startActivity(new Intent(MainActivity.staticContext, JoksActivity.class));
                        } else {
                            JoksActivity.getVersion();
                        }


                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Finds the root layout and the toolbar frame, and routes taps on the root to onClick.
     */
    private void setup_milonBar_hider() {
        tab3_Layout = view.findViewById(R.id.tab6_layout);
        milonBar_frame = view.findViewById(R.id.frameLayout_tab3);
        Long tsLong = Calendar.getInstance().getTimeInMillis();

        tab3_Layout.setOnClickListener(this);
    }

    /**
     * In full screen, hides the toolbar and title 2 s after the last tap. Any pending hide is
     * removed first, so each tap restarts the delay.
     */
    private void milonBar_hide_delay() {
        if (handler_hideMilonbar != null)
            handler_hideMilonbar.removeCallbacksAndMessages(null);
        handler_hideMilonbar = new Handler();
        handler_hideMilonbar.postDelayed(runnable_hideMilonbar = new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.isnormalScreen) {
                    milonBar_frame.setVisibility(View.GONE);
                    textView_channel_title.setVisibility(milonBar_frame.getVisibility());
                }
            }
        }, 2000);
    }

    /**
     * The host activity receives "true" or "false" and controls keep-screen-on.
     */
    private void screenAlwaysOnOff(boolean on_) {
        fragmentsCommunications.sendData(IO_Functions.code_ScreenAlways_OnOff, Boolean.toString(on_));
    }

    /**
     * A favorite value of -1 means not a favorite, and any other value is the rank. Removal breaks
     * right after the list removal, which ends the loop before the iterator sees the changed list.
     * Adding gives a rank of size + 1, so with 3 favorites the new one gets 4. Each change is
     * written to the database and passed to IO_Functions.editChannel_favorite.
     */
    private void add_remove_favorite() {
        if (IO_Functions.nowPlaying_Channel != null) {
            if (IO_Functions.nowPlaying_Channel.getFavorite() > -1) {
                IO_Functions.nowPlaying_Channel.setFavorite(-1);
                for (Channel_Item channel_item : IO_Functions.list_Favorites) {
                    if (channel_item.getID().equals(IO_Functions.nowPlaying_Channel.getID())) {
                        DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                        db_playlists.editChannel(IO_Functions.nowPlaying_Channel);
                        db_playlists.close();
                        IO_Functions.list_Favorites.remove(channel_item);

                        IO_Functions.editChannel_favorite(IO_Functions.nowPlaying_Channel);
                        break;
                    }
                }
                milonBar.editView(MilonBar_Data.id_milonbar_tab3_favorite, R.drawable.icon_toolbar_unfavorite);
            } else {
                IO_Functions.nowPlaying_Channel.setFavorite(IO_Functions.list_Favorites.size() + 1);
                IO_Functions.list_Favorites.add(IO_Functions.nowPlaying_Channel);

                DB_Playlists db_playlists = new DB_Playlists(MovApplication.getAppContext());
                db_playlists.editChannel(IO_Functions.nowPlaying_Channel);
                db_playlists.close();
                IO_Functions.editChannel_favorite(IO_Functions.nowPlaying_Channel);
                milonBar.editView(MilonBar_Data.id_milonbar_tab3_favorite, R.drawable.icon_toolbar_favorite);
            }
        }
    }

    /**
     * Chooses between the normal and one-select item sets depending on selected_ChannelItem. The
     * normal set is reloaded only when the bar does not already hold exactly one item.
     */
    private void refresh_MilonBar() {
        if (IO_Functions.selected_ChannelItem == null) {
            if (milonBar.getItemsCount() != 1)
                milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_normal, getLayoutInflater());
        } else {
            milonBar.setItems(MilonBar_Data.itemsMilonBar_tab5_oneselect, getLayoutInflater());
            if (IO_Functions.selected_ChannelItem.getFavorite() > -1)
                milonBar.editView(MilonBar_Data.id_milonbar_tab5_favorite, R.drawable.icon_toolbar_favorite);
        }
    }

    /**
     * A connection on either cast route counts.
     */
    public boolean isCasting() {
        return MainActivity.isChromeCastConnected() || AnyCast.mDeviceReady;
    }

    /**
     * Both cast routes receive the command.
     */
    private void pauseVideo_Cast() {
        MainActivity.pauseVideoCasting();
        AnyCast.pauseControl();
    }

    private void stopVideo_Cast() {
        MainActivity.stopVideoCasting();
        AnyCast.stopControl();
    }

    /**
     * Pause blocks retries, ends any page search, pauses the active route and stops the cast seek
     * timer. Play resumes when a source already played or a cast is active: a seekable local
     * stream resumes in place, and a live one restarts through selectPlayer. The seek bar timer
     * restarts with isResume true, which keeps its values. If nothing has played yet, the channel
     * is reloaded.
     */
    public void playPause() {
        if (IO_Functions.nowPlaying_Channel != null) {
            if (IO_Functions.isPlaying) {
                isStopPlayingMethod = true;
                forece_stop_web_timer();
                change_play_pause_button_icon(false);

                IO_Functions.isPlaying = false;
                screenAlwaysOnOff(false);
                if (isCasting()) {
                    pauseVideo_Cast();
                } else {
                    pauseVideo_Exo();
                }
                try {
                    if (timer_cast_seekbar != null)
                        timer_cast_seekbar.cancel();
                    if (timerTask_cast_seekbar != null)
                        timerTask_cast_seekbar.cancel();
                } catch (Exception e) {
                }
            } else {

                isStopPlayingMethod = false;
                if (isPlayedSuccess || isCasting()) {
                    change_play_pause_button_icon(true);
                    IO_Functions.isPlaying = true;
                    if (isCasting()) {
                        MainActivity.resumeVideoCasting(vidAddress);
                        AnyCast.playControl();
                    } else {
                        if (is_seekable && exoPlayer != null) {
                            exoPlayer.setPlayWhenReady(true);
                        } else
                        {
                            TagLogger.log("tag", "STATE_READY_select_player= 8");
                            selectPlayer(false);
                        }
                        screenAlwaysOnOff(true);
                    }
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    imageView_warning.setVisibility(View.INVISIBLE);
                    if (IO_Functions.nowPlaying_Channel != null)
                        MainActivity.setNotificationTextTitle(IO_Functions.nowPlaying_Channel.getTitle());
                    else
                        MainActivity.setNotificationTextTitle(getResources().getString(R.string.app_name));
                    casting_seek(true);
                } else {
                    reloadVideo(false);
                }
            }
        } else
            MainActivity.setNotificationTextTitle(getResources().getString(R.string.app_name));
    }


    /**
     * Handles taps on the overlay views. In full screen each tap toggles the toolbar and title,
     * and two taps within 250 ms switch full screen. For seekable local playback, the controller
     * shows when the toolbar hides and hides when it appears, so only one shows at a time. In
     * normal screen the controller is shown on every tap.
     */
    @Override
    public void onClick(final View v) {
        if (!MainActivity.isnormalScreen) {
            if (handler_hideMilonbar != null)
                handler_hideMilonbar.removeCallbacksAndMessages(null);
            handler_hideMilonbar = new Handler();
            milonBar_frame.setVisibility((milonBar_frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            textView_channel_title.setVisibility(milonBar_frame.getVisibility());
        }
        if (Calendar.getInstance().getTimeInMillis() - lastClick < 250) {
            fullScreen();
        }
        lastClick = Calendar.getInstance().getTimeInMillis();
        if(!MainActivity.isnormalScreen){
            try {
                if (exoPlayerView != null && is_seekable && exoPlayerView.getVisibility() == View.VISIBLE) {
                    if (milonBar_frame.getVisibility() == View.VISIBLE)
                        exoPlayerView.hideController();
                    else
                        exoPlayerView.showController();
                }
            }
            catch (Exception e){

            }
        }
        else {
            try {
                if (exoPlayerView != null && is_seekable && exoPlayerView.getVisibility() == View.VISIBLE)
                    exoPlayerView.showController();
            }
            catch (Exception e){

            }
        }
    }

    /**
     * Keeps the volume displays in step with changes to the system settings.
     */
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The notification volume text is refreshed only when no Chromecast is connected.
            if (!MainActivity.isChromeCastConnected())
                MainActivity.updateNotificationTextVolume();
            if (seekBar_volume_system != null && audioManager != null) {
                try {
                    seekBar_volume_system.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } catch (Exception error) {

                }
            }
        }
    }

    /**
     * Integer percent of the music stream. A level of 7 out of 15 gives 46, since 700 / 15
     * truncates. Without an audio manager it reports 100.
     */
    public int get_sys_volume_percent() {
        if (audioManager != null)
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / volumeSys_Max;
        else
            return 100;
    }


    /**
     * Runs the cast seek bar for seekable sources only, on whichever route is connected. A timer
     * ticks each second on the UI thread, sets the bar to the cast duration and position, and
     * writes the time labels. isResume false resets the labels, the durations and the end
     * detection first. The timer task cancels itself when casting stops or the video ends.
     */
    private void casting_seek(boolean isResume) {
        if (is_seekable) {
            // The Chromecast route is checked first, and AnyCast is used only when no Chromecast
            // is connected.
            if (MainActivity.isChromeCastConnected()) {
                final SeekBar seekBar = view.findViewById(R.id.seekBar_casting);
                if (!isResume) {
                    isChromecastVideoEnded = false;
                    stop_timer_cast_seek();
                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText("00:00");
                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText("00:00");

                    MainActivity.castVideoDuration_Chromecast = 0;
                    AnyCast.castVideoDuration_AnyCast = 0;
                    seekBar.setMax(0);
                    casting_seek_counter = 0;
                }
                endTimer_Casting = false;
                timer_cast_seekbar = new Timer();
                timerTask_cast_seekbar = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long castVideoDuration_millis = 0;
                                    try {
                                        castVideoDuration_millis = MainActivity.castVideoDuration_Chromecast;
                                    } catch (Exception e) {
                                    }
                                    long chromecast_position = 0;
                                    try {
                                        // A zero position is not stored, so the last real one is
                                        // kept for a later hand-back.
                                        chromecast_position = MainActivity.remoteMediaClient_Casting.getApproximateStreamPosition();
                                        if (chromecast_position / 1000 != 0)
                                            position_chromecast = (int) (chromecast_position / 1000);

                                    } catch (Exception e) {
                                    }
                                    // The duration is in whole seconds, and it is 0 while unknown,
                                    // which also keeps the end check off.
                                    int total_casting_seconds = (int) (castVideoDuration_millis > 0 ? (castVideoDuration_millis / 1000) : 0);
                                    if (seekBar.getMax() != total_casting_seconds)
                                        seekBar.setMax(total_casting_seconds);

                                    final String text_right = convertSecondsToHMmSs(total_casting_seconds);

                                    int cast_seek_cur_position = (int) (chromecast_position / 1000);

                                    seekBar.setProgress(cast_seek_cur_position);
                                    final String text_left = convertSecondsToHMmSs(cast_seek_cur_position, text_right);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!endTimer_Casting) {
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText(text_right);
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText(text_left);
                                            } else {
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText("00:00");
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText("00:00");
                                            }
                                        }
                                    });
                                    // End detection: each tick with less than 4 s left adds one,
                                    // and the third such tick counts as the end. With a max of
                                    // 600, a progress of 597 leaves 3 and counts. The counter is
                                    // not reset between ticks, so the three ticks need not be
                                    // consecutive.
                                    if (seekBar.getMax() != 0) if ((seekBar.getMax() - seekBar.getProgress()) < 4)
                                        casting_seek_counter++;
                                    if (casting_seek_counter > 2) {// video reached its end
                                        isChromecastVideoEnded = true;
                                        stopAfterCastEnded();
                                        seekBar.setMax(0);
                                        casting_seek_counter = 0;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (!endTimer_Casting)
                                                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText(convertSecondsToHMmSs(0, text_right));
                                            }
                                        });
                                        position_chromecast = 0;
                                        // cancel stops only this task. Its Timer is cancelled by
                                        // stop_timer_cast_seek.
                                        cancel();
                                    }
                                    if (!isCasting())
                                        cancel();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                };
                timer_cast_seekbar.schedule(timerTask_cast_seekbar, 0, 1000);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // User drags seek the remote client in milliseconds, so a progress of 120
                        // seeks to 120 000.
                        if (fromUser) {
                            try {
                                MainActivity.remoteMediaClient_Casting.seek(progress * 1000);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        IO_Functions.adMob_Premium.click_Counter();
                    }
                });
            }
            //AnyCast
            else if (AnyCast.isConnected()) {
                // This branch stops any earlier timer first, on resume as well.
                stop_timer_cast_seek();
                final SeekBar seekBar = view.findViewById(R.id.seekBar_casting);

                if (!isResume) {
                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText("00:00");
                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText("00:00");


                    MainActivity.castVideoDuration_Chromecast = 0;
                    AnyCast.castVideoDuration_AnyCast = 0;
                    seekBar.setMax(0);
                    seekBar.setMax(0);
                    casting_seek_counter = 0;
                    timer_cast_position = 0;
                }

                endTimer_Casting = false;
                timer_cast_seekbar = new Timer();
                timerTask_cast_seekbar = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long castVideoDuration_millis = 0;
                                    try {


                                        castVideoDuration_millis = AnyCast.castVideoDuration_AnyCast;

                                    } catch (Exception e) {
                                    }
                                    // The position arrives through an asynchronous callback into
                                    // timer_cast_position, so each tick shows the value stored by
                                    // an earlier callback.
                                    try {
                                        if (AnyCast.mDevice.getMediaControl() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AnyCast.mDevice.getMediaControl().getPosition(new MediaControl.PositionListener() {

                                                        @Override
                                                        public void onSuccess(Long cur_Position) {
                                                            timer_cast_position = cur_Position;
                                                            if ((int) (timer_cast_position / 1000) != 0)
                                                                position_anycast = (int) (timer_cast_position / 1000);
                                                        }

                                                        @Override
                                                        public void onError(ServiceCommandError error) {

                                                        }
                                                    });
                                                }
                                            });
                                    } catch (Exception e) {
                                    }
                                    int total_casting_seconds = (int) (castVideoDuration_millis > 0 ? (castVideoDuration_millis / 1000) : 0);
                                    if (seekBar.getMax() != total_casting_seconds)
                                        seekBar.setMax(total_casting_seconds);

                                    final String text_right = convertSecondsToHMmSs(total_casting_seconds);

                                    int cast_seek_cur_position = (int) (timer_cast_position / 1000);

                                    seekBar.setProgress(cast_seek_cur_position);
                                    final String text_left = convertSecondsToHMmSs(cast_seek_cur_position, text_right);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!endTimer_Casting) {
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText(text_right);
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText(text_left);
                                            } else {
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText("00:00");
                                                ((TextView) view.findViewById(R.id.textView_seekbar_casting_right)).setText("00:00");
                                            }
                                        }
                                    });
                                    // Same end detection as in the Chromecast branch.
                                    if (seekBar.getMax() != 0) if ((seekBar.getMax() - seekBar.getProgress()) < 4)
                                        casting_seek_counter++;
                                    if (casting_seek_counter > 2) {// video reached its end

                                        isChromecastVideoEnded = true;
                                        stopAfterCastEnded();
                                        seekBar.setMax(0);
                                        casting_seek_counter = 0;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (!endTimer_Casting)
                                                    ((TextView) view.findViewById(R.id.textView_seekbar_casting_left)).setText(convertSecondsToHMmSs(0, text_right));
                                            }
                                        });
                                        position_anycast = 0;
                                        cancel();
                                    }
                                    if (!isCasting())
                                        cancel();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                };
                timer_cast_seekbar.schedule(timerTask_cast_seekbar, 0, 1000);


                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            try {
                                // The position is stored at once, so the next tick shows the new
                                // spot before the device reports it.
                                timer_cast_position = progress * 1000;
                                AnyCast.mDevice.getMediaControl().seek(timer_cast_position, null);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        IO_Functions.adMob_Premium.click_Counter();
                    }
                });
            }
        }
    }

    /**
     * Acts only while a channel is playing and clears isPlaying itself, so it stops the cast once
     * until playback is marked as running again.
     */
    private void stopAfterCastEnded() {
        if (IO_Functions.nowPlaying_Channel != null && IO_Functions.isPlaying) {
            change_play_pause_button_icon(false);
            IO_Functions.isPlaying = false;
            screenAlwaysOnOff(false);
            stopVideo_Cast();
        }
    }

    /**
     * Formats seconds as MM:SS, or as HH:MM:SS from one hour up, with hours wrapping at 24. 125
     * gives 02:05, 3725 gives 01:02:05, and 90000 gives 01:00:00.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long second = (seconds) % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Works like the one-argument form, but uses three fields whenever exampletime has them, so
     * the elapsed label matches the total label. With a total of "01:02:05", 65 s gives
     * "00:01:05".
     */
    public static String convertSecondsToHMmSs(long seconds, String exampletime) {
        long second = (seconds) % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;

        if (exampletime.split(":").length == 3 || hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Cancels both the timer and its task. A cancelled Timer cannot be reused, so casting_seek
     * creates a new one.
     */
    private void stop_timer_cast_seek() {
        if (timer_cast_seekbar != null) {
            try {
                timer_cast_seekbar.cancel();
            } catch (Exception e) {
            }
        }
        if (timerTask_cast_seekbar != null) {
            try {
                timerTask_cast_seekbar.cancel();
            } catch (Exception e) {
            }
        }
    }

    private void change_views(final int type) {
        // update the views directly; if that fails, retry on the UI thread
        try {
            // Each case returns, so the posted copy below runs only when the direct update threw,
            // for example when this is called off the UI thread.
            switch (type) {
                case 0: // view_normal
                    view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.imageView_youtube).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                    return;
                case 1: // view_channel_clicked
                    view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.imageView_youtube).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.VISIBLE);
                    if (isCasting()) {
                        view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.layout_cast).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.exoPlayerView).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.layout_cast).setVisibility(View.INVISIBLE);
                    }
                    // This line replaces the earlier INVISIBLE with the current network state.
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(Functions.isInternetAvailable ? View.INVISIBLE : View.VISIBLE);
                    return;
                case 2: // view_video_exo_played_success
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.exoPlayerView).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                    return;
                case 3: // view_video_exo_played_error
                case 5: // view_video_cast_played_error
                case 7: // view_video_cast_played_seekable_error
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                    return;
                case 4: // view_video_cast_played_success
                case 6: // view_video_cast_played_seekable_success
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                    return;
                case 8: // view_youtube_selected
                    view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_cast).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.layout_cast_seekbar).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_youtube).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0: // view_normal
                            view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.imageView_youtube).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                            break;
                        case 1: // view_channel_clicked
                            view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.imageView_youtube).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.VISIBLE);
                            if (isCasting()) {
                                view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                                view.findViewById(R.id.layout_cast).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.exoPlayerView).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.layout_cast).setVisibility(View.INVISIBLE);
                            }
                            view.findViewById(R.id.layout_no_internet_connction).setVisibility(Functions.isInternetAvailable ? View.INVISIBLE : View.VISIBLE);
                            break;
                        case 2: // view_video_exo_played_success
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.exoPlayerView).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 3: // view_video_exo_played_error
                        case 5: // view_video_cast_played_error
                        case 7: // view_video_cast_played_seekable_error
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 4: // view_video_cast_played_success
                        case 6: // view_video_cast_played_seekable_success
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.layout_cast).setVisibility(isCasting() ? View.VISIBLE : View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(is_seekable ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 8: // view_youtube_selected
                            view.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.exoPlayerView).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.frameLayout_exo).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.linearLayout_volume).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.view_background).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.imageView_mov_logo).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_cast).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.layout_cast_seekbar).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_youtube).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.layout_no_internet_connction).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.imageView_warinig).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.progressBar_wait).setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    private static void log(String string) {
        TagLogger.log("mylog", string);
    }

    /**
     * Keeps the toolbar and notification icons in step. Failures, such as a bar that is not set up
     * yet, are ignored.
     */
    private void change_play_pause_button_icon(final boolean isPlaying_) {
        try {
            if (isPlaying_) {
                milonBar.editView(MilonBar_Data.id_milonbar_tab3_play, R.drawable.icon_toolbar_pause);
                MainActivity.setNotificationPlayPauseIcon(R.drawable.icon_notification_pause);
            } else {
                milonBar.editView(MilonBar_Data.id_milonbar_tab3_play, R.drawable.icon_toolbar_play);
                MainActivity.setNotificationPlayPauseIcon(R.drawable.icon_notification_play_new);
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Writes Settings.System.SCREEN_BRIGHTNESS directly and ignores values outside 0 to 255.
     * Writing system settings needs the WRITE_SETTINGS permission to be granted to the app.
     */
    private void setbrightness(int brightness) {
        if (brightness < 0 || brightness > 255)
            return;

        Settings.System.putInt(MovApplication.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightness);
    }

    /**
     * Sets the brightness, switches the mode to manual, then sets the brightness again. It returns
     * false if any write throws, for example without permission to write system settings.
     */
    boolean ScreenBrightness(int v, Context ctx) {
        try {
            Settings.System.putInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, v);
            Settings.System.putInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, v);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the rotate popup, 32 dp tall per button, so 5 buttons give 160 dp. It is shown as a
     * dropdown with a y offset of minus the anchor and popup heights, which places it just above
     * the anchor. The show is posted so the anchor has been measured first.
     */
    private void showPopup_Rotate(final Activity context, int viewID) {
        if (System.currentTimeMillis() - date_Rotate > 100) {
            final View mview = context.findViewById(viewID);
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_rotate, null);
            LinearLayout ll = popupView.findViewById(R.id.layout_popup_rotate);
            PopUp_Rotate = new PopupWindow(context);
            PopUp_Rotate.setContentView(popupView);
            PopUp_Rotate.setWidth(mview.getWidth());
            PopUp_Rotate.setHeight(Functions.getDP(32) * ll.getChildCount());
            PopUp_Rotate.setFocusable(false);
            PopUp_Rotate.setElevation(2);
            // A background drawable together with outside-touchable lets a tap outside close the
            // popup, which is not focusable.
            PopUp_Rotate.setBackgroundDrawable(new BitmapDrawable());
            PopUp_Rotate.setOutsideTouchable(true);

            mview.post(new Runnable() {
                @Override
                public void run() {
                    PopUp_Rotate.showAsDropDown(mview, 0, -mview.getHeight() - PopUp_Rotate.getHeight());
                }
            });
            for (int i = 0; i < ll.getChildCount(); i++) {
                ll.getChildAt(i).setOnClickListener(rotatePopupListener);
            }

            PopUp_Rotate.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    date_Rotate = System.currentTimeMillis();
                }
            });
        }
        date_Rotate = System.currentTimeMillis();
    }

    private void setup_Button_Resolution() {}

    /**
     * Uses the volume popup's layout with only the system slider. This slider is a local variable,
     * so SettingsContentObserver does not update it.
     */
    private void showPopup_Resolution(final Activity context, int viewID) {
        if ((System.currentTimeMillis() - date_Resolution) % 1000 > 100) {
            final View mview = context.findViewById(viewID);
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_volume, null);

            SeekBar seekBar_volume_system = popupView.findViewById(R.id.seekbar_volume_system);

            seekBar_volume_system.setMax(volumeSys_Max);
            seekBar_volume_system.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekBar_volume_system.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                }
            });
            PopUp_Resolution = new PopupWindow(context);
            PopUp_Resolution.setContentView(popupView);
            PopUp_Resolution.setWidth(mview.getWidth());
            PopUp_Resolution.setHeight(Functions.getDP(160));
            PopUp_Resolution.setFocusable(false);
            PopUp_Resolution.setElevation(2);
            PopUp_Resolution.setBackgroundDrawable(new BitmapDrawable());
            PopUp_Resolution.setOutsideTouchable(true);

            mview.post(new Runnable() {
                @Override
                public void run() {
                    PopUp_Resolution.showAsDropDown(mview, 0, -mview.getHeight() - PopUp_Resolution.getHeight());
                }
            });

            PopUp_Resolution.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    date_Resolution = System.currentTimeMillis();
                }
            });
        }
        date_Resolution = System.currentTimeMillis();
    }

    /**
     * The casting slider, 0 to 100, is shown only when a Chromecast is connected. The popup is
     * then twice the anchor's width and shifted left by half of it, so it sits centred over the
     * anchor. With a 120 px anchor it is 240 px wide and starts 60 px to the left.
     */
    private void showPopup_Volume(final Activity context, int viewID) {
        if (System.currentTimeMillis() - date_Volume > 100) {
            final View mview = context.findViewById(viewID);
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_volume, null);

            final SeekBar seekBar_volume_casting = popupView.findViewById(R.id.seekbar_volume_Casting);
            seekBar_volume_casting.setMax(100);
            seekBar_volume_casting.setProgress(IO_Functions.volumeCasting);
            int width_multiplier = 1;
            if (MainActivity.isChromeCastConnected()) {
                width_multiplier = 2;
                popupView.findViewById(R.id.layout_volumeCasting).setVisibility(View.VISIBLE);
            }

            seekBar_volume_casting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    IO_Functions.setVolumeCasting(seekBar_volume_casting.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    IO_Functions.setVolumeCasting(seekBar_volume_casting.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    IO_Functions.setVolumeCasting(seekBar_volume_casting.getProgress());
                }
            });

            // Stored in the field, so SettingsContentObserver moves the slider when the volume
            // changes elsewhere.
            seekBar_volume_system = popupView.findViewById(R.id.seekbar_volume_system);
            seekBar_volume_system.setMax(volumeSys_Max);
            seekBar_volume_system.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekBar_volume_system.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                }
            });
            PopUp_Volume = new PopupWindow(context);
            PopUp_Volume.setContentView(popupView);
            // width_multiplier is 1, or 2 when the casting slider is shown.
            PopUp_Volume.setWidth(mview.getWidth() * width_multiplier);
            PopUp_Volume.setHeight(Functions.getDP(160));
            PopUp_Volume.setFocusable(false);
            PopUp_Volume.setElevation(2);
            PopUp_Volume.setBackgroundDrawable(new BitmapDrawable());
            PopUp_Volume.setOutsideTouchable(true);

            final int final_width_multiplier = width_multiplier;
            mview.post(new Runnable() {
                @Override
                public void run() {
                    PopUp_Volume.showAsDropDown(mview, final_width_multiplier == 2 ? -mview.getWidth() / 2 : 0, -mview.getHeight() - PopUp_Volume.getHeight());
                }
            });

            PopUp_Volume.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    date_Volume = System.currentTimeMillis();
                }
            });
        }
        date_Volume = System.currentTimeMillis();
    }

    public void showPopup(int viewToShow_ID) {

    }


    /**
     * The null checks cover popups that were never opened.
     */
    public void dismissPopups() {
        if (PopUp_Volume != null)
            PopUp_Volume.dismiss();
        if (PopUp_Rotate != null)
            PopUp_Rotate.dismiss();

        if (PopUp_Resolution != null)
            PopUp_Resolution.dismiss();
    }
}

/*
 * Static helpers used across the app. Two downloaders save a URL's content into the temp playlist
 * directory and report their status through the static fn_Downloaded. A character-to-color lookup
 * falls back to a random light color, and there are dp and time conversions, theme attribute
 * lookups and a URL opener. Video length is found either synchronously with MediaMetadataRetriever
 * or asynchronously by GetVideoDuration, which prepares a muted ExoPlayer and hands the duration
 * to a static listener that must be registered before the probe becomes ready. Most helpers take
 * their Context from MovApplication.getAppContext(), while the player probe and the TV check need
 * MainActivity.staticContext.
 */
package com.lanbenia.mov;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class Functions {

	public static int delayView = 300;

	public static boolean isInternetAvailable=true;
	/**
	 * Download status shared by both temp downloaders: 0 when a download starts, 3 when the
	 * content was saved, 1 when it failed. It is reset at the start of each download, so it only
	 * reflects the latest one.
	 */
	public static int fn_Downloaded=0;
	/**
	 * Streams the URL's bytes unchanged into a new file in the temp playlist directory, named from
	 * the current time. The inner catch covers read and write failures, and the outer one covers
	 * failing to open the URL. Either sets fn_Downloaded to 1; otherwise it becomes 3. The caller
	 * learns the outcome only from fn_Downloaded, since the return value is false on every path.
	 */
	public static boolean download_from_url_to__temp(String url){
		
		fn_Downloaded=0;
		
		File mydir = new File(IO_Functions.dir_TempDownloadM3U);
		
		String playListName = IO_Functions.set_FileNameNowTime();
		
		boolean isSuccess=true;
		InputStream input = null; 
		try {
			input = new URL(url).openStream();
		
		java.io.OutputStream output = null;
		try
		{
		  output = new FileOutputStream(new File(mydir, playListName));
		  byte data[] = new byte[1024];
		  int count;
		  // With a non-empty buffer, read blocks until it returns at least one byte or -1 at end
		  // of stream, so testing >= 0 keeps copying exactly until the end.
		  while ((count = input.read(data, 0, data.length)) >= 0)
		    output.write(data, 0, count);
		}
		catch(Exception e)
		{
			isSuccess=false;
		}
		output.close();
		}
		catch(Exception e)
		{
			isSuccess=false;
		}
		// Runs even when opening failed. In that case input is null and the exception from close
		// is swallowed here, leaving the status decided above unchanged.
		try
		{
			input.close();
		}
		catch(Exception e){}

		if(isSuccess)
			fn_Downloaded=3;
		else fn_Downloaded=1;
		
		return false;
	}

	/**
	 * Reads the response as text line by line, keeps the whole body in memory, then writes it to a
	 * time-named file in the temp playlist directory. Only https URLs get past the cast to
	 * HttpsURLConnection. Any other scheme, a connect timeout after 60 seconds or an I/O error
	 * lands in the catch, which sets fn_Downloaded to 1 and returns false. On success
	 * fn_Downloaded is 3 and the method returns true.
	 */
	public static boolean download_from_url_to__temp_new(String url) {
		String result="";
		try
		{
			fn_Downloaded=0;
			File mydir = new File(IO_Functions.dir_TempDownloadM3U);
			String playListName = IO_Functions.set_FileNameNowTime();

			HttpsURLConnection urlConnection=(HttpsURLConnection)(new URL(url)
					.openConnection());
			urlConnection.setConnectTimeout(60*1000);

			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			// Read response. readLine drops the line break, so each line gets "\n" back.
			String line;
			while ((line = rd.readLine()) != null) { result += line + "\n"; } rd.close();

			OutputStream output = null;
			output = new FileOutputStream(new File(mydir, playListName));
			// getBytes uses the platform default charset, so the file holds the decoded text
			// re-encoded, with every line ending written as \n.
			output.write(result.getBytes());
			output.close();
			fn_Downloaded=3;
		}
		catch (Exception ex)
		{
			fn_Downloaded=1;
			return false;
		}
		return true;
	}

	/**
	 * Maps a character to a color resource. Uppercase Latin letters and digits each have their own
	 * color, and '#' gets allchannels. Matching is case-sensitive, so 'a' or any other unlisted
	 * character falls to the default branch and gets a random light color.
	 */
	public static int GetColor(char c)
	{
		int col=0;
		switch(c)
		{
		case 'A':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.a);			break;
		case 'B':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.b);break;
		case 'C':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.c);break;
		case 'D':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.d); 		 	break;
		case 'E':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.e);	break;
		case 'F':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.f); 	break;
		case 'G':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.g);		break;
		case 'H':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.h);			break;
		case 'I':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.i);			break;
		case 'J':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.j);			break;
		case 'K':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.k);			break;
		case 'L':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.l);			break;
		case 'M':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.m);		break;
		case 'N':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.n);			break;
		case 'O':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.o);			break;
		case 'P':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.p);			break;
		case 'Q':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.q);			break;
		case 'R':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.r);			break;
		case 'S':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.s);			break;
		case 'T':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.t);			break;
		case 'U':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.u);			break;
		case 'V':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.v);			break;
		case 'W':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.w);			break;
		case 'X':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.x);			break;
		case 'Y':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.y);			break;
		case 'Z':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.z);			break;
		case '0':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._0);			break;
		case '1':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._1);			break;
		case '2':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._2);			break;
		case '3':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._3);			break;
		case '4':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._4);			break;
		case '5':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._5);			break;
		case '6':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._6);			break;
		case '7':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._7);			break;
		case '8':
			col= ContextCompat.getColor(MovApplication.getAppContext(),R.color._8);			break;
		case '9':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color._9);			break;
		case '#':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.allchannels);		break;
		// From here on, letters from the Unicode Arabic block reuse one of the Latin letters'
		// color resources, so several characters can share one color.
		case '\u0627':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.a);			break;
		case '\u0628':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.b);			break;
		case '\u062c':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.g);			break;
		case '\u062f':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.d);			break;
		case '\u0647':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.h);			break;
		case '\u0648':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.o);			break;
		case '\u064a':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.y);			break;
		case '\u0643':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.k);			break;
		case '\u0644':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.l);			break;
		case '\u0645':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.m);			break;
		case '\u0646':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.n);			break;
		case '\u0633':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.s);			break;
		case '\u0639':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.a);			break;
		case '\u0641':
			col=ContextCompat.getColor(MovApplication.getAppContext(),R.color.f);			break;
		case '\u0635':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.s);			break;
		case '\u0642':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.q);			break;
		case '\u0631':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.r);			break;
		case '\u0634':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.c);			break;
		case '\u062a':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.t);			break;
		case '\u062b':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.t);			break;
		case '\u062e':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.j);			break;
		case '\u062d':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.h);			break;
		case '\u0630':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.z);			break;
		case '\u0632':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.z);			break;
		case '\u063a':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.g);			break;
		case '\u0636':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.d);			break;
		case '\u0638':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.z);			break;
		case '\u0637':
			col=ContextCompat.getColor(MovApplication.getAppContext(), R.color.t);			break;
		default:
			col=generateRandomLightColor();
			break;
		}
		return col;
	}

	/**
	 * Averages each channel of white (255) with a random value from 0 to 255, so every channel
	 * lands in 127 to 255 and the result stays light and fully opaque. Example: a draw of 100
	 * gives (255 + 100) / 2 = 177. The generator is seeded with the current millisecond, so calls
	 * within the same millisecond return the same color.
	 */
	private static int generateRandomLightColor() {
		Random rnd=new Random(System.currentTimeMillis());
		int bg=0xFFFFFFFF; // make it white
		int red=(Color.red(bg)+rnd.nextInt(256))/2;
		int green=(Color.green(bg)+rnd.nextInt(256))/2;
		int blue=(Color.blue(bg)+rnd.nextInt(256))/2;

		return Color.rgb(red, green, blue);
	}

	/**
	 * Shortens titles longer than 18 characters to their first 15 plus " ..", which is 18
	 * characters again. A 20-character title becomes 15 + 3 = 18 characters, while titles of 16 to
	 * 18 characters are returned whole. value must not be null.
	 */
	public static String getToolbarTitle_Tab2(String value) {
		return value.length()>18 ? value.substring(0,15)+" .." : value;
	}

	/**
	 * Converts dp to pixels using the screen density, adding 0.5 before the int cast to round to
	 * the nearest pixel. Example: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
	 */
	public static int getDP(int dpValue) {
		float d = MovApplication.getAppContext().getResources().getDisplayMetrics().density;
		return (int)(dpValue * d + 0.5f); // in pixels
	}

	/**
	 * Returns d2 minus d1 in milliseconds using only the time of day. Both dates are rebuilt as
	 * H:m:s strings and parsed onto the same base day, so their calendar dates are ignored. The
	 * result is negative when d2's clock time is earlier: 23:59:00 to 00:01:00 gives 60 000 - 86
	 * 340 000 = -86 280 000. Both times are whole seconds, so any real result is a multiple of
	 * 1000 and cannot be confused with the -1 returned when parsing fails.
	 */
	@SuppressWarnings("deprecation")
	public static long DifferentTimes_Millis(Date d1, Date d2)
	{
		long result=-1; 
		try
		{
		    // 24-hour pattern, since getHours() returns 0-23
		    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");  
		    
		    Date date1 = format.parse(d1.getHours()+":"+d1.getMinutes()+":"+d1.getSeconds());
		    Date date2 = format.parse(d2.getHours()+":"+d2.getMinutes()+":"+d2.getSeconds()); 
		    
		    long difference = date2.getTime()-date1.getTime();
		    result=difference;
		}
		catch(Exception e)
		{}

	    return result;
	}

	public static void OpenURLExternally(String url)
	{
		if(!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// getAppContext is the application when no MainActivity runs, which needs a new task.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MovApplication.getAppContext().startActivity(myIntent);
	}

	/**
	 * Resolves a theme attribute, following references because of the true argument, and returns
	 * the raw data field. That field is the ARGB value when the attribute resolves to a color.
	 */
	public static int getColorFromAttr(Resources.Theme theme, int attr) {
		TypedValue typedvalue = new TypedValue();
		theme.resolveAttribute(attr, typedvalue, true);
		return typedvalue.data;
	}

	/**
	 * Wraps the resolved color in a new ColorDrawable for callers that need a Drawable, such as
	 * action bar backgrounds.
	 */
	public static Drawable getColorDrawableFromAttr(Resources.Theme theme, int attr) {
		return new ColorDrawable(getColorFromAttr(theme, attr));
	}

	/**
	 * Finds a stream's duration by preparing a throwaway muted player and reporting once it
	 * becomes ready. The listener is one static slot that is read only when a probe becomes ready.
	 * So setOnGetDurationListener must be called before getExoVideoDuration, and when probes
	 * overlap, every result goes to whichever listener was set last.
	 */
	public static class GetVideoDuration
	{
		public interface OnGetDurationListener {
			public void OnGetDuration(long duration);
		}
		private static OnGetDurationListener interface_getDuration;

		/**
		 * Builds a muted player on MainActivity.staticContext and prepares it. playWhenReady is
		 * left false, so the player buffers up to ready without playing. The duration arrives
		 * later through the event listener, and the player is released either on ready or on
		 * error. setThrowsWhenUsingWrongThread(false) stops the player from throwing when it is
		 * accessed from a thread other than its own.
		 */
		public static void getExoVideoDuration(final String currentVideo)  {

			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
					new AdaptiveTrackSelection.Factory();

			DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
			final SimpleExoPlayer exoplayer = new SimpleExoPlayer.Builder(MainActivity.staticContext).setTrackSelector(defaultTrackSelector).build(); exoplayer.setThrowsWhenUsingWrongThread(false);

			exoplayer.setVolume(0f);
			MediaSource mediaSource =
					buildMediaSource(Uri.parse(currentVideo));


			exoplayer.addListener(new Player.EventListener() {
				@Override
				public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				}

				@Override
				public void onLoadingChanged(boolean isLoading) {
				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					TagLogger.log("tag", "setup_WebView started Extracted video status = " + playbackState);
					// At STATE_READY the timeline is known, so getDuration gives milliseconds, or
					// C.TIME_UNSET when the stream has no fixed length, such as a live stream.
					// Exceptions thrown by the listener are swallowed by the catch.
					if(playbackState==Player.STATE_READY) {

						if(interface_getDuration!=null) {
							try
							{
								TagLogger.log("tag", "setup_WebView started Extracted video duration = " + exoplayer.getDuration());
								interface_getDuration.OnGetDuration(exoplayer.getDuration());
								exoplayer.release();
							}
							catch(Exception e){}
						}
						// With no listener there is no one to report to, so it is released at once.
						else exoplayer.release();
					}
				}

				@Override
				public void onRepeatModeChanged(int repeatMode) {
				}

				@Override
				public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					// A stream that fails never gets to STATE_READY, so the probe is released here.
					exoplayer.release();
				}

				@Override
				public void onPositionDiscontinuity(int reason) {
				}

				@Override
				public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
				}

				@Override
				public void onSeekProcessed() {
				}
			});
			exoplayer.prepare(mediaSource);
		}


		/**
		 * Picks a media source from the URI's file extension via Util.inferContentType. DASH gets
		 * its own data source factory with a fixed user agent. HLS and every other type use the
		 * app-name user agent with its ExoPlayerLib token replaced. SmoothStreaming has no source
		 * of its own, so like unknown types it falls through to a progressive source.
		 */
		private  static MediaSource buildMediaSource(Uri uri) {
			DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MovApplication.getAppContext(),
					Util.getUserAgent(MovApplication.getAppContext(),
							MovApplication.getAppContext().getString(R.string.app_name)).replace("ExoPlayerLib","Blah")
			);
			int type = Util.inferContentType(uri);
			switch (type) {
				case C.TYPE_DASH:
					TagLogger.log("type", "dash");
					DefaultDataSourceFactory dashDataSourceFactory = new DefaultDataSourceFactory(MovApplication.getAppContext(),
							Util.getUserAgent(MovApplication.getAppContext(), "Mov IPTV"));
					return new DashMediaSource.Factory(
							new DefaultDashChunkSource.Factory(dashDataSourceFactory), dashDataSourceFactory).createMediaSource(uri);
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
			return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		}

		/**
		 * Replaces the single static listener. Passing null makes later probes release the player
		 * without reporting anything.
		 */
		public static void setOnGetDurationListener(OnGetDurationListener getDurationListener)
		{
			interface_getDuration = getDurationListener;
		}
	}

	/**
	 * Reads the duration in milliseconds synchronously from the media's metadata. The path can be
	 * a local file or a network URI, and the header map is empty. Any failure returns 0, including
	 * a missing duration tag that hands null to parseLong. So 0 means the length is unknown, not
	 * that the video is empty.
	 */
	public static long getVideoDuration(String path) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path, new HashMap<String, String>());
			long duration = Long.parseLong(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			retriever.release();
			return duration;
		} catch (Exception ex) {
			return 0;
		}
	}

	public interface OnDownloadResultListener
	{
		public void OnDownloadResult(int downloadResult);
	}
	/**
	 * A single static slot: setting a listener again replaces the previous one.
	 */
	private static OnDownloadResultListener interface_onDownloadResult;

	public static void setOnDownloadResultListener(OnDownloadResultListener onDownloadResult)
	{
		interface_onDownloadResult = onDownloadResult;
	}

	/**
	 * Copies a fixed remote MP4 to a fixed storage path in 5 KB chunks. It uses a 30 second
	 * connect timeout and a 15 second limit per read. Every exception, from connecting through
	 * writing, is swallowed.
	 */
	private void download_SampleVideo(){
		OutputStream output = null;
		try {
			URL link = new URL("https://sample-videos.com/video123/mp4/240/big_buck_bunny_240p_1mb.mp4");

			final URLConnection con = link.openConnection();
			int DOWNLOAD_TIMEOUT_MS=15000;
			con.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
			int CONNECT_TIMEOUT_MS=30000;
			con.setConnectTimeout(CONNECT_TIMEOUT_MS);

			InputStream input = null;
			try {
				input = con.getInputStream();
			} catch (Exception e) {
			}

			BufferedInputStream bufferinstream = new BufferedInputStream(input, 5 * 1024);
			output = new FileOutputStream("/storage/emulated/0/test8/aaa.mp4");

			byte data[] = new byte[5 * 1024];
			int count = 0;
			while ((count = bufferinstream.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			bufferinstream.close();
		}
		catch (Exception e){}
	}

	/**
	 * Reports whether the system UI mode is television. Any exception, such as
	 * MainActivity.staticContext not yet being set, yields false.
	 */
	public static  boolean isRunningOnTV(){
		try {
			UiModeManager uiModeManager = (UiModeManager) MainActivity.staticContext.getSystemService(Context.UI_MODE_SERVICE);
			return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		}
		catch (Exception e) {
			return false; }
	}

}

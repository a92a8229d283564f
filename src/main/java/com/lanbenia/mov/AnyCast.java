/*
 * Connects to non-Chromecast video receivers through Connect SDK and drives playback on the chosen
 * one. The constructor starts discovery for AirPlay, DIAL, Roku, DLNA and webOS devices, filtered
 * to video playback. setDevice or the picker dialog connects a device with this object as its
 * listener. onDeviceReady then sets mDeviceReady, which startCasting and the static controls check
 * before acting. The device, readiness flag and launch session are static, so the static methods
 * act on whichever device the latest instance connected, and DialogCastActivity reads the same
 * state.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.lanbenia.mov.Server.ServerMainService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AnyCast implements ConnectableDeviceListener {

	/**
	 * Static and shared with every caller; null means no device is selected. The constructor and
	 * disSelectDeviceandEndView reset it to null.
	 */
	public static ConnectableDevice mDevice;
	private Activity mActivity;
	private Context applicationContext;

	/**
	 * Set true only in onDeviceReady and false on disconnect, pairing request or connection
	 * failure; the static controls do nothing while it is false.
	 */
	public static boolean mDeviceReady = false;
	/**
	 * Taken from a successful launch; stopControl closes media with it and
	 * disSelectDeviceandEndView closes it.
	 */
	public static LaunchSession mLaunchSession;
	
	/**
	 * Stays 0 until the duration lookup started by startCasting for seekable media reports a
	 * value.
	 */
	public static long castVideoDuration_AnyCast = 0;
	
	/**
	 * The picker's list items are ConnectableDevice objects; a click takes the same path as
	 * setDevice.
	 */
	private AdapterView.OnItemClickListener selectDevice_Listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView listView, View selectedView, int position, long selectedID) {
			mDevice = (ConnectableDevice) listView.getItemAtPosition(position);
			mDevice.addListener(AnyCast.this);
			mDevice.connect();
		}
	};

	public void show_SelectDevice()
	{
		DevicePicker mDevicePicker = new DevicePicker(mActivity);
		// The dialog title is the prompt string while nothing is selected, otherwise the current
		// device's friendly name.
		String name = mDevice == null? MovApplication.getAppContext().getString(R.string.main_anycast_selectdevice) : mDevice.getFriendlyName();
		AlertDialog dialog = mDevicePicker.getPickerDialog(name, selectDevice_Listener);
		
		dialog.show();
	}
	
	/**
	 * The parameter shadows the static field, so this.mDevice writes the shared static; connecting
	 * is asynchronous and readiness arrives later through onDeviceReady.
	 */
	public void setDevice(ConnectableDevice mDevice)
	{
		this.mDevice = mDevice;
		
		this.mDevice.addListener(AnyCast.this);
		this.mDevice.connect();
	}
	
	public void startCasting(final String mediaURL,final String title,final boolean isSeekable,final boolean isOnSessionResumed,final int cursor)
	{
		// JoksActivity.ready is set before the checks below, so it is set even when nothing is
		// cast.
		JoksActivity.ready = 1;
		if (mDevice == null) return;
		// Returns only when the device is neither ready nor connected; a connected but not yet
		// ready device passes here, but the UI-thread block below still needs mDeviceReady before
		// it plays.
		if (!mDeviceReady && !mDevice.isConnected()) return;
		
		// A one-element array lets the anonymous callbacks replace the MediaInfo, as the
		// getMediaInfo callback below does when resuming.
		final MediaInfo[] mediaInfo = {new MediaInfo.Builder(mediaURL, "video/mp4")
				 .setTitle(title)
				.build()};
		
		MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
				public void onSuccess(MediaPlayer.MediaLaunchObject object) 
				{
					mLaunchSession = object.launchSession;
					long seek_continue = 0;
					try
					{
						if(isSeekable)
							seek_continue = ((MainActivity)MainActivity.staticContext).tabFragment3.position_anycast;
						// The resume point backs off 3 seconds: a position of 10 seeks to 7 s, and
						// anything under 3 seeks to 0. A non-seekable stream or any exception
						// leaves it at 0.
						seek_continue = seek_continue >= 3L ? seek_continue-3L : 0;
					}
					catch (Exception ex){}
					
					long msec = seek_continue * 1000L;
					// The seek is sent even when seek_continue is 0, so a non-seekable launch
					// seeks to 0 ms.
					AnyCast.mDevice.getMediaControl().seek(msec, null);
				}
				public void onError(ServiceCommandError error)
				{
				}
		};
			
		((MainActivity)MainActivity.staticContext).runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
		    	
		    	// State is checked again here because the device may disconnect before the UI
		    	// thread runs this block.
		    	if (mDevice != null && mDeviceReady)
		    	{
		    if (!isOnSessionResumed)
		    { try {
		    	
		    	// Cursor and URL are saved before playMedia; the channel and device entries after
		    	// it are written only if playMedia does not throw.
		    	IO_Functions.mPreferences.setPreference_casting_Session_Cursor(cursor);
		    	IO_Functions.mPreferences.setPreference_casting_Session_Url(mediaURL);

		    	
		    	mDevice.getMediaPlayer().playMedia(mediaInfo[0], false, listener);
		    	

		    	IO_Functions.mPreferences.setPreference_Session_Anycast(IO_Functions.nowPlaying_Channel.getID().toString()); 
			    IO_Functions.mPreferences.setPreference_casting_Session_anycast_id(mDevice.getFriendlyName());
			    // Clearing the Chromecast session entry leaves the Connect SDK session as the only
			    // one recorded.
			    IO_Functions.mPreferences.setPreference_Session_Chromecast("");
			    
		    } catch (Exception e) {
		    }
		    }
		    	
		    	}
            }
        });
		
		// When resuming, no playback is started; only the device's current media info replaces
		// mediaInfo[0].
		if (isOnSessionResumed)
		try
		{

			mDevice.getMediaPlayer().getMediaInfo(new MediaPlayer.MediaInfoListener() {
				
				@Override
				public void onSuccess(MediaInfo info) {
					
					mediaInfo[0] = info;
				}
				
				@Override
				public void onError(ServiceCommandError error) {
					
					
				}
			});
		}
		catch (Exception ex){}
		

		// The listener is registered before the lookup is started so that the reported duration
		// reaches castVideoDuration_AnyCast.
		if (isSeekable)
		try
		{
			Functions.GetVideoDuration.setOnGetDurationListener(new Functions.GetVideoDuration.OnGetDurationListener()
			{
				 @Override 
				 public void OnGetDuration(long duration) 
				 {
					 castVideoDuration_AnyCast = duration;
				 }
			});
			
			Functions.GetVideoDuration.getExoVideoDuration(mediaURL);
		}
		catch (Exception ex){
		}
	}

	public AnyCast(Context context,Activity aActivity)
	{

		applicationContext = context;
		mActivity = aActivity;
		// A new instance starts with no device selected, which also clears the static device seen
		// by the static methods.
		mDevice = null;
		
		// init must run before getInstance; the capability filter limits discovered devices to
		// those that can play video.
		DiscoveryManager.init(context);
		
		CapabilityFilter mediaPlayerCapabilityFilter = new CapabilityFilter("MediaPlayer.Play.Video");
		DiscoveryManager.getInstance().setCapabilityFilters(mediaPlayerCapabilityFilter);
		
		// AirPlay is found through Zeroconf and the other four services through SSDP.
		DiscoveryManager.getInstance().registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(DIALService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
		
		DiscoveryManager.getInstance().start(); 
	}
	 public static void setVolume_byPercent(int percent)
	 {
		if (mDevice == null || !mDeviceReady)
			return;
		try {
		// Dividing by 100f gives a float fraction: 50 becomes 0.5 and 33 becomes 0.33.
		mDevice.getVolumeControl().setVolume(percent / 100f, null);
		} catch (Exception ex){}
	 }
	
	@Override
	public void onDeviceReady(ConnectableDevice device) 
	{
		mDeviceReady = true;
		// The server service is told a cast device is ready; the title update is wrapped in try
		// because the fragment's view may not exist yet.
		ServerMainService.TogalServer_From_AnyCast(true);

		((MainActivity)MainActivity.staticContext).changeTab3Background();
		
		try
		{
			TextView tv = ((MainActivity)MainActivity.staticContext).tabFragment3.view.findViewById(R.id.textView_cast_title);
			
			tv.setText(MainActivity.staticContext.getString(R.string.tab3_connected_to) + device.getFriendlyName());
		}
		catch (Exception ex){}
		
	}
	@Override
	public void onDeviceDisconnected(ConnectableDevice device) {

		mDeviceReady = false;
		ServerMainService.TogalServer_From_AnyCast(false);
		// The position is logged, then kept across reloadVideo so local playback can continue from
		// where the cast stopped.
		TagLogger.log("anucast","onDeviceDisconnected = " + ((MainActivity)MainActivity.staticContext).tabFragment3.position_anycast);
	
		
		((MainActivity)MainActivity.staticContext).tabFragment3.continueFromSeek_anycast = true;
		((MainActivity)MainActivity.staticContext).tabFragment3.isOnSwitch = true;
		
		// reloadVideo may change position_anycast, so it is saved first and written back after the
		// reload.
		int pos = ((MainActivity)MainActivity.staticContext).tabFragment3.position_anycast;
		
		((MainActivity)MainActivity.staticContext).tabFragment3.reloadVideo(false);
		((MainActivity)MainActivity.staticContext).tabFragment3.position_anycast = pos;
		
		
		((MainActivity)MainActivity.staticContext).changeTab3Background();
	
		// A cursor of -1 and an empty URL mark that there is no cast session to resume.
		IO_Functions.mPreferences.setPreference_casting_Session_Cursor(-1);
		IO_Functions.mPreferences.setPreference_casting_Session_Url("");

	}
	@Override
	public void onPairingRequired(ConnectableDevice device,
			DeviceService service, DeviceService.PairingType type) {
		

		// Only readiness is cleared; pairing itself is not handled here.
		mDeviceReady = false;
		
	}
	@Override
	public void onCapabilityUpdated(ConnectableDevice device,
			List<String> added, List<String> removed) {
		
	}
	@Override
	public void onConnectionFailed(ConnectableDevice device,
			ServiceCommandError error) {
		
		mDeviceReady = false;

	}

	/**
	 * play, pause and stop each return silently without a ready device and swallow any exception
	 * from the device.
	 */
	public static void playControl()
	{
		if (mDevice == null)
			return;
		if (!mDeviceReady)
			return;
		try
		{
		mDevice.getMediaControl().play(null);
		}
		catch (Exception ex){}
		

	}
	public static void pauseControl()
	{
		if (mDevice == null)
			return;
		if (!mDeviceReady)
			return;

		try	{
		mDevice.getMediaControl().pause(null);
		} catch (Exception ex){}
	}
	public static void stopControl()
	{
		if (mDevice == null)
			return;
		if (!mDeviceReady)
			return;
		try 
		{

		
		// Stop is done by closing the media of the saved launch session.
		mDevice.getMediaPlayer().closeMedia(mLaunchSession, null);
		} catch (Exception ex){	}
	}
	/**
	 * The two session preferences are cleared first, so they are cleared even when no device is
	 * selected; then media is stopped, the session closed, the device disconnected and mDevice
	 * cleared.
	 */
	public static void disSelectDeviceandEndView()
	{

		
		IO_Functions.mPreferences.setPreference_casting_Session_anycast_id("");
		IO_Functions.mPreferences.setPreference_Session_Anycast("");
		if (mDevice == null)
			return;
		
		try
		{

		if (mDevice.getMediaControl() != null)
			mDevice.getMediaControl().stop(null);
		if (mLaunchSession != null)
			mLaunchSession.close(null);

		mDevice.disconnect();
		mDevice = null;
		}
		catch (Exception ex){}
	}
	
	/**
	 * Returns the values of the discovery manager's device map; DialogCastActivity copies them
	 * into a list before using them.
	 */
	public static Collection<ConnectableDevice> getDevices()
	{ return DiscoveryManager.getInstance().getAllDevices().values(); }

	
	private void seek(MediaPlayer.MediaLaunchObject launchObject,ConnectableDevice mDevice,long seconds)
	{
		TimerTask task = new TimerTask() {  
				@Override  
				public void run()  
				{  
				}  
		};
			
			new Timer().schedule(task, 1000);
	}

	/**
	 * Reports the SDK connection state, not mDeviceReady, so it can be true before onDeviceReady
	 * has run.
	 */
	public static boolean isConnected() 
	{
		if (mDevice != null)
			return mDevice.isConnected();
		else
			return false;
	}
	/**
	 * Reads net.dns1 to net.dns4 through reflection on android.os.SystemProperties, drops empty
	 * and repeated entries, and returns the first one, or null when none is set or reflection
	 * fails.
	 */
	private String getDNS()
	{
	     ArrayList<String> dnsList = new ArrayList<String>();

	      try {
	          Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
	          Method method = SystemProperties.getMethod("get", new Class[] { String.class });
	          final String[] netArray = new String[] { "net.dns1", "net.dns2", "net.dns3", "net.dns4" };

	          for (String netName : netArray) {
	              String value = (String) method.invoke(null, netName);

	              if (value != null && !"".equals(value) && !dnsList.contains(value)) {
	            	  dnsList.add(value);
	              }
	          }
	          
	    	  if (dnsList.size() > 0)
	    		  return dnsList.get(0);
	    	  else
	    		  return null;
	    	  
	      } catch (Exception e) {
	          return null;
	      }

	
	}
	private void test()
	{
	}
}

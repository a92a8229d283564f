/*
 * A dialog-style activity that lists cast targets: a Chromecast row driven by the media route
 * button, then one row per Connect SDK device. The list is rebuilt by action_refresh when the
 * dialog opens, when refresh is pressed, on each discovery event and every 3 seconds from a timer.
 * Tapping an unconnected device connects it through MainActivity.mAnyCast, notifies the static
 * listener and closes; tapping the connected one disconnects it and refreshes. onDestroy cancels
 * the timer and removes the discovery listener.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DialogCastActivity extends AppCompatActivity {

	CastContext mCastContext;
	MediaRouteButton mMediaRouteButton;
	
	/**
	 * Static, so one listener serves every instance; device clicks call it without a null check,
	 * so it must be set first.
	 */
	private static OnConnectionListener interface_reload;
	// The dialog's timer and its listener on the shared DiscoveryManager, both released in onDestroy.
	private final Timer timer = new Timer();
	private DiscoveryManagerListener discoverymanagerlistener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Orientation, locale and theme are applied before super.onCreate and setContentView so
		// the layout inflates with them.
		setup_Locale();
		setTheme(MainActivity.mThemeID);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_cast);

		this.setFinishOnTouchOutside(true);
		
		try
		{
		if (getIntent().getBooleanExtra("onstart", false))
		{
			// Started with "onstart", the dialog stays invisible. It finishes after 4000 ms, and
			// the timer would call finish every 99999 ms after that until onDestroy cancels it.
			findViewById(R.id.layout_main).setAlpha(0f);
			timer.schedule(new TimerTask() {
	
				@Override
				public void run() {
		
					finish();
				}
			}, 4000,99999);
		}
		}
		catch (Exception ex){}
		
		setup_Views();
		setup_AnyCast();
		action_refresh();
		setup_RefreshTimer();
	}
	private void setup_Locale()
	{
		try
		{
			// Copies MainActivity's orientation; a failure leaves the default.
			setRequestedOrientation(MainActivity.currentRotation);
		}
		catch (Exception ex)
		{
		}
		
		int temp = 0;
		// The locale at the same index in localeCodes is applied. If no language matches, the
		// configuration is left unchanged.
		while (temp < LanguageButton.language_count)
		{
		    if (MainActivity.language.equals(LanguageButton.textLanguagesValue[temp]))
		    {
		        Resources res       = getResources();
		        DisplayMetrics dm   = res.getDisplayMetrics();
		        Configuration conf  = res.getConfiguration();
		        conf.setLocale(new Locale(LanguageButton.localeCodes[temp].toLowerCase()));
		        
		        res.updateConfiguration(conf, dm);
		        break;
		    }
		    
		    temp++;
		}
		
	}
	/**
	 * Setup views for the activity.
	 */
	private void setup_Views()
	{
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				action_refresh();
				
				// Each press goes 360 degrees back from the current angle, for example 0 to -360
				// to -720, so every press animates one full turn.
				float rotation = v.getRotation() - 360f;
				v.animate()
		        	.rotation(rotation)
		        	.setInterpolator(new AccelerateDecelerateInterpolator());   
			}
		});
		
		mMediaRouteButton = findViewById(R.id.media_route_button);
		CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),mMediaRouteButton);
		
		try
		{
		// If the shared cast context cannot be obtained, mCastContext stays null and the dialog
		// still opens.
		mCastContext = CastContext.getSharedInstance(MainActivity.staticContext);
		}
		catch (Exception ex){}
		
		findViewById(R.id.layout_chromecast).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Tapping the Chromecast row forwards the click to the route button, which opens
				// the cast dialog.
				mMediaRouteButton.performClick();
			}
		});
		
		
	}
	/**
	 * Layout rule: child 0 is the Chromecast row; device k uses the row at index 2k+2, a
	 * LinearLayout with a TextView at 0 and an ImageView at 1, and the view at 2k+1 is shown with
	 * it.
	 */
	private void action_refresh()
	{
		
		final LinearLayout layout_container = findViewById(R.id.layout_container);
		
		boolean isChromecastAvailable = isChromecastDevicesAvailables();
		boolean isEmpty = true;
		
		if (isChromecastAvailable)
		{
			layout_container.getChildAt(0).setVisibility(View.VISIBLE);
			isEmpty = false;
		}
		else
		{
			layout_container.getChildAt(0).setVisibility(View.GONE);
			isEmpty = true;
		}
		// Every child after index 0 is hidden; each even-index row shows the connected icon only
		// if its text matches the connected device's friendly name.
		int temp = 1; while (temp < layout_container.getChildCount())
		{
			if (layout_container.getChildAt(temp).getVisibility() == View.VISIBLE)
				layout_container.getChildAt(temp).setVisibility(View.GONE);
				
			if (temp%2 == 0)
			{
				if (AnyCast.mDevice != null && AnyCast.isConnected() && AnyCast.mDevice.getFriendlyName().equals(  ((TextView)((LinearLayout)layout_container.getChildAt(temp)).getChildAt(0)).getText().toString()  ))
				{
					((ImageView)((LinearLayout)layout_container.getChildAt(temp)).getChildAt(1)).setImageResource(R.drawable.icon_anycast_connected);
				}
				else
					((ImageView)((LinearLayout)layout_container.getChildAt(temp)).getChildAt(1)).setImageResource(R.drawable.icon_anycast);

			}
			temp++;
		}
		
		ArrayList<ConnectableDevice> lastOnscreenDevices = new ArrayList<>(AnyCast.getDevices());
		final ArrayList<ConnectableDevice> updatedOnscreenDevices = new ArrayList<>();
		

		// Device rows start at 2 and advance by 2: the third device shown goes to index 6, with
		// its companion view at 5.
		temp = 2;
		for (ConnectableDevice connectableDevice : lastOnscreenDevices)
		{
			TagLogger.log("cast_tag", connectableDevice.getConnectedServiceNames() + " | " + connectableDevice.getConnectedServiceNames());
			// Devices with this model name get no row, so updatedOnscreenDevices stays in the same
			// order as the rows.
			if (connectableDevice.getModelName().equals("Eureka Dongle"))
				continue;
			
			updatedOnscreenDevices.add(connectableDevice);
			// The layout must hold enough row pairs for all listed devices, since getChildAt is
			// used without a bound check.
			layout_container.getChildAt(temp-1).setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout)layout_container.getChildAt(temp);
			((TextView)layout.getChildAt(0)).setText(connectableDevice.getFriendlyName());
			layout.setVisibility(View.VISIBLE);
			
			isEmpty = false;
			temp+=2;
			
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The clicked row is found by scanning even indices; temp/2-1 turns an index
					// back into a list position, so index 4 is device 1.
					int temp = 2; while(temp < layout_container.getChildCount()-1)
					{
						if (layout_container.getChildAt(temp) == v)
						{
							
							// Disconnecting keeps the dialog open for another choice; connecting
							// reports the current isConnected value and closes.
							if (AnyCast.mDevice != null && AnyCast.isConnected() && AnyCast.mDevice.getFriendlyName().equals( updatedOnscreenDevices.get(temp/2-1).getFriendlyName()) )
							{
								AnyCast.disSelectDeviceandEndView();
								action_refresh();
								interface_reload.OnConnection(AnyCast.isConnected());
							}
							else
							{
								log(String.valueOf(temp) + " = " + String.valueOf(temp/2-1) + " = " + updatedOnscreenDevices.get(temp/2-1).getFriendlyName());
								MainActivity.mAnyCast.setDevice(updatedOnscreenDevices.get(temp/2-1));
								interface_reload.OnConnection(AnyCast.isConnected());
								finish();
							}
							break;
						}
						temp+=2;
					}
				}
			};
			layout.setOnClickListener(listener);
			
		}
		// INVISIBLE keeps the empty-text space in the layout, unlike GONE.
		findViewById(R.id.textView_empty).setVisibility( isEmpty? View.VISIBLE:View.INVISIBLE );
	}
	private void setup_RefreshTimer() 
	{
		TimerTask task = new TimerTask() {  
				@Override  
			    public void run() {  
					
			      		// TimerTask runs on the timer thread, so the refresh that touches views is
			      		// moved to the UI thread.
			      		runOnUiThread(new Runnable() {
						    @Override
						    public void run() 
						    {
						    	action_refresh();
						    }});

		            
		              }};

		LinearLayout layout_container = findViewById(R.id.layout_container);
		View child = layout_container.getChildAt(0);
		
		child.post(new Runnable()
        { 
            @Override 
            public void run()  
            { 

            	// First refresh after 1000 ms, then every 3000 ms on the same timer that the
            	// onstart finish task uses, so one cancel stops both.
            	timer.schedule(task,1000,3000);

            } 
        });

		
	}
	private void setup_AnyCast()
	{
		// Each discovery event, including a failure, rebuilds the list.
		discoverymanagerlistener = new DiscoveryManagerListener()
		{

			@Override
			public void onDeviceAdded(DiscoveryManager discoveryManager,ConnectableDevice connectableDevice)
			{
				action_refresh();
			}
			@Override
			public void onDeviceUpdated(DiscoveryManager discoveryManager,ConnectableDevice connectableDevice)
			{
				action_refresh();
			}
			@Override
			public void onDeviceRemoved(DiscoveryManager discoveryManager,ConnectableDevice connectableDevice)
			{
				action_refresh();
			}
			@Override
			public void onDiscoveryFailed(
					DiscoveryManager discoveryManager,
					ServiceCommandError servicecommanderror) 
			{
				action_refresh();
			}
		};
		DiscoveryManager.getInstance().addListener(discoverymanagerlistener);
	}
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		// Removing the listener keeps the shared DiscoveryManager from calling into a destroyed
		// activity.
		DiscoveryManager.getInstance().removeListener(discoverymanagerlistener);
		super.onDestroy();
	}
	public interface OnConnectionListener 
    {
        public abstract void OnConnection(boolean isConnected) ;
    }
	public static void setOnConnectionListener(OnConnectionListener listener)
    {
    	interface_reload = listener;
    }
	private boolean isChromecastDevicesAvailables()
	{
		// Counts media routes whose extras hold a CastDevice; one such route is enough to return
		// true.
		List<MediaRouter.RouteInfo> RouteInfos = MediaRouter.getInstance(MovApplication.getAppContext()).getRoutes();
		List<CastDevice> CastDevices = new ArrayList<CastDevice>();
		for (MediaRouter.RouteInfo RouteInfo : RouteInfos)
		{
			CastDevice castDevice = CastDevice.getFromBundle(RouteInfo.getExtras());
			
			if (castDevice != null)
				CastDevices.add(castDevice);
			
		}
		if (CastDevices.size() > 0)	return true;
		else 						return false;
	}
	private void log(String s) {
		TagLogger.log("DialogCastActivity", s);

	}
}

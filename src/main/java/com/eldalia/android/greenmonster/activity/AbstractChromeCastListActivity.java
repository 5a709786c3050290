/*
 * Base activity for cast-enabled screens. onCreate checks Play Services and builds a media route
 * selector for the cast app ID. From Android 2.3 up it also prepares the shared VideoCastManager,
 * a listener and a session reconnect. onCreateOptionsMenu then attaches that selector to the
 * menu's route button, so it depends on onCreate having run first, which the activity lifecycle
 * ensures. onResume and onPause work as a pair: one adds the listener and raises the manager's UI
 * counter, the other removes it and lowers the counter. Subclasses supply the share action through
 * handleActionBarButtonClicked and choose whether it shows through showShareButton.
 */
package com.eldalia.android.greenmonster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;

public abstract class AbstractChromeCastListActivity extends ActionBarActivity
		implements AdapterView.OnItemClickListener {

	protected static EurekaManager em;
	protected TypefaceSpan gothamMedium;

	protected int mRouteCount = 0;
	private MediaRouter mMediaRouter;
	private MediaRouteSelector mMediaRouteSelector;
	public VideoCastManager mVideoCastManager;
	/**
	 * Preference key read on every onResume; a missing value counts as false.
	 */
	public static String PARAM_ENABLE_PUSH_NOTIFICATION = "enable_push_notification";
	public boolean enablePushNotifications = false;
	private IVideoCastConsumer mCastConsumer;
	
	protected CastDevice mDevice;

	protected static final String TAG = "EurekaActivity";
	protected static final String USERAGENT = "1/test";
	protected SeekBar mVolumeSlider;
	protected Runnable mRefreshRunnable;
	protected Handler mHandler;
	public boolean _foundMediaButton = false;
	public MiniController mMini;
	protected SeekBar reid;
	
	protected Thread myThread=null;
	public MenuItem mediaRouteMenuItem;
	
	protected MediaRouter.RouteInfo mCurrentRoute;

	protected Menu optionsMenu;
	/**
	 * Read only while the menu is being built, so a later change shows only once the menu is
	 * created again.
	 */
	protected boolean showShareButton = false;
	/**
	 * Called from onOptionsItemSelected when the share item is picked.
	 */
	protected abstract void handleActionBarButtonClicked();
	
	

    public boolean onCreateOptionsMenu(Menu menu) {
  
        
		getMenuInflater().inflate(R.menu.menu, menu);

        mVideoCastManager = ShowApplication.getVideoCastManager(this);
        
        optionsMenu = menu;

        // The route item's action provider gets the selector built in onCreate, so only routes in
        // the app's cast category are offered.
        MenuItem mediaRouteMenuItem = optionsMenu.findItem(R.id.media_route_menu_item);
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider)MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
		
		MenuItem item = optionsMenu.findItem(R.id.action_share);
		item.setVisible(showShareButton);
		
        return super.onCreateOptionsMenu(optionsMenu);
    }

    
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the share and settings items handled here; any other item goes to the
        // superclass, and its answer is returned.
        boolean retValue = true;
        // handle item selection
        if (item.getItemId() == R.id.action_share) {
            handleActionBarButtonClicked();
        } else if (item.getItemId()==R.id.action_settings) {
    		Intent i = new Intent(this, UserSettingActivity.class);
    		startActivity(i);
        	
        } else {
        	retValue = super.onOptionsItemSelected(item);
        }
        
        return retValue;
    }
    
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		BaseCastManager.checkGooglePlaySevices(this);
		mMediaRouter = MediaRouter.getInstance(getApplicationContext());
		// Limits route discovery to receivers that support the cast category for the app ID in
		// R.string.app_id.
		mMediaRouteSelector = new MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id)))
        .build();
		
    	em = EurekaManager.getInstance();

    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {  // 2.3

    		mHandler = new Handler();
    		mVideoCastManager = ShowApplication.getVideoCastManager(this);
    		mVideoCastManager.setStopOnDisconnect(true);
    		// Only onConnectionSuspended acts, by logging the cause; the other overrides leave
    		// their events ignored.
    		mCastConsumer = new VideoCastConsumerImpl(){

				@Override
				public void onFailed(int resourceId, int statusCode) {
		
				}
		
				@Override
				public void onConnectionSuspended(int cause) {                
					Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);
				}
		
				@Override
				public void onConnectivityRecovered() {
		
				}
		
				@Override
				public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
				
				}
    	};
			mVideoCastManager.reconnectSessionIfPossible(this, false);
    	}
	}

	@Override
	protected void onDestroy() {
    	super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Guarded so that pausing does nothing to the cast manager when none was obtained.
		if (mVideoCastManager != null) {
			mVideoCastManager.removeVideoCastConsumer(mCastConsumer);
			mVideoCastManager.decrementUiCounter();
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    	
        // Re-read on each resume, so a changed preference takes effect on returning to this
        // screen.
        enablePushNotifications = prefs.getBoolean(PARAM_ENABLE_PUSH_NOTIFICATION, false);
        Log.i (TAG, "Enable Push Notifications: "+String.valueOf(enablePushNotifications));

		ShowApplication.getInstance();
		// Fetched again on each resume instead of relying on the instance from onCreate.
		mVideoCastManager = ShowApplication.getVideoCastManager(this);
		  
	    if (mVideoCastManager != null) {
	   	 // Each resume adds the consumer and bumps the UI counter; onPause removes and decrements.
	   	 mVideoCastManager.addVideoCastConsumer(mCastConsumer);
	   	 mVideoCastManager.incrementUiCounter();
	   	 
    	}
 
    }
    
	
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

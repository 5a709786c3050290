/*
 * Shows a status screen that appears over the lock screen and dismisses the keyguard, then runs a
 * background loop that hands a status update to the UI thread every 1.5 seconds. onCreate sets the
 * window flags and inflates the layout, reads the selected cast device from EurekaManager, and
 * starts the loop. onDestroy ends the loop by setting the volatile flag that the loop thread
 * checks.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.util.DrawableManager;
import com.eldalia.android.greenmonster.view.TappableSurfaceView;

public class LockScreenActivity  extends Activity {
	private static final String TAG = "EurekaActivity";
	private static final String KEY_PLAY = "EurekaPlay";
	private static final String KEY_PAUSE = "EurekaPause";
	private static final String CHROMEKEY_APP_NAME = "YOUR_CAST_APP_ID";
    private static final String LOG_TAG = PlayerActivity.class.getSimpleName();
    private static final int MAX_VOLUME_VALUE = 15;
    private static boolean enableCastMode = false;
    private static String _video_url;
    private static boolean _isNewVideo= true;
    /**
     * Volatile because onDestroy writes it on the UI thread and statusRunner reads it on its own
     * thread; without it the loop might never see the change and keep running.
     */
    private volatile boolean _stopThread= false;
    private static boolean _flingToChromeKey=false;
    private static boolean _castStarted=false;
    private static boolean _finished = false;
	
    /** Object for managing inter-communications between castdevice and client */
	private EurekaManager em;

	private final String MYRECEIVER = "http://media-host.example/receiver/player"; 
	private static final String HOST = "http://media-host.example/receiver/player";

	private static String USERAGENT;

	// MediaRouter
    private CastDevice mDevice;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.RouteInfo mCurrentRoute;
    private MediaRouter.Callback mMediaRouterCallback;
    private MediaRouteButton _flingButton;
    private MediaRouteButton _flingButtonCastDisabled;
	private TextView _cast_mode_fling_text;
    
    private SurfaceHolder _holder;
	private TappableSurfaceView _surface;
    private MediaPlayer _player;
	private ImageView _video_placeholder;
	private RelativeLayout _video_placeholder_background;
	private DrawableManager _drawableManager;
	private AudioManager am;
	private FrameLayout _root;
	private ProgressBar _loading;
	private View _bottomPanel;
	private Button _stateButton;
	private SeekBar _seekbar;
	private TextView _progress;
	private TextView _title;
	private Episode.Qualities _quality;
	private Runnable _clockTickRunnable;
	private double _currentPosition = 0.0;
	private double _currentCachedPosition = 0.0;
	private int _width = 0;
	private int _height = 0;
	
	boolean _buffering = false;
	
	private long _lastActionTime = 0;
	private boolean _isSeeking = false;
	private boolean _prepared = false;
	private boolean _isPaused = false;
	private boolean _started = false;
	private boolean _idle = true;
	private boolean _surfaceAvailable = false;
	private boolean _hasAudioFocus = false;
	
	private BroadcastReceiver receiver;
	private Intent _errorIntent = null;

    private Thread.UncaughtExceptionHandler _originalUncaughtExceptionHandler = null;

	private TextView statusText;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "starting on Create LockScreen");
        // Must come before setContentView below, since Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Show above the lock screen and dismiss the keyguard
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.lockscreen_activity);
        
        statusText = (TextView) findViewById(R.id.statusText);
        statusText.setText("Hello");
        // Get Casting Selection in chromecast
        EurekaManager.getInstance();
        
        mDevice = EurekaManager.getSelectedCastDevice();
		// The status loop ends when _stopThread turns true, which onDestroy sets.
		new Thread(new statusRunner()).start();
	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop thread is not interrupted, so it stops only after its current sleep of up to
        // 1500 ms ends and it checks the flag again.
        _stopThread = true;
    }
	/**
	 * Called from the statusRunner thread; runOnUiThread queues the runnable on the main thread
	 * (or runs it at once if already there), so any view change made here must go inside run().
	 */
	public void updateStatus(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * A non-static inner class, so it reads the activity's _stopThread field directly on every
	 * pass of the loop.
	 */
	class statusRunner implements Runnable {
	    @Override
	    public void run() {
	    	while(!_stopThread){
	       	// Any exception, including InterruptedException from sleep, is caught and dropped, so
	       	// only _stopThread can end the loop.
	       	try
	    	{
	        	updateStatus();
	            Thread.sleep(1500);
	    	} catch (Exception e) {
	    	}
	    	}
	    }
	};
	
	
	
}

/*
 * Full-screen cast playback screen built on the base cast activity. onCreate inflates the layout,
 * requests music audio focus and installs a crash-logging exception handler. It also wires the
 * seek bar, title and play/pause text, starts a background load of the medium image and registers
 * a receiver for play and pause broadcasts. onResume reads the media URL from the launching intent
 * and leaves at once when Wi-Fi is off; otherwise it starts a status loop that reposts itself
 * every 800 ms. A second background task fetches the mini image and builds a notification: tapping
 * it reopens this activity and its buttons send those broadcasts.
 */
package com.eldalia.android.greenmonster.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.util.DrawableManager;

public class ChromeCastActivity extends AbstractChromeCastListActivity
	implements SeekBar.OnSeekBarChangeListener,AudioManager.OnAudioFocusChangeListener {


	private SeekBar _seekbar;
	private TextView _title;
	private TextView _progress;
	private TextView _cast_mode_fling_text;
	private ProgressBar _loading;
	private RelativeLayout _video_placeholder_background;
	private ImageView _video_placeholder;
	private View _bottomPanel;
	private double _currentPosition = 0;
	/**
	 * Follows the seek bar's progress through onProgressChanged; it and _currentPosition are reset
	 * to zero when a video ends.
	 */
	private double _currentCachedPosition = 0;
	private Episode.Qualities _quality;
	private FrameLayout _root;
	private MediaRouteButton _flingButton;
	private EurekaManager em;
	private DrawableManager _drawableManager;
	private BroadcastReceiver receiver;
	private AudioManager am;
	private WifiManager wifi;
	
	/**
	 * Broadcast actions shared by the notification's buttons and the receiver registered in
	 * setupEureka.
	 */
	private static final String KEY_PLAY = "EurekaPlay";
	private static final String KEY_PAUSE = "EurekaPause";
	

	private boolean _hasAudioFocus=false;

	boolean _buffering = false;
	private boolean _isSeeking = false;
	private boolean _isNewVideo = true;
	private boolean _startingSession = false;
	private boolean _finished = false;
	private boolean _fromNotification = false;
	private boolean _seekBarMaxIsSet = false;
	private boolean _shouldReconnect = false;
	
	private static final String TAG = "EurekaActivity";
	
	/**
	 * Extra keys written into the notification's reopen intent; PARAM_MEDIA_URL matches the "url"
	 * extra read in onResume.
	 */
	public static final String PARAM_QUALITY = "quality";
	public static final String PARAM_IMAGE_URL_MEDIUM = "image_url_medium";
	public static final String PARAM_IMAGE_URL_MINI = "image_url_mini";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_END_INDEX = "endIndex";
	public static final String PARAM_START_INDEX = "startIndex";
	public static final String PARAM_SHOW_NAME = "show_name";
	public static final String PARAM_MEDIA_URL = "url";

	public static final String PARAM_FROM_NOTIFICATION = "from_notification";
	private static final int MAX_VOLUME_VALUE = 15;
	public static final int END_INDEX_UNSPECIFIED = -1;
	public static final int PROGRESS_INCREMENT = 5;
	public static final int SCREEN_CHECK_FREQ_MSEC = 1000;
	public static final int IDLE_TIME_MSEC = 3000;

	private static final String LOG_TAG = PlayerActivity.class.getSimpleName();
	private boolean attachingToChannel = false;

	private double timeA= 0;
	private double timeB=0;

	private Thread.UncaughtExceptionHandler _originalUncaughtExceptionHandler = null;
	/**
	 * Static, so every instance of this activity in the process shares one URL.
	 */
	private static String _video_url;
	private static String title;

	@Override
	public void handleActionBarButtonClicked() {

	}

	
	/**
	 * Sets both positions to zero and passes 0.0 to em.setCurrentPosition; that zero pair is
	 * exactly what isLoading reports as loading.
	 */
	private void handleVideoEnded() {
		_currentCachedPosition = 0;
		_currentPosition = 0;
		em.setCurrentPosition(0.0);

	}
	

	/**
	 *  Dims the placeholder image and registers the receiver for the notification's play and pause actions.
	 */
	protected void setupEureka() {
		try {
			// ImageView.setAlpha(float) does not exist before API 11. There the NoSuchMethodError
			// is swallowed and the image stays fully opaque.
			_video_placeholder.setAlpha((float)0.55);
		} catch (NoSuchMethodError nsme) {
		}

   		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(KEY_PLAY);
    	intentFilter.addAction(KEY_PAUSE);
	    receiver = new BroadcastReceiver() {
	       @Override
	       public void onReceive(Context context, Intent intent) {
	           // The action is not inspected, so a play or a pause broadcast has the same effect
	           // here: em.setCastModeEnabled(true).
	           em.setCastModeEnabled(true);
	       }
	    };
    	this.registerReceiver(receiver,intentFilter);

    
	}



	public boolean isLoading(double cachedPosition, double position) {
		// True only when both values are exactly zero: (0, 0) gives true, while (0, 5) and (3, 3)
		// give false.
		if ((cachedPosition == position) && (cachedPosition ==0)) {
			return true;
		} else {
			return false;
		}
	}



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		// Finish if the layout fails to inflate
		try {
			this.setContentView(R.layout.chromecast);
		} catch (InflateException e) {
			Log.i(TAG, "error inflating view");
			finish();
		}

		super.onCreate(icicle);
		Log.i(TAG, "ONCREATE chromecast activity");
		em.stopRemoteControlClient=false;
		
		this.wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		this.am = (AudioManager)getSystemService(AUDIO_SERVICE);
		int audioRequestResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		 // _hasAudioFocus is set only on a granted request, and onDestroy abandons focus only in
		 // that case.
		 if(audioRequestResult==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		 {
			 _hasAudioFocus=true;
		 }
		
		
		// Saved so the crash handler and onDestroy can put the previous handler back.
		_originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler logs the crash with a visible banner, restores the previous handler and then
		// passes the exception on to it.
		Thread.setDefaultUncaughtExceptionHandler (
				new Thread.UncaughtExceptionHandler() {
					public void uncaughtException (
							Thread thread,
							Throwable ex
							) {
						for ( int i = 0;
								i < 5;
								i++ ) {
							Log.e (
									LOG_TAG,
									"%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"
									);
						}
						Log.e (
								LOG_TAG,
								" %%%%%% BLOOEY %%%%%%% ",
								ex
								);
						for ( int i = 0;
								i < 5;
								i++ ) {
							Log.e (
									LOG_TAG,
									"%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"
									);
						}
						Thread.setDefaultUncaughtExceptionHandler (
								_originalUncaughtExceptionHandler 
								);
						if (_originalUncaughtExceptionHandler != null) {
							_originalUncaughtExceptionHandler.uncaughtException(thread, ex);
						}

					};

				}
				);
		// With no stored quality, HD720P30 is used. valueOf then needs the stored string to match
		// an enum constant name exactly, or it throws IllegalArgumentException.
		if ( em.param_quality == null ) {
			em.param_quality = Episode.Qualities.HD720P30.toString();
		}

		_quality = Episode.Qualities.valueOf(em.param_quality);
		_root = (FrameLayout) this.findViewById(R.id.root);
		_root.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				onTap(null);

				// Returning false leaves the touch unconsumed; each touch on the root shows the
				// bottom panel again.
				return false;
			}
		});
		_bottomPanel = this.findViewById(R.id.bottom_panel);
		
		_video_placeholder_background = (RelativeLayout) this.findViewById(R.id.video_placeholder_background);
		_video_placeholder = (ImageView) this.findViewById(R.id.video_placeholder);
	
	
		
		// Loads the medium image off the UI thread; the task ignores its string argument.
		new setupMainImageTask().execute("");
		
		_seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		// Arrow-key presses move the seek bar by five units.
		_seekbar.setKeyProgressIncrement(PROGRESS_INCREMENT);
		_seekbar.setOnSeekBarChangeListener(this);

        Typeface gothamBold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.gotham_bold));
        
        _title = (TextView) this.findViewById(R.id.title);
        _cast_mode_fling_text = (TextView) this.findViewById(R.id.cast_mode_fling_text);
        // getDimension returns pixels, so the size is set in pixels.
        _cast_mode_fling_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_p));
        _cast_mode_fling_text.setTypeface(gothamBold);
        _cast_mode_fling_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onStateButtonPress();
				
			}
		});

        _title.setTypeface(gothamBold);
        _title.setText(em.param_title);
        _progress = (TextView) this.findViewById(R.id.progress);
        
        
        _progress.setTypeface(gothamBold);
        
        _loading = (ProgressBar) this.findViewById(R.id.loading);
		_flingButton = (MediaRouteButton) this.findViewById(R.id.fling_button);
		
		setupEureka();

	}	

	@Override
	protected void onResume() {
		super.onResume();
		EurekaManager.getInstance();
		_video_url = "";
		_video_url = getIntent().getExtras().getString("url");
		// A URL that differs from the one em last stored marks a new video; the new URL is then
		// stored for the next comparison.
		_isNewVideo = !_video_url.equals(em.getCurrentVideoUrl());
		em.setCurrentVideoUrl(_video_url);
		Log.i(TAG,"is New Video: " + _isNewVideo);
		mDevice = em.getSelectedCastDevice();
		Log.i(TAG,"chromecast on resume: is mDevice null: " + String.valueOf(mDevice==null));
		_flingButton.setVisibility(View.VISIBLE);
		// Without Wi-Fi the positions are reset and the activity closes before the refresh loop or
		// the panel setup run.
		if(!wifi.isWifiEnabled()) {
			Log.i(TAG,"no wifi detected finish.");
			handleVideoEnded();
			finish();
			return;
		}
		_flingButton.bringToFront();
		
		_video_placeholder.setVisibility(View.VISIBLE);
		
        mHandler = new Handler();
        // Each run calls updateStatus and reposts itself 800 ms later; the direct run() call below
        // starts the cycle at once.
        mRefreshRunnable = new Runnable() {

			@Override
            public void run() {
            	updateStatus();
                mHandler.postDelayed(mRefreshRunnable, 800);
            }
        };
        mRefreshRunnable.run();
        attachingToChannel = false;
        _bottomPanel.setVisibility(View.VISIBLE);

	}

	public void updateStatus() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		
	}

	@Override
	protected void onStart() {

		super.onStart();

		Log.i(LOG_TAG, "onStart");
		FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onDestroy() {
		

		super.onDestroy();
		
		if(_hasAudioFocus) {
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(this);
		}
		
		_drawableManager = null;
		// Restores the handler saved in onCreate, replacing the crash-logging one.
		Thread.setDefaultUncaughtExceptionHandler (
				_originalUncaughtExceptionHandler 
				);
		// The receiver is unregistered and stopRemoteControlClient is set only when the
		// placeholder holds a drawable. Clearing the drawable's callback drops its reference back
		// to the view.
		if (_video_placeholder.getDrawable() != null) {
			_video_placeholder.getDrawable().setCallback(null);

			try {
			
				
				Log.i(TAG,"UNREGISTERED RECEIVER");
				em.stopRemoteControlClient=true;
				unregisterReceiver(this.receiver);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(TAG, "KEYCODE: " + keyCode);
		// The icon shows the action now available: after play it shows pause, after pause it shows
		// play. The key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			_cast_mode_fling_text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hover_pause,0,0);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			_cast_mode_fling_text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hover_play,0,0);
		}
		return super.onKeyDown(keyCode, event);
	}


	public void onTap(MotionEvent e) {
		_bottomPanel.setVisibility(View.VISIBLE);
	}


	public void onStopTrackingTouch(SeekBar seekBar) {

		int requestedPos = _seekbar.getProgress();
		Log.i(TAG,"Stopping tracking");
		// Ends the seeking state begun in onStartTrackingTouch.
		_isSeeking=false;
	}

	public void onAudioFocusChange(int focusChange) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.i(TAG,"Starting to start tracking");
		_isSeeking = true;
		
	}


	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Called for user drags and programmatic changes alike, so every progress value is stored.
		_currentCachedPosition = progress;
	
	}


	private void onStateButtonPress() {
	}




	
	public void onNewIntent(Intent i)  
	{        
		// Reached when the notification intent targets a running instance. Only flags are set, and
		// because setIntent is not called, getIntent() still returns the earlier intent.
		Log.i(TAG, "NewIntent is called");
		_startingSession = true;
    	_fromNotification = true;
    	_shouldReconnect = true;
		
	}

	
	
	
	
	
	private void buildNotification(Bitmap bitmap) {
		// A failed image fetch passes null, and then no notification is posted.
		if(bitmap == null) return;
Intent intent = new Intent();
Bundle b = new Bundle();
b.putString(PARAM_QUALITY, em.param_quality);
b.putString(PARAM_IMAGE_URL_MEDIUM, em.param_image_url_medium);
b.putString(PARAM_IMAGE_URL_MINI, em.param_image_url_mini);
b.putString(PARAM_TITLE, em.param_title);
b.putString(PARAM_END_INDEX, getIntent().getExtras().getString(PARAM_END_INDEX));
b.putString(PARAM_START_INDEX, getIntent().getExtras().getString(PARAM_START_INDEX));
b.putString(PARAM_SHOW_NAME, em.param_show_name);
b.putString(PARAM_MEDIA_URL, _video_url);
b.putBoolean(PARAM_FROM_NOTIFICATION, true);
intent.putExtras(b);
intent.setClass(ChromeCastActivity.this, ChromeCastActivity.class);
// CLEAR_TOP with SINGLE_TOP reuses an instance already at the top and delivers onNewIntent to it
// instead of creating another.
intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
// FLAG_CANCEL_CURRENT drops any earlier matching pending intent, so the extras built here replace
// the old ones.
PendingIntent contentIntent = PendingIntent
.getActivity (
				this,
				0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT
				);  


// broadcasts for the notification's play and pause actions
Intent playIntent = new Intent(KEY_PLAY);
// Both broadcasts use request code 0 but different actions, so they stay separate pending intents.
PendingIntent playPending = PendingIntent.getBroadcast(this, 0, playIntent ,PendingIntent.FLAG_UPDATE_CURRENT);
Intent pauseIntent = new Intent(KEY_PAUSE);
PendingIntent pausePending = PendingIntent.getBroadcast(this, 0, pauseIntent ,PendingIntent.FLAG_UPDATE_CURRENT);
String contentTitle = em.param_title;
if ( _drawableManager == null ) {
			_drawableManager = new DrawableManager();
		} 


// Running out of memory or hitting missing platform classes or methods is logged, and the
// notification is skipped.
try {
	// Built only when the SDK level is above ICE_CREAM_SANDWICH; on other versions no notification
	// is posted.
	if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
		Notification.Builder builder = new Notification.Builder(this)
		.setContentText("Now playing in "+mDevice.getFriendlyName())
		.setSmallIcon(R.drawable.icon)
		.addAction(R.drawable.video_pause_notification,"",pausePending)
		.addAction(R.drawable.video_play_notification,"",playPending)
		.setContentTitle(contentTitle)
		.setContentIntent(contentIntent)
		.setSubText("Now playing in "+mDevice.getFriendlyName())
		.setLargeIcon(bitmap);
	builder.setContentIntent(contentIntent);


		// Posted with id 0, so each new notification from here replaces the previous one.
		Notification notification=new Notification.BigTextStyle(builder).build();
	((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
	}
} catch(OutOfMemoryError oome ) {

			Log.i(TAG,"Out of memory");
		} catch(NoClassDefFoundError ncdfe) {
			Log.i(TAG,"Can't handle notifications");

		} catch(NoSuchMethodError nsme) {
			Log.i(TAG,"Can't handle notifications");

		}

	}



	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	
	private class setupMainImageTask extends AsyncTask<String, Void, Bitmap>{
		protected Bitmap doInBackground(String... params) {
		 Bitmap bitmap=null;
		// The drawable manager is created on first use, here on the background thread.
		if ( _drawableManager == null ) {
			_drawableManager = new DrawableManager();
		}
				try {
			// A null drawable makes getBitmap throw NullPointerException; it is caught, so the
			// task returns null.
			bitmap = ((BitmapDrawable)_drawableManager.fetchDrawable(em.param_image_url_medium)).getBitmap();

				} catch (NullPointerException npe) {

					Log.i(TAG,"Failure to get image");
				}
			
			
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result keeps the current placeholder image.
			if(result != null) {
				_video_placeholder.setImageBitmap(result);
			}
		}

	}
	
 	private class setupNotificationTask extends AsyncTask<String, Void, Bitmap>{
		protected Bitmap doInBackground(String... params) {
		 Bitmap bitmap=null;
		if ( _drawableManager == null ) {
			_drawableManager = new DrawableManager();
		}
				try {
			// Same as the medium-image task but with the mini URL; a null drawable yields a null
			// bitmap.
			bitmap = ((BitmapDrawable)_drawableManager.fetchDrawable(em.param_image_url_mini)).getBitmap();

				} catch (NullPointerException npe) {

					Log.i(TAG,"bitmap was null in setupnotification task");
				}
			
			
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// buildNotification itself ignores a null bitmap.
			buildNotification(result);
		}

	}
	 
}

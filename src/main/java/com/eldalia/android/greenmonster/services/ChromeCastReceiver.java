/*
 * Handles broadcasts. For a media-button intent it takes the KeyEvent from the extras, reads the
 * shared remote control client from EurekaManager and copies the manager's selected cast device
 * into mDevice. Any other action is only logged. A second log line follows for every action.
 */
package com.eldalia.android.greenmonster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.activity.PlayerActivity;
import com.eldalia.android.greenmonster.util.DrawableManager;

public class ChromeCastReceiver extends BroadcastReceiver {

	private static String USERAGENT;

	/**
	 * Same string as LockScreenService's TAG, so both classes log under one tag.
	 */
	public static String TAG = "EurekaActivity";

	protected static EurekaManager em;

	private static String _video_url;

	private double _currentPosition = 0;
	private double _currentCachedPosition = 0;
	boolean _buffering = false;

	private MediaRouteButton _flingButton;
	private MediaRouteButton _flingButtonCastDisabled;

	private TextView statusText;
	private TextView castingOnText;
	private TextView lockscreenProgressText;

	private DrawableManager _drawableManager;

	private long _lastActionTime = 0;
	private boolean _isSeeking = false;
	private boolean _prepared = false;
	private boolean _isPaused = false;
	private boolean _started = false;
	private boolean _idle = true;
	private BroadcastReceiver receiver;
	private boolean _surfaceAvailable = false;
	private boolean _hasAudioFocus = false;
	private static final int MAX_VOLUME_VALUE = 15;

	private static boolean enableCastMode = false;

	private static boolean _isNewVideo = true;

	private static boolean _stopThread = false;

	private static boolean _flingToChromeKey = false;

	protected MediaRouter mMediaRouter;
	protected MediaRouteSelector mMediaRouteSelector;
	protected MediaRouter.Callback mMediaRouterCallback;
	protected CastDevice mDevice;
	protected MediaRouter.RouteInfo mCurrentRoute;
	protected Handler mHandler;
	protected Runnable mRefreshRunnable;
	protected MediaRouteButton mMediaRouteButton;

	private static boolean _castStarted = false;

	private static boolean _finished = false;

	public boolean _foundMediaButton = false;

	/**
	 * Built from PlayerActivity's class name, not this class's, so anything logged with it appears
	 * under that activity's name.
	 */
	private static final String LOG_TAG = PlayerActivity.class.getSimpleName();


	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// equalsIgnoreCase is called on the action itself, so an intent without an action throws
		// NullPointerException here; letter case is ignored in the comparison.
		if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
			// Assumes the intent carries extras; with no extras, getExtras returns null and this
			// line throws NullPointerException.
			KeyEvent keyEvent = (KeyEvent) (intent.getExtras().getParcelable(Intent.EXTRA_KEY_EVENT));

            EurekaManager.getInstance();
            RemoteControlClient remoteControlClient = EurekaManager.remoteControlClient;

            // Read through a static accessor, so mDevice gets whatever device EurekaManager holds
            // at the moment this broadcast arrives.
            mDevice = EurekaManager.getSelectedCastDevice();
		}
		else {
			Log.i(TAG, "onReceive chromecast receiver");

		}

		// Runs after either branch, for every action that reaches this point.
		Log.i(TAG, "onReceive chromecast receiver called for sure");

	}

}

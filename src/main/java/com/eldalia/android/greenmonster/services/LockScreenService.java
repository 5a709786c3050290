/*
 * Background service that ties the lock-screen media controls to the cast session. On creation, on
 * Ice Cream Sandwich and later, it registers a receiver for screen on and off. That receiver
 * unregisters the media button receiver and the RemoteControlClient when cast mode is on or the
 * manager's stopRemoteControlClient flag is set. setupMainImageTask fetches artwork off the main
 * thread and then fills the client's metadata and transport flags on the main thread. It registers
 * the client and publishes it on EurekaManager. Cast settings and media details are shared through
 * the static EurekaManager field em.
 */
package com.eldalia.android.greenmonster.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.eldalia.android.greenmonster.EurekaManager;
import com.eldalia.android.greenmonster.util.DrawableManager;

public class LockScreenService extends Service {

	public String TAG = "EurekaActivity";

	public static String NOTIFICATION = "Notification";

	/**
	 * Static and shared: the screen receiver and the artwork task read cast mode, the stop flag,
	 * the title, the image URL and the selected device through it.
	 */
	protected static EurekaManager em;



	protected CastDevice mDevice;
	protected MediaRouter.RouteInfo mCurrentRoute;
	protected Runnable mRefreshRunnable;
	protected MediaRouteButton mMediaRouteButton;
	protected MediaRouter mMediaRouter;
	protected MediaRouteSelector mMediaRouteSelector;
	protected MediaRouter.Callback mMediaRouterCallback;
	protected Bitmap image_placeholder;
	private BroadcastReceiver receiver;
	public RemoteControlClient mRemoteControlClient;
	public AudioManager audioManager;
    int duration;

	public KeyguardManager km;

	public boolean showing;

	private DrawableManager _drawableManager;

	BroadcastReceiver mReceiver;

	boolean _buffering = false;

    public ComponentName receiverComponent;
    public boolean _foundMediaButton = false;

	public boolean fromLockScreen = false;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "starting lockscreen service");

		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		km.newKeyguardLock("IN");

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		// RemoteControlClient exists from Ice Cream Sandwich on, so the screen receiver is
		// registered only there; on older releases mReceiver stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Both SCREEN_ON and SCREEN_OFF arrive here and the action is not checked.
					// Cast mode is tested first, and either condition leads to the same
					// StopRemoteControlClient call.
					if (em.isCastModeEnabled())
					{
						Log.i(TAG, "USER IS PRESENT lockscreen service");
						StopRemoteControlClient();

					}
                    else if (em.stopRemoteControlClient)
                    {
                        StopRemoteControlClient();
                    }
				}
			};
			registerReceiver(mReceiver, filter);
		}
	}

    public void StopRemoteControlClient()
    {
        // Any RuntimeException is swallowed, including NullPointerException when audioManager is
        // null, so a failed unregistration ends silently.
        try {
            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
            audioManager.unregisterRemoteControlClient(mRemoteControlClient);
        }
        catch (RuntimeException e)
        {
        }
    }

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@Override
	public void onDestroy() {
		// The screen receiver registered in onCreate goes with the service.
		if (mReceiver != null) {
			// mReceiver is null below Ice Cream Sandwich, and unregisterReceiver throws
			// IllegalArgumentException for a receiver that was never registered, hence the check.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private class setupMainImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			// Created lazily on the worker thread on first use and then kept on the service for
			// later tasks.
			if (_drawableManager == null)
			{
				_drawableManager = new DrawableManager();
			}

			Bitmap b = null;

			try {
				// If the fetch yields null, getBitmap throws NullPointerException, which is
				// caught, so the task returns a null bitmap instead of failing.
				b = ((BitmapDrawable) _drawableManager.fetchDrawable(em.param_image_url_medium)).getBitmap();
			}
			catch (NullPointerException e) {
				Log.i(TAG, "Failure to get image");
			}
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			try {

                // editMetadata(true) starts from empty metadata, so album, title and artwork from
                // an earlier cast are replaced rather than merged.
                RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);

                editor.putString(
                        MediaMetadataRetriever.METADATA_KEY_ALBUM,
                        em.param_title).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Casting to " + em.getSelectedCastDevice().getFriendlyName()).putBitmap(
                        RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                        b).apply();

                Log.i(TAG, "setting play/pause button of the remote control client");
                // Only play and stop are advertised, so the lock-screen controls offer just those
                // two keys.
                mRemoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                                RemoteControlClient.FLAG_KEY_MEDIA_STOP);

                // The client is registered after its metadata and flags are set, then published on
                // EurekaManager, where ChromeCastReceiver reads it.
                audioManager.registerRemoteControlClient(mRemoteControlClient);

                em.remoteControlClient = mRemoteControlClient;

			} catch (IllegalStateException e)
			{
				// If apply throws here, the flag setting, the registration and the publication
				// below it are all skipped for this update.
				Log.i(TAG, "can't parcel a recycled bitmap");
			}
		}
	}
}

/*
 * Holds process-wide state: a lazily built cast manager, a thumbnail bus with its web image cache,
 * a soft-reference font cache, and a default handler for uncaught exceptions. onCreate records the
 * instance for getInstance and gives ImageFetcher its cache directory; getInstance throws until
 * that has run. openListEpisodesForShow picks the episode screen by screen size and passes the
 * show to it.
 */
package com.eldalia.android.greenmonster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.Log;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.eldalia.android.greenmonster.activity.GridEpisodesActivity;
import com.eldalia.android.greenmonster.activity.ListEpisodesActivity;
import com.eldalia.android.greenmonster.model.Show;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ShowApplication extends Application {

	public static boolean isTablet; 
	private static VideoCastManager mCastMgr;
	public static int startPosition = 0;
	public static String currentVideoUrl = "";

	public final static double VOLUME_INCREMENT = 0.05;

	private static final String LOG_TAG = ShowApplication.class.getSimpleName();
	private static ShowApplication INSTANCE = null;


	@SuppressWarnings("unused")
	private static Context mAppContext;
	/**
	 * Builds the manager once, with the app id from resources, and keeps it in a static field.
	 * Later calls reuse it, and each call makes con the manager's current context.
	 */
	public static VideoCastManager getVideoCastManager(Context con) {
	
		if (null == mCastMgr) {
			mCastMgr = VideoCastManager.initialize(con,
					con.getResources().getString(R.string.app_id), null, null);
			mCastMgr.enableFeatures(7);			
		}
		mCastMgr.setContext(con);
		return mCastMgr;
	}


	/**
	 * Keyed by font string resource id; soft references let fonts be reclaimed and then rebuilt on
	 * demand.
	 */
	private Map<Integer, SoftReference<Typeface>> _fonts = new HashMap<Integer, SoftReference<Typeface>>();
	private ThumbnailBus _bus = new ThumbnailBus();
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> _cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null, null, 101, _bus);

	public ShowApplication() {
		// Replaces the default handler for every thread, then hands each exception on to the
		// handler that was the default before, which ends the process.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e(LOG_TAG, "Uncaught exception", e);

				try {
					goBlooey(e);
				} catch (RuntimeException re) {
					Log.e(LOG_TAG, "Could not show the exception dialog", re);
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
	void goBlooey(Throwable t) {

		// Builds a dialog from the application context and may be called off the main thread.
		// Either can make show() fail; the handler above catches that.
		AlertDialog.Builder builder= new AlertDialog.Builder(this);

		builder
			.setTitle(R.string.exception)
			.setMessage(t.toString())
			.setPositiveButton(R.string.ok, null)
			.show();
	}
/**
 * Returns "packageName/versionName", or "unknownAndroid" if the package lookup fails.
 */
public String getFingerprint() {
		String fing = "unknownAndroid";
		try {
			PackageInfo pInfo =
					getPackageManager().getPackageInfo(getPackageName(), 0);
			fing = pInfo.packageName + "/" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "name not found exception while determining fingerprint: " + e);
		}

		return fing;
	}

	@Override
	public void onCreate() {
		// Set first so that getInstance works for any code that runs after onCreate; the image
		// files go under the app's private cache directory.
		INSTANCE = this;
		ImageFetcher.getInstance().setCacheDir(getCacheDir().getAbsolutePath());
	}
	public static ShowApplication getInstance() {
		checkInstance();
		return INSTANCE;
	}
	public ThumbnailBus getBus() { return _bus; }
	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() { return _cache; }
	public Typeface getFont(int fontRes) {
		// A missing entry and a cleared soft reference both lead to loading the font from assets
		// again and replacing the entry.
		SoftReference<Typeface> tface = _fonts.get(new Integer(fontRes));
		if (tface != null) {
			Typeface font = tface.get();
			if (font != null) {
				return font;
			}
		}
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(fontRes));
		_fonts.put(new Integer(fontRes), new SoftReference<Typeface>(font));
		return font;
	}

	private static void checkInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("Application not created yet!");
		}
	}	
	/**
	 * Launches either the grid- or list-style episode list,
	 * depending on the screen size.
	 */
	public void openListEpisodesForShow(Activity context, Show show) {
		Intent i = new Intent();
		// Masking screenLayout leaves only its size bits. Large and xlarge screens get the grid
		// screen, and every other size, including undefined, gets the list.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			i.setClass(context, GridEpisodesActivity.class);
			i.putExtra("mode", (Parcelable) GridEpisodesActivity.Mode.BY_SHOW);
		} else {
			i.setClass(context, ListEpisodesActivity.class);
			i.putExtra("mode", (Parcelable) ListEpisodesActivity.Mode.BY_SHOW);
		}
		i.putExtra("show", show);
		i.putExtra("mini_logo_url", show.getImageUrls().get(Show.Image.MINI_LOGO));
		context.startActivity(i);
	}
}

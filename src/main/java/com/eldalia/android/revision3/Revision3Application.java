/*
 * Sets up process-wide state at application start: an uncaught-exception handler, a thumbnail bus
 * with a web image cache fed by it, and the image fetcher's cache directory. A static instance is
 * set in onCreate and returned by getInstance, which throws until then. Typefaces loaded from
 * assets are cached behind soft references keyed by string resource id. openListEpisodesForShow
 * picks a grid or a list episodes screen by screen size and passes the show to it.
 */
package com.eldalia.android.revision3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.Log;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.eldalia.android.greenmonster.ImageFetcher;
import com.eldalia.android.greenmonster.activity.GridEpisodesActivity;
import com.eldalia.android.greenmonster.activity.ListEpisodesActivity;
import com.eldalia.android.greenmonster.model.Show;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Revision3Application extends Application {
	private static final String LOG_TAG=Revision3Application.class.getSimpleName();

	private static Revision3Application INSTANCE=null;
	
	private Map<Integer, SoftReference<Typeface>> _fonts =new HashMap<Integer, SoftReference<Typeface>>();
	private ThumbnailBus _bus=new ThumbnailBus();
	/**
	 * Field initializers run in declaration order, so _bus is already built when it is handed to
	 * the cache here.
	 */
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> _cache=new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null,
																																															 null,
																																															 101,
																																															 _bus);
	
	
	public Revision3Application() {
		super();
		
		// Installed in the constructor, before onCreate, so an exception on any thread is logged,
		// reported to the user and then handed on to the handler that was the default before.
		final Thread.UncaughtExceptionHandler previous=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(LOG_TAG, "Uncaught exception", ex);
				// A RuntimeException from building or showing the dialog is caught and logged so
				// the previous handler below still runs.
				try {
					goBlooey(ex);
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Cannot show the exception dialog", e);
				}
				if(previous!=null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
	

	void goBlooey(Throwable t) {
		new AlertDialog.Builder(this)
						.setTitle(R.string.exception)
						.setMessage(t.toString())
						.setPositiveButton(R.string.ok, null)
						.show();
	}
	
	@Override
	public void onCreate()
	{
		INSTANCE=this;

		ImageFetcher.getInstance().setCacheDir(this.getCacheDir().getAbsolutePath());
	}
	
	public static Revision3Application getInstance()
	{
		// Throws IllegalStateException when called before onCreate has stored the instance.
		checkInstance();
		return INSTANCE;
	}

	public ThumbnailBus getBus() {
		return _bus;
	}

	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return _cache;
	}
	
	/**
	 * A miss, or a reference the garbage collector has cleared, reloads the typeface from the
	 * asset path in the string resource and stores a new soft reference. A hit returns the cached
	 * object without touching the assets.
	 */
	public Typeface getFont(int stringId)
	{
		Typeface font;

		SoftReference<Typeface> softReference=_fonts.get(new Integer(stringId));
		if(softReference!=null)
		{
			font=softReference.get();
			if(font!=null)
			{
				return font;
			}
		}

		font=Typeface.createFromAsset(this.getAssets(),
																									this.getResources().getString(stringId));
		
		_fonts.put(new Integer(stringId), new SoftReference<Typeface>(font));
		
		return font;
	}
	
	private static void checkInstance()
	{
		if(INSTANCE==null)
		{
			throw new IllegalStateException("Application not created yet!");
		}		
	}
	
	
	public void openListEpisodesForShow(Activity activity, Show show)
	{
		Intent i=new Intent();

		// Masking screenLayout leaves only the size bucket. Large and xlarge open the grid screen;
		// small, normal and undefined open the list screen.
		int sizeBucket=getResources().getConfiguration().screenLayout
			& Configuration.SCREENLAYOUT_SIZE_MASK;

		if(sizeBucket==Configuration.SCREENLAYOUT_SIZE_LARGE
				||sizeBucket==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			i.setClass(activity, GridEpisodesActivity.class);
			// The cast selects the Parcelable overload of putExtra for the enum constant.
			i.putExtra("mode",
																	(Parcelable) GridEpisodesActivity.Mode.BY_SHOW);
		}
		else
		{
			i.setClass(activity, ListEpisodesActivity.class);
			i.putExtra("mode",
																(Parcelable) ListEpisodesActivity.Mode.BY_SHOW);
		}
			
		i.putExtra("show",
																show);
		i.putExtra("mini_logo_url",
																				show.getImageUrls().get(Show.Image.MINI_LOGO));

		activity.startActivity(i);
	
	}
}

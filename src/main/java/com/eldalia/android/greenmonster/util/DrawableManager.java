package com.eldalia.android.greenmonster.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.eldalia.android.greenmonster.ImageFetcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches images by URL and keeps each one in memory, so a second request for the same URL is
 * answered without the network. fetchDrawable blocks: call it off the main thread.
 */
public class DrawableManager {
	private static final String LOG_TAG = "DrawableManager";

	/**
	 * Entries are never removed here; the map grows with each distinct URL fetched.
	 */
	private final Map<String, Drawable> _drawables = new HashMap<String, Drawable>();

	/**
	 * @return the image at url (a BitmapDrawable), or null when it cannot be fetched or decoded.
	 */
	public Drawable fetchDrawable(String url) {
		if (url == null) {
			return null;
		}
		// The lock covers only the map, not the fetch, so two threads asking for one URL at once
		// may both fetch it, and the later put wins.
		synchronized (_drawables) {
			Drawable cached = _drawables.get(url);
			if (cached != null) {
				return cached;
			}
		}
		try {
			BitmapDrawable drawable = ImageFetcher.readDrawableFromNetwork(new URL(url));
			// Failures are not cached, so every later request for that URL goes to the network
			// again.
			if (drawable == null || drawable.getBitmap() == null) {
				Log.w(LOG_TAG, "could not fetch or decode image at " + url);
				return null;
			}
			synchronized (_drawables) {
				_drawables.put(url, drawable);
			}
			return drawable;
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "bad image URL " + url, e);
			return null;
		}
	}
}

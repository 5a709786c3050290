package com.eldalia.android.greenmonster.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches images by URL and keeps each one in memory, so a second request for the same URL is
 * answered without the network. fetchDrawable blocks: call it off the main thread.
 */
public class DrawableManager {
	private static final String LOG_TAG = "DrawableManager";

	private static final int TIMEOUT_MILLIS = 15000;

	private final Map<String, Drawable> _drawables = new HashMap<String, Drawable>();

	/**
	 * @return the image at url (a BitmapDrawable), or null when it cannot be fetched or decoded.
	 */
	public Drawable fetchDrawable(String url) {
		if (url == null) {
			return null;
		}
		synchronized (_drawables) {
			Drawable cached = _drawables.get(url);
			if (cached != null) {
				return cached;
			}
		}

		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			in = connection.getInputStream();
			Drawable drawable = Drawable.createFromStream(in, url);
			if (drawable == null) {
				Log.w(LOG_TAG, "could not decode image at " + url);
				return null;
			}
			synchronized (_drawables) {
				_drawables.put(url, drawable);
			}
			return drawable;
		} catch (IOException e) {
			Log.e(LOG_TAG, "failed to fetch image at " + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do with this stream
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

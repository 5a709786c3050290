// Stand-in for CommonsWare's cwac-cache SimpleWebImageCache (not served by any registry), written
// from its callers: the two Application classes build it as (null, null, 101, bus) and
// ThumbnailAdapter loads images through it.
package com.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps up to maxSize images in memory, least recently used first out, and fetches the others
 * over HTTP off the main thread, announcing each one on the bus. Memory only: cacheRoot and
 * policy (null in the app) are not used.
 */
public class SimpleWebImageCache<B extends ThumbnailBus, M extends ThumbnailMessage> {
	private static final String LOG_TAG = "SimpleWebImageCache";
	private static final int TIMEOUT_MS = 15000;
	private static final int LOADING_THREADS = 3;

	private final LruCache<String, Bitmap> _memory;
	private final B _bus;
	private final ExecutorService _loader = Executors.newFixedThreadPool(LOADING_THREADS, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, LOG_TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	public SimpleWebImageCache(File cacheRoot, AsyncCache.DiskCachePolicy policy, int maxSize, B bus) {
		_memory = new LruCache<String, Bitmap>(maxSize);
		_bus = bus;
	}

	public B getBus() {
		return _bus;
	}

	/** The image for url if it is in memory, else null. */
	public Bitmap get(String url) {
		return _memory.get(url);
	}

	/**
	 * Loads the image for message's URL off the main thread, then puts it in the message and sends
	 * the message on the bus. Nothing is sent if the image cannot be loaded.
	 */
	public void request(final M message) {
		_loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = _memory.get(message.getUrl());
				if (bitmap == null) {
					bitmap = fetch(message.getUrl());
				}
				if (bitmap != null) {
					_memory.put(message.getUrl(), bitmap);
					message.setBitmap(bitmap);
					_bus.send(message);
				}
			}
		});
	}

	private Bitmap fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					Log.w(LOG_TAG, "not an image: " + url);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "could not load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

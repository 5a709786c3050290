/*
 * Loads remote images as BitmapDrawables through three tiers: an in-memory map of soft references
 * keyed by the URL string, one file per URL in a cache directory, and the network. loadImage
 * answers from memory at once when it can. Otherwise it queues a (URL, listener) request and makes
 * sure a worker thread is running QueueRunner. The runner drains the queue, fills the disk and
 * memory tiers as it goes, and posts imageLoaded or imageFailed through a Handler. setCacheDir
 * must be called before the runner handles a request, since the disk path is built from it. The
 * queue and _running are guarded by _queueLock, and the map by _cacheLock.
 */
package com.eldalia.android.greenmonster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFetcher {
	private static volatile ImageFetcher INSTANCE = null;		// The single instance of this class. Should be treated as read only, except from within the synchronized getInstance method.
	private static final int MAX_RETRIES = 10;
	private String _cacheDir;
	private final Object _cacheLock = new Object();
	private final Object _queueLock = new Object();
	/**
	 * Values are soft references, so the garbage collector may clear a drawable under memory
	 * pressure, and every reader treats a null get() as a miss.
	 */
	private final Map<String, SoftReference<BitmapDrawable>> _cache = new ConcurrentHashMap<String, SoftReference<BitmapDrawable>>();
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * instance, and listener callbacks run on that thread.
	 */
	private final Handler _handler = new Handler();
	private final List<QueueItem> _queue = new Vector<QueueItem>();

	/**
	 * One Runnable is shared by every worker thread; its run holds the runner's own monitor, so
	 * two threads started over it never process the queue at the same time.
	 */
	private QueueRunner _runner;
	/**
	 * A Thread can be started only once, so loadImage replaces this with a new Thread after a run
	 * has ended.
	 */
	private Thread _thread;
	/** Guarded by _queueLock: set when a request starts a thread, cleared by the runner on an empty queue. */
	private boolean _running = false;

	public static final String LOG_TAG = ImageFetcher.class.getSimpleName();

	private ImageFetcher() {
		_runner = new QueueRunner();
		// The thread is created here but is started only by the first loadImage that reaches the
		// queue.
		_thread = new Thread(_runner);
	}

	/**
	 * Returns the single instance of this class.
	 * Double-checked locking for performance.
	 * @return the single instance of this class
	 */
	public static ImageFetcher getInstance() {
		if (INSTANCE == null) {
			synchronized (ImageFetcher.class) {
				if (INSTANCE == null) {
					INSTANCE = new ImageFetcher();
				}
			}
		}
		return INSTANCE;
	}
	
	private File getCacheFile(URL url) {
		// Names the file by the hex form of the URL's hash code; a hash of 255 gives
		// "<cacheDir>/ff", and -1 gives "<cacheDir>/ffffffff".
		return new File(_cacheDir + "/" + Integer.toHexString(url.hashCode()));
	}
	
	public void setCacheDir(String path) {
		this._cacheDir = path;
	}
	
	/**
	 * Returns the drawable only on a memory hit with a usable bitmap. In every other case it
	 * queues the request and returns null, and the result arrives later through the listener. It
	 * throws MalformedURLException before queuing if uri does not parse.
	 */
	public BitmapDrawable loadImage(String uri, ImageLoadedListener listener) throws MalformedURLException {
		SoftReference<BitmapDrawable> ref = null;

		synchronized (_cacheLock) {
			if (_cache.containsKey(uri)) {
				ref = _cache.get(uri);
			}
		}
		// A collected reference, a null bitmap, or a width or height of zero all count as a miss
		// and fall through to a new request.
		if (ref != null) {
			BitmapDrawable result = ref.get();
			if (result != null) {
				Bitmap bitmap = result.getBitmap();
				if (bitmap == null) {
					Log.e(LOG_TAG, "        **** >> image " + uri + " was in the cache... but corresponding bitmap was NULL");
				} else if (bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
					Log.w(LOG_TAG, "        **** >> image " + uri + " was in the cache... but height or width of associated bitmap was ZERO");
				} else {
					Log.v(LOG_TAG, "             >> image " + uri + " was in the cache... returning " + result + " bitmap: " + bitmap);
					logPixel(result);
					return result;
				}
			} else {
				Log.v(LOG_TAG, "             >> image " + uri + " was in the cache... but had a NULL reference");
			}
		}

		String debug = "loadImage(" + uri + ")";
		QueueItem item = new QueueItem();
		item.url = new URL(uri);
		item.listener = listener;
		
		boolean start;
		synchronized (_queueLock) {
			// QueueItem equality compares the URL and the listener, so only a repeat of a queued
			// request is dropped; another listener for a queued URL gets its own item.
			if (!_queue.contains(item)) {
				_queue.add(item);		   
				debug += " --> adding request to the queue... ";
			} else {
				debug += " --> already in queue ... _thread.getState()=" + _thread.getState() + " ";
			}
			// The runner clears _running under this lock when it finds the queue empty, so a
			// request queued after that starts a thread below even if the old one is still alive.
			start = !_running;
			_running = true;
		}
		// Three cases: the first request starts the thread built in the constructor. A request
		// that finds _running cleared, or finds a dead thread, starts a fresh Thread over the same
		// runner, since a finished Thread cannot restart. Otherwise the live runner will reach the
		// new item.
		if (start && _thread.getState() == Thread.State.NEW) {
			debug += "starting thread";
			_thread.start();
		} else if (start || _thread.getState() == Thread.State.TERMINATED) {
			_thread = new Thread(_runner);
			debug += "starting thread";
			_thread.start();
		} else {
			debug += "NOT STARTING thread in state " + _thread.getState();
		}
		Log.d(LOG_TAG, debug);
		return null;
	}
	
	private static void logPixel(BitmapDrawable drawable) {
	}
	/**
	 * Samples the pixel at the bitmap's centre by integer division; for a 100x50 bitmap that is
	 * (50, 25).
	 */
	private static String pixelLog(BitmapDrawable drawable) {
		String debug;
		Bitmap bmp = drawable.getBitmap();
		if (bmp != null) {
			int x = bmp.getWidth()  / 2;
			int y = bmp.getHeight() / 2;
			int pix = bmp.getPixel(x, y);
			debug = "                    -- pixel at " + x + ", " + y + " is " + pix;
		} else {
			debug = "                    -- bitmap was NULL!!";
		}
		return debug;
	}

	/**
	 * Returns null when the file is missing, empty or undecodable, or when decoding runs out of
	 * memory, so the runner falls back to the network.
	 */
	public static BitmapDrawable readDrawableFromDisk(File file, String remote) {
		BitmapDrawable drawable = null;
		InputStream is = null;
		String debug = "  diskREAD(" + file.getAbsolutePath() + ") for url=" + remote + " ";
		if (!file.exists()) {
			Log.v(LOG_TAG, debug + " -- file does not exist, returning NULL");
		} else if (file.length() == 0) {
			Log.v(LOG_TAG, debug + " -- file length is ZERO, returning NULL");
		} else {
			Log.v(LOG_TAG, debug);
			try {
				is = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(is);
				if (bmp != null) {
					drawable = new BitmapDrawable(bmp);
				}
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "    Got unexpected FileNotFoundException while readingDrawableFromDisk", e);
			} catch (OutOfMemoryError oome) {
				Log.e(LOG_TAG, "    Got unexpected OutOfMemoryError ", oome);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.w(LOG_TAG, "    Error closing stream: ", e);
					}
				}
			}
			Log.v(LOG_TAG, "    -- " + (drawable != null ? "success" : "fail"));
		}
		return drawable;			
	}
	
	/**
	 * PNG is lossless, so the quality argument of 0 has no effect. Errors are logged and dropped,
	 * which leaves the memory map as the only copy.
	 */
	public static void writeDrawableToDisk(BitmapDrawable drawable, File file) {
		String debug = "  diskWRITE(" + file.getAbsolutePath() + ")";
		if (drawable == null) {
			Log.v(LOG_TAG, debug + " --> passed null drawable, returning");
		} else {
			Bitmap bmp = drawable.getBitmap();
			if (bmp == null) {
				Log.v(LOG_TAG, "  drawable had a NULL bitmap when trying to write to disk...");
			} else {
				try {
					file.createNewFile();
					FileOutputStream f;
					f = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.PNG, 0, f);
					f.close();
					Log.v(LOG_TAG, "  cachePut() --> putting drawable in cache as " + file.getAbsolutePath());
				} catch (FileNotFoundException e) {
					Log.e(LOG_TAG, "    got FileNotFoundException during cachePut", e);
				} catch (IOException e) {
					Log.e(LOG_TAG, "    got IOException during cachePut", e);
				}
		    }
		}
	}
	
	/**
	 * Tries up to MAX_RETRIES times and stops at the first attempt that constructs a drawable, so
	 * a retry follows only a caught exception. A drawable holding no bitmap still ends the loop,
	 * which is why the runner also checks getBitmap.
	 */
	public static BitmapDrawable readDrawableFromNetwork(URL url) {
		BitmapDrawable drawable = null;
		InputStream is = null;
		String debug = "  networkREAD(" + url.toString() + ")";
		int ctr = 0;
		while (drawable == null && ctr < MAX_RETRIES) {
			try {
				Log.v(LOG_TAG, debug);
				URLConnection connection = url.openConnection();
				connection.connect();
				is = connection.getInputStream();
				drawable = new BitmapDrawable(is);
				logPixel(drawable);
			} catch (MalformedURLException e) {
				Log.e(LOG_TAG, "     Bad drawable URL -- " + ctr, e);
			} catch (IOException e) {
				Log.e(LOG_TAG, "     Could not get remote image -- " + ctr, e);
			} catch (OutOfMemoryError oome) {
				Log.e(LOG_TAG, "     Out of memory error-- " + ctr, oome);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.w(LOG_TAG, "     Error closing stream -- " + ctr, e);
					}
				}
			}
			if (drawable == null) {
				Log.e(LOG_TAG, "        networkRead(" + url.toString() + ") -- FAIL: result was NULL!! -- " + ctr);
			} else {
				Log.v(LOG_TAG, "        networkRead(" + url.toString() + ") -- " + pixelLog(drawable) + " -- " + ctr);
			}
			ctr++;
		}
		return drawable;
	}

	public interface ImageLoadedListener {
		void imageLoaded(BitmapDrawable image);
		void imageFailed();
	}

	private static final class QueueItem {
		public URL url;
		public ImageLoadedListener listener;

		@Override
		public boolean equals(Object o) {
			// Equal URLs and the same listener make a duplicate request. hashCode must stay
			// consistent with this.
			return (o != null && o instanceof QueueItem && this.url.equals(((QueueItem)o).url)
					&& this.listener == ((QueueItem)o).listener);
		}

		@Override
		public int hashCode() {
			// Hashing only the URL keeps equal items at equal hashes, because equals also requires
			// equal URLs.
			return url.hashCode();
		}
   	}

	private class QueueRunner implements Runnable {
		@Override
		public void run() {
			// Holding this monitor for the whole drain serialises the threads that share this
			// runner.
			synchronized (this) {
				while(true) {
					QueueItem item = null;
					synchronized (_queueLock) {
						if (!_queue.isEmpty()) {
							item = _queue.remove(0);
						} else {
							// The flag is cleared in the same locked block that sees the empty
							// queue. A request added afterwards therefore sees _running false and
							// starts a thread, so no item is left waiting.
							_running = false;
						}
					}
					if (item == null) {
						break;
					}

					BitmapDrawable bmp = null;
					SoftReference<BitmapDrawable> ref = null;

					synchronized (_cacheLock) {
						// This is checked again because an earlier item for the same URL, with
						// another listener, may have filled the map since this one was queued.
						if (_cache.containsKey(item.url.toString())) {
							ref = _cache.get(item.url.toString());
							if (ref != null) {
								bmp = ref.get();
								if (bmp == null) {
									Log.d(LOG_TAG, "-QueueRunner.run(): cached drawable reference [" + item.url + "] got collected");
								} else {
									Log.d(LOG_TAG, "-QueueRunner.run(): cached drawable reference [" + item.url + "] exists and is non-null");
								}
							}
						}
					}
					
					File cacheFile = getCacheFile(item.url);
					
					if (bmp == null) {
						// A disk hit goes back into the memory map but is not written to disk
						// again.
						bmp = readDrawableFromDisk(cacheFile, item.url.toString());
						if (bmp != null) {
							ref = new SoftReference<BitmapDrawable>(bmp);
							synchronized (_cacheLock) {
								_cache.put(item.url.toString(), ref);
							}
						}
					}

					if (bmp == null) {
						bmp = readDrawableFromNetwork(item.url);
						// Only a drawable with a real bitmap is saved to disk and memory; anything
						// else reaches the imageFailed post below.
						if (bmp != null && bmp.getBitmap() != null) {
							writeDrawableToDisk(bmp, cacheFile);
							ref = new SoftReference<BitmapDrawable>(bmp);
							synchronized (_cacheLock) {
								_cache.put(item.url.toString(), ref);
							}
						}
					}

					final QueueItem fItem = item;
					if (bmp == null || bmp.getBitmap() == null) {
						// Callbacks are posted rather than called, so listeners run on the
						// Handler's thread and never on the worker.
						_handler.post(new Runnable() {
							@Override
							public void run() {
								if (fItem.listener != null) {
									fItem.listener.imageFailed();
								}
							}
						});
					} else {
						final BitmapDrawable result = bmp;
						Log.v(LOG_TAG, "-QueueRunner.run(): posting to handler for listener=" + item.listener + " ... item.url=" + item.url.toString() );
						_handler.post(new Runnable() {
							@Override
							public void run() {
								if (fItem.listener != null) {
									Log.i(LOG_TAG, "-QueueRunner.run(): imageLoaded: " + fItem.url + " listener=" + fItem.listener);
									fItem.listener.imageLoaded(result);
								} else {
									Log.e(LOG_TAG, "-QueueRunner.run(): null listener attached to queue item [url=" + fItem.url + "]");
								}
							}
						});
					}
				}
			}
		}
	}
}

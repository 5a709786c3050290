package com.eldalia.android.greenmonster;

import android.graphics.drawable.BitmapDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** ImageFetcher keeps what it fetched in memory and on disk, so images show again without the service. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private BitmapDrawable _loaded;
	private boolean _failed;
	private final ImageFetcher.ImageLoadedListener _listener = new ImageFetcher.ImageLoadedListener() {
		public void imageLoaded(BitmapDrawable image) {
			_loaded = image;
		}

		public void imageFailed() {
			_failed = true;
		}
	};

	@Test
	public void imagesComeFromMemoryThenFromDiskWithTheServiceDown() throws Exception {
		TestServer.start();
		String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
		String url = base + "images/episode.png"; // the catalogue's episode image, 32 x 18
		ImageFetcher fetcher = fresh();
		// null means the image is not in memory yet, so it arrives later through the listener.
		assertNull(fetcher.loadImage(url, _listener));
		TestServer.await(() -> _loaded != null);
		assertEquals("32x18", _loaded.getBitmap().getWidth() + "x" + _loaded.getBitmap().getHeight());
		// The same object comes back: a repeated request is answered from memory at once.
		assertSame("from memory", _loaded, fetcher.loadImage(url, _listener));

		TestServer.stop();
		// A new fetcher starts with an empty memory cache but keeps the same cache directory.
		fetcher = fresh();
		// A failing fetch shows the service is down before the cached image is asked for.
		assertNull(fetcher.loadImage(base + "images/promo.png", _listener));
		TestServer.await(() -> _failed);
		// Cleared so that the wait below sees only the disk load.
		_loaded = null;
		assertNull(fetcher.loadImage(url, _listener));
		TestServer.await(() -> _loaded != null);
		assertEquals("from disk", "32x18", _loaded.getBitmap().getWidth() + "x" + _loaded.getBitmap().getHeight());
	}

	/** Two views asking for one image while it waits in the queue both get it. */
	@Test
	public void everyViewAskingForAQueuedImageGetsIt() throws Exception {
		TestServer.start();
		String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
		ImageFetcher fetcher = fresh();
		List<String> got = new ArrayList<String>();
		// The same listener is used; only the second image's listeners are checked.
		fetcher.loadImage(base + "images/promo.png", _listener); // keeps the runner busy
		for (String view : new String[] {"first", "second"}) {
			// Both requests are made while the first image still occupies the runner.
			fetcher.loadImage(base + "images/episode.png", new ImageFetcher.ImageLoadedListener() {
				public void imageLoaded(BitmapDrawable image) {
					got.add(view);
				}

				public void imageFailed() {
				}
			});
		}
		TestServer.await(() -> got.size() == 2);
	}

	/** The application's crash handler survives its dialog failing off the main thread and hands the exception on. */
	@Test
	public void uncaughtExceptionReachesThePreviousHandler() throws Exception {
		RuntimeException boom = new RuntimeException("boom");
		// Exactly one exception, the thrown one, must reach the earlier handler.
		assertEquals(Arrays.asList(boom), TestServer.crashOnWorker(ShowApplication::new, boom));
	}

	/** A new ImageFetcher on the app's cache directory, as the app's next start makes it. */
	private static ImageFetcher fresh() throws Exception {
		// Clears the singleton by reflection so that getInstance builds a new one.
		Field instance = ImageFetcher.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		ImageFetcher fetcher = ImageFetcher.getInstance();
		fetcher.setCacheDir(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
		return fetcher;
	}
}

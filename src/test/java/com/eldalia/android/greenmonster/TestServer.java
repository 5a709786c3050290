package com.eldalia.android.greenmonster;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.eldalia.android.greenmonster.util.ICursoredProgressListener;
import com.eldalia.android.greenmonster.util.IPaginatedProgressListener;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in content server on the port of the app's own address, a listener that
 * keeps what API answers, a wait for the app's background work (real threads) and its main
 * looper (Robolectric's clock), and a crash on a worker thread.
 */
public final class TestServer {
	private static HttpServer _server;

	private TestServer() {
	}

	/**
	 * Starts only once; later calls keep the running server. The port comes from the app's base
	 * URL, so the app's requests reach it.
	 */
	public static synchronized void start() throws IOException {
		if (_server == null) {
			String address = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
			// A relative path, resolved against the test's working directory.
			_server = ContentServer.start(Uri.parse(address).getPort(), new File("stubs/contentserver/data"));
		}
	}

	public static synchronized void stop() {
		if (_server != null) {
			// A delay of 0 stops at once, so later requests fail on the connection.
			_server.stop(0);
			_server = null;
		}
	}

	/**
	 * Puts a recording default crash handler in place, lets install put the app's handler over it,
	 * crashes a worker thread with crash and returns what reached the recorder. The default handler
	 * from before is restored.
	 */
	public static List<Throwable> crashOnWorker(Runnable install, RuntimeException crash) throws InterruptedException {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<Throwable>();
		try {
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passed.add(ex));
			install.run();
			Thread worker = new Thread(() -> {
				throw crash;
			});
			worker.start();
			// The uncaught handler runs on the worker before it ends, so after join the list is
			// complete.
			worker.join();
			return passed;
		} finally {
			// Restored even when install or the join throws.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/**
	 * Runs the main looper while real time passes until the condition holds; fails after 20 s.
	 * Robolectric's clock moves slower than real time, so a delay that the app posts has passed
	 * in real time too when it runs (MainActivity's splash checks both).
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 50 ms real time make 20 s. Each round moves the looper only 40 ms, keeping
		// Robolectric's clock behind real time.
		for (int i = 0; i < 400; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + condition);
	}

	/** Keeps the items, total and cursor that an API call hands its listener. */
	public static class Items<T> extends ArrayList<T> implements IPaginatedProgressListener<T>, ICursoredProgressListener<T> {
		/**
		 * -1 and "unset" mark a listener that was never told, apart from a zero total or a null
		 * cursor.
		 */
		public int _total = -1;
		public String _cursor = "unset";
		public boolean _empty;

		public void publishProgress(T item) {
			add(item);
		}

		public void setTotal(int total) {
			_total = total;
		}

		public void setCursor(String cursor) {
			_cursor = cursor;
		}

		public void notifyEmpty() {
			_empty = true;
		}
	}
}

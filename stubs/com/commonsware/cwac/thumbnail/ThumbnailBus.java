// Stand-in for CommonsWare's cwac-thumbnail ThumbnailBus (not served by any registry): carries the
// image-ready notices from the cache's loading threads to the adapters, on the main thread.
package com.commonsware.cwac.thumbnail;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each message sent from any thread to every registered receiver on the main thread.
 */
public class ThumbnailBus {
	/** Told of each message, on the main thread. */
	public interface Receiver {
		void onReceive(ThumbnailMessage message);
	}

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<Receiver> _receivers = new CopyOnWriteArrayList<Receiver>();

	public void register(Receiver receiver) {
		_receivers.addIfAbsent(receiver);
	}

	public void unregister(Receiver receiver) {
		_receivers.remove(receiver);
	}

	public void send(final ThumbnailMessage message) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				for (Receiver receiver : _receivers) {
					receiver.onReceive(message);
				}
			}
		});
	}
}

/*
 * Stand-in for mediarouter-v7's MediaRouter: the app-wide router of media routes (cast devices).
 * No routes exist here; only the members the app uses are present.
 */
package android.support.v7.media;

import android.content.Context;

public final class MediaRouter {

	private static MediaRouter sInstance;

	private MediaRouter() {
	}

	/** The one router of the process. */
	public static synchronized MediaRouter getInstance(Context context) {
		// Any thread passes here; the library throws unless it is called on the main thread.
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	/** Told of route changes; with no routes it is never called. */
	public static abstract class Callback {
	}

	/** A media route. None exist here. */
	public static final class RouteInfo {
		private RouteInfo() {
		}
	}
}

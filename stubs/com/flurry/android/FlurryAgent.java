/*
 * Stand-in for Flurry's FlurryAgent: app analytics. Nothing is sent; sessions and events are
 * only written to the log, and only while logging is enabled.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String LOG_TAG = "FlurryAgent";

	private static boolean sLogEnabled = false;
	private static boolean sLogEvents = true;
	private static int sLogLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session started for " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("session ended for " + context.getClass().getSimpleName());
	}

	/** Logged only when event logging is on as well. */
	public static void logEvent(String eventId) {
		if (sLogEvents) {
			log("event: " + eventId);
		}
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	/** A android.util.Log priority, e.g. Log.VERBOSE. */
	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	private static void log(String message) {
		if (sLogEnabled) {
			Log.println(sLogLevel, LOG_TAG, message);
		}
	}
}

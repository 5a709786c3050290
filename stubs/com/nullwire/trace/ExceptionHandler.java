/*
 * Stand-in for nullwire's android-remote-stacktrace ExceptionHandler: a crash reporter. It keeps
 * the stack trace of each uncaught exception in a file in the app's files directory and then
 * hands the exception on to the handler that was there before. It sends nothing.
 */
package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public final class ExceptionHandler {

	private static final String LOG_TAG = "ExceptionHandler";

	private ExceptionHandler() {
	}

	/** Installs the handler; url names where reports would go, but nothing is sent. */
	public static void register(Context context, String url) {
		final File directory = context.getFilesDir();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				File file = new File(directory, System.currentTimeMillis() + ".stacktrace");
				try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
					ex.printStackTrace(writer);
				} catch (IOException e) {
					Log.e(LOG_TAG, "cannot write " + file, e);
				}
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}

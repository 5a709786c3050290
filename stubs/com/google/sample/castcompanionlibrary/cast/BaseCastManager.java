/*
 * Stand-in for the Cast Companion Library's BaseCastManager: the base of the cast session
 * managers. Only the Google Play services check is used by the app.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;

public abstract class BaseCastManager {

	/**
	 * Checks that Google Play services can be used. Here they are the stand-ins that come with
	 * the app, so the answer is always yes and no dialog is shown.
	 */
	public static boolean checkGooglePlaySevices(Activity activity) {
		return true;
	}
}

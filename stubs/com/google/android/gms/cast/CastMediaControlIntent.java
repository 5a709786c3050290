/*
 * Stand-in for Google Play services' CastMediaControlIntent: names the media route control
 * category of the cast devices that can run a given receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

	private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	private CastMediaControlIntent() {
	}

	/** The control category for receiver application applicationId. */
	public static String categoryForCast(String applicationId) {
		return CATEGORY_CAST + "/" + applicationId;
	}
}

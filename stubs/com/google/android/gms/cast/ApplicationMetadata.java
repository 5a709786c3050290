/*
 * Stand-in for Google Play services' ApplicationMetadata: describes a receiver application that a
 * cast session connected to. The app only receives it in a callback, which never comes here.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {

	private ApplicationMetadata() {
	}
}

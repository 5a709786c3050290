/*
 * Stand-in for Google Play services' WebImage: an image on the web, named by its URL.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

	private final Uri _url;

	public WebImage(Uri url) {
		_url = url;
	}

	public Uri getUrl() {
		return _url;
	}
}

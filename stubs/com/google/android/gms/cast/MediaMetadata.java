/*
 * Stand-in for Google Play services' MediaMetadata: the title, subtitle, studio and images of a
 * media item. A data holder that keeps what it is given.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaMetadata {

	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_STUDIO = "studio";

	private final int _mediaType;
	private final Map<String, String> _strings = new LinkedHashMap<String, String>();
	private final List<WebImage> _images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		_mediaType = mediaType;
	}

	public int getMediaType() {
		return _mediaType;
	}

	public void putString(String key, String value) {
		_strings.put(key, value);
	}

	/** The string kept under key, or null. */
	public String getString(String key) {
		return _strings.get(key);
	}

	/** The keys of the strings kept. */
	public Set<String> keySet() {
		return _strings.keySet();
	}

	public void addImage(WebImage image) {
		_images.add(image);
	}

	/** The images in the order they were added. */
	public List<WebImage> getImages() {
		return _images;
	}
}

/*
 * Stand-in for the Cast Companion Library's Utils: turns a MediaInfo into a Bundle (for intents)
 * and back, and reads image URLs and the display size.
 */
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public final class Utils {

	private static final String KEY_CONTENT_ID = "content-id";
	private static final String KEY_CONTENT_TYPE = "content-type";
	private static final String KEY_STREAM_TYPE = "stream-type";
	private static final String KEY_MEDIA_TYPE = "media-type";
	private static final String KEY_METADATA = "metadata";
	private static final String KEY_IMAGES = "images";

	private Utils() {
	}

	public static Bundle fromMediaInfo(MediaInfo info) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_CONTENT_ID, info.getContentId());
		bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
		bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
		MediaMetadata metadata = info.getMetadata();
		if (metadata != null) {
			bundle.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
			Bundle strings = new Bundle();
			for (String key : metadata.keySet()) {
				strings.putString(key, metadata.getString(key));
			}
			bundle.putBundle(KEY_METADATA, strings);
			ArrayList<String> images = new ArrayList<String>();
			for (WebImage image : metadata.getImages()) {
				images.add(image.getUrl().toString());
			}
			bundle.putStringArrayList(KEY_IMAGES, images);
		}
		return bundle;
	}

	/** The MediaInfo that fromMediaInfo put in bundle; null for a null bundle. */
	public static MediaInfo toMediaInfo(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
				.setContentType(bundle.getString(KEY_CONTENT_TYPE))
				.setStreamType(bundle.getInt(KEY_STREAM_TYPE));
		Bundle strings = bundle.getBundle(KEY_METADATA);
		if (strings != null) {
			MediaMetadata metadata = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
			for (String key : strings.keySet()) {
				metadata.putString(key, strings.getString(key));
			}
			for (String url : bundle.getStringArrayList(KEY_IMAGES)) {
				metadata.addImage(new WebImage(Uri.parse(url)));
			}
			builder.setMetadata(metadata);
		}
		return builder.build();
	}

	/** The URL of image number level of the media, or null when it has no such image. */
	public static String getImageUrl(MediaInfo info, int level) {
		MediaMetadata metadata = info.getMetadata();
		if (metadata == null || metadata.getImages().size() <= level) {
			return null;
		}
		return metadata.getImages().get(level).getUrl().toString();
	}

	public static Point getDisplaySize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}

// Stand-in for CommonsWare's cwac-thumbnail ThumbnailMessage (not served by any registry): the
// notice that an image asked for by a ThumbnailAdapter is ready.
package com.commonsware.cwac.thumbnail;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Which adapter asked for which URL for which ImageView, and the bitmap once it is loaded.
 */
public class ThumbnailMessage {
	private final Object _sender;
	private final ImageView _imageView;
	private final String _url;
	private volatile Bitmap _bitmap = null;

	public ThumbnailMessage(Object sender, ImageView imageView, String url) {
		_sender = sender;
		_imageView = imageView;
		_url = url;
	}

	public Object getSender() {
		return _sender;
	}

	public ImageView getImageView() {
		return _imageView;
	}

	public String getUrl() {
		return _url;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
	}
}

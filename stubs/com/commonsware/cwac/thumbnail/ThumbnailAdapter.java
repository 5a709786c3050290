// Stand-in for CommonsWare's cwac-thumbnail ThumbnailAdapter (not served by any registry), written
// from its callers: every list and grid of episodes, shows and comments wraps its adapter in one.
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;
import com.commonsware.cwac.cache.SimpleWebImageCache;

/**
 * Wraps an adapter and fills in, for each row shown, every ImageView named in the id array whose
 * tag is a URL string: the image is loaded through the cache off the main thread and set on the
 * main thread only if the ImageView's tag still holds that URL. An IThumbnailExtras kept under the
 * ImageView_thumbnailExtras id tag is told just before the image is set.
 */
public class ThumbnailAdapter extends AdapterWrapper {
	private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> _cache;
	private final int[] _imageIds;
	/** The app's R.id.ImageView_thumbnailExtras, looked up by name; 0 if the app has none. */
	private final int _extrasId;
	private boolean _closed = false;

	private final ThumbnailBus.Receiver _receiver = new ThumbnailBus.Receiver() {
		@Override
		public void onReceive(ThumbnailMessage message) {
			if (message.getSender() == ThumbnailAdapter.this) {
				setImage(message.getImageView(), message.getUrl(), message.getBitmap());
			}
		}
	};

	public ThumbnailAdapter(Activity activity, ListAdapter wrapped,
			SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageIds) {
		super(wrapped);
		_cache = cache;
		_imageIds = imageIds;
		_extrasId = activity.getResources().getIdentifier("ImageView_thumbnailExtras", "id",
			activity.getPackageName());
		_cache.getBus().register(_receiver);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		processView(row);
		return row;
	}

	/**
	 * Starts loading the images of row's ImageViews named in the id array whose tags are URLs.
	 */
	public void processView(View row) {
		if (_closed || row == null) {
			return;
		}
		for (int id : _imageIds) {
			View view = row.findViewById(id);
			if (view instanceof ImageView && view.getTag() instanceof String) {
				ImageView image = (ImageView) view;
				String url = (String) image.getTag();
				if (url.length() == 0) {
					continue;
				}
				Bitmap bitmap = _cache.get(url);
				if (bitmap != null) {
					setImage(image, url, bitmap);
				} else {
					_cache.request(new ThumbnailMessage(this, image, url));
				}
			}
		}
	}

	/** Stops loading: no image is set from now on. */
	public void close() {
		_closed = true;
		_cache.getBus().unregister(_receiver);
	}

	private void setImage(ImageView image, String url, Bitmap bitmap) {
		if (_closed || !url.equals(image.getTag())) {
			return;
		}
		Object extras = _extrasId != 0 ? image.getTag(_extrasId) : null;
		if (extras instanceof IThumbnailExtras) {
			((IThumbnailExtras) extras).beforeSettingImage();
		}
		image.setImageBitmap(bitmap);
	}
}

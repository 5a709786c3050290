/*
 * Inflates the image_shadow layout into this frame and keeps its shadow and image children. The
 * shadow is hidden whenever a new URL is set and shown again by a callback that runs just before
 * an image is set on the image child.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.commonsware.cwac.thumbnail.IThumbnailExtras;
import com.eldalia.android.greenmonster.R;

public class ShadowImageView extends FrameLayout {
	
	private ImageView _shadow;
	private ImageView _image;
	
	
	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public ShadowImageView(Context context) {
		super(context);
        init(context);
	}
	
	private void init(Context context) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.image_shadow, this, true);
        _shadow = (ImageView) findViewById(R.id.shadow);
        _image = (ImageView) findViewById(R.id.image);
        // The keyed tag holds the callback, and the plain tag holds the URL, so setting the URL
        // later does not replace this callback.
        _image.setTag(R.id.ImageView_thumbnailExtras, new IThumbnailExtras() {
			@Override
			public void beforeSettingImage() {
				// show the shadow once we get a new image
				_shadow.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Shows the no_image placeholder and stores the URL as the image's plain tag.
	 */
	public void setAsyncImageUrl(String url) {
		_image.setImageResource(R.drawable.no_image);
		_image.setTag(url);
		
		// hide the shadow while loading. This will be set visible once we load a new image.
		_shadow.setVisibility(GONE);
	}
}

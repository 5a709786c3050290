/*
 * Adds nothing to ImageView: each constructor passes its arguments straight to the matching
 * ImageView constructor.
 */
package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's ImageView base (AspectRatioImageView extends it).
 */
public class SVGImageView extends ImageView {

	public SVGImageView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor used when the view is inflated from layout XML.
	 */
	public SVGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

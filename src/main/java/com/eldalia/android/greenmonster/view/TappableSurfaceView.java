package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the player screens draw video on.
 */
public class TappableSurfaceView extends SurfaceView {

	public TappableSurfaceView(Context context) {
		super(context);
	}

	/**
	 * The constructor layout inflation uses; there is no style-taking form.
	 */
	public TappableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

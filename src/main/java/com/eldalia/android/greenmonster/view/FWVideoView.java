package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * The player's content VideoView, which keeps the FreeWheel ad context whose ads play beside it.
 */
public class FWVideoView extends VideoView {
	private IAdContext _fwContext = null;

	public FWVideoView(Context context) {
		super(context);
	}

	public FWVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FWVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps the ad context of the current request; PlayerActivity sets it once the request is
	 * complete.
	 */
	public void setFWContext(IAdContext fwContext) {
		// Replaces any earlier context; passing null clears it.
		_fwContext = fwContext;
	}
}

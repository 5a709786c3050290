/*
 * Stand-in for the Cast Companion Library's MiniController: the small remote playback controller
 * shown while casting. No cast session ever starts here, so it stays hidden.
 */
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MiniController extends RelativeLayout {

	/** For layouts. */
	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}
}

/*
 * Stand-in for mediarouter-v7's MediaRouteButton: the cast route picker button. No routes exist
 * here, so it is a plain view that picks nothing.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

	public MediaRouteButton(Context context) {
		super(context);
	}

	/** For layouts. */
	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Stand-in for mediarouter-v7's MediaRouteButton: the cast route picker button. No routes exist
 * here, so it is a plain view that picks nothing, and it has no icon to take room with.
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

	/** Only a size the layout sets exactly; otherwise none, leaving an action bar its title. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}
}

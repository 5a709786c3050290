/*
 * Stand-in for mediarouter-v7's MediaRouteActionProvider: the action provider of the cast menu
 * item. It keeps the route selector it is given and shows a MediaRouteButton as its action view.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

	private MediaRouteSelector _selector;

	public MediaRouteActionProvider(Context context) {
		super(context);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		// The selector is only stored here; the library's provider passes it on to its button.
		_selector = selector;
	}

	@Override
	public View onCreateActionView() {
		return new MediaRouteButton(getContext());
	}
}

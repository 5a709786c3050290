/*
 * Stand-in for mediarouter-v7's MediaRouteSelector: names the control categories that a route
 * must support to be offered. It keeps the categories it is built with.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {

	private final List<String> _controlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		_controlCategories = Collections.unmodifiableList(controlCategories);
	}

	public static final class Builder {

		private final List<String> _controlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			// A null category is accepted here; the library throws IllegalArgumentException for
			// it.
			if (!_controlCategories.contains(category)) {
				_controlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(_controlCategories));
		}
	}
}

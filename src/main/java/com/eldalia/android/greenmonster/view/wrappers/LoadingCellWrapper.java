/*
 * Wraps a loading row and finds its text view by id once, caching it for later calls.
 */
package com.eldalia.android.greenmonster.view.wrappers;

import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;

/**
 * Holds the text of a loading row (layout row_loading).
 */
public class LoadingCellWrapper {
	private View _base;
	private TextView _text = null;

	public LoadingCellWrapper(View base) {
		_base = base;
	}

	public TextView getText() {
		if (_text == null) {
			// Later calls skip the view-tree search and return the cached view.
			_text = (TextView)_base.findViewById(R.id.text);
		}
		return _text;
	}
}

package com.eldalia.android.greenmonster.view.wrappers;

import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.view.ShadowImageView;

/**
 * Holds the views of an episode or show row or cell: a main part (thumbnail, title, subtitle) and
 * a loading part with its text, shown one at a time. Each view is looked up in the wrapped row on
 * first use, so a layout only needs the parts its screen uses.
 */
public class ThreePartCellWrapper {
	/**
	 * Ids of the ImageViews whose tag carries the URL the thumbnail adapter loads: the inner image
	 * of the row's ShadowImageView.
	 */
	public static final int[] IMAGE_IDS = { R.id.image };

	/**
	 * The row all lookups search. Subclasses look up their extra views in it too.
	 */
	protected final View _base;
	private View _main = null;
	private View _loading = null;
	private TextView _loadingText = null;
	private ShadowImageView _shadow = null;
	private TextView _title = null;
	private TextView _subtitle = null;

	public ThreePartCellWrapper(View base) {
		_base = base;
	}

	/**
	 * Each getter looks its view up on first use and keeps it. A view missing from the layout
	 * gives null and is looked up again on the next call.
	 */
	public View getMain() {
		if (_main == null) {
			_main = _base.findViewById(R.id.main);
		}
		return _main;
	}

	public View getLoading() {
		if (_loading == null) {
			_loading = _base.findViewById(R.id.loading);
		}
		return _loading;
	}

	public TextView getLoadingText() {
		if (_loadingText == null) {
			_loadingText = (TextView)_base.findViewById(R.id.loading_text);
		}
		return _loadingText;
	}

	public ShadowImageView getShadow() {
		if (_shadow == null) {
			// The cast throws ClassCastException if the layout puts another view type under
			// R.id.thumbnail.
			_shadow = (ShadowImageView)_base.findViewById(R.id.thumbnail);
		}
		return _shadow;
	}

	public TextView getTitle() {
		if (_title == null) {
			_title = (TextView)_base.findViewById(R.id.title);
		}
		return _title;
	}

	public TextView getSubtitle() {
		if (_subtitle == null) {
			_subtitle = (TextView)_base.findViewById(R.id.subtitle);
		}
		return _subtitle;
	}
}

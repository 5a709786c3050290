package com.eldalia.android.greenmonster.view.wrappers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Segment;

/**
 * Holds the views of a segment row (layout row_segment): its name as the title, its start time
 * as the subtitle, and its summary.
 */
public class SegmentCellViewWrapper extends ThreePartCellWrapper {
	private TextView _summary = null;

	public SegmentCellViewWrapper(View base) {
		super(base);
	}

	/**
	 * Shows the segment's name, its start time as "00:12:30", and its summary; the summary line is
	 * hidden when the segment has none.
	 */
	public void populateFrom(Segment segment) {
		getTitle().setText(segment.getName());
		getSubtitle().setText(Util.secondsToShortDurationString(segment.getTimecode()));

		String summary = segment.getSummary();
		getSummary().setText(summary);
		// GONE takes the line's space away as well. The text is set even when empty, so a reused
		// row drops the previous summary.
		getSummary().setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Looked up once and kept, like the parent's views.
	 */
	private TextView getSummary() {
		if (_summary == null) {
			_summary = (TextView)_base.findViewById(R.id.summary);
		}
		return _summary;
	}
}

package com.eldalia.android.greenmonster.view.wrappers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Segment;

/**
 * Holds the views of a segment row (layout row_segment): its name, its start time and its summary.
 */
public class SegmentCellViewWrapper {
	private View _base;
	private TextView _title = null;
	private TextView _time = null;
	private TextView _summary = null;

	public SegmentCellViewWrapper(View base) {
		_base = base;
	}

	/**
	 * Shows the segment's name, its start time as "00:12:30", and its summary; the summary line is
	 * hidden when the segment has none.
	 */
	public void populateFrom(Segment segment) {
		getTitle().setText(segment.getName());
		getTime().setText(Util.secondsToShortDurationString(segment.getTimecode()));

		String summary = segment.getSummary();
		getSummary().setText(summary);
		getSummary().setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
	}

	private TextView getTitle() {
		if (_title == null) {
			_title = (TextView)_base.findViewById(R.id.title);
		}
		return _title;
	}

	private TextView getTime() {
		if (_time == null) {
			_time = (TextView)_base.findViewById(R.id.subtitle);
		}
		return _time;
	}

	private TextView getSummary() {
		if (_summary == null) {
			_summary = (TextView)_base.findViewById(R.id.summary);
		}
		return _summary;
	}
}

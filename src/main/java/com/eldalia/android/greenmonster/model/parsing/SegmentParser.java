package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.Segment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Segment from a JSON node; name, timecode (whole seconds from the start of the episode)
 * and summary are required.
 */
public class SegmentParser extends DefaultParser
{
	public static final String NODE_TIMECODE = "timecode";

	public static Segment parse(JSONObject node) throws JSONException
	{
		Segment result = new Segment();

		result.setName(node.getString(NODE_NAME));
		// Whole seconds: 90 means 1:30 into the episode. A fractional value such as 90.5 is
		// truncated to 90.
		result.setTimecode(node.getInt(NODE_TIMECODE));
		result.setSummary(node.getString(NODE_SUMMARY));

		return result;
	}
}

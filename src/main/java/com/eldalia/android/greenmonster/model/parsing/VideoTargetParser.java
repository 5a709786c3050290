package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.VideoTarget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a VideoTarget from one quality entry of an episode's media node; url and bitrate are
 * required.
 */
public class VideoTargetParser extends DefaultParser
{
	public static final String NODE_URL = "url";
	public static final String NODE_BITRATE = "bitrate";

	public static VideoTarget parse(JSONObject node) throws JSONException
	{
		VideoTarget result = new VideoTarget();

		result.setUrl(node.getString(NODE_URL));
		// A missing bitrate throws, so the adaptive HLS stream must send 0 explicitly.
		result.setBitrate(node.getInt(NODE_BITRATE));

		return result;
	}
}

/*
 * Builds an Episode from one episode JSON object and links it to a Show parsed elsewhere. Scalar
 * fields are read first. Then the images object is mapped to size keys, the media object to
 * VideoTargets keyed by quality, and the segments array through SegmentParser in order. Unknown
 * image and media keys are ignored. A missing required key or a bad date throws JSONException, and
 * no partial Episode is returned. getShowId reads only show_id, so it needs none of the other
 * fields.
 */
package com.eldalia.android.greenmonster.model.parsing;

import com.apache.util.ISO8601DateParser;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.model.Segment;
import com.eldalia.android.greenmonster.model.Show;
import com.eldalia.android.greenmonster.model.VideoTarget;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeParser extends DefaultParser
{
	public static final String NODE_THREAD_IDENT = "thread_ident";
	public static final String NODE_VIDEO_ID = "video_id";
	public static final String NODE_SHOW_ID = "show_id";
	public static final String NODE_IMAGE_MINI = "mini";
	public static final String NODE_IMAGE_SMALL = "small";
	public static final String NODE_IMAGE_MEDIUM = "medium";
	public static final String NODE_IMAGE_LARGE = "large";
	public static final String NODE_NUMBER = "number";
	public static final String NODE_DURATION = "duration";
	public static final String NODE_PUBLISHED = "published";
	public static final String NODE_SEGMENTS = "segments";
	
	/**
	 * Unlike the other quality keys, this one maps to a plain URL string rather than to an object.
	 */
	public static final String NODE_QUALITY_HLS = "smil";
	public static final String NODE_QUALITY_HD720P30 = "hd720p30";
	public static final String NODE_QUALITY_HD = "hd";
	public static final String NODE_QUALITY_LARGE = "large";
	public static final String NODE_QUALITY_SMALL = "small";

	public static Episode parse(JSONObject node, Show show) throws JSONException
	{
		Episode result = new Episode();
		result.setShow(show);
		
		// default nodes
		result.setId(node.getInt(NODE_ID));
		result.set_video_id(node.getInt(NODE_VIDEO_ID));
		result.setName(node.getString(NODE_NAME));		
		
		// other setters
		result.setNumber(node.getString(NODE_NUMBER));
		result.setSummary(node.getString(NODE_SUMMARY));
		result.setDuration(node.getInt(NODE_DURATION));
		result.setThreadIdent(node.getString(NODE_THREAD_IDENT));
		
		// published time
		try {
			// A ParseException is rewrapped as a JSONException with the original as its cause,
			// matching the method's throws clause.
			result.setPublished(ISO8601DateParser.parse(node.getString(NODE_PUBLISHED)));
		} catch (ParseException e) {
			JSONException je = new JSONException("failed to parse ISO8601 date: ");
			je.initCause(e);
			throw je;
		}
		
		// image urls by size
		Map<Episode.Image, String> imageUrls = new HashMap<Episode.Image, String>();
		
		JSONObject imagesNode = node.getJSONObject(NODE_IMAGES);
		// Each recognised key fills its own enum slot, so the unspecified key order does not
		// change the result.
		Iterator<?> imagesIterator = imagesNode.keys();
		
		while (imagesIterator.hasNext()) {
			String key = (String)imagesIterator.next();
			// Only mini, small, medium and large are kept, so {"mini":"a","thumb":"b"} yields a
			// map holding just MINI→"a". Sizes that are absent are simply missing from the map.
			if (NODE_IMAGE_MINI.equals(key)) {
				imageUrls.put(Episode.Image.MINI, imagesNode.getString(key)); 
			} else if (NODE_IMAGE_SMALL.equals(key)) {
				imageUrls.put(Episode.Image.SMALL, imagesNode.getString(key)); 
			} else if (NODE_IMAGE_MEDIUM.equals(key)) {
				imageUrls.put(Episode.Image.MEDIUM, imagesNode.getString(key)); 
			} else if (NODE_IMAGE_LARGE.equals(key)) {
				imageUrls.put(Episode.Image.LARGE, imagesNode.getString(key)); 
			}
		}
		result.setImageUrls(imageUrls);
		
		
		// video targets
		Map<Episode.Qualities, VideoTarget> targets = new HashMap<Episode.Qualities, VideoTarget>();
		JSONObject mediaNode = node.getJSONObject(NODE_MEDIA);
		
		@SuppressWarnings("rawtypes")
		Iterator mediaIterator = mediaNode.keys();
		
		while (mediaIterator.hasNext()) {
			String key = (String)mediaIterator.next();
			// The smil value is a string, so it has to be caught before getJSONObject, which
			// throws on a non-object value.
			if (!key.equals(NODE_QUALITY_HLS))
			{
				// Every entry other than smil must be a JSON object. A non-object value under an
				// unknown key still throws here, even though it would otherwise be ignored.
				JSONObject current = mediaNode.getJSONObject(key);
			
				if (NODE_QUALITY_HD720P30.equals(key))
				{
				
					// Each recognised quality is turned into a VideoTarget by the same
					// VideoTargetParser call.
					targets.put(Episode.Qualities.HD720P30, VideoTargetParser.parse(current));
				}
				else if (NODE_QUALITY_HD.equals(key))
				{
					targets.put(Episode.Qualities.HD, VideoTargetParser.parse(current));
				}
				else if (NODE_QUALITY_LARGE.equals(key))
				{
					targets.put(Episode.Qualities.LARGE, VideoTargetParser.parse(current));
				}
				else if (NODE_QUALITY_SMALL.equals(key))
				{
					targets.put(Episode.Qualities.SMALL, VideoTargetParser.parse(current));
				}
				else
				{
					// just an unknown node
				}
			}
			else
			{
				// the "smil" node holds the HLS stream URL as a plain string
				VideoTarget target = new VideoTarget();
				// The string value carries no bitrate, so 0 is stored.
				target.setBitrate(0);
				// If smil is not a string, this cast throws ClassCastException rather than
				// JSONException.
				target.setUrl((String)mediaNode.get(key));
				targets.put(Episode.Qualities.HLS, target);
				}
		}
		
		result.setTargets(targets);
		
		JSONArray segmentNodes = node.getJSONArray(NODE_SEGMENTS);
		// Capacity is preset to the array length, and the list keeps the JSON order.
		List<Segment> segments = new ArrayList<Segment>(segmentNodes.length());
		
		for (int i = 0; i < segmentNodes.length(); i++) {
			segments.add(SegmentParser.parse(segmentNodes.getJSONObject(i)));
		}
		
		result.setSegments(segments);
			
		return result;
	}
	
	public static Integer getShowId(JSONObject node) throws JSONException {
		// Reads only show_id and throws JSONException when it is absent or not numeric.
		return new Integer(node.getInt(NODE_SHOW_ID));
	}

}

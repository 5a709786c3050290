/*
 * Builds a Promo from a promo JSON object, including a nested Show and an Episode that is parsed
 * against that Show. Both image keys, real and large, are required. Any missing field throws
 * JSONException before the Promo is returned.
 */
package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.Promo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoParser extends DefaultParser {
	
	public static final String NODE_SHOW = "show";
	public static final String NODE_EPISODE = "episode";
	
	public static final String NODE_IMAGE_REAL = "real";
	public static final String NODE_IMAGE_LARGE = "large";

	public static Promo parse(JSONObject node) throws JSONException {
		
		Promo promo = new Promo();
		
		promo.setId(node.getInt(NODE_ID));
		promo.setName(node.getString(NODE_NAME));
		promo.setDescription(node.getString(NODE_DESCRIPTION));
		
		Map<Promo.Image, String> imageUrls = new HashMap<Promo.Image, String>();
        imageUrls.put(Promo.Image.REAL, node.getJSONObject(NODE_IMAGES).getString(NODE_IMAGE_REAL));
        imageUrls.put(Promo.Image.LARGE, node.getJSONObject(NODE_IMAGES).getString(NODE_IMAGE_LARGE));
        promo.setImageUrls(imageUrls);
        
        promo.setShow(ShowParser.parse(node.getJSONObject(NODE_SHOW)));
        
        // The show is parsed and set first, so promo.getShow() can pass it to EpisodeParser and
        // link the episode to the same show.
        promo.setEpisode(EpisodeParser.parse(node.getJSONObject(NODE_EPISODE), promo.getShow()));
		
		
		return promo;
	}
}

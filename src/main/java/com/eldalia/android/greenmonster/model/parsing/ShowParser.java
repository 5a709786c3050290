/*
 * Builds a Show from a show JSON object: identity and text fields, four logo URLs, and a list of
 * categories parsed by CategoryParser in array order. All four image keys are required, so a
 * missing one throws JSONException.
 */
package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.Category;
import com.eldalia.android.greenmonster.model.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowParser extends DefaultParser
{
	public static final String NODE_TAGLINE = "tagline";
	public static final String NODE_CATEGORIES = "categories";
	public static final String NODE_IMAGE_MINI_LOGO = "mini";
	public static final String NODE_IMAGE_SMALL_LOGO = "small";

	public static Show parse(JSONObject node) throws JSONException
	{
		Show result = new Show();

		// default nodes
		result.setId(node.getInt(NODE_ID));
		result.setName(node.getString(NODE_NAME));
		result.setSlug(node.getString(NODE_SLUG));

		// other setters
		result.setTagline(node.getString(NODE_TAGLINE));
		// The description is filled from the summary key; no description key is read here.
		result.setDescription(node.getString(NODE_SUMMARY));
		
		Map<Show.Image, String> imageUrls = new HashMap<Show.Image, String>();
		JSONObject images = node.getJSONObject(NODE_IMAGES);
		
		// LOGO is filled from logo_100, not from the logo key defined in DefaultParser.
		imageUrls.put(Show.Image.LOGO, images.getString(NODE_IMAGE_LOGO_100));
		imageUrls.put(Show.Image.LOGO_200, images.getString(NODE_IMAGE_LOGO_200));
		imageUrls.put(Show.Image.MINI_LOGO, images.getString(NODE_IMAGE_MINI_LOGO));
		imageUrls.put(Show.Image.SMALL_LOGO, images.getString(NODE_IMAGE_SMALL_LOGO));
		result.setImageUrls(imageUrls);

		// categories
		List<Category> cats = new ArrayList<Category>();
		// An empty categories array gives an empty list, while a missing key throws.
		JSONArray categories = node.getJSONArray(NODE_CATEGORIES);

		for (int i = 0; i < categories.length(); i++)
		{
			cats.add(CategoryParser.parse(categories.getJSONObject(i)));
		}

		result.setCategories(cats);

		return result;
	}
}

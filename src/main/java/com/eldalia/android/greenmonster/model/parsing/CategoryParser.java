package com.eldalia.android.greenmonster.model.parsing;

import com.eldalia.android.greenmonster.model.Category;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Category from a JSON node; id, slug and name are required.
 */
public class CategoryParser extends DefaultParser
{
	public static Category parse(JSONObject node) throws JSONException
	{
		Category result = new Category();

		// A missing key throws JSONException. org.json getInt also accepts "12" or 12.7 and yields
		// 12.
		result.setId(node.getInt(NODE_ID));
		result.setSlug(node.getString(NODE_SLUG));
		result.setName(node.getString(NODE_NAME));

		return result;
	}
}

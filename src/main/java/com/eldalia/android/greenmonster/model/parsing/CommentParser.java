/*
 * Converts a JSON array of comment objects into Comment models and hands each approved one to the
 * listener as soon as it is built, instead of returning a list. Entries that are not approved are
 * skipped. A missing field or an unparseable date stops the loop with a JSONException, and any
 * comments published before that point stay published.
 */
package com.eldalia.android.greenmonster.model.parsing;

import android.text.Html;

import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.util.ICursoredProgressListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends DefaultParser
{
	public static final String NODE_AUTHOR = "author";
	public static final String NODE_AVATAR = "avatar";
	public static final String NODE_CREATED_AT = "createdAt";
	public static final String NODE_MESSAGE = "message";
	public static final String NODE_PARENT = "parent";
	public static final String NODE_CACHE = "cache";
	public static final String NODE_IS_APPROVED = "isApproved";
	/**
	 * The pattern has no time zone or fraction part, so dates are read in the default zone.
	 * DateFormat.parse(String) ignores any text after the seconds.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public static void parse(ICursoredProgressListener<Comment> listener, JSONArray posts) throws JSONException
	{
		for (int i = 0; i < posts.length(); i++)
		{
			JSONObject node = posts.getJSONObject(i);

			// getBoolean throws if isApproved is absent, so every entry must carry the flag, even
			// one that would be skipped.
			boolean isApproved = node.getBoolean(NODE_IS_APPROVED);

			if (isApproved)
			{
				Comment result = new Comment();

				JSONObject authorObj = node.getJSONObject(NODE_AUTHOR);

				// author
				result.setUser(authorObj.getString(NODE_NAME));
				// The avatar URL is read from the nested author.avatar.cache string.
				result.setAvatarUrl(authorObj.getJSONObject(NODE_AVATAR).getString(NODE_CACHE));

				// creation date
				try
				{
					String createdAtStr = node.getString(NODE_CREATED_AT);
					Date createdAt = DATE_FORMAT.parse(createdAtStr);
					result.setPosted(createdAt);
				}
				catch (ParseException e)
				{
					// Rewraps the ParseException so callers handle only JSONException, and keeps
					// the original as the cause.
					JSONException je = new JSONException("failed to parse ISO8601 date: " + node.getString(NODE_CREATED_AT));
					je.initCause(e);
					throw je;
				}

				// actual message
				result.setContent(Html.fromHtml(node.getString(NODE_MESSAGE)).toString());
				
				// comment Id
				result.setId(node.getString(NODE_ID));
				
				listener.publishProgress(result);
			}
		}

	}

}

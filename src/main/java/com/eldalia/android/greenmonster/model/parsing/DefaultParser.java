/*
 * Holds the JSON key names shared by the concrete parsers, which inherit them by extending this
 * class. It has no parsing logic of its own.
 */
package com.eldalia.android.greenmonster.model.parsing;

public abstract class DefaultParser implements IParser
{
	/* default data nodes */
	public static final String NODE_NAME = "name";
	public static final String NODE_ID = "id";
	public static final String NODE_SLUG = "slug";
	public static final String NODE_DESCRIPTION = "description";
	public static final String NODE_SUMMARY = "summary";
	public static final String NODE_IMAGES = "images";
	public static final String NODE_IMAGE_LOGO = "logo";
	public static final String NODE_IMAGE_LOGO_200 = "logo_200";
	public static final String NODE_IMAGE_LOGO_100 = "logo_100";
	public static final String NODE_MEDIA = "media";	
}

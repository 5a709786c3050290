// Stand-in for CommonsWare's cwac-thumbnail IThumbnailExtras (not served by any registry): the hook
// ShadowImageView keeps under the ImageView_thumbnailExtras tag of its ImageView.
package com.commonsware.cwac.thumbnail;

/**
 * Kept as a tag on an ImageView; ThumbnailAdapter calls it just before it sets a loaded image.
 */
public interface IThumbnailExtras {
	void beforeSettingImage();
}

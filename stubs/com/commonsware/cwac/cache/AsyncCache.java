// Stand-in for CommonsWare's cwac-cache AsyncCache (not served by any registry): only the type of
// SimpleWebImageCache's disk-cache policy argument, which the app always passes as null.
package com.commonsware.cwac.cache;

/**
 * Holds the disk-cache policy type named by SimpleWebImageCache's constructor.
 */
public final class AsyncCache {
	/** Decides which files of a disk cache to keep; no disk cache exists in this stand-in. */
	public interface DiskCachePolicy {
	}

	private AsyncCache() {
	}
}

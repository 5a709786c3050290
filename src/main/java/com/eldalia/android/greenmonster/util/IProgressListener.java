package com.eldalia.android.greenmonster.util;

/**
 * Receives the items of an API call one by one, as soon as each is parsed.
 */
public interface IProgressListener<T> {

	/**
	 * Called from the loading thread with each item.
	 */
	void publishProgress(T progress);
}

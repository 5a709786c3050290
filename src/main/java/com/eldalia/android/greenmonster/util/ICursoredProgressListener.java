package com.eldalia.android.greenmonster.util;

/**
 * A progress listener for a list read in pages behind a cursor.
 */
public interface ICursoredProgressListener<T> extends IProgressListener<T> {

	/**
	 * Called with the cursor of the next page, or null when there is no next page.
	 */
	void setCursor(String cursor);

	/**
	 * Called when the first page holds no items at all.
	 */
	void notifyEmpty();
}

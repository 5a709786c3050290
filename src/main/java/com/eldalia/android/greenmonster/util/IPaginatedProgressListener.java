package com.eldalia.android.greenmonster.util;

/**
 * A progress listener for a paged list, told the total number of items the list holds.
 */
public interface IPaginatedProgressListener<T> extends IProgressListener<T> {

	/**
	 * Called with the total number of items across all pages.
	 */
	void setTotal(int total);
}

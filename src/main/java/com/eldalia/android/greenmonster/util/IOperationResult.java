package com.eldalia.android.greenmonster.util;

/**
 * The outcome of an API call: good only when the service answered and its answer parsed.
 */
public interface IOperationResult {

	/**
	 * @return true when the operation succeeded.
	 */
	boolean isGood();
}

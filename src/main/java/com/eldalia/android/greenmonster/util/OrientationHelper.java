package com.eldalia.android.greenmonster.util;

import android.content.Context;

import com.eldalia.android.greenmonster.R;

/**
 * OrientationHelper determines the current orientation of the device based on the configuration of the device.
 * As we only have two possible configurations (e.g. landscape or portrait) the check is a boolean.
 */
public class OrientationHelper {
	/**
	 * A constant to represent the integer value portrait orientation.
	 */
	private static final int PORTRAIT = 0;

	/**
	 * A constant to represent the integer value landscape orientation.
	 */
	private static final int LANDSCAPE = 1;

	/**
	 * This method is used in determining if the orientation of the device is in landscape.
	 * 
	 * @return boolean true if landscape, false if portrait.
	 */
	public static boolean isLandscape(Context context) {
		// The R.integer.orientation resource must resolve to 0 or 1 in each resource
		// configuration; any value other than 1, including 0, reads as portrait, so a third
		// orientation would silently become portrait.
		return context.getResources().getInteger(R.integer.orientation) == LANDSCAPE;
	}

}

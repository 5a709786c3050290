package com.eldalia.android.greenmonster;

import android.support.v7.media.MediaRouter;

/**
 * A convenient subclass of {@link MediaRouter.Callback}.
 *
 */

public class MyMediaRouterCallback extends MediaRouter.Callback{
	 /**
	  * Log tag only. No callbacks are overridden.
	  */
	 public static String TAG= "EurekaActivity";
}

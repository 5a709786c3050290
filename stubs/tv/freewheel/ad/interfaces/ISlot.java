/*
 * Stand-in for FreeWheel's ISlot: an ad slot returned by a request. None are returned here.
 */
package tv.freewheel.ad.interfaces;

import android.view.View;

public interface ISlot {

	String getCustomId();

	String getTimePositionClass();

	/** Seconds. */
	double getTotalDuration();

	/** Seconds played. */
	double getPlayheadTime();

	/** The view that shows the ad. */
	View getBase();

	void play();

	void stop();
}

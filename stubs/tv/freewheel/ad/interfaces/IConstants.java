/*
 * Stand-in for FreeWheel's IConstants: the names of event types, event data keys, id types and
 * states, read from IAdContext.getConstants().
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {

	String EVENT_REQUEST_COMPLETE();

	String EVENT_SLOT_ENDED();

	String INFO_KEY_SUCCESS();

	String INFO_KEY_CUSTOM_ID();

	String ID_TYPE_CUSTOM();

	String VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

	String VIDEO_ASSET_DURATION_TYPE_EXACT();

	String TIME_POSITION_CLASS_PREROLL();

	String ACTIVITY_STATE_START();

	String ACTIVITY_STATE_RESTART();

	String ACTIVITY_STATE_RESUME();

	String ACTIVITY_STATE_PAUSE();

	String ACTIVITY_STATE_STOP();
}

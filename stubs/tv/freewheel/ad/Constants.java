/*
 * Part of the stand-in for FreeWheel's AdManager: the IConstants of its contexts, each a distinct
 * name.
 */
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Fixed names for each key. AdContext uses INFO_KEY_SUCCESS and EVENT_REQUEST_COMPLETE to build
 * and dispatch its single event.
 */
final class Constants implements IConstants {

	@Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
	@Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
	@Override public String INFO_KEY_SUCCESS() { return "success"; }
	@Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }
	@Override public String ID_TYPE_CUSTOM() { return "idTypeCustom"; }
	@Override public String VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return "autoPlayTypeAttended"; }
	@Override public String VIDEO_ASSET_DURATION_TYPE_EXACT() { return "durationTypeExact"; }
	@Override public String TIME_POSITION_CLASS_PREROLL() { return "PREROLL"; }
	@Override public String ACTIVITY_STATE_START() { return "activityStart"; }
	@Override public String ACTIVITY_STATE_RESTART() { return "activityRestart"; }
	@Override public String ACTIVITY_STATE_RESUME() { return "activityResume"; }
	@Override public String ACTIVITY_STATE_PAUSE() { return "activityPause"; }
	@Override public String ACTIVITY_STATE_STOP() { return "activityStop"; }
}

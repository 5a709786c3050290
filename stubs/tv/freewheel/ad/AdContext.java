/*
 * Part of the stand-in for FreeWheel's AdManager: an ad request context. It keeps what it is
 * told; submitRequest completes on the main thread with success and no ad slots.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Keeps listeners in lists per event type. On submitRequest it ignores the timeout and posts one
 * EVENT_REQUEST_COMPLETE event to the main looper, with data mapping INFO_KEY_SUCCESS to the
 * string "true". Dispatch runs over a copy of the listener list, so a listener may add listeners
 * while it runs.
 */
final class AdContext implements IAdContext {

	private final IConstants _constants = new Constants();
	private final Map<String, List<IEventListener>> _listeners = new HashMap<String, List<IEventListener>>();
	/** Key-values, profile, site section, video asset and slot requests, by name. */
	private final Map<String, Object> _parameters = new HashMap<String, Object>();
	private Activity _activity;
	private View _videoDisplay;
	private String _activityState;

	@Override
	public IConstants getConstants() {
		return _constants;
	}

	@Override
	public void addKeyValue(String key, String value) {
		_parameters.put("keyValue:" + key, value);
	}

	@Override
	public void setProfile(String profile, String globalLevelProfile, String slotProfile, String fallbackProfile) {
		_parameters.put("profile", profile);
	}

	@Override
	public void setSiteSection(String id, int random, int networkId, String idType, int fallbackId) {
		_parameters.put("siteSection", id);
	}

	@Override
	public void setVideoAsset(String id, double duration, String location, String autoPlayType, int random,
			int networkId, String idType, int fallbackId, String durationType) {
		_parameters.put("videoAsset", id);
		_parameters.put("videoAssetDuration", duration);
	}

	@Override
	public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height,
			String slotProfile, boolean acceptCompanion, String initialAdOption, String acceptPrimaryContentType,
			int maxSlotDuration, String compatibleDimensions) {
		_parameters.put("nonTemporalSlot:" + customId, width + "x" + height);
	}

	@Override
	public void setActivity(Activity activity) {
		_activity = activity;
	}

	@Override
	public void registerVideoDisplay(View videoDisplay) {
		_videoDisplay = videoDisplay;
	}

	@Override
	public void setActivityState(String state) {
		_activityState = state;
	}

	@Override
	public void addEventListener(String eventType, IEventListener listener) {
		List<IEventListener> listeners = _listeners.get(eventType);
		if (listeners == null) {
			listeners = new ArrayList<IEventListener>();
			_listeners.put(eventType, listeners);
		}
		listeners.add(listener);
	}

	@Override
	public void submitRequest(double timeoutSeconds) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put(_constants.INFO_KEY_SUCCESS(), "true");
				dispatch(_constants.EVENT_REQUEST_COMPLETE(), data);
			}
		});
	}

	private void dispatch(final String type, final Map<String, Object> data) {
		IEvent event = new IEvent() {
			@Override
			public String getType() {
				return type;
			}

			@Override
			public Map<String, Object> getData() {
				return data;
			}
		};
		List<IEventListener> listeners = _listeners.get(type);
		if (listeners != null) {
			for (IEventListener listener : new ArrayList<IEventListener>(listeners)) {
				listener.run(event);
			}
		}
	}

	@Override
	public List<ISlot> getSiteSectionNonTemporalSlots() {
		return Collections.emptyList();
	}

	@Override
	public List<ISlot> getSlotsByTimePositionClass(String timePositionClass) {
		return new ArrayList<ISlot>();
	}

	@Override
	public ISlot getSlotByCustomId(String customId) {
		return null;
	}
}

/*
 * Stand-in for the Cast Companion Library's VideoCastManager: the app-wide video cast session.
 * No cast device exists here, so the session is never connected: getDeviceName() is null and the
 * calls that need a device throw NoConnectionException. Consumers and mini controllers are kept.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager extends BaseCastManager {

	private static VideoCastManager sInstance;

	private final String _applicationId;
	private final Class<?> _targetActivity;
	private final String _dataNamespace;
	private final Set<IVideoCastConsumer> _consumers = new LinkedHashSet<IVideoCastConsumer>();
	private final Set<MiniController> _miniControllers = new LinkedHashSet<MiniController>();
	private Context _context;
	private int _features;
	private boolean _stopOnDisconnect;
	private int _uiCounter;

	private VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
		_context = context;
		_applicationId = applicationId;
		_targetActivity = targetActivity;
		_dataNamespace = dataNamespace;
	}

	/** Creates the one manager of the process on first call; later calls return it. */
	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
		}
		return sInstance;
	}

	/** Features as a bit mask. */
	public void enableFeatures(int features) {
		_features = features;
	}

	public void setContext(Context context) {
		_context = context;
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		_stopOnDisconnect = stopOnDisconnect;
	}

	/** There is no earlier session to rejoin here. */
	public void reconnectSessionIfPossible(Context context, boolean showDialog) {
	}

	public void addVideoCastConsumer(IVideoCastConsumer consumer) {
		_consumers.add(consumer);
	}

	public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
		_consumers.remove(consumer);
	}

	/** Counts the app's screens that are showing. */
	public void incrementUiCounter() {
		_uiCounter++;
	}

	public void decrementUiCounter() {
		_uiCounter--;
	}

	public void addMiniController(MiniController miniController) {
		_miniControllers.add(miniController);
	}

	public boolean isConnected() {
		return false;
	}

	/** The name of the connected device: null, as none is connected. */
	public String getDeviceName() {
		return null;
	}

	public void checkConnectivity() throws NoConnectionException {
		throw new NoConnectionException();
	}

	public MediaInfo getRemoteMediaInformation() throws NoConnectionException {
		throw new NoConnectionException();
	}

	/** Plays the remote media from position (ms). */
	public void play(int position) throws NoConnectionException {
		throw new NoConnectionException();
	}

	public void incrementVolume(double delta) throws NoConnectionException {
		throw new NoConnectionException();
	}

	/** Opens the remote playback controller for media; it needs a connected device. */
	public void startCastControllerActivity(Context context, Bundle media, int position, boolean shouldStart,
			JSONObject customData) {
		throw new IllegalStateException("no cast device is connected");
	}
}

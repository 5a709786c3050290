/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl: an IVideoCastConsumer whose
 * callbacks do nothing, for subclasses to override the ones they need.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl implements IVideoCastConsumer {

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectivityRecovered() {
	}

	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}
}

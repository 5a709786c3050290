/*
 * Stand-in for the Cast Companion Library's IVideoCastConsumer: the callbacks of a video cast
 * session, with the members the app overrides. With no cast device none of them is ever called.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public interface IVideoCastConsumer {

	void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

	void onApplicationDisconnected(int errorCode);

	void onDisconnected();

	void onRemoteMediaPlayerMetadataUpdated();

	void onFailed(int resourceId, int statusCode);

	void onConnectionSuspended(int cause);

	void onConnectivityRecovered();

	void onCastDeviceDetected(MediaRouter.RouteInfo info);
}

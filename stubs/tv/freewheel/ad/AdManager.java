/*
 * Stand-in for FreeWheel's AdManager: the ad service client. Its contexts answer every request
 * with success and no ad slots.
 */
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public final class AdManager implements IAdManager {

	private String _serverUrl;
	private int _networkId;

	private AdManager() {
	}

	/** A new manager; never null here. */
	public static IAdManager getInstance(Context context) {
		return new AdManager();
	}

	@Override
	public void setServer(String serverUrl) {
		_serverUrl = serverUrl;
	}

	@Override
	public void setNetwork(int networkId) {
		_networkId = networkId;
	}

	@Override
	public IAdContext newContext() {
		return new AdContext();
	}
}

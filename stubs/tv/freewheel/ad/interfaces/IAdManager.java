/*
 * Stand-in for FreeWheel's IAdManager: the ad service client that makes ad request contexts.
 */
package tv.freewheel.ad.interfaces;

public interface IAdManager {

	void setServer(String serverUrl);

	void setNetwork(int networkId);

	IAdContext newContext();
}

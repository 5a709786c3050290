/*
 * Stand-in for Google Play services' CastDevice: a cast receiver device. A data holder that keeps
 * the name it is given.
 */
package com.google.android.gms.cast;

public class CastDevice {

	private final String _friendlyName;

	public CastDevice(String friendlyName) {
		_friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return _friendlyName;
	}
}

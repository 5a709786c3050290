/*
 * Stand-in for FreeWheel's Logger: the ad SDK's log level. The stand-in SDK logs nothing.
 */
package tv.freewheel.utils;

public final class Logger {

	private static int sLogLevel;

	private Logger() {
	}

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}
}

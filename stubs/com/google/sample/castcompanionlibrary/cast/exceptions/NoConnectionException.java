/*
 * Stand-in for the Cast Companion Library's NoConnectionException: thrown by calls that need a
 * connected cast device when none is connected.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoConnectionException() {
		super("no cast device is connected");
	}
}

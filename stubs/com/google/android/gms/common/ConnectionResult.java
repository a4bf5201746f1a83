/*
 * Stand-in for Play services' com.google.android.gms.common.ConnectionResult, written from its
 * caller RGToDoDetails (onConnectionFailed reads getErrorCode()). The stand-in GoogleApiClient
 * makes one when the device has no location service.
 */
package com.google.android.gms.common;

/**
 * Why a connection failed.
 */
public class ConnectionResult {

	/**
	 * The error code.
	 */
	private final int errorCode;

	/**
	 * @param errorCode The error code.
	 */
	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return The error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}

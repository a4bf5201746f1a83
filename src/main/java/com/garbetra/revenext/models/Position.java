package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * Where the device was when a response was saved, in degrees.
 */
public class Position implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Doubles default to 0.0, so an unset position reads as 0,0 rather than absent.
	 */
	private double latitude;

	private double longitude;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

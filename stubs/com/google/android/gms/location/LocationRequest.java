/*
 * Stand-in for Play services' com.google.android.gms.location.LocationRequest, written from
 * its caller RGToDoDetails: how often and how precisely to get locations. The package-private
 * getters are for the stand-in FusedLocationProviderApi.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely to get locations.
 */
public class LocationRequest {

	/**
	 * Priority: the most precise locations (GPS as well as the network).
	 */
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Wanted time between locations, in milliseconds.
	 */
	private long interval = 3600000;

	/**
	 * Shortest time between locations handed on, in milliseconds.
	 */
	private long fastestInterval = 600000;

	/**
	 * The priority: network only unless {@link #PRIORITY_HIGH_ACCURACY}.
	 */
	private int priority;

	/**
	 * Creates a request with the default intervals (an hour, ten minutes).
	 */
	public LocationRequest() {
	}

	/**
	 * @param millis Wanted time between locations, in milliseconds.
	 * @return This request.
	 */
	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/**
	 * @param millis Shortest time between locations handed on, in milliseconds.
	 * @return This request.
	 */
	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	/**
	 * @param priority The priority, e.g. {@link #PRIORITY_HIGH_ACCURACY}.
	 * @return This request.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * @return Wanted time between locations, in milliseconds.
	 */
	long getInterval() {
		return interval;
	}

	/**
	 * @return Shortest time between locations handed on, in milliseconds.
	 */
	long getFastestInterval() {
		return fastestInterval;
	}

	/**
	 * @return The priority.
	 */
	int getPriority() {
		// Defaults to 0 here; the real request defaults to PRIORITY_BALANCED_POWER_ACCURACY.
		return priority;
	}
}

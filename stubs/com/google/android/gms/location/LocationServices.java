/*
 * Stand-in for Play services' com.google.android.gms.location.LocationServices, written from
 * its caller RGToDoDetails: the location API to add to a GoogleApiClient, and FusedLocationApi,
 * which hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The location API.
 */
public class LocationServices {

	/**
	 * The location API, for GoogleApiClient.Builder.addApi.
	 */
	public static final Api API = new Api("LocationServices.API");

	/**
	 * Requests and removes location updates.
	 */
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	/**
	 * Not created: everything is static.
	 */
	private LocationServices() {
	}
}

/*
 * Stand-in for Play services' com.google.android.gms.location.LocationListener, written from
 * its caller RGToDoDetails, which implements it to keep the last location.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Gets the locations requested with FusedLocationApi.requestLocationUpdates.
 */
public interface LocationListener {

	/**
	 * A new location.
	 * @param location The location.
	 */
	void onLocationChanged(Location location);
}

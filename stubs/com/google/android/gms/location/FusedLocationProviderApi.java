/*
 * Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi (the type
 * of LocationServices.FusedLocationApi), written from its caller RGToDoDetails. It hands on to
 * Android's LocationManager: updates from the network provider, and from GPS as well for
 * PRIORITY_HIGH_ACCURACY, on the main thread; the last known location is handed on at once.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests and removes location updates.
 */
public class FusedLocationProviderApi {

	/**
	 * Log tag.
	 */
	private static final String TAG = "FusedLocationApi";

	/**
	 * For each listener, the Android listener registered for it.
	 */
	private final Map<LocationListener, android.location.LocationListener> registered =
			new IdentityHashMap<LocationListener, android.location.LocationListener>();

	/**
	 * The main thread's handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created by LocationServices only.
	 */
	FusedLocationProviderApi() {
	}

	/**
	 * Requests location updates for the listener, replacing its earlier request.
	 * @param client A connected client.
	 * @param request How often and how precisely.
	 * @param listener Gets the locations on the main thread.
	 */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		removeLocationUpdates(client, listener);
		final LocationManager manager = locationManager(client);
		final long fastestInterval = request.getFastestInterval();
		final android.location.LocationListener androidListener = new android.location.LocationListener() {
			/** When the last location was handed on, or 0. */
			private long lastHandedOn;

			@Override
			public void onLocationChanged(Location location) {
				long now = SystemClock.elapsedRealtime();
				if (lastHandedOn != 0 && now - lastHandedOn < fastestInterval) {
					return;
				}
				lastHandedOn = now;
				listener.onLocationChanged(location);
			}
		};
		registered.put(listener, androidListener);

		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		Location lastKnown = null;
		for (String provider : providers) {
			try {
				// Network, plus GPS for high accuracy; the real fused provider picks its own
				// sources.
				manager.requestLocationUpdates(provider, request.getInterval(), 0f, androidListener,
						Looper.getMainLooper());
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
					lastKnown = location;
				}
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider);
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider);
			}
		}
		if (lastKnown != null) {
			final Location location = lastKnown;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only while the request still stands.
					if (registered.get(listener) == androidListener) {
						androidListener.onLocationChanged(location);
					}
				}
			});
		}
	}

	/**
	 * Removes the listener's location updates.
	 * @param client The client.
	 * @param listener The listener given to requestLocationUpdates.
	 */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener androidListener = registered.remove(listener);
		if (androidListener != null) {
			locationManager(client).removeUpdates(androidListener);
		}
	}

	/**
	 * @param client The client.
	 * @return Android's LocationManager.
	 */
	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}

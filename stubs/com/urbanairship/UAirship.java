/*
 * Stand-in for Urban Airship's com.urbanairship.UAirship (old API), written from its caller
 * StartUrabanairship: takeOff starts the push session for the application. The stand-in
 * session has no state of its own: PushManager holds the receiver, the alias and the ids.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

/**
 * The push session of the application.
 */
public class UAirship {

	/**
	 * Not created: everything is static.
	 */
	private UAirship() {
	}

	/**
	 * Starts the push session for the application.
	 * @param application The Application.
	 * @param options The options, from {@link AirshipConfigOptions#loadDefaultOptions}.
	 */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		if (application == null || options == null) {
			throw new IllegalArgumentException("takeOff needs an Application and options");
		}
		// Only logs; the real takeOff starts the Urban Airship services.
		Log.i("UALib", "takeOff: " + application.getPackageName());
	}
}

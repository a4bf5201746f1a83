/*
 * Stand-in for Urban Airship's com.urbanairship.AirshipConfigOptions (old API), written from
 * its caller StartUrabanairship. The stand-in push service needs no keys, so the options
 * hold nothing.
 */
package com.urbanairship;

import android.content.Context;

/**
 * Configuration options handed to {@link UAirship#takeOff}.
 */
public class AirshipConfigOptions {

	/**
	 * Creates empty options.
	 */
	private AirshipConfigOptions() {
	}

	/**
	 * Loads the default options.
	 * @param context The Context.
	 * @return The options (empty here).
	 */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// Reads nothing; the real one loads airshipconfig.properties.
		return new AirshipConfigOptions();
	}
}

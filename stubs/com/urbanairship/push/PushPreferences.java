/*
 * Stand-in for Urban Airship's com.urbanairship.push.PushPreferences (old API), written from
 * its callers (StartUrabanairship, GarbeTraApp, RGLoginActivity, RGMenuFragmentActivity):
 * the device's ids, kept in memory for the life of the process.
 */
package com.urbanairship.push;

import java.util.UUID;

/**
 * The device's push ids.
 */
public class PushPreferences {

	/**
	 * The device id.
	 */
	private final String deviceId = UUID.randomUUID().toString();

	/**
	 * The push id (APID).
	 */
	private final String pushId = UUID.randomUUID().toString();

	/**
	 * Created by {@link PushManager} only.
	 */
	PushPreferences() {
	}

	/**
	 * @return The device id.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return The push id (APID).
	 */
	public String getPushId() {
		// New each process, unlike the real, persisted APID.
		return pushId;
	}
}

/*
 * Stand-in for Urban Airship's com.urbanairship.Autopilot (old API), written from the app's
 * callers: StartUrabanairship extends it, and RGLoginActivity calls automaticTakeOff.
 * The app's autopilot class is named in the manifest's application element:
 * <meta-data android:name="com.urbanairship.autopilot" android:value="...StartUrabanairship"/>.
 */
package com.urbanairship;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Base class of the app's autopilot, the class that takes off the push session.
 */
public abstract class Autopilot {

	/**
	 * Name of the application meta-data that holds the autopilot class name.
	 */
	private static final String AUTOPILOT_META_DATA = "com.urbanairship.autopilot";

	/**
	 * The application that the autopilot has run for, so that it runs once an application.
	 */
	private static Application sTakenOffApplication;

	/**
	 * Takes off the push session for the application.
	 * @param application The Application.
	 */
	public abstract void execute(Application application);

	/**
	 * Finds the autopilot class named in the manifest's application meta-data and runs its
	 * {@link #execute(Application)}, once for an application. Later calls do nothing.
	 * @param application The Application.
	 */
	public static synchronized void automaticTakeOff(Application application) {
		if (application == null || sTakenOffApplication == application) {
			return;
		}
		String className = null;
		try {
			ApplicationInfo info = application.getPackageManager().getApplicationInfo(
					application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				className = metaData.getString(AUTOPILOT_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UALib", "Autopilot: package not found", e);
		}
		if (className == null) {
			Log.e("UALib", "Autopilot: no " + AUTOPILOT_META_DATA + " meta-data in the manifest");
			return;
		}
		Autopilot autopilot;
		try {
			Class<?> autopilotClass = Class.forName(className, true, application.getClassLoader());
			autopilot = (Autopilot) autopilotClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e("UALib", "Autopilot: cannot create " + className, e);
			return;
		}
		sTakenOffApplication = application;
		autopilot.execute(application);
	}
}

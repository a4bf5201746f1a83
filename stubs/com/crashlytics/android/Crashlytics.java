/*
 * Stand-in for com.crashlytics.android.Crashlytics (the old crash reporter), written from its
 * callers (RGLoginActivity, RGBaseWebService, RGToDoDetails, RGTodoCompletedDetailsFragment):
 * nothing is reported anywhere; the log lines go to android.util.Log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting: start and log.
 */
public class Crashlytics {

	/**
	 * Not created: everything is static.
	 */
	private Crashlytics() {
	}

	/**
	 * Starts crash reporting. The stand-in reports nothing, so this only logs.
	 * @param context The Context.
	 */
	public static void start(Context context) {
		// Only logs; the real Crashlytics.start sets up crash reporting.
		Log.i("Crashlytics", "start: " + context.getPackageName());
	}

	/**
	 * Logs a line through android.util.Log.
	 * @param priority The priority, one of Log's constants (Log.ERROR...).
	 * @param tag The tag.
	 * @param msg The message.
	 */
	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, String.valueOf(msg));
	}
}

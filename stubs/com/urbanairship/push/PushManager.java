/*
 * Stand-in for Urban Airship's com.urbanairship.push.PushManager (old API), written from its
 * callers: StartUrabanairship (setIntentReceiver, getPreferences), GarbeTraApp and
 * RGLoginActivity (setAlias, getAlias, enablePush, getPreferences), RGMenuFragmentActivity
 * (setAlias on logout) and the app's receiver RGIntentReceiver (the two action names).
 *
 * It also stands in for the push service's delivery: deliverNotificationOpened sends the
 * intent that the service sends when the user opens a notification, an explicit broadcast
 * with action ACTION_NOTIFICATION_OPENED and the push's String extras, to the receiver class
 * that the app registered with setIntentReceiver, through sendBroadcast on the application
 * context. As the service does when a push comes in, it first takes off the app's autopilot
 * (once an application), so the receiver is registered even in a session that started
 * signed in. State is in memory only.
 */
package com.urbanairship.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.Autopilot;

import java.util.Map;

/**
 * The push settings of the device: the intent receiver, the alias and the ids.
 */
public class PushManager {

	/**
	 * Action of the intent sent to the intent receiver when the user opens a notification.
	 */
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	/**
	 * Action of the intent sent to the intent receiver when a push comes in.
	 */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";

	/**
	 * The one instance.
	 */
	private static PushManager sShared;

	/**
	 * Whether push is enabled.
	 */
	private static boolean sPushEnabled;

	/**
	 * The receiver class the push intents go to.
	 */
	private Class<? extends BroadcastReceiver> intentReceiver;

	/**
	 * The alias that the push server addresses this device by.
	 */
	private String alias;

	/**
	 * The device's ids.
	 */
	private final PushPreferences preferences = new PushPreferences();

	/**
	 * Created by {@link #shared()} only.
	 */
	private PushManager() {
	}

	/**
	 * @return The one PushManager.
	 */
	public static synchronized PushManager shared() {
		if (sShared == null) {
			sShared = new PushManager();
		}
		return sShared;
	}

	/**
	 * Enables push for the device.
	 */
	public static void enablePush() {
		// Only sets a flag; the real enablePush registers the device for push.
		sPushEnabled = true;
		Log.i("UALib", "push enabled");
	}

	/**
	 * Sets the receiver class that the push intents go to.
	 * @param receiver The BroadcastReceiver class, declared in the manifest.
	 */
	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	/**
	 * @return The device's ids.
	 */
	public PushPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Sets the alias that the push server addresses this device by.
	 * @param alias The alias.
	 */
	public void setAlias(String alias) {
		// Kept in memory only; the real PushManager also sends the alias to Urban Airship's
		// server.
		this.alias = alias;
	}

	/**
	 * @return The alias, or null when none was set.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Stands in for the push service: delivers an opened notification to the app, as the
	 * explicit intent (action {@link #ACTION_NOTIFICATION_OPENED}, the push's String extras)
	 * sent with sendBroadcast on the application context to the registered intent receiver.
	 * The app's autopilot is taken off first, as the service does when a push comes in.
	 * Under Robolectric the broadcast reaches the receiver when the main looper is idled.
	 * @param context Any Context of the app.
	 * @param extras The push's extras, key to value.
	 */
	public static void deliverNotificationOpened(Context context, Map<String, String> extras) {
		Application application = (Application) context.getApplicationContext();
		Autopilot.automaticTakeOff(application);
		Class<? extends BroadcastReceiver> receiver = shared().intentReceiver;
		if (receiver == null) {
			Log.w("UALib", "no intent receiver set: the opened notification is dropped");
			return;
		}
		Log.i("UALib", "notification opened, push enabled: " + sPushEnabled);
		Intent intent = new Intent(application, receiver);
		intent.setAction(ACTION_NOTIFICATION_OPENED);
		for (Map.Entry<String, String> extra : extras.entrySet()) {
			intent.putExtra(extra.getKey(), extra.getValue());
		}
		application.sendBroadcast(intent);
	}
}

package com.garbetra.revenext.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garbetra.revenext.activities.RGLoginActivity;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.RGApiConstants;
import com.garbetra.revenext.cache.RGDataCache;
import com.urbanairship.push.PushManager;

/**
 * Receiver of the push intents, registered with PushManager.setIntentReceiver in
 * StartUrabanairship. The push's own extras arrive as String extras under the key names that
 * RGApiConstants holds. When the user opens a notification, RGMenuFragmentActivity is started
 * with those extras: pushType ("message" or "projectDetail"), the push project id, and the
 * message value or the response value with the push comment id. A push without a pushType opens
 * the menu with no extras, as a normal launch. When no project list is loaded (the app was not
 * running), RGLoginActivity gets the intent instead and passes the extras on to the menu.
 */
public class RGIntentReceiver extends BroadcastReceiver {

	private static final String TAG = "PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action may be null; the equals calls below are made on the constants, so a null
		// action just matches nothing.
		Log.i(TAG, "Received intent: " + action);

		// Any action other than these two is ignored.
		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			// A received push is only logged; nothing opens until the user opens the notification.
			Log.i(TAG, "Push received, type: "
					+ intent.getStringExtra(RGApiConstants.pushType));
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// After a cold start no project list is loaded yet and the menu would send the user
			// to sign-in without the extras: sign-in loads the data and hands them on instead.
			Intent launchIntent = new Intent(context,
					RGDataCache.getDataCache().getProjectDetailsList() == null
							? RGLoginActivity.class : RGMenuFragmentActivity.class);
			// A receiver has no task of its own. CLEAR_TOP finishes a menu already open, so
			// the menu is created again and its onCreate reads the new extras.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// RGMenuFragmentActivity takes any extras as a push and reads pushType from them,
			// so the others are passed only together with it.
			String pushType = intent.getStringExtra(RGApiConstants.pushType);
			if (pushType != null) {
				launchIntent.putExtra(RGApiConstants.pushType, pushType);
				// A missing extra is copied as a null String, so its key is still present in the
				// new intent.
				launchIntent.putExtra(RGApiConstants.pushProjectId,
						intent.getStringExtra(RGApiConstants.pushProjectId));
				launchIntent.putExtra(RGApiConstants.pushMessageValue,
						intent.getStringExtra(RGApiConstants.pushMessageValue));
				launchIntent.putExtra(RGApiConstants.pushResponseValue,
						intent.getStringExtra(RGApiConstants.pushResponseValue));
				launchIntent.putExtra(RGApiConstants.pushCommentId,
						intent.getStringExtra(RGApiConstants.pushCommentId));
			}
			context.startActivity(launchIntent);
		}
	}

}

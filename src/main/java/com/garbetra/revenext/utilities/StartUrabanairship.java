package com.garbetra.revenext.utilities;

import android.app.Application;
import android.util.Log;

import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.pushnotification.RGIntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Autopilot that takes off the Urban Airship session.
 */
public class StartUrabanairship extends Autopilot {
	              /**
	               * Takes off the Urban Airship session with the default
	               * config options.
	               * @param application The Application.
	               */
	                  @Override
	                  public void execute(Application application) {
	
	                     Log.i("UALib", "Autopilot");
	
	                     // Create a new Urban Airship configuration options object and
	                     // load the default options
	                     AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(GarbeTraApp.getSharedApplication().getApplicationContext());
	
	                     // Take off
	                      UAirship.takeOff(application, options);
	                     
	                     // Custom push intent receiver, set after takeOff
	                      PushManager.shared().setIntentReceiver(RGIntentReceiver.class);
	
	                      // Reads the push ID after takeOff, since PushManager.shared() is used
	                      // only after the session has started.
	                      Log.i("PushNotificationAPID", ""+PushManager.shared().getPreferences().getPushId());

	
	             } 

}

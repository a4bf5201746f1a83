package com.garbetra.revenext.app;

import android.app.Application;
import android.util.Log;

import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

/**
 * This is a base {@link Application} class. It uses singleton pattern to keep
 * the instance of the application. Use {@link #getSharedApplication()} method
 * to get the instance of this in other activities.
 */
public class GarbeTraApp extends Application {

	/**
	 * Instance of this class.
	 */
	private static Application sGlobalInstance;
	
	/**
	 * @return Global instance of this class.
	 */
	public static Application getSharedApplication() {
		// Null until onCreate has run.
		return sGlobalInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else reads the instance, so the constants and caches built on it
		// work after this point.
		sGlobalInstance  = this;
		imageLoader = new ImageLoader(this) ;
	}
	
	/*
	 * Image Loader Class instance used
	 * to load images Asynchronously
	 */
	private static ImageLoader imageLoader;
	
	/*
	 * Global Access method for
	 * the shared Image Loader
	 */
	
	public static final ImageLoader getImageLoader(){
		// Null until onCreate has run.
		return imageLoader;
	}
	
	/**
	 * 
	 * @param userID
	 * 
	 * Configure Push Notification using Urban Airship's Push Notification Service
	 * and set the push alias to the given user id.
	 */
	public void configurePushNotification(String userID){
		
		// The preferences are fetched before the alias change, and the same object supplies the
		// push id that is logged below.
		PushPreferences preferences = PushManager.shared().getPreferences();		
		
		/*
		 * Set the push alias to the user id
		 */
		PushManager.shared().setAlias(userID);
		
		/*
		 * Enable Push Notification
		 */
		PushManager.enablePush();
		
		Log.i("UALib", "configurePushNotification current alias: " + PushManager.shared().getAlias());
		Log.i("PushNotificationAPID",""+ preferences.getPushId());
		
	}
	
}

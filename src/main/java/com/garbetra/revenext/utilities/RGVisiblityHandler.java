package com.garbetra.revenext.utilities;

import android.os.Handler;

import com.garbetra.revenext.interfaces.RGVisiblityChangeListener;

/**
 * Counts visible UI components. The app counts as visible while the counter is above 0.
 */
public class RGVisiblityHandler {
	
	private static int mVisibilityCounter;
	private static boolean mUiVisible;
	private static Handler mNofificationThreadHandler;
	private static RGVisiblityChangeListener mVisiblityChangeListener;
	private static final int UI_VISIBILITY_DELAY_MS = 300;
    static Runnable pendingThread;
	private static String TAG = "VISIBILTIY";
	/**
	 * Telling the class that UI is visible
	 */
	public static void incrementUiCounter() {
		// A pending "hidden" notification is cancelled on return. Because of this, a quick switch
		// within 300 ms produces no background and foreground events. The "visible" event fires
		// only when the counter reaches 1 and no "hidden" notification was pending.
		mVisibilityCounter++;
		
		if (!mUiVisible) {
			mUiVisible = true;
			boolean hiddenPending = pendingThread != null;
			cancelNotificationRequest();
			if (mVisibilityCounter == 1 && !hiddenPending) {
				if (mVisiblityChangeListener != null)
					mVisiblityChangeListener.onAppVisibilityChanged(true);

			}

		}

	}
	
	/**
	 * Telling the class that there are no more UI visible
	 */
	public static void decrementUiCounter() {
		--mVisibilityCounter;

		// Only the last decrement schedules the hidden notification, and only when the UI was
		// previously marked visible.
		if (mVisibilityCounter == 0 && mUiVisible) {
			mUiVisible = false;

			cancelNotificationRequest();

			postDelayedNotificationRequest(false);

		}

	}
	

	/*
	 * Create Handler if not exists and Delay 300 ms before notifying Listener
	 * to prevent unnecessary multiple events for AppBackground and
	 * AppForeground
	 */
	private static void postDelayedNotificationRequest(final boolean isAppVisible) {
		if (mVisiblityChangeListener!=null) {
			
			// The Handler binds to the looper of the first thread that posts here.
			if (mNofificationThreadHandler == null)
				mNofificationThreadHandler = new Handler();
	
			pendingThread = new Runnable(){
	        	 
	      	    @Override
	      	    public void run() {
	      	    	pendingThread = null;
	      	    	mVisiblityChangeListener.onAppVisibilityChanged(isAppVisible);
	
	      	    }
	      	};
			mNofificationThreadHandler.postDelayed(pendingThread,
					UI_VISIBILITY_DELAY_MS);
		}	
	}

	private static void cancelNotificationRequest() {
		if (mNofificationThreadHandler != null)
			mNofificationThreadHandler.removeCallbacks(pendingThread);
		pendingThread = null;

	}
	public static void setmVisiblityChangeListener(
			RGVisiblityChangeListener mVisiblityChangeListener) {
		RGVisiblityHandler.mVisiblityChangeListener = mVisiblityChangeListener;
	}
}

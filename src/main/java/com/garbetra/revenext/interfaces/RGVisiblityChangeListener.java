package com.garbetra.revenext.interfaces;

/**
 * Callback for a change in the app's visibility, passing the new visibility status.
 */
public interface RGVisiblityChangeListener {

	/***
	 * Defining callback when the app's visibility changes
	 * 
	 */
	void onAppVisibilityChanged(boolean appVisibilityStatus);

}

/*
 * Request start and finish hooks, inherited by every listener that extends this interface.
 */
package com.garbetra.revenext.interfaces;

public interface RGBaseApiListener {

	void requestDidStart();

	void requestDidFinish();

}

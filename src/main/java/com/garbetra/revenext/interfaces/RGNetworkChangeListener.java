/*
 * A single callback that receives a boolean status for a connection change.
 */
package com.garbetra.revenext.interfaces;

public interface RGNetworkChangeListener {

	void onConncetionChanged(boolean status);

}

/*
 * One void callback with no arguments; implementers decide what refreshing involves.
 */
package com.garbetra.revenext.interfaces;

public interface RGRefreshUI {
	void refreshUI();
}

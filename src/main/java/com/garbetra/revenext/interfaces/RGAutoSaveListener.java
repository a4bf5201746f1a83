/*
 * A single callback, told whether the selection came from a menu, that returns a boolean.
 */
package com.garbetra.revenext.interfaces;

public interface RGAutoSaveListener {
	boolean menuItemSelected(boolean isFromMenu);
}

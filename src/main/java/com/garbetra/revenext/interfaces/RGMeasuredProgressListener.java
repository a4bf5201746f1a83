/*
 * A single progress callback that receives a long value named percent.
 */
package com.garbetra.revenext.interfaces;

public interface RGMeasuredProgressListener {
	
	
	void transferred(long percent);

}

package com.garbetra.revenext.interfaces;

/**
 * Callback for a feed that has been scrolled to its end; the position is handed over as an int for
 * the listener to use.
 */
public interface FeedScrollEndListener {
	// called when the feed has been scrolled to its end
	void feedEndReached(int position);
 
	}

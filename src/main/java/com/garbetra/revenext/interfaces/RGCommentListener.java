package com.garbetra.revenext.interfaces;

/**
 * Callback that hands over the entered comment text so the comment can be posted.
 */
public interface RGCommentListener {
	// called with the entered comment text to post it
	void commentApiCall(String comments);
 
	}

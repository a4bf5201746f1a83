package com.garbetra.revenext.interfaces;

/**
 * Callback for an avatar click in the feed, passing the user id, both names and the list position.
 */
public interface FeedUserAvatarClickListener {
	// called when a user's avatar in the feed is clicked
	void clickedUserAvatar(long uid, String fname, String lname,int position);
 
	}

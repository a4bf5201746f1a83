package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the project feed: a response with its author, activity, counts, mosaic and latest
 * comments. The counts and ids are primitives and read as zero when the server leaves them out.
 */
public class FeedItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, unlike the int ids below, as the session's user_id is a Long.
	 */
	private long user_id;

	/**
	 * user_name, user_avatar and activity_title are null when the server omits them.
	 */
	private String user_name;

	private String user_avatar;

	private int activity_id;

	private String activity_title;

	private int like_count;

	private int comment_count;

	private String completed_at;

	private int response_id;

	/**
	 * Null when the row has no mosaic.
	 */
	private Mosaic mosaic;

	/**
	 * Null, not empty, when the server sends no comments.
	 */
	private ArrayList<Comment> comments;

	public long getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public int getLike_count() {
		return like_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public String getCompleted_at() {
		return completed_at;
	}

	public int getResponse_id() {
		return response_id;
	}

	public Mosaic getMosaic() {
		return mosaic;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}
}

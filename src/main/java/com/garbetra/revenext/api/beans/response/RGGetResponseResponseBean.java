package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.Comment;
import com.garbetra.revenext.models.Response;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}/responses/{rid}: the response with its fields, plus its author,
 * title, comments and likes. It is stored in RGDataCache as the assignment's response.
 */
public class RGGetResponseResponseBean extends Response implements RGBaseResponseBean {

	/**
	 * Gson fills the fields inherited from Response and the ones declared here in the same pass.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive: callers compare it with an int.
	 */
	private int user_id;

	/**
	 * Null when the reply has no title key.
	 */
	private String title;

	/**
	 * Null, not empty, when the reply has no comments key.
	 */
	private ArrayList<Comment> comments;

	/**
	 * Primitive, so a reply without it reads as false.
	 */
	private boolean liked;

	/**
	 * Primitive, so a reply without it reads as 0.
	 */
	private int like_count;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	public int getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public boolean getLiked() {
		return liked;
	}

	public int getLike_count() {
		return like_count;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

	@Override
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public ArrayList<String> getErrors() {
		return errors;
	}

}

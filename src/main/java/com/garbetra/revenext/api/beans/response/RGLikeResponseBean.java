package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to POST /projects/{id}/responses/{rid}/likes: the response's like count after the like.
 */
public class RGLikeResponseBean implements RGBaseResponseBean {

	/**
	 * Primitive, so a reply without like_count reads as zero.
	 */
	private int like_count;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	public int getLike_count() {
		return like_count;
	}

	@Override
	public String toJsonString() {
		// The transient responseCode is left out, and Gson by default drops null fields such as
		// error and errors.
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

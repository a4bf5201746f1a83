package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to POST /avatar: the id and URL of the uploaded profile photo.
 */
public class RGAvatarResponseBean implements RGBaseResponseBean {

	/**
	 * Primitive: callers compare it with 0.
	 */
	private int id;

	/**
	 * Null when the reply has no path key.
	 */
	private String path;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * A reply without an id key reads as 0.
	 */
	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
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
		// Null, not empty, when the reply has no errors key.
		return errors;
	}

}

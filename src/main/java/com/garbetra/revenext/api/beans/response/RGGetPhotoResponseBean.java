package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}/photos/{pid}. No field of it is read.
 */
public class RGGetPhotoResponseBean implements RGBaseResponseBean {

	/**
	 * Only error, errors and the status are kept; Gson drops every other key of the reply.
	 */
	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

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

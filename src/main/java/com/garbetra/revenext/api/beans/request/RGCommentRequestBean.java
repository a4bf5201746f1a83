/*
 * Setters fill the fields, and toJsonString serializes them with Gson into the request body.
 */
package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of POST /projects/{id}/comments: {"response_id", "text"}.
 */
public class RGCommentRequestBean implements RGBaseRequestBean {

	/**
	 * The field names are the JSON keys; if this is never set, it goes out as 0.
	 */
	private int response_id;

	private String text;

	public void setResponse_id(int response_id) {
		this.response_id = response_id;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

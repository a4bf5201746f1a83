/*
 * Holds a message's subject and text from the setters and serializes them with Gson into the
 * request body.
 */
package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of POST /projects/{id}/messages: {"subject", "text"}.
 */
public class RGPostMessageRequestBean implements RGBaseRequestBean {

	private String subject;

	private String text;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * A null subject or text is left out of the JSON.
	 */
	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

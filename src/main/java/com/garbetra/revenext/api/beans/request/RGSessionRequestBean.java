/*
 * Holds the login email and password from the setters and serializes them with Gson into the
 * request body.
 */
package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of POST /sessions: {"email", "password"}.
 */
public class RGSessionRequestBean implements RGBaseRequestBean {

	private String email;

	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Gson leaves out a null email or password.
	 */
	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

/*
 * Holds the caller's email and serializes it with Gson; if the email is never set, Gson leaves it
 * out and sends {}.
 */
package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of POST /users/forgot_password: {"email"}.
 */
public class RGForgotPasswordRequestBean implements RGBaseRequestBean {

	private String email;

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

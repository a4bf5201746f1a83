package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to POST /sessions: the API token and the user's id. A refused login carries a list of
 * errors instead.
 */
public class RGSessionResponseBean implements RGBaseResponseBean {

	private String api_token;

	/**
	 * Boxed: callers call longValue() on it.
	 */
	private Long user_id;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * Null when the login is refused; errors then holds the reasons.
	 */
	public String getApi_token() {
		return api_token;
	}

	/**
	 * Null when the reply has no user_id, as on a refused login, so longValue() on it then throws.
	 */
	public Long getUser_id() {
		return user_id;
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

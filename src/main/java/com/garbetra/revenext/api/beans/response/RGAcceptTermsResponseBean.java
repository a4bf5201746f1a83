package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to PUT /projects/{id} when the user accepts the project's terms.
 */
public class RGAcceptTermsResponseBean implements RGBaseResponseBean {

	/**
	 * Boxed: callers test it for null before using it.
	 */
	private Boolean accepts_terms;

	/**
	 * error and errors are filled only when the reply carries them; otherwise both stay null.
	 */
	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * Null when the reply has no accepts_terms key.
	 */
	public Boolean getAccepts_terms() {
		return accepts_terms;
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

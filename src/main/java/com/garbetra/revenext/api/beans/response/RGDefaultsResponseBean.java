package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.ProjectDetails;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /sessions/defaults: the user's default project and whether the user is registered
 * in it.
 */
public class RGDefaultsResponseBean implements RGBaseResponseBean {

	/**
	 * Null when the reply has no project key.
	 */
	private ProjectDetails project;

	/**
	 * Primitive: callers compare it with true and false.
	 */
	private boolean registered;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	public ProjectDetails getProject() {
		return project;
	}

	/**
	 * False both when the reply says so and when the key is missing.
	 */
	public boolean getRegistered() {
		return registered;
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

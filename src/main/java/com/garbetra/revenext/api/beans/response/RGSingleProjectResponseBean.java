package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}: the project's state, copied into the cached project details.
 */
public class RGSingleProjectResponseBean implements RGBaseResponseBean {

	/**
	 * Primitive: callers compare it with == and pass it to Integer.toString and int extras.
	 */
	private int id;

	/**
	 * Null when the reply has no name.
	 */
	private String name;

	/**
	 * Primitive, as are active and registered: callers negate it.
	 */
	private boolean accepts_terms;

	private boolean active;

	private boolean registered;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * Zero when the reply has no id.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The flags read false when absent, so a missing accepts_terms looks the same as terms not
	 * accepted.
	 */
	public boolean getAccepts_terms() {
		return accepts_terms;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getRegistered() {
		return registered;
	}

	@Override
	public String toJsonString() {
		// The primitive id and flags are always written, as 0 and false when absent.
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

package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.ProjectDetails;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to GET /projects, a top-level JSON array of projects. RGDataCache keeps it as its project
 * list and writes it to the cache file.
 */
public class RGAllProjectsResponseBean extends ArrayList<ProjectDetails> implements
		RGBaseResponseBean, Serializable {

	/**
	 * Changing this id makes copies serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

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

	/**
	 * A top-level array has no error field; an error object does not parse as this bean and
	 * comes back as an RGErrorResponseBean instead.
	 */
	@Override
	public String getError() {
		return null;
	}

	@Override
	public ArrayList<String> getErrors() {
		return null;
	}

}

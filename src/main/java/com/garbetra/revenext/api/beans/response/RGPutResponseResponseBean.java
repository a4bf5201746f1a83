package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.Response;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to PUT /projects/{id}/responses/{rid}: the saved response, with its fields and field
 * responses, and the time it was completed.
 */
public class RGPutResponseResponseBean extends Response implements RGBaseResponseBean {

	/**
	 * Response is Serializable, so this subclass is too and fixes its own version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the server's string; no date parsing happens here.
	 */
	private String completed_at;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	public String getCompleted_at() {
		return completed_at;
	}

	@Override
	public String toJsonString() {
		// Gson also writes the fields inherited from Response, such as fields and field_responses.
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

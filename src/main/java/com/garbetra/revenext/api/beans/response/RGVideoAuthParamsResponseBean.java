package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}/videos/auth_params: the parameters that the video service's upload
 * URL carries.
 */
public class RGVideoAuthParamsResponseBean implements RGBaseResponseBean {

	private String access_key;

	private String cloud_id;

	private String path_format;

	/**
	 * A String even when the server sends a number, since Gson reads a JSON number into a String
	 * field as its text.
	 */
	private String timestamp;

	private String signature;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * Each getter returns null when its field is missing from the reply.
	 */
	public String getAccess_key() {
		return access_key;
	}

	public String getCloud_id() {
		return cloud_id;
	}

	public String getPath_format() {
		return path_format;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toJsonString() {
		// The output includes the signature and access key; responseCode is transient and left
		// out.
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

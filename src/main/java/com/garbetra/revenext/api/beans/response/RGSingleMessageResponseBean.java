package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.Message;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}/messages/{mid}: one message, handed on as a Message.
 */
public class RGSingleMessageResponseBean extends Message implements RGBaseResponseBean {

	/**
	 * Message is Serializable, so this subclass carries its own version id.
	 */
	private static final long serialVersionUID = 1L;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	@Override
	public String toJsonString() {
		// Writes the inherited Message fields as well; responseCode is transient and left out.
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

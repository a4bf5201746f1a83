package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.models.Comment;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reply to POST /projects/{id}/comments: the comment as posted, in the shape of a Comment.
 */
public class RGCommentResponseBean extends Comment implements RGBaseResponseBean {

	/**
	 * Gson fills the fields inherited from Comment along with the ones declared here.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An error reply is an object too, so it parses as this bean, with error or errors set and the
	 * Comment fields left unset.
	 */
	private String error;

	private ArrayList<String> errors;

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

	@Override
	public String getError() {
		return error;
	}

	@Override
	public ArrayList<String> getErrors() {
		return errors;
	}

}

package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of PUT /projects/{id} that accepts the project's terms: {"accepts_terms"}.
 */
public class RGTermsRequestBean implements RGBaseRequestBean {

	/**
	 * Primitive, so an unset value is sent as false.
	 */
	private boolean accepts_terms;

	public void setAccepts_terms(boolean accepts_terms) {
		this.accepts_terms = accepts_terms;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

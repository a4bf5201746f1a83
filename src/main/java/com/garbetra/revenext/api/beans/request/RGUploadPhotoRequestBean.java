package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Request data of POST /projects/{id}/photos: {"response_id"}. The web service reads it back
 * from its JSON and sends response_id as a multipart field.
 */
public class RGUploadPhotoRequestBean implements RGBaseRequestBean {

	/**
	 * Primitive, so an unset id goes out as 0. The web service reads it back through the getter.
	 */
	private int response_id;

	public int getResponse_id() {
		return response_id;
	}

	public void setResponse_id(int response_id) {
		this.response_id = response_id;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

/*
 * Every method returns a fixed result: null for the JSON text, the error and the error list, 0 for
 * the response code, and the code setter stores nothing.
 */
package com.garbetra.revenext.api.beans.response;

import java.util.ArrayList;

public class RGDeleteResponseBean implements RGBaseResponseBean {

	@Override
	public String toJsonString() {
		return null;
	}

	@Override
	public void setResponseCode(int responseCode) {

	}

	@Override
	public int getResponseCode() {
		return 0;
	}

	@Override
	public String getError() {
		return null;
	}

	@Override
	public ArrayList<String> getErrors() {
		return null;
	}

}

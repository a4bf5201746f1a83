/*
 * Each setter fills one field of a help report, and toJsonString serializes them with Gson into
 * the request body.
 */
package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of POST /projects/{id}/helps: {"body", "app", "app_version", "os_version",
 * "last_screen"}.
 */
public class RGHelpRequestBean implements RGBaseRequestBean {

	/**
	 * The field names double as the JSON keys, so renaming one changes the body the server gets.
	 */
	private String body;

	private String app;

	private String app_version;

	private String os_version;

	private String last_screen;

	public void setBody(String body) {
		this.body = body;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public void setLast_screen(String last_screen) {
		this.last_screen = last_screen;
	}

	/**
	 * Gson leaves out fields that are still null, so unset ones are absent from the JSON.
	 */
	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

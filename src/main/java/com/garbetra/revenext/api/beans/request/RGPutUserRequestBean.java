package com.garbetra.revenext.api.beans.request;

import com.google.gson.Gson;

/**
 * Body of PUT /users/{id}: {"project_id", "accepted_terms", "receive_notification_emails",
 * "email", "password", "timezone"}. The fields are boxed like the values callers pass; a null
 * one is left out of the JSON.
 */
public class RGPutUserRequestBean implements RGBaseRequestBean {

	private Long project_id;

	private Boolean accepted_terms;

	private Boolean receive_notification_emails;

	private String email;

	private String password;

	private String timezone;

	public void setProject_id(Long project_id) {
		this.project_id = project_id;
	}

	public void setAccepted_terms(Boolean accepted_terms) {
		this.accepted_terms = accepted_terms;
	}

	public void setReceive_notification_emails(Boolean receive_notification_emails) {
		this.receive_notification_emails = receive_notification_emails;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	@Override
	public String toJsonString() {
		// Only the fields that were set go out, so one bean can change a single setting. For
		// example, calling only setTimezone gives {"timezone":...}.
		return new Gson().toJson(this);
	}

}

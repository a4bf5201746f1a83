package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A user's details, the reply to GET and PUT /users/{id} and to POST /users/forgot_password.
 */
public class RGUserResponseBean implements RGBaseResponseBean {

	/**
	 * Primitive, so a reply without it reads as false.
	 */
	private boolean success;

	private String name;

	private String email;

	private String profile_pic;

	private String timezone;

	/**
	 * Boxed: the settings screen tests it for null before using it.
	 */
	private Boolean receive_notification_emails;

	private String password;

	private String error;

	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	public boolean getSuccess() {
		return success;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getProfile_pic() {
		return profile_pic;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * These two setters are the only ones besides setResponseCode; every other field changes only
	 * by parsing.
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Null when the reply lacks the flag, which is distinct from false.
	 */
	public Boolean getReceive_notification_emails() {
		return receive_notification_emails;
	}

	public void setReceive_notification_emails(Boolean receive_notification_emails) {
		this.receive_notification_emails = receive_notification_emails;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toJsonString() {
		// Writes every non-null field, the password included when the reply carried one, and
		// always writes success.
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

/*
 * Updates a user's account settings with a PUT to the user's path: project id, terms acceptance,
 * notification e-mail choice, email, time zone and password. putUser serialises them to JSON,
 * stores the user id and runs callApiFromApi. That method builds the URL from the id and hands off
 * to callApi in the base class. The "OK" bean goes to the listener's changedUser. An
 * authentication failure goes to authenticationRetry, and other retry codes go to
 * callRetryFunction.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.request.RGPutUserRequestBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;

import java.util.Map;

public class RGPutUserApi extends RGBaseApi implements RGApiListener {

	String _userId;

	public RGPutUserApi(RGPutUserApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void putUser(String userID, Long projectId,
			Boolean acceptedTerms, Boolean receiveNotificationEmails,
			String email, String timezone, String password) {

		RGPutUserRequestBean requestBean = new RGPutUserRequestBean();

		requestBean.setProject_id(projectId);
		requestBean.setAccepted_terms(acceptedTerms);
		requestBean.setReceive_notification_emails(receiveNotificationEmails);
		requestBean.setEmail(email);
		requestBean.setPassword(password);
		requestBean.setTimezone(timezone);

		this._request = requestBean.toJsonString();

		this._requestType = "put";

		// Must be set before callApiFromApi, since baseUrl appends it: a user id of "7" gives the
		// base URL plus "/users/7".
		_userId = userID;

		callApiFromApi();
	}

	public String baseUrl() {

		return new StringBuilder(super.baseUrl()).append("/users/")
				.append(_userId).toString();
	}

	/**
	 * requestDidFinish comes first, so the listener leaves its busy state even when the map has no
	 * "OK" entry.
	 */
	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGUserResponseBean respBean = (RGUserResponseBean) response
					.get("OK");

			((RGPutUserApiListener) _listener).changedUser(respBean);
		}
	}

	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		if (errorResponse.get("Retry") != null) {

			// Other retry codes end the listener's request before callRetryFunction; a map with no
			// "Retry" entry only ends it.
			if (errorResponse.get("Retry").equals(
					RGConstants.AUTHENTICATION_ERROR)) {

				authenticationRetry();
			} else {
				if (_listener != null) {
					_listener.requestDidFinish();
				}
				callRetryFunction((String) errorResponse.get("Retry"));
			}
		} else {
			if (_listener != null) {
				_listener.requestDidFinish();
			}
		}
	}

	public void callApiFromApi() {

		if (_listener != null) {
			_listener.requestDidStart();
		}

		this._apiListener = this;

		this._responseClass = RGUserResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	/**
	 * Resends the stored JSON body and user id, so the same update is sent again.
	 */
	public void retry() {

		callApiFromApi();
	}
}

/*
 * Posts a new message with a subject and text to one project's messages path. postMessage stores
 * the project id, serialises the request bean to JSON into _request and sets the method to POST.
 * It then runs callApiFromApi, which builds the URL from that id and hands off to callApi in the
 * base class. The "OK" reply bean goes to the listener's messagePosted. On failure, an
 * authentication error goes to authenticationRetry and other retry codes go to callRetryFunction.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.request.RGPostMessageRequestBean;
import com.garbetra.revenext.api.beans.response.RGPostMessageResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGPostMesssageApiListener;

import java.util.Map;

public class RGPostMessageApi extends RGBaseApi implements RGApiListener {

	private String _projectId;

	public RGPostMessageApi(RGPostMesssageApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void postMessage(String projectId, String text, String subject) {

		// Stored before callApiFromApi because baseUrl reads it: a project id of "12" gives the
		// base URL plus "/projects/12/messages".
		this._projectId = projectId;

		RGPostMessageRequestBean requestBean = new RGPostMessageRequestBean();

		requestBean.setSubject(subject);
		requestBean.setText(text);

		this._request = requestBean.toJsonString();

		this._requestType = "post";

		callApiFromApi();
	}

	public String baseUrl() {

		return new StringBuilder(super.baseUrl()).append("/projects")
				.append("/").append(_projectId)
				.append("/messages").toString();
	}

	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGPostMessageResponseBean respBean = (RGPostMessageResponseBean) response
					.get("OK");

			((RGPostMesssageApiListener) _listener).messagePosted(respBean);
		}
	}

	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		if (errorResponse.get("Retry") != null) {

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

		this._responseClass = RGPostMessageResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	/**
	 * Resends with the stored _request, method and project id, so the same message is posted
	 * again.
	 */
	public void retry() {

		callApiFromApi();
	}
}

/*
 * Fetches one message of a project with a GET to /projects/{projectId}/messages/{messageId}.
 * getSingleMessage stores both ids before callApiFromApi, because baseUrl reads them when that
 * method builds the URL. callApi in the base class then sends the request. A non-null "OK" bean
 * goes to the listener's recievedSingleMessage. An authentication failure goes to
 * authenticationRetry, and other retry codes go to callRetryFunction after requestDidFinish.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGSingleMessageResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGSingleMessageApiListener;

import java.util.Map;

public class RGSingleMessageApi extends RGBaseApi implements RGApiListener {

	private String _projectId;

	private String _messageId;

	public RGSingleMessageApi(RGSingleMessageApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void getSingleMessage(String projectId, String messageId) {

		this._projectId = projectId;

		this._messageId = messageId;

		this._requestType = "get";

		callApiFromApi();
	}

	public String baseUrl() {

		return new StringBuilder(super.baseUrl()).append("/projects")
				.append("/").append(_projectId)
				.append("/messages").append("/")
				.append(_messageId).toString();
	}

	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGSingleMessageResponseBean respBean = (RGSingleMessageResponseBean) response
					.get("OK");

			// A null bean under "OK" is dropped without a callback; the listener has already had
			// requestDidFinish.
			if (respBean != null)
				((RGSingleMessageApiListener) _listener)
						.recievedSingleMessage(respBean);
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
			// A map without a "Retry" entry only ends the request.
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

		this._responseClass = RGSingleMessageResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	/**
	 * Re-runs with the stored ids, so the same message is fetched again.
	 */
	public void retry() {

		callApiFromApi();
	}
}

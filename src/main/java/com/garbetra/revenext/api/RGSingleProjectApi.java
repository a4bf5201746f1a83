/*
 * Fetches one project with a GET to /projects/{projectId}. getSingleProject stores the id and runs
 * callApiFromApi, which builds the URL from it, sets the reply type and hands off to callApi in
 * the base class. The "OK" bean goes to the listener's recievedSingleProject. An authentication
 * failure goes to authenticationRetry, other retry codes go to callRetryFunction, and a map
 * without "Retry" only ends the request.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGSingleProjectResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGSingleProjectApiListener;

import java.util.Map;

public class RGSingleProjectApi extends RGBaseApi implements RGApiListener {

	String _projectId;

	public RGSingleProjectApi(RGSingleProjectApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void getSingleProject(String projectId) {

		// Set before callApiFromApi: a project id of "3" gives the base URL plus "/projects/3".
		this._projectId = projectId;

		this._requestType = "get";

		callApiFromApi();
	}

	public String baseUrl() {

		return new StringBuilder(super.baseUrl()).append("/projects")
				.append("/").append(_projectId).toString();
	}

	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGSingleProjectResponseBean respBean = (RGSingleProjectResponseBean) response
					.get("OK");

			((RGSingleProjectApiListener) _listener)
					.recievedSingleProject(respBean);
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

		// Must match the cast in onResponseReceived, which reads the "OK" value as this type.
		this._responseClass = RGSingleProjectResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	public void retry() {

		callApiFromApi();
	}
}

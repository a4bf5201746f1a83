/*
 * Logs in by posting an email and password to the sessions path, and also handles a silent
 * re-login when created without a listener. With a listener, success and server-side errors go to
 * createdSession or errorInCreateSession. Without one, success stores the token and user id in
 * shared preferences. An error then clears user data and the queue and sends the user to the login
 * screen. callApiFromApi sets the reply type and URL before callApi in the base class, and retry
 * repeats it.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garbetra.revenext.activities.RGLoginActivity;
import com.garbetra.revenext.api.beans.request.RGSessionRequestBean;
import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGSessionApiListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

public class RGSessionApi extends RGBaseApi implements RGApiListener {

	public RGSessionApi(RGSessionApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void createSession(String username, String password) {

		RGSessionRequestBean requestBean = new RGSessionRequestBean();

		requestBean.setEmail(username);
		requestBean.setPassword(password);

		this._request = requestBean.toJsonString();

		this._requestType = "post";

		callApiFromApi();
	}

	public String baseUrl() {
		return String.format("%s", new StringBuilder(super.baseUrl()).append(
				"/sessions").toString());
	}

	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGSessionResponseBean respBean = (RGSessionResponseBean) response
					.get("OK");

			// An "OK" reply still counts as a failed login when its errors field is non-null.
			if (respBean.getErrors() == null) {

				if (_listener != null) {
					((RGSessionApiListener) _listener)
							.createdSession(respBean);
				} else {

					// Silent re-login without a listener: store the new token directly
					SharedPreferences appPreferences = RGUtility
							.getSharedPreferences();
					SharedPreferences.Editor prefsEditor = appPreferences
							.edit();

					prefsEditor.putString("api_token",
							respBean.getApi_token());

					prefsEditor.putLong("userId", respBean.getUser_id());

					// commit writes synchronously, so the token and user id are in preferences
					// before this method returns.
					prefsEditor.commit();
				}
			} else {

				if (_listener != null) {
					((RGSessionApiListener) _listener)
							.errorInCreateSession(respBean.getErrors());
				} else {

					// Stored user data and queued requests are cleared before the redirect to
					// login.
					RGAppUtility.clearUserData();

					RGAppUtility.clearQueue();

					RGAppUtility.redirectToLogin(_context);

					Log.e("ERROR IN LOGIN",
							"Session out and password changed.");
				}
			}
		}

	}

	/**
	 * requestDidFinish is signalled first in every case; a failure map with no "Retry" entry does
	 * nothing more.
	 */
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (errorResponse.get("Retry") != null) {

			// No retry code resends at once: without a listener the retry choice is offered (when
			// there is a screen to show it on).
			if (_listener == null) {

				callRetryFunction((String) errorResponse.get("Retry"));
			} else {

				// Only the login screen gets the retry choice through callRetryFunction; a silent
				// re-login hands the failure back to the request that needed the session, which
				// fails as it does without one.
				if (_context instanceof RGLoginActivity) {
					callRetryFunction((String) errorResponse.get("Retry"));
				} else {
					((RGApiListener) _listener).onFailedToGetResponse(errorResponse);
				}
			}
		}
	}

	public void callApiFromApi() {

		if (_listener != null) {
			_listener.requestDidStart();
		}

		this._apiListener = this;

		this._responseClass = RGSessionResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	public void retry() {

		callApiFromApi();
	}
}

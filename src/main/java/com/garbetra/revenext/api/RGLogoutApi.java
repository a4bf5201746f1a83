/*
 * Ends the user's session by sending a DELETE to the sessions path under the base URL. logout sets
 * the method and runs callApiFromApi. That method signals the listener, sets the reply type and
 * URL, then hands off to callApi in the base class; retry repeats this step. A reply arrives in
 * onResponseReceived, which passes the "OK" bean to logoutSuccess, and a failure arrives in
 * onFailedToGetResponse.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGLogoutResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGLogoutApiListener;

import java.util.Map;

public class RGLogoutApi extends RGBaseApi implements RGApiListener {

	public RGLogoutApi(RGLogoutApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void logout() {

		this._requestType = "delete";

		callApiFromApi();
	}

	public String baseUrl() {
		return new StringBuilder(super.baseUrl()).append("/sessions")
				.toString();
	}

	/**
	 * requestDidFinish is signalled before the "OK" check, so a reply without that key still ends
	 * the listener's busy state but calls no success method.
	 */
	public void onResponseReceived(Map<String, Object> response) {

		if (_listener != null) {
			_listener.requestDidFinish();
		}

		if (response.containsKey("OK")) {
			RGLogoutResponseBean respBean = (RGLogoutResponseBean) response
					.get("OK");

			((RGLogoutApiListener) _listener).logoutSuccess(respBean);
		}
	}

	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		if (errorResponse.get("Retry") != null) {

			// An authentication error is reported as a logout success with a null bean, so the
			// caller must accept null here.
			if (errorResponse.get("Retry").equals(
					RGConstants.AUTHENTICATION_ERROR)) {

				if (_listener != null) {
					_listener.requestDidFinish();
				}
				((RGLogoutApiListener) _listener).logoutSuccess(null);
			} else {
				if (_listener != null) {
					_listener.requestDidFinish();
				}
				// Any other retry code goes to the base class's retry handling with that code; a
				// failure map with no "Retry" entry only ends the request.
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

		this._responseClass = RGLogoutResponseBean.class;

		this._url = baseUrl();

		callApi();
	}

	public void retry() {

		callApiFromApi();
	}
}

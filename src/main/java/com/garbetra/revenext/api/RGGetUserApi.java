/*
 * Loads one user by id for an RGGetUserApiListener. getUser stores the id and runs callApiFromApi,
 * which builds /users/<id>, expects an RGUserResponseBean and starts callApi with this object as
 * the listener. A cancelled request is reported to the listener as cancelButtonClicked, after the
 * base class has handled it.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGGetUserApiListener;

import java.util.Map;

public class RGGetUserApi extends RGBaseApi implements RGApiListener {

	/**
	 * Read by baseUrl, so getUser must set it before the call. retry reuses it.
	 */
	String _userId;
	public RGGetUserApi(RGGetUserApiListener listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		super();
		this._listener = listener;
		_excptnListener = _exceptionListener;
		_context = context;
	}
	
	public void getUser(String userID){
		_userId = userID;
		_requestType = "get";
		callApiFromApi();
	}
	@Override
	public String baseUrl() {
		return super.baseUrl()+"/users/"+_userId;
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// recievedUser is called only when the reply has an "OK" entry. requestDidFinish has
		// already been sent.
		if(response.containsKey("OK")){
			RGUserResponseBean respBean = (RGUserResponseBean) response.get("OK");
			((RGGetUserApiListener)_listener).recievedUser(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry. Other Retry values end the request
		// before callRetryFunction runs.
		if(errorResponse.get("Retry")!=null){
			if(errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR)){
				authenticationRetry();
			}else{
				if(_listener !=null){
					_listener.requestDidFinish();
				}
				callRetryFunction((String) errorResponse.get("Retry"));
			}
		}else{
			if(_listener !=null){
				_listener.requestDidFinish();
			}
		}
	}

	public void callApiFromApi() {
		if(_listener !=null){
			_listener.requestDidStart();
		}
		_apiListener = this;
		_responseClass = RGUserResponseBean.class;
		_url = baseUrl();
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}
	
	@Override
	public void requestCancelled() {
		super.requestCancelled();
		// The listener is notified only if one is set.
		if(_listener !=null){
			((RGGetUserApiListener)_listener).cancelButtonClicked();
		}
	}

}

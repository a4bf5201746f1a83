/*
 * Requests a password reset for an email address and hands the server's user reply to an
 * RGForgotPasswordApiListener. resetPassword puts the email into a JSON body and calls
 * callApiFromApi. That method points the request at /users/forgot_password and starts callApi with
 * this object receiving the result. The reply is parsed as an RGUserResponseBean, and retry
 * resends the stored body.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.request.RGForgotPasswordRequestBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGForgotPasswordApiListener;

import java.util.Map;

public class RGForgotPasswordApi extends RGBaseApi implements RGApiListener{

	public RGForgotPasswordApi(RGForgotPasswordApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}
	
	public void resetPassword(String emailId){
		RGForgotPasswordRequestBean requestBean = new RGForgotPasswordRequestBean();
		requestBean.setEmail(emailId);
		// The body is kept in the inherited _request field, which is what retry sends again.
		_request = requestBean.toJsonString();
		_requestType = "post";
		callApiFromApi();
		
	}

	@Override
	public String baseUrl() {
		// The path contains no id, so it does not depend on any state set by resetPassword.
		return super.baseUrl()+"/users/forgot_password";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// passwordReset is called only when the map holds an "OK" entry. requestDidFinish has
		// already run in either case.
		if(response.containsKey("OK")){
			RGUserResponseBean respBean = (RGUserResponseBean) response.get("OK");
			((RGForgotPasswordApiListener)_listener).passwordReset(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// Authentication errors retry without ending the request. Other Retry values end the
		// request before callRetryFunction runs.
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

}

/*
 * Loads the terms of a project for an RGGetTermsApiListener. getTerms stores the project id,
 * clears any request body and calls callApiFromApi. callApiFromApi builds /projects/<id>/terms,
 * sets the reply type and starts callApi. Replies and failures come back through the two
 * RGApiListener methods, and retry repeats the call.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGGetTermsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGGetTermsApiListener;

import java.util.Map;

public class RGGetTermsApi extends RGBaseApi implements RGApiListener{

	private String _projectId;

	public RGGetTermsApi(RGGetTermsApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}
	
	
	public void getTerms(String projectID){
		_projectId = projectID;
		// _request is an inherited field that gets reused, so it is cleared here to keep an
		// earlier body from being sent with this GET.
		_request = null;
		_requestType = "get";
		callApiFromApi();

	}

	@Override
	public String baseUrl() {
		// For project "12", the path is the base URL followed by /projects/12/terms.
		return super.baseUrl()+"/projects/"+_projectId+"/terms";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// recievedTerms is called only when the reply has an "OK" entry.
		if(response.containsKey("OK")){
			RGGetTermsResponseBean respBean = (RGGetTermsResponseBean) response.get("OK");
			((RGGetTermsApiListener)_listener).recievedTerms(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry without requestDidFinish. Other
		// Retry values end the request and then go to callRetryFunction.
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
		_responseClass = RGGetTermsResponseBean.class;
		_url = baseUrl();
		callApi();

	}

	@Override
	public void retry() {
		callApiFromApi();
	}



}

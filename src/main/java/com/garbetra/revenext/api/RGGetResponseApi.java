/*
 * Fetches one response of a project by id for an RGGetResponseApiListener. getResponse stores the
 * ids, and callApiFromApi builds the URL from them and starts callApi. The reply arrives in
 * onResponseReceived as an RGGetResponseResponseBean. Failures and cancellation each also send
 * their own listener callback: errorInGetResponse and cancelGetResponse.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.response.RGGetResponseResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGGetResponseApiListener;

import java.util.Map;

public class RGGetResponseApi extends RGBaseApi implements RGApiListener {

	private String _projectId;
	private String _responseId;
	public RGGetResponseApi(RGGetResponseApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener =_exceptionListener;
		_context = context;

	}
	public void getResponse(String projectId,String responseId){
		// Both ids must be set before callApiFromApi, because baseUrl reads them. retry reuses
		// them.
		_projectId = projectId;
		_responseId = responseId;
		_requestType = "get";
		callApiFromApi();
	}
	@Override
	public String baseUrl() {
		// Logs the same URL that is returned below, for example <base>/projects/12/responses/56.
		Log.i("GEt response url", super.baseUrl()+"/projects/"+_projectId+"/responses/"+_responseId);
		return super.baseUrl()+"/projects/"+_projectId+"/responses/"+_responseId;
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		if(response.containsKey("OK")){
			RGGetResponseResponseBean respBean = (RGGetResponseResponseBean) response.get("OK");
			((RGGetResponseApiListener)_listener).recievedResponse(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry. Any other Retry value ends the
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
		// errorInGetResponse runs after every failure, including one that has already started
		// authenticationRetry or callRetryFunction above.
		if(_listener !=null){
			((RGGetResponseApiListener)_listener).errorInGetResponse();
		}


	}

	public void callApiFromApi() {
		if(_listener !=null){
			_listener.requestDidStart();
		}
		_apiListener = this;
		_responseClass = RGGetResponseResponseBean.class;
		_url = baseUrl();
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}
	@Override
	public void requestCancelled() {
		// The listener is notified only after the base class has handled the cancellation, and
		// only if a listener is set.
		super.requestCancelled();
		if(_listener !=null){
			((RGGetResponseApiListener)_listener).cancelGetResponse();
		}		
	}

}

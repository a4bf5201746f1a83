/*
 * Records a like on one response of a project for an RGLikeApiListener. likeResponse stores the
 * project and response ids, clears the body and calls callApiFromApi. callApiFromApi posts to the
 * response's likes path, expects an RGLikeResponseBean and starts callApi. The result comes back
 * through onResponseReceived, and retry posts again with the same ids.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGLikeResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGLikeApiListener;

import java.util.Map;

public class RGLikeApi extends RGBaseApi implements RGApiListener {

	private String _projectId;
	private String _responseId;
	public RGLikeApi(RGLikeApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}
	
	public void likeResponse(String projectID,String responseId){
		_projectId = projectID;
		_responseId = responseId;
		// The like is carried by the URL alone. Clearing the inherited _request keeps an earlier
		// body from being sent with this POST.
		_request = null;
		_requestType = "post";
		callApiFromApi();
	}

	@Override
	public String baseUrl() {
		// For project "12" and response "56", this gives the base URL followed by
		// /projects/12/responses/56/likes.
		return super.baseUrl()+"/projects/"+_projectId+"/responses/"+_responseId+"/likes";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// likeSuccess is called only when the reply has an "OK" entry.
		if(response.containsKey("OK")){
			RGLikeResponseBean respBean = (RGLikeResponseBean) response.get("OK");
			((RGLikeApiListener)_listener).likeSuccess(respBean);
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
		_responseClass = RGLikeResponseBean.class;
		_url = baseUrl();
		callApi();
	}
	@Override
	public void retry() {
		callApiFromApi();
	}

}

/*
 * Fetches one photo of a project and passes it to an RGGetPhotoApiListener. getPhoto stores both
 * ids. callApiFromApi then turns them into the URL, sets RGGetPhotoResponseBean as the expected
 * reply type and starts callApi. onResponseReceived and onFailedToGetResponse close the request
 * for the listener, and retry rebuilds the URL from the same ids.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGGetPhotoResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGGetPhotoApiListener;

import java.util.Map;

public class RGGetPhotoApi extends RGBaseApi implements RGApiListener {

	private String _projectId;
	private  String _photoId;
	public RGGetPhotoApi(RGGetPhotoApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}
	
	public void getPhoto(String projectID,String photoId){
		// Both ids must be stored before callApiFromApi, because baseUrl reads them.
		_projectId = projectID;
		_photoId = photoId;
		_requestType = "get";
		callApiFromApi();
	}

	@Override
	public String baseUrl() {
		String.format("tth %s", _projectId);
		// For project "12" and photo "34", the URL is the base URL followed by
		// /projects/12/photos/34.
		return super.baseUrl()+"/projects/"+_projectId+"/photos/"+_photoId;
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// recievedPhoto is reached only when the reply has an "OK" entry.
		if(response.containsKey("OK")){
			RGGetPhotoResponseBean respBean = (RGGetPhotoResponseBean) response.get("OK");
			((RGGetPhotoApiListener)_listener).recievedPhoto(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry. Any other Retry value ends the
		// request and is passed to callRetryFunction.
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
		_responseClass = RGGetPhotoResponseBean.class;
		_url = baseUrl();
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}

}

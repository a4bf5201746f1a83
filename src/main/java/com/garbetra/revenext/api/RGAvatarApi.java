/*
 * Uploads a photo file as the user's avatar and reports the result to an RGAvatarApiListener.
 * changeAvatar records the file path and request type. callApiFromApi then fills the shared
 * request fields, and callApi hands them to a web service task. The task's result comes back to
 * onResponseReceived or onFailedToGetResponse. A failure either renews the session or offers a
 * retry dialog.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGAvatarResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGAvatarApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

public class RGAvatarApi extends RGBaseApi implements RGApiListener {

	/**
	 * Path passed to the web service as the file to send; it is kept so that retry resends the
	 * same file.
	 */
	private String _fileName;

	public RGAvatarApi(RGAvatarApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {
		this._listener = _listener;
		this._excptnListener= _exceptionListener;
		
		this._context = context;
	}
	
	public void changeAvatar(String filePath) {
		
		this._fileName = filePath;
		this._requestType = "postPhoto";
		callApiFromApi();
	}
	
	@Override
	public String baseUrl() {
		
		return super.baseUrl() + "/avatar";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		 
		if (_listener != null)
			_listener.requestDidFinish();
		// A response is expected to hold an "OK" or a "Failed" key; with neither, only
		// requestDidFinish is called.
		if (response.containsKey("OK")) {
			RGAvatarResponseBean respBean = (RGAvatarResponseBean) response.get("OK");
			
			if (respBean != null) {
				((RGAvatarApiListener) _listener).changedAvatar(respBean);
			}
		} else if (response.containsKey("Failed")) {
			RGAvatarResponseBean bean = (RGAvatarResponseBean) response.get("Failed");

			((RGAvatarApiListener) _listener).errorInAvatar();
		} 

	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		if (errorResponse.get("Retry") != null) {
			// An authentication failure does not finish the request, because authenticationRetry
			// renews the session and the base class sends the call again. Any other retry message
			// finishes the request and shows the retry dialog.
			if (errorResponse.get("Retry").equals(
					RGConstants.AUTHENTICATION_ERROR))
				authenticationRetry();
			else {
			if (_listener != null)
				_listener.requestDidFinish();
			callRetryFunction((String) errorResponse.get("Retry"));
			}
		} else {
			if (_listener != null)
				_listener.requestDidFinish();
		}
	}

	@Override
	public void retry() {
		callApiFromApi();
	}

	@Override
	public void callApi() {
		RGBaseWebService service = new RGBaseWebService(_apiListener, _request, _responseClass, _url, _requestType, _context,_fileName,null);
		service.execute(baseUrl());
	}

	public void callApiFromApi() {
		if (_listener != null)
			_listener.requestDidStart();
		// These fields must be set before callApi, because the web service constructor reads them;
		// with this as _apiListener, the results come back to this class.
		_apiListener = this;
		_responseClass = RGAvatarResponseBean.class;
		_url = baseUrl();
		callApi();
	}
	
}

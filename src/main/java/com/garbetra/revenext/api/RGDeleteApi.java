/*
 * Deletes one photo of a project on the server and reports the outcome to an RGDeleteApiListener.
 * delete stores the photo, field and project, derives the photo id, and hands off to
 * callApiFromApi. callApiFromApi fills the inherited request fields from baseUrl and starts
 * callApi with this object as the response listener. Replies come back through onResponseReceived
 * or onFailedToGetResponse, and retry repeats the same call from the stored fields.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGDeleteResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGDeleteApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.models.PhotoBody;

import java.util.Map;

public class RGDeleteApi extends RGBaseApi implements RGApiListener{

	/**
	 * The photo id as text, taken from the PhotoBody so that baseUrl can build the path.
	 */
	String _photoId;
	/**
	 * The photo and the field id are stored only so they can be handed back with deleteSuccess.
	 */
	PhotoBody _photoBody;
	String _projectId;
	int _fieldId;
	public RGDeleteApi(RGDeleteApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}

	public void delete(PhotoBody photoBody,int fieldId,String projectId){
		_photoBody = photoBody;
		_projectId = projectId;
		_requestType = "delete";
		// A photo id of 34 becomes "34", which gives a path ending in
		// /projects/<projectId>/photos/34.
		_photoId = Long.toString(photoBody.getId());
		_fieldId = fieldId;
		callApiFromApi();
	}
	@Override
	public String baseUrl() {
		return super.baseUrl()+"/projects/"+_projectId+"/photos/"+_photoId;
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// Success needs the status to be stored as an Integer equal to 200, because equals on
		// boxed values also compares the type. Any other value is reported as errorInDelete.
		if(response.get("HttpStatus").equals(200)){
			RGDeleteResponseBean respBean = (RGDeleteResponseBean) response.get("OK");
			((RGDeleteApiListener)_listener).deleteSuccess(respBean, _fieldId,_photoBody);
		}else{
			((RGDeleteApiListener)_listener).errorInDelete();
		}
	}
	
	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry without requestDidFinish. Any other
		// Retry value first ends the request for the listener and then goes to callRetryFunction.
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
		_responseClass = RGDeleteResponseBean.class;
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
	}

}

/*
 * Posts a list of assignment ids to a project's response-drafts endpoint and passes the parsed
 * reply to an RGDraftResponseApiListener. draftResponse serializes the ids into the inherited
 * _request body. callApiFromApi then sets the URL and the response type and starts callApi, with
 * this object receiving the result. Failures lead either to an authentication retry or to a named
 * retry function. A cancelled request is reported to the listener through cancelledResponseDraft.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.request.RGDraftResponseRequestBean;
import com.garbetra.revenext.api.beans.response.RGDraftResponseResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGDraftResponseApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.models.AssignmentId;

import java.util.ArrayList;
import java.util.Map;

public class RGDraftResponseApi extends RGBaseApi implements RGApiListener{

	private String _projectId;
	
	public RGDraftResponseApi(RGDraftResponseApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}
	
	public void draftResponse(String projectId,ArrayList<AssignmentId> asid){
		// The project id must be stored before callApiFromApi, because baseUrl reads it to build
		// the path.
		_projectId = projectId;
		RGDraftResponseRequestBean requestBean = new RGDraftResponseRequestBean();
		requestBean.addAll(asid);
		// The JSON body stays in _request, so retry resends the same ids without rebuilding the
		// body.
		_request = requestBean.toJsonString();
		Log.i("Request draft response",_request);
		_requestType = "post";
		callApiFromApi();
		
	}

	@Override
	public String baseUrl() {
		return super.baseUrl()+"/projects/"+_projectId+"/responses/drafts";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		Log.i("Tracking", "Entered inside draft response");
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// Only a reply that carries an "OK" entry reaches responseDraft. Any other reply reports
		// only requestDidFinish.
		if(response.containsKey("OK")){
			RGDraftResponseResponseBean respBean = (RGDraftResponseResponseBean) response.get("OK");
			((RGDraftResponseApiListener)_listener).responseDraft(respBean);

		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error triggers authenticationRetry without ending the request. Any
		// other Retry value ends the request for the listener before callRetryFunction runs. When
		// there is no Retry entry, the request simply finishes.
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
		_responseClass = RGDraftResponseResponseBean.class;
		_url = baseUrl();
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}
	
	@Override
	public void requestCancelled() {
		// The base class handles the cancellation first, and only then is the listener notified.
		super.requestCancelled();
		((RGDraftResponseApiListener)_listener).cancelledResponseDraft();
	}

}

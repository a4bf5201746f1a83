/*
 * Runs a two-step video upload for one field of a cached assignment response: a GET fetches upload
 * auth params for the project and activity, then RGUploadVideoApi uploads the field's file with
 * them and calls back into this object. getVideAuthParam must store the request details before
 * callApiFromApi or retry sends it. Results are written into the cached assignment's field
 * responses, and once no field of that assignment is still uploading or waiting to upload, the
 * assignment's state is settled, and on success a put Response request is queued. Outcomes go to
 * _queueRequestListener, and a request flagged _discardResponse only reports finished without
 * touching cached data.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.response.RGUploadVideoResponseBean;
import com.garbetra.revenext.api.beans.response.RGVideoAuthParamsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadFailedListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.interfaces.RGUploadVideoApiListener;
import com.garbetra.revenext.interfaces.RGVideoAuthParamApiListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.models.PutFieldResponse;
import com.garbetra.revenext.models.VideoBody;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RGVideoAuthParamApi extends RGBaseApi implements  RGApiListener,RGUploadVideoApiListener,RGUploadFailedListener{
	private String _projectId;
	private String _activityId;
	private ArrayList<FieldResponses> _fieldResponses;
	/**
	 * Selects which entry of _fieldResponses this request uploads; getFieldResponse looks it up by
	 * this id.
	 */
	private int _fieldId;
	/**
	 * Both queues come from getRequestQueue with the application context, so they are shared with
	 * other requests rather than created per instance.
	 */
	RGOperationFileQueue operationFileQueue;
	RGUploadQueueListener _uploadQueueListener;
	RGOperationQueue operationQueue;	
	
	RGMeasuredProgressListener _uploadProgressListener;
	
	public RGVideoAuthParamApi(final String filePath,final RGVideoAuthParamApiListener _listener,final RGExceptionApiListener _exceptionListener, Context context,RGMeasuredProgressListener _uploadProgressListener) {
		super();
		this._listener=_listener;
		this._excptnListener=_exceptionListener;
		this._context=context;
		this._uploadProgressListener = _uploadProgressListener;
		_mediaFilePath = filePath;
		// Routes upload-failure callbacks from the base class to this object, which ends in
		// failedUpload.
		uploadFailedListener = this;
		operationFileQueue=RGOperationFileQueue.getRequestQueue(_context.getApplicationContext(), _uploadQueueListener);
		operationQueue=RGOperationQueue.getRequestQueue(_context.getApplicationContext());
	}
	
	/**
	 * Only stores the request settings; nothing is sent until callApiFromApi or retry calls
	 * callApi.
	 */
	public void getVideAuthParam(final String projectId,final String activityId,final ArrayList<FieldResponses> feildResponses,final int fieldId,String responseId) {
		this._projectId = projectId;
		this._fieldResponses = feildResponses;
		this._responseId = responseId;
		this._activityId = activityId;
		this._requestType="get";
		this._apiListener = this;
		this._fieldId = fieldId;
		this._responseClass=RGVideoAuthParamsResponseBean.class;
		this._url = baseUrl();
	}
	
	@Override
	public String baseUrl() {
		Log.i("STRING FOEMAT",String.format("TERT %s", _projectId));
		// For project "12" and activity "7" this gives base +
		// "/projects/12/videos/auth_params?activity_id=7".
		String url = super.baseUrl()+"/projects"+"/"+_projectId+"/videos"+"/auth_params?activity_id="+_activityId;
		return url;
	}

	//RGApiListener Methods
	@Override
	public void onResponseReceived(Map<String, Object> map) {
		Log.i("QUEUE","onResponseReceived");
		if(_discardResponse){
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}else {
			if (_listener!=null) {
				_listener.requestDidFinish();
			}
			// Only an "OK" entry holds the auth params; any other map counts as a failed upload.
			// The file path comes from the matching field response, so _fieldResponses must
			// contain _fieldId.
			if (map.containsKey("OK")) {
				RGVideoAuthParamsResponseBean respBean = (RGVideoAuthParamsResponseBean) map.get("OK");
				// This object is the upload listener, so the upload's outcome comes back through
				// videoUploaded, errorInUploadVideo or uploadFailedOnInvalidSession.
				RGUploadVideoApi api = new RGUploadVideoApi(this, null, null);
				api.uploadVideo(getFieldResponse().getFilePath(),
						respBean, _uploadProgressListener);
			}else {
				failedUpload();
			}
		}	
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> map) {
		Log.i("QUEUE","onFailedToGetResponse");
		if(_discardResponse){
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}else {
			if (_listener!=null) {
				_listener.requestDidFinish();
			}
			_isExecuting = false;
			// Timeouts and missing network are passed to the queue as failures carrying the map,
			// authentication errors go through authenticationRetry, and every other case,
			// including a missing Retry entry, marks the field failed.
			if(map.get("Retry")!=null){
				if(map.get("Retry").equals(RGConstants.REQUEST_TIMED_OUT) || map.get("Retry").equals(RGConstants.NETWORK_NOT_AVAILABLE)){
					_queueRequestListener.onRequestFailed(map);
				}else if(map.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR)){
					authenticationRetry();
				}else{
					failedUpload();
				}
			}else{
				failedUpload();
			}

		}		
	}

	public void failedUpload(){
		Log.i("QUEUE","failedUpload");
		if(!_discardResponse){
			_isExecuting = false;
			// The field's status becomes "failed" and its upload type "nil" before the scan below,
			// so this field never blocks the settle check.
			getFieldResponse().setStatus("failed");
			getFieldResponse().setUploadType("nil");
			if (getAssignment() != null) {
				ArrayList<FieldResponses> fieldResponses = getAssignment().getResponse().getField_responses();
				// Each entry with the same field id is replaced by this request's field response
				// object, keeping the cached assignment in step with it.
				for (FieldResponses fieldResponse : fieldResponses) {
					if(fieldResponse.getField_id()==getFieldResponse().getField_id()){
						fieldResponses.set(fieldResponses.indexOf(fieldResponse), getFieldResponse());
					}
				}
			}

			// The assignment is settled only when no other field is still uploading or waiting for
			// a video or image upload; otherwise a later upload decides its state. An assignment no
			// longer cached has nothing to settle.
			boolean callPutResponse = getAssignment() != null;
			ArrayList<FieldResponses> fieldResponses = callPutResponse ? getAssignment().getResponse().getField_responses() : new ArrayList<FieldResponses>();
			for (FieldResponses fieldResponse : fieldResponses) {
				if (((fieldResponse.getStatus() != null) && 
						((fieldResponse.getStatus().equals("uploading video")) || (fieldResponse.getStatus().equals("uploading image"))))) {
					callPutResponse = false;
				}
				if (((fieldResponse.getUploadType() != null) && 
						((fieldResponse.getUploadType().equals("video")) || (fieldResponse.getUploadType().equals("image"))))) {
					callPutResponse = false;
				}
			}

			if (callPutResponse) {
				// A draft that was waiting on files becomes "failed draft"; any other state
				// becomes "failed submit" and also resets the matching assignments to "new".
				if(this.getAssignment().getState().equals("pending file draft")){
					this.getAssignment().setState("failed draft");	
				}else{
					this.getAssignment().setState("failed submit");
					resetPendingActiveTodoToNew();
				}
				getAssignment().setPending(false);
			}
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}else {
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}
	}
	/**
	 * Resets the listener, response class and URL before calling callApi, so a retry rebuilds the
	 * URL from the stored project and activity ids.
	 */
	public void callApiFromApi(){
		if (_listener!=null) {
			_listener.requestDidStart();
		}
		_apiListener = this;
		_responseClass = RGVideoAuthParamsResponseBean.class; // Model Class
		_url = baseUrl(); // Url
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}

	@Override
	public void setPending(boolean pending) {
		// Only true is copied onto the cached assignment; a false value changes nothing.
		if (pending) {
			Assignment tempAssignment = getAssignment();
			tempAssignment.setPending(pending);
		}
	}

	// Finds the cached assignment of the current project whose response id matches this request
	public Assignment getAssignment(){
		// _projectId and _responseId go through Integer.parseInt, so they must hold numeric
		// strings.
		ArrayList<Assignment> assignmentList = RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(_projectId));
		if (assignmentList != null) {
			Iterator<Assignment> iterator = assignmentList.iterator();
			while (iterator.hasNext()) {
				Assignment assignment = iterator.next();
				// A nonzero response_id is compared directly; when it is 0, the id of the nested
				// response is compared instead.
				if((assignment.getResponse_id() != 0 && assignment.getResponse_id() == Integer.parseInt(_responseId)) ||
						(assignment.getResponse_id() == 0 && assignment.getResponse() != null && assignment.getResponse().getId() == Integer.parseInt(_responseId))){
					return assignment;
				}
			}
		}
		return null;
	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinish() {

	}

	//RGUploadVideoApiListener Methods
	@Override
	public void videoUploaded(RGUploadVideoResponseBean responseBean) {
		Log.i("QUEUE","videoUploaded");
		if(!_discardResponse){
			// The body is only filled in when the stored checksum matches the base class's
			// checksum and the field is not still marked for a video or image upload; otherwise
			// the entry is kept as it is.
			if (getFieldResponse().getCheckSum() != null && getFieldResponse().getCheckSum().equals(getCheckSum()) &&
					!getFieldResponse().getUploadType().equals("video") && !getFieldResponse().getUploadType().equals("image")) {

				VideoBody body = new VideoBody();
				body.setPanda_id(responseBean.getId());

				getFieldResponse().setBody(body);
				getFieldResponse().setType(null);
				getFieldResponse().setStatus("completed");
			}
			boolean callPutResponse = true;
			boolean failed = false;
			ArrayList<FieldResponses> fieldResponses = getAssignment().getResponse().getField_responses();
			int i=0;
			// The status checks read the element returned by the loop, which for the matching
			// field is the entry from before the replacement.
			for (FieldResponses fieldResponse : fieldResponses) {
				if(fieldResponse.getField_id()==getFieldResponse().getField_id()){
					fieldResponses.set(i, getFieldResponse());
				}
				if (((fieldResponse.getStatus() != null) &&
						((fieldResponse.getStatus().equals("uploading video")) || (fieldResponse.getStatus().equals("uploading image"))))) {
					callPutResponse = false;
				}
				if (((fieldResponse.getUploadType() != null) && ((fieldResponse.getUploadType().equals("video")) || 
						(fieldResponse.getUploadType().equals("image"))))) {
					callPutResponse = false;
				}

				if ((fieldResponse.getStatus() != null) && fieldResponse.getStatus().equals("failed")) {
					failed = true;
				}
				i++;
			}

			// Before a new put Response is queued for this response id, an older one still running
			// is flagged to discard its reply, and older ones not yet started are removed from the
			// queue.
			if(callPutResponse){
				RGOperationQueue tempOperationQueue = new RGOperationQueue(_context);
				for (RGBaseApi queueObject : operationQueue) {
					if(queueObject.getId()==Integer.parseInt(_responseId) && (queueObject.getApiType().equals("put Response")) ){
						if (queueObject._isExecuting) {
							queueObject._discardResponse = true;
						}else {
							tempOperationQueue.add(queueObject);
						}
					}
				}
				PutFieldResponse putResponseArray = new PutFieldResponse();
				Log.i("flag", getAssignment().getState());
				// The put body is a copy of the field responses as they stand after the
				// replacement above.
				putResponseArray.copy(getAssignment().getResponse().getField_responses());

				operationQueue.removeAll(tempOperationQueue);
				RGPutResponseApi api = new RGPutResponseApi(null, null, _context);
				api.set_queueRequestListener(operationQueue);
				api.setId(Integer.parseInt(_responseId));
				// The id and api type let later uploads find and replace this queued request in
				// the same way.
				api.setApiType("put Response");

				// The submit state sends false and the draft state sends true as the fourth
				// argument to putResponse; any other state queues nothing and keeps the assignment
				// unchanged.
				if(getAssignment().getState().equals("pending file submit")){
					if (!failed) {
						api.putResponse(_projectId, Long.toString(getAssignment().getId()), _responseId, false,
								putResponseArray, getAssignment());
						operationQueue.addTask(api);
					}else {
						// A failed field blocks the submit, so the assignment is marked "failed
						// submit" and linked assignments go back to "new".
						getAssignment().setState("failed submit");
						getAssignment().setPending(false);
						resetPendingActiveTodoToNew();
					}
				}
				else if(getAssignment().getState().equals("pending file draft")){
					if(failed){
						getAssignment().setState("failed draft");
						getAssignment().setPending(false);
					}else{
						api.putResponse(_projectId, Long.toString(getAssignment().getId()), _responseId, true,
								putResponseArray, getAssignment());
						operationQueue.addTask(api);
					}
				}
			}
			_isExecuting = false;
			// The whole data cache is written to the cache file so the new field and assignment
			// states are saved to disk.
			RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(),RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}else {
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}
		
	}

	@Override
	public void errorInUploadVideo(Map<String, Object> map) {
		// A map from the upload follows the same Retry rules as a failed auth-param request; a
		// null map marks the field failed straight away.
		if(map != null){
			onFailedToGetResponse(map);
		}else{
			failedUpload();
		}
	}

	/**
	 * Returns the first entry whose field id equals _fieldId, or null if none matches.
	 */
	public FieldResponses getFieldResponse(){
		Iterator<FieldResponses> iterator = _fieldResponses.iterator();
		while (iterator.hasNext()) {
			FieldResponses fieldResponse = iterator.next();
			if(fieldResponse.getField_id()==_fieldId){
				return fieldResponse;
			}
		}
		return null;
	}

	@Override
	public void callApiForAuthenticationRetry() {
		// Reports a failure to the queue with a null map instead of retrying the call here.
		_queueRequestListener.onRequestFailed(null);
	}
	
	private void resetPendingActiveTodoToNew(){
		 // Looks in the assignment list of the selected project, not _projectId, and resets each
		 // assignment whose nonzero responseIdCopy equals this response id.
		 Iterator<Assignment> iteratorNew = RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId())).iterator();
	        while (iteratorNew.hasNext()) {
	            Assignment assignment = iteratorNew.next();
	            if(assignment.getResponseIdCopy() != 0 && assignment.getResponseIdCopy() == Integer.parseInt(_responseId)){
	            	assignment.setState("new");
	            }
	        }
	    }

	@Override
	public void uploadFailedOnInvalidSession() {
		failedUpload();
	}
}

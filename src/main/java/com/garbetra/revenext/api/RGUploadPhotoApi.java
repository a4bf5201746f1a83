/*
 * Uploads one media file for a field of a survey response, then updates the cached assignment that
 * owns that response. uploadPhoto only prepares the request body, URL and listener state; the file
 * goes out when callApi builds an RGBaseWebService carrying the file name and progress listener.
 * Outcomes are reported to the operation queue through _queueRequestListener. On success,
 * photoUploaded marks the matching body entry completed, merges ids and, once no field is still
 * uploading, schedules a put-response request. On failure, photoUploadFailed marks the field
 * failed and may move the assignment into a failed state. getAssignment and getFieldResponse look
 * up the cached objects again on every call.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garbetra.revenext.api.beans.request.RGUploadPhotoRequestBean;
import com.garbetra.revenext.api.beans.response.RGUploadPhotoResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadPhotoApiListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.BodyForPhoto;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.models.Id;
import com.garbetra.revenext.models.PhotoBody;
import com.garbetra.revenext.models.PutFieldResponse;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;
import java.util.Map;

public class RGUploadPhotoApi extends RGBaseApi implements RGApiListener 
{
	private String _fileName;
	private String _projectId;
	private int _fieldId;
	private RGMeasuredProgressListener _uploadProgressListener;
	private RGOperationQueue operationQueue;
	private final String IMAGE = "image";
	private final String VIDEO = "video";
		
	
	public RGUploadPhotoApi(RGUploadPhotoApiListener _listener , RGExceptionApiListener _exceptionListener , Context context) 
	{
		this._listener 			=	null;
		this._excptnListener 	=	_exceptionListener;
		this._context 			=	context;
		// This is the shared operation queue that callPutResponseApi later scans, prunes and adds
		// to.
		operationQueue  		=   RGOperationQueue.getRequestQueue(_context.getApplicationContext());
		
	}

	public void uploadPhoto(String fileName , String projectId ,int responseId , int fieldId ,RGMeasuredProgressListener _uploadProgressListener)
	{
		this._fileName = fileName;
		this._mediaFilePath=fileName;
		this._uploadProgressListener=_uploadProgressListener;
		this._projectId=projectId;
		// The response id is kept as a string; getAssignment, callPutResponseApi and
		// resetPendingActiveTodoToNew parse it back to an int each time, so it must be numeric.
		this._responseId=Integer.toString(responseId);
		this._fieldId=fieldId;
		
		RGUploadPhotoRequestBean requestBean = new RGUploadPhotoRequestBean();
		requestBean.setResponse_id(responseId);
		// The request body carries only the response id; the file itself travels separately
		// through _fileName when callApi runs.
		this._request	  = requestBean.toJsonString();
		this._requestType = "postPhoto";
		this._apiListener   =  this;
		this._responseClass = RGUploadPhotoResponseBean.class;
		this._url			= baseUrl();
	}

	@Override
	public String baseUrl() 
	{
		return super.baseUrl() +"/projects"+"/"+_projectId+"/photos";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) 
	{
		Log.i("Tracking", "Entered inside upload photo with response id " );

		// callPutResponseApi sets _discardResponse on put-response requests that are already
		// running. When it is set, the result is ignored and the queue is only told that the
		// request finished.
		if(_discardResponse)
		{	
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}
		else
		{
			if(_listener != null){
				_listener.requestDidFinish();
			}
			this._isExecuting= false;


			if (response.containsKey("OK")) 
			{
				RGUploadPhotoResponseBean respBean = (RGUploadPhotoResponseBean)response.get("OK");
				if(respBean!= null)
				{	photoUploaded(respBean);
				_queueRequestListener.onRequestFinishedSuccessFully(respBean);

				}
			}
			else	
			{
				// A response without an "OK" entry counts as a failed upload. The field's file
				// path is cleared and its upload type set to "nil", so later scans no longer treat
				// this field as uploading, and the queue still sees the request as finished.
				photoUploadFailed();
				getFieldResponse().setFilePath(null);
				getFieldResponse().setUploadType("nil");
				_queueRequestListener.onRequestFinishedSuccessFully(null);
			}
		}
	}		

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse)
	{
		if(_discardResponse)
		{
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}
		else
		{
			this._isExecuting=false;
			if(errorResponse.get("Retry") != null)
			{
				// Timeouts and a missing network go to the queue's onRequestFailed with the error
				// map. Every other non-authentication error ends as finished, after the same
				// cleanup as an error response.
				if(errorResponse.get("Retry").equals(RGConstants.REQUEST_TIMED_OUT) || errorResponse.get("Retry").equals(RGConstants.NETWORK_NOT_AVAILABLE))
				{
					_queueRequestListener.onRequestFailed(errorResponse);
				}
				else
				{
					if(errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR))
					{
						authenticationRetry();
					}
					else					
					{
						
						photoUploadFailed();
						getFieldResponse().setFilePath(null);
						getFieldResponse().setUploadType("nil");
						_queueRequestListener.onRequestFinishedSuccessFully(null);
					}
				}

			}
			else
			{	
				photoUploadFailed();
				getFieldResponse().setFilePath(null);
				getFieldResponse().setUploadType("nil");
				_queueRequestListener.onRequestFinishedSuccessFully(null);

			}
		}
	}

	@Override
	public void retry() 
	{

	}
		
	@Override
	public void callApi() 
	{
		// The inherited callApi is overridden so that the web service also gets the file name and
		// progress listener. The URL given to execute is rebuilt through baseUrl.
		RGBaseWebService service = new RGBaseWebService(_apiListener, _request, _responseClass, _url,_requestType,_context,_fileName,_uploadProgressListener);
		service.execute(new String[] { baseUrl() });
		
	}


	/**
	 * Finds the body entry for the uploaded file by comparing each PhotoBody's checksum with the
	 * inherited getCheckSum. When no entry matches, the id merge is skipped, but the pending
	 * count, the cache write and the put-response check still run.
	 */
	public void photoUploaded(RGUploadPhotoResponseBean respBean) 
	{
		BodyForPhoto photoIds =new BodyForPhoto();

		//get the body of the photo
		ArrayList<PhotoBody> photoData = RGUtility.toPhotoBody(getFieldResponse().getBody());

		PhotoBody thisBody = null;

		//find the entry for the current uploaded image
		for(PhotoBody photo : photoData)
		{	
			// The loop does not stop at a match, so if several entries share a checksum, the last
			// one wins.
			if(photo.getCheckSum() != null)
			{	
				if(photo.getCheckSum().equals(getCheckSum()))
				{	
					thisBody = photo;
				}
			}
		}

		if(thisBody != null)
		{
			// A field whose upload type is still "image" or "video" keeps its current ids
			// unchanged and its entry is not marked completed. Only other upload types get the
			// server id appended and the entry completed.
			if(getFieldResponse().getUploadType().equals(VIDEO) || getFieldResponse().getUploadType().equals(IMAGE))
			{
				photoIds = getFieldResponse().getPhotoIds();
			}
			else
			{
				//latest ids data of the photo set

				photoIds = getFieldResponse().getPhotoIds();

				// When no ids exist yet, the list is seeded from the current body so that entries
				// that already have ids are kept.
				if(photoIds.size() == 0)
				{
					if(getFieldResponse().getBody()!= null)
					{
						ArrayList<Object> arrayObject = (ArrayList<Object>)getFieldResponse().getBody();
						for(Object bodyObject : arrayObject)
						{

							// Non-PhotoBody objects, and PhotoBody objects with a non-zero id, are
							// converted into ids; a PhotoBody with id 0 is skipped.
							if(!(bodyObject instanceof PhotoBody) || ((PhotoBody)bodyObject).getId()!= 0 ) 
							{


								Id id = new Id();
								try
								{

									// A PhotoBody becomes an id that is kept. If that cast fails,
									// the object is cast to Id and marked for destroy. If that
									// also fails, it is only logged as JSON and the empty Id
									// created above is still added.
									PhotoBody photoBodyObject = (PhotoBody)bodyObject;

									Log.i("OBJECT",""+photoBodyObject.getId());
									id.setId(photoBodyObject.getId());
									id.setMarked_for_destroy(false);
								}	
								catch(Exception e)
								{


									try
									{

										id =(Id)bodyObject;
										id.setMarked_for_destroy(true);
									}
									catch(Exception ed)
									{
										GsonBuilder builder = new GsonBuilder();
										Gson gson=builder.serializeNulls().create();
										String bodyObj;


										bodyObj = gson.toJson(bodyObject);
										Log.i("CAUGHT",bodyObj);
									}
								}
								photoIds.add(id);
							}
						}

					}
					else
					{
						photoIds = new BodyForPhoto();
					}
				}
				//ids data
				Id id=new Id();
				// The id the server returned for this upload is appended last, with the destroy
				// flag false.
				id.setId(respBean.getId());
				id.setMarked_for_destroy(false);
				photoIds.add(id);


				thisBody.setStatus("completed");
			}

			//set the latest upload ids in field response
			getFieldResponse().setPhotoIds(photoIds);	


		}
		//get the number of pending images in main body again, as indicator
		int imagesPendingInThisSet=0;
		// Counts entries that are not completed and have a file path longer than four characters.
		// Example: one completed entry plus one pending entry with path "/sdcard/a.jpg" gives 1,
		// so the body keeps the PhotoBody list.
		for(PhotoBody photo : photoData)
		{
			if(!(photo.getStatus().equals("completed")))
			{
				if(photo.getFilePath().length()>4)
					imagesPendingInThisSet++;

			}
		}


		// With nothing pending, the field's body is replaced by the id list, its type is cleared
		// and its status becomes completed.
		if(imagesPendingInThisSet==0)
		{
			//when all are done, body becomes the ids
			getFieldResponse().setBody(photoIds);
			getFieldResponse().setType(null);
			getFieldResponse().setStatus("completed");
		}
		else
		{			
			//when some are still pending!
			getFieldResponse().setBody(photoData);
		}

		boolean callPutResponse=true;
		boolean failed = false;

		// Writes the updated field back into the assignment's list and scans every field. Any
		// field still uploading, or with an image or video upload type, postpones the put-response
		// call; any failed field marks the submission as failed.
		ArrayList<FieldResponses> fieldResponses = getAssignment().getResponse().getField_responses();
		int count = 0;
		for(FieldResponses fieldResponse:fieldResponses)
		{
			if(fieldResponse.getField_id()==getFieldResponse().getField_id())
			{
				// set replaces an element without changing the list's size, so the for-each loop
				// continues normally.
				fieldResponses.set(count, getFieldResponse());
			}

			if(fieldResponse.getStatus()!=null && (fieldResponse.getStatus().equals("uploading video") || fieldResponse.getStatus().equals("uploading image")))

				callPutResponse=false;

			if(fieldResponse.getUploadType()!=null && (fieldResponse.getUploadType().equals(VIDEO) || fieldResponse.getUploadType().equals(IMAGE)) )
			{
				callPutResponse=false;
			}

			if(fieldResponse.getStatus()!=null && fieldResponse.getStatus().equals("failed"))
			{
				failed=true;
			}
			count++;
		}
		if(callPutResponse)
			callPutResponseApi(failed);

		// The whole data cache is written to the cache file after each call, whether or not a
		// put-response request was scheduled.
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());


	}

	/**
	 * Queued put-response requests for this response id that are not yet running are removed, and
	 * a running one has _discardResponse set. A new request is then added only when the assignment
	 * is pending a file submit or draft and no field failed; otherwise the assignment moves to a
	 * failed state.
	 */
	private void callPutResponseApi(boolean failed)
	{
		RGPutResponseApi api;
		RGOperationQueue removeObjects = new RGOperationQueue(_context);
		for (RGBaseApi queueObject : operationQueue)
		{
			if(queueObject.getId()== Integer.parseInt(_responseId) && queueObject.getApiType().equals("put Response")  )
			{		
				if(queueObject._isExecuting)
				{
					queueObject._discardResponse = true;
				}
				else
				{
					removeObjects.add(queueObject);
				}
			}
		}

		PutFieldResponse putResponseArray = new PutFieldResponse();
		Log.i("flag", getAssignment().getState());
		putResponseArray.copy(getAssignment().getResponse().getField_responses());
		operationQueue.removeAll(removeObjects);
		api= new RGPutResponseApi(null, null, _context);
		api.set_queueRequestListener(operationQueue);
		api.setId(Integer.parseInt(_responseId));
		api.setApiType("put Response");
		// The fifth argument to putResponse is false for a submission and true in the draft branch
		// below.
		if(getAssignment().getState().equals("pending file submit"))
		{
			if(!failed)
			{	    
				api.putResponse(_projectId, Long.toString(getAssignment().getId()), _responseId, false, putResponseArray,getAssignment());					
				operationQueue.addTask(api);
			}
			else{
				// A failed submission also resets linked assignments to "new"; a failed draft does
				// not.
				getAssignment().setState("failed submit");		
				getAssignment().setPending(false);
				resetPendingActiveTodoToNew();
			}
		}
		else if(getAssignment().getState().equals("pending file draft"))
		{

			if(failed)
			{	
				getAssignment().setState("failed draft");
				getAssignment().setPending(false);			
			}
			else
			{
				api.putResponse(_projectId, Long.toString(getAssignment().getId()), _responseId, true, putResponseArray,getAssignment());
				operationQueue.addTask(api);
			}	
		}
	}


	/**
	 * Marks this field failed and, if no field is still uploading, ends the assignment's pending
	 * state: a draft becomes "failed draft" and anything else becomes "failed submit" with linked
	 * assignments reset. It runs before the callers set the upload type to "nil", so this field's
	 * own image or video upload type can still hold that change back.
	 */
	public void photoUploadFailed() {
		this._isExecuting= false;
		getFieldResponse().setStatus("failed");
		boolean callPutResponse=true;
		ArrayList<FieldResponses> fieldResponses = getAssignment().getResponse().getField_responses();

		for(FieldResponses  fieldRespns:fieldResponses)
		{	
			if(fieldRespns.getStatus()!=null && (fieldRespns.getStatus().equals("uploading video") || fieldRespns.getStatus().equals("uploading image")))
			{	
				callPutResponse=false;
			}
			//uploadType flag used for not calling putResponse
			if(fieldRespns.getUploadType()!=null && (fieldRespns.getUploadType().equals(VIDEO) || fieldRespns.getUploadType().equals(IMAGE)) )
			{
				callPutResponse=false;
			}

		}

		if(callPutResponse)
		{	
			if(getAssignment().getState().equals("pending file draft"))
			{	
				getAssignment().setState("failed draft");
			}				
			else
			{
				getAssignment().setState("failed submit");

				resetPendingActiveTodoToNew();
			}

			getAssignment().setPending(false);
		}	

	}

	/**
	 * Only true is applied to the cached assignment; false leaves it as is, because the failure
	 * paths clear the flag directly.
	 */
	@Override
	public void setPending(boolean isPending)
	{

		if(isPending)
		{
			Assignment assignment = getAssignment();
			assignment.setPending(isPending);
		}
	}



	/**
	 * Scans the cached assignments of _projectId and returns the first one tied to _responseId, or
	 * null. Callers dereference the result at once, so the assignment must still be in the cache.
	 */
	public Assignment getAssignment()
	{
		ArrayList<Assignment> assignmentList=null;
		assignmentList = RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(_projectId));
		Assignment assignment = null;
		for(Assignment assignmentTemp : assignmentList)
		{	

			if(assignmentTemp.getResponse_id()!=0 && assignmentTemp.getResponse_id()==Integer.parseInt(_responseId)){
				assignment =assignmentTemp;
				break;
			}

			else if(assignmentTemp.getResponse_id()==0 && assignmentTemp.getResponse()!=null ){
				// With no response id of its own, the assignment is found by its response's id.
				if(assignmentTemp.getResponse().getId()==Integer.parseInt(_responseId))
				{	
					assignment =assignmentTemp;
					break;
				}

			}
		}

		return assignment;
	}

	/**
	 * Each call repeats the full getAssignment lookup and returns the element held in the
	 * assignment's field list, not a copy, so setters on the result change that element.
	 */
	public FieldResponses getFieldResponse()
	{
		ArrayList<FieldResponses> fieldResponses = getAssignment().getResponse().getField_responses();
		FieldResponses fieldResponse = null;
		for(FieldResponses fieldTemp : fieldResponses)
		{
			if(fieldTemp.getField_id()==_fieldId)
			{
				fieldResponse = fieldTemp;
				break;
			}
		}

		return fieldResponse;
	}
	/**
	 * An authentication retry does not re-send here; it reports a failure with no error map to the
	 * queue.
	 */
	@Override
	public void callApiForAuthenticationRetry() 
	{
		_queueRequestListener.onRequestFailed(null);
	}


	/**
	 * Uses the currently selected project rather than _projectId, and sets to "new" every
	 * assignment whose response id copy equals _responseId; a copy of 0 never matches.
	 */
	private void resetPendingActiveTodoToNew() {


		ArrayList<Assignment> assignmentList=null;
		assignmentList = RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()));

		for(Assignment assignment : assignmentList)
		{
			if(assignment.getResponseIdCopy()!=0 && assignment.getResponseIdCopy()==Integer.parseInt(_responseId))
			{
				assignment.setState("new");		
			}
		}
	}
}

package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RgAssignmentResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGAssignmentApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

/**
 * Fetches one assignment of a project with a GET and passes the bean to an
 * RGAssignmentApiListener.
 */
public class RGAssignmentApi extends RGBaseApi implements RGApiListener
{
	
	String _projectId;
	String _assignmentId;
	
	public RGAssignmentApi(RGAssignmentApiListener listener,RGExceptionApiListener excptnListener,Context context)
	{
		_listener=listener;
		_excptnListener = excptnListener;
		_context=context;
	}
	
	/**
	 * Requests a single assignment of a project.
	 */
	public void getAssignment(final String projectId,final String assignmentid)
	{
		// Both ids are kept in fields so that a retry rebuilds the same URL.
		_projectId = projectId;
		_assignmentId = assignmentid;		
		_requestType = khttpGet;
		
		callApiFromApi();
	}
	
	/**
	 * Creates the base url to be used in the api.
	 */
	@Override
	public String baseUrl()
	{
		// Example: project 3 and assignment 9 give base + "/projects/3/assignments/9".
		String  baseUrl = super.baseUrl()+project+ "/" + _projectId + assignments + "/" + _assignmentId;
		return baseUrl;
	}
	
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull received assignment method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response)
	{
		// Finish is signalled before the bean is checked, even when the map has no success entry.
		if (_listener != null)
			_listener.requestDidFinish();
		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{
			
			// Get the response bean
			RgAssignmentResponseBean _respBean = (RgAssignmentResponseBean) response.get(kSuccessMsgKey); 
			//Call the recieved assignment method with the response bean.
			((RGAssignmentApiListener) _listener).recievedAssignment(_respBean);
			
		}
	}
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the error response is received from server #method and the error is recoverable, then we give the retry option to the
	 * retry method of listener.
	 */
	@Override
	public void onFailedToGetResponse(final Map<String, Object> errorResponse)
	{
		if (errorResponse.get(kRetry) != null)
		{
			// An authentication failure skips requestDidFinish here and relies on the retry that
			// follows.
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				// The request is marked finished before the retry starts, so a retry brings a new
				// requestDidStart.
				if (_listener != null)
					_listener.requestDidFinish();
				callRetryFunction((String) errorResponse.get(kRetry));
			}
		}
		else
		{
			if (_listener != null)
				_listener.requestDidFinish();
		}
	}
	
	/**
	 * Make the request start for the api. the method has listener methods called for request start and request finish. and
	 * also the service to make the request is called with some basic initializing parameters.
	 */
	public void callApiFromApi()
	{
		if (_listener != null)
			_listener.requestDidStart();
		// Each attempt points the base back at this instance and this bean type.
		_apiListener = this;
		_responseClass = RgAssignmentResponseBean.class;
		_url = baseUrl();
		callApi(); 
	}
	/**
	 * Api Retry method is called when there is error recieved from the server and it is felt that the error is temporary and can be retried.
	 */
	@Override
	public void retry()
	{
		// A retry repeats the URL and request type already set by getAssignment.
		callApiFromApi();
	}
}

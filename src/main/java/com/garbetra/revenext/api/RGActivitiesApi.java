package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGActivitiesResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGActivitiesApiListener;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

/**
 * Fetches a project's activities with a GET and passes the bean to an RGActivitiesApiListener.
 */
public class RGActivitiesApi extends RGBaseApi implements RGApiListener
{
	String _projectId;
	
	public RGActivitiesApi(RGActivitiesApiListener listener,RGExceptionApiListener excptnListener,Context context)
	{
		_listener=listener;
		_excptnListener = excptnListener;
		_context=context;
	}
	
	/**
	 * Requests the activities of a project.
	 * @param projectId the id of the project to be loaded
	 */
	public void getActivities(final String projectId)
	{
		// Kept in a field because baseUrl reads it both now and on a retry.
		_projectId = projectId; 
		_requestType = khttpGet;
		callApiFromApi();
		
	}
	
	/**
	 * Creates the base url to be used in the api.
	 */
	@Override
	public String baseUrl()
	{
		// Builds a path of the form base + "/projects/" + id + "/activities".
		String  baseUrl = super.baseUrl()+project+ "/" + _projectId + activities;
		
		return baseUrl;
	}
	
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull received activities method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response) 
	{
		// Finish is signalled even when no success entry is present, so the caller never waits
		// forever.
		if (_listener != null)
			_listener.requestDidFinish();
		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{
			
			// Get the response bean
			RGActivitiesResponseBean _respBean = (RGActivitiesResponseBean) response.get(kSuccessMsgKey);
			//Call the activity recieved method with the response bean.
			((RGActivitiesApiListener) _listener).recievedActivities(_respBean);
			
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
			// The key is compared with equals, so a non-string value simply falls through to the
			// general retry branch.
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				if (_listener != null)
					_listener.requestDidFinish();
				// This cast to String throws if the retry value is some other type.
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
		_apiListener = this;
		_responseClass = RGActivitiesResponseBean.class;
		_url = baseUrl();
		callApi();
	}
	/**
	 * Api Retry method is called when there is error recieved from the server and it is felt that the error is temporary and can be retried.
	 */
	@Override
	public void retry()
	{
		callApiFromApi();
	}

	@Override
	public void requestCancelled() {
		// The base handling runs first, then the listener is told the cancel came from the
		// activities screen.
		super.requestCancelled();
		
		if(_listener!=null)
			((RGActivitiesApiListener)_listener).cancelButtonClickedInActivities();
	}
}

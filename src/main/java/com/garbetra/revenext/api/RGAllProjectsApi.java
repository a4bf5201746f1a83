package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGAllProjectsApiListener;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

/**
 * Fetches every project of the user; the URL has no project id, so it needs no state.
 */
public class RGAllProjectsApi extends RGBaseApi implements RGApiListener
{
	public RGAllProjectsApi(RGAllProjectsApiListener listener,RGExceptionApiListener excptnListener,Context context)
	{
		_listener = listener;
		_excptnListener = excptnListener;
		_context = context;
	}
	
	/**
	 * Requests all projects of the user.
	 */
	public void getAllProjects()
	{ 
		_requestType = khttpGet;
		callApiFromApi();
	}
	
	/**
	 * Creates the base url to be used in the api.
	 */
	@Override
	public String baseUrl()
	{
		String  baseUrl = super.baseUrl()+project;
		return baseUrl;
	}
	
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull received all projects method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response)
	{
		// requestDidFinish is never called on success here, unlike the other APIs in this package.
		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{
				// Get the response bean
				RGAllProjectsResponseBean _respBean = (RGAllProjectsResponseBean) response.get(kSuccessMsgKey);
				
				((RGAllProjectsApiListener)_listener).recievedAllProjects(_respBean);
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
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				if (_listener != null)
					_listener.requestDidFinish();
				// When the user is logged in by both checks, the listener is told of the error
				// instead of being offered a retry.
				if (RGAppUtility.isUserLoggedIn()&& (RGUtility.getSharedPreferences().getBoolean(userLoggedIn,false)))
				{
					((RGAllProjectsApiListener) _listener).errorInAllProjects();
				}
				else
				{
					// Otherwise the normal retry flow is used.
					callRetryFunction((String) errorResponse.get(kRetry));
				}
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
		// The start signal is sent on each attempt, including retries.
		if (_listener != null)
			_listener.requestDidStart();
		_apiListener = this;
		_responseClass = RGAllProjectsResponseBean.class;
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

}

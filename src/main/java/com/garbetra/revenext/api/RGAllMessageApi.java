package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGAllMessagesResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGAllMessagesApiListener;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

/**
 * Fetches all messages of a project with a GET and passes them to an RGAllMessagesApiListener.
 */
public class RGAllMessageApi extends RGBaseApi implements RGApiListener
{
	private String _projectId;
	
	public RGAllMessageApi(RGAllMessagesApiListener listener,RGExceptionApiListener excptnListener,Context context)
	{
		_listener = listener;
		_excptnListener = excptnListener;
		_context = context;
	}
	
	/**
	 * Requests all messages of a project.
	 * @param projectId the id of the project to be loaded
	 */
	public void getAllMessages(final String projectId)
	{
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
		// Path example: for project id 7 this is base + "/projects/7/messages".
		String  baseUrl = super.baseUrl()+project+ "/" + _projectId + message;
		return baseUrl;
	}
	
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull received all messages method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response)
	{
		// requestDidFinish is null-checked here, but the cast call further down is not.
		if (_listener != null)
			_listener.requestDidFinish();
		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{
			
			// Get the response bean
			RGAllMessagesResponseBean _respBean = (RGAllMessagesResponseBean) response.get(kSuccessMsgKey);
			// Unlike the other APIs here, a null bean is dropped without reaching the listener.
			if(_respBean!=null) {
				//Call the recieved all messages method with the response bean.
				((RGAllMessagesApiListener) _listener).recievedAllMessages(_respBean);
			}	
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
			// Authentication failures are retried through the base, which may create a new session
			// before repeating.
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				if (_listener != null)
					_listener.requestDidFinish();
				// Other retryable failures are given to the base retry handling after the request
				// has been marked finished.
				callRetryFunction((String) errorResponse.get(kRetry));
			}
		}
		else
		{
			// Without a retry key the failure ends here; only requestDidFinish is sent.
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
		_responseClass = RGAllMessagesResponseBean.class;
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

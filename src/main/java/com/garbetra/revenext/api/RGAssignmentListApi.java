package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.response.RGAssignmentListResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGAssignmentListApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

/**
 * Fetches a project's assignment list with a GET and passes the bean to an
 * RGAssignmentListApiListener.
 */
public class RGAssignmentListApi extends RGBaseApi implements RGApiListener
{
	private String _projectId;

	public RGAssignmentListApi(RGAssignmentListApiListener listener, RGExceptionApiListener excptnListener,
			Context context)
	{
		_listener = listener;
		_excptnListener = excptnListener;
		_context = context;
	}

	/**
	 * Requests the assignments of a project.
	 */
	public void getAssignmentList(final String projectId)
	{
		// Must be set before the URL is built, because baseUrl reads it.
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
		// Path example: project 5 gives base + "/projects/5/assignments".
		String  baseUrl = super.baseUrl()+project+ "/" + _projectId + assignments;
		return baseUrl;
	}

	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull received assignment list method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response)
	{
		// Writes to the log on every response, before anything is checked.
		Log.i("Tracking","Entered inside recieve assignment list");
		if (_listener != null)
			_listener.requestDidFinish();
		// The bean is passed on without a null check.
		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{
			// Get the response bean
			RGAssignmentListResponseBean _respBean = (RGAssignmentListResponseBean) response.get(kSuccessMsgKey);
			//Call the recieved assignment list method with the response bean.
			((RGAssignmentListApiListener) _listener).recievedAssignmentList(_respBean);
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
			// Authentication retries skip requestDidFinish; the base is left to restart the
			// request.
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				if (_listener != null)
					_listener.requestDidFinish();
				// The request is marked finished before the retry, so the caller sees a fresh
				// start.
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
		_responseClass = RGAssignmentListResponseBean.class;
		_url = baseUrl();
		callApi();
	}
	/**
	 * Api Retry method is called when there is error recieved from the server and it is felt that the error is temporary and can be retried.
	 */
	@Override
	public void retry()
	{
		// Rebuilds the URL from the stored project id and sends the request again.
		callApiFromApi();
	}
	@Override
	public void requestCancelled() {
		// After the base handling, the listener hears of the cancel; a null listener throws here.
		super.requestCancelled();
		((RGAssignmentListApiListener)_listener).cancelledAssignmentList();
	}
}

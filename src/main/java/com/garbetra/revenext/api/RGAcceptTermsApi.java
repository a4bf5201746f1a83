package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.request.RGTermsRequestBean;
import com.garbetra.revenext.api.beans.response.RGAcceptTermsResponseBean;
import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGAcceptTermsApiListener;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

/**
 * Sends a PUT with the user's terms answer to the project's URL and reports the result through an
 * RGAcceptTermsApiListener.
 */
public class RGAcceptTermsApi extends RGBaseApi implements RGApiListener
{
	private String _projectId;

	public RGAcceptTermsApi(RGAcceptTermsApiListener listener,
			RGExceptionApiListener excptnListener, Context context)
	{
		_listener = listener;
		_excptnListener = excptnListener;
		_context = context;
	}

	/**
	 * Sends the user's answer to the terms and conditions of a project.
	 * @param projectId the id of the project to be loaded
	 * @param acceptTerms the bool value of the terms and condition
	 */
	public void acceptTerms(final String projectId,final boolean acceptTerms,String projectName)
	{
		// Only the accepts_terms flag is set, so projectName is never sent.
		RGTermsRequestBean requestBean = new RGTermsRequestBean();
		
		requestBean.setAccepts_terms(acceptTerms);   
		
        _request = requestBean.toJsonString();
        
        // Must be set before callApiFromApi, because baseUrl reads it when the URL is built.
        _projectId = projectId;
     	_requestType = khttpPut;
     	callApiFromApi();
  			
	}
	/**
	 * Creates the base url to be used in the api.
	 */
	@Override
	public String baseUrl()
	{
		// The project id is appended with no encoding; a null id becomes the literal text "null"
		// in the path.
		String  baseUrl = super.baseUrl()+project+ "/" + _projectId ;
		
		return baseUrl;
	}
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the server response #method is successfull terms accepted method of listener is called containing the beanobject.
	 */
	@Override
	public void onResponseReceived(final Map<String, Object> response)
	{
		// requestDidFinish is called before the success check, so it runs even when the map has no
		// success entry.
		if (_listener != null)
			_listener.requestDidFinish();

		if (response.containsKey(kSuccessMsgKey))// If the response given is proper result
		{

			// Get the response bean
			RGAcceptTermsResponseBean _respBean = (RGAcceptTermsResponseBean) response.get(kSuccessMsgKey);
			//Call the terms accepted method with the response bean.
			((RGAcceptTermsApiListener) _listener).termsAccepted(_respBean);

		}
	}
	/**
	 * When the response is received from the server, this method is called. The below method parses the received response.
	 * In case the error response is received from server and the error is recoverable, then we give the retry option to the
	 * retry method of listener.
	 */
	@Override
	public void onFailedToGetResponse(final Map<String, Object> errorResponse)
	{
		if (errorResponse.get(kRetry) != null)
		{
			// An authentication failure goes to authenticationRetry without calling
			// requestDidFinish first; every other retry key ends the request before retrying.
			if (errorResponse.get(kRetry).equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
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
		// The base reports results back through this instance, so it must be set before callApi.
		_apiListener = this;
		_responseClass = RGAcceptTermsResponseBean.class;
		// The URL is rebuilt on every call, so a retry goes to the current _projectId.
		_url = baseUrl();
		callApi();
	}

	/**
	 * Api Retry method is called when there is error recieved from the server and it is felt that the error is temporary and can be retried.
	 */
	@Override
	public void retry()
	{
		// A retry repeats the whole request, including requestDidStart and the stored _request
		// body.
		callApiFromApi();
	}
	@Override
	public void createdSession(RGSessionResponseBean _responseBean) {
		super.createdSession(_responseBean);
	}
	
}

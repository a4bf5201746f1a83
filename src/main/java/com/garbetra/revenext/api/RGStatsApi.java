/*
 * Fetches statistics for one project. getStats stores the project id and a GET request type, then
 * callApiFromApi registers this object as the response listener, sets RGStatsResponseBean as the
 * expected type, builds the URL and hands off to the inherited callApi. A result map with an "OK"
 * entry is passed to the stats listener. On failure, an authentication error triggers
 * authenticationRetry, but only while the network is available; retry repeats the whole setup.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.response.RGStatsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGStatsApiListener;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

public class RGStatsApi extends RGBaseApi implements RGApiListener
{
	String _projectID;
	
	public RGStatsApi(RGStatsApiListener _listener,RGExceptionApiListener _exceptionListener,Context context) 
	{
		
		this._listener 			=	_listener;
		this._excptnListener 	=	_exceptionListener;
		this._context 			=	context;
		
	}

	public void getStats(String projectID)
	{
		
		// A GET carries no body, so any request left over from an earlier call is cleared.
		_request 		= 	null;
		_requestType	=	"get";
		_projectID		=	projectID;

		
		callApiFromApi();
		
	}
	
	@Override
	public String baseUrl() 
	{
		
		// For example, project id "12" gives the base URL followed by /projects/12/stats.
		return super.baseUrl()+"/projects"+"/"+_projectID+"/stats";
		
	}
	@Override
	public void onResponseReceived(Map<String, Object> response) 
	{
		if (response.containsKey("OK")) 
		{
	
			 RGStatsResponseBean respBean = (RGStatsResponseBean)response.get("OK");
			((RGStatsApiListener)this._listener).recievedStats(respBean);
		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) 
	{
		Log.e("Error","Failed to get Stats: "+ errorResponse.toString() );
		
		// Failures of any other kind are only logged, and the listener is not told.
		if(errorResponse.get("Retry") != null &&  errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR) && RGUtility.isNetworkAvailable(_context))
		{

			authenticationRetry();
		}
	}

	public void callApiFromApi() 
	{
		
		this._apiListener 		= 	this;
		this._responseClass		=	RGStatsResponseBean.class;
		this._url				=	baseUrl(); 
		
		callApi();
	}

	@Override
	public void retry() 
	{

		callApiFromApi();
	}

	
}

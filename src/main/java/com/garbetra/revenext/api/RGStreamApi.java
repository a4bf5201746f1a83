/*
 * Loads one page of a project's activity stream, optionally filtered by user and activity.
 * getStream stores the query values; callApiFromApi then signals requestDidStart, registers this
 * object for the response and builds the URL, and baseUrl appends only the values that are set.
 * Every response or failure path that does not go to authenticationRetry signals requestDidFinish
 * first. A successful result is passed on as an RGStreamResponseBean, and a cancelled request
 * notifies the stream listener after the inherited handling.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGStreamResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGStreamApiListener;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

public class RGStreamApi extends RGBaseApi implements RGApiListener 
{
	
	private String _projectId;
	private Long _userId;
	private int _activityId;
	private int _pageNumber;
	private int _perPage;
	
	public RGStreamApi(RGStreamApiListener _listener , RGExceptionApiListener _exceptionListener , Context context) 
	{
		
		this._listener 			=	_listener;
		this._excptnListener 	=	_exceptionListener;
		this._context 			=	context;
		
	}

	public void getStream(String projectId, Long userId, int activityId, int pageNumber, int perPage) 
	{
		
		this._projectId 		=	projectId 				;
		this._userId 			=	userId 					;
		this._activityId		=	activityId 				;
		this._pageNumber		=	pageNumber				;
		this._perPage			=	perPage					;	
		this._requestType		=	"get"					;
		
		
		callApiFromApi();
		
	}
	
	@Override
	public String baseUrl() 
	{
		// client=mobile always comes first, so each optional parameter can be appended with a
		// leading ampersand. Example: project "7", user 3, activity 0, page 2 and per page 20 give
		// .../projects/7/stream?client=mobile&user=3&page=2&per_page=20.
		String tempUrl = super.baseUrl()+"/projects"+"/"+_projectId+"/stream"+"?client=mobile";
		
		if(_userId != 0)
		{
			tempUrl = tempUrl.concat("&user=");
			tempUrl = tempUrl.concat(Long.toString(_userId))	;
		}
		if(_activityId != 0)
		{
			tempUrl = tempUrl.concat("&activity=");
			tempUrl = tempUrl.concat(Integer.toString(_activityId))	;
		}
		// For the other values zero means unset, but a page of 0 is still sent; only 9999 leaves
		// the page parameter out.
		if(_pageNumber != 9999)
		{
			tempUrl = tempUrl.concat("&page=");
			tempUrl = tempUrl.concat(Integer.toString(_pageNumber))	;

		}
		if(_perPage != 0)
		{
			tempUrl = tempUrl.concat("&per_page=");
			tempUrl = tempUrl.concat(Integer.toString(_perPage))	;

		}
		
		RGUtility.Log(tempUrl);
		return tempUrl;
		
	}
	
	@Override
	public void onResponseReceived(Map<String, Object> response) 
	{
		if(_listener != null){
			_listener.requestDidFinish();
		}
		if (response.containsKey("OK")) 
		{	
			RGStreamResponseBean respBean = (RGStreamResponseBean)response.get("OK");
			RGUtility.Log("Size of Arraylist = " + respBean.size());
			((RGStreamApiListener)this._listener).recievedStream(respBean);
		}
		
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) 
	{
		
		if(errorResponse.get("Retry") != null)
		{
			if(errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR))
			{
				authenticationRetry();
			}
			else
			{
				if(_listener != null){
					_listener.requestDidFinish();
				}
				
				// Any retry code other than an authentication error goes to the inherited
				// callRetryFunction, after the listener has been told the request ended.
				callRetryFunction((String) errorResponse.get("Retry"));
			}
		}		
		
		else
		{
			if(_listener != null)
			{
				_listener.requestDidFinish();
			}
		}
	}

	public void callApiFromApi() 
	{
		if(_listener != null){
			_listener.requestDidStart();
		}
		
		this._apiListener 		= 	this					;
		this._responseClass		=	RGStreamResponseBean.class	;
		this._url				=	baseUrl()				;	
		
		callApi();
	}

	@Override
	public void retry() 
	{
		callApiFromApi();
		
	}
	
	
	@Override
	public void requestCancelled() 
	{
		super.requestCancelled();
		 
		if(_listener != null)
		{
			((RGStreamApiListener)this._listener).cancelButtonClickedInStream();
		}
	}

}

/*
 * Uploads a video file to an external video host, signed with authorization parameters supplied by
 * the caller. uploadVideo stores the file, progress listener and auth bean; callApiFromApi then
 * registers this object as the response handler and builds the signed URL. The overridden callApi
 * passes the file and progress listener to RGBaseWebService. Unless the response is being
 * discarded, outcomes go to the video listener: a bean under "OK" goes to videoUploaded, and a
 * missing result or any failure goes to errorInUploadVideo.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.response.RGUploadVideoResponseBean;
import com.garbetra.revenext.api.beans.response.RGVideoAuthParamsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadVideoApiListener;

import java.util.Map;

public class RGUploadVideoApi extends RGBaseApi implements RGApiListener {

	private String _fileName;
	private RGVideoAuthParamsResponseBean _authParams;
	private RGMeasuredProgressListener _uploadProgressListener;
	
	public RGUploadVideoApi(RGUploadVideoApiListener _listener , RGExceptionApiListener _exceptionListener,Context context) 
	{
		
		this._listener 			=	_listener;
		this._excptnListener 	=	_exceptionListener;
		this._context 			=	context;
	}
	
	public void uploadVideo(String fileName,RGVideoAuthParamsResponseBean authParams,RGMeasuredProgressListener _uploadProgressListener) 
	{
		this._fileName = fileName;
		this._mediaFilePath=fileName;
		this._uploadProgressListener=_uploadProgressListener;
		this._authParams = authParams;
		_requestType = "postVideo";
		
		callApiFromApi();
	}
	@Override
	public String baseUrl() 
	{
		// The host defaults to the public video service and can be replaced through the system
		// property revenext.video.host. The five auth values are inserted as given, in order; for
		// example, k, c, p, t and s give
		// ?access_key=k&cloud_id=c&path_format=p&timestamp=t&signature=s.
		return String.format(System.getProperty("revenext.video.host", "https://api.pandastream.com") + "/v2/videos.json?access_key=%s&cloud_id=%s&path_format=%s&timestamp=%s&signature=%s",_authParams.getAccess_key(), _authParams.getCloud_id(), _authParams.getPath_format(), _authParams.getTimestamp(), _authParams.getSignature());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) 
	{
		// A discarded request only tells the queue it finished; the video listener hears nothing.
		if(_discardResponse)
		{
			_queueRequestListener.onRequestFinishedSuccessFully(null);
		}
		else
		{
			if(_listener != null){
				_listener.requestDidFinish();
			}
			if (response.containsKey("OK")) 
			{
				 RGUploadVideoResponseBean respBean = (RGUploadVideoResponseBean)response.get("OK");
				if(respBean!= null && _listener != null)
				{
					((RGUploadVideoApiListener)this._listener).videoUploaded(respBean);
				}
				
			}
			else
				((RGUploadVideoApiListener)this._listener).errorInUploadVideo(null);
			
		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) 
	{	
		if(errorResponse.get("Retry") != null)
		{
			// Timeouts, a missing network and authentication errors pass the error map through to
			// the listener; every other failure reports null. An authentication error is not
			// retried here.
			if(errorResponse.get("Retry").equals(RGConstants.REQUEST_TIMED_OUT) || errorResponse.get("Retry").equals(RGConstants.NETWORK_NOT_AVAILABLE))
			{
				((RGUploadVideoApiListener)this._listener).errorInUploadVideo(errorResponse);
			}
			else
			{
				if(errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR))
				{
					((RGUploadVideoApiListener)this._listener).errorInUploadVideo(errorResponse);
				}
				else					
				{
					((RGUploadVideoApiListener)this._listener).errorInUploadVideo(null);
				}
			}

		}
		else
		{
			((RGUploadVideoApiListener)this._listener).errorInUploadVideo(null);

		}
	}

	public void callApiFromApi() 
	{
		this._apiListener 		= 	this;
		this._responseClass		=	RGUploadVideoResponseBean.class;
		this._url				=	baseUrl();
	
		callApi();
	}

	@Override
	public void retry() 
	{
		// retry re-sends using the URL, response class and listener from the last callApiFromApi,
		// without setting them again.
		callApi();
	}
	@Override
	public void callApi() 
	{
		RGBaseWebService service = new RGBaseWebService(_apiListener, _request, _responseClass, _url,_requestType,_context,_fileName,_uploadProgressListener);
		service.execute(new String[] { baseUrl() });
		
	}
}

/*
 * Sends a help message for a project together with app and device details, and tells an
 * RGHelpApiListener when the server answers. sendMail reads the app version from the package
 * manager and the OS release from Build. It packs them with the text into a JSON body and calls
 * callApiFromApi, which posts to the project's helps endpoint. The reply is parsed as an
 * RGHelpResponseBean and passed on through mailSend. Failures follow the same retry flow as the
 * other calls.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.beans.request.RGHelpRequestBean;
import com.garbetra.revenext.api.beans.response.RGHelpResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGHelpApiListener;

import java.util.Map;

public class RGHelpApi extends RGBaseApi implements RGApiListener {

	private String _projectId;

	public RGHelpApi(RGHelpApiListener _listener,
			RGExceptionApiListener _exceptionListener,Context context) {
		super();
		this._listener = _listener;
		this._excptnListener = _exceptionListener;
		_context = context;
	}
	public void sendMail(String projectId,String text){
		_projectId = projectId;
		RGHelpRequestBean hlpRequest=new RGHelpRequestBean();
		hlpRequest.setBody(text);
		PackageInfo pInfo = null;
		try {
			// Package info is looked up for this app's own package name with flags set to 0, so
			// only basic data such as versionName is fetched.
			pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		// Build.VERSION.RELEASE is the user-visible Android release string. It is sent as
		// os_version.
		String myVersion = Build.VERSION.RELEASE;
		Log.i("SYSTEM INFO", "version :"+version+" OS Version :"+myVersion + " device " +_context.getString(R.string.android));
		// The app field comes from a string resource, the same value that is logged above.
		hlpRequest.setApp(_context.getString(R.string.android));
		hlpRequest.setApp_version(version);
		hlpRequest.setOs_version(myVersion);
		// last_screen is sent as the literal "Unknown", because sendMail takes no screen name.
		hlpRequest.setLast_screen("Unknown");
		// The body is stored in _request, so retry posts the same message again.
		_request = hlpRequest.toJsonString();
		_requestType = "post";
		callApiFromApi();

	}
	@Override
	public String baseUrl() {
		return super.baseUrl()+"/projects/"+_projectId+"/helps";
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		if(_listener !=null){
			_listener.requestDidFinish();
		}
		// mailSend is reached only when the reply has an "OK" entry.
		if(response.containsKey("OK")){
			RGHelpResponseBean respBean = (RGHelpResponseBean) response.get("OK");
			((RGHelpApiListener)_listener).mailSend(respBean);

		}

	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// An authentication error goes to authenticationRetry. Any other Retry value ends the
		// request and then goes to callRetryFunction.
		if(errorResponse.get("Retry")!=null){
			if(errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR)){
				authenticationRetry();
			}else{
				if(_listener !=null){
					_listener.requestDidFinish();
				}
				callRetryFunction((String) errorResponse.get("Retry"));
			}
		}else{
			if(_listener !=null){
				_listener.requestDidFinish();
			}
		}

	}

	public void callApiFromApi() {
		if(_listener !=null){
			_listener.requestDidStart();
		}
		_apiListener = this;
		_responseClass = RGHelpResponseBean.class;
		_url = baseUrl();
		callApi();
	}

	@Override
	public void retry() {
		callApiFromApi();
	}

}

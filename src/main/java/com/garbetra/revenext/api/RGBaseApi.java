/*
 * Holds the request state and handling shared by the api classes. A subclass fills _apiListener,
 * _request, _responseClass, _url and _requestType, then callApi starts an RGBaseWebService task
 * with them. detectErrorMessage turns an error map into a call on the exception listener. A retry
 * dialog calls the api listener's retry. An authentication failure requests a new session, saves
 * its token, and then sends the same call again. Instances sort by position.
 */
package com.garbetra.revenext.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGBaseApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGQueueRequestFinishListener;
import com.garbetra.revenext.interfaces.RGSessionApiListener;
import com.garbetra.revenext.interfaces.RGUploadFailedListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseApi class which is being extended by all other specific apis.
 * It holds the request handling common to all of them.
 *
 */
public class RGBaseApi extends RGApiConstants implements Comparable<RGBaseApi>,
		RGSessionApiListener {
	/**
	 * To hold the instance of the current activity
	 */
	Context _context;
	/**
	 * A class that has to be implemented by an activity to be notified by
	 * the background task after it finishes the processing in the background
	 */
	RGApiListener _apiListener;
	/**
	 * A class that has to be implemented by an activity to be notified by
	 * the background task after it finishes the processing in the background
	 */
	RGBaseApiListener _listener;
	/**
	 * A class that has to be implemented to be notified when a queued
	 * request finishes
	 */
	RGQueueRequestFinishListener _queueRequestListener;
	/**
	 * A class that has to be implemented by an activity to recieve
	 * error events (Exception)
	 */
	RGExceptionApiListener _excptnListener;
	/**
	 * Name assigned to the feature
	 */
	public String _apiType;
	/**
	 * Progress dialog to show when performing a network operation
	 */
	static ProgressDialog _progressDialogue;
	/**
	 * Name assigned to the method
	 */
	String _requestType;
	/**
	 * json data to be sent to server
	 */
	String _request;
	/**
	 * Id of the response
	 */
	protected String _responseId;
	/**
	 * Class out of the information of which responce is converted into Json String
	 */
	Class _responseClass;
	/**
	 * Performing any network operation
	 */
	public boolean _isExecuting;
	/**
	 * Url
	 */
	String _url;

	public int id;
	
	public String _mediaFilePath;

	public boolean _discardResponse;
	public int count;

	private String checkSum = null;
	/**
	 * Sort key used by compareTo; a lower position orders first.
	 */
	public int position;


	private Map<String, Object> _networkErrorResponse;
	private RGBaseWebService service;

	private Map<String, Object> _networkTimeoutErrorResponse;

	private Map<String, Object> _internalServerErrorResponse;

	private Map<String, Object> _authenticationErrorResponse;

	private Map<String, Object> _networkSessionTimedOutErrorResponse;

	private Object _errorMsgObject;

	public RGUploadFailedListener uploadFailedListener;
	
	/**
	 * The host comes from the system property revenext.api.host when it is set, otherwise from a
	 * fixed default. Subclasses such as RGAvatarApi append their own path to this result.
	 */
	public String baseUrl () {
		return System.getProperty("revenext.api.host", "https://research-portal.example") + "/api/v1";
	}
	
	@SuppressLint("NewApi")
	public void callApi() {

		Log.i("Callling ", "api");
		// Marked as executing before the task starts; within this class it is reset only through
		// set_isExecuting.
		this._isExecuting = true;
		service = new RGBaseWebService(_apiListener, _request, _responseClass, _url, _requestType, _context);
		// Up to HONEYCOMB_MR1, execute already runs tasks in parallel. Later versions run execute
		// serially, so the thread pool executor is named to let several requests run at once.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			service.execute(baseUrl());
		else
			service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					baseUrl());

	}

	public void detectErrorMessage(Map<String, Object> errorResponse) {

		Log.i("ERROR FOUND", "ENTERED DETECT-ERROR-MESSAGE");
		// A null map does nothing and leaves the maps from an earlier call in place.
		if (errorResponse != null) {
			// Each call builds fresh single-entry maps keyed by "Failed", or by "106" for a
			// session timeout, holding the message the listener receives.
			_networkErrorResponse = new HashMap<String, Object>();
			_networkTimeoutErrorResponse = new HashMap<String, Object>();
			_internalServerErrorResponse = new HashMap<String, Object>();
			_authenticationErrorResponse = new HashMap<String, Object>();
			_networkSessionTimedOutErrorResponse = new HashMap<String, Object>();
			_errorMsgObject = errorResponse.get("errorMessages");

			String _networkErrorValue = RGApiConstants.kNetworkErrorMessage;
			String _networkErrorKey = "Failed";

			String _networkTimeoutErrorValue = RGApiConstants.kNetworkTimeoutErrorMessage;
			String _networkTimeoutErrorKey = "Failed";

			String _internalServerErrorValue = RGApiConstants.kInternalServerErrorMessage;
			String _internalServerErrorKey = "Failed";

			String _authenticationErrorValue = RGApiConstants.kAuthenticationErrorMessage;
			String _authenticationErrorKey = "Failed";
			
			String _networkSessionTimeoutErrorValue = "106";
			String _networkSessionTimeoutErrorKey = "106";

			_networkErrorResponse.put(_networkErrorKey, _networkErrorValue);
			_networkTimeoutErrorResponse.put(_networkTimeoutErrorKey,
					_networkTimeoutErrorValue);
			_internalServerErrorResponse
					.put(_internalServerErrorKey, _internalServerErrorValue);
			_authenticationErrorResponse.put(_authenticationErrorKey,
					_authenticationErrorValue);
			_networkSessionTimedOutErrorResponse.put(_networkSessionTimeoutErrorKey, _networkSessionTimeoutErrorValue);

			// Codes are matched with equals, so only a String with exactly one of these texts
			// reaches a listener. Other values, or a missing "errorMessages" entry, call nothing.
			// A matching code needs _excptnListener to be set.
			if (_errorMsgObject != null) {
				if (_errorMsgObject.equals("101")) {
					// perform the case when no network was found
					_excptnListener
							.onNetWorkUnavailableResponse(_networkErrorResponse);
				} else if (_errorMsgObject.equals("102")) {
					// perform the case when there is Timeout Error.
					_excptnListener
							.onRequestTimedoutResponse(_networkTimeoutErrorResponse);

				} else if (_errorMsgObject.equals("Invalid Response")) {
					// perform the case when Server Issue Occurs.
					_excptnListener
							.onInternalServerErrorResponse(_internalServerErrorResponse);

				} else if (_errorMsgObject
						.equals("103")) {
					_excptnListener
							.onInternalServerErrorResponse(_internalServerErrorResponse);
				} else if (_errorMsgObject
						.equals("104")) {
					// perform the case of an authentication error.
					_excptnListener
							.onAuthenticationErrorResponse(_authenticationErrorResponse);
				} else if (_errorMsgObject
						.equals("106")) {
					// perform the case when the session has timed out
					_excptnListener
							.onNetworkSessionTimeOut(_networkSessionTimedOutErrorResponse);
				} else if (_errorMsgObject
						.equals("105")) {
					// This case replaces the prepared map with one that carries its own fixed
					// message.
					_internalServerErrorResponse = new HashMap<String, Object>();
					_internalServerErrorResponse.put("Failed","We are unable to process the huge response from the server.");
					_excptnListener.onInternalServerErrorResponse(_internalServerErrorResponse);
				} 
				 
			}
		}
	}
	
	public RGQueueRequestFinishListener get_queueRequestListener() {
		return _queueRequestListener;
	}

	public void set_queueRequestListener(
			RGQueueRequestFinishListener _queueRequestListener) {
		this._queueRequestListener = _queueRequestListener;
	}
	
	public RGBaseApi() {
	}
	
	public void setListener (RGBaseApiListener listener) {
		_listener = listener;
	}

	@Override
	public int compareTo(RGBaseApi another) {
		// Integer.compare avoids the overflow a subtraction could give. For positions 3 and 5 it
		// returns a negative value, so position 3 sorts first.
		return Integer.compare(this.position, another.position);
	}
	
	public void setPending(boolean isPending) {
		
	}

	public boolean is_isExecuting() {
		return _isExecuting;
	}

	public void set_isExecuting(boolean _isExecuting) {
		this._isExecuting = _isExecuting;
	}


	public String getApiType() {
		return _apiType;
	}

	public void setApiType(String apiType) {
		this._apiType = apiType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void callRetryFunction(String message) {
		Log.i("No Network", "calling retry...");

		// Without a context no dialog can be built, so nothing happens.
		if (_context != null) {
			// Any exception while building or showing the dialog is logged and not passed on.
			try {
				showAlertDialog(message, _context, _apiListener, this);
			} catch (Exception ex) {
				Log.i("Exception", "caught");
				ex.printStackTrace(); 
			}
		}

	}
	
	/**
	 * Empty here. The dialog's cancel button calls it, so a subclass can override it to react when
	 * the user gives up.
	 */
	public void requestCancelled() {
		
	}
	
	@Override
	public void requestDidStart() {
		
	}
	
	@Override
	public void requestDidFinish() {
		
	}
	
	@Override
	public void createdSession(RGSessionResponseBean respBean) {
		
		// Stores the new token and user id with commit, which writes synchronously, before
		// callApiForAuthenticationRetry sends the request again.
		SharedPreferences preferences = RGUtility.getSharedPreferences();
		SharedPreferences.Editor prefsEditor = preferences.edit();

		prefsEditor.putString("api_token", respBean.getApi_token());
		prefsEditor.putLong("userId", respBean.getUser_id());
		prefsEditor.commit();
		callApiForAuthenticationRetry();
	}
	
	public void callApiForAuthenticationRetry() {
		// callApi is overridable, so the subclass's own callApi, such as RGAvatarApi's, is the one
		// replayed, using the fields set by the first attempt.
		callApi();
	}
	
	@Override
	public void errorInCreateSession(ArrayList<String> errors) {
		
		// Session renewal failed. The request is finished, both request queues are emptied, the
		// user is told, and stored values are partly cleared before the login screen is shown.
		if (_listener != null)
			_listener.requestDidFinish();
		if (_context != null) {
			RGOperationFileQueue.setRequestFileQueue(null);
			RGOperationQueue.setRequestQueue(null);
		}
		if (_context != null)
			Toast.makeText(_context,
					_context.getString(R.string.invalid_user_session),
					Toast.LENGTH_SHORT).show();
		RGAppUtility.clearPreferenceValuesPartially();
		RGAppUtility.clearQueue();
		RGAppUtility.redirectToLogin(_context);
	}
	
	public void authenticationRetry() {
		// The first argument is this instance, an RGSessionApiListener, so the session result can
		// arrive at createdSession or errorInCreateSession.
		RGSessionApi sessionApi = new RGSessionApi(this, null, null);
		SharedPreferences preferences = RGUtility.getSharedPreferences();
		// Missing stored values fall back to empty strings. If the preferences are null, no
		// session is requested at all.
		String email = "", password = "";
		if (preferences != null) {
			if (preferences.getString("userEmail", "") != null) {
				email = preferences.getString("userEmail", "");
			}

			if (preferences.getString("password", "") != null) {
				password = preferences.getString("password", "");
			}
			sessionApi.createSession(email, password);
		}
	}

	public RGBaseWebService getService() {
		return service;
	}

	public void setService(RGBaseWebService service) {
		this.service = service;
	}
	public void showAlertDialog(String alertOneButtonMessage,
			Context actvCntxt, final RGApiListener apiLstnr, final RGBaseApi rgBaseApi) {
		// The dialog cannot be dismissed by back or outside taps, so the user must press retry or
		// cancel. Retry calls the api listener's retry; cancel calls requestCancelled on the given
		// api and dismisses the dialog.
		AlertDialog.Builder showAlert = new AlertDialog.Builder(actvCntxt);

		showAlert.setTitle(R.string.warning);
		showAlert.setMessage(alertOneButtonMessage);
		showAlert.setPositiveButton(R.string.retry,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						apiLstnr.retry();
					}
				});
		showAlert.setCancelable(false);

		showAlert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rgBaseApi.requestCancelled();
						dialog.dismiss();
					}
				});

		if (!showAlert.create().isShowing()) {
			showAlert.show(); 

		}
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public String getResponseId() {
		return _responseId;
	}
	
	public String get_mediaFilePath() {
		return _mediaFilePath;
	}
	
	public void set_mediaFilePath(String _mediaFilePath) {
		this._mediaFilePath = _mediaFilePath;
	}

}

/*
 * Fetches session defaults with a GET to the defaults endpoint and passes the parsed
 * RGDefaultsResponseBean to an RGDefaultsApiListener. getDefaults sets the request type, and
 * callApiFromApi registers this object as api listener, sets the response class and URL, then
 * calls callApi. On failure, an authentication error leads to authenticationRetry. Other retryable
 * errors go to errorInDefaults when the user is logged in, or are retried through
 * callRetryFunction. Cancelling also reaches the listener through cancelButtonClicked.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.api.beans.response.RGDefaultsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGDefaultsApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

public class RGDefaultsApi extends RGBaseApi implements RGApiListener {



    public RGDefaultsApi(RGDefaultsApiListener _listener, RGExceptionApiListener _exceptionListener,Context context) {
        this._listener = _listener;
        this._excptnListener = _exceptionListener;
        this._context = context;
    }

    public void getDefaults()
    {
        this._requestType = "get";
        callApiFromApi();
    }


    @Override
    public String baseUrl() {
        return super.baseUrl()+"/sessions"+ "/defaults";
    }
    @Override
    public void onResponseReceived(Map<String, Object> response) {
        if (_listener != null) {
            _listener.requestDidFinish();
        }
        Log.i("reached", "here");
        if (response.containsKey("OK")) {
            // The "OK" value is a bean parsed as RGDefaultsResponseBean, the class set in
            // callApiFromApi.
            RGDefaultsResponseBean respBean = (RGDefaultsResponseBean) response.get("OK");
            ((RGDefaultsApiListener) _listener).recievedDefaults(respBean);
        }
    }


    @Override
    public void onFailedToGetResponse(Map<String, Object> errorResponse) {
        if (errorResponse.get("Retry") != null) {
            if (errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR)) {
                authenticationRetry();
            } else {

                // Both the logged-in check and the stored isUserloggedIn flag must be true to
                // report errorInDefaults instead of retrying. requestDidFinish is not called on
                // either of these paths.
                if(RGAppUtility.isUserLoggedIn() && RGUtility.getSharedPreferences().getBoolean("isUserloggedIn", false))
                {
                    Log.i("LOGIN", "onFailedToGetResponse: errorInDefaults");
                    ((RGDefaultsApiListener) _listener).errorInDefaults();
                }
                else
                {
                    callRetryFunction((String) errorResponse.get("Retry"));
                }
            }
        } else {
            // Without a Retry key, as after a "logout" reply or a success body that failed to
            // parse, the request just ends.
            if (_listener != null) {
                _listener.requestDidFinish();
            }
        }
    }

    public void callApiFromApi() {
        if (_listener != null) {
            _listener.requestDidStart();
        }
        this._apiListener = this;
        this._responseClass = RGDefaultsResponseBean.class;
        this._url = this.baseUrl();
        callApi();
    }

    @Override
    public void retry() {
        callApiFromApi();
    }

    @Override
    public void requestCancelled() {
        super.requestCancelled();
        // The base class handles the cancellation first; then the listener's cancelButtonClicked
        // runs.
        if(_listener != null){
            ((RGDefaultsApiListener)_listener).cancelButtonClicked();
        }
    }
}

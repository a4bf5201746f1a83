/*
 * Posts a comment with a response id and text to a project's comments endpoint and relays the
 * outcome to an RGCommentApiListener. postComment stores the project id and JSON body.
 * callApiFromApi registers this object as api listener, sets RGCommentResponseBean as the response
 * class and computes the URL before calling callApi. Failures lead to authenticationRetry, a retry
 * through callRetryFunction, or just the end of the request.
 */
package com.garbetra.revenext.api;

import android.content.Context;

import com.garbetra.revenext.api.beans.request.RGCommentRequestBean;
import com.garbetra.revenext.api.beans.response.RGCommentResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGCommentApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;

import java.util.Map;

public class RGCommentApi extends RGBaseApi implements RGApiListener {

    private String _projectId;

    public RGCommentApi(RGCommentApiListener _listener, RGExceptionApiListener _exceptionListener,Context context) {
        this._listener = _listener;
        this._excptnListener = _exceptionListener;
        this._context = context;
    }

    public void postComment(String projectId,String text,int responseId)
    {
        // The project id must be stored before callApiFromApi, because baseUrl reads it to build
        // the URL.
        this._projectId = projectId;
        RGCommentRequestBean requestBean = new RGCommentRequestBean();
        requestBean.setResponse_id(responseId);
        requestBean.setText(text);
        this._request = requestBean.toJsonString();
        this._requestType = "post";
        callApiFromApi();
    }

    @Override
    public String baseUrl() {
        // For project id 7 this is the base URL followed by "/projects/7/comments".
        return super.baseUrl()+"/projects"+"/"+this._projectId+"/comments";
    }
    @Override
    public void onResponseReceived(Map<String, Object> response) {
        if (_listener != null) {
            _listener.requestDidFinish();
        }
        // Without "OK", for example when the server returned an error message, only
        // requestDidFinish is called.
        if (response.containsKey("OK")) {
            RGCommentResponseBean respBean = (RGCommentResponseBean) response.get("OK");
            ((RGCommentApiListener) _listener).commentPosted(respBean);
        }
    }


    @Override
    public void onFailedToGetResponse(Map<String, Object> errorResponse) {
        if (errorResponse.get("Retry") != null) {
            if (errorResponse.get("Retry").equals(RGConstants.AUTHENTICATION_ERROR)) {
                authenticationRetry();
            } else {
                if (_listener != null) {
                    _listener.requestDidFinish();
                }
                // The Retry value is passed on unchanged as the reason, such as REQUEST_TIMED_OUT
                // or INTERNAL_SERVER_ERROR.
                callRetryFunction((String) errorResponse.get("Retry"));
            }
        } else {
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
        this._responseClass = RGCommentResponseBean.class;
        this._url = this.baseUrl();
        callApi();
    }

    @Override
    public void retry() {
        // Rebuilds the request from the stored fields, reusing the same project id and body.
        callApiFromApi();
    }
}

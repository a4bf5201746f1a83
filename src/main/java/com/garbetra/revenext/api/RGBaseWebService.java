/*
 * Runs a single REST call to the server off the UI thread and turns the outcome into a map for an
 * RGApiListener. onPreExecute builds the HTTP client. doInBackground checks the network, picks a
 * request builder from the request-type string, executes it, and reduces the reply to a body
 * string plus a status code kept in a field. onPostExecute maps that string and status either to
 * onResponseReceived with a parsed bean under "OK" or to onFailedToGetResponse with a "Retry"
 * reason. Request objects stay in fields so shutdownHttpClient can abort the one in flight, and
 * callRetry starts a fresh task with the same settings.
 */
package com.garbetra.revenext.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garbetra.revenext.api.beans.request.RGUploadPhotoRequestBean;
import com.garbetra.revenext.api.beans.response.RGBaseResponseBean;
import com.garbetra.revenext.api.beans.response.RGErrorResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGBaseApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.utilities.RGMeasuredMultipartEntity;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * AsyncTask that runs one HTTP request in the background and reports the outcome to an
 * RGApiListener on the UI thread. The background result is always a String: the raw body, or one
 * of the markers "API Error", "Large Response Error", "File Error" or "Failed".
 */
public class RGBaseWebService extends AsyncTask<String, Void, Object> {
    /**
     * JSON request body: sent as the entity for post and put, read for response_id on photo
     * uploads, and only logged for get, delete and video uploads.
     */
    private String _postParams = null;
    /**
     * Created in onPreExecute on the UI thread, so it exists before any do*Request method runs in
     * the background and sets its timeouts on it.
     */
    private DefaultHttpClient _httpClient = null;
    /**
     * Stays 0 when no response was read, so onPostExecute falls past the 200/201, 401 and 500
     * checks into the marker-string branches.
     */
    private int _httpStatusCode = 0;
    private HttpResponse _httpResponse = null;
    private RGApiListener _apiListener = null;
    /**
     * Gson target for a successful body; it must be an RGBaseResponseBean subclass with a
     * no-argument constructor, because getBeanFromResult casts to RGBaseResponseBean and may
     * instantiate this class reflectively.
     */
    private Class _responseClass = null;
    /**
     * Only callRetry reads this; the retry task executes against it rather than against the URL
     * passed to the first execute call.
     */
    private String _baseurl;
    RGBaseApiListener _listener;
    String _requestType;
    ProgressDialog _progressDialogue;
    Context _context;
    String _filename;

    /**
     * Each holds the last request built for its method so shutdownHttpClient can abort it; photo
     * and video uploads share httpPost with plain posts.
     */
    HttpPost httpPost;
    HttpPut httpPut;
    HttpGet httpGet;
    HttpDelete httpDelete;

    /**
     * Handed to RGMeasuredMultipartEntity together with the file length when an upload entity is
     * built.
     */
    RGMeasuredProgressListener _uploadProgressListener;

    public RGBaseWebService(RGApiListener apiListener) {
        _apiListener = apiListener;
    }

    public RGBaseWebService(RGApiListener apiListener, String postParams) {
        _apiListener = apiListener;
        _postParams = postParams;
    }

    public RGBaseWebService(RGApiListener apiListener, String postParams, Class responseClass) {
        _apiListener = apiListener;
        _postParams = postParams;
        _responseClass = responseClass;
    }

    public RGBaseWebService(RGApiListener apiListener, String postParams,
                            Class responseClass, String baseUrl) {
        _apiListener = apiListener;
        _postParams = postParams;
        _responseClass = responseClass;
        _baseurl = baseUrl;
    }

    public RGBaseWebService(RGApiListener apiListener, String postParams,
                            Class responseClass, String baseUrl, String requestType, Context context) {
        _apiListener = apiListener;
        _postParams = postParams;
        _responseClass = responseClass;
        _requestType = requestType;
        _baseurl = baseUrl;
        _context = context;
    }

    /**
     * The only constructor that sets a file name and progress listener, which
     * doJsonPostFilesRequest needs for postPhoto and postVideo; callRetry also uses it to copy
     * every setting.
     */
    public RGBaseWebService(RGApiListener apiListener, String postParams,
                            Class responseClass, String baseUrl, String requestType, Context context, String filename,RGMeasuredProgressListener _uploadProgressListener) {
        _apiListener = apiListener;
        _postParams = postParams;
        _responseClass = responseClass;
        _requestType = requestType;
        _baseurl = baseUrl;
        _context = context;
        _filename = filename;
        this._uploadProgressListener =_uploadProgressListener;
    }

    /**
     * Builds a client that speaks HTTP/1.1 with UTF-8 content and header charset, sends http
     * through plain sockets on port 80 and https through the default SSL factory on 443, and
     * shares connections through a thread-safe manager.
     */
    public HttpClient getNewHttpClient() {
        DefaultHttpClient client = null;
        try {

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, a default client without these parameters is used instead,
            // so callers still get a non-null client.
            client = new DefaultHttpClient();
        }
        return client;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Calling", _apiListener.toString());
        // The cast holds because getNewHttpClient creates a DefaultHttpClient on both of its
        // paths.
        _httpClient = (DefaultHttpClient) getNewHttpClient();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(String... urls) {
        String serverResponse = null;

        // Without a network no request is built and the result is "Failed", which onPostExecute
        // reports with Retry set to NETWORK_NOT_AVAILABLE.
        boolean isNetwrkAvl = RGUtility.isNetworkAvailable(GarbeTraApp.getSharedApplication().getApplicationContext());
        if(isNetwrkAvl)
        {
            try {

                // Only urls[0] is used. A type matching none of these strings leaves _httpResponse
                // null, so the result becomes "API Error".
                if (_requestType.equals("post")) {
                    _httpResponse = doJsonPostRequest(urls[0]);
                } else if (_requestType.equals("get")) {
                    _httpResponse = doJsonGetRequest(urls[0]);
                } else if (_requestType.equals("put")) {
                    _httpResponse = doJsonPutRequest(urls[0]);
                } else if (_requestType.equals("postPhoto")) {
                    // postPhoto and postVideo share one builder, which reads _requestType again to
                    // choose the multipart field.
                    _httpResponse = doJsonPostFilesRequest(urls[0]);
                } else if (_requestType.equals("postVideo")) {
                    _httpResponse = doJsonPostFilesRequest(urls[0]);
                } else if (_requestType.equals("delete")) {
                    _httpResponse = doJsonDeleteRequest(urls[0]);
                }
                // received records whether a response arrived. With no response the status code stays 0.
                // A reply with no entity (such as 204 No Content) reads as an empty body.
                int received = 0;
                if (_httpResponse != null) {
                    serverResponse = _httpResponse.getEntity() == null ? "" : RGUtility.convertStreamToString(_httpResponse
                            .getEntity().getContent());
                    _httpStatusCode = _httpResponse.getStatusLine().getStatusCode();

                    received = 1;
                }

                if (received == 0) {
                    serverResponse = "API Error";
                }
            } catch (ClientProtocolException e) {
                // Protocol and I/O failures both become "API Error". The status code is still 0
                // here because it is read only after the body, so onPostExecute reports
                // REQUEST_TIMED_OUT.
                serverResponse = "API Error";
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // The file to upload is gone: no retry can send it, so it fails as a refusal does.
                serverResponse = "File Error";
                e.printStackTrace();
            } catch (IOException e) {
                serverResponse = "API Error";
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while reading a very large body is caught and mapped to
                // "Large Response Error", which onPostExecute also reports as REQUEST_TIMED_OUT.
                serverResponse = "Large Response Error";
                e.printStackTrace();
            }
        }
        else
        {
            serverResponse = "Failed";
        }
        Log.i("serverResponse", "" + serverResponse);

        return serverResponse;
    }

    @Override
    protected void onPostExecute(Object resultobj) {
        // Branch order matters. The markers "Failed" and "Large Response Error" are checked first.
        // Success needs 200 or 201 and a body longer than one character. Then come 401, 500 and
        // "API Error", and anything left fails without a Retry key.
        String result = (String)resultobj;
        Map<String, Object> response = new HashMap<String, Object>();
        // Every map passed to the listener carries HttpStatus, 0 when no reply was read.
        response.put("HttpStatus", _httpStatusCode);
        Log.i("Reached ststus code", _httpStatusCode + "");

        if(resultobj.getClass().toString().equals("class java.lang.String"))
        {
            Log.e("Result type",""+ String.valueOf(resultobj.getClass()));
            result = (String)resultobj;
            // Any result containing the text "logout", even inside a successful body, is reported
            // as a failure with errorMessages "106" and no Retry key, before any other check runs.
            if(result.contains("logout"))
            {
                response.put("errorMessages", "106");
                _apiListener.onFailedToGetResponse(response);
                return;
            }
        }

            if (result.equalsIgnoreCase("Failed")) {
                response.put("Retry", RGConstants.NETWORK_NOT_AVAILABLE);
                _apiListener.onFailedToGetResponse(response);

            } else if (result.equalsIgnoreCase("Large Response Error")) {
                response.put("Retry", RGConstants.REQUEST_TIMED_OUT);
                _apiListener.onFailedToGetResponse(response);

            } else if (result != null && (_httpStatusCode == 200 || _httpStatusCode == 201) && result.length() > 1) {
                try {
                    RGBaseResponseBean responseBean = getBeanFromResult(result);

                    // A bean marked kApiFailedCode means neither the expected class nor the error
                    // bean could be parsed; then no "OK" is added, but onResponseReceived is still
                    // called below.
                    if((responseBean != null) && (responseBean.getResponseCode() != RGApiConstants.kApiFailedCode))
                    {
                        Log.i("Calling recieved >>>>", _apiListener.toString());
                        if (responseBean.getError() == null) {

                            // The body is parsed a second time here, so "OK" holds a new bean
                            // rather than responseBean itself.
                            response.put("OK", getBeanFromResult(result));

                        } else if (responseBean.getError() != null) {
                            // A parsed error message is shown as a toast and no "OK" entry is
                            // added.
                            makeToast(GarbeTraApp.getSharedApplication().getApplicationContext(),responseBean.getError());

                        } else if (responseBean.getErrors() != null) {
                            String error = null;
                            for (String errorString : responseBean.getErrors()) {
                                error = error + errorString + "\n";
                            }
                            makeToast(GarbeTraApp.getSharedApplication().getApplicationContext(),error);
                        }
                    }
                    // Called for every 200/201 reply whose parsing and toasting do not throw,
                    // whether or not "OK" was set, so listeners must check for that key.
                    _apiListener.onResponseReceived(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or toasting is reported as a failure without a
                    // Retry key.
                    _apiListener.onFailedToGetResponse(response);
                }
            }
            else if(_httpStatusCode == 401)
            {
                // A 401 puts AUTHENTICATION_ERROR under Retry, which the API classes answer with
                // authenticationRetry instead of a plain retry.
                response.put("Failed", "Authentication Failed");
                response.put("Retry", RGConstants.AUTHENTICATION_ERROR);
                _apiListener.onFailedToGetResponse(response);
            }
            else if (_httpStatusCode == 500)
            {
                // A 500 is reported with INTERNAL_SERVER_ERROR as the retry reason.
                response.put("Retry", RGConstants.INTERNAL_SERVER_ERROR);
                _apiListener.onFailedToGetResponse(response);
            }
            else if (result.equalsIgnoreCase("API Error"))
            {
                response.put("Retry", RGConstants.REQUEST_TIMED_OUT);
                _apiListener.onFailedToGetResponse(response);
            }
            else
            {
                // The listener hears of the failure first, with no Retry key. This covers statuses
                // such as 400 or 404, one-character bodies on 200/201, and the "File Error"
                // marker. The body is then parsed as an error bean only to toast its message.
                _apiListener.onFailedToGetResponse(response);

                // Setting the field switches getBeanFromResult to the error bean so the cast below
                // holds. The change persists, so a later callRetry on this task would use
                // RGErrorResponseBean as its response class.
                _responseClass = RGErrorResponseBean.class;
                RGErrorResponseBean responseBean = (RGErrorResponseBean) getBeanFromResult(result);
                if ((responseBean != null) && (responseBean.getError() != null))
                {
                    makeToast(GarbeTraApp.getSharedApplication().getApplicationContext(),responseBean.getError());
                }
            }

    }

    /**
     * Builds a JSON POST carrying the stored API token and _postParams as a UTF-8 body, then
     * executes it synchronously on the background thread.
     */
    private HttpResponse doJsonPostRequest(String url) throws ClientProtocolException, IOException
    {

        // Connection and socket timeouts are set on the shared client parameters on each call, so
        // both use kRequestTimeOutInMills for every request from this client.
        HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills); // Timeout Limit
        HttpConnectionParams.setSoTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        httpPost = new HttpPost(url);

        SharedPreferences appPreferences = RGUtility.getSharedPreferences();
        // The token header is added whenever preferences are available, carrying the stored
        // api_token or the default when none is saved.
        if(appPreferences!=null && appPreferences.getString("api_token",  "") != null)
        {
            httpPost.setHeader("X-RevelationAPIToken", appPreferences.getString("api_token",  ""));
        }
        // With null _postParams the POST goes out with no body.
        if (_postParams != null)
        {
            StringEntity se = new StringEntity(_postParams, "UTF-8");
            httpPost.setEntity(se);
        }

        // Set some headers to inform server about the type of the content
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");

        Log.i("Request<><><><><>", ""+_postParams);
        return _httpClient.execute(httpPost);
    }

    /**
     * Same headers and timeouts as a POST, but GET sends no entity; _postParams is only logged.
     */
    private HttpResponse doJsonGetRequest(String url) throws ClientProtocolException, IOException
    {
        HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills); //Timeout Limit
        HttpConnectionParams.setSoTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        httpGet = new HttpGet(url);

        SharedPreferences appPreferences = RGUtility.getSharedPreferences();
        if(appPreferences!=null && appPreferences.getString("api_token",  "") != null)
        {
            httpGet.setHeader("X-RevelationAPIToken", appPreferences.getString("api_token",  ""));
        }
        // Set some headers to inform server about the type of the content
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Content-type", "application/json");


        Log.i("Request<><><><><>", ""+_postParams);
        return _httpClient.execute(httpGet);
    }

    /**
     * Same as doJsonPostRequest but with PUT, including the optional UTF-8 JSON body.
     */
    private HttpResponse doJsonPutRequest(String url) throws ClientProtocolException, IOException
    {
        HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);  // Timeout Limit
        HttpConnectionParams.setSoTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        httpPut = new HttpPut(url);

        SharedPreferences appPreferences = RGUtility.getSharedPreferences();
        if(appPreferences!=null && appPreferences.getString("api_token",  "") != null)
        {
            httpPut.setHeader("X-RevelationAPIToken", appPreferences.getString("api_token",  ""));
        }
        if (_postParams != null) {
            StringEntity se = new StringEntity(_postParams, "UTF-8");
            httpPut.setEntity(se);
        }

        // Set some headers to inform server about the type of the content
        httpPut.setHeader("Accept", "application/json");
        httpPut.setHeader("Content-type", "application/json");


        Log.i("Request<><><><><>", ""+_postParams);
        return _httpClient.execute(httpPut);
    }

    /**
     * DELETE sends only the token and JSON headers; _postParams is only logged.
     */
    private HttpResponse doJsonDeleteRequest(String url) throws ClientProtocolException, IOException
    {
        HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills); // Timeout Limit
        HttpConnectionParams.setSoTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        httpDelete = new HttpDelete(url);

        SharedPreferences appPreferences = RGUtility.getSharedPreferences();

        if(appPreferences!=null && appPreferences.getString("api_token",  "") != null){
            httpDelete.setHeader("X-RevelationAPIToken", appPreferences.getString("api_token",  ""));
        }
        // Set some headers to inform server about the type of the content
        httpDelete.setHeader("Accept", "application/json");
        httpDelete.setHeader("Content-type", "application/json");


        Log.i("Request<><><><><>", ""+_postParams);
        return _httpClient.execute(httpDelete);
    }

    /**
     * Builds a multipart POST uploading the file at _filename with a filename part and, for
     * photos, a response_id part; it relies on _filename being non-null.
     */
    private HttpResponse doJsonPostFilesRequest(String url) throws ClientProtocolException, IOException
    {

        HttpConnectionParams.setConnectionTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        HttpConnectionParams.setSoTimeout(_httpClient.getParams(), RGApiConstants.kRequestTimeOutInMills);
        httpPost = new HttpPost(url);

        SharedPreferences appPreferences = RGUtility.getSharedPreferences();
        if(appPreferences!=null && appPreferences.getString("api_token",  "") != null){
            httpPost.setHeader("X-RevelationAPIToken", appPreferences.getString("api_token",  ""));
        }

            File file = new File(_filename);

             FileBody bin = new FileBody(file);

             // Crashlytics.log adds these entries, recording the path and sizes, to the log kept
             // with any later crash report.
             Crashlytics.log(Log.ERROR, "DEBUG_LOG","File path:"+ _filename);
             Crashlytics.log(Log.ERROR, "DEBUG_LOG","File absolute path:"+ file.getAbsolutePath());
             Crashlytics.log(Log.ERROR, "DEBUG_LOG","File length:"+ file.length());
             Crashlytics.log(Log.ERROR, "DEBUG_LOG","Filebody length:"+ bin.getContentLength());

             // The entity is given the file length as its expected total, so progress is measured
             // against the whole file.
             RGMeasuredMultipartEntity reqEntity = new RGMeasuredMultipartEntity(_uploadProgressListener,file.length());
             // Only the last path segment is sent as the name, e.g. "/files/pics/a.jpg" gives
             // "a.jpg".
             Uri uri = Uri.parse(_filename);
             String shortFname = uri.getLastPathSegment();
             StringBody filename = new StringBody(shortFname);

        if(_requestType.equals("postVideo")) {
            // Videos go under the "file" field with FileBody's default content type, while photos
            // go under "photo" typed image/jpeg.
            FileBody bin1 = new FileBody(file);
            reqEntity.addPart("file", bin1);
        }
        else if(_requestType.equals("postPhoto")) {
                FileBody bin1 = new FileBody(file, "image/jpeg");
                reqEntity.addPart("photo", bin1);

                // photo uploads also carry the response_id from the request params
                if(_postParams != null)
                {
                    Gson gson = new Gson();
                    // The body is read with Gson into RGUploadPhotoRequestBean and its integer
                    // response_id is sent as text, e.g. 42 becomes "42".
                    RGUploadPhotoRequestBean requestBean =  gson.fromJson(_postParams, RGUploadPhotoRequestBean.class);
                    StringBody repsonseId = new StringBody(Integer.toString(requestBean.getResponse_id()));
                    reqEntity.addPart("response_id", repsonseId);
                }
            }

             // The filename part is added for both photo and video uploads, after the file part.
             reqEntity.addPart("filename", filename);
            httpPost.setEntity(reqEntity);
        Log.i("Request<><><><><>", ""+_postParams);
        return _httpClient.execute(httpPost);
    }

    /**
     * Aborts the request object built for this task's type. Before a request has been built the
     * matching field is null and nothing happens.
     */
    public void shutdownHttpClient() {
        if (_requestType.equals("post") || _requestType.equals("postPhoto")||_requestType.equals("postVideo")) {
            if (httpPost != null)
                httpPost.abort();
        } else if (_requestType.equals("get")) {
            if (httpGet != null)
                httpGet.abort();
        } else if (_requestType.equals("put")) {
            if (httpPut != null)
                httpPut.abort();
        } else if (_requestType.equals("delete")) {
            if (httpDelete != null)
                httpDelete.abort();
        }
    }

    /**
     * The retry task takes this task's request type, context, file and progress listener.
     */
    public void callRetry() {

        // A new task is needed because an Android AsyncTask can be executed only once; the new
        // task also builds its own client in onPreExecute.
        RGBaseWebService baseWebService = new RGBaseWebService(_apiListener, _postParams, _responseClass, _baseurl, _requestType, _context, _filename, _uploadProgressListener);
        baseWebService.execute(_baseurl);
    }

    /**
     * Parsing falls back in three steps. It tries the expected _responseClass, then
     * RGErrorResponseBean marked kApiErrorCode, then an empty new instance of _responseClass
     * marked kApiFailedCode, which onPostExecute treats as unparseable.
     */
    private RGBaseResponseBean getBeanFromResult(String result) {
        RGBaseResponseBean returnResponseBean;

        Gson gson = new Gson();
        try {
            returnResponseBean = (RGBaseResponseBean) gson.fromJson(result, _responseClass);
        } catch (Exception e) {
            try {
                returnResponseBean = gson.fromJson(result, RGErrorResponseBean.class);
                returnResponseBean.setResponseCode(RGApiConstants.kApiErrorCode);
            } catch (Exception e1) {
                Log.i("Response ", "Error in json binding");
                returnResponseBean = null;
                try {
                    // newInstance needs an accessible no-argument constructor on _responseClass.
                    returnResponseBean = ((RGBaseResponseBean) _responseClass.newInstance());
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                } catch (InstantiationException e2) {
                    e2.printStackTrace();
                }
                returnResponseBean.setResponseCode(RGApiConstants.kApiFailedCode);
                Log.i("response code" , returnResponseBean.getResponseCode()+"");
            }
        }
        return returnResponseBean;
    }

    /**
     * Runs from onPostExecute on the UI thread, where a Toast can be shown; the callers here pass
     * the application context.
     */
    public void makeToast(Context context, String message)
    {
        Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
        t.show();
    }

}

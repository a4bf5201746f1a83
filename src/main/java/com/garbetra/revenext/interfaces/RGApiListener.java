package com.garbetra.revenext.interfaces;

import java.util.Map;

/**
 * Defining callbacks for the results of api calls.
 * 
 */
public interface RGApiListener {

	/**
	 * Defining callback to retry the request
	 */

	void retry();

	/***
	 * Defining callback when the response recieved successfully
	 * 
	 * @param responseBeanMap
	 *            response recieved from the api call
	 */
	void onResponseReceived(Map<String, Object> responseBeanMap);

	/***
	 * Defining callback when there is error in getting the response
	 * 
	 * @param responseErrorBeanMap
	 *            response recieved from the api call
	 */
	void onFailedToGetResponse(Map<String, Object> responseErrorBeanMap);
}

package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGBaseResponseBean;

import java.util.Map;

/**
 * Defining callbacks for the completion of queued requests.
 * 
 */
public interface RGQueueRequestFinishListener {


	/***
	 * Defining callback when the response recieved successfully
	 *
	 * @param responseBean
	 *            response recieved from the api call
	 */
	void onRequestFinishedSuccessFully(RGBaseResponseBean responseBean);

	/***
	 * Defining callback when there is error in Request
	 *
	 * @param errorBeanMap
	 *            error response recieved from the api call
	 */
	void onRequestFailed(Map<String, Object> errorBeanMap);
}

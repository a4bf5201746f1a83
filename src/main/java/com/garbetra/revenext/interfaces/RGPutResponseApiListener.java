/*
 * Put-response request callbacks: success passes the response bean, and the error callback takes
 * nothing.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGPutResponseResponseBean;

public interface RGPutResponseApiListener extends RGBaseApiListener{
	void responsePut(RGPutResponseResponseBean mPutResponseResponseBean);
	void errorInPutResponse();
	
}

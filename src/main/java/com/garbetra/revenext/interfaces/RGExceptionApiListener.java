/*
 * Error-category callbacks that each receive a string-keyed map: internal server error,
 * authentication error, session timeout, request timeout and network unavailable.
 */
package com.garbetra.revenext.interfaces;

import java.util.Map;

public interface RGExceptionApiListener {

	void onInternalServerErrorResponse(Map<String, Object> responseBeanMap);

	void onAuthenticationErrorResponse(Map<String, Object> responseBeanMap);

	void onNetworkSessionTimeOut(Map<String, Object> responseBeanMap);

	void onRequestTimedoutResponse(Map<String, Object> responseBeanMap);

	void onNetWorkUnavailableResponse(Map<String, Object> responseBeanMap);
}

/*
 * Accept-terms request callbacks: success receives the response bean, while the error callback
 * carries no details.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGAcceptTermsResponseBean;

public interface RGAcceptTermsApiListener extends RGBaseApiListener {
	void termsAccepted(RGAcceptTermsResponseBean responseBean);

	void errorInAcceptTerms();
}

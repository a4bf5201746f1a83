/*
 * Get-terms request callbacks: success passes the terms response bean, and errors carry no
 * arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGGetTermsResponseBean;

public interface RGGetTermsApiListener extends RGBaseApiListener {
	void recievedTerms(RGGetTermsResponseBean termsResponseBean);

	void errorInGetTerms();
}

/*
 * Video auth-parameter request callbacks: success passes the auth-params response bean, and the
 * error callback takes no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGVideoAuthParamsResponseBean;

public interface RGVideoAuthParamApiListener extends RGBaseApiListener {
	void recievedVideoAuthParam(
			RGVideoAuthParamsResponseBean videoAuthParamResponseBean);

	void errorInVideoAuthParam();
}

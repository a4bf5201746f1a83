/*
 * Defaults request callbacks: success passes the response bean, while the cancel-button and error
 * callbacks take no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGDefaultsResponseBean;

public interface RGDefaultsApiListener extends RGBaseApiListener {
	void recievedDefaults(RGDefaultsResponseBean mResponseDefaultsBean);

	void cancelButtonClicked();

	void errorInDefaults();

}

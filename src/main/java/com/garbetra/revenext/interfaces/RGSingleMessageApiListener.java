/*
 * Single-message request callbacks: success passes the message response bean, and the error
 * callback takes no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGSingleMessageResponseBean;

public interface RGSingleMessageApiListener extends RGBaseApiListener {

	void recievedSingleMessage(
			RGSingleMessageResponseBean mResponseSingleMessageBean);

	void errorInSingleMessage();
}

/*
 * Stream request callbacks: success passes the stream response bean, while the cancel-button and
 * error callbacks take nothing.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGStreamResponseBean;

public interface RGStreamApiListener extends RGBaseApiListener {
	void recievedStream(RGStreamResponseBean streamResponseBean);

	void cancelButtonClickedInStream();

	void errorInStream();

}

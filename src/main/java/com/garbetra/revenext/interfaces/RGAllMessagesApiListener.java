/*
 * All-messages request callbacks: success receives the response bean, and the error callback takes
 * no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGAllMessagesResponseBean;

public interface RGAllMessagesApiListener extends RGBaseApiListener {
	void recievedAllMessages(
			RGAllMessagesResponseBean mResponseAllMessagesBean);

	void errorInAllMessages();
}

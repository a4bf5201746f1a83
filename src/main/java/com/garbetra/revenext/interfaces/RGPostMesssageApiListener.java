/*
 * Post-message request callbacks: success passes the message response bean, and errors carry no
 * arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGPostMessageResponseBean;

public interface RGPostMesssageApiListener extends RGBaseApiListener {

	void messagePosted(RGPostMessageResponseBean PostMessageResponseBean);

	void errorInPostMessage();

}

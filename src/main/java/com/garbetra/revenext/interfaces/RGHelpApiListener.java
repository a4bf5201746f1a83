/*
 * Help request callbacks: success passes the help response bean, and errors carry nothing.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGHelpResponseBean;

public interface RGHelpApiListener extends RGBaseApiListener {
	void mailSend(RGHelpResponseBean mResponseHelpBean);

	void errorInHelp();
}

/*
 * Put-user request callbacks: success passes the user response bean, and errors carry nothing.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGUserResponseBean;

public interface RGPutUserApiListener extends RGBaseApiListener {
	void changedUser(RGUserResponseBean userResponseBean);

	void errorInPutUser();
}

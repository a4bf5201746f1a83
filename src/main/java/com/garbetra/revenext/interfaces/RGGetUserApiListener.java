/*
 * Get-user request callbacks: a user response bean on success, plus cancel-button and error
 * signals with no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGUserResponseBean;

public interface RGGetUserApiListener extends RGBaseApiListener {
	void cancelButtonClicked();

	void recievedUser(RGUserResponseBean userResponseBean);

	void errorInGetUser();
}

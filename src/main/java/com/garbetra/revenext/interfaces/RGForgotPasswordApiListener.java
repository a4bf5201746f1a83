/*
 * Forgot-password request callbacks: success passes a user response bean, and failure passes an
 * error string.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGUserResponseBean;

public interface RGForgotPasswordApiListener extends RGBaseApiListener {

	void passwordReset(RGUserResponseBean userResponseBean);

	void errorInForgotPassword(String error);
}

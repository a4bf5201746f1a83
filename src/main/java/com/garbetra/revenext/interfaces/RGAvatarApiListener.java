/*
 * Avatar-change request callbacks: success passes the response bean, and failure carries no
 * arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGAvatarResponseBean;

public interface RGAvatarApiListener extends RGBaseApiListener {

	void changedAvatar(RGAvatarResponseBean mResponseAvatarBean);

	void errorInAvatar();

}

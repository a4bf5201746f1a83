/*
 * Get-response request callbacks: success passes the response bean, while cancel and error are
 * signalled without arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGGetResponseResponseBean;

public interface RGGetResponseApiListener extends RGBaseApiListener {

	void recievedResponse(RGGetResponseResponseBean mGetResponseResponseBean);

	void cancelGetResponse();

	void errorInGetResponse();
}

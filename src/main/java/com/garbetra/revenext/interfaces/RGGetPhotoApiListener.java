/*
 * Get-photo request callbacks: success passes the photo response bean, and the error callback
 * takes no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGGetPhotoResponseBean;

public interface RGGetPhotoApiListener extends RGBaseApiListener {

	void recievedPhoto(
			RGGetPhotoResponseBean mgetPhotoResponseBean);

	void errorIngetPhoto();

}

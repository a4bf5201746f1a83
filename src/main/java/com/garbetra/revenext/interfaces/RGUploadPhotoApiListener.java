/*
 * Upload-photo request callbacks: success passes the upload response bean, and errors carry no
 * arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGUploadPhotoResponseBean;

public interface RGUploadPhotoApiListener extends RGBaseApiListener {

	void uploadedPhoto(RGUploadPhotoResponseBean UploadPhotoResponseBean);

	void errorInUploadPhoto();

}

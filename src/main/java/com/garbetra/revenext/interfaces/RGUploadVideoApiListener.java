/*
 * Upload-video request callbacks; unlike the many error callbacks here that take no arguments,
 * this one receives a string-keyed map of error details.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGUploadVideoResponseBean;

import java.util.Map;

public interface RGUploadVideoApiListener extends RGBaseApiListener {

	void videoUploaded(RGUploadVideoResponseBean UploadVideoResponseBean);

	void errorInUploadVideo(Map<String, Object> errorBeanMap);

}

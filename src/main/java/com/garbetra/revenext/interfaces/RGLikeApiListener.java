/*
 * Like request callbacks: success passes the like response bean, and errors carry nothing.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGLikeResponseBean;

public interface RGLikeApiListener extends RGBaseApiListener{
	void likeSuccess(RGLikeResponseBean responseLikeBean);
	void errorInLike();
}

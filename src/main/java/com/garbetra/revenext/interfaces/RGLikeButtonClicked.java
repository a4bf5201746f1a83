/*
 * One void callback with no arguments; implementers decide what the like action does.
 */
package com.garbetra.revenext.interfaces;

public interface RGLikeButtonClicked {
	void likeApiCall();
}

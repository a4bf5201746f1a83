/*
 * Post-comment request callbacks: success passes the response bean, and failure is signalled with
 * no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGCommentResponseBean;

public interface RGCommentApiListener extends RGBaseApiListener {

	void commentPosted(RGCommentResponseBean mResponseCommentBean);

	void errorInPostComment();
}

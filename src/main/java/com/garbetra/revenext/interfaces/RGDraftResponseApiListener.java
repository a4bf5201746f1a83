/*
 * Draft-response request callbacks with three outcomes: a response bean on success, or a cancel or
 * error signal with no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGDraftResponseResponseBean;

public interface RGDraftResponseApiListener extends RGBaseApiListener{

	void responseDraft(RGDraftResponseResponseBean mDraftResponseResponseBean);
	void cancelledResponseDraft();
	void errorInDraftResponse();
}

package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGDeleteResponseBean;
import com.garbetra.revenext.models.PhotoBody;

/**
 * Result callbacks for a delete request, with success also passing the field id and the affected
 * photo body.
 */
public interface RGDeleteApiListener extends RGBaseApiListener{
	void deleteSuccess(RGDeleteResponseBean responseBean,int fieldId,PhotoBody photoBody);
	void errorInDelete();
}

package com.garbetra.revenext.api.beans.request;

import com.garbetra.revenext.api.beans.RGBaseBean;

/**
 * Empty Interface for all the beans having request data.
 * 
 */
public interface RGBaseRequestBean extends RGBaseBean {

	
}

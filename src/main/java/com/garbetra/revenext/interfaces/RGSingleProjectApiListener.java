/*
 * Single-project request callbacks: success passes the project response bean, and the error
 * callback takes no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGSingleProjectResponseBean;

public interface RGSingleProjectApiListener extends RGBaseApiListener {
	void recievedSingleProject(
			RGSingleProjectResponseBean mResponseSingleProjectBean);

	void errorInSingleProject();
}

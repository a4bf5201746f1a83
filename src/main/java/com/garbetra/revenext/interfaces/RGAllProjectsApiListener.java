/*
 * All-projects request callbacks: success receives the response bean, and the error callback takes
 * no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;

public interface RGAllProjectsApiListener extends RGBaseApiListener {
	void recievedAllProjects(
			RGAllProjectsResponseBean mResponseAllProjectsBean);

	void errorInAllProjects();
}

/*
 * Activities request callbacks: success passes the response bean, while the cancel-button and
 * error callbacks take no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGActivitiesResponseBean;

public interface RGActivitiesApiListener extends RGBaseApiListener {
	void recievedActivities(RGActivitiesResponseBean activitiesResponseBean);

	void cancelButtonClickedInActivities();

	void errorInActivities();

}

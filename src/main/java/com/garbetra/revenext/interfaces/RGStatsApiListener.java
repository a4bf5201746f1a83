/*
 * Stats request callbacks: success passes the stats response bean, and errors carry no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGStatsResponseBean;

public interface RGStatsApiListener extends RGBaseApiListener {
	void recievedStats(RGStatsResponseBean statsResponseBean);

	void errorInStats();
}

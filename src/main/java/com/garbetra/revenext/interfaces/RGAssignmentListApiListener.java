/*
 * Assignment-list request callbacks with three outcomes: a received list bean, a cancellation, or
 * an error, where the last two take no arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGAssignmentListResponseBean;

public interface RGAssignmentListApiListener extends RGBaseApiListener {
	void recievedAssignmentList(
			RGAssignmentListResponseBean assignmentListResponseBean);

	void cancelledAssignmentList();

	void errorInAssignmentList();
}

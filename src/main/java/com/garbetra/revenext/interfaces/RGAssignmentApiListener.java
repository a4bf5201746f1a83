/*
 * Single-assignment request callbacks: success passes the response bean, and errors are reported
 * without any details.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RgAssignmentResponseBean;

public interface RGAssignmentApiListener extends RGBaseApiListener {

	void recievedAssignment(RgAssignmentResponseBean mRgAssignmentResponseBean);

	void errorInAssignment();

}

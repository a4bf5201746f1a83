/*
 * Session-creation callbacks: success passes the session response bean, and failure passes a list
 * of error strings.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;

import java.util.ArrayList;

public interface RGSessionApiListener extends RGBaseApiListener {
	
	void createdSession(RGSessionResponseBean responseBean);
	void errorInCreateSession(ArrayList<String> errors);
	

}

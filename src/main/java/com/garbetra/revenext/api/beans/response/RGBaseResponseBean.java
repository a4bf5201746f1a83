package com.garbetra.revenext.api.beans.response;

import com.garbetra.revenext.api.beans.RGBaseBean;

import java.util.ArrayList;

/**
 * Interface for handling all the responses from the server.
 * 
 */
public interface RGBaseResponseBean extends RGBaseBean {
	/**
	 * Every server response reports a numeric response code and its errors, both as a single
	 * message and as a list.
	 */
	public void setResponseCode(int responseCode);
	public int getResponseCode();
	public String getError();
	public ArrayList<String> getErrors();
}

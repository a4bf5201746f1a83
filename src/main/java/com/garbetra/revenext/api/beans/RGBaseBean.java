package com.garbetra.revenext.api.beans;

/**
 * Interface for all the beans that helps to form dynamic json strings.
 * 
 */
public interface RGBaseBean {

	/**
	 * Convert all the bean variables into a JSON string.
	 * 
	 * @return JSON string from the bean.
	 */
	public String toJsonString();

}

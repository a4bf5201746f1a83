/*
 * Serializable holder for a nullable Boolean marked_for_destroy and the panda_id, localVideoUrl
 * and status strings. Every field stays null until its setter runs, and the setters store values
 * as given, without checks.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class BodyForVideo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Boolean, so unboxing an unset value into a boolean throws NullPointerException.
	 */
	private Boolean marked_for_destroy;
	
	private String panda_id;
	
	private String localVideoUrl;
	

	private String status;
	
	public Boolean getMarked_for_destroy() {
		return marked_for_destroy;
	}

	public void setMarked_for_destroy(Boolean marked_for_destroy) {
		this.marked_for_destroy = marked_for_destroy;
	}

	public String getPanda_id() {
		return panda_id;
	}

	public void setPanda_id(String panda_id) {
		this.panda_id = panda_id;
	}

	public String getLocalVideoUrl() {
		return localVideoUrl;
	}

	public void setLocalVideoUrl(String localVideoUrl) {
		this.localVideoUrl = localVideoUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}

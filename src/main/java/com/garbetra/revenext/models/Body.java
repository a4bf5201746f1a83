/*
 * Serializable holder for an int id, a nullable Boolean marked_for_destroy flag and a local video
 * URL string.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class Body implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so an unset id reads 0 rather than null.
	 */
	private int id;
	
	private Boolean marked_for_destroy;
	
	private String localVideoUrl;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Boolean getMarked_for_destroy() {
		return marked_for_destroy;
	}

	public void setMarked_for_destroy(Boolean marked_for_destroy) {
		this.marked_for_destroy = marked_for_destroy;
	}

	public String getLocalVideoUrl() {
		return localVideoUrl;
	}

	public void setLocalVideoUrl(String localVideoUrl) {
		this.localVideoUrl = localVideoUrl;
	}
}

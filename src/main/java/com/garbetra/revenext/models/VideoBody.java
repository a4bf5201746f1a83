package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * Body of a request video field once the video service has taken the file: the id it gave.
 */
public class VideoBody implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setPanda_id is called.
	 */
	private String panda_id;

	public void setPanda_id(String panda_id) {
		this.panda_id = panda_id;
	}
}

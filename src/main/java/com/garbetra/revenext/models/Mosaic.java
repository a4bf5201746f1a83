package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * What a feed row shows of its response. The body is untyped: its shape depends on the type, a
 * URL string for "image", an object holding screenshot_url for "video", a string for "text".
 */
public class Mosaic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	/**
	 * Check type before casting: the body is a String for image and text, and a map holding
	 * screenshot_url for video.
	 */
	private Object body;

	public String getType() {
		return type;
	}

	public Object getBody() {
		return body;
	}
}

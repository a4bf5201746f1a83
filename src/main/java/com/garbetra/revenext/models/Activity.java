package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * An activity of the project, as the feed's activity filter lists it.
 */
public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so a missing id reads as zero.
	 */
	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

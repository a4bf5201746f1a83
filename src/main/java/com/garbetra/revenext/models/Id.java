/*
 * Serializable holder of a nullable Long id paired with a marked_for_destroy flag, which defaults
 * to false.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class Id implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private boolean marked_for_destroy;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isMarked_for_destroy() {
		return marked_for_destroy;
	}

	public void setMarked_for_destroy(boolean marked_for_destroy) {
		this.marked_for_destroy = marked_for_destroy;
	}

}

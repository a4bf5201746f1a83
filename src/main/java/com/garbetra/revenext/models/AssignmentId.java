/*
 * Serializable wrapper around a single Long assignment number, which stays null until
 * setAssignment_id is called.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class AssignmentId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long assignment_id;

	public Long getAssignment_id() {
		return assignment_id;
	}

	public void setAssignment_id(Long assignment_id) {
		this.assignment_id = assignment_id;
	}
}

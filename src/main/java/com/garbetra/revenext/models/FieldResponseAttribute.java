package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * Entry of the field_response_attributes sent when a response is saved, carrying only the ids.
 */
public class FieldResponseAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids default to 0, so an id that was never set still holds a value rather than being
	 * absent.
	 */
	private int id;

	private int field_id;

	public void setId(int id) {
		this.id = id;
	}

	public void setField_id(int field_id) {
		this.field_id = field_id;
	}
}

package com.garbetra.revenext.models;

/**
 * Field response attribute that also carries the answer. The body is held by reference, in
 * whatever shape the field response has.
 */
public class FieldResponseAttributeBody extends FieldResponseAttribute {

	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference, so later changes to the object show up when this attribute is written.
	 */
	private Object body;

	public void setBody(Object body) {
		this.body = body;
	}
}

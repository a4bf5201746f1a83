package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * One field of an assignment form. The type names an AssignmentType constant. Prompt and body are
 * untyped, as parsed from JSON: the body's shape depends on the type (text, a list of URLs, an
 * object with url and screenshot_url, or a list of [id, label] choices).
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	/**
	 * Must be the exact name of an AssignmentType constant, because Response looks it up with
	 * valueOf.
	 */
	private String type;

	/**
	 * Gson fills an Object field with a String, Double, List or map, so any number read here comes
	 * back as a Double.
	 */
	private Object prompt;

	private Object body;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Object getPrompt() {
		return prompt;
	}

	public Object getBody() {
		return body;
	}
}

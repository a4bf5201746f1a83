package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * Element type of the to-do list's item list; the list is created but never filled, so the class
 * holds nothing.
 */
public class TodoListItem implements Serializable {

	/**
	 * Keeps a fixed version id, though the class has no fields to serialize.
	 */
	private static final long serialVersionUID = 1L;
}

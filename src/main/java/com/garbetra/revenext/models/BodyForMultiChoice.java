/*
 * A list of rows, each an untyped ArrayList of Object values.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BodyForMultiChoice extends ArrayList<ArrayList<Object>> implements Serializable{

	private static final long serialVersionUID = 1L;

}

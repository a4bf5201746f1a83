/*
 * An ArrayList of Id entries, inheriting every list operation unchanged.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BodyForPhoto extends ArrayList<Id> implements Serializable {

	private static final long serialVersionUID = 1L;
}

package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One project of the user, as the project calls return it. The flags are primitives and read as
 * false when the server leaves them out. The assignment list is not part of the project JSON: it
 * stays null until the to-do list of the project is stored.
 */
public class ProjectDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter, so the id comes only from parsing.
	 */
	private int id;

	private String name;

	private boolean accepts_terms;

	private boolean active;

	private boolean registered;

	/**
	 * The dates stay as the server's strings and are null when the server omits them.
	 */
	private String start_date;

	private String finish_date;

	private ArrayList<Assignment> assignmentList;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * These setters let the values of an RGSingleProjectResponseBean be copied into a cached
	 * project.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public boolean getAccepts_terms() {
		return accepts_terms;
	}

	public void setAccepts_terms(boolean accepts_terms) {
		this.accepts_terms = accepts_terms;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getFinish_date() {
		return finish_date;
	}

	/**
	 * Callers must check for null before iterating.
	 */
	public ArrayList<Assignment> getAssignmentList() {
		return assignmentList;
	}

	public void setAssignmentList(ArrayList<Assignment> assignmentList) {
		this.assignmentList = assignmentList;
	}
}

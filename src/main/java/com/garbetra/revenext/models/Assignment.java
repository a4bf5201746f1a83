/*
 * Serializable record of one assignment's identity, schedule, status flags and linked Response,
 * exposed through plain getters and setters. newCopy derives a fresh instance that keeps identity
 * and schedule fields but clears the completion data, moving the old response number into
 * responseIdCopy. isPending and alreadyCompleted are primitives that default to false, while the
 * Boolean fields stay null until set.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class Assignment implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	
	private String type;
	
	private String title;

	private String state;
	
	private boolean isPending;
	
	/**
	 * Stays 0 until set; newCopy writes 0 here together with a null response in the copy it
	 * builds.
	 */
	private int response_id;
	
	/**
	 * Only newCopy fills this in the shown code: a source with response_id 42 yields a copy with
	 * responseIdCopy 42 and response_id 0.
	 */
	private int responseIdCopy;
	
	private int comment_count;
	
	private String due_date;
	
	private String due_date_words;
	
	/**
	 * Boxed Boolean, like locked, mobile, touched_by_user and probe, so the getter returns null
	 * when never set, and unboxing that into a boolean throws NullPointerException.
	 */
	private Boolean overdue;
	
	private Boolean locked;
	
	private Boolean mobile;
	
	private Boolean touched_by_user;
	
	private String  blocked_by;
	
	private Boolean probe;
	
	private String  visibility;
	
	private String  completed_date;
	
	private String  completed_date_words;
	
	private Response response;

	private boolean alreadyCompleted;
	
	
	public String getCompleted_date_words() {
		return completed_date_words;
	}

	public void setCompleted_date_words(String completed_date_words) {
		this.completed_date_words = completed_date_words;
	}

	public Boolean getMobile() {
		return mobile;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	public String getDue_date_words() {
		return due_date_words;
	}

	public void setDue_date_words(String due_date_words) {
		this.due_date_words = due_date_words;
	}

	public String getDue_date() {
		return due_date;
	}

	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}

	public int getResponse_id() {
		return response_id;
	}

	public void setResponse_id(int response_id) {
		this.response_id = response_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getOverdue() {
		return overdue;
	}

	public void setOverdue(Boolean overdue) {
		this.overdue = overdue;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public Boolean getTouched_by_user() {
		return touched_by_user;
	}

	public void setTouched_by_user(Boolean touched_by_user) {
		this.touched_by_user = touched_by_user;
	}

	public String getBlocked_by() {
		return blocked_by;
	}

	public void setBlocked_by(String blocked_by) {
		this.blocked_by = blocked_by;
	}

	public Boolean getProbe() {
		return probe;
	}

	public void setProbe(Boolean probe) {
		this.probe = probe;
	}

	public String getCompleted_date() {
		return completed_date;
	}

	public void setCompleted_date(String completed_date) {
		this.completed_date = completed_date;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public boolean isPending() {
		return isPending;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}

	public int getResponseIdCopy() {
		return responseIdCopy;
	}

	public void setResponseIdCopy(int responseIdCopy) {
		this.responseIdCopy = responseIdCopy;
	}
	
	/**
	 * Builds a new Assignment and leaves this instance unchanged. Id, title, type, due dates,
	 * comment count, locked, mobile, overdue, blocked_by and visibility are copied. Pending, probe
	 * and touched_by_user become false, state becomes "new completed", and response, response_id
	 * and both completed-date fields are cleared. This object's own responseIdCopy and
	 * alreadyCompleted are not carried over, so the copy's alreadyCompleted stays false. The
	 * Response object is not shared, because the copy gets null.
	 */
	public Assignment newCopy() {
		Assignment assignment = new Assignment();
		assignment.setComment_count(comment_count);
		assignment.setDue_date(due_date);
		assignment.setDue_date_words(due_date_words);
		assignment.setId(id);
		assignment.setLocked(locked);
		assignment.setMobile(mobile);
		assignment.setOverdue(overdue);
		assignment.setPending(false);
		assignment.setType(type);
		assignment.setProbe(false);
		assignment.setTitle(title);
		assignment.setState("new completed");
		// Reads this object's response_id, so the copy keeps the source's number here even though
		// its own response_id is zeroed on the next line.
		assignment.setResponseIdCopy(response_id);
		assignment.setResponse_id(0);
		assignment.setResponse(null);
		assignment.setCompleted_date(null);
		assignment.setCompleted_date_words(null);
		assignment.setTouched_by_user(false);
		assignment.setBlocked_by(blocked_by);
		assignment.setVisibility(visibility);
		return assignment;
	}

	public boolean isAlreadyCompleted() {
		return alreadyCompleted;
	}

	/**
	 * Sets only this flag; state, completed_date and isPending are left as they were.
	 */
	public void setAlreadyCompleted(boolean isCompleted) {
		this.alreadyCompleted = isCompleted;
	}
}

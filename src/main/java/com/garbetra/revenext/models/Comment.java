/*
 * Serializable record of one comment: a numeric id and user_id, the author's name and avatar
 * string, the comment text and a Boolean researcher_comment flag, all null until set.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Float stores whole numbers exactly only up to 16,777,216, which also applies to user_id, so
	 * larger values lose their last digits.
	 */
	private Float id;
	
	private Float user_id;
	
	private String user_name;
	
	private String user_avatar;
	
	private String text;
	
	private Boolean researcher_comment;
	
	
	public Float getId() {
		return id;
	}

	public void setId(Float id) {
		this.id = id;
	}

	public Float getUser_id() {
		return user_id;
	}

	public void setUser_id(Float user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean getResearcher_comment() {
		return researcher_comment;
	}

	public void setResearcher_comment(Boolean researcher_comment) {
		this.researcher_comment = researcher_comment;
	}

}

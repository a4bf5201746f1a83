package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * Header of one group of the to-do list, for example To do or Completed, with the line under it.
 */
public class TodoListGroupItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both titles are null until set.
	 */
	private String groupTitle;

	private String groupSubTitle;

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getGroupSubTitle() {
		return groupSubTitle;
	}

	public void setGroupSubTitle(String groupSubTitle) {
		this.groupSubTitle = groupSubTitle;
	}
}

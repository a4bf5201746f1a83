package com.garbetra.revenext.api.beans.response;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to GET /projects/{id}/stats: the counts shown in the menu. RGDataCache keeps it and
 * writes it to the cache file.
 */
public class RGStatsResponseBean implements RGBaseResponseBean, Serializable {

	/**
	 * This bean is written to the cache file, so changing this id makes cache files written before
	 * it unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, as are the other counts: callers call toString() on them.
	 */
	private Integer todo_count;

	private Integer stream_count;

	private Integer message_count;

	private String error;

	/**
	 * ArrayList and String are Serializable, so the error fields go into the cache file with the
	 * counts.
	 */
	private ArrayList<String> errors;

	/**
	 * Set by the web service after parsing; not a JSON field.
	 */
	private transient int responseCode;

	/**
	 * Null when the reply lacks the count; toString() on it then throws.
	 */
	public Integer getTodo_count() {
		return todo_count;
	}

	public Integer getStream_count() {
		return stream_count;
	}

	public Integer getMessage_count() {
		return message_count;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

	@Override
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public ArrayList<String> getErrors() {
		return errors;
	}

}

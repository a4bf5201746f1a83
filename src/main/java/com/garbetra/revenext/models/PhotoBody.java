package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * One photo of a request photo field: either one the server holds (id and url) or a local file
 * waiting for upload (file path, uri, checksum, status). The id starts at zero, meaning not yet
 * uploaded, and the file path and status start empty, so callers can read them without a null
 * check; url, uri and checksum stay null until set.
 */
public class PhotoBody implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Compare with equals or longValue(), because == between two Longs compares references.
	 */
	private Long id = 0L;

	private String url;

	/**
	 * Empty, not null, until set, so isEmpty() works without a null check.
	 */
	private String filePath = "";

	private String status = "";

	private String uri;

	private String checkSum;

	public Long getId() {
		return id;
	}

	/**
	 * Null is accepted and replaces the 0 default.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}

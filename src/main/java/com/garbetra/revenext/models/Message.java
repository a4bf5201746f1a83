package com.garbetra.revenext.models;

import java.io.Serializable;

/**
 * A project message, sent or received. The ids and the read flag are primitives, so a value the
 * server leaves out reads as zero or false.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int sender_id;

	private String subject;

	private String text;

	/**
	 * Kept as the server's string; no date parsing happens here.
	 */
	private String sent_at;

	/**
	 * False when absent, so a message without a read flag counts as unread.
	 */
	private boolean read;

	public int getId() {
		return id;
	}

	public int getSender_id() {
		return sender_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public String getSent_at() {
		return sent_at;
	}

	public boolean getRead() {
		return read;
	}
}

/*
 * Collects message header fields through setters only. The byte and int fields start at -1 and the
 * strings at null, marking them as not yet set.
 */
package com.evvevik.net.message;

/**
 * Each setter simply overwrites its field, with no checks on values or on the order of calls.
 */
public final class MessageHeader {

	private byte type = -1;
	private String sender = null;
	private String receiver = null;
	private String subject = null;
	private String body = null;
	private byte priority = -1;
	private byte flags = -1;
	private int sequence = -1;
	private String token = null;
	private String session = null;

	public MessageHeader() {
		super();
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}

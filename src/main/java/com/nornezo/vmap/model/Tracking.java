/*
 * Mutable bean pairing a tracking event name with its content string, both starting null.
 */
package com.nornezo.vmap.model;

public class Tracking {
	private String event;
	private String content;

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

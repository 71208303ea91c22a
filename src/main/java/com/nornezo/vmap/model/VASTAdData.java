/*
 * Mutable holder for a VAST ad's content string, null until set.
 */
package com.nornezo.vmap.model;

public class VASTAdData {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

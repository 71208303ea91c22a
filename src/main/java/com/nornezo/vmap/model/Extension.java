/*
 * Mutable holder for an extension entry: a type string and its content.
 */
package com.nornezo.vmap.model;

public class Extension {
	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

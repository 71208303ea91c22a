/*
 * Mutable bean holding an ad tag URI's text content and its template type, both null until set.
 */
package com.nornezo.vmap.model;

public class AdTagURI {
	private String templateType;
	private String content;

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

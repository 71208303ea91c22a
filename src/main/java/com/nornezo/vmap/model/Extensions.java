/*
 * Wraps a single Extension; each set replaces the one held.
 */
package com.nornezo.vmap.model;

public class Extensions {
	private Extension extension;

	public Extension getExtension() {
		return extension;
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}
}

/*
 * One media file option of a creative: delivery, type, codec, size, bitrate and URI, with the
 * scaling and aspect-ratio flags set to true by default.
 */
package com.nornezo.vast.model;

import java.io.Serializable;

public class MediaFileModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	
	public String delivery;
	
	public String type;
	
	public int width;
	
	public String uri;

	public String apiFramework;

	public int height;

	public int bitrate;
	
	public Boolean scalable = true;
	
	public Boolean maintainAspectRatio = true;
	
	public String codec;
	
}

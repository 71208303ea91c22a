/*
 * Mutable holder for one parsed ad; its fields are public and the SAX handler fills them directly,
 * with accessors offered for some of them.
 */
package com.nornezo.ue;

public class UEImageAdModal {
	public String ID;
	public String VerID;
	public String VerSRC;
	/**
	 * Width and height keep the raw, untrimmed element text; nothing here parses them into
	 * numbers.
	 */
	public String width;
	public String height;
	public String pvurla;

	public String pvurlb;
	public String pvurl;
	/**
	 * Parsed from PlayTime; stays 0 when that element is absent or blank.
	 */
	public int PlayTime;
	
	public UEImageAdModal(){
		ID = null;
		VerID = null;
		VerSRC = null;
		width = null;
		height = null;
		pvurla = null;
		pvurlb = null;
		pvurl = null;
		PlayTime = 0;
	}
	
	public int getPlayTime() {
		return PlayTime;
	}
	
	public void setPlayTime(int playTime) {
		PlayTime = playTime;
	}
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getVerID() {
		return VerID;
	}
	public void setVerID(String verID) {
		VerID = verID;
	}
	public String getVerSRC() {
		return VerSRC;
	}
	public void setVerSRC(String verSRC) {
		VerSRC = verSRC;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getPvurla() {
		return pvurla;
	}
	public void setPvurla(String pvurla) {
		this.pvurla = pvurla;
	}
	public String getPvurlb() {
		return pvurlb;
	}
	public void setPvurlb(String pvurlb) {
		this.pvurlb = pvurlb;
	}
	
}

/*
 * Reads a boot-page ad description from XML with a pull parser, copying the text of the ID, VerID,
 * VerSRC, Width, Height and PvURL elements into fields. Tag names match case-insensitively
 * wherever they sit in the tree, and a later element with the same name overwrites an earlier one.
 */
package com.nornezo.base.model;

import android.os.AsyncTask;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdBoot extends ObjectBase{
	public static final String TAG = AdBoot.class.getSimpleName();
	private String id;
	private String verId;
	private String verSrc;
	private int width;
	private int height;
	private String pvUrl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVerId() {
		return verId;
	}
	public void setVerId(String verId) {
		this.verId = verId;
	}
	public String getVerSrc() {
		return verSrc;
	}
	public void setVerSrc(String verSrc) {
		this.verSrc = verSrc;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getPvUrl() {
		return pvUrl;
	}
	public void setPvUrl(String pvUrl) {
		this.pvUrl = pvUrl;
	}
	public static final String BOOTPAGE = "BOOTPAGE";
	/**
	 * A null argument throws NullPointerException before the try, so it is not wrapped; any parse
	 * error inside becomes DataFetchException with ERROR_INVALID_DATA.
	 */
	@Override
	public void createFromResponse(String xml) throws DataFetchException {
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = null;
	            switch (eventType) {
	                case XmlPullParser.START_TAG:
	                    name = parser. getName(); 
	                    if (name.equalsIgnoreCase("ID") ) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the following next call moves past that element.
							setId(parser.nextText());
						}else if (name.equalsIgnoreCase("VerID") ) {
							setVerId(parser.nextText());
						}else if (name.equalsIgnoreCase("VerSRC") ) {
							setVerSrc(parser.nextText());
						}else if (name.equalsIgnoreCase("Width") ) {
							// A non-numeric width is printed and skipped, leaving the field at its
							// previous value, 0 on a fresh object, instead of failing the parse;
							// height is handled the same way.
							try{
								setWidth(Integer.parseInt(parser.nextText()));
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if (name.equalsIgnoreCase("Height") ) {
							try{
								setHeight(Integer.parseInt(parser.nextText()));
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if (name.equalsIgnoreCase("PvURL")){
							setPvUrl(parser.nextText());
						}
	                    break;
	                default:
	                    break;
	            }
	            eventType = parser.next();
	        }
			if(is!=null){
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException(WError.ERROR_INVALID_DATA, null);
		}
	}
	
	class AdBootTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}

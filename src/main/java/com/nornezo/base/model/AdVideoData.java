/*
 * Parses a video-ad XML reply into a list of ad entries, keeps the raw text, and builds a query
 * parameter from the first entry. createFromResponse appends one nested Ad per Ad element, filling
 * its fields from the text of its child elements. refresh and syncExpired manage the isExpired
 * flags, the latter copying them from a freshly fetched instance by matching ID.
 */
package com.nornezo.base.model;

import android.text.TextUtils;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.log.WLog;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdVideoData extends ObjectBase {
	private static final long serialVersionUID = -2830844629838780117L;

	/**
	 * Grows with every createFromResponse call and is never cleared here.
	 */
	private ArrayList<Ad> AdList = new ArrayList<Ad>();
	private String content = "";

	public ArrayList<Ad> getAdList() {
		return AdList;
	}

	public String getContent() {
		return content;
	}

	@Override
	public void createFromResponse(String xml) throws DataFetchException {
		// Stored before parsing, so content holds the raw reply even when parsing then fails.
		content = xml;
		try {
			WLog.v("ADModule", "fetch video ad finish: " + xml);
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");

			int eventType = parser.getEventType();
			// Holds the name of the last start or end tag seen; TEXT events are routed by it.
			String name = null;
			Ad ad = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();

					if (TextUtils.equals(name, "Ad")) {
						// A nested Ad element reuses the entry already open, which is added to the
						// list when the inner Ad closes.
						if (ad == null) {
							ad = new Ad();
						}
						
					} 
					break;
				case XmlPullParser.TEXT:
					// Since name is also set on end tags, whitespace after a closing tag reaches
					// the same branch as the element's text; keeping the first non-null value
					// stops that stripped empty string from replacing the real one. A matching tag
					// outside any Ad finds ad null and fails the parse.
					String tmp = replaceBlank(parser.getText());
					if (TextUtils.equals(name, "StartTime")) {
						ad.StartTime = (null == ad.StartTime ? tmp : ad.StartTime);
					} else if (TextUtils.equals(name, "ID")) {
						ad.ID = (null == ad.ID ? tmp : ad.ID);
					} else if (TextUtils.equals(name, "VerTYPE")) {
						ad.VerTYPE = (null == ad.VerTYPE ? tmp : ad.VerTYPE);
					} else if (TextUtils.equals(name, "VerID")) {
						ad.VerID = (null == ad.VerID ? tmp : ad.VerID);
					} else if (TextUtils.equals(name, "VerSRC")) {
						ad.VerSRC = (null == ad.VerSRC ? tmp : ad.VerSRC);
					} else if (TextUtils.equals(name, "PlaceID")) {
						ad.PlaceID = (null == ad.PlaceID ? tmp : ad.PlaceID);
					} else if (TextUtils.equals(name, "PvURL")) {
						ad.PvURL = (null == ad.PvURL ? tmp : ad.PvURL);
					} else if (TextUtils.equals(name, "PlayTime")) {
						ad.PlayTime = (null == ad.PlayTime ? tmp : ad.PlayTime);
					} else if (TextUtils.equals(name, "TimeURL")) {
						ad.TimeURL = (null == ad.TimeURL ? tmp : ad.TimeURL);
					} else if (TextUtils.equals(name, "moretime")) {
						ad.moretime = (null == ad.moretime ? tmp : ad.moretime);
					} else if (TextUtils.equals(name, "lesstime")) {
						ad.lesstime = (null == ad.lesstime ? tmp : ad.lesstime);
					} else if (TextUtils.equals(name, "PVURLA")) {
						ad.PvURLA = (null == ad.PvURLA ? tmp : ad.PvURLA);
					} else if (TextUtils.equals(name, "PVURLB")) {
						ad.PvURLB = (null == ad.PvURLB ? tmp : ad.PvURLB);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (TextUtils.equals(name, "Ad") && ad != null) {
						AdList.add(ad);
						ad = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Every failure becomes DataFetchException with ERROR_UNKNOWN and the exception text.
			throw new DataFetchException(WError.ERROR_UNKNOWN, e.toString());
		}
	}

	/**
	 * 去除字符串中的空白字符
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* alternative already matches every whitespace run, so all whitespace, inner
			// spaces included, is removed: " a b\n" gives "ab", and null gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Only the first ad is used, because the flag is set on the first pass and ends the loop. With
	 * VerSRC "v" and StartTime "5", "v&StartTime=5" is URL-encoded to "v%26StartTime%3D5" and
	 * returned as "ad=v%26StartTime%3D5"; an empty list gives "ad=", and null fields appear as
	 * "null".
	 */
	public String generateUrlQueryParams() {
		StringBuilder strb = new StringBuilder();
		boolean isGeneratedPlayTime = false;
		Ad ad = null;
		for (int i = 0; i < AdList.size() && !isGeneratedPlayTime; i++) {
			ad = AdList.get(i);
			// 生成广告
			
			if (!isGeneratedPlayTime) {
				isGeneratedPlayTime = true;
				if (!isGeneratedPlayTime) {
					strb.append("&ad=");
				}
				strb.append(ad.VerSRC);
				strb.append("&StartTime=").append(ad.StartTime);
				WLog.d(AdVideoData.class.getSimpleName(), "PlayTime:" + ad.PlayTime + ", StartTime:" + ad.StartTime
						+ ", VerSRC:" + ad.VerSRC);
			}
		}
		
		String adStr = null;
		try {
			adStr = URLEncoder.encode(strb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (null != adStr) {
			strb.delete(0, strb.length());
			strb.append("ad=");
			strb.append(adStr);
		}
		return strb.toString();
	}

	public static class Ad {

		public static final String TYPE_PIC = "pic";
		public static final String TYPE_VIDEO = "video";

		public boolean isExpired;

		public String StartTime = null;
		public String ID = null;
		public String VerTYPE = null;
		public String VerID = null;
		public String VerSRC = null;
		public String PlaceID = null;
		public String PvURL = null;
		public String PlayTime = null;
		public String TimeURL = null;
		public String moretime = null;
		public String lesstime = null;
		public String PvURLA = null;
		public String PvURLB = null;
	}
	
	// 刷新数据，所有Ad IsExpired设为false
	public void refresh() {
		if (AdList != null) {
			for (Ad ad : AdList) {
				ad.isExpired = false;
			}
		}
	}
	
	// 同步数据
	public void syncExpired(AdVideoData adData) {
		// Entries without an ID are skipped; for the rest the first fetched ad with an equal ID
		// supplies the flag, and unmatched entries keep theirs.
		if(adData == null ||adData.getAdList() == null ||AdList == null ){
			return ;
		}
		for (Ad localAd : AdList) {
			if(TextUtils.isEmpty(localAd.ID)){
				continue;
			}
			for (Ad netAd : adData.getAdList()) {
				if(localAd.ID.equals(netAd.ID)){
					localAd.isExpired = netAd.isExpired;
					break;
				}
			}
		}
		
	}
}

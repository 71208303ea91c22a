/*
 * SAX handler that builds a VASTModel in one pass. startDocument must run first, since it creates
 * the model and the ad stack. Ads are pushed on start tags and appended to adList on their end
 * tags. Creative, Tracking and MediaFile objects are filled across their start and end tags
 * through the handler's fields. Text comes from the shared content buffer, and only Linear
 * creatives and listed media types are kept. endDocument finishes the model once all ads are
 * collected.
 */
package com.nornezo.vast;

import android.util.Log;

import com.nornezo.vast.model.AdExtension;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * VAST 3.0 SAX解析：BackupAdList中的Ad为备胎广告(isBackup)，嵌套的Ad在其结束标签处加入adList
 */
public class VASTHandler extends DefaultHandler {

	private static final String TAG = "VASTHandler";

	/**
	 * Compared against the lower-cased type attribute, so only these exact MIME types survive.
	 */
	private static final List<String> MEDIA_TYPE = Arrays.asList(
			"application/octet-stream",
			"video/mp4", "image/png", "image/jpeg"); // mp4/png/jpg

	private VASTModel vastModel = null;
	private Stack<AdModel> adModels;
	private CreativeModel creative;
	private MediaFileModel mediaFile;
	private String trackingEvent;
	private boolean inVideoClicks;
	private int backupLevel = 0;
	private StringBuilder content = new StringBuilder();

	public VASTModel getVastModel() {
		return vastModel;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		content.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		vastModel = new VASTModel();
		vastModel.adList = new ArrayList<AdModel>();
		adModels = new Stack<AdModel>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Post-processing runs only here, after every ad in the document has been collected.
		vastModel.calculateDuration();
		vastModel.checkAdextensiondata();
		Log.d(TAG, "end document, ads: " + vastModel.adList.size());
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing on every start tag means a leaf's text is exactly what characters collected
		// since its own start tag; whitespace between tags is dropped.
		content.setLength(0);
		if (qName.equalsIgnoreCase("VAST")) {
			if (attributes.getValue("version") != null) {
				vastModel.version = attributes.getValue("version");
			}
		} else if (qName.equalsIgnoreCase("BackupAdList")) {
			// Counts open BackupAdList elements so ads at any depth inside one are flagged
			// isBackup.
			backupLevel++;
		} else if (qName.equalsIgnoreCase("Ad")) {
			AdModel ad = new AdModel();
			// A missing id becomes "" and a missing or bad sequence becomes 0. The lists are
			// created here so later adds never meet null.
			ad.id = attributes.getValue("id") == null ? "" : attributes.getValue("id");
			ad.sequence = toInt(attributes.getValue("sequence"), 0);
			ad.impressions = new ArrayList<String>();
			ad.creatives = new ArrayList<CreativeModel>();
			ad.isBackup = backupLevel > 0;
			// The stack allows nested Ad elements. Ad A containing Ad B ends with adList [B, A],
			// since inner end tags come first.
			adModels.push(ad);
		} else if (adModels.isEmpty()) {
			// Tags outside any Ad, other than VAST and BackupAdList, are ignored. Below,
			// creative-level tags outside a Creative are ignored the same way.
			return;
		} else if (qName.equalsIgnoreCase("InLine") || qName.equalsIgnoreCase("Wrapper")) {
			adModels.peek().type = qName.equalsIgnoreCase("InLine") ? "InLine" : "Wrapper";
		} else if (qName.equalsIgnoreCase("Creative")) {
			creative = new CreativeModel();
			creative.id = attributes.getValue("id");
			creative.sequence = toInt(attributes.getValue("sequence"), 0);
			creative.adId = attributes.getValue("AdID");
			creative.apiFramework = attributes.getValue("apiFramework");
			creative.mediaFiles = new ArrayList<MediaFileModel>();
			creative.trackingEvents = new HashMap<String, List<String>>();
			creative.videoClicks = new HashMap<String, List<String>>();
		} else if (creative == null) {
			return;
		} else if (qName.equalsIgnoreCase("Linear")) {
			creative.type = "Linear";
			String skip = attributes.getValue("skipoffset");
			// Only clock-style offsets such as "00:00:05" are converted. A percent offset such as
			// "25%" leaves skipOffset unset.
			if (skip != null && skip.contains(":")) {
				creative.skipOffset = TimeUtil.HHMMSSToMillis(skip);
			}
		} else if (qName.equalsIgnoreCase("Tracking")) {
			// The event name is held until the Tracking end tag, where the URL text is available.
			trackingEvent = attributes.getValue("event");
		} else if (qName.equalsIgnoreCase("VideoClicks")) {
			inVideoClicks = true;
		} else if (qName.equalsIgnoreCase("MediaFile")) {
			mediaFile = new MediaFileModel();
			mediaFile.id = attributes.getValue("id");
			mediaFile.delivery = attributes.getValue("delivery");
			// Lower-cased so a type such as "Video/MP4" still matches MEDIA_TYPE.
			mediaFile.type = attributes.getValue("type") == null ? null : attributes.getValue("type").toLowerCase();
			mediaFile.width = toInt(attributes.getValue("width"), 0);
			mediaFile.height = toInt(attributes.getValue("height"), 0);
			mediaFile.bitrate = toInt(attributes.getValue("bitrate"), 0);
			// Both flags default to true; only the exact string "false" turns them off.
			mediaFile.scalable = !"false".equals(attributes.getValue("scalable"));
			mediaFile.maintainAspectRatio = !"false".equals(attributes.getValue("maintainAspectRatio"));
			mediaFile.codec = attributes.getValue("codec");
			mediaFile.apiFramework = attributes.getValue("apiFramework");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Because end tags also clear the buffer, a parent element sees only the text after its
		// last child, so only leaf values are read.
		String text = content.toString().trim();
		content.setLength(0);
		if (qName.equalsIgnoreCase("BackupAdList")) {
			// Handled before the empty-stack check so the counter stays balanced when no ad is
			// open.
			backupLevel--;
			return;
		}
		if (adModels.isEmpty()) {
			return;
		}
		AdModel ad = adModels.peek();
		if (qName.equalsIgnoreCase("Ad")) {
			vastModel.adList.add(adModels.pop());
		} else if (qName.equalsIgnoreCase("AdSystem")) {
			ad.adSystem = text;
		} else if (qName.equalsIgnoreCase("AdTitle")) {
			ad.adTitle = text;
		} else if (qName.equalsIgnoreCase("Description")) {
			ad.description = text;
		} else if (qName.equalsIgnoreCase("Advertiser")) {
			ad.advertiser = text;
		} else if (qName.equalsIgnoreCase("Impression")) {
			if (text.length() > 0) {
				ad.impressions.add(text);
			}
		} else if (qName.equalsIgnoreCase("VASTAdTagURI")) {
			ad.vastAdTagUri = text;
		} else if (qName.equalsIgnoreCase("Slider")) {
			// Stored on the whole model, so the last Slider in the document wins.
			vastModel.Slider = "true".equalsIgnoreCase(text);
		} else if (qName.equalsIgnoreCase("currentDay")) {
			// The extension object is created lazily on the first of these four tags.
			extension(ad).currentDay = text;
		} else if (qName.equalsIgnoreCase("startDate")) {
			extension(ad).startDate = text;
		} else if (qName.equalsIgnoreCase("endDate")) {
			extension(ad).endDate = text;
		} else if (qName.equalsIgnoreCase("frequentDay")) {
			extension(ad).frequentDay = toInt(text, 0);
		} else if (creative == null) {
			return;
		} else if (qName.equalsIgnoreCase("Creative")) {
			// 只保留线性广告（视频、图片都以Linear中的MediaFile给出）
			if ("Linear".equals(creative.type)) {
				ad.creatives.add(creative);
			}
			// Resetting creative makes later creative-level tags outside a Creative be ignored.
			// Non-Linear creatives are dropped at this point.
			creative = null;
		} else if (qName.equalsIgnoreCase("Duration")) {
			creative.duration = TimeUtil.HHMMSSToMillis(text);
		} else if (qName.equalsIgnoreCase("Tracking")) {
			// A Tracking tag with no event or an empty URL is discarded. trackingEvent is reset
			// either way so it cannot leak into the next tag.
			if (trackingEvent != null && text.length() > 0) {
				urls(creative.trackingEvents, trackingEvent).add(text);
			}
			trackingEvent = null;
		} else if (qName.equalsIgnoreCase("VideoClicks")) {
			inVideoClicks = false;
		} else if (inVideoClicks) {
			if (text.length() > 0) {
				// Every child of VideoClicks is keyed by its own tag name, so ClickThrough and
				// ClickTracking each collect URLs under their name.
				urls(creative.videoClicks, qName).add(text);
			}
		} else if (qName.equalsIgnoreCase("MediaFile")) {
			mediaFile.uri = text;
			// A missing or unlisted type makes contains return false, so the file is dropped and
			// type is non-null on the next line.
			if (MEDIA_TYPE.contains(mediaFile.type)) {
				creative.mediaFiles.add(mediaFile);
				if (mediaFile.type.startsWith("video") || mediaFile.type.equals("application/octet-stream")) {
					// Set when any accepted file is video or octet-stream; a model with only
					// images leaves it unchanged.
					vastModel.hasVedio = true;
				}
			}
			mediaFile = null;
		}
	}

	private AdExtension extension(AdModel ad) {
		if (ad.adotherInfo == null) {
			ad.adotherInfo = new AdExtension();
		}
		return ad.adotherInfo;
	}

	/**
	 * Get-or-create, so repeated events or click tags append to one list per key.
	 */
	private static List<String> urls(Map<String, List<String>> map, String key) {
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		return list;
	}

	/**
	 * Null, blank and non-numeric input all return def; " 15 " yields 15.
	 */
	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}

/*
 * Reads an ad schedule XML file into nested DstObject, DstInfo and DstAd records and picks the ads
 * whose time window covers a given moment. ParseADXml walks the file with a pull parser and
 * converts times to milliseconds. It inserts each Info block into the list in start-time order
 * through FindElementIndex. GetValidADUrlList then takes that parsed tree and a current time and
 * builds a new tree holding only the matching ads, grouped by their original Info blocks.
 */
package com.nornezo.base.mediaplayer;

import com.nornezo.module.log.WLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ADXMLParser {

	private final String tag = ADXMLParser.class.getSimpleName();

	private final String TAG_ROOT = "root";
	private final String TAG_INFO = "Info";
	private final String TAG_STARTTIME = "StartTime";
	private final String TAG_ADLIST = "AdList";
	private final String TAG_AD = "Ad";
	private final String TAG_VERID = "VerID";
	private final String TAG_VERSRC = "VerSRC";// 广告素材
	private final String TAG_TIMEURL = "TimeURL";
	private final String TAG_PLAYTIME = "PlayTime";
	private final String TAG_MORETIME = "moretime";// 广告素材有效开始时间（分钟）
	private final String TAG_LESSTIME = "lesstime";// 广告素材有效结束时间（分钟）

	class DstObject {
		List<DstInfo> listInfo = null;
	}

	public DstObject GetDstObject() {
		return new DstObject();
	}

	class DstInfo {
		/**
		 * -255 remains when an Info block has no StartTime tag; an empty StartTime gives -1
		 * instead.
		 */
		int startTime = -255;
		List<DstAd> listAd = null;
	}

	public DstInfo GetDstInfo() {
		return new DstInfo();
	}

	class DstAd {

		String verSrc = "";
		String verId = "";
		int playTime = 0;
		int moreTime = 0;
		int lessTime = 0;
		String timeUrl = "";
		String pvUrl = "";
		boolean isPlaying = false;
	}

	public DstAd GetDstAd() {
		return new DstAd();
	}

	public DstObject ParseADXml(String xmlFilePath)
			throws XmlPullParserException, IOException {

		if (null == xmlFilePath) {
			throw new IllegalArgumentException(
					"ADXMLParser::ParseADXml Parameters invalid, " + "xmlFilePath: "
							+ xmlFilePath);
		}

		FileInputStream fis = null;

		DstObject dstObject = null;
		DstInfo tmpInfo = null;
		DstAd tmp = null;

		try {

			int eventType;
			fis = new FileInputStream(xmlFilePath);
			XmlPullParserFactory pullXmlFactory = XmlPullParserFactory
					.newInstance();
			if (null == pullXmlFactory) {
				fis.close();
				return null;
			}
			pullXmlFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = pullXmlFactory.newPullParser();
			xmlPullParser.setInput(fis, "utf-8");

			eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					WLog.v(tag, "Start document");
					break;
				case XmlPullParser.END_DOCUMENT:
					WLog.v(tag, "End document");
					break;
				case XmlPullParser.START_TAG:
					WLog.v(tag, "Start tag " + xmlPullParser.getName());
					String startTagName = xmlPullParser.getName();
					// A root tag starts a fresh result, so a second root element would replace
					// everything parsed before it.
					if (startTagName.equals(TAG_ROOT)) {
						dstObject = GetDstObject();
						dstObject.listInfo = new ArrayList<DstInfo>();
					} else if (startTagName.equals(TAG_INFO)) {
						tmpInfo = GetDstInfo();
					} else if (startTagName.equals(TAG_STARTTIME)
							&& tmpInfo != null) {
						// StartTime is in seconds and becomes milliseconds when positive, e.g. 30
						// gives 30000; 0 and negative values are kept as they are.
						String startTime = xmlPullParser.nextText().trim();
						if (startTime.isEmpty()) {
							tmpInfo.startTime = -1;
						} else {
							tmpInfo.startTime = Integer.parseInt(startTime);
							if (tmpInfo.startTime > 0)
								tmpInfo.startTime *= 1000;
						}
					} else if (startTagName.equals(TAG_ADLIST)
							&& tmpInfo != null) {
						tmpInfo.listAd = new ArrayList<DstAd>();
					} else if (startTagName.equals(TAG_AD)) {
						tmp = GetDstAd();
					} else if (startTagName.equals(TAG_VERSRC) && tmp != null) {
						tmp.verSrc = xmlPullParser.nextText();
					} else if (startTagName.equals(TAG_PLAYTIME) && tmp != null) {
						String playTime = xmlPullParser.nextText().trim();
						if (playTime.isEmpty()) {
							tmp.playTime = 0;
						} else {
							// PlayTime may be fractional seconds: 2.5 becomes 2500 ms, and any
							// smaller fraction is truncated by the int cast.
							tmp.playTime = (int) (Float.parseFloat(playTime) * 1000);
						}
					} else if (startTagName.equals(TAG_MORETIME) && tmp != null) {
						String moreTime = xmlPullParser.nextText().trim();
						if (moreTime.isEmpty()) {
							tmp.moreTime = 0;
						} else {
							// Minutes to milliseconds: 5 gives 5 * 60 * 1000 = 300000.
							tmp.moreTime = Integer.parseInt(moreTime) * 60 * 1000;
						}
					} else if (startTagName.equals(TAG_LESSTIME) && tmp != null) {
						String lessTime = xmlPullParser.nextText().trim();
						if (lessTime.isEmpty()) {
							// An empty lesstime becomes -1, which GetValidADUrlList treats as a
							// window with no end.
							tmp.lessTime = -1;
						} else {
							tmp.lessTime = Integer.parseInt(lessTime) * 60 * 1000;
						}
					} else if (startTagName.equals(TAG_TIMEURL) && tmp != null) {
						tmp.timeUrl = xmlPullParser.nextText();
					} else if (startTagName.equals(TAG_VERID) && tmp != null) {
						tmp.verId = xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					WLog.v(tag, "End tag " + xmlPullParser.getName());
					String endTagName = xmlPullParser.getName();
					if (endTagName.equals(TAG_AD)) {
						// An Ad is attached only after its Info has seen an AdList tag; otherwise
						// tmp is kept and not added.
						if (tmp != null && tmpInfo.listAd != null) {
							tmpInfo.listAd.add(tmp);
							tmp = null;
						}
					} else if (endTagName.equals(TAG_INFO)
							&& dstObject.listInfo != null) {
						if (tmpInfo != null) {
							// Inserting at FindElementIndex keeps listInfo sorted by ascending
							// startTime, whatever order the Info blocks appear in the file.
							int index = FindElementIndex(dstObject.listInfo,
									tmpInfo);
							if (index >= 0) {
								dstObject.listInfo.add(index, tmpInfo);
							}
							tmpInfo = null;
						}
					} else if (endTagName.equals(TAG_ROOT)) {

					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new XmlPullParserException(e.toString(), null, e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		return dstObject;
	}

	/**
	 * currentTime is compared directly with the millisecond moretime and lesstime values, so it
	 * must be in milliseconds. Zero, negative or null input gives null, as does input with no
	 * matching ad.
	 */
	public DstObject GetValidADUrlList(int currentTime, DstObject adObj) {
		if (currentTime <= 0 || adObj == null) {
			return null;
		}

		if (adObj.listInfo == null || adObj.listInfo.size() == 0) {
			return null;
		}

		int infoCount = adObj.listInfo.size();
		int timing = currentTime;
		DstObject validObject = null;
		DstInfo validInfo = null;
		boolean validInfoFlag = false;
		for (int i = 0; i < infoCount; ++i) {
			int startTime = adObj.listInfo.get(i).startTime;

			validInfo = null;
			validInfoFlag = false;
			for (int index = 0; adObj.listInfo.get(i).listAd != null && index < adObj.listInfo.get(i).listAd.size(); ++index) {
				DstAd dstAd = adObj.listInfo.get(i).listAd.get(index);
				// Example: currentTime 600000 with moretime 300000 and lesstime 900000 matches;
				// with lesstime -1, any currentTime from 300000 upward matches.
				if ((dstAd.moreTime <= timing && dstAd.lessTime >= timing)
						|| (dstAd.moreTime <= timing && -1 == dstAd.lessTime)) {
					if (null == validInfo) {
						validInfo = new DstInfo();
						validInfo.listAd = new ArrayList<DstAd>();
						validInfoFlag = true;
					}
					// The matched DstAd objects are the same instances held in adObj, not copies.
					validInfo.listAd.add(dstAd);
				}
			}

			if (validInfoFlag) {
				if (null == validObject) {
					validObject = new DstObject();
					validObject.listInfo = new ArrayList<DstInfo>();
				}
				validInfo.startTime = startTime;
				// An Info that starts at or after currentTime is moved to the front with startTime
				// -1; earlier ones keep their start time and order.
				if (startTime >= currentTime) {
					validInfo.startTime = -1;
					validObject.listInfo.add(0, validInfo);
				} else {
					validObject.listInfo.add(validInfo);
				}
			}
		}
		return validObject;
	}

	/**
	 * Returns the insertion index that keeps dstinfo ascending by startTime, or -1 if either
	 * argument is null. It walks from the end of the list. With start times [0, 10000, 20000]:
	 * 25000 gives 3, 15000 gives 2, 10000 gives 2 (after the equal entry), and 0 or -5 gives 0
	 * (before the first entry).
	 */
	private int FindElementIndex(List<DstInfo> dstinfo, DstInfo element) {
		int ret = -1;

		if (dstinfo == null || element == null) {
			return ret;
		}

		int length = dstinfo.size();
		int timingNow = 0;
		int timingNext = 0;

		if (length == 0) {
			ret = 0;
		} else if (1 == length) {
			timingNow = dstinfo.get(0).startTime;
			if (element.startTime >= timingNow) {
				ret = 1;
			} else {
				ret = 0;
			}
		} else {

			for (int index = length - 1; index > 0; --index) {
				timingNow = dstinfo.get(index).startTime;
				timingNext = dstinfo.get(index - 1).startTime;

				if (element.startTime >= timingNow) {
					ret = index + 1;
					break;
				} else if (element.startTime < timingNow
						&& element.startTime > timingNext) {
					ret = index;
					break;
				}

				if (1 == index) {
					ret = 0;
					break;
				}
			}
		}
		return ret;
	}

}

/*
 * Converts an ad-schedule XML file into a second XML file for a cache server, and builds the
 * multisource URL used to start playback. buildXML drives the conversion: buildSrc pulls SourceAd
 * objects out of the root/Ad elements, getDstObject filters and rewrites them into DestInfo/DestAd
 * objects, and buildDst writes those as root/InfoList/Info/AdList/Ad. buildXML stores the user id
 * and the request-source builder in fields, and getDstObject reads them later in the same call, so
 * the instance keeps state from one conversion to the next. buildURL uses no fields and stands
 * apart from the conversion.
 */
package com.arcsoft.cacheserver;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ADXMLBuilder {
    
    private final String LOG_TAG = "ADXMLBuilder";
    /**
     * Each buildXML call overwrites this and mUserId before conversion starts, and getDstObject
     * reads both fields rather than taking them as parameters.
     */
    private BuildRequestSource mRequestSourceBuilder = null;
    private String mUserId = "";
    
    private final String TAG_ROOT = "root";
    private final String TAG_INFOLIST = "InfoList";
    private final String TAG_INFO = "Info";
    private final String TAG_STARTTIME = "StartTime";
    
    private final String TAG_ADLIST = "AdList";
    private final String TAG_AD = "Ad";
    private final String TAG_ID = "ID";
    private final String TAG_VERTYPE = "VerTYPE";
    private final String TAG_VERID = "VerID";
    private final String TAG_VERSRC = "VerSRC";
    private final String TAG_PLACEID = "PlaceID";
    private final String TAG_PVURL = "PvURL";
    private final String TAG_TIMEURL = "TimeURL";
    private final String TAG_PLAYTIME = "PlayTime";
    private final String TAG_MORETIME = "moretime";
    private final String TAG_LESSTIME = "lesstime";
    
    /**
     * Stays null in ads until buildSrc reaches the closing root tag and hands over the collected
     * list.
     */
    class SourceRoot {
        List<SourceAd> ads = null;
    }
    /**
     * Holds the child texts of one Ad element. Every field starts as an empty string, so a missing
     * child tag gives "" rather than null, which getDstObject's equalsIgnoreCase and contains
     * calls depend on.
     */
    class SourceAd {
        String startTime = "";
        String id = "";
        String verType = "";
        String verId = "";
        String verSrc = "";
        String placeId = "";
        String pvUrl = "";
        String timeUrl = "";
        String playTime = "";
        String moreTime = "";
        String lessTime = "";
    }
    
    class DestRoot {
        List<DestInfo> infos = null;
    }
    /**
     * getDstObject puts exactly one DestAd in each DestInfo, so every accepted source ad becomes
     * its own Info element with its own StartTime.
     */
    class DestInfo {
        String startTime = "";
        List<DestAd> ads = null;
    }
    /**
     * buildDst writes these fields in a fixed order: VerSRC, VerID, PlayTime, moretime, lesstime,
     * TimeURL, PvURL.
     */
    class DestAd {
        String verSrc = "";
        String verId = "";
        String playTime = "";
        String moreTime = "";
        String lessTime = "";
        String timeUrl = "";
        String pvUrl = "";
    }
    
    /**
     * Build the multisource url string for playback
     * @param videoPath media path
     * @param adPath ad file path
     * @param duration media duration, could be 0!
     * @param resumeTime resumed position, could be 0!
     * @return built url string, or null if videoPath is empty
     */
    public String buildURL(String videoPath, String adPath, int duration, int resumeTime) {
        String url = null;
        if (TextUtils.isEmpty(videoPath))
            return null;
        
        url = "multisource://mediaurl=" + URLEncoder.encode(videoPath)
                + ";advpath=" + adPath;
        // A zero duration or resume time counts as unknown, so its key is left out of the URL
        // rather than sent as 0.
        if (0 != duration)
            url += ";mediaduration=" + duration;
        if (0 != resumeTime) // resume postion record is valid
            url += ";mediaresumetime="+ resumeTime;
        
        return url;
    }
    
    /**
     * Building xml for cacheserver to parse
     * @param userId user id written into the time urls
     * @param srcPath source xml file path
     * @param dstPath destination xml file path for cacheserver to parse
     * @param playPostion current play postion in milliseconds, added to the start time of ads not at -1 or 0
     * @param keepZero whether to keep ads whose start time is zero
     * @param requestSourceBuilder request source build implement
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void buildXML(String userId, String srcPath, String dstPath, int playPostion, boolean keepZero,
            BuildRequestSource requestSourceBuilder)
            throws XmlPullParserException, IOException {
        FileInputStream srcStream = null;
        FileOutputStream dstStream = null;
        SourceRoot src = null;
        DestRoot dst = null;
        
        // Null paths are rejected before the fields are touched, so the user id and builder from
        // an earlier call stay in place.
        if (null == srcPath || null == dstPath) {
            throw new IllegalArgumentException("Parameters invalid, srcPath: " + srcPath + ", dstPath: "
                    + dstPath);
        }
        
        mRequestSourceBuilder = requestSourceBuilder;
        mUserId = userId;
        
        try {
            srcStream = new FileInputStream(srcPath);
            // buildSrc returns null when no closing root tag was reached. Malformed XML surfaces
            // as XmlPullParserException instead.
            src = buildSrc(srcStream, "utf-8");
            if (null == src) {
                throw new IOException(
                        "Source file parse error, Please check the format of source file!");
            }
            dst = getDstObject(src, playPostion, keepZero);
            if (null == dst) {
                throw new IOException("Get dest format from source file error!");
            }
            // The destination is opened only after parsing and conversion succeed. An earlier
            // failure therefore leaves any existing destination file as it was, because opening it
            // here truncates it.
            dstStream = new FileOutputStream(dstPath);
            buildDst(dstStream, dst, "utf-8");
        } finally {
            if (null != srcStream) {
                srcStream.close();
            }
            if (null != dstStream) {
                dstStream.close();
            }
        }
    }

    /**
     * Returns null only for a null src. A src whose ads list is null gives a DestRoot with null
     * infos, which buildDst writes as an empty root element. Ads are kept in source order.
     */
    private DestRoot getDstObject(SourceRoot src, int playPostion, boolean keepZero) {
        if (null == src) {
            return null;
        }
        
        DestRoot root = new DestRoot();
        if (null != src.ads) {
            root.infos = new ArrayList<ADXMLBuilder.DestInfo>();
            for (SourceAd srcAd : src.ads) {
                // ignore ads at start time zero unless asked to keep them
                if (srcAd.startTime.equalsIgnoreCase("0") && !keepZero) {
                    continue;
                }
                // ignore picture ad
                if (srcAd.verSrc.contains(".jpg")) {
                    continue;
                }
                
                DestInfo destInfo = new DestInfo();
                destInfo.ads = new ArrayList<ADXMLBuilder.DestAd>();

                // start times other than -1 and 0 are offset by the play position
                if (!srcAd.startTime.equalsIgnoreCase("-1")
                        && !srcAd.startTime.equalsIgnoreCase("0")) {
                    destInfo.startTime = String.valueOf(Integer.parseInt(srcAd.startTime)
                            + playPostion / 1000);
                } else {
                    destInfo.startTime = srcAd.startTime;
                }

                DestAd destAd = new DestAd();
                destAd.playTime = srcAd.playTime;
                
                // Without an initialised builder, the source is copied as is and the XML play time
                // is kept.
                if (mRequestSourceBuilder != null && mRequestSourceBuilder.isInited()) {
                    int duration = 0;
                    try {
                        // The XML play time is in seconds and is converted to milliseconds here,
                        // so "15" becomes 15000. A value that fails to parse, such as "15.5", is
                        // passed as 0.
                        duration = Integer.parseInt(srcAd.playTime) * 1000;
                    } catch (Exception e) {}
                	destAd.verSrc = mRequestSourceBuilder.buildRequestSource(srcAd.verId, srcAd.verSrc, duration);
                	
                	// prefer the media play time reported by the server over the one in the xml
                	int serverTime = mRequestSourceBuilder.getMediaDuration(srcAd.verId);
                	if (serverTime > 0) {
                		destAd.playTime = String.valueOf(serverTime / 1000.0);
                	}
                	Log.v(LOG_TAG, "Get duration from server, int: " + serverTime 
                			+ ", string: " + String.valueOf(serverTime / 1000.0));
                }else {
                	destAd.verSrc = srcAd.verSrc;
                }
                
                destAd.moreTime = srcAd.moreTime;
                destAd.lessTime = srcAd.lessTime;
                destAd.verId = srcAd.verId;
                
                // replace old userId in time url with our userId
                String timeUrl = srcAd.timeUrl;
                if (timeUrl != null) {
                    // split drops trailing empty segments, so "a;b;" comes back as "a;b" after the
                    // rejoin below.
                    String[] arrParam = timeUrl.split(";");
                    List<String> list = new ArrayList<String>();
                    
                    // When no userid= exists, it is inserted before the last segment. "h?a=1;b=2"
                    // becomes "h?a=1;userid=U;b=2", and a single segment "x" becomes "userid=U;x".
                    // An empty timeUrl splits to one empty segment and becomes "userid=U;".
                    if (!timeUrl.contains("userid=")) { // add userid to time url
                        if (arrParam.length > 0) {
                            list = new ArrayList<String>(Arrays.asList(arrParam));
                            list.add(list.size()-1, "userid=" + mUserId);
                            list.toString();
                        }
                    } else { // replace old userId with our userId
                        // Only segments that begin with userid= are replaced. A userid= that
                        // appears only inside a segment, as in "h?userid=7;b", still routes here
                        // but is left unchanged.
                        for (int idx = 0; idx < arrParam.length; idx++) {
                            if (arrParam[idx].startsWith("userid=")) {
                                arrParam[idx] = "userid=" + mUserId;
                            }
                        }
                        list = new ArrayList<String>(Arrays.asList(arrParam));
                    }
                    
                    // Rejoins the segments with ";" between each pair and no trailing separator.
                    timeUrl = "";
                    for (int idx = 0; idx < list.size(); idx++) {
                        String value = list.get(idx);
                        timeUrl += value;
                        if (idx < list.size() - 1) {
                            timeUrl += ";";
                        }
                    }
                }

                destAd.timeUrl = timeUrl;
                destAd.pvUrl = srcAd.pvUrl;
                
                destInfo.ads.add(destAd);
                root.infos.add(destInfo);
            }
        }
        return root;
    }

    /**
     * Walks pull-parser events with a small state machine. A root start opens a fresh ads list, an
     * Ad start opens a SourceAd, and each known child tag inside an Ad fills one field. Ad
     * elements seen before any root start are ignored because ads is still null. Child tags are
     * matched by name, case-sensitively, at any depth inside the Ad. The result is the last root
     * that was closed, or null.
     */
    private SourceRoot buildSrc(InputStream is, String encoding) throws XmlPullParserException,
            IOException {
        SourceRoot root = null;
        SourceRoot mRoot = null;
        List<SourceAd> ads = null;
        SourceAd ad = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name, so a prefixed tag such as x:Ad still
        // matches TAG_AD.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, encoding);
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    Log.v(LOG_TAG, "Start document");
                    break;
                case XmlPullParser.END_DOCUMENT:
                    Log.v(LOG_TAG, "End document");
                    break;
                case XmlPullParser.START_TAG:
                    Log.v(LOG_TAG, "Start tag " + parser.getName());
                    String starttag = parser.getName();
                    if (starttag.equals(TAG_ROOT)) {
                        root = new SourceRoot();
                        // A second root start discards any ads collected under an earlier root
                        // that was never closed.
                        ads = new ArrayList<SourceAd>();
                    } else if (starttag.equals(TAG_AD)) {
                        if (null != ads) {
                            ad = new SourceAd();
                        }
                    } else if (starttag.equals(TAG_STARTTIME)) {
                        if (null != ad) {
                            // nextText leaves the parser on this child's END_TAG, so the next() at
                            // the bottom of the loop moves past it, and the END_TAG case never
                            // sees child tags.
                            ad.startTime = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_ID)) {
                        if (null != ad) {
                            ad.id = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_VERTYPE)) {
                        if (null != ad) {
                            ad.verType = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_VERID)) {
                        if (null != ad) {
                            ad.verId = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_VERSRC)) {
                        if (null != ad) {
                            ad.verSrc = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_PLACEID)) {
                        if (null != ad) {
                            ad.placeId = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_PVURL)) {
                        if (null != ad) {
                            ad.pvUrl = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_TIMEURL)) {
                        if (null != ad) {
                            ad.timeUrl = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_PLAYTIME)) {
                        if (null != ad) {
                            ad.playTime = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_MORETIME)) {
                        if (null != ad) {
                            ad.moreTime = parser.nextText();
                        }
                    } else if (starttag.equals(TAG_LESSTIME)) {
                        if (null != ad) {
                            ad.lessTime = parser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Log.v(LOG_TAG, "End tag " + parser.getName());
                    String endtag = parser.getName();
                    if (endtag.equals(TAG_ROOT)) {
                        if (null != root) {
                            root.ads = ads;
                            // root is cleared so that a stray second closing root tag cannot
                            // reassign mRoot.
                            mRoot = root;
                            root = null;
                        }
                    } else if (endtag.equals(TAG_AD)) {
                        // An ad is only added at its closing tag, so an Ad left unclosed at the
                        // end of the input is lost.
                        if (null != ads && null != ad) {
                            ads.add(ad);
                            ad = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return mRoot;
    }
    
    /**
     * Writes an XML declaration with the given encoding and standalone="yes". When root is null,
     * only that declaration is written, with no elements.
     */
    private void buildDst(OutputStream os, DestRoot root, String encoding) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(os, encoding);
        // Turns on line breaks and indentation in the output; this does not change the element
        // content the cache server reads.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.startDocument(encoding, true);
        
        if (null != root) {
            serializer.startTag(null, TAG_ROOT);
            if (null != root.infos) {
                serializer.startTag(null, TAG_INFOLIST);
                for (DestInfo info : root.infos) {
                    serializer.startTag(null, TAG_INFO);
                    serializer.startTag(null, TAG_STARTTIME);
                    serializer.text(info.startTime);
                    serializer.endTag(null, TAG_STARTTIME);
                    if (null != info.ads) {
                        serializer.startTag(null, TAG_ADLIST);
                        for (DestAd ad : info.ads) {
                            serializer.startTag(null, TAG_AD);
                            
                            serializer.startTag(null, TAG_VERSRC);
                            serializer.text(ad.verSrc);
                            serializer.endTag(null, TAG_VERSRC);
                            serializer.startTag(null, TAG_VERID);
                            serializer.text(ad.verId);
                            serializer.endTag(null, TAG_VERID);
                            serializer.startTag(null, TAG_PLAYTIME);
                            serializer.text(ad.playTime);
                            serializer.endTag(null, TAG_PLAYTIME);
                            serializer.startTag(null, TAG_MORETIME);
                            serializer.text(ad.moreTime);
                            serializer.endTag(null, TAG_MORETIME);
                            serializer.startTag(null, TAG_LESSTIME);
                            serializer.text(ad.lessTime);
                            serializer.endTag(null, TAG_LESSTIME);
                            serializer.startTag(null, TAG_TIMEURL);
                            serializer.text(ad.timeUrl);
                            serializer.endTag(null, TAG_TIMEURL);
                            serializer.startTag(null, TAG_PVURL);
                            serializer.text(ad.pvUrl);
                            serializer.endTag(null, TAG_PVURL);
                            
                            serializer.endTag(null, TAG_AD);
                        }
                        serializer.endTag(null, TAG_ADLIST);
                    }
                    serializer.endTag(null, TAG_INFO);
                }
                serializer.endTag(null, TAG_INFOLIST);
            }
            serializer.endTag(null, TAG_ROOT);
        }
        
        serializer.endDocument();
        // Pushes buffered output into os before buildXML closes the stream in its finally block.
        serializer.flush();
    }
}

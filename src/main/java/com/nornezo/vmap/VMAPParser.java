/*
 * Fetches a VMAP document over HTTP and turns it into a VMAPModel tree with a namespace-aware pull
 * parser, then hands the result to a listener. parse only queues the request; the parsing loop
 * runs inside the response callback and ends in onComplete with the model, or onError on a
 * transport or parse failure. The loop keeps one open slot per element kind: a START_TAG creates
 * the object and reads its attributes, a TEXT event fills its content, and the matching END_TAG
 * attaches it to its parent and clears the slot. Anything inside VASTAdData is not parsed but
 * copied out as raw XML by innerXml.
 */
package com.nornezo.vmap;

import com.nornezo.common.WError;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.RequestParams;
import com.nornezo.module.log.WLog;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.AdSource;
import com.nornezo.vmap.model.AdTagURI;
import com.nornezo.vmap.model.CustomAdData;
import com.nornezo.vmap.model.Extension;
import com.nornezo.vmap.model.Extensions;
import com.nornezo.vmap.model.Tracking;
import com.nornezo.vmap.model.TrackingEvent;
import com.nornezo.vmap.model.VASTAdData;
import com.nornezo.vmap.model.VMAPModel;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class VMAPParser {
    private final static String TAG = "VMAPParser";
    /**
     * May be null; every callback below checks it before calling.
     */
    private VMAPParserListener listener;

    public VMAPParser(VMAPParserListener listener) {
        this.listener = listener;
    }

    /**
     * Returns as soon as the request is queued; the model is only available later through the
     * listener.
     */
    public void parse(String url) {
        RequestParams requestParams = new RequestParams(url, null, new RequestParams.RequestListener() {
            @Override
            public boolean onResponse(int errCode, String xml, int httpCode, Object addonObj) {
                // Any error code other than ERROR_NONE skips parsing entirely and xml is never
                // read.
                if (errCode != WError.ERROR_NONE) {
                    WLog.e(TAG, "parse vmap error");
                    if (listener != null)
                        listener.onError();
                } else {
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // With namespace awareness getName returns the local name, so a prefixed
                        // element such as vmap:AdBreak still matches "AdBreak" below.
                        factory.setNamespaceAware(true);
                        XmlPullParser pullParser = factory.newPullParser();
                        pullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");

                        int event = pullParser.getEventType();
                        // Name of the most recently opened element, reset to null at every end
                        // tag, so text is assigned only when it directly follows a start tag.
                        String node = null;
                        // One slot per element kind; the "== null" checks below mean a second
                        // element of the same kind opened before the first closes does not replace
                        // it.
                        VMAPModel vmapModel = null;
                        AdBreak adBreak = null;
                        AdSource adSource = null;
                        AdTagURI adTagURI = null;
                        VASTAdData vastAdData = null;
                        CustomAdData customAdData = null;
                        TrackingEvent trackingEvent = null;
                        Tracking tracking = null;
                        Extensions extensions = null;
                        Extension extension = null;
                        while (event != XmlPullParser.END_DOCUMENT) {
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    // Inside VASTAdData the first child start tag hands over to
                                    // innerXml, which consumes that child and every later sibling
                                    // up to the VASTAdData end tag and replaces any text stored
                                    // before it.
                                    if (vastAdData != null) {
                                        // VASTAdData内嵌的VAST文档原样存为内容，其中的标签不按VMAP解析
                                        vastAdData.setContent(innerXml(pullParser, factory.newSerializer()));
                                        // The parser now sits on the VASTAdData END_TAG; continue
                                        // skips the next() at the bottom so the END_TAG branch
                                        // still sees it and attaches the data.
                                        event = pullParser.getEventType();
                                        continue;
                                    }
                                    node = pullParser.getName();
                                    // Only the first VMAP element creates the model; attributes
                                    // are read with a null namespace, i.e. unprefixed ones.
                                    if ("VMAP".equals(node) && vmapModel == null) {
                                        vmapModel = new VMAPModel();
                                        vmapModel.setVersion(pullParser.getAttributeValue(null, "version"));
                                    }
                                    if ("AdBreak".equals(node) && adBreak == null) {
                                        adBreak = new AdBreak();
                                        // Attribute values are stored as raw strings and are null
                                        // when the attribute is absent.
                                        adBreak.setTimeOffset(pullParser.getAttributeValue(null, "timeOffset"));
                                        adBreak.setBreakType(pullParser.getAttributeValue(null, "breakType"));
                                        adBreak.setBreakId(pullParser.getAttributeValue(null, "breakId"));
                                    }
                                    if ("AdSource".equals(node) && adSource == null) {
                                        adSource = new AdSource();
                                        adSource.setId(pullParser.getAttributeValue(null, "id"));
                                        adSource.setAllowMultipleAds(pullParser.getAttributeValue(null, "allowMultipleAds"));
                                        adSource.setFollowRedirects(pullParser.getAttributeValue(null, "followRedirects"));
                                    }
                                    if ("AdTagURI".equals(node) && adTagURI == null) {
                                        adTagURI = new AdTagURI();
                                        adTagURI.setTemplateType(pullParser.getAttributeValue(null, "templateType"));
                                    }
                                    if ("VASTAdData".equals(node) && vastAdData == null) {
                                        vastAdData = new VASTAdData();
                                    }
                                    if ("CustomAdData".equals(node) && customAdData == null) {
                                        customAdData = new CustomAdData();
                                        customAdData.setTemplateType(pullParser.getAttributeValue(null, "templateType"));
                                    }
                                    if ("TrackingEvent".equals(node) && trackingEvent == null) {
                                        trackingEvent = new TrackingEvent();
                                    }
                                    if ("Tracking".equals(node) && tracking == null) {
                                        tracking = new Tracking();
                                        tracking.setEvent(pullParser.getAttributeValue(null, "event"));
                                    }
                                    if ("Extensions".equals(node) && extensions == null) {
                                        extensions = new Extensions();
                                    }
                                    if ("Extension".equals(node) && extension == null) {
                                        extension = new Extension();
                                        extension.setType(pullParser.getAttributeValue(null, "type"));
                                    }
                                    break;
                                // Each closing tag hands its object to the open parent slot:
                                // AdBreak to the model list, AdSource, TrackingEvent and
                                // Extensions to the AdBreak, AdTagURI, VASTAdData and CustomAdData
                                // to the AdSource, Tracking to the TrackingEvent list, Extension
                                // to Extensions. If that parent slot is null the call throws and
                                // the catch below reports onError.
                                case XmlPullParser.END_TAG:
                                    node = pullParser.getName();
                                    if ("VMAP".equals(node)) {
                                    }
                                    if ("AdBreak".equals(node)) {
                                        // AdBreak and Tracking are the only kinds that accumulate
                                        // in lists; the other set* calls replace, so with two
                                        // AdTagURI elements in one AdSource only the second is
                                        // kept.
                                        vmapModel.getAdBreaks().add(adBreak);
                                        adBreak = null;
                                    }
                                    if ("AdSource".equals(node)) {
                                        adBreak.setAdSource(adSource);
                                        adSource = null;
                                    }
                                    if ("AdTagURI".equals(node)) {
                                        adSource.setAdTagURIs(adTagURI);
                                        adTagURI = null;
                                    }
                                    if ("VASTAdData".equals(node)) {
                                        adSource.setVastAdData(vastAdData);
                                        vastAdData = null;
                                    }
                                    if ("CustomAdData".equals(node)) {
                                        adSource.setCustomAdData(customAdData);
                                        customAdData = null;
                                    }
                                    if ("TrackingEvent".equals(node)) {
                                        adBreak.setTrackingEvent(trackingEvent);
                                        trackingEvent = null;
                                    }
                                    if ("Tracking".equals(node)) {
                                        trackingEvent.getTrackings().add(tracking);
                                        tracking = null;
                                    }
                                    if ("Extensions".equals(node)) {
                                        adBreak.setExtensions(extensions);
                                        extensions = null;
                                    }
                                    if ("Extension".equals(node)) {
                                        extensions.setExtension(extension);
                                        extension = null;
                                    }
                                    // Clearing node here keeps whitespace between a child's end
                                    // tag and its parent's end tag from being taken as the child's
                                    // content.
                                    node = null;
                                    break;
                                // Only five leaf elements take text content; text under any other
                                // element is dropped, and a later TEXT event for the same element
                                // overwrites the earlier one.
                                case XmlPullParser.TEXT:
                                    if ("VASTAdData".equals(node)) {
                                        vastAdData.setContent(pullParser.getText());
                                    }
                                    if ("CustomAdData".equals(node)) {
                                        customAdData.setContent(pullParser.getText());
                                    }
                                    if ("AdTagURI".equals(node)) {
                                        adTagURI.setContent(pullParser.getText());
                                    }
                                    if ("Extension".equals(node)) {
                                        extension.setContent(pullParser.getText());
                                    }
                                    if ("Tracking".equals(node)) {
                                        tracking.setContent(pullParser.getText());
                                    }
                                    break;
                            }
                            event = pullParser.next();
                        }
                        // vmapModel is still null here when the document contains no VMAP element,
                        // and onComplete then receives null.
                        if (listener != null) {
                            listener.onComplete(vmapModel);
                        }
                    } catch (Exception e) {
                        WLog.e(TAG, "parse vmap error");
                        e.printStackTrace();
                        if (listener != null)
                            listener.onError();
                    }
                }
                return true;
            }
        });
        // The request runs through the shared HttpRequestModule instance, which later invokes the
        // callback above.
        HttpRequestModule.getInstance().addTask(requestParams);
    }

    // 从当前标签起写出到外层标签结束为止的XML，停在外层的END_TAG上
    private static String innerXml(XmlPullParser parser, XmlSerializer serializer) throws Exception {
        // No startDocument call is made, so the result is a bare fragment with no XML declaration.
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        // At an END_TAG getDepth equals the depth of the element being closed, so the loop ends
        // exactly on the enclosing element's end tag, which is not written. Example: VASTAdData at
        // depth 2, child VAST at depth 3 gives a limit of 2; the end of VAST at depth 3 is
        // written, the end of VASTAdData at depth 2 stops the loop.
        int depth = parser.getDepth() - 1;
        for (int event = parser.getEventType(); event != XmlPullParser.END_TAG || parser.getDepth() > depth; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                serializer.startTag(parser.getNamespace(), parser.getName());
                // Attributes are copied with their namespaces in their original order.
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    serializer.attribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
            } else if (event == XmlPullParser.END_TAG) {
                serializer.endTag(parser.getNamespace(), parser.getName());
            } else {
                // Inside an element next() otherwise yields only TEXT, whose characters are
                // escaped again by the serializer.
                serializer.text(parser.getText());
            }
        }
        // Flushing pushes any buffered output into the StringWriter before it is read.
        serializer.flush();
        return out.toString();
    }

}

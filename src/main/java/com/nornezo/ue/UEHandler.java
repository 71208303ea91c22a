/*
 * Builds a UEModel from an XML document through SAX callbacks. startDocument creates a fresh model
 * and stack. startElement pushes a new ad for each Ad tag and clears the text buffer, and
 * characters fills that buffer. endElement copies the buffer into a field of the ad on top of the
 * stack or, on a closing Ad, moves that ad into the list. Tag names match case-insensitively, and
 * getUeModel returns null until a document has started.
 */
package com.nornezo.ue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UEHandler extends DefaultHandler {

	private static final String TAG = "ueHandler";

	private static final List<String> MEDIA_TYPE = Arrays.asList(
			"application/octet-stream",
			"video/mp4", "image/png", "image/jpeg"); // mp4/png/jpg

	private UEModel ueModel = null;
	private Stack<UEImageAdModal> adModels;
	/**
	 * Text seen since the most recent start tag; SAX may deliver one text node in several
	 * characters calls, so the pieces are appended.
	 */
	private StringBuilder content = new StringBuilder();

	public UEModel getUeModel() {
		return ueModel;
	}

	public UEHandler() {
		super();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		content.append(new String(ch, start, length));
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(TAG, "end document");
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		// Each new document replaces the model, so a reused handler never mixes ads from two
		// parses.
		ueModel = new UEModel();
		ueModel.adList = new ArrayList<UEImageAdModal>();
		adModels = new Stack<UEImageAdModal>();

		super.startDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (qName.equalsIgnoreCase("Ad")) {
			Log.d(TAG, "endElement end: ");
			// Nested Ad elements each get their own model; the inner one closes first and is added
			// to the list before the outer one.
			UEImageAdModal adModel = adModels.pop();
			ueModel.adList.add(adModel);
		} else if (qName.equalsIgnoreCase("ID")) {
			// A field tag outside any Ad finds an empty stack, and peek throws
			// EmptyStackException.
			UEImageAdModal adModel = adModels.peek();
			adModel.ID = content.toString();
		} else if (qName.equalsIgnoreCase("VerID")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.VerID = content.toString();
		} else if (qName.equalsIgnoreCase("VerSRC")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.VerSRC = content.toString();
		} else if (qName.equalsIgnoreCase("Width")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.width = content.toString();
		} else if (qName.equalsIgnoreCase("Height")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.height = content.toString();
		} else if (qName.equalsIgnoreCase("PvURL")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.pvurl = content.toString();
		} else if (qName.equalsIgnoreCase("PVURLA")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.pvurla = content.toString();
		} else if (qName.equalsIgnoreCase("PVURLB")) {
			UEImageAdModal adModel = adModels.peek();
			adModel.pvurlb = content.toString();
		} else if (qName.equalsIgnoreCase("PlayTime")) {
			UEImageAdModal adModel = adModels.peek();
			// Only PlayTime is trimmed and converted: " 15 " gives 15 and blank text gives 0,
			// while non-numeric text makes parseInt throw NumberFormatException out of endElement.
			if (content.toString() != null
					&& !content.toString().trim().isEmpty()) {
				adModel.PlayTime = Integer.parseInt(content.toString().trim());
			} else {
				adModel.PlayTime = 0;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("Ad")) {
			Log.d(TAG, "startElement start: ");

			UEImageAdModal data = new UEImageAdModal();
			adModels.push(data);
		}
		content.delete(0, content.length());
		super.startElement(uri, localName, qName, attributes);
	}

}

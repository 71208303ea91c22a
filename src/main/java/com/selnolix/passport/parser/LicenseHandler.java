/*
 * SAX handler that pulls a license string from a verification reply: character data collects in a
 * buffer, each closing tag takes and clears it, a 'successful' element reading 'yes' unlocks
 * capture, and in LICENSE_MODE a later 'license' element's text becomes the result of getLicense.
 */
package com.selnolix.passport.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * License handler to parse verify result
 * 
 */
public class LicenseHandler extends DefaultHandler {
  public static final int LICENSE_MODE = 1;

  // parse mode
  private int	mode;

  // contents
  private StringBuffer buffer;
  /**
   * Once true it stays true for the rest of the document.
   */
  private boolean successful;
  private String license;

  /**
   * Construction method
   * 
   * @param mode
   *          The parse mode
   */
  public LicenseHandler(int mode) {
    super();
    this.mode = mode;
    buffer = new StringBuffer();
    successful = false;
    license = null;
  }

  @Override
  public void startDocument() throws SAXException {
    // Resets results so a reused handler does not report a previous parse's license.
    successful = false;
    license = null;
  }

  @Override
  public void endDocument() throws SAXException {
    // Nothing to do
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    // Nothing to do
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    // The buffer holds all text since the previous closing tag, including whitespace before this
    // element's opening tag, so 'yes' must appear without surrounding spaces.
    String content = buffer.toString();
    buffer.delete(0, buffer.length());

    if (localName.equals("successful")) {
      if (content.equalsIgnoreCase("yes")) {
        successful = true;
      }
    } else if (successful == true) {
      switch (mode) {
      case LICENSE_MODE:
        if (localName.equals("license")) {
          license = content;
        }
        break;
      }
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    buffer.append(ch, start, length);
  }

  /**
   * Get license
   * 
   * @return The license string, null means no license found
   */
  public String getLicense() {
    return license;
  }
}

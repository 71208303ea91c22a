/*
 * Feeds small XML answers to a LicenseHandler in LICENSE_MODE through a namespace-aware SAX
 * parser, then reads the license it collected.
 */
package com.selnolix.passport.parser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class LicenseHandlerTest {

	private static String parse(String xml) throws Exception {
		LicenseHandler h = new LicenseHandler(LicenseHandler.LICENSE_MODE);
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("utf-8")), h);
		return h.getLicense();
	}

	/** 校验应答：successful 为 yes 时才取其后的 license */
	@Test
	public void licenseOnlyFromSuccessfulAnswer() throws Exception {
		// YES in capitals is accepted, so the successful check ignores case.
		assertEquals("A1B2C3", parse("<result><successful>YES</successful><license>A1B2C3</license></result>"));
		assertNull(parse("<result><successful>no</successful><license>A1B2C3</license></result>"));
		// The order matters: a license that comes before successful gives null even when
		// successful is yes.
		assertNull(parse("<result><license>A1B2C3</license><successful>yes</successful></result>"));
		// A successful answer with no license element gives null.
		assertNull(parse("<result><successful>yes</successful></result>"));
	}
}

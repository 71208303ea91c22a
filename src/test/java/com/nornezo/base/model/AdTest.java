/*
 * Checks Ad and AdVideoData. Ad turns an ad config JSON into per-slot URLs, placing a parameter
 * block before the last '/'. It refills that block from a map and saves and reads itself as
 * adv.dat in the app's files directory. AdVideoData parses the ad XML list into Ad entries and
 * keeps the raw text. Both reject input they cannot parse with DataFetchException.
 */
package com.nornezo.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornezo.module.datafetch.DataFetchException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	static final String PARAMS = "userid=;columnid=;programid=;featureid=;PPV=;stateTV=;rate=;";

	@Test
	public void injectsParamsAndIsCachedInTheAppsFiles() throws Exception {
		Ad ad = new Ad();
		ad.createFromResponse("{\"adUrls\":{\"boot\":\"http://ad.example/boot/?s=1\",\"play_stop_xml\":\"http://ad.example/stop/?s=2\"},"
				+ "\"adVideo\":{\"ad_video1_xml\":\"http://ad.example/video/?s=3\"}}");
		// Config keys map to accessors: ad_video1_xml to getAd_video1, play_stop_xml to
		// getPlay_stop, and boot to getUrlbykey("boot_xml").
		assertEquals("http://ad.example/video" + PARAMS + "/?s=3", ad.getAd_video1());
		assertEquals("http://ad.example/stop" + PARAMS + "/?s=2", ad.getPlay_stop());

		Map<String, String> param = new HashMap<String, String>();
		param.put("userid", "tv1");
		param.put("programid", "p9");
		param.put("columnid", "c3");
		param.put("pay", "1");
		ad.updateParam(param);
		// Only keys in the block are filled, in the block's order, not the map's; pay is not a key
		// and is left out.
		assertEquals("http://ad.example/videouserid=tv1;columnid=c3;programid=p9;featureid=;PPV=;stateTV=;rate=;/?s=3", ad.getAd_video1());
		assertEquals("http://ad.example/bootuserid=tv1;columnid=c3;programid=p9;featureid=;PPV=;stateTV=;rate=;/?s=1", ad.getUrlbykey("boot_xml"));
		// 再次更新时替换已有的值
		param.clear();
		param.put("userid", "tv2");
		ad.updateParam(param);
		// A later update replaces userid and keeps the columnid set earlier.
		assertTrue(ad.getAd_video1().contains("/videouserid=tv2;columnid=c3;"));

		Context c = RuntimeEnvironment.getApplication();
		// Nothing has been saved yet, so readAd gives null.
		assertNull(Ad.readAd(c));
		ad.saveAd(c);
		assertTrue(new File(c.getFilesDir(), "adv.dat").isFile());
		assertEquals(ad.getAd_video1(), Ad.readAd(c).getAd_video1());
	}

	@Test
	public void configWithoutAdVideoKeepsItsPictureAds() throws Exception {
		Ad ad = new Ad();
		ad.createFromResponse("{\"adUrls\":{\"boot\":\"http://ad.example/boot/?s=1\"}}");
		assertEquals("http://ad.example/boot" + PARAMS + "/?s=1", ad.getUrlbykey("boot_xml"));
		// A config without adVideo leaves the video URL null but keeps the picture URLs.
		assertNull(ad.getAd_video1());
	}

	@Test(expected = DataFetchException.class)
	public void refusesConfigThatIsNoJson() throws Exception {
		new Ad().createFromResponse("<html>502</html>");
	}

	@Test
	public void parsesVideoAdXml() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n <AdList>\n  <Ad>\n   <StartTime>0</StartTime>\n   <ID>11</ID>\n"
				+ "   <VerTYPE>video</VerTYPE>\n   <VerID>v11</VerID>\n   <VerSRC> http://ad.example/a.mp4 </VerSRC>\n   <PlayTime>15</PlayTime>\n"
				+ "   <PvURL></PvURL>\n  </Ad>\n  <Ad><StartTime>-1</StartTime><ID>12</ID><VerTYPE>pic</VerTYPE><VerSRC>http://ad.example/b.jpg</VerSRC>"
				+ "<PlayTime>5</PlayTime><moretime>1</moretime><PVURLA>http://stats.example/a</PVURLA></Ad>\n </AdList>\n</root>";
		AdVideoData data = new AdVideoData();
		data.createFromResponse(xml);
		// getContent keeps the XML exactly as given.
		assertEquals(xml, data.getContent());
		assertEquals(2, data.getAdList().size());
		AdVideoData.Ad a = data.getAdList().get(0);
		// The spaces around VerSRC are trimmed.
		assertEquals("0|11|video|v11|http://ad.example/a.mp4|15", a.StartTime + "|" + a.ID + "|" + a.VerTYPE + "|" + a.VerID + "|" + a.VerSRC + "|" + a.PlayTime);
		AdVideoData.Ad b = data.getAdList().get(1);
		// A tag missing from an Ad leaves its field null, as VerID shows; the PVURLA tag fills
		// PvURLA.
		assertEquals("-1|pic|5|1|http://stats.example/a|null", b.StartTime + "|" + b.VerTYPE + "|" + b.PlayTime + "|" + b.moretime + "|" + b.PvURLA + "|" + b.VerID);
	}

	@Test(expected = DataFetchException.class)
	public void refusesBrokenVideoAdXml() throws Exception {
		new AdVideoData().createFromResponse("<root><AdList><Ad><StartTime>0</Start");
	}
}

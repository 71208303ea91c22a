/*
 * Writes a full ShareItem and an empty one into a single Parcel, reads both back in order, then
 * reads the first one's fields again through readFromParcel.
 */
package com.selnolix.passport.service;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.os.Parcel;

@RunWith(RobolectricTestRunner.class)
public class ShareItemTest {

	@Test
	public void parcelRoundTrip() {
		Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		Parcel p = Parcel.obtain();
		p.writeParcelable(new ShareItem("标题", "summary", icon), 0);
		p.writeParcelable(new ShareItem(), 0);
		// The parcel is rewound before reading; items come back in the order they were written.
		p.setDataPosition(0);
		ShareItem a = p.readParcelable(ShareItem.class.getClassLoader());
		ShareItem b = p.readParcelable(ShareItem.class.getClassLoader());
		assertEquals("标题", a.getTitle());
		assertEquals("summary", a.getSummary());
		assertEquals(4, a.getIcon().getWidth());
		assertEquals(3, a.getIcon().getHeight());
		assertNull(b.getTitle());
		assertNull(b.getIcon());

		p.setDataPosition(0);
		// writeParcelable puts the class name ahead of the item's own fields, so it is skipped
		// here and readFromParcel starts at the fields themselves.
		p.readString();
		ShareItem c = new ShareItem();
		c.readFromParcel(p);
		assertEquals("summary", c.getSummary());
		p.recycle();
	}
}

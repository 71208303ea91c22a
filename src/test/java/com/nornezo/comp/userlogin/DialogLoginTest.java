/*
 * Checks that DialogLogin loads its URL into the given WasuWebView and registers the WR,
 * WR_UserCenter and WR_Term JavaScript interfaces. It also checks that a closePage call through
 * either of the last two hides the dialog and leaves the activity running.
 */
package com.nornezo.comp.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nornezo.comp.wasuwebview.WR;
import com.nornezo.comp.wasuwebview.WR_Term;
import com.nornezo.comp.wasuwebview.WR_UserCenter;
import com.nornezo.comp.wasuwebview.WasuWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DialogLoginTest {

	@Test
	public void loginPageOpensInTheDialogAndItsClosePageClosesTheDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WasuWebView webView = new WasuWebView(activity);
		DialogLogin dialog = new DialogLogin(activity, webView, "http://uc.example/login");
		ShadowWebView web = shadowOf(webView);

		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("http://uc.example/login", web.getLastLoadedUrl());
		// Only WR is type-checked here. The casts below fail if the other two interfaces are
		// missing or of another type.
		assertTrue(web.getJavascriptInterface("WR") instanceof WR);

		((WR_UserCenter) web.getJavascriptInterface("WR_UserCenter")).closePage();
		// Draining the main looper lets any work closePage posted run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("about:blank", web.getLastLoadedUrl());
		// Closing the page ends only the dialog, never the hosting activity.
		assertFalse(activity.isFinishing());

		// 再次打开，这次页面通过 WR_Term 关闭
		dialog.show();
		// Showing again loads the login URL afresh after the earlier about:blank.
		assertEquals("http://uc.example/login", web.getLastLoadedUrl());
		((WR_Term) web.getJavascriptInterface("WR_Term")).closePage();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
}

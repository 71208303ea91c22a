/*
 * Robolectric tests that build two widgets inside a real Activity and inspect them by walking the
 * whole view tree. collect and allOf flatten a view and all its descendants, depth first, so
 * assertions can find buttons, spinners and text at any depth of nesting. The first test shows an
 * ActionSheet, reads the buttons of its popup in tree order and clicks one option. The second test
 * checks the spinner, text and child count of a LoadingView.
 */
package android.taobao.windvane.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * Each view is added before its children, so the list follows layout order; the button-order
	 * assertion depends on this.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void actionSheetShowsItsOptionsAndReportsTheChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		final List<String> chosen = new ArrayList<String>();
		// The listener is created before the sheet exists, so it reaches the sheet through this
		// one-element array, which is filled right after.
		final ActionSheet[] sheet = new ActionSheet[1];
		sheet[0] = new ActionSheet(activity, root, "分享到", new String[] {"微信", "微博"}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen.add(String.valueOf(v.getTag()));
				sheet[0].dismiss();
			}
		});
		sheet[0].show();

		// Robolectric records shown popups on the application's shadow, and the latest one is the
		// sheet just shown.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<String> texts = new ArrayList<String>();
		Button weibo = null;
		for (View v : allOf(popup.getContentView())) {
			if (v instanceof Button) {
				texts.add(((Button) v).getText().toString());
				if ("微博".contentEquals(((Button) v).getText())) weibo = (Button) v;
			}
		}
		// The title and cancel entries are Buttons too, so four texts are collected in tree order:
		// the title, the two options and cancel.
		assertEquals("[分享到, 微信, 微博, 取消]", texts.toString());
		// The click runs the listener, which records the button's tag and dismisses the sheet; the
		// expected tag is the option's own text.
		weibo.performClick();
		assertEquals("[微博]", chosen.toString());
		assertFalse(popup.isShowing());
	}

	private static List<View> allOf(View v) {
		List<View> out = new ArrayList<View>();
		collect(v, out);
		return out;
	}

	@Test
	public void loadingViewShowsASpinnerWithItsText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingView loading = new LoadingView(activity);
		activity.setContentView(loading);
		assertTrue(loading.isShown());
		boolean progress = false;
		String text = null;
		for (View v : allOf(loading)) {
			progress |= v instanceof ProgressBar;
			if (v instanceof TextView) text = ((TextView) v).getText().toString();
		}
		assertTrue(progress);
		assertEquals("正在加载", text);
		assertEquals(3, loading.getChildCount());
	}
}

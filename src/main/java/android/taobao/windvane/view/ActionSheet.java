/*
 * Shows a bottom sheet of option buttons inside a full-screen PopupWindow with a translucent
 * backdrop. The constructor must call buildContent before initPopup, because initPopup installs
 * rootLayout as the content view. It then prepares the slide-up animation that show() plays on the
 * panel. The option buttons and the cancel button share one click listener: each option carries
 * its text as a tag, while the cancel button has no tag. A touch released above the panel is
 * turned into a click on the cancel button. The sheet never dismisses itself, so the listener has
 * to call dismiss().
 */
package android.taobao.windvane.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Action sheet, which allows ad-hoc action showing in popup window
 */
public class ActionSheet {

	/**
	 * Context
	 */
	private Context context;
	/**
	 * Anchor, which is just a place-holder to locate popup window
	 */
	private View anchor;
	/**
	 * Popup window instance
	 */
	private PopupWindow popupWindow;
	/**
	 * Root layout
	 */
	private FrameLayout rootLayout;
	/**
	 * Panel layout, which makes it possible for easy rendering
	 */
	private LinearLayout panel;
	/**
	 * Animation
	 */
	private Animation slideAnimation;

	/**
	 * Builds the sheet without a title row.
	 */
	public ActionSheet(Context context, View anchor, String[] options, View.OnClickListener clickListener) {
		this(context, anchor, null, options, clickListener);
	}

	public ActionSheet(Context context, View anchor, String title, String[] options, View.OnClickListener clickListener) {
		this.context = context;
		this.anchor = anchor;

		buildContent(title, options, clickListener);
		initPopup();
		// The y offset runs from 1.0 to 0.0 of the panel's own height, so over 250 ms the panel
		// slides up from fully below its resting place.
		slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slideAnimation.setDuration(250);
	}

	/**
	 * Show PopupWindow aligned 'Bottom-Center' on the anchor view
	 */
	public void show() {
		try {
			// The popup fills the screen, so the anchor mostly supplies the window to attach to.
			// Any exception from showing is printed and swallowed, so the sheet may simply not
			// appear.
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			panel.startAnimation(slideAnimation);
			popupWindow.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismiss the popup window
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Initialize the popup window
	 */
	private void initPopup() {
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(rootLayout);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 0x7f000000 is black at about half opacity. Because the window is MATCH_PARENT in both
		// directions, this backdrop dims the whole screen behind the panel.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
		fixScrollListener(popupWindow);
	}


	/**
	 * Build the content view in PopupWindow
	 */
	private void buildContent(String title, String[] options, View.OnClickListener clickListener) {
		rootLayout = new FrameLayout(context);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams flp =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the panel to the bottom of the full-screen root, leaving the area
		// above it for outside touches.
		flp.gravity = Gravity.BOTTOM;
		panel.setLayoutParams(flp);
		panel.setBackgroundColor(Color.GRAY);

		LinearLayout.LayoutParams llp =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title is a Button with no listener, so it does nothing on tap. It is followed by a
		// 4-pixel spacer; these heights are raw pixels, not dp.
		if (!TextUtils.isEmpty(title)) {
			// Configure the title
			Button abutton = new Button(context);
			abutton.setText(title);
			abutton.setBackgroundColor(0xfff5f5f5);
			abutton.setTextColor(Color.GRAY);
			abutton.setLayoutParams(llp);
			panel.addView(abutton);

			TextView atv = new TextView(context);
			atv.setHeight(4);
			panel.addView(atv);
		}

		// Configure the widgets
		if (options != null) {
			for (String opt : options) {
				Button button = new Button(context);
				button.setText(opt);
				// The tag lets the shared listener tell which option was pressed. The cancel
				// button gets no tag, so its tag is null.
				button.setTag(opt);
				button.setBackgroundColor(0xfff5f5f5);
				button.setTextColor(Color.BLACK);
				button.setLayoutParams(llp);
				button.setOnClickListener(clickListener);
				panel.addView(button);

				TextView tv = new TextView(context);
				tv.setHeight(2);
				panel.addView(tv);
			}
		}

		final Button cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setBackgroundColor(0xfff5f5f5);
		cancelButton.setTextColor(Color.GRAY);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.topMargin = 4;
		cancelButton.setLayoutParams(llp);
		panel.addView(cancelButton);

		rootLayout.addView(panel);

		// Cancel uses the same listener as the options, so the listener must handle both cases,
		// including closing the sheet.
		cancelButton.setOnClickListener(clickListener);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击界面其它区域隐藏ActionSheet
				int top = panel.getTop();
				// The event comes from rootLayout, and the panel's top is measured in rootLayout's
				// coordinates, so y < top means the touch lies above the panel. Touches on the
				// panel's buttons are taken by the buttons and never reach here.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						cancelButton.performClick();
					}
				}
				// Returning true for every event, including ACTION_DOWN, is what makes the later
				// ACTION_UP reach this listener.
				return true;
			}
		});
	}

	/**
	 * Before API 14, wraps the PopupWindow's scroll listener so that it is
	 * skipped once the anchor view is no longer available.
	 */
	private void fixScrollListener(final PopupWindow popup) {
		// Runs only below API 14. Through reflection it wraps the popup's private scroll listener
		// so the original runs only while the weakly held anchor still exists. If any reflective
		// step fails, the error is printed and the original listener stays in place.
		if (Build.VERSION.SDK_INT < 14) {
			try {
				final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
				anchorField.setAccessible(true);

				Field onScrollChangedListener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
				onScrollChangedListener.setAccessible(true);
				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) onScrollChangedListener.get(popup);

				onScrollChangedListener.set(popup, new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							// The popup keeps its anchor in a WeakReference; once that reference
							// is cleared, the original listener is skipped.
							WeakReference<View> mAnchor = (WeakReference<View>) anchorField.get(popup);
							if (mAnchor == null || mAnchor.get() == null) {
								return;
							}

							originalListener.onScrollChanged();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

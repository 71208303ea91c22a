/*
 * Builds a centered loading indicator entirely in code: a 120 dp rounded, translucent dark-gray
 * square, a ProgressBar placed inside its upper part, and a white label below the bar. All three
 * constructors call initViews, so the children are added once whichever constructor is used. The
 * fixed ids let RelativeLayout rules place later children relative to earlier ones.
 */
package android.taobao.windvane.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView extends RelativeLayout {

	/**
	 * These ids only need to be distinct within this layout, because ALIGN_TOP and BELOW look them
	 * up among this view's own children.
	 */
	private static final int SPINNER_ID = 101;
	private static final int PROGRESS_BAR_ID = 102;
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public LoadingView(Context context) {
		super(context);
		initViews(context);
	}

	@TargetApi(16)
	private void initViews(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are dp multiplied by density. At density 2, the corner radius is 40 px and the
		// square is 240 × 240 px.
		float backgroundRadius = 20 * density;

		//半透明灰色背景
		View spinner = new View(context);
		spinner.setId(SPINNER_ID);
		GradientDrawable spinnerBackground = new GradientDrawable();
		spinnerBackground.setCornerRadius(backgroundRadius);
		spinnerBackground.setColor(Color.DKGRAY);
		// An alpha of 150 out of 255 makes the square about 59 % opaque.
		spinnerBackground.setAlpha(150);
		// setBackground only exists from API 16, so older devices use setBackgroundDrawable.
		// @TargetApi keeps lint from flagging the newer call.
		if (Build.VERSION.SDK_INT >= 16) {
			spinner.setBackground(spinnerBackground);
		} else {
			spinner.setBackgroundDrawable(spinnerBackground);
		}
		LayoutParams spinnerParams = new LayoutParams((int) (120 * density), (int) (120 * density));
		spinnerParams.addRule(CENTER_IN_PARENT);
		addView(spinner, spinnerParams);

		//ProgrssBar
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(PROGRESS_BAR_ID);
		LayoutParams progressBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(CENTER_HORIZONTAL);
		progressBarParams.addRule(ALIGN_TOP, SPINNER_ID);
		// The margin is 10 raw pixels plus 20 dp. At density 2, the bar starts 50 px below the top
		// of the square.
		progressBarParams.topMargin = 10 + (int) (20 * density);
		addView(progressBar, progressBarParams);

		//text
		TextView title = new TextView(context);
		title.setText("正在加载");
		title.setTextColor(Color.WHITE);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_HORIZONTAL);
		// The label is positioned relative to the bar, not the square, so a large font can push it
		// past the square's lower edge.
		titleParams.addRule(BELOW, PROGRESS_BAR_ID);
		addView(title, titleParams);
	}
}

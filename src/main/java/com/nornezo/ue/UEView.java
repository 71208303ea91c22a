/*
 * Shows one ad slot, either a rotating set of image ads parsed from an XML response or a sequence
 * of image/video ads taken from a given list, and forwards lifecycle events to the outer
 * AdViewListener. Image mode resolves a URL for the slot position, has UeParser fetch and parse
 * it, and gets the model back in onComplete; video mode sums the list's play times and starts
 * playAd at once. Players report back through the UEPlayerListener callbacks, which send
 * impression and completion requests, update the countdown and move playIndex forward. Window
 * detach and destroyAd release the player, the statistics object and any pending handler posts.
 */
package com.nornezo.ue;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.vast.Statistics;

import java.util.List;

public class UEView extends AdView implements AdViewListener, UEParserListener, UEPlayerListener {

	private static final String TAG = "UEView";

	private UEPlayer player;
	private int position;
	private Context context;
	private String url;
	private int resid = 0;

	private TextView countDownTextView;
	private ImageView closeButtonImageView;

	private SurfaceView surfaceView;

	private Statistics statistics;

	private ADComp ueAD;
	private AdConfig adConfig;
	private AdViewListener listener;

	private AdConfig.UEAdType type;

	// the count of vast ad
	private int adSize = 0;
	private int vedioadSize = 0;
	/**
	 * Play length in seconds of the ad now showing; -1 means not read yet, so playAd seeds it from
	 * the first playable ad.
	 */
	private int lastAdlen = -1;

	private boolean shouldFinish;
	private int initWidth;
	private int initHeight;

	// the index of vast ad to play
	private int playIndex = 0;

	private Handler handler = null;

	private boolean isDestroy = false;
	private boolean isShow = false;
	/**
	 * Total remaining countdown in milliseconds; playAd subtracts each finished ad's length before
	 * the next one starts.
	 */
	private int Adtime = 0;

	private UEModel ueModel;
	private List<AdVideoData.Ad> adVedioList;

	private boolean isloop;

	public UEView(Context context) {
		super(context);
	}

	public UEView(Context context, ADComp adComps, AdConfig adConfig,
			int position, int resid, boolean isloop, AdViewListener listener) {
		super(context);
		this.context = context;
		this.ueAD = adComps;
		this.resid = resid;
		this.listener = listener;
		this.adConfig = adConfig;
		this.position = position;
		this.isloop = isloop;
		statistics = new Statistics(context);
		statistics.setTvid(AuthSDK.getInstance().getValue("tvid"));
		statistics.setDra(adConfig.getParams().get("ccName"),
				adConfig.getParams().get("cName"));
		type = AdConfig.UEAdType.IMAGE;
		// Sets url either at once or later from an async fetch callback; in the async case url is
		// still null here, so initImageAd returns and the callback calls it again.
		getUEAdUrlbyPosition(position);
		initImageAd();
	}

	public UEView(Context context, List<AdVideoData.Ad> adVedioList,
			boolean shouldFinish, AdConfig adConfig,
			AdViewListener listener)

	{
		super(context);
		this.context = context;
		this.adVedioList = adVedioList;
		this.shouldFinish = shouldFinish;
		this.adConfig = adConfig;
		this.listener = listener;
		statistics = new Statistics(context);
		statistics.setDra(adConfig.getParams().get("ccName"),
				adConfig.getParams().get("cName"));
		statistics.setTvid(AuthSDK.getInstance().getValue("tvid"));
		type = AdConfig.UEAdType.VEDIO;
		initVedioAd();
	}

	private void initImageAd() {
		if (type != AdConfig.UEAdType.IMAGE)
			return;

		if (url == null) {
			return;
		}
		UeParser parser = new UeParser(this);
		parser.parse(url);
	}

	/**
	 * 初始化视频广告
	 */
	private void initVedioAd() {
		Log.d(TAG, "initVedioAd()");

		if (playIndex >= adVedioList.size())
			return;
		// Counts only non-null ads whose PlayTime parses, so vedioadSize can be smaller than the
		// list size, and unparsable entries add nothing to Adtime. Example: PlayTimes "15", "10"
		// and "x" give vedioadSize 2 and Adtime 25 seconds, which becomes 25000 ms below.
		int i = 0;
		for (AdVideoData.Ad item:adVedioList) {
			try {
				if(item!=null) {
					int t = Integer.parseInt(item.PlayTime);
					i++;
					Adtime += t;
				}
			} catch (Exception e) {

			}
		}
		vedioadSize = i;

		Adtime = Adtime * 1000;
		Log.i(TAG, "initVedioAd() vedioadSize" + vedioadSize);

		playAd();
	}

	/**
	 * 视频播放
	 */
	private void createVideoPlayer(String url, int width, int height) {
		surfaceView = new SurfaceView(context);
		player = new UEVedioPlayer(surfaceView, this, url, width, height);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The SurfaceView fills this view and is added before the countdown, which createCountdown
		// later adds on top.
		this.addView(surfaceView, params);
	}

	@Override
	public void AdLoaded() {
		if (listener != null) {
			listener.AdLoaded();
		}
	}

	@Override
	public void AdStarted() {
		if (listener != null) {
			listener.AdStarted();
		}
	}

	@Override
	public void AdStopped() {
		if (listener != null) {
			listener.AdStopped();
		}
	}

	@Override
	public void AdSkipped() {
		if (listener != null) {
			listener.AdSkipped();
		}
	}

	@Override
	public void AdError() {
		if (listener != null) {
			listener.AdError();
		}
	}

	@Override
	public void AdClickThru(String URLA, String PvURL, Boolean blVerArt) {
		if (listener != null) {
			listener.AdClickThru(URLA, PvURL, blVerArt);
		}
	}

	@Override
	public void AdUserClose() {
		if (listener != null) {
			listener.AdUserClose();
		}
	}

	@Override
	public void PlayerReady(UEPlayer player) {

	}

	@Override
	public void PlayerStarted(UEPlayer player) {
		// Skips the impression once the view has been detached or destroyed.
		if (isDestroy)
			return;
		if (listener != null) {
			listener.AdStarted();
		}

		if (type == AdConfig.UEAdType.IMAGE) {
			if (ueModel.adList == null || ueModel.adList.size() == 0)
				return;
			statistics.setAAid(ueModel.adList.get(playIndex).ID);
			// Impression request for the current ad, pvurla in image mode and PvURLA in video
			// mode; PlayerCompleted sends the matching b URLs.
			statistics.sendRequest(ueModel.adList.get(playIndex).pvurla);
		} else {
			if (adVedioList == null || adVedioList.size() == 0)
				return;
			statistics.setAAid(adVedioList.get(playIndex).ID);
			statistics.sendRequest(adVedioList.get(playIndex).PvURLA);
		}

	}

	@Override
	public void PlayerProgressChanged(UEPlayer player, int progress) {

		// Image mode has no video list, so there is no countdown to update.
		if ((adVedioList == null) || vedioadSize == 0) {// image
			return;
		}

		// Remaining time uses integer division. Example: Adtime 25000 and progress 4000 give 21000
		// / 1000 = 21 seconds.
		int p = Adtime - progress;
		p = Math.round(p / 1000);
		if (p < 0) {
			p = 0;
		}
		String s = String.valueOf(p);
		if (countDownTextView != null) {
			SpannableString text = new SpannableString("广告剩余 " + p + " 秒");
			// The prefix "广告剩余 " is five characters, so the span from 5 to 5 + s.length() colours
			// only the number: for 21 that is characters 5 and 6.
			text.setSpan(new ForegroundColorSpan(Color.YELLOW), 5, 5 + s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			countDownTextView.setText(text);
		}
	}

	private void playAd() {
		Log.i(TAG, "playAd playIndex" + playIndex);
		// all ads played: stop the player
		if (playIndex >= adVedioList.size()) {
			destroyPlayer();

			if (listener != null) {
				listener.AdStopped();
			}

			return;
		}

		AdVideoData.Ad now = adVedioList.get(playIndex);
		// An ad without a source returns without advancing playIndex or notifying the listener.
		if (now.VerSRC == null){
			Log.i(TAG, "playAd now.VerSRC==null");
			return;
		}
		if (lastAdlen == -1) {
			try {
				lastAdlen = Integer.parseInt(now.PlayTime);
			} catch (Exception e) {

			}
		}

		// A player of the matching kind is reused with stop and play; one of the other kind is
		// destroyed and the views rebuilt. Either way the finished ad's length is subtracted from
		// Adtime before lastAdlen takes the new ad's PlayTime.
		if (player != null && "video".equalsIgnoreCase(now.VerTYPE)) {// 已有播放器时调用
			// player != null video
			Log.i(TAG, "playAd player != null  vedio");
			if (player instanceof UEVedioPlayer) {
				Adtime = Adtime - (lastAdlen * 1000);
				player.stop();
				player.play(now.VerSRC);
				try {
					lastAdlen = Integer.parseInt(now.PlayTime);
				} catch (Exception e) {

				}
			}
			else{
				destroyPlayer();
				removeAllViews();
				// Nulled so createCountdown builds a fresh TextView instead of reusing the removed
				// one.
				countDownTextView=null;
				Adtime=Adtime-(lastAdlen*1000);
				createVideoPlayer(now.VerSRC, initWidth, initHeight);
				createCountdown();
				try {
					lastAdlen = Integer.parseInt(now.PlayTime);
				} catch (Exception e) {

				}
			}
		} else if (player != null && "pic".equalsIgnoreCase(now.VerTYPE)) {// 同上
			Log.i(TAG, "playAd player != null  picture");
			if (player instanceof UEImagePlayer) {
				player.stop();
				player.play(now.VerSRC);
				Adtime = Adtime - (lastAdlen * 1000);
				try {
					lastAdlen = Integer.parseInt(now.PlayTime);
				} catch (Exception e) {

				}
			}
			else{
				destroyPlayer();
				removeAllViews();
				countDownTextView=null;
				Adtime=Adtime-(lastAdlen*1000);
				createImagePlayer(now.VerSRC ,0, 0, true );
				createCountdown();
				try {
					lastAdlen = Integer.parseInt(now.PlayTime);
				} catch (Exception e) {

				}
			}
		}  else if ("video".equalsIgnoreCase(now.VerTYPE)) {// 尚无播放器时创建视频播放器
			Log.d(TAG, "create new player vedio now.VerSRC:" + now.VerSRC);
			destroyPlayer();
			removeAllViews();
			createVideoPlayer(now.VerSRC, initWidth, initHeight);
			createCountdown();
			if (handler == null) {
				handler = new Handler();
			}
			// Posted, so AdLoaded reaches the listener after playAd has returned; detach and
			// destroyAd clear any post still pending.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.AdLoaded();
					}
				}
			});
		} else if ("pic".equalsIgnoreCase(now.VerTYPE)) {// 尚无播放器时创建图片播放器
			Log.d(TAG, "create new player iamge now.VerSRC:" + now.VerSRC);
			destroyPlayer();
			removeAllViews();
			createImagePlayer(now.VerSRC ,0, 0, true);
			createCountdown();
			if (handler == null) {
				handler = new Handler();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.AdLoaded();
					}
				}
			});
		}
	}

	@Override
	public void startAd() {
		playAd();
	}

	@Override
	public void stopAd() {
		stopPlayer();
	}

	@Override
	public void PlayerPaused(UEPlayer player) {

	}

	@Override
	public void PlayerCompleted(UEPlayer player) {
		if (listener != null) {
			listener.AdStarted();
		}

		if (type == AdConfig.UEAdType.IMAGE) {
			statistics.setAAid(ueModel.adList.get(playIndex).ID);
			statistics.sendRequest(ueModel.adList.get(playIndex).pvurlb);
			// Image ads stop here without moving playIndex, because image rotation is driven by
			// progress.
			return; // 图片广告由PlayerImageProgressChanged轮播，playAd只播视频广告列表
		} else {
			statistics.setAAid(adVedioList.get(playIndex).ID);
			statistics.sendRequest(adVedioList.get(playIndex).PvURLB);
		}

		// Video mode advances to the next ad; playAd reports AdStopped once the index passes the
		// end.
		playIndex++;
		playAd();
	}

	@Override
	public void PlayerError(UEPlayer player) {
		if (listener != null) {
			listener.AdError();
		}
	}

	private void createImagePlayer(String url, int width, int height,
			boolean isShowTime) {
		player = new UEImagePlayer(this, context, this, url,
				width, height, resid, isShowTime);
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop();
		}
	}

	public void destroyPlayer() {
		if (player != null) {
			player.destroy();
			player = null;
		}
	}

	/**
	 * 创建倒计时
	 */
	private void createCountdown() {
		Log.d(TAG, "create count down");

		// A surviving TextView is cleared and re-added only if it has no parent, so it is never
		// added twice.
		if (countDownTextView != null) {
			countDownTextView.setText("");
			if (countDownTextView.getParent() == null) {
				addView(countDownTextView, getChildCount());
			}
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Pinned top-right 4 px below the top; when a close button exists, the countdown sits to
		// its left.
		params.setMargins(0, 4, 0, 0);

		if (closeButtonImageView != null) {
			Log.d(TAG,
					"set relative position " + closeButtonImageView.getId());
			params.addRule(RelativeLayout.LEFT_OF, closeButtonImageView.getId());
		}
		countDownTextView = new TextView(context);
		countDownTextView.setLayoutParams(params);
		countDownTextView.setTextColor(Color.WHITE);
		// ARGB colour with alpha 0x88, giving a semi-transparent black backing behind the white
		// text.
		countDownTextView.setBackgroundColor(0x88000000);
		countDownTextView.setTextSize(16);

		addView(countDownTextView, getChildCount());
	}

	/**
	 * The map key is the position as a string, for example position 3 looks up "3". The real map
	 * is preferred over the default map, and a missing key falls back to the "recommend" URL.
	 */
	private void getUEAdUrlbyPosition(final int position) {

		if (ueAD.getAd() != null) {
			String key = null;
			if (adConfig.getReal_map() == null) {
				key = adConfig.getDefault_map().get("" + position);
			} else {
				key = adConfig.getReal_map().get("" + position);
			}
			if (key == null) {
				url = ueAD.getAd().getUrlbykey("recommend");
			} else {
				url = ueAD.getAd().getUrlbykey(key);
			}
		} else {
			// While the ad configuration is fetched, the fallback resource is shown as background
			// when one was given.
			if (resid > 0)
				setBackgroundResource(resid);
			ueAD.fetchAdGet(adConfig.getAdurlDomain(), adConfig.getParams(),
					new ADComp.onAdFetchListener() {

						@Override
						public void onAdFetchResult(int err, String desc) {

							if (err == 0) {
								String key = null;
								// A successful fetch that still leaves no ad is reported as an
								// error.
								if (ueAD.getAd() == null) {
									if (listener != null) {
										listener.AdError();
									}
									return;
								}

								if (adConfig.getReal_map() == null) {
									key = adConfig.getDefault_map().get(
											"" + position);
								} else {
									key = adConfig.getReal_map().get(
											"" + position);
								}
								if (key == null) {
									url = ueAD.getAd().getUrlbykey("recommend");
								} else {
									url = ueAD.getAd().getUrlbykey(key);
								}
								initImageAd();
							} else if (listener != null) {
								listener.AdError();
							}
						}
					});
		}
	}

	@Override
	public void onCancelled() {
		if (listener != null) {
			listener.AdSkipped();
		}
	}

	/**
	 * A first call creates the image player, showing time only when more than one image ad exists;
	 * later calls reuse the player with stop and play.
	 */
	public void startImageAd() {
		String src = ueModel.adList.get(playIndex).VerSRC;
		if (player == null) {
			createImagePlayer(src, 0, 0, adSize > 1);
		} else {
			player.stop();
			player.play(src);
		}
	}

	@Override
	public void onComplete(UEModel ueModel) {
		// A null or empty model is reported as an error and the fallback background is shown.
		if (ueModel == null || ueModel.adList == null
				|| ueModel.adList.size() == 0) {
			Log.e(TAG, "parse vast error or get vast failed");
			if (listener != null) {
				listener.AdError();
			}
			if (resid > 0)
				setBackgroundResource(resid);
			return;
		}
		this.ueModel = ueModel;

		// Each new model restarts rotation from its first ad.
		playIndex = 0;

			adSize = ueModel.adList.size();

		startImageAd();

		if (listener != null) {
			listener.AdLoaded();
		}
	}

	@Override
	public void onError() {
		if (listener != null) {
			listener.AdError();
		}
		if (resid > 0)
			setBackgroundResource(resid);
	}

	@Override
	public void PlayerImageProgressChanged(UEPlayer player, int progress) {
		// Image rotation runs only while attached and with more than one ad. When progress reaches
		// the current ad's PlayTime in seconds (10 means 10000 ms), looping wraps from the last
		// index to 0; without looping, rotation stops on the last ad.
		if (isShow && adSize > 1) {
			UEImageAdModal tmpModal = ueModel.adList.get(playIndex);		
			if ((tmpModal.PlayTime != 0) && (progress >= (tmpModal.PlayTime * 1000))) {
				if (isloop) {
					if (playIndex == adSize - 1) {
						playIndex = 0;
						startImageAd();
					} else {
						playIndex++;
						startImageAd();
					}
				} else {
					if (playIndex != adSize - 1) {
						playIndex++;
						startImageAd();
					}
				}
			}
		}
		// In video mode this progress also advances the list once lastAdlen seconds have passed,
		// but only when more than one playable ad exists or shouldFinish is set.
		if (adVedioList!=null&&(vedioadSize > 1 || shouldFinish)) {// video
			Log.e(TAG, "PlayerImageProgressChanged playIndex" + playIndex);
			if ((lastAdlen != 0) && (progress >= (lastAdlen * 1000))) {
				playIndex++;
				playAd();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach nulls statistics, so it is rebuilt with the same tvid and channel values when the
		// view is shown again.
		if (statistics == null && adConfig != null) {// 离开窗口时已置空，重新显示时再建
			statistics = new Statistics(context);
			statistics.setTvid(AuthSDK.getInstance().getValue("tvid"));
			statistics.setDra(adConfig.getParams().get("ccName"), adConfig.getParams().get("cName"));
		}
		isDestroy = false;
		// isShow gates image rotation in PlayerImageProgressChanged.
		isShow = true;
		Log.i(TAG, "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyPlayer();
		isDestroy = true;
		statistics = null;
		isShow = false;
		if (handler != null) {
			// Drops pending AdLoaded posts so none reach the listener after teardown.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		countDownTextView = null;
		Log.i(TAG, "onDetachedFromWindow");
	}

	@Override
	public void destroyAd() {
		destroyPlayer();
		isDestroy = true;
		statistics = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		countDownTextView = null;
		Log.i(TAG, "destroyAd() isShow =" + isShow);
	}
}

/*
 * Wraps the base video view so a stream opens only after device login, a price query and an
 * optional video-ad fetch have all finished. setVideoPath decodes the url and starts the chain:
 * authOperationListener queries the price, queryPriceListener records whether payment is needed
 * and may check ad-free status and fetch ads, and adFetchListener groups picture ads into
 * mAdTimeMap. On their success paths these callbacks post playStatusChecking, which opens the
 * video only when both mAdStatus and mUpmStatus are OK. During playback, progress callbacks raise
 * the pay dialog after five minutes when a price is due, and show picture ads keyed by second.
 * mAdPicRunnable counts those ads down once per second, then resumes playback or completes.
 */
package com.nornezo.comp.videoview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.PriceInfo;
import com.nornezo.base.mediaplayer.AdXmlBuilder;
import com.nornezo.base.mediaplayer.CacheServerHelper;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.common.WError;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.WLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class WasuPlayerView extends VideoView {
	private static final String TAG = "WasuPlayerView";
	/**
	 * Decoded playable url. stopPlayback sets it to null, so a pending openVideo or a later
	 * payment resume does nothing after a stop.
	 */
	private String mRealUrl = "";

	/**
	 * The property given to setVideoPath, or a fresh one if none was given. The price and pay
	 * listeners change its price; ad composition and the pay dialog read it.
	 */
	private UrlProperty mUrlPropertyBackup;
	private ADComp mADComp;
	private final static int AD_FETCH_STATUS_IN = 0x1;
	private final static int AD_FETCH_STATUS_OK = 0x2;
	/**
	 * Starts OK. setVideoPath sets it to IN, and playStatusChecking will not open the video until
	 * an ad path sets it back to OK.
	 */
	private int mAdStatus = AD_FETCH_STATUS_OK;

	private final static int UPM_STATUS_IN_AUTH = 0x1;
	private final static int UPM_STATUS_IN_QUERY_PRICE = 0x2;
	private final static int UPM_STATUS_OK = 0x3;
	/**
	 * Set to IN_AUTH while logging in and IN_QUERY_PRICE while the price is queried. It only
	 * returns to OK inside queryPriceListener.
	 */
	private int mUpmStatus = UPM_STATUS_OK;

	/**
	 * True when the queried price is above zero. A successful payment or a failed price query
	 * clears it.
	 */
	private boolean mbNeedPay = false;
	private DialogPay mDialogPay;
	/**
	 * Only used to build the featureid ad parameter: "true" when positive, "false" otherwise.
	 */
	private int mOriginPrice = 0;

	public WasuPlayerView(Activity ctx, ADComp adcomp, DialogPay dialogPay) {
		super(ctx);
		mDialogPay = dialogPay;
		mADComp = adcomp;
		initModule(ctx.getApplicationContext());
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		mDialogPay = null;
		mADComp = null;
	}

	@Override
	protected void PostOnCompletion(MediaPlayer mp) {
		// 播放全片广告
		if (mAdTimeMap.size() > 0) {
			if (mAdTimeMap.containsKey("-1")) {
				if (showAdPic(mAdTimeMap.get("-1")) >= 0) {
					return;
				}
			}
		}
		super.PostOnCompletion(mp);
	}

	@Override
	protected void PostOnProgress(int position, int duration, int bufferpercent) {
		if (mbNeedPay) {
			// Position is in milliseconds, so 300000 is five minutes. Playback is suspended on
			// each progress call at or past that point while payment is still needed.
			if (position >= 300000) {
				showPayDialog();
				suspend();
			}
		}
		// 播暂停广告
		if (mAdTimeMap.size() > 0) {
			// Keys are whole seconds as strings: position 125400 ms looks up "125". The video
			// pauses only if an image was actually shown; an ad already on screen makes showAdPic
			// return -1.
			if (mAdTimeMap.containsKey(position / 1000 + "")) {
				if (showAdPic(mAdTimeMap.get(position / 1000 + ""))>=0) {
					pause();
				}
			}
		}
		super.PostOnProgress(position, duration, bufferpercent);
	}

	private void initModule(Context ctx) {

	}

	@Override
	public void setVideoPath(String url, UrlProperty prop) throws IllegalArgumentException {
		// Urls starting with http, multisource or file are used as they are. Others are decrypted,
		// and if that yields nothing, the second '|' field of UrlDecoder's output is used. Any
		// exception, including a missing field, becomes IllegalArgumentException.
		try {
			// 解密视频地址
			if (url.startsWith("http") || url.startsWith("multisource") || url.startsWith("file")) {
				mRealUrl = url;
			} else {
				mRealUrl = DecryptUtil.decrypt(getContext(), 1, url);
				if (TextUtils.isEmpty(mRealUrl)) {
					// 备用解密方式
					mRealUrl = UrlDecoder.Decoder.decode("1", url).split("\\|")[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("url can't decode");
		}

		if (prop == null) {
			prop = new UrlProperty();
		}
		mUrlPropertyBackup = prop;
		// Marks ads as pending so a queued playStatusChecking cannot open the video before
		// queryPriceListener settles the ad path.
		mAdStatus = AD_FETCH_STATUS_IN;
		// 判断是否已经登录了，没有就进行登录
		if (!AuthSDK.getInstance().isDeviceLogin()) {
			mUpmStatus = UPM_STATUS_IN_AUTH;
			try {
				AuthSDK.getInstance().deviceLogin(authOperationListener);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// mUpmStatus stays IN_AUTH here, so playStatusChecking never opens the video.
				PostOnWasuError(-1, null);
			}
		} else {
			authOperationListener.result(0, null, null);
		}
	}

	private DialogPay.PayStatusListener payListener = new DialogPay.PayStatusListener() {

		@Override
		public void onPay(int statusCode, int errorCode) {
			// On success the price becomes 0 and playback resumes with a composed url that
			// disallows the forward ad and seeks to 0. Any other status reports -3 and stops.
			if (statusCode == 0) {
				mbNeedPay = false;
				PostOnWasuPlayLimit(2, "-1");
				mUrlPropertyBackup.setPrice(0);
				if (mRealUrl != null) {
					resume(getVideoAdComposeUrl(mRealUrl, false, 0));
				}
			} else {
				PostOnWasuError(-3, null);
				stopPlayback();
			}
		}
	};

	/**
	 * 根据当前成员变量生成特定格式的URL
	 * 
	 * @param url
	 * @param isAllowAD
	 *            是否需要广告
	 * @param seekPosition
	 * @return
	 */
	private String getVideoAdComposeUrl(String url, boolean isAllowAD, int seekPosition) {
		// Returns url unchanged when there is no ad component, the user is ad-free, or there is no
		// video ad. Otherwise it builds a multisource url holding the ad content, seek position,
		// tvid and, if enabled, the cache server. openVideo compares the result with mRealUrl to
		// tell which case happened.
		if (mADComp == null || mADComp.isAdFree()
				|| mADComp.getVideoAd() == null) {
			return url;
		} else {
			AdXmlBuilder adXmlBuilder = new AdXmlBuilder(getContext());
			adXmlBuilder.setAdContent(mADComp.getVideoAd().getContent());
			adXmlBuilder.setPlayUrl(url, seekPosition);
			return adXmlBuilder.getMultiSource(AuthSDK.getInstance().getValue("tvid"), isAllowAD,
					mUrlPropertyBackup.isAdCacheEnable() ? CacheServerHelper.getInstance(getContext()).getCacheServer()
							: null);

		}
	}

	private void openVideo() {
		if (mRealUrl == null)
			return;

		// Captured before super.setVideoPath. It is applied only when the url came back unchanged
		// (no ads) or a forward ad exists.
		int position = mSeekWhenPrepared;
		String url = getVideoAdComposeUrl(mRealUrl, mUrlPropertyBackup.isAllowForwardAd(), mSeekWhenPrepared);
		super.setVideoPath(url, mUrlPropertyBackup);
		// 无广告或有前贴广告时，跳转到记录的播放位置
		if (mRealUrl.equals(url) || (mADComp != null && mADComp.haveForwardAd()))
			super.seekTo(position);
	}

	/**
	 * 显示支付对话框
	 */
	private void showPayDialog() {
		if (mDialogPay != null) {
			PayInfo info = new PayInfo();
			// Pay type is fixed; every other field comes from the current url property.
			info.setPayType("GodBuy").setPrice(mUrlPropertyBackup.getPrice())
					.setResourceId(mUrlPropertyBackup.getResourceId()).setResourceName(mUrlPropertyBackup.getResourceName())
					.setNodeId(mUrlPropertyBackup.getNodeId()).setShowType(mUrlPropertyBackup.getShowType())
					.setPpvPath(mUrlPropertyBackup.getPpvPath());
			mDialogPay.setPayInfo(info, payListener);
			if (!mDialogPay.isShowing())
				mDialogPay.show();
			PostOnWasuPlayLimit(4, "-1");
		}
	}

	private AuthListener authOperationListener = new AuthListener() {
		@Override
		public void result(int ret, String msg, Object arg) {
			// Cancels any queued open before starting the price query, so playback cannot begin
			// mid-query.
			removeCallbacks(playStatusChecking);
			if (ret != 0) {
				PostOnWasuError(-1, msg);
				return;
			}

			mUpmStatus = UPM_STATUS_IN_QUERY_PRICE;
			try {
				Map<String, Object> playInfo = new HashMap<String, Object>();
				playInfo.put("resourceId", mUrlPropertyBackup.getResourceId());
				playInfo.put("resourceName", mUrlPropertyBackup.getResourceName());
				playInfo.put("orderType", 0);
				AuthSDK.getInstance().queryPrice(playInfo, queryPriceListener);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// A throwing queryPrice is turned into a failure code, so it goes through
				// queryPriceListener's failure branch.
				queryPriceListener.result(WError.makeError(101, 5), null, null);
			}
		}
	};

	private AuthListener queryPriceListener = new AuthListener() {
		@Override
		public void result(int ret, String msg, Object arg) {
			if (ret == 0) {
				// On success arg is expected to be a PriceInfo. A price above zero reports play
				// limit 1 with "5"; zero reports 2 with "-1".
				PriceInfo pi = (PriceInfo) arg;
				mUrlPropertyBackup.setPrice(pi.mPrice);
				mOriginPrice = pi.mOriginalPrice;
				// 价格大于0时需要购买
				if (pi.mPrice > 0) {
					mbNeedPay = true;
					PostOnWasuPlayLimit(1, 5 + "");
				} else {
					mbNeedPay = false;
					PostOnWasuPlayLimit(2, "-1");
				}
				mUpmStatus = UPM_STATUS_OK;
			} else {
				// On failure the price is reset. Resources not marked free in the property stop
				// with -5 for ret 601 and -2 otherwise, while free ones continue to playback.
				mbNeedPay = false;
				mUpmStatus = UPM_STATUS_OK;
				mUrlPropertyBackup.setPrice(0);
				mOriginPrice = 0;
				WLog.w(TAG, "queryPrice failed: ret=" + ret + ";msg=" + msg);

				// 如果CMS配置资源的状态为免费，CMS不返回已开通的标记，也可以进行播放
				if (!mUrlPropertyBackup.IsFree()) {
					WLog.w(TAG, "queryPrice not free in cms, we stop playback");
					if (ret == 601)
						PostOnWasuError(-5, msg);
					else
						PostOnWasuError(-2, msg);
					removeCallbacks(playStatusChecking);
					stopPlayback();
					return;
				}
			}

			// 取全片广告
			if (!mUrlPropertyBackup.isAllowForwardAd()) {
				mAdStatus = AD_FETCH_STATUS_OK;
				removeCallbacks(playStatusChecking);
				post(playStatusChecking);
			} else {
				// 没有前贴广告也需要继续执行播放
				if (mADComp == null || mADComp.getAd() == null || mADComp.getAd().getAd_video1() == null) {
					mAdStatus = AD_FETCH_STATUS_OK;
					post(playStatusChecking);
					return;
				}

				mAdStatus = AD_FETCH_STATUS_IN;
				// With a user key, the service is first asked whether the user is ad-free; without
				// one, ads are fetched directly.
				if (!TextUtils.isEmpty(AuthSDK.getInstance().getValue("userKey"))) {
					AuthSDK.getInstance().verifyUserIsAdFree(new AuthListener() {
						@Override
						public void result(int ret, String msg, Object arg) {
							boolean adfree = false;
							if (ret != 0) {
								// 不中断广告拉取，尝试获取广告，失败也不影响播放
								WLog.e(TAG, "调用免广告接口失败:" + msg);
							} else {
								try {
									// arg holds UTF-8 JSON bytes, and isFree equal to 1 means
									// ad-free. A parse failure leaves adfree false, so ads are
									// still fetched.
									adfree = (1 == new JSONObject((new String((byte[]) arg, "utf-8"))).optInt("isFree")) ? true : false;
								} catch (Exception e) {
									e.printStackTrace();
								}

								mADComp.setAdFree(adfree);
								if (adfree) {
									mAdStatus = AD_FETCH_STATUS_OK;
									removeCallbacks(playStatusChecking);
									post(playStatusChecking);
									return;
								}
							}

							// 继续拉取广告
							if (mADComp.getAd() == null || mADComp.getAd().getAd_video1() == null) {
								mAdStatus = AD_FETCH_STATUS_OK;
								removeCallbacks(playStatusChecking);
								post(playStatusChecking);
								return;
							}

							HashMap<String, String> params = new HashMap<String, String>();
							params.put("userid", AuthSDK.getInstance().getValue("tvid"));
							params.put("programid", mUrlPropertyBackup.getResourceId());
							// For example, mOriginPrice 300 gives "true" and 0 gives "false".
							params.put("featureid", String.valueOf(mOriginPrice > 0));
							params.put("columnid", mUrlPropertyBackup.getNodeId());

							// Cleared before fetching so getVideoAdComposeUrl does not skip the
							// fetched ad.
							mADComp.setAdFree(false);
							mADComp.getAd().updateParam(params);
							mADComp.fetchAdVideo(mADComp.getAd().getAd_video1(), adFetchListener);
						}
					});
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", AuthSDK.getInstance().getValue("tvid"));
					params.put("programid", mUrlPropertyBackup.getResourceId());
					params.put("featureid", String.valueOf(mOriginPrice > 0));
					params.put("columnid", mUrlPropertyBackup.getNodeId());

					mADComp.setAdFree(false);
					mADComp.getAd().updateParam(params);
					mADComp.fetchAdVideo(mADComp.getAd().getAd_video1(), adFetchListener);
				}
			}
		}
	};

	private ADComp.onAdFetchListener adFetchListener = new ADComp.onAdFetchListener() {
		@Override
		public void onAdFetchResult(int ret, String msg) {
			// Only a successful fetch fills mAdTimeMap; either way the ad status becomes OK and
			// the check is reposted.
			if (ret == 0)
				ParsePicAd();
			// 不论是否成功，此处都需要重新进入媒体启动流程
			mAdStatus = AD_FETCH_STATUS_OK;
			removeCallbacks(playStatusChecking);
			post(playStatusChecking);
		}
	};

	private Runnable playStatusChecking = new Runnable() {
		@Override
		public void run() {
			// Runs on the view's message queue. If either gate is still pending it returns
			// quietly, and a later callback posts it again.
			if (mAdStatus != AD_FETCH_STATUS_OK)
				return;
			if (mUpmStatus != UPM_STATUS_OK)
				return;

			openVideo();
		}
	};

	/**
	 * @Description: 暂停HD，显示广告图片
	 * @param adBrands
	 * @return 异常或已在显示返回 -1， 无父视图 -2， 显示成功 0
	 */
	private int showAdPic(final ArrayList<AdVideoData.Ad> adBrands) {
		// Shows ads only when none is active and the list is non-empty. PlayTime is in seconds:
		// "5" and "10" give totalDuration 15 and currentAdRemaining 5. A bad number clears the
		// stub and returns -1.
		if (mPicAdStub == null && adBrands.size() != 0) {
			mPicAdStub = new PicAdStub();

			try {
				for (AdVideoData.Ad adModel : adBrands) {
					int time = Integer.parseInt(adModel.PlayTime);
					mPicAdStub.totalDuration += time;
				}
				mPicAdStub.currentAdRemaining = Integer.parseInt(adBrands.get(0).PlayTime);
			} catch (Exception e) {
				e.printStackTrace();
				mPicAdStub = null;
				return -1;
			}

			ImageView imgView = new ImageView(getContext());
			ViewGroup parent = (ViewGroup) this.getParent();

			if (parent == null) {
				mPicAdStub = null;
				return -2;
			}
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image fills the parent on top of this view; with no parent, nothing is shown.
			parent.addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mPicAdStub.view = imgView;
			mPicAdStub.ads = adBrands;
			mPicAdStub.adIndex = 0;
			mPicAdStub.remainingTime = mPicAdStub.totalDuration;
			// Kept so the countdown knows whether this was a full-length ad ("-1") or an ad keyed
			// by second.
			mPicAdStub.startTime = adBrands.get(0).StartTime;

			// 加载广告图片，启动倒计时
			ImageFetcherModule.getInstance().attachImage(adBrands.get(0).VerSRC, imgView);
			PostOnAdStatusChanged(IMediaListener.AD_START, 0, null);
			postDelayed(mAdPicRunnable, 1000);
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * @Description: 隐藏广告图片，恢复HD
	 */
	private void hideAdPic() {
		// Callbacks are removed even with no stub; AD_END is sent only when an ad was actually
		// shown.
		removeCallbacks(mAdPicRunnable);
		if (mPicAdStub != null) {
			ViewGroup parent = (ViewGroup) this.getParent();
			if (parent != null) {
				parent.removeView(mPicAdStub.view);
			}

			mPicAdStub = null;
			PostOnAdStatusChanged(IMediaListener.AD_END, 0, null);
		}
	}

	@Override
	public void stopPlayback() {
		mRealUrl = null;
		hideAdPic();

		// 清理 adTimeMap
		mAdTimeMap.clear();
		super.stopPlayback();
	}

	@Override
	public int getCurrentADPosition() {
		// Stub times are seconds, so 12 remaining reports 12000 ms.
		if (mPicAdStub != null)
			return mPicAdStub.remainingTime * 1000;
		return super.getCurrentADPosition();
	}

	@Override
	public int getCurrentADDuration() {
		if (mPicAdStub != null)
			return mPicAdStub.totalDuration * 1000;
		return super.getCurrentADDuration();
	}

	/**
	 * @Description: 定时器运行
	 */
	private Runnable mAdPicRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != mPicAdStub) {
				// With PlayTimes 5 and 10: after five ticks currentAdRemaining is 0 and the index
				// moves to 1 with 10 left. After ten more ticks remainingTime reaches 0 and the ad
				// is hidden. The last ad running out forces remainingTime to 0.
				mPicAdStub.currentAdRemaining--;
				mPicAdStub.remainingTime--;
				if (mPicAdStub.currentAdRemaining <= 0 && (mPicAdStub.adIndex + 1) >= mPicAdStub.ads.size()) {
					mPicAdStub.remainingTime = 0;
				}

				if (mPicAdStub.remainingTime <= 0) {
					// hideAdPic 会清空 mPicAdStub，先保存起始时间
					String startTime = mPicAdStub.startTime;
					hideAdPic();
					if (startTime.equals("-1")) {
						// 全片广告后，执行播放完成回调
						/* 播放结束 */
						mAdTimeMap.clear();
						// The map is emptied first so the re-entered PostOnCompletion skips the ad
						// check.
						PostOnCompletion(mMediaPlayer);
					} else {
						// 已播完的暂停广告不再在同一秒重复显示
						mAdTimeMap.remove(startTime);
						start();
					}
					return;
				} else if (mPicAdStub.currentAdRemaining <= 0) {
					// 加载下一张广告图片
					mPicAdStub.adIndex += 1;
					AdVideoData.Ad ad = mPicAdStub.ads.get(mPicAdStub.adIndex);
					mPicAdStub.currentAdRemaining = Integer.parseInt(ad.PlayTime);
					ImageFetcherModule.getInstance().attachImage(ad.VerSRC, mPicAdStub.view);
				}
				postDelayed(mAdPicRunnable, 1000);
			}
		}
	};

	/**
	 * All times are whole seconds. adIndex points into ads; remainingTime covers the whole group
	 * and currentAdRemaining the current image.
	 */
	class PicAdStub {
		ImageView view;
		String startTime;
		ArrayList<AdVideoData.Ad> ads;
		int adIndex;
		int remainingTime;
		int currentAdRemaining;
		int totalDuration;
	}

	private PicAdStub mPicAdStub;
	/**
	 * Maps an ad StartTime string to its picture ads, with "-1" meaning after the full film.
	 * ParsePicAd rebuilds it and stopPlayback clears it.
	 */
	private HashMap<String, ArrayList<AdVideoData.Ad>> mAdTimeMap = new HashMap<String, ArrayList<AdVideoData.Ad>>();

	private void ParsePicAd() {
		if (mADComp == null || mADComp.getVideoAd() == null || mADComp.getVideoAd().getAdList().size() == 0) {
			return;
		}

		AdVideoData ad = mADComp.getVideoAd();
		// Rebuilt from scratch, keeping only "pic" items grouped by StartTime in list order.
		mAdTimeMap.clear();
		for (AdVideoData.Ad adItem : ad.getAdList()) {
			if (adItem.VerTYPE.equalsIgnoreCase("pic")) {
				ArrayList<AdVideoData.Ad> vec = mAdTimeMap.get(adItem.StartTime);
				if (vec == null) {
					vec = new ArrayList<AdVideoData.Ad>();
					mAdTimeMap.put(adItem.StartTime, vec);
				}
				vec.add(adItem);
			}
		}
	}
}

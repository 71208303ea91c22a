/*
 * Resolves a playable stream address for a VR asset on behalf of the caller. The caller calls init
 * once, then register, which registers and logs in the device with the auth SDK and signs in a
 * user account in the background. geturl then fetches the asset's detail page, asks the auth SDK
 * for its price, and only for a zero price picks a stream by bitrate and episode, decrypts it and
 * turns it into a CDN address. The fetched asset is kept in mDemandInfo between these asynchronous
 * steps and is cleared once a result has been reported.
 */
package com.nornezo.vr;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.authsdk.AuthConfig;
import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.PriceInfo;
import com.nornezo.common.WError;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.decode.WatchDog;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.LogLevel;
import com.nornezo.module.log.WLog;
import com.nornezo.module.msgqueue.MsgQueueModule;
import com.nornezo.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WasuVRSdk {

	private static final String TAG = "WasuVRSdk";
	private static final String APPID = "vr";
	private static WasuVRSdk g_instance;
	/**
	 * Asset detail from the latest fetch; the price query and the bitrate search read it, and
	 * recycleResource sets it back to null.
	 */
	private DemandProgram mDemandInfo;
	/**
	 * Episodes per detail page; geturl's index is mapped to a page with this size.
	 */
	private final int PAGENUM = 30;
	/**
	 * Remaining retries for network or invalid-data failures; it is an instance field, so it is
	 * shared by every request on the singleton.
	 */
	private int fetchDataRetryCount = 3;
	private Context context;
	/**
	 * Set only at the end of init; register and geturl refuse to run until it is true.
	 */
	private boolean hasinit = false;

	private WasuVRSdk() {
	}

	/**
	 * Lazily creates the single instance with double-checked locking, using AuthSDK.class as the
	 * lock object.
	 */
	public static WasuVRSdk getInstance() {
		if (g_instance == null) {
			synchronized (AuthSDK.class) {
				if (g_instance == null) {
					g_instance = new WasuVRSdk();
				}
			}
		}
		return g_instance;
	}

	/**
	 * Logging and the queue, image, HTTP and data-fetch modules are initialised before AuthSDK,
	 * which is then configured with site, app and service endpoints.
	 */
	public void init(Context c) {
		context = c;
		WatchDog.getInstance().runWatch(c.getApplicationContext());
		// init sub-module
		WLog.getInstance().init(WLog.TYPE_ANDROID, LogLevel.VERBOSE, null);
		// init modules
		MsgQueueModule.getInstance().init(c);
		ImageFetcherModule.getInstance().init(c);
		HttpRequestModule.getInstance().init(c);
		DataFetchModule.getInstance().init(c);

		AuthSDK.getInstance().init(
				c,
				new AuthConfig("SITE_ID", "APP_ID",
						"http://auth.example/um",
						"http://auth.example/p",
						"http://auth.example/pay", null, true));
		hasinit = true;
		// Logs the tvid value the auth SDK holds after its own init.
		WLog.i(TAG, "tvid=" + AuthSDK.getInstance().getValue("tvid"));
	}

	/**
	 * Skips device registration when the device is already registered; in both paths the listener
	 * finally gets the device-login result, or the registration error if registration fails.
	 */
	public void register(final AuthListener authListener) {
		if(!hasinit){
			authListener.result(-1, "未初始化", null);
			return;
		}
		if (AuthSDK.getInstance().isDeviceRegister()) {
			login(authListener);
		} else {
			AuthSDK.getInstance().deviceRegister(new AuthListener() {
				@Override
				public void result(int ret, String extra, Object retData) {
					if (ret == 0) {
						login(authListener);
					} else {
						authListener.result(ret, extra, retData);
					}
				}
			});
		}
	}

	/**
	 * Uses the stored account or, when empty, the tvid as the account name; the first case logs in
	 * and the second registers and logs in. Results are only logged and never reach the caller.
	 */
	private void userRegisterOrLoad() {
		String account = AuthSDK.getInstance().getValue("account");
		if (TextUtils.isEmpty(account)) {

			account = AuthSDK.getInstance().getValue("tvid");
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("account", account);
			maps.put("passwd", "ACCOUNT_PASSWORD");
			maps.put("accountType", "4");
			AuthSDK.getInstance().userRegisterAndLoginByAccount(maps,
					new AuthListener() {
						@Override
						public void result(int retCode, String extraMsg,
								Object retData) {
							WLog.i(TAG, "jmzc " + " register&&login retcode="
									+ retCode + ",extramsg=" + extraMsg
									+ ",data=" + retData);
						}
					});

		} else {
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("account", account);
			maps.put("passwd", "ACCOUNT_PASSWORD");
			maps.put("accountType", "4");
			AuthSDK.getInstance().userLoginByAccount(maps, new AuthListener() {
				@Override
				public void result(int retCode, String extraMsg, Object retData) {
					WLog.i(TAG, "jmzc " + "login "+" retcode="
							+ retCode + ",extramsg=" + extraMsg
							+ ",data=" + retData);
				}
			});
		}
	}

	/**
	 * Starts the account step only on a successful device login, without waiting for it, then
	 * reports the device-login result to the caller.
	 */
	private void login(final AuthListener authListener) {
		AuthSDK.getInstance().deviceLogin(new AuthListener() {
			@Override
			public void result(int ret, String extra, Object retData) {
				if (ret == 0)
					userRegisterOrLoad();
				authListener.result(ret, extra, retData);
			}
		});
	}

	/**
	 * Returns -1 with a message when init has not run, the device is not registered, or it is not
	 * logged in; otherwise the callback comes later from the fetch and price steps.
	 */
	public void geturl(String catid, String assetid, int index, Long rate,
			WasuVRCallback wasuVRCallback) {
		if(!hasinit){
			wasuVRCallback.result(-1, "未初始化");
			return;
		}
		if (!AuthSDK.getInstance().isDeviceRegister()) {
			wasuVRCallback.result(-1, "请先注册");
		} else if (!AuthSDK.getInstance().isDeviceLogin()) {
			wasuVRCallback.result(-1, "未成功登录");
		} else {
			fetchDetailData(catid, assetid, index, rate, wasuVRCallback);
		}
	}

	private void fetchDetailData(String catid, String assetid, int index,
			Long rate, WasuVRCallback wasuVRCallback) {
		// Integer division maps the episode to a page: index 30 gives 29/30+1 = 1, index 31 gives
		// 30/30+1 = 2, and index 0 gives 1 because -1/30 truncates to 0.
		int page = (index - 1) / PAGENUM + 1;
		final String url = "http://data.example?s=SITE_ID&p=sntAssetDetail&k=2&v=1"
				+ "&catId=" + catid + "&assetId=" + assetid + "&page=" + page
				+ "&psize=" + PAGENUM;
		DataFetchListener.ObjectListener objectListener = new DataFetchListener.ObjectListener() {
			@Override
			public void onObjectGet(int retcode, String extraMsg,
					ObjectBase data) {
				// network failures are retried a limited number of times
				if (retcode == WError.ERROR_INVALID_DATA || retcode == WError.ERROR_NET) {
					if (fetchDataRetryCount > 0) {
						// Refetches with this same listener, so every retry lands back here until
						// the counter reaches zero.
						DataFetchModule.getInstance().fetchObjectGet(url,
								DemandProgram.class, this);
						fetchDataRetryCount--;
						return;
					} else {
						wasuVRCallback.result(-1, "网络错误");
						return;
					}
				}
				if (retcode != 0) {
					wasuVRCallback.result(retcode, extraMsg);
					return;
				}
				// A successful fetch restores the full retry budget for the next request.
				fetchDataRetryCount = 3;
				mDemandInfo = (DemandProgram) data;

				// A current-item count below 1 is reported as an offline asset and the detail is
				// dropped without a price query.
				if (mDemandInfo.getNowItem() < 1) {
					wasuVRCallback.result(-1, "资产已下线");
					recycleResource();
				} else {
					queryPrice(wasuVRCallback, index, rate);
				}
			};
		};

		WLog.i(TAG, "url=" + url);
		DataFetchModule.getInstance().fetchObjectGet(url, DemandProgram.class,
				objectListener);
	}

	/**
	 * Asks the auth SDK for the price of the fetched asset; only a price of 0 leads to a play
	 * address, and any other price is reported as an error showing that price.
	 */
	private void queryPrice(final WasuVRCallback wasuVRCallback,
			final int index, final long rate) {
		if (mDemandInfo == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resourceId", mDemandInfo.getId());
		params.put("resourceName", mDemandInfo.getTitle());
		params.put("orderType", 0);

		AuthSDK.getInstance().queryPrice(params, new AuthListener() {
			@Override
			public void result(int ret, String extra, Object retData) {
				WLog.i(TAG, "queryPrice ret=" + ret + ",extra=" + extra
						+ ",retData=" + retData);
				if (ret == 0) {

					PriceInfo priceInfo = (PriceInfo) retData;
					WLog.i(TAG, "priceInfo=" + priceInfo.mPrice);
					if (priceInfo.mPrice == 0) {
						String url = getFitPlayUrl(rate, index);
						WLog.i(TAG, "original1 url=" + url);
						try {
							String mRealUrl = null;
							// An empty encrypted address is not decrypted; it is logged and a null
							// address goes on through the following steps.
							if (!StringUtils.isEmpty(url)) {
								url = DecryptUtil.decrypt(context,
										2, url);
								WLog.i(TAG, "original2 url=" + url);
							} else {
								url = null;
								WLog.e(TAG, "url 解密错误");
							}

							mRealUrl = url;
							if (url != null) {

								// Builds the final address from the decrypted one, the device's
								// tvid and the app id; a null here is only logged and is still
								// passed to the callback with code 0.
								mRealUrl = DecryptUtil.fetchCdnUrl(context,
										url, AuthSDK.getInstance().getValue(
												"tvid"), APPID);
								if (mRealUrl == null) {
									WLog.e(TAG, "url 防盗链错误");
								}
							}
							wasuVRCallback.result(ret, mRealUrl);

						} catch (Exception e) {
							e.printStackTrace();
							wasuVRCallback.result(-1, "url 解密错误");
						}
					} else {
						wasuVRCallback.result(-1, "资产价格："
								+ priceInfo.mPrice);
					}

				} else {
					wasuVRCallback.result(ret, "询价失败");
				}
				// Clears the asset after every price answer, so each geturl must fetch the detail
				// again.
				recycleResource();
			}
		});
	}

	protected void recycleResource() {
		mDemandInfo = null;

	}

	/**
	 * Looks for the requested bitrate, then the nearest higher ones, then the nearest lower ones,
	 * to find a bitrate that has play info. It then looks for the episode in that bitrate and, if
	 * it is absent, walks the higher and then lower bitrates again. Indexes below 1 are treated as
	 * episode 1.
	 */
	private String getFitPlayUrl(long fitRate, int playIndex) {
		playIndex = playIndex < 1 ? 1 : playIndex;
		if (mDemandInfo == null)
			return null;
		DemandPlayinfo playInfo = mDemandInfo.getPlayinfoList().get(fitRate);
		if (playInfo == null) {
			// continue find max rate from fitRate
			long maxRate = getMaxRate();
			long closedRate = getClosedFitRate(fitRate, true);
			while (closedRate <= maxRate) {
				playInfo = mDemandInfo.getPlayinfoList().get(closedRate);
				if (playInfo != null) {
					fitRate = closedRate;
					break;
				}
				closedRate = getClosedFitRate(closedRate, true);
			}
		}

		if (playInfo == null) {
			// continue find min rate from fitRate
			long minRate = getMinRate();
			long closedRate = getClosedFitRate(fitRate, false);
			while (closedRate >= minRate) {
				playInfo = mDemandInfo.getPlayinfoList().get(closedRate);
				if (playInfo != null) {
					fitRate = closedRate;
					break;
				}
				closedRate = getClosedFitRate(closedRate, false);
			}
		}

		if (playInfo == null) {
			return null;
		}

		// find favorit series
		DemandSeries seriesInfo = null;

		// Episodes are matched by exact number; the first match wins.
		List<DemandSeries> series = playInfo.getSeriesList();
		for (DemandSeries o : series) {
			if (o.getEpisode() == playIndex) {
				seriesInfo = o;
				break;
			}
		}
		long closedRate = 0;
		if (seriesInfo == null) {
			// continue find max rate from fitRate
			long maxRate = getMaxRate();
			closedRate = getClosedFitRate(fitRate, true);
			while (closedRate <= maxRate) {
				playInfo = mDemandInfo.getPlayinfoList().get(closedRate);
				if (playInfo != null) {
					List<DemandSeries> l = playInfo.getSeriesList();
					for (DemandSeries o : l) {
						if (o.getEpisode() == playIndex) {
							seriesInfo = o;
							break;
						}
					}
					if (seriesInfo != null) {
						fitRate = closedRate;
						break;
					}
				}
				// getClosedFitRate returns its input when nothing lies further in that direction,
				// so an unchanged value ends the walk.
				long nextRate = getClosedFitRate(closedRate, true);
				// no higher rate left
				if (nextRate == closedRate)
					break;
				closedRate = nextRate;
			}

		}

		if (seriesInfo == null) {
			// continue find min rate from fitRate
			long minRate = getMinRate();
			closedRate = getClosedFitRate(fitRate, false);
			while (closedRate >= minRate) {
				playInfo = mDemandInfo.getPlayinfoList().get(closedRate);
				if (playInfo != null) {
					List<DemandSeries> l = playInfo.getSeriesList();
					for (DemandSeries o : l) {
						if (o.getEpisode() == playIndex) {
							seriesInfo = o;
							break;
						}
					}
					if (seriesInfo != null) {
						fitRate = closedRate;
						break;
					}
				}
				long nextRate = getClosedFitRate(closedRate, false);
				// no lower rate left
				if (nextRate == closedRate)
					break;
				closedRate = nextRate;
			}

		}

		if (seriesInfo == null)
			return null;

		return seriesInfo.getEncryUrl();

	}

	/**
	 * Returns the largest bitrate key, or -1 when there is no asset, no map or the map is empty.
	 */
	private long getMaxRate() {
		long ret = -1;
		if (mDemandInfo == null || mDemandInfo.getPlayinfoList() == null
				|| mDemandInfo.getPlayinfoList().entrySet() == null)
			return ret;
		Set<Map.Entry<Long, DemandPlayinfo>> entrySet = mDemandInfo
				.getPlayinfoList().entrySet();
		long tmpRate;
		for (Map.Entry<Long, DemandPlayinfo> entry : entrySet) {
			tmpRate = entry.getKey();
			if (ret == -1) {
				ret = tmpRate;
			} else if (ret > tmpRate) {
				continue;
			} else {
				ret = tmpRate;
			}
		}
		return ret;
	}

	/**
	 * Returns the smallest bitrate key, with the same -1 result as getMaxRate when nothing is
	 * available.
	 */
	private long getMinRate() {
		long ret = -1;
		if (mDemandInfo == null || mDemandInfo.getPlayinfoList() == null
				|| mDemandInfo.getPlayinfoList().entrySet() == null)
			return ret;
		Set<Map.Entry<Long, DemandPlayinfo>> entrySet = mDemandInfo
				.getPlayinfoList().entrySet();
		long tmpRate;
		for (Map.Entry<Long, DemandPlayinfo> entry : entrySet) {
			tmpRate = entry.getKey();
			if (ret == -1) {
				ret = tmpRate;
			} else if (ret < tmpRate) {
				continue;
			} else {
				ret = tmpRate;
			}
		}
		return ret;
	}

	/**
	 * Finds the nearest key strictly above (true) or below (false) fitRate. With keys 500, 1000
	 * and 2000 and fitRate 800, true gives 1000 and false gives 500; with fitRate 2000 and true,
	 * nothing is higher, so 2000 comes back.
	 */
	private long getClosedFitRate(long fitRate, boolean direction) {
		long closedFitRate = fitRate;
		long absRate = Long.MAX_VALUE;
		Set<Map.Entry<Long, DemandPlayinfo>> entrySet = mDemandInfo
				.getPlayinfoList().entrySet();
		long tmpRate;
		for (Map.Entry<Long, DemandPlayinfo> entry : entrySet) {
			tmpRate = entry.getKey();
			if ((direction ? tmpRate <= fitRate : tmpRate >= fitRate)
					|| Math.abs(fitRate - tmpRate) > absRate)
				continue;
			closedFitRate = tmpRate;
			absRate = Math.abs(fitRate - tmpRate);
		}
		return closedFitRate;
	}

	/**
	 * Receives a result code and a text; on success the text is the play address, otherwise an
	 * error message.
	 */
	public interface WasuVRCallback {
		public void result(int retCode, String message);
	}
}

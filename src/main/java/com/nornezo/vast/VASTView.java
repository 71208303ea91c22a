/*
 * Fetches a VAST ad for one slot, plays its creatives one after another in a video or image
 * player, and reports progress to an AdViewListener. The constructor builds the request URL from
 * the server url, slot, a unique id and RequestPamars, and hands it to VASTParser, which calls
 * back onComplete, onError or onCancelled. onComplete stores the model and starts playAd, which
 * takes the next creative and either reuses the current player or builds a new one, chosen by the
 * creative's MIME type. Player callbacks then send tracking requests through Statistics, update
 * the countdown and move on to the next creative. vastData.duration is cut by the previous
 * creative's length (lastAdlen) at each switch, so the countdown shows the time left across all
 * remaining creatives.
 */
package com.nornezo.vast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.comp.ad.AdView;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.player.VASTImagePlayer;
import com.nornezo.vast.player.VASTPlayer;
import com.nornezo.vast.player.VASTPlayerListener;
import com.nornezo.vast.player.VASTVideoPlayer;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vast.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main view class，contains countdown text box and close ad button
 */
public class VASTView extends AdView implements IVPAID, VASTParserListener, VASTPlayerListener{

	private static final String TAG = "VASTView";
	/**
	 * Used as the ad server when the constructor gets a null url; initAd(String,int) substitutes
	 * it.
	 */
	private static final String VAST_SERVER = "http://delivery.example/d/vast/3.0?";

	private static final String VPAID_VERSION = "2.0.0";
	/**
	 * Given to the close button as its view id so the countdown can be laid out LEFT_OF it.
	 */
	private final int CLOSE_BTN_ID = 1;
	private Context context; 

	private SurfaceView surfaceView;//SurfaceView used for video ad
	private ImageView closeButtonImageView; //Close ad
	private TextView buttonMoreTextView; // See more details
	private TextView countDownTextView; // Countdown text

	/**
	 * Filled from environmentVars by the VPAID initAd; the link button's click handler reads its
	 * "playerhandles" entry.
	 */
	private Map<String, String> envMap;
	/**
	 * Maps a MIME type to "video" or "image"; any other type gives null, which createPlayer
	 * reports as AdError.
	 */
	private Map<String, String> mediaTypes;
	private VASTPlayer player;
	private VASTModel vastData = null;//VAST model data
	private int initWidth;
	private int initHeight;
	private AdViewListener listener;
	private Statistics statistics;
	private int pos = 0;
	private int resid = 0;
	private String url = null; 
	private String tvid = null;
	private RequestPamars pamar;
	private boolean isLoop; 
	/**
	 * Length of the creative currently counted in the countdown; -1 until playAd sees its first
	 * creative.
	 */
	private int lastAdlen = -1;
	/**
	 * When set, image playback stops and reports AdStopped once the last creative's duration has
	 * elapsed, instead of staying on it.
	 */
	private boolean shouldfinsh = false;
	/**
	 * Creative chosen most recently; PlayerImageProgressChanged compares progress against its
	 * duration.
	 */
	private CreativeModel screative;
	/**
	 * Set on detach or destroyAd; PlayerStarted and image progress handling do nothing while it is
	 * true.
	 */
	private boolean isDestroy = false;
	private boolean isShow = false; 
	
	/**@param context    Android context.
	 * @param tvid       TV id
	 * @param url        Ad server url. default: VAST_SERVER
	 * @param pos        Ad slot.
	 * @param resid      fallback background image resource. */
	public VASTView(Context context, String tvid, String url, int pos,
			int resid, RequestPamars pamar) {
		// Same as the full constructor with looping off and no listener.
		this(context, tvid, url, pos, resid, pamar, false, null);
	}
	
	public VASTView(Context context, String tvid, String url, int pos,
			int resid, RequestPamars pamar, AdViewListener listener) {
		this(context, tvid, url, pos, resid, pamar, false, listener);
	}
	
	public VASTView(Context context, String tvid, String url, int pos,
			int resid, RequestPamars pamar, boolean shouldfinsh,
			AdViewListener listener) {

		// Passes false for isloop, so these callers never loop.
		this(context, tvid, url, pos, resid, pamar, false, shouldfinsh, listener);
	}
	
	public VASTView(Context context, String tvid, String url, int pos,
			int resid, RequestPamars pamar, boolean isloop, boolean shouldfinsh,
			AdViewListener listener) {

		super(context);
		initMediaTypes();
		this.tvid = tvid;
		this.url = url;
		this.pos = pos;
		this.resid = resid;
		this.context = context;
		this.pamar = pamar;
		this.listener = listener;
		
		// A default RequestPamars keeps the later getCcName, getProl and getPamars calls working.
		if (pamar == null) {
			this.pamar = new RequestPamars();
		}
	
		this.isLoop = isloop;
		this.shouldfinsh = shouldfinsh;
		// The view fills its parent on every side.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(layoutParams);
		this.setPadding(0, 0, 0, 0);	
		// Statistics must exist before initAd, because the request URL includes its unique id.
		statistics = new Statistics(context);
		statistics.setTvid(tvid);
		if(this.pamar.getCcName()!=null && this.pamar.getcName() != null){
			statistics.setDra(pamar.getCcName(),pamar.getcName());
		}
		statistics.setAppName(this.pamar.getProl());
	
	
		// Starts the ad request at once; the result arrives through onComplete or onError.
		initAd(url,pos);
	}

	@Override
	public void PlayerReady(VASTPlayer player) {
		// do nothing
	}

	@Override
	public void PlayerStarted(VASTPlayer player) {

		// Ignores a start that arrives after the view was detached or destroyed.
		if(isDestroy){
			return ;
		}
		if(listener != null){
			listener.AdStarted();
		}
		if(vastData == null){
			// 异常
			return ;
		}
		// Sends the playing ad's impression URLs and its creative's "start" tracking URLs, and
		// skips them after destroyAd has nulled statistics.
		if(statistics != null){
			statistics.setAAid(vastData.getPlayingAd().id);
			Log.d(TAG, "PlayerStarted  ad is:"+vastData.getPlayingAd().adTitle);
			List<String> impressions = vastData.getPlayingAd().impressions;
			statistics.sendRequests(impressions);
			List<String> startEvents = vastData.getPlayingCreative().trackingEvents.get("start");
			statistics.sendRequests(startEvents);

		}
		
		//adRecord
		VastDatabaseHelp.getInstance().AdRecordEntry(vastData.getPlayingAd());
		
	}

	@Override
	public void PlayerProgressChanged(VASTPlayer player, int progress) {

		// duration is the total time left across the remaining creatives; without it no countdown
		// is shown.
		if (vastData.duration <= 0) {
			// unknown video duration
			return;
		}
		// Rounds up to whole seconds: duration 15000 and progress 12300 give restTime 2700, so 2
		// seconds plus 1 for the remainder gives 3.
		int restTime = vastData.duration - progress;
		int countDown = restTime / 1000;
		if (restTime % 1000 != 0) {
			countDown ++;
		}
		if (countDown < 0) {
			// not possible
			countDown = 0;
		}

		// The digit count sets the span's end so only the number is colored; it starts at index 5,
		// just after the four-character prefix and its space, so a countdown of 12 colors indexes
		// 5 to 7.
		int strlen = String.valueOf(countDown).length();

		// TODO :  国际化
		if (countDownTextView != null) {
			SpannableString span = new SpannableString(
					"广告剩余 " + countDown + " 秒");
			span.setSpan(new ForegroundColorSpan(0xFFFFFF00), 5, 5 + strlen,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			countDownTextView.setText(span);
		}

	}

	/**
	 * Sends "complete" tracking, then posts playAd so the next creative is started on the view's
	 * own message queue, not inside the player's callback.
	 */
	@Override
	public void PlayerCompleted(VASTPlayer player) {

		Log.d(TAG, "  PlayerCompleted");

		// send complete
		CreativeModel creativeMod = vastData.getPlayingCreative();
		
		if (creativeMod != null && creativeMod.trackingEvents.size() > 0) {
			List<String> completeEvents = creativeMod.trackingEvents.get("complete");
			statistics.sendRequests(completeEvents);
		}

		post(new Runnable() {
			public void run() {
				playAd();
			}
		});
	}

	@Override
	public void PlayerPaused(VASTPlayer player) {
		// do nothing
	}

	@Override
	public void PlayerError(VASTPlayer player) {
		if(listener != null){
			listener.AdError();
		}
	}

	@Override
	public void onComplete(final VASTModel model) {

		// A null model means the request or parse failed: the listener gets AdError and the
		// fallback image is shown if a resource id was given.
		if (model == null) {
			Log.e(TAG, "parse vast error or get vast failed");

			if(listener != null){
				listener.AdError();
			}
			if (resid > 0) {
				// display pause ad image when error
				setBackgroundResource(resid);
			}

			return;

		}

		vastData = model;
		// A model with no ads counts as finished rather than failed, so the listener gets
		// AdStopped.
		if(vastData.adSize ==0){
			if (resid > 0) {
				// display pause ad image when error
				setBackgroundResource(resid);
			}
			if(listener != null){
				listener.AdStopped();
			}
			return ;
		}
		
		if(listener != null){
			listener.AdLoaded();
		}
		startAd();
	}

	@Override
	public void onError() {
		// handle error
		if(listener != null){
			listener.AdError();
		}
	}

	@Override
	public void onCancelled() {
		if(listener != null){
			listener.AdSkipped();
		}
	}

	@Override
	public String handshakeVersion(String playerVPAIDVersion) {
		return VPAID_VERSION;
	}


	/**
	 * Goes on with empty creativeData and environmentVars.
	 */
	@Override
	public void initAd(int width, int height, String viewMode, int desiredBitrate) {	
		initAd(width,height,viewMode,desiredBitrate,"","");
	}
	
	
	@Override
	public void initAd(int width, int height, String viewMode, int desiredBitrate, String creativeData) {
		initAd(width,height,viewMode,desiredBitrate,creativeData,"");
	}
	
	/**
	 * VPAID entry point: stops any current player, keeps the size for later players, adds uuid and
	 * pos unless the url has them, and starts a new parse.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initAd(int width, int height, String viewMode, int desiredBitrate, String creativeData,
			String environmentVars) {

		stopAd();
		
		initWidth = width;
		initHeight = height;
	
		//add uuid to creativeData
		if(!url.contains("uuid=")){
			// The "&" is added only when creativeData already has text; pos is always added with
			// "&".
			creativeData += (creativeData.length() > 0 ? "&" : "") + "uuid="+statistics.getUID();
		}
		
		if(!url.contains("pos=")){
			creativeData += "&pos="+pos;
		}
		
		VASTParser parser = new VASTParser(this);//listener
		
		// Chooses the separator: "?" when the url has none, nothing when it ends with "?",
		// otherwise "&". For url "a?x=1" and creativeData "uuid=U&pos=3" this gives
		// "a?x=1&uuid=U&pos=3".
		parser.parse(url + (url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?") + creativeData);
		
		envMap = StringUtil.getQueryMap(environmentVars);// env

	}
	
    /**
     * init
     * @param url  ad server url, VAST_SERVER when null
     * @param pos  ad slot
     */
	private void initAd(String url,int pos){
		// Storing the default in this.url keeps the VPAID initAd working on the same server later.
		if(url ==null){
			this.url = url = VAST_SERVER;
		}
		String s = "";
		// A plain substring test, so any "pos" in the url skips the slot parameter. Only this
		// first piece picks the separator; maxc and muid always start with "&".
		if(!url.contains("pos")){
			s +=(url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?")+"pos="+pos;
		}
		if(!url.contains("maxc")){
			s +="&maxc=5";
		}
		if(!url.contains("muid")){
			s +="&muid="+statistics.getUID();
		}
		// Adds the caller's request parameters as returned, after the defaults.
		s += pamar.getPamars(context,tvid,statistics.getUID()); //api args

		// For VAST_SERVER, which ends with "?", pos 3 gives the server followed by
		// "pos=3&maxc=5&muid=<uid>" and then the RequestPamars text.
		s = url+s;	
		Log.d(TAG,"vastUrl"+s);
		new VASTParser(VASTView.this).parse(s);
	}
	
	@Override
	public void resizeAd(int width, int height, String viewMode) {
	}

	/**
	 * Starts playing the next creative.
	 */
	@Override
	public void startAd() {
		playAd();
	}

	/**
	 * Stops the current player.
	 */
	@Override
	public void stopAd() {
		stopPlayer();
	}

	@Override
	public void pauseAd() {
		// do nothing
	}

	@Override
	public void resumeAd() {
		// do nothing
	}

	@Override
	public void expandAd() {
		// do nothing
	}

	@Override
	public void collapseAd() {
		// do nothing
	}

	@Override
	public void skipAd() {
		// do nothing
	}

	private void playAd() {
		// Moves the model on to its next creative; only that creative's first media file is ever
		// played.
		CreativeModel creative = vastData.findNextCreative();
		screative = creative;
		// With no playable media left, the listener gets AdStopped and the player is released.
		if (creative == null || creative.mediaFiles == null
				|| creative.mediaFiles.size() == 0
				||creative.mediaFiles.get(0).uri == null) {
			Log.d(TAG, "no media file to play");
			if(listener!=null){
				listener.AdStopped();
			}
			destroyPlayer();
			return;
		}
		// Only the first creative sets lastAdlen here; each later switch subtracts the previous
		// creative's length and then stores the new one. Total 30000 with a 10000 first creative
		// leaves 20000 after the first switch.
		if(lastAdlen == -1){
			lastAdlen = creative.duration;
		}
		MediaFileModel media = creative.mediaFiles.get(0);
		String type = media.type;
		String uri = media.uri;
		Log.d(TAG, type + " => " + uri);
		String mtype = mediaTypes.get(type);
		Log.d(TAG, "playAd() type :" + mtype);
		// A player of the matching kind is reused with stop and play; otherwise every view is
		// removed and a new player is built.
		if(player != null &&"video".equalsIgnoreCase(mtype)){
				Log.d(TAG, "player != null 111");

				if(player instanceof VASTVideoPlayer ){
					vastData.duration -=lastAdlen;
					player.stop();
					player.play(uri);
					lastAdlen = creative.duration;
				}else{
					destroyPlayer();
					removeAllViews();
					// removeAllViews detached the countdown, so it is cleared to make
					// createCountdown build a new one.
					countDownTextView = null;
					createVideoPlayer( uri,0,0);
					createCountdown();
					vastData.duration -=lastAdlen;
					lastAdlen = creative.duration;
				}

		}else if(player != null && "image".equalsIgnoreCase(mtype)){
				Log.d(TAG, "player != null 222 ");
				if(player instanceof VASTImagePlayer ){
					Log.d(TAG, "player != null 222 image");
					player.stop();
					player.play(uri);
					vastData.duration -=lastAdlen;
					lastAdlen = creative.duration;
				}else{
					Log.d(TAG, "player != null 222 vedio");
					destroyPlayer();
					removeAllViews();
					countDownTextView = null;
					createImagePlayer( uri,0,0,shouldStartTime());
					createCountdown();
					vastData.duration -=lastAdlen;
					lastAdlen =  creative.duration;
				}
		}else{
			// Covers a missing player or an unknown type; no duration is subtracted here, so the
			// first creative keeps the full total.
			Log.d(TAG, "create new player");
			destroyPlayer();
			removeAllViews();
			createPlayer(type, uri, initWidth, initHeight);

		}

	}

	private void createPlayer(String type, String uri, int width, int height) {

		// An image gets a countdown only when the model has video, and an unknown type ends in
		// AdError.
		String mtype = mediaTypes.get(type);
		if ("video".equalsIgnoreCase(mtype)) {
			Log.d(TAG, "create video player");
			createVideoPlayer( uri,width,height);
			createCountdown();
		} else if ("image".equalsIgnoreCase(mtype)) {
			Log.d(TAG, "create image player");
			createImagePlayer( uri,width,height,shouldStartTime());
			if(vastData.hasVedio){
				createCountdown();
			}

		} else if (listener != null) {
			listener.AdError();
		}
	}

	private void createCloseButton() {
		Log.d(TAG, "create close button");
		// If the button already exists, it is only reattached when it has no parent.
		if (closeButtonImageView != null) {
			if (closeButtonImageView.getParent() == null) {
				addView(closeButtonImageView);
			}
			return;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(10, 10, 10, 10);
		closeButtonImageView = new ImageView(context);

		Drawable closeIcon = Assets.getDrawableFromBase64(getResources(),
				"iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEgAACxIB0t1+/AAAAB50RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNS4xqx9I6wAAABR0RVh0Q3JlYXRpb24gVGltZQA3LzgvMTVnnnzKAAABI0lEQVQ4ja3UwWqDQBDG8WlDX2cv8SKkb5AH8wVzCkWkOSkUIqEQiP5z6Ldls7obpV3w4O7Mz5lRfAHsXxdgwAX4BtwfDPstTtgIfAC7FZBT7iUGnbABaIHtAmynnFGoPYxPAS0/q81VCmwVMwh1EzAK9O1PZjr34MkME60AXIEimplvs1UB05cygzphI3AESqDQHuHLWwQqsBA2AF/Apx5wDUexGFRwKcyvUziCOfA1T9rGzG5hvpm9PcnJVudbbtUywBkoUxXmsLOAI/Ae7I3AwaNPQSUelBhXE571uk+DCujjKhIxAHXyw9ZBrcB+DovQWvNtQjTEGgXUOSwqoFEBnUf9QaeDhnW/L597AyoPVtro1mARWgF7D+61sRoT+HDdAXmUxkVsCIhPAAAAAElFTkSuQmCC");
		closeButtonImageView.setImageDrawable(closeIcon);

		closeButtonImageView.setLayoutParams(params);
		closeButtonImageView.setId(CLOSE_BTN_ID);
		addView(closeButtonImageView);
		closeButtonImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( listener != null){
					listener.AdUserClose();
				}
			}
		});
	}

	private void createCountdown() {
		Log.d(TAG, "create count down");
		// An existing countdown is blanked and reattached on top instead of being built again.
		if (countDownTextView != null) {
			countDownTextView.setText("");
			if (countDownTextView.getParent() == null) {
				addView(countDownTextView,this.getChildCount());
			}
			Log.d(TAG, "create count down not empty");
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(0, 4, 0, 0);

		// LEFT_OF applies only if the close button exists when the countdown is first built.
		if (closeButtonImageView != null) {
			Log.d(TAG, "set relative position " + closeButtonImageView.getId());
			params.addRule(RelativeLayout.LEFT_OF, closeButtonImageView.getId());
		}

		countDownTextView = new TextView(context);
		countDownTextView.setLayoutParams(params);
		countDownTextView.setTextColor(Color.WHITE);
		countDownTextView.setBackgroundColor(0x88000000);
		countDownTextView.setTextSize(16);
		
		//do not overlay the parent view
		addView(countDownTextView,this.getChildCount());
	}


	private void createLinkButton() {
		Log.d(TAG, "create link button");
		// Reuses the button the same way as the close button.
		if (buttonMoreTextView != null) {
			if (buttonMoreTextView.getParent() == null) {
				addView(buttonMoreTextView);
			}
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 10, 10);
		buttonMoreTextView = new TextView(context);
		buttonMoreTextView.setLayoutParams(params);
		buttonMoreTextView.setTextColor(0xFFFFFF00);
		buttonMoreTextView.setBackgroundColor(0x88000000);
		buttonMoreTextView.setText("了解更多详情＞");
		buttonMoreTextView.setTextSize(16);
		addView(buttonMoreTextView);
		buttonMoreTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				CreativeModel creative = vastData.getPlayingCreative();
				// With no click data the tap does nothing, and no tracking is sent.
				if (creative.videoClicks == null || creative.videoClicks.size() <=0) { 
					return;
				}

				// Click-tracking URLs are sent before the click-through target is read.
				List<String> clickTrackings = creative.videoClicks.get("ClickTracking");
				statistics.sendRequests(clickTrackings);
				String suid = statistics.getUID();

				String url = null;
				List<String> clickThroughs = creative.videoClicks.get("ClickThrough");
				// Only the first ClickThrough URL is used.
				if (clickThroughs.size() > 0) {
					url = creative.videoClicks.get("ClickThrough").get(0);
				}

				boolean handles = false;

				// "1" hands the click to the listener; any other value opens the URL here.
				if (envMap.get("playerhandles").equalsIgnoreCase("1")) {
					handles = true;
				} else {
					handles = false;
				}

				if(handles){
					if(listener!=null){
						listener.AdClickThru(url,suid,false);
					}
				}else{

					Uri uri = Uri.parse(url);     
					String scheme = uri.getScheme();
					// Only http and https targets are opened; other schemes are logged and
					// ignored.
					if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
						Log.d(TAG, "unsupported click through scheme: " + scheme);
						return;
					}
					// Pauses playback before the browser activity is started.
					player.pauseView();
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					context.startActivity(intent);
				}
			}
		});

	}
	/**
	 * Stopping keeps the player for reuse; destroyPlayer releases it and clears the field so the
	 * next playAd builds a new one.
	 */
	private void stopPlayer() {

		if (player != null) {
			player.stop();
		}
	}
	private void destroyPlayer() {

		if (player != null) {
			player.destroy();
			player = null;
		}
	}
	private void initMediaTypes() {
		// Fills the map in an instance initializer of an anonymous HashMap subclass.
		mediaTypes = new HashMap<String, String>() {
			{

				put("application/octet-stream", "video");
				put("video/mp4", "video");
				put("image/png", "image");
				put("image/jpeg","image");
			}
		};

	}
	private void createVideoPlayer(String uri, int width, int height) {

		surfaceView = new SurfaceView(context);
		// The player is given the new SurfaceView, which is added to fill this view.
		player = new VASTVideoPlayer(surfaceView, this, uri, width, height);
		addView(surfaceView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	private void createImagePlayer(String uri, int width, int height,boolean hasBtn) {

		// hasBtn comes from shouldStartTime, so it is true when the ad should finish on its own or
		// loop.
		player = new VASTImagePlayer(this, context, this, uri, width, height,resid,hasBtn);
	}
	
	private void playVidioAd(String uri,String mtype){
		// Does nothing unless a player exists and the type is video; a non-video player is
		// replaced with a video player and a new countdown.
		if(player != null && "video".equalsIgnoreCase(mtype)){
			Log.d(TAG, "playVidioAdplayer != null 111");
			if(player instanceof VASTVideoPlayer ){
				Log.d(TAG, "playVidioAd go on");
					player.stop();
					player.play(uri);
			}else{
			    Log.d(TAG, "  create playVidioAd o");
			    player.stop();
				destroyPlayer();
				countDownTextView = null;
				removeAllViews();
				createVideoPlayer( uri,0,0);
				createCountdown();
			}
		}
	}
	private void startImageAd(String uri,String mtype){
		
		// Video types go to playVidioAd; any other type reuses whatever player exists or builds an
		// image player.
		if ("video".equalsIgnoreCase(mtype)) {
			playVidioAd(uri,mtype);
		}else{
			if(player != null ){
				player.stop();
				player.play(uri);
			}else{
				createImagePlayer( uri,0,0,shouldStartTime());
			}
		}			
	}
	@Override
	public void PlayerImageProgressChanged(VASTPlayer player, int progress){
		
		// Acts only when the view is shown and not destroyed, there is more than one creative, and
		// progress has reached the current creative's non-zero duration.
		if(!isDestroy && isShow && vastData !=null && vastData.duration>0 && vastData.adSize > 1 && screative != null && screative.duration !=0 && progress>=screative.duration){
			Log.i(TAG, "PlayerImageProgressChanged creative.duration:"+screative.duration);
			// Slider mode loops: when the creatives run out, resetVastMod rewinds the model and
			// the first one is played again. This path does not change duration.
			if(vastData.Slider){ //loop
				Log.i(TAG, "PlayerImageProgressChanged is loop");
				CreativeModel creative = vastData.findNextCreative();
				screative = creative;
				if (creative == null || creative.mediaFiles == null
						|| creative.mediaFiles.size() == 0||creative.mediaFiles.get(0).uri == null) {				     
					
					// If the rewound model still has no playable creative, playback just stays
					// where it is.
					vastData.resetVastMod();
					creative = vastData.findNextCreative();
					screative = creative;
					if (creative == null || creative.mediaFiles == null
							|| creative.mediaFiles.size() == 0||creative.mediaFiles.get(0).uri == null) {				
						return ;
				     }else{
				    	 MediaFileModel media = creative.mediaFiles.get(0);
					     String type = media.type;
					     String uri = media.uri;
					     String mtype = mediaTypes.get(type);
					     startImageAd(uri,mtype);
					}	
				}else{
					
				     MediaFileModel media = creative.mediaFiles.get(0);
				     String type = media.type;
				     String uri = media.uri;
				     String mtype = mediaTypes.get(type); 
				     startImageAd(uri,mtype);
				}
			}else{//no loop
				Log.i(TAG, "PlayerImageProgressChanged find next creative");
				CreativeModel creative = vastData.findNextCreative();
				screative = creative;
				 if (creative == null || creative.mediaFiles == null
					   		|| creative.mediaFiles.size() == 0
					   		||creative.mediaFiles.get(0).uri == null) {
					// Without looping, running out of creatives ends the ad only when shouldfinsh
					// is set; otherwise the last image stays.
					if(shouldfinsh){
						stopPlayer();
						destroyPlayer();
						if(listener!=null){
							listener.AdStopped();
						}
					}

				}else{						
					MediaFileModel media = creative.mediaFiles.get(0);
					String type = media.type;
					String uri = media.uri;
					String mtype = mediaTypes.get(type); 
					// Subtracts the finished creative's length before starting the next, as playAd
					// does.
					vastData.duration -=lastAdlen;
					startImageAd(uri,mtype ); 
					lastAdlen = creative.duration;			
				}
			}
		}
		// Single-creative case: with shouldfinsh set, the ad stops once progress reaches that
		// creative's duration.
		if(shouldfinsh && vastData !=null && vastData.duration >0 && vastData.adSize==1){
			CreativeModel creativeMod = vastData.getPlayingCreative();
			if(creativeMod != null && creativeMod.duration!=0 && progress>=creativeMod.duration ){
				stopPlayer();
				destroyPlayer();
				if(listener!=null){
					listener.AdStopped();
				}
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		Log.i(TAG, "onAttachedToWindow");
		isDestroy = false;
		// isShow is set only here, so image progress has no effect until the view is attached.
		isShow = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Detaching releases the player and clears the countdown so a reattach builds new ones.
		destroyPlayer();
		isDestroy = true;
		countDownTextView = null;
		
		Log.i(TAG, "onDetachedFromWindow");
	}
	
	@Override
	public void destroyAd(){
		destroyPlayer();
		isDestroy = true;
		// Clearing statistics makes PlayerStarted skip tracking from then on.
		statistics = null;
		countDownTextView = null;
		
		Log.i(TAG, "destroyAd() isShow "+isShow);
	}
	private boolean shouldStartTime(){
		// Reads vastData, so it may only be called after onComplete has stored a model.
		return shouldfinsh || vastData.Slider;
	}
}

/*
 * Tracks one playback session: the constructor builds a GeneralStatistics record (_videoResult)
 * that the other methods fill with loading time, metadata, events, errors, advertisement status
 * and frame rate, and SendGeneralStatistics turns it into a report through ProfileReporter. A
 * java.util.Timer started by beginLoading or openSuccess drives the send path, ticking every 5
 * seconds and, once metadata is known, doubling toward a configured target interval. Player state
 * strings only take effect after openSuccess; each change swaps the current BaseStateHandler with
 * onLeave then onEnter. Timer callbacks run on Timer threads, and once end has run, _isEnd stops
 * further sends.
 */
package com.alnonia.videotracker.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.HashMapSerialize;
import com.alnonia.videotracker.util.TrackerLog;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 具体播放逻辑，调用时需遵循：
 * <ol>
 * 	<li> [.ctor]初始化播放逻辑</li>
 * 	<li>[setVideoInfo]设置视频源信息，如名字、W2I等</li>
 * 	<li>[beginLoading,openSuccess|openFailed]前者表示开始缓冲，后者表示开始播放或播放失败</li>
 * 	<li>[setMetaData]设置元信息（视频时长、码率、帧率等）</li>
 * 	<li>[OnCurrentStateChanged]开始播放、播放停止时调用</li>
 * 	<li>[end]被监视对象意外停止或播放结束时调用</li>
 * </ol>
 * @see BaseStateHandler
 * @see InitializedStateHandler
 */
@SuppressLint("UseSparseArrays")
public class PlayLogic {

	// Properties
	protected GeneralStatistics _videoResult = null;
	/**
	 * Constructor argument used as the played-count key; setVideoInfo replaces only
	 * _videoResult.videoInfo, not this field.
	 */
	protected VideoInfo _videoInfo = null;
	
    
    /**
     * Cached per-video play count; 0 means it has not yet been read from CookieStore.
     */
    protected int _playedCount = 0;
    /**
     * Last state given to a handler; HandleVideoStateChanged compares against it to skip repeats.
     */
    protected String _oldVideoState = null;
    protected BaseStateHandler _currentHandler = null;

    /**
     * Replaced on every ascending tick, so it always refers to the timer currently scheduled.
     */
    protected Timer _dataSendingTimer = null;
    protected TimerTask _dataSendingTimerTask = null;    
    
    /**
     * Replaced with a fresh generated ID by resetPlayer.
     */
    protected String _playID = null;
    protected String _parentPlayID = null;
	protected String _vdProfileID = null;
	protected String _sdProfileID = null;
	/**
	 * Namespace passed to CookieStore for the played-count map, built as vdProfileId + "--" +
	 * sdProfileId.
	 */
	protected String _profileKey = null;
    protected MetaInfo _metaData = null;
    /**
     * Stays -1 until openSuccess, or openFailed with a positive loading time, stores one.
     */
    protected int _loadingTime = -1;
    protected IInfoProvider _infoProvider = null;
    /**
     * Latest state passed to OnCurrentStateChanged, kept even before the video is ready so
     * openSuccess can replay it.
     */
    protected String _currentState = null;
    /**
     * Time of the last accepted send; non-forced sends closer than _minDataSendInterval to it are
     * dropped.
     */
    protected Date _previousSendGeneralStatisticsTime = null;
	protected Date _previousSDDataSendTime = null;
    
	/**
	 * True from openSuccess until end; state changes are acted on only while it is true.
	 */
	protected Boolean _isVideoReady = false;
	protected Boolean _isSuccessfullyEnd = false;
	protected Boolean _isEnd = false;
	
	/**
	 * Last query built by ProfileReporter, handed to the next reporter as its baseline;
	 * resetPlayer clears it.
	 */
	protected String _previousData = null;
	
	/**
	 * Branches in this class test "vopl", "adpl", "sfpl" and "lvpl"; the constructor overwrites
	 * this default.
	 */
	protected String _playCmd = "vopl";
	
	private Boolean _isVideoInfoSetted = false;
	private Context _context;
	
	/**
	 * Milliseconds that must pass between two non-forced sends.
	 */
	protected final int _minDataSendInterval = 5000;
	
	// 每隔min才能发送一次sd数据
	protected final int _minSDDataSendInterval = 30000;
	
	/**
	 * Used both for the loading-phase period and as the starting period of the ascending schedule.
	 */
	private final int _initInterval = 5000;	//loading阶段定时器间隔
	private final int _loadingInterval = 5000;
	
	/**
	 * Doubles on each ascending tick until it reaches _targetInterval.
	 */
	private int _currentInterval = 5000;	//变化的计时器间隔
	private int _targetInterval = 5000;		//目标间隔
	
	/**
	 * 1 when visible, 0 when hidden; non-forced sends are skipped while hidden.
	 */
	private int visibility = 1;
	private Date playerCreateTime = null;
	/**
	 * Events begun but not yet ended, keyed by the ID beginEvent returned.
	 */
	private HashMap<Integer, ActionInfo> actionList = null;
	
	/**
	 * Next ID for beginEvent; starting at 1 keeps it apart from the -1 error result.
	 */
	private int eventId = 1;
	

/**
 * 初始化播放逻辑（在此前应根据环境信息生成playID）
 * @param playId 播放流水号，即页面级
 * @param parentPlayId 父播放流水号
 * @param vdProfileId Video Detector Id
 * @param sdProfileId SD Profile Id
 * @param videoInfo 视频信息
 * @param infoProvider 播放状态监视信息
 * @param playCmd 播放命令
 * @param context 上下文
 */

	public PlayLogic(String playId, String parentPlayId,String vdProfileId, String sdProfileId, VideoInfo videoInfo,
			IInfoProvider infoProvider,String playCmd,Context context) {
		_context = context;
		_playID = playId;
		_parentPlayID = parentPlayId;
		_vdProfileID = vdProfileId;
		_sdProfileID = sdProfileId;
		
		// Example: "vd1" and "sd1" give the key "vd1--sd1".
		_profileKey = _vdProfileID + "--" + _sdProfileID;
		
		_isVideoReady = false;
		_videoInfo = videoInfo;

		_infoProvider = infoProvider;
		_oldVideoState = "initialized";
		
		
		_currentHandler = new InitializedStateHandler(this);
		// The initial handler is entered here so the first real state change has a handler to
		// leave.
		_currentHandler.onEnter("initialized");

		// Backdated by 5000 ms so the first non-forced send passes the interval check at once:
		// created at t, previous time is t-5000, and now-previous >= 5000 holds.
		_previousSendGeneralStatisticsTime = new Date();
		_previousSendGeneralStatisticsTime.setTime(_previousSendGeneralStatisticsTime.getTime() - _minDataSendInterval);

		// Same backdating by 30000 ms, so the first eligible send carries SD data.
		_previousSDDataSendTime = new Date();
		_previousSDDataSendTime.setTime(_previousSDDataSendTime.getTime() - _minSDDataSendInterval);
		
		_playCmd = playCmd;
		actionList = new HashMap<Integer,ActionInfo>();
		playerCreateTime = new Date();
		
		
		TrackerLog.i("Info", playId + " is " + _playCmd);

		// Runs last because it reads _playCmd, both profile IDs, _videoInfo and _profileKey, all
		// set above.
		initGeneralStatistics();
	}

	/**
	 * 设置视频信息（片名、W2库）等
	 * @param videoInfo
	 */
	public void setVideoInfo(VideoInfo videoInfo){
			// Accepted only once, and only when the new VideoID equals the one from the
			// constructor; each rejection just logs, leaving the flag false so a later valid call
			// can still succeed.
			if(!_isVideoInfoSetted){
				if(videoInfo == null){
					TrackerLog.e("Error","[CPlayLogic.setVideoInfo] Parameter pVideoInfo should not be NULL");	//Parameter pVideoInfo should not be NULL.
				}else{
					if(videoInfo.VideoID == null){
						TrackerLog.e("Error","[CPlayLogic.setVideoInfo] pVideoInfo->lpszVideoID should not be NULL.");	
					}else if(_videoResult.videoInfo.VideoID == null){
						TrackerLog.e("Error","[CPlayLogic.SetVideoInfo] Original VideoID should not be NULL.");	
					}else if(videoInfo.VideoID.equals(_videoResult.videoInfo.VideoID)){
						
						_videoResult.videoInfo = videoInfo;
						_isVideoInfoSetted = true;
					}else{
						TrackerLog.e("Error","[CPlayLogic.setVideoInfo] VideoID conflicts.");
					}
				}
			}else{
				TrackerLog.e("Error","[CPlayLogic.setVideoInfo] VideoInfo cannot be set more than once.");
			}
		
	}

	/**
	 * 获取已经播放过的次数，允许访问GetVideoResult获取
	 * @return
	 */
	public int getPlayedCount() {
		// A nonzero cache returns at once, so the stored count is incremented at most once per
		// instance; resetPlayer's later call gets the same number.
		if(_playedCount == 0)
		{
			String value = CookieStore.getInstance(_profileKey,_context).getValue("_GVD_TRACKER_PlayedCountKey");
			// No stored map yet: start one with this video at count 1.
			if(value == null){
				HashMap<String,Integer> map = new HashMap<String, Integer>();
				
				map.put(_videoInfo.VideoID, 1);
				_playedCount = 1;
				CookieStore.getInstance(_profileKey,_context).addOrSetValue("_GVD_TRACKER_PlayedCountKey", 
						HashMapSerialize.Serialize(map));
				return _playedCount;
			}else{
				HashMap<String,Integer> map = HashMapSerialize.Deserialize(value);
				// Known video: stored 3 becomes 4 and is written back.
				if(map.containsKey(_videoInfo.VideoID)){
					_playedCount = map.get(_videoInfo.VideoID) + 1;
					map.put(_videoInfo.VideoID, _playedCount);
				}else{
					// New video: the map is capped at 40 entries, so at 40 one entry chosen by a
					// random index is evicted before the insert; Math.random() is below 1, so r
					// lies in 0..count-1.
					int count = map.size();
					// 40为储存上限
					if(count >= 40){
						int r = (int) Math.floor(Math.random()*count);
						if(r == count){
							r--;
						}
						// Skips r keys and removes the next, breaking right after the removal so
						// the iterator is not advanced over the changed map.
						for(String key:map.keySet()){
							if(r > 0){
								r--;
							}else{
								map.remove(key);
								break;
							}
						}
					}
					
					map.put(_videoInfo.VideoID, 1);
					_playedCount = 1;
				}
				
				// The updated map is written back after both the increment and the insert paths.
				CookieStore.getInstance(_profileKey,_context).addOrSetValue("_GVD_TRACKER_PlayedCountKey", 
						HashMapSerialize.Serialize(map));
			}
		}
		TrackerLog.i("PlayedCount", "PlayedCount:" + _playedCount);
		return _playedCount;
	}
	


	/**
	 * 视频正在播放的位置，以秒计
	 * @return
	 */
	public double getVideoPosition() {
		
		
		// Returns -1 when there is no provider, the command is another one, or a time-shift
		// provider has no time.
		if(_infoProvider != null)
		{
			if(_playCmd == "vopl" || _playCmd == "adpl")
			{
				return ((IVodInfoProvider)_infoProvider).getPosition();
			}
			else if(_playCmd == "sfpl")
			{
				// Time-shift positions are clock times converted to seconds since midnight, e.g.
				// 01:02:03 gives 3723.
				Date time = ((IShiftInfoProvider)_infoProvider).getPosition();
				if(time == null) return -1;
				return time.getHours() * 3600 + time.getMinutes() * 60 + time.getSeconds(); 
			}
		}
		return -1;
	}

	/**

	 * 当前码率
	 * @return
	 */
	public int getCurrentBitrate() {
		// Reads _metaData unconditionally, so setMetaData must have run first; live provider
		// bitrate is used only when the metadata marks bitrate as changeable.
		if(_metaData.getIsBitrateChangeable() && _infoProvider != null){
            return (int)_infoProvider.getBitrate();
        }
        else{
            return _metaData.getBitrateKbps();
        }
	}

	/**
	 * 视频总时长
	 * @return
	 */
	public double getTotalTime() {
		// Only VOD and ad playback have a duration, read from the metadata cast to VodMetaInfo;
		// other commands get -1.
		if(_playCmd == "vopl" || _playCmd == "adpl")
		{
			return ((VodMetaInfo)_metaData).videoDuration;
		}
		return -1;
	}

	public Date getVideoDate(){
		// Time-shift only: the provider position with its time of day dropped, null otherwise.
		if(_playCmd == "sfpl")
		{
			Date time = ((IShiftInfoProvider)_infoProvider).getPosition();
			if(time == null) return null;
			return new Date(time.getYear(),time.getMonth(),time.getDate());
		}
		return null;
	}

	
	/**
	 * 通知缓冲开始，进入INIT阶段
	 */
	public void beginLoading() {
		// Stamps the loading start and starts the send timer, which ticks every 5 seconds while no
		// metadata is set.
		_videoResult.loadingStartTime = new Date();
		
		TrackerLog.i("Info", "beginLoading准备初始化数据发送");
		initDataSendingTimer();
	}
	

	/**
	 * 记录媒体信息
	 * @param metaData
	 */
	public void setMetaData(MetaInfo metaData) {
		// Metadata set here before openSuccess makes the timer restarted there use the ascending
		// schedule.
		_metaData = metaData;
		_videoResult.setMetaInfo(_metaData);
		// 点播和时移时才更新
		if(_playCmd == "vopl" || _playCmd == "sfpl"){
			_videoResult.updateFromMetaInfo();
		}
		
	}

	/**
	 * 记录网页地址
	 * @param pageUrl
	 */
	public void setPageUrl(String pageUrl){
		_videoResult.pageUrl = pageUrl;
	}
	
	/**
	 * 记录网页标题
	 * @param pageTitle
	 */
	public void setPageTitle(String pageTitle){
		_videoResult.pageTitle = pageTitle;
	}
	
	/**
	 * 标记成功打开
	 */
	public void openSuccess() {
		// Only the first call records loading time and restarts the timer; later calls just log.
		if (_isVideoReady == false) {
			_isVideoReady = true;

			_loadingTime = getVideoResult().getLoadingTime();
			_videoResult.playStatus = 0;
			_videoResult.loadingTime = _loadingTime;
			
			TrackerLog.i("Info", "opensuccess init timer");
			initDataSendingTimer();
			
			// States reported before readiness were only stored, so the pending one is replayed
			// now.
			if (_currentState != null && _currentState != "") {
				OnCurrentStateChanged(_currentState);
				TrackerLog.i("Info", "openSuccess into state:" + _currentState);
			}
		} else {
			// already opened.
			TrackerLog.i("Info", "openSuccess function should not be executed more than once.");
		}
	}
	/**
	 * 标记失败打开
	 */
	public void openFailed() {
		
		// A non-positive loading time is not stored; end(false) then forces a final send and stops
		// the timers.
		int loadingTime = getVideoResult().getLoadingTime();
		if(loadingTime > 0)
		{
			_loadingTime = loadingTime;
			_videoResult.loadingTime = _loadingTime;
		}
		_videoResult.playStatus = 1;
		// 播放失败直接结束掉，进入END阶段
		end(false);
	}
	



	/*------------------------------------下列函数对外暴露--------------------------------------------*/
	
	/**
	 * 发送一个事件
	 * @param actionName
	 * @param category
	 * @param label
	 * @param value
	 * @return
	 */
	public Boolean traceEvent(String actionName, String category, String label,
			int value) {
		// Each of the three strings must be non-null and at most 32 characters; overlong input
		// returns false without logging.
		if(actionName == null){
			TrackerLog.e("Error","[CPlayLogic.traceEvent] Parameter actionName should not be NULL");	//Parameter pActionName should not be NULL.
			return false;
		}else if(category == null) {
			TrackerLog.e("Error","[CPlayLogic.traceEvent] Parameter category should not be NULL");	//Parameter pCategory should not be NULL.
			return false;
		}else if(label == null){
			TrackerLog.e("Error","[CPlayLogic.traceEvent] Parameter label should not be NULL");	//Parameter pLabel should not be NULL.
			return false;
		}else if(actionName.length() > 32 || category.length() > 32 || label.length() > 32){
			return false;
		}
		_videoResult.addEvent(actionName, category, label, value);
		return true;
		
	}
	
	/**
	 * 事件开始，返回事件ID
	 * @param actionName
	 * @param category
	 * @param label
	 * @param value
	 * @return
	 */
	public int beginEvent(String actionName, String category, String label,
			int value) {
		if(actionName == null){
			TrackerLog.e("Error","[CPlayLogic.beginEvent] Parameter actionName should not be NULL");	// Parameter actionName should not be NULL.
			return -1;
		}else if(category == null){
			TrackerLog.e("Error","[CPlayLogic.beginEvent] Parameter category should not be NULL");//Parameter category should not be NULL.
			return -1;
		}else if(label == null){
			TrackerLog.e("Error","[CPlayLogic.beginEvent] Parameter label should not be NULL");//Parameter label should not be NULL.
			return -1;
		}else if(actionName.length() > 32 || category.length() > 32 || label.length() > 32){
			return -1;
		}
		
			// The start time is kept so endEvent can compute the event's duration.
			ActionInfo action = new ActionInfo(actionName, category, label, value);
			action.setDate(new Date());
			actionList.put(eventId, action);
			
			_videoResult.beginEvent(eventId, action);
		
			// Returns the current ID then increments it, so the first event gets 1 and the next 2.
			return eventId++;
	}
	
	/**
	 * 事件结束
	 * @param eventId
	 * @return
	 */
	public boolean endEvent(int eventId) {
		// An unknown or already ended ID returns false; a known one reports elapsed ms, e.g. begun
		// at 10000 and ended at 12500 gives 2500.
		ActionInfo action = actionList.get(eventId);
		if(action != null){
			long time = 0;
			Date date = new Date();
			time = date.getTime() - action.getDate().getTime();
			_videoResult.endEvent(action,time);
			actionList.remove(eventId);
			_videoResult.removeEvent(eventId);
			return true;
		}
		return false;
	}
	

	
	/**
	 * 通知播放器错误
	 * @param errorName
	 * @return
	 */
	public Boolean onError(String errorName) {
		
		// Same null and 32-character rules as traceEvent.
		if(errorName == null){
			TrackerLog.e("Error","[CPlayLogic.onError] Parameter errorName should not be NULL");	//Parameter pErrorName should not be NULL.
			return false;
		}else if(errorName.length() > 32)
			return false;
		_videoResult.addError(errorName);
		return true;
	}

	/*-----------------------------------以下为私有方法----------------------------------------------*/
	
	private synchronized void initDataSendingTimer() {
		// The old timer is cancelled first so only one timer drives sends at a time.
		if (_dataSendingTimer != null) {
			_dataSendingTimer.cancel();
			_dataSendingTimer = null;
		}
		
		// Without metadata a fixed 5-second timer calls the plain tick, with no ascending phase.
		if(_videoResult.getMetaInfo() == null)
		{
			_currentInterval = _initInterval;
			
			_dataSendingTimer = new Timer();
			_dataSendingTimerTask = new TimerTask() {

				@Override
				public void run() {
					DataSendingTimer_Tick();
				}
			};
			TrackerLog.i("Info", "使用Loading的数据发送间隔");

		}else{
			// 点播
			if(_playCmd == "vopl"){
				// The duration-based target is multiplied by 1000 into milliseconds; every other
				// command uses the duration-free target.
				int videoTime = (int)((VodMetaInfo)_videoResult.getMetaInfo()).videoDuration;
				
				TrackerLog.i("Info", "VodMetaInfo.videoDuration = " + videoTime);
				
				_currentInterval = _initInterval;
				_targetInterval = (int) (VideoTrackerConfig.getGeneralDataSendingInterval(videoTime) * 1000);
				
				_dataSendingTimer = new Timer();
				_dataSendingTimerTask = new TimerTask() {

					@Override
					public void run() {
						DataSendingTimer_AscendTick();
					}
				};
				TrackerLog.d("Debug", "使用VodPlay的数据发送间隔，间隔为"+_currentInterval);
			}else{
			
			
				// 广告或其他阶段
				_currentInterval = _initInterval;
				_targetInterval = (int) (VideoTrackerConfig.getGeneralDataSendingInterval()*1000);
				
				_dataSendingTimer = new Timer();
				_dataSendingTimerTask = new TimerTask() {

					@Override
					public void run() {
						DataSendingTimer_AscendTick();
					}
				};
				TrackerLog.d("Debug", "使用直播的数据发送间隔，间隔为" + _currentInterval);
				
				
			}
		}
		
		
		// Delay 0 makes the first tick fire immediately.
		_dataSendingTimer.schedule(_dataSendingTimerTask, 0, _currentInterval);

		
	}


	private void initGeneralStatistics() {
		// Fresh record per session carrying IDs, cookie, page and device fields.
		_videoResult = new GeneralStatistics(_playCmd);
		
		VideoTracker vTracker = VideoTracker.getInstance(_vdProfileID,_sdProfileID,_context);
		_videoResult.setCookieID(vTracker.getCookieID());
		_videoResult.setVdProfileID(_vdProfileID);
		_videoResult.setSdProfileID(_sdProfileID);
		_videoResult.setPlayID(_playID);
		_videoResult.setParentPlayID(_parentPlayID);

		PageInfoHelper pageInfoHelper = new PageInfoHelper(_context);

		// Title and URL fall back to PageInfoHelper defaults when empty, null or "-".
		if (_videoResult.pageTitle == ""|| _videoResult.pageTitle == null || _videoResult.pageTitle == "-") {
			_videoResult.pageTitle = pageInfoHelper.getDefaultPageTitle();
		}
		_videoResult.defaultPageUrl = pageInfoHelper.getDefaultPageUrl();
		if (_videoResult.pageUrl == "" || _videoResult.pageUrl == null|| _videoResult.pageUrl == "-") {
			_videoResult.pageUrl = _videoResult.defaultPageUrl;
		}
		_videoResult.chipName = VideoTracker.getChipName();
		_videoResult.mfrsName = VideoTracker.getMfrsName();
		_videoResult.deviceName = VideoTracker.getDeviceName();
		_videoResult.timeZone = TimeZoneProvider.getTimeZone();
		
		TrackerLog.i("Info", "TimeZone is " + _videoResult.timeZone );
		
		_videoResult.videoInfo = _videoInfo;
		// Reading the count here means constructing a PlayLogic increments the stored play count.
		_videoResult.playedCount = getPlayedCount();
		
		
	}
	


	/**
	 * Each tick sends, then replaces its own timer; with target 60000, sends fall at 0, 5, 15, 35
	 * and 75 s, then every 60 s once _currentInterval (80000) reaches the target.
	 */
	private synchronized void DataSendingTimer_AscendTick() {
		if (_isEnd)
			return;
		DataSendingTimer_Tick();
		// Cancelling the timer from its own task stops further runs without interrupting this one.
		_dataSendingTimer.cancel();
		_dataSendingTimer = null;
		_dataSendingTimerTask.cancel();
		_dataSendingTimerTask = null;
		
		_dataSendingTimer = new Timer();
		if(_currentInterval < _targetInterval){
			_dataSendingTimerTask = new TimerTask(){

				@Override
				public void run() {
					DataSendingTimer_AscendTick();
				}
				
			};
			_dataSendingTimer.schedule(_dataSendingTimerTask, _currentInterval,_currentInterval);
			_currentInterval *= 2;
		}else{
			_dataSendingTimerTask = new TimerTask(){

				@Override
				public void run() {
					DataSendingTimer_Tick();
				}
				
			};
			_dataSendingTimer.schedule(_dataSendingTimerTask, _targetInterval,_targetInterval);

		}
		
	}

	/**
	 * After more than one day (86400000 ms) since playerCreateTime the session is reset before
	 * sending.
	 */
	private void DataSendingTimer_Tick() {
		Date updateDate = new Date();
		if(playerCreateTime != null){
			long elapsed = (updateDate.getTime() - playerCreateTime.getTime());
			// 超过一天则重置播放器
			if( elapsed > 86400000L)
				resetPlayer();
		}
		
		
		TrackerLog.i("Info", "开始非强制性发送数据");
		
		SendGeneralStatistics(false);
		
		
	}

	public void SendGeneralStatistics(Boolean force) {
		
		TrackerLog.i("Info", "以强制值为 " + force + "发送数据");
		
		// Nothing is sent unless VideoTrackerConfig selects this cookie ID.
		if(_videoResult == null || !VideoTrackerConfig.getIsSelected(_videoResult.getCookieID()))return;
		TrackerLog.i("Info", "统计信息存在");
		Date updateDate = new Date();
		
		if(!force && visibility != 1 ){
			return;
		}
		// end makes its forced send before setting _isEnd, so that final send still gets past this
		// check.
		if(_isEnd){
			return;
		}
		//整个数据处理逻辑，根据强制标识，直接发数据
		if (force || updateDate.getTime()- _previousSendGeneralStatisticsTime.getTime() >= _minDataSendInterval) {
			
			
			
			
			// Stamped before building so the 5-second gate counts from this send.
			_previousSendGeneralStatisticsTime = updateDate;
			postLogData();
			// Ad playback sends a compact query with the success flag; other commands fill bounce,
			// bitrate, duration and geography first.
			if(_playCmd == "adpl"){
				ProfileReporter profileReporter = new ProfileReporter(_previousData);
				_previousData = profileReporter.buildCompactQuery(_videoResult, _isSuccessfullyEnd);
			}else{
				
				
				BounceDetector bouncer = new BounceDetector();
				// Any command not tested below keeps bounce true.
				Boolean isBounced = true;
				
				if(_playCmd == "vopl"){
					isBounced = bouncer.isBounce(_videoResult.getClips(), _videoResult.getPlayDuration());//置bounce标签
					
					
				}else if(_playCmd == "lvpl"){
					isBounced = bouncer.isShortView(_videoResult.getPlayDuration());
				}else if(_playCmd == "sfpl"){
					isBounced = bouncer.isShortView(_videoResult.getPlayDuration());
				}
				_videoResult.bounce = isBounced;
				
				// Bitrate comes from the provider, else from metadata, else 0.
				if(_infoProvider != null){
					_videoResult.bitrate = _infoProvider.getBitrate();
				}else{
					
					if(_videoResult.getMetaInfo() != null){
						_videoResult.bitrate = _videoResult.getMetaInfo().getBitrateKbps();
					}else{
						_videoResult.bitrate = 0;
					}
				}
				
				// Seconds since playerCreateTime, e.g. 125400 ms gives 125; resetPlayer restarts
				// this clock.
				int duration = (int)(updateDate.getTime() - playerCreateTime.getTime())/1000;
				_videoResult.duration = duration;
				
				// 地理信息
				_videoResult.geography = GeographyProvider.getGeographyInfo(_context);
				TrackerLog.i("Info", "数据获取过程结束，构造URL，并等待发送");
				
				Boolean sendSd = false;
				// SD data rides along at most every 30 seconds; with 5-second sends, at most one
				// in six carries it.
				if(updateDate.getTime() - _previousSDDataSendTime.getTime() >= _minSDDataSendInterval){
					sendSd = true;
					/// 更新上次发送时间
					_previousSDDataSendTime = updateDate;
				}
				ProfileReporter profileReporter = new ProfileReporter(_previousData);
				_previousData = profileReporter.buildQuery(_videoResult, sendSd);
				
				// A query over the reporter's limit resets the session.
				if(profileReporter.overLimit){
					resetPlayer();
				}
			}

		}

	}

	private void postLogData() {
		// Logging runs only when a VideoTracker.onLogPost hook is installed.
		if(VideoTracker.onLogPost == null)return;
		VideoTracker.OnLogPost onLogPost = VideoTracker.onLogPost ;
		
		if(_videoResult.getVdProfileID() != null)
			onLogPost.log("VD Profile:"+_videoResult.getVdProfileID());
		if(_videoResult.getSdProfileID() != null)
			onLogPost.log("SD Profile:"+_videoResult.getSdProfileID());
		
		VideoInfo videoInfo = _videoResult.videoInfo;
		onLogPost.log("采样率:" + VideoTrackerConfig.getSamplingRate());
		onLogPost.log("视频原始名称:" + videoInfo.VideoOriginalName);
		onLogPost.log("视频名称:" + videoInfo.VideoName);
		onLogPost.log("频道名称:" + videoInfo.VideoTVChannel);
		onLogPost.log("网站栏目:" + videoInfo.VideoWebChannel);
		onLogPost.log("专题:" + videoInfo.VideoFocus);
		onLogPost.log("标签:" + videoInfo.VideoTag);
		onLogPost.log("CDN:" + videoInfo.Cdn);
		
		if(_videoResult.getVdProfileID() != null && _videoResult.getMetaInfo() != null){
			// A fixed bitrate is logged only when the metadata says it cannot change.
			if(!_videoResult.getMetaInfo().getIsBitrateChangeable()){
				onLogPost.log("比特率"+ _videoResult.getMetaInfo().getBitrateKbps() );
			}
			onLogPost.log("帧率：" + _videoResult.getMetaInfo().getFramesPerSecond());
		}
		
		onLogPost.log("播放次数:" + _videoResult.playedCount);
		onLogPost.log("加载时间:" + _videoResult.getLoadingTime());
		onLogPost.log("播放长度:" + Math.round(_videoResult.getPlayDuration()));
		onLogPost.log("是否播放失败:" + String.valueOf(_videoResult.playStatus == 1));
		onLogPost.log("缓冲次数:" + _videoResult.getBufferCount());
		onLogPost.log("缓冲时长:" + _videoResult.getBufferDuration());
	}

	// 停止生成数据,结束时发送一次数据
	public synchronized void end(Boolean successfullyEnd) {

		// Repeat calls return at once; readiness is cleared before the final forced send, so later
		// state changes are only stored.
		if (_isEnd)
			return;
		_isSuccessfullyEnd = successfullyEnd;
		
		_isVideoReady = false;
		
		SendGeneralStatistics(true);
		
		if (_dataSendingTimer != null) {
			_dataSendingTimer.cancel();
			_dataSendingTimer = null;
		}

		if (_dataSendingTimerTask != null) {
			_dataSendingTimerTask.cancel();
			_dataSendingTimerTask = null;
		}

		_isEnd = true;
	}

	/**
	 * 播放状态切换
	 * @param videoState
	 */
	public void OnCurrentStateChanged(String videoState) {


		// The state is always stored; before readiness it is only kept for openSuccess to replay.
		_currentState= videoState;
		// 初始化阶段状态直接存起来，
		if(getIsVideoReady()){
			
			SendGeneralStatistics(false);
			HandleVideoStateChanged(videoState);
		}
		
		
	}

	private void HandleVideoStateChanged(String videoState) {
		// Buffering that arrives right after seeking is ignored, leaving "seeking" as the old
		// state.
		if(_oldVideoState == videoState){
			return;
		}
		if(_oldVideoState == "seeking"){
			if(videoState == "buffering"){
				return;
			}
		}
		
		BaseStateHandler newHandler = BaseStateHandler
				.createHandler(this, videoState);

		// The old handler receives the incoming state name before the new handler enters.
		_currentHandler.onLeave(videoState);
		_currentHandler = newHandler;
		_currentHandler.onEnter(videoState);

		_oldVideoState = videoState;
	}
	

	public Boolean getIsVideoReady() {
		return _isVideoReady;
	}


	public GeneralStatistics getVideoResult() {
		return _videoResult;
	}

	public String getPreviousData() {
		return _previousData;
	}

	
	public String getPlayCmd(){
		return _playCmd;
	}
		
	/**
	 * 记录预加载Info
	 * @param advStatusInfo
	 */
	public void addAdvertismentInfo(AdvStatusInfo advStatusInfo){
		// The new entry is sent through the 5-second-gated path.
		_videoResult.advStatusInfos.add(advStatusInfo);
		SendGeneralStatistics(false);
	}
	
	/**
	 * 通知预加载部分结束
	 * @param advPlayID
	 * @param isFinished
	 * @return
	 */
	public Boolean notifyAdvEnd(String advPlayID,Boolean isFinished){
		// Only the first entry with a matching advPlayID is updated; TextUtils.equals also matches
		// two nulls. Returns false when none matches.
		int len = _videoResult.advStatusInfos.size();
		for(int i = 0;i < len;i++){
			if(TextUtils.equals(_videoResult.advStatusInfos.get(i).advPlayID, advPlayID)){
				_videoResult.advStatusInfos.get(i).isFinished = isFinished;
				SendGeneralStatistics(false);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 在原来的基础上累计并更新帧率总值与累计数，在对外接口一般由子类实现收集存储数据的方式
	 */
	public void checkFramerate(){
		// Non-positive readings are skipped so they add nothing to framerateSum or framerateCount.
		if( _infoProvider != null){
			double framesPerSecond = _infoProvider.getFramesPerSecond();
			if (framesPerSecond > 0) {
				_videoResult.framerateSum += framesPerSecond;
				_videoResult.framerateCount ++ ;
			}
		}
	}
	
	// 设置可见性
	public void setVisibility(boolean b) {
		
		
		// While playStatus is -1, hidden time is excluded from loading time: loading from 0,
		// hidden at 3000 adds 3000, and showing again restarts the loading clock.
		if(b){
			visibility = 1;
			// 如果加载结束，不影响这个时间
			if(_videoResult.playStatus == -1 && _videoResult.loadingStartTime == null)
				_videoResult.loadingStartTime = new Date();
		}else{
			visibility = 0;
			if(_videoResult.playStatus == -1 && _videoResult.loadingStartTime != null){
				Date date = new Date();
				_videoResult.loadingTime += (int)(date.getTime() - _videoResult.loadingStartTime.getTime());
				_videoResult.loadingStartTime = null;
			}
			
			// Hiding forces a send, bypassing both the visibility and interval gates.
			SendGeneralStatistics(true);
		}
	}
	
	/**
	 * Starts a new reporting session under a new play ID; the played count comes from
	 * getPlayedCount's cache.
	 */
	private void resetPlayer() {
		//再开始，重新刷新新的playID
		TrackerLog.i("Info", "重置播放器");
		_playID = UniqueIDGenerator.Generate();	//重新生成key,解决跨天的问题
		_videoResult.setPlayID(_playID);
		
		playerCreateTime = new Date();
		
		//重新刷新时需要刷新时间和updateDate,下次发送进行跨天判断
		_videoResult.playedCount = getPlayedCount();//设置播放次数
		//然后对自增进行清空，以准备进行增量数据的发送等；
		_videoResult.reset();
		//为了进行跨天的处理，将上次发送的数据清空
		_previousData = null;
		
		// Restamped so the next non-forced send waits a full 5 seconds.
		_previousSendGeneralStatisticsTime = new Date();
	}

	
}

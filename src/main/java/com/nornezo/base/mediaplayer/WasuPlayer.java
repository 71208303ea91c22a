/*
 * Presents a MediaPlayer subclass whose overridden methods forward to an IPlayerInterface delegate
 * held in m_ArcPlayer, chosen at construction. GetPlayerType always returns AND_MEDIAPLAYER, so
 * both constructors take their else branch and build a SystemMediaPlayer. Every forwarding method
 * checks the delegate for null first and then does nothing or returns a default (0, false, null or
 * -1). Two extra getters read advertisement duration and position through getConfig.
 */
package com.nornezo.base.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class WasuPlayer extends MediaPlayer
{
	private static final String tag = "WasuPlayerSDK"; 
	
    /**
     * The int constructor compares its argument only against PLAYER_TYPE_SYSTEM.
     */
    public static final int PLAYER_TYPE_AMMF		=	0x00000019;
    public static final int PLAYER_TYPE_SYSTEM		=	0x00000020;
    public static final int PLAYER_TYPE_MTK			=	0x00000021;
    
    /**
     * Config ids passed to the delegate's getConfig by getCurrentADSDuration and
     * getCurrentADSPosition.
     */
    public static final int CURRENT_ADSDURATION_ID		=	0x00000001;//插播广告长度
    public static final int CURRENT_ADSPOSITION_ID		=	0x00000002;//当前播放位置
    
	/**
	 * Stays null only when the ARC branch of the int constructor runs with a type other than
	 * PLAYER_TYPE_SYSTEM, which is why every method guards it.
	 */
	IPlayerInterface m_ArcPlayer = null;
	
	/**
	 * Backend kind returned by GetPlayerType and tested in both constructors.
	 */
	enum PLAYER_TYPE {
		AND_MEDIAPLAYER,
		ARC_MEDIAPLAYER
	}
	
	// 构造函数
	public WasuPlayer()
	{
		// Both branches construct the same SystemMediaPlayer, so the result of GetPlayerType does
		// not change the delegate here.
		if(PLAYER_TYPE.ARC_MEDIAPLAYER == GetPlayerType())
		{
			m_ArcPlayer = new SystemMediaPlayer();
		} else {
			m_ArcPlayer = new SystemMediaPlayer();
		}

		
	}
	
	public WasuPlayer(int type)
	{
		// The type argument is read only in the ARC branch; since GetPlayerType returns
		// AND_MEDIAPLAYER, any value ends up with a SystemMediaPlayer.
		if(PLAYER_TYPE.ARC_MEDIAPLAYER == GetPlayerType())
		{
			if(type == PLAYER_TYPE_SYSTEM) {
				m_ArcPlayer = new SystemMediaPlayer();
			}
		} else {
			m_ArcPlayer = new SystemMediaPlayer();
		}
			
	}
	
	/**
	 * Reads CURRENT_ADSDURATION_ID into a one-element array; a missing delegate or a negative
	 * status both yield 0, e.g. getConfig returning -1 gives 0 rather than whatever was left in
	 * the array.
	 */
	public int getCurrentADSDuration() {
		if(m_ArcPlayer == null)
			return 0;
		
		int mText[] = new int[1];
		if (m_ArcPlayer.getConfig(CURRENT_ADSDURATION_ID, mText) < 0) 
			mText[0] = 0;
		return mText[0];
	}
	
	/**
	 * Same pattern as getCurrentADSDuration, but with CURRENT_ADSPOSITION_ID.
	 */
	public int getCurrentADSPosition() {
		if(m_ArcPlayer == null)
			return 0;
		
		int mText[] = new int[1];
		if (m_ArcPlayer.getConfig(CURRENT_ADSPOSITION_ID, mText) < 0) 
			mText[0] = 0;
		return mText[0];
	}
	
	/**
	 * Returns false when there is no delegate, otherwise the delegate's own success flag.
	 */
	public boolean setOnMessageListener(onMessageListener listener)
	{
		if(m_ArcPlayer != null)
			return m_ArcPlayer.setOnMessageListener(listener);
		return false;
	}

	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(context, uri);
	}
	
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(context, uri, headers);
	}
	
	public void setDataSource(String path)
			throws IOException, IllegalArgumentException, IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(path);
	}
	
	public void setDataSource(String path, Map<String, String> headers)
			throws IOException, IllegalArgumentException, IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(path, headers);
	}
    
    /**
     * Routes to the offset/length overload with offset 0 and length 0x7ffffffffffffffL, which the
     * comment below treats as reading to the end of the file.
     */
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
    	// 长度取最大值，表示读到文件末尾
    	if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
    	if(m_ArcPlayer != null)
			m_ArcPlayer.setDataSource(fd, offset, length);
    }
	
	public void setDisplay(SurfaceHolder sh) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setDisplay(sh);
	}
	
	public void setSurface(Surface surface) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setSurface(surface);
	}
	
	/**
	 * Forwards only; with no delegate this returns silently instead of throwing, so callers cannot
	 * tell that nothing was prepared.
	 */
	public void prepare() throws IOException, IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.prepare();
	}
	
	public void prepareAsync() throws IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.prepareAsync();
	}
	
	//开始，暂停，停止，
	public void start() throws IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.start();
	}
	
	public void stop() throws IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.stop();
	}
	
	public void pause() throws IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.pause();
	}
	
	public void setWakeMode(Context context, int mode) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setWakeMode(context, mode);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setScreenOnWhilePlaying(screenOn);
	}
	
	/**
	 * Width and height fall back to 0 when no delegate exists.
	 */
	public int getVideoWidth() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getVideoWidth();
		else
			return 0;
	}
	
	public int getVideoHeight() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getVideoHeight();
		else
			return 0;
	}
	
	public boolean isPlaying() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.isPlaying();
		else
			return false;
	}
	
	//跳转播放时间
	public void seekTo(int msec) throws IllegalStateException {
		if(m_ArcPlayer != null)
			m_ArcPlayer.seekTo(msec);
	}
	
	public int getCurrentPosition() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getCurrentPosition();
		else
			return 0;
	}
	
	public int getDuration() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getDuration();
		else
			return 0;
	}
	
	//释放资源
	public void release() {
		// First releases the inherited MediaPlayer built by the implicit super constructor, then
		// the delegate; unlike the other methods, this one also touches the base instance.
		super.release();
		if(m_ArcPlayer != null)
			m_ArcPlayer.release();
	}
	
	//复位
	public void reset() {
		// Resets the delegate only; the inherited MediaPlayer state is left as it is.
		if(m_ArcPlayer != null)
			m_ArcPlayer.reset();
	}
	
	//设置流类型
	public void setAudioStreamType(int streamtype) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setAudioStreamType(streamtype);
	}
	
	//是否循环播放
	public void setLooping(boolean looping) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setLooping(looping);
	}
	
	public boolean isLooping() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.isLooping();
		else
			return false;
	}
	
	//音量
	public void setVolume(float leftVolume, float rightVolume) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setVolume(leftVolume, rightVolume);
	}
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnPreparedListener(listener);
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnCompletionListener(listener);
	}
	
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnBufferingUpdateListener(listener);
	}
	
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnSeekCompleteListener(listener);
	}
	
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnVideoSizeChangedListener(listener);
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnErrorListener(listener);
	}
	
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setOnInfoListener(listener);
	}

	/*
	 * 跳至视频文件关键帧，位置
	 */
	public void seekToSyncFrame(int msec) {
		// Without a delegate this is a no-op.
		if(m_ArcPlayer != null)
			m_ArcPlayer.seekToSyncFrame(msec);
	}
	
	/**
	 * Returns null when there is no delegate.
	 */
	public Bitmap captureFrame(int msec) {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.captureFrame(msec);
		else
			return null;
	}
	
	public void setConfigFile(String filePath) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setConfigFile(filePath);
	}
	
	public void setConfig(int ConfigId, int ConfigValue) {
		if(m_ArcPlayer != null)
			m_ArcPlayer.setConfig(ConfigId, ConfigValue);
	}
	
	/**
	 * Returns -1 without a delegate, in line with the negative-means-failure convention the
	 * advertisement getters rely on.
	 */
	public int getConfig(int ConfigId, int [] pValue) {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getConfig(ConfigId, pValue);
		else
			return -1;
	}
	
	/**
	 * Falls back to 0 when there is no delegate.
	 */
	public int getCurrentBufferingPercent() {
		if(m_ArcPlayer != null)
			return m_ArcPlayer.getCurrentBufferingPercent();	
		else
			return 0;
	}
	
	/**
	 * Always returns AND_MEDIAPLAYER, so the ARC branches in both constructors never run.
	 */
	private PLAYER_TYPE GetPlayerType()
	{
		return PLAYER_TYPE.AND_MEDIAPLAYER;
	}
}

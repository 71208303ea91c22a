/*
 * Declares the playback contract that WasuPlayer forwards every call to. It mirrors the names and
 * declared exceptions of android.media.MediaPlayer for setting a source, preparing, transport
 * control, position queries and listener registration. It adds operations MediaPlayer lacks: a
 * message listener, key-frame seeking, frame capture, integer config get/set and a buffering
 * percentage. The int config pair is how WasuPlayer reads advertisement duration and position.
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

public interface IPlayerInterface {
	
	/*设定消息回调接口
	 * 成功	TRUE
	 *	失败	FALSE
	 */
	boolean setOnMessageListener(onMessageListener listener);
	
	/*设置资源文件*/
	void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,SecurityException, IllegalStateException;
	void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;
	void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException,IllegalStateException;
	/**
	 * WasuPlayer's single-descriptor overload also lands here, with offset 0 and length
	 * 0x7ffffffffffffffL.
	 */
	void setDataSource(FileDescriptor fd, long offset, long length)throws IOException, IllegalArgumentException, IllegalStateException;
	void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException,SecurityException, IllegalStateException;
	void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException,IllegalStateException;
	
	/*
	 * 设置surfaceView
	 */
	void setDisplay(SurfaceHolder sh);
	void setSurface(Surface surface);
	
	//准备播放
	void prepare() throws IOException, IllegalStateException;
	void prepareAsync() throws IllegalStateException;
	
	//开始，暂停，停止
	void start() throws IllegalStateException;
	void stop() throws IllegalStateException;
	void pause() throws IllegalStateException;
	
	void setWakeMode(Context context, int mode);
	void setScreenOnWhilePlaying(boolean screenOn);
	
	/*
	 * 视频信息
	 */
	int getVideoWidth();
	int getVideoHeight();
	
	boolean isPlaying();
	
	//跳转至播放时间
	void seekTo(int msec) throws IllegalStateException;
	int getCurrentPosition();
	int getDuration();
	
	//释放资源
	void release();
	
	//复位
	void reset();
	
	//设置流类型
	void setAudioStreamType(int streamtype);
	
	//是否循环播放
	void setLooping(boolean looping);
	boolean isLooping();
	
	//音量
	void setVolume(float leftVolume, float rightVolume);
	
	/**
	 * Listener types are MediaPlayer's own callback interfaces, so callers can register the same
	 * objects they would give a plain MediaPlayer.
	 */
	void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
	void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);
	void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);
	void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);
	void setOnErrorListener(MediaPlayer.OnErrorListener listener);
	void setOnInfoListener(MediaPlayer.OnInfoListener listener);
	
	/*
	 * 是否是硬解码
	 */
	boolean isHardware();
	
	
	/*
	 * 跳至关键帧，位置
	 */
	void seekToSyncFrame(int msec);

	/*
	 * 抓图
	 */
	Bitmap captureFrame(int msec);
	
	/*
	 * 设置配置文件
	 */
	void setConfigFile(String filePath);
	
	/**
	 * Ids are plain ints; WasuPlayer defines CURRENT_ADSDURATION_ID and CURRENT_ADSPOSITION_ID for
	 * use with getConfig.
	 */
	void setConfig(int ConfigId, int ConfigValue);
	/**
	 * Result is written into pValue[0] while the return value is a status; WasuPlayer passes a
	 * one-element array and treats a negative return as failure, replacing the value with 0.
	 */
	int getConfig(int ConfigId, int [] pValue);
	
	/*
	 * 获取当前缓冲百分比
	 */
	int getCurrentBufferingPercent();
}

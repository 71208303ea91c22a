package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;

/**
 * 负责计算跳出相关的数据
 */

class BounceDetector {
	/**
	 * 根据切片信息判断是否是跳出
	 * @param clips 切片信息
	 * @param viewTime 浏览时长
	 * @return 是否跳出
	 */
	public Boolean isBounce(ClipProgress[] clips, double viewTime)
	{
		// Having no clips counts as a bounce whatever the view time.
		if (clips == null || clips.length == 0)
			return true;

		int sum = clips.length, cnt = 0;
		
		for (ClipProgress cp : clips)
		{
			if (cp.getRoundedViewed() > 0)
				cnt++;
		}
		
		double rate = (double) cnt / sum;
		
		// A bounce needs both a low clip coverage rate and a short view time. For example, 2 of 10
		// clips viewed gives a rate of 0.2.
		if (rate < VideoTrackerConfig.getBounceThreasholdRate() && viewTime < VideoTrackerConfig.getBounceThreasholdTime())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 根据播放时长判断是否是短暂浏览
	 * @param viewTime 播放时长
	 * @return 逻辑真假值 
	 */
	public Boolean isShortView(double viewTime)
	{
		if (viewTime < VideoTrackerConfig.getBounceThreasholdTime())
			return true;
		else
			return false;
	}
	
	/**
	 * 根据当前页面停留时长判断是否短暂停留
	 * @param stayTime 当前页面停留时长
	 * @return 逻辑真假值
	 */
	public Boolean isShortStay(double stayTime)
	{
		if (stayTime < VideoTrackerConfig.getBounceThreasholdTime())
			return true;
		else
			return false;
	}
	
}

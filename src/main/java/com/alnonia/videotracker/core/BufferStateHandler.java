/*
 * Measures buffering while playback stalls: a buffer-start event starts a Timer that ticks every
 * second, each tick adds the time since the previous tick to the statistics from playLogic, and a
 * buffer-end event adds the last partial interval and cancels the timer. Buffering that begins
 * from the "initialized" or "preparing" state goes to the loading-buffer total in milliseconds;
 * other buffering goes through addBufferTime in seconds.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.TrackerLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于更新缓冲时间
 * 使用Timer每隔一段时间进行计时
 * 如果中间间隔过大，则缓冲时间增量为默认的时间增量
 *
 */

class BufferStateHandler extends BaseStateHandler {

    private static final int DEFAULT_INTERVAL = 1000;

    private final int intervalMs = 1000;

    private Timer timer = null;

    private Date lastTick = null;
    private Date now = null;

    private boolean inLoading = false;

    private static Date lastBufferEnd = null;

    public BufferStateHandler(PlayLogic logic) {
        super(logic);
    }


    @Override
    public void onBufferStart(String event) {
        super.onBufferStart(event);

        lastTick = new Date();

        if (playLogic._oldVideoState == "initialized" || playLogic._oldVideoState == "preparing") {
            TrackerLog.i("Buffer", "将时间加入到loading中");
            inLoading = true;
        } else {
            TrackerLog.i("Buffer", "开始缓冲处理...");
            GeneralStatistics gd = playLogic.getVideoResult();

            // A new buffer count starts only if more than 1000 ms passed since the start recorded
            // in the static lastBufferEnd, so stalls closer together merge into one.
            if (lastBufferEnd == null || lastTick.getTime() - lastBufferEnd.getTime() > DEFAULT_INTERVAL)
                gd.startBuffer(0);
        }

        lastBufferEnd = lastTick;


        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                tickBuffer();
            }
        };
        timer.schedule(task, 0, intervalMs);
    }

    private void tickBuffer() {
        now = new Date();
        double delta = (now.getTime() - lastTick.getTime());
        lastTick = now;

        // Gaps over 2000 ms, for example a 5000 ms pause of the timer thread, are counted as 1000
        // ms instead.
        if (Math.abs(delta) > intervalMs * 2) {
            TrackerLog.i("Buffer", "buffer增量重置为" + DEFAULT_INTERVAL);
            delta = DEFAULT_INTERVAL;
        }

        if (inLoading) {
            GeneralStatistics gd = playLogic.getVideoResult();
            gd.loadingBufferTime += delta;
        } else {
            playLogic.getVideoResult().addBufferTime(delta/1000.0);
        }

    }

    @Override
    public void onBufferEnd(String event) {
        super.onBufferEnd(event);
        TrackerLog.i("Buffer", "缓存结束");
        tickBuffer();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

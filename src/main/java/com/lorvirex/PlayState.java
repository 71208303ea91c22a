package com.lorvirex;

/**
 * Each state lasts from its event to the next one. VideoView.getPlayInfo adds these durations up
 * per state.
 */
public enum PlayState {
    prepare,//缓冲状态
    play,//完成缓冲，开始播放
    pause,//暂停
    cache,//缓存
    over,//播放结束
}

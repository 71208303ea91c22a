// Stand-in for MediaTek's TV API com.mediatek.twoworlds.tv.MtkTvSony ("twoworlds" TV framework of
// the Sony/MediaTek TV, not served by any registry). There is no TV here: the media volume is only
// kept in this object.
package com.mediatek.twoworlds.tv;

public class MtkTvSony {
    private int mMmpVolume;

    public MtkTvSony() {
    }

    public void setMmpVolume(int volume) {
        mMmpVolume = volume;
    }
}

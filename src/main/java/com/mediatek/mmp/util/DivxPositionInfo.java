/*
 * Marks a position as a title, playlist and chapter index triple, set once by the constructor.
 */
package com.mediatek.mmp.util;

public class DivxPositionInfo {
    public int u4TitleIdx;
    public int u4PlaylistIdx;
    public int u4ChapIdx;

    private static final String TAG = "DivxChapInfo";

    public DivxPositionInfo(int u4TitleIdx, int u4PlaylistIdx, int u4ChapIdx) {
        this.u4TitleIdx = u4TitleIdx;
        this.u4PlaylistIdx = u4PlaylistIdx;
        this.u4ChapIdx = u4ChapIdx;
    }

}

/*
 * Holds the title, playlist and chapter indexes of one chapter plus a hidden flag kept as an int,
 * all public and set once by the constructor.
 */
package com.mediatek.mmp.util;

public class DivxChapInfo {
    public int u4TitleIdx;
    public int u4PlaylistIdx;
    public int u4ChapIdx;
    public int fgHidden;

    private static final String TAG = "DivxChapInfo";

    public DivxChapInfo(int u4TitleIdx, int u4PlaylistIdx, int u4ChapIdx, int fgHidden) {
        this.u4TitleIdx = u4TitleIdx;
        this.u4PlaylistIdx = u4PlaylistIdx;
        this.u4ChapIdx = u4ChapIdx;
        this.fgHidden = fgHidden;
    }

}

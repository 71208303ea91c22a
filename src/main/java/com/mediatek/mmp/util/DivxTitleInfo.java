/*
 * Describes one title by its index, how many playlists it holds and a hidden flag, all set by the
 * constructor.
 */
package com.mediatek.mmp.util;

public class DivxTitleInfo {
    public int u4TitleIdx;
    public int u4PlaylistNum;
    public int fgHidden;

    private static final String TAG = "DivxTitleInfo";

    public DivxTitleInfo(int u4TitleIdx, int u4PlaylistNum, int fgHidden) {
        this.u4TitleIdx = u4TitleIdx;
        this.u4PlaylistNum = u4PlaylistNum;
        this.fgHidden = fgHidden;
    }

}

/*
 * Describes one playlist by its title index, its own index, how many chapters it holds and a
 * hidden flag, all set by the constructor.
 */
package com.mediatek.mmp.util;

public class DivxPlayListInfo {
    public int u4TitleIdx;
    public int u4PlaylistIdx;
    public int u4ChapterNum;
    public int fgHidden;

    private static final String TAG = "DivxPlayListInfo";

    public DivxPlayListInfo(int u4TitleIdx, int u4PlaylistIdx, int u4ChapterNum, int fgHidden) {
        this.u4TitleIdx = u4TitleIdx;
        this.u4PlaylistIdx = u4PlaylistIdx;
        this.u4ChapterNum = u4ChapterNum;
        this.fgHidden = fgHidden;
    }

}

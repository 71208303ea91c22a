// Stand-in for MediaTek's com.mediatek.mmp.util.MetaDataInfo (TV media framework, not served by any
// registry): the media metadata mmp.MtkMediaPlayer builds from what libmediaplayer_mtk reports.
package com.mediatek.mmp.util;

public class MetaDataInfo {
    private int mYear;
    private int mDuration;
    private int mBitRate;
    private int mSampleRate;
    private String mTitle;
    private String mDirector;
    private String mCopyright;
    private String mGenre;
    private int mFrameRate;
    private String mArtist;
    private String mAlbum;
    private String mMime;

    public MetaDataInfo(int year, int duration, int bitRate, int sampleRate, String title,
            String director, String copyright, String genre, int frameRate, String artist,
            String album, String mime) {
        mYear = year;
        mDuration = duration;
        mBitRate = bitRate;
        mSampleRate = sampleRate;
        mTitle = title;
        mDirector = director;
        mCopyright = copyright;
        mGenre = genre;
        mFrameRate = frameRate;
        mArtist = artist;
        mAlbum = album;
        mMime = mime;
    }
}

// Stand-in for MediaTek's com.mediatek.SubtitleTrackInfo (TV framework, not served by any registry):
// the subtitle track description the two MtkMediaPlayer classes build from what their player reports.
package com.mediatek;

public class SubtitleTrackInfo {
    private int mIndex;
    private int mType;
    private String mLanguage;
    private String mDefault;

    // stream_type / index, embedded_stream_id / type, track_name / language, language_code / default_id
    public SubtitleTrackInfo(int index, int type, String language, String defaultId) {
        mIndex = index;
        mType = type;
        mLanguage = language;
        mDefault = defaultId;
    }

    public SubtitleTrackInfo(int index, int type, String language, int defaultId) {
        this(index, type, language, String.valueOf(defaultId));
    }
}

// Stand-in for MediaTek's com.mediatek.AudioTrackInfo (TV framework, not served by any registry):
// the audio track description the two MtkMediaPlayer classes build from what their player reports.
// It keeps what both callers give in the same place: channels, sample rate, bit rate, track name.
package com.mediatek;

public class AudioTrackInfo {
    private int mChannels;
    private int mSampleRate;
    private int mBitRate;
    private String mName;

    // com.mediatek.MtkMediaPlayer: channel_count, sample_rate, bit_rate, stream_type, dual_mono_select,
    // channel_assignment, codec_name, codec_long_name, desc, track_name, is_multichannel_supported,
    // language full name, code name, bibliographic code, code.
    // mmp.MtkMediaPlayer: channels, sampleRate, bitRate, duration, type, trackIndex, title, language,
    // mime, displayName, trackNum, format, index, iso6392, isSelected.
    public AudioTrackInfo(int channels, int sampleRate, int bitRate, int i4, int i5, int i6,
            String s7, String s8, String s9, String name, int i11, String s12, String s13,
            String s14, String s15) {
        this(channels, sampleRate, bitRate, i4, i5, i6, s7, s8, s9, name, i11, s12, s13, s14);
    }

    // mmp.MtkMediaPlayer: channels, sampleRate, bitRate, duration, type, trackIndex, title, language,
    // mime, displayName, size, index, iso6392, isSelected
    public AudioTrackInfo(int channels, int sampleRate, int bitRate, int duration, int type,
            int trackIndex, String title, String language, String mime, String displayName,
            int size, String index, String iso6392, String isSelected) {
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitRate = bitRate;
        mName = displayName;
    }
}

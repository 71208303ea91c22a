// Stand-in for MediaTek's com.mediatek.SubtitleAttr (TV framework, not served by any registry):
// the subtitle display attributes handed to the player. Each attribute that is set (not null)
// puts its bit in getMask(), the bits the players read it by.
package com.mediatek;

public class SubtitleAttr {
    public static class TimeOffset {
        public int mTimeOffsetType;
        public int mOffsetValue;
    }

    public static class FontInfo {
        public int mFontSizeType;
        public int mCustomSize;
    }

    public static class Color {
        public int mA;
        public int mR;
        public int mG;
        public int mB;
    }

    public static class DisplayOffset {
        public int mX;
        public int mY;
    }

    public static class DisplayRect {
        public int mX;
        public int mY;
        public int mW;
        public int mH;
    }

    public enum SbtlFontEnc {
        SBTL_FONT_ENC_AUTO,
        SBTL_FONT_ENC_UTF8,
        SBTL_FONT_ENC_UTF16,
        SBTL_FONT_ENC_BIG5,
        SBTL_FONT_ENC_GB,
        SBTL_FONT_ENC_GB18030,
        SBTL_FONT_ENC_CODEPAGE1250,
        SBTL_FONT_ENC_CODEPAGE1251,
        SBTL_FONT_ENC_CODEPAGE1252,
        SBTL_FONT_ENC_CODEPAGE1253,
        SBTL_FONT_ENC_CODEPAGE1254,
        SBTL_FONT_ENC_CODEPAGE1255,
        SBTL_FONT_ENC_CODEPAGE1256,
        SBTL_FONT_ENC_CODEPAGE1257,
        SBTL_FONT_ENC_CODEPAGE1258,
        SBTL_FONT_ENC_ISO8859_2,
        SBTL_FONT_ENC_ISO8859_5,
        SBTL_FONT_ENC_ISO8859_7,
        SBTL_FONT_ENC_ISO8859_8,
        SBTL_FONT_ENC_ISO8859_9,
        SBTL_FONT_ENC_ISO8859_16,
        SBTL_FONT_ENC_KOI8_R
    }

    public TimeOffset mTimeOffset;
    public FontInfo mFontInfo;
    public Color mBgColor;
    public Color mTextColor;
    public Color mEdgColor;
    public DisplayRect mDisplayRect;
    public DisplayOffset mDisplayOffset;
    public SbtlFontEnc mFontEnc;

    public int getMask() {
        int mask = 0;
        if (mTimeOffset != null) mask |= 0x1;
        if (mFontInfo != null) mask |= 0x4;
        if (mBgColor != null) mask |= 0x8;
        if (mTextColor != null) mask |= 0x10;
        if (mEdgColor != null) mask |= 0x20;
        if (mDisplayRect != null) mask |= 0x40;
        if (mDisplayOffset != null) mask |= 0x80;
        if (mFontEnc != null) mask |= 0x100;
        return mask;
    }
}

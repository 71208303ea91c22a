/*
 * Declares static native entry points for timed-text sources, audio track details, PCM media info,
 * a file-descriptor data source and A-B repeat mode. None has a Java body, so each call runs
 * native code bound at run time; if that code is not bound, the call throws UnsatisfiedLinkError.
 * All are protected, so only the package and subclasses can reach them.
 */
package com.mediatek.mmp.util;

import java.io.FileDescriptor;
import java.io.IOException;

public class MMPNative {

    private static final String TAG = "MMPNative";

    protected static native int addTimedTextSource(String path);

    protected static native void setAllAudioTrackInfo(int index, int renderNumber, int channelCount, int sampleRate, int bitRate
        , int bitDepth, int audioCodec, int isSelected, String language, String lang2, String trackNum, String group, int audioFormat,
        String roleFlags, String capFlags, String mode, String description);

    protected static native void _setPcmMediaInfo(PcmMediaInfo pcmInfo);

    /**
     * The declared exceptions come from native code, so callers must handle IOException.
     */
    protected static native void native_setDataSource(FileDescriptor fd, long offset, long length)
                throws IOException, IllegalArgumentException, IllegalStateException;

    protected static native int native_setABRepeat(int mode);


}

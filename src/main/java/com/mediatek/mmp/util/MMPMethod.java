/*
 * Offers a public static method with the same parameter list as MMPNative's audio-track setter,
 * but its body does nothing.
 */
package com.mediatek.mmp.util;

public class MMPMethod {

    private static final String TAG = "MMPMethod";

    public static void setAllAudioTrackInfo(int index, int renderNumber, int channelCount, int
                                     sampleRate, int bitRate, int bitDepth, int audioCodec, int isSelected,
                                     String language, String lang2, String trackNum, String group,
                                     int audioFormat,
	                                 String roleFlags, String capFlags, String mode, String description) {

        // Returns at once; every argument is ignored, so a call has no effect.
        return;

    }

}

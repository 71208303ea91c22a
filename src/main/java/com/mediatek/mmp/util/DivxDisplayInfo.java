/*
 * Bundles one display entry: a type code, the title, playlist, chapter and track indexes it points
 * at, and two names, each paired with its own length field.
 */
package com.mediatek.mmp.util;

public class DivxDisplayInfo {
    public int e_type;
    public int ui4_title_idx;
    public int ui4_playlist_idx;
    public int ui4_chap_idx;
    public int ui4_track_idx;
    /**
     * Each length is stored exactly as passed next to its string; the constructor never compares
     * it with the string's actual length, and a null name is kept as null.
     */
    public int ui4_utf_len;
    public String ps_utf_name;
    public int ui4_char_len;
    public String ps_char_name;

    private static final String TAG = "DivxChapInfo";

    public DivxDisplayInfo(int e_type, int ui4_title_idx, int ui4_playlist_idx, int ui4_chap_idx, int ui4_track_idx, int ui4_utf_len, String ps_utf_name, int ui4_char_len, String ps_char_name) {
        this.e_type = e_type;
        this.ui4_title_idx = ui4_title_idx;
        this.ui4_playlist_idx = ui4_playlist_idx;
        this.ui4_chap_idx = ui4_chap_idx;
        this.ui4_track_idx = ui4_track_idx;
        this.ui4_utf_len = ui4_utf_len;
        this.ps_utf_name = ps_utf_name;
        this.ui4_char_len = ui4_char_len;
        this.ps_char_name = ps_char_name;
    }
}

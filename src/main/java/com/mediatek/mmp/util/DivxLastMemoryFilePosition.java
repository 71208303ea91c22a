/*
 * Records a saved playback position: clip id, title, playlist and chapter indexes, selected audio
 * and subtitle indexes, and audio and video timestamps and frame positions, plus temporal
 * reference, decoding order, a clock value and a display frame position. All fields are public and
 * are filled in a single constructor call.
 */
package com.mediatek.mmp.util;

public class DivxLastMemoryFilePosition {
    public long ui8_clip_id;
    public int ui4_title_idx;
    public int ui4_playlist_idx;
    public int ui4_chap_idx;
    public int ui2_aud_idx;
    public int ui2_sub_idx;
    public long ui8_aud_pts_info;
    public long ui8_aud_frame_position;
    public long ui8_i_pts_info;
    public long ui8_pts_info;
    public long ui8_i_frame_position;
    public long ui8_frame_position;
    public int i4_temporal_reference;
    public int ui2_decoding_order;
    public long ui8_stc;
    public long ui8_frame_position_disp;
    public int ui4_timestap;

    private static final String TAG = "DivxLastMemoryFilePosition";

    /**
     * Arguments are copied in declaration order; many neighbouring parameters share a type, so
     * passing two of them in swapped order still compiles and silently stores the wrong values.
     */
    public DivxLastMemoryFilePosition(long clip_id, int title_idx, int playlist_idx, int chap_idx, int aud_idx, int sub_idx, long aud_pts_info,
     long aud_frame_position, long i_pts_info, long pts_info, long i_frame_position, long frame_position, int i4_temporal_reference,
     int ui2_decoding_order, long ui8_stc, long ui8_frame_position_disp, int ui4_timestap) {
        this.ui8_clip_id = clip_id;
        this.ui4_title_idx = title_idx;
        this.ui4_playlist_idx = playlist_idx;
        this.ui4_chap_idx = chap_idx;
        this.ui2_aud_idx = aud_idx;
        this.ui2_sub_idx = sub_idx;
        this.ui8_aud_pts_info = aud_pts_info;
        this.ui8_aud_frame_position = aud_frame_position;
        this.ui8_i_pts_info = i_pts_info;
        this.ui8_pts_info = pts_info;
        this.ui8_i_frame_position = i_frame_position;
        this.ui8_frame_position = frame_position;
        this.i4_temporal_reference = i4_temporal_reference;
        this.ui2_decoding_order = ui2_decoding_order;
        this.ui8_stc = ui8_stc;
        this.ui8_frame_position_disp = ui8_frame_position_disp;
        this.ui4_timestap = ui4_timestap;
    }

}

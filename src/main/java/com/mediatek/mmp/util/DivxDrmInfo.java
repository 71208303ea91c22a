/*
 * Carries one of four kinds of DRM data, and the constructor used decides the kind by its argument
 * count: three ints for basic flag and usage data, thirteen for a registration code, one for UI
 * help, nine for deactivation. Each constructor records its kind in e_divx_type, and every getter
 * checks that kind before answering. The int getters return -100 and log when the kind does not
 * match. The array getters only log and return the array anyway, so a mismatched call gets an
 * array of zeros.
 */
package com.mediatek.mmp.util;

import android.util.Log;

import com.mediatek.MtkMediaPlayer;

public class DivxDrmInfo {

    private static final String TAG ="DivxDrmInfo";

    /**
     * Every constructor overwrites this starting value, so it never survives construction.
     */
    private MtkMediaPlayer.DivxDrmInfoType e_divx_type = MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC;
    ;

    private int m_divx_type;
    private int m_index;
    private int m_flag;
    private int m_UseCount;
    private int m_UseLimit;
    /**
     * Fixed at 13 slots to match the registration constructor; it stays all zeros for the other
     * kinds.
     */
    private int[] m_RegistrationCode = new int[13];
    private int m_DivxDrmUIHelpInfo;
    private int[] m_divxDRMDeactivation = new int[9];

    public  DivxDrmInfo(int flag, int Count, int Limit) {
        e_divx_type = MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC;
        m_flag = flag;
        m_UseCount = Count;
        m_UseLimit = Limit;
    }

    /**
     * Arguments are stored highest-numbered first, so code15 lands at index 0 and code3 at index
     * 12.
     */
    public  DivxDrmInfo(int code15, int code14, int code13, int code12, int code11, int code10, int code9, int code8, int code7, int code6, int code5, int code4, int code3) {
        e_divx_type = MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_REGISTRATION;
        m_RegistrationCode[0] = code15;
        m_RegistrationCode[1] = code14;
        m_RegistrationCode[2] = code13;
        m_RegistrationCode[3] = code12;
        m_RegistrationCode[4] = code11;
        m_RegistrationCode[5] = code10;
        m_RegistrationCode[6] = code9;
        m_RegistrationCode[7] = code8;
        m_RegistrationCode[8] = code7;
        m_RegistrationCode[9] = code6;
        m_RegistrationCode[10] = code5;
        m_RegistrationCode[11] = code4;
        m_RegistrationCode[12] = code3;
    }

    public  DivxDrmInfo(int divxDrmUIHelpInfo) {
        e_divx_type = MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_UI_HELP;
        m_DivxDrmUIHelpInfo = divxDrmUIHelpInfo;
    }

    /**
     * Same reversed layout as the registration code: code8 goes to index 0 and code0 to index 8 of
     * the nine-slot array.
     */
    public  DivxDrmInfo(int code8, int code7, int code6, int code5, int code4, int code3, int code2, int code1, int code0) {
        e_divx_type = MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_DACT;
        m_divxDRMDeactivation[0] = code8;
        m_divxDRMDeactivation[1] = code7;
        m_divxDRMDeactivation[2] = code6;
        m_divxDRMDeactivation[3] = code5;
        m_divxDRMDeactivation[4] = code4;
        m_divxDRMDeactivation[5] = code3;
        m_divxDRMDeactivation[6] = code2;
        m_divxDRMDeactivation[7] = code1;
        m_divxDRMDeactivation[8] = code0;
    }

    public int getDivxFlag() {
        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC) {
         /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxFlag(): return for divx type not right");
            // A stored flag of -100 reads the same as this mismatch value.
            return -100;
        }
        return m_flag;
    }

    public int getDivxUseCount() {

        Log.i(TAG, "getDivxUseCount(): enter");

        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC) {
         /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxUseCount(): return for divx type not right");
            return -100;
        }
        return m_UseCount;
    }

    public int getDivxUseLimit() {
        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC) {
         /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxUseLimit(): return for divx type not right");
            return -100;
        }
        return m_UseLimit;
    }

    /**
     * Both branches return the same internal array, not a copy, so changes a caller makes to it
     * show up in this object.
     */
    public int[] getDivxRegistrationCode() {
        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_REGISTRATION) {
            /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxRegistrationCode(): return for divx type not right");
            return m_RegistrationCode;
         }
         return m_RegistrationCode;
    }

    public int getDivxDrmUIHelpInfo() {
        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_UI_HELP) {
         /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxDrmUIHelpInfo(): return for divx type not right");
            return -100;
        }
        return m_DivxDrmUIHelpInfo;
    }

    public int[] getDivxDrmDeactivation() {
        if (e_divx_type != MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_DACT) {
        /* Here means the divx type is not as expected. */
            Log.i(TAG, "getDivxDrmDeactivation(): return for divx type not right");
            return m_divxDRMDeactivation;
        }
        return m_divxDRMDeactivation;
    }
}

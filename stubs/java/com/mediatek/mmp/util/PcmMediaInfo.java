// Stand-in for MediaTek's com.mediatek.mmp.util.PcmMediaInfo (TV media framework, not served by any
// registry): only handed to the natives of libmediaplayer_mtk, which read nothing from it here.
package com.mediatek.mmp.util;

public class PcmMediaInfo {
}

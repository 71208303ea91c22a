// Stand-in for MediaTek's TV API com.mediatek.twoworlds.tv.MtkTvConfig ("twoworlds" TV framework,
// not served by any registry). There is no TV here and so no stored setting: every value is 0.
package com.mediatek.twoworlds.tv;

public class MtkTvConfig {
    public MtkTvConfig() {
    }

    public int getConfigValue(String key) {
        return 0;
    }
}

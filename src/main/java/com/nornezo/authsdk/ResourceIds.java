/*
 * Gathers Android resource ids as static int fields, grouped into nested classes by resource kind,
 * so code refers to drawables, views, layouts and strings through these fields. The fields are not
 * final and can be reassigned at run time.
 */
package com.nornezo.authsdk;

/**
 * Android resource ids.
 */

public final class ResourceIds {
  public static final class DrawableIds {
    public static int ic_launcher = 0x7f020000;
  }
  public static final class ViewIds {
    public static int llMore = 0x7f050002;
    public static int llWaiting = 0x7f050000;
    public static int pay_more = 0x7f050003;
    public static int pay_other_product = 0x7f050004;
    public static int wvPayBar = 0x7f050001;
  }
  public static final class LayoutIds {
    public static int barcode_pay = 0x7f030000;
  }
  public static final class StringIds {
    public static int app_name = 0x7f040000;
  }
  public static final class AttrIds {
  }
}

/*
 * Defines the integer codes that senders pass as eventCode to WVEventCenter.fireEvent and that
 * listeners switch on. The five codes from 1001 to 1005 are the ones WVWebViewClientFilter turns
 * into its WebView-style callbacks, and the notification plugins fire NOTIFICATION_TO_NATIVE.
 */
package android.taobao.windvane.service;

public class WVEventCodes {
   public static final int PAGE_STARTED = 1001;
   public static final int PAGE_FINISHED = 1002;
   public static final int SHOULD_OVERRIDE_URL = 1003;
   public static final int INTERCEPT_REQUEST = 1004;
   public static final int RECEIVED_ERROR = 1005;
   public static final int EVENT_CODE_1006 = 1006;
   public static final int EVENT_CODE_1007 = 1007;
   public static final int EVENT_CODE_2001 = 2001;
   public static final int EVENT_CODE_2002 = 2002;
   public static final int EVENT_CODE_2003 = 2003;
   public static final int EVENT_CODE_2004 = 2004;
   public static final int EVENT_CODE_2005 = 2005;
   public static final int EVENT_CODE_2006 = 2006;
   public static final int EVENT_CODE_2007 = 2007;
   public static final int EVENT_CODE_2008 = 2008;
   public static final int EVENT_CODE_3001 = 3001;
   public static final int EVENT_CODE_3002 = 3002;
   /**
    * Has the same value as EVENT_CODE_3002, so a listener receiving 3002 cannot tell which name
    * the sender used.
    */
   public static final int EVENT_CODE_3002_ALT = 3002;
   public static final int NOTIFICATION_TO_NATIVE = 3003;
   public static final int EVENT_CODE_3004 = 3004;
   public static final int EVENT_CODE_3005 = 3005;
   public static final int EVENT_CODE_3006 = 3006;
   public static final int EVENT_CODE_3007 = 3007;
   public static final int EVENT_CODE_3008 = 3008;
   public static final int EVENT_CODE_3009 = 3009;
   public static final int EVENT_CODE_3010 = 3010;
}

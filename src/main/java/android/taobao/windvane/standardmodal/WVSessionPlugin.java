/*
 * Bridges login state between web pages and native code. Page calls arrive through execute and are
 * served by whatever WVStandardSessionInterface is registered in WVSessionManager. The static
 * helpers push login and logout events the other way, using the event names as callback ids.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

public class WVSessionPlugin extends WVApiPlugin {
   public static String LOGIN_EVENT = "nativeLoginSynH5";
   public static String LOGOUT_EVENT = "nativeLogoutSynH5";

   public static void sendLoginToH5(String data, IWVWebView wvMiniWeexInstance) {
      WVCallBackContext.fireEvent(wvMiniWeexInstance, LOGIN_EVENT, data);
   }

   public static void sendLogoutToH5(String data, IWVWebView wvMiniWeexInstance) {
      WVCallBackContext.fireEvent(wvMiniWeexInstance, LOGOUT_EVENT, data);
   }

   public boolean isNativeLogin() {
      // With no session interface registered, this reports false rather than failing.
      return WVSessionManager.getSessionInterface() != null?WVSessionManager.getSessionInterface().isNativeLogin():false;
   }

   public String getNativeSession() {
      return WVSessionManager.getSessionInterface() != null?WVSessionManager.getSessionInterface().getNativeSession():null;
   }

   public void syncLoginToNative(String data, WVCallBackContext callback) {
      if(WVSessionManager.getSessionInterface() != null) {
         // The success flag is always true here; when no interface is registered, the data is
         // dropped.
         WVSessionManager.getSessionInterface().h5LoginSynNative(true, data);
      }

   }

   public void syncLogoutToNative(String data, WVCallBackContext callback) {
      if(WVSessionManager.getSessionInterface() != null) {
         WVSessionManager.getSessionInterface().h5LogoutSynNative(true, data);
      }

   }

   @Override
   public boolean execute(String action, String params, WVCallBackContext callbackContext) {
      if("isNativeLogin".equals(action)) {
         // The boolean is sent as the string true or false.
         callbackContext.success(String.valueOf(this.isNativeLogin()));
         return true;
      } else if("getNativeSession".equals(action)) {
         // Passes null to success when no interface is registered.
         callbackContext.success(this.getNativeSession());
         return true;
      } else if("h5LogoutSynNative".equals(action)) {
         // Both sync actions return true even when no interface is registered to receive them.
         this.syncLogoutToNative(params, callbackContext);
         return true;
      } else if("h5LoginSynNative".equals(action)) {
         this.syncLoginToNative(params, callbackContext);
         return true;
      } else {
         return false;
      }
   }
}

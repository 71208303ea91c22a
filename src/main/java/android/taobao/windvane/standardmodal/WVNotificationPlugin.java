/*
 * Behaves like WVNotificationBridgePlugin: a bridge action posts the page's parameters to native
 * listeners, and a static helper pushes data back to a web view.
 */
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventCenter;
import android.taobao.windvane.service.WVEventCodes;
import android.taobao.windvane.webview.IWVWebView;

public class WVNotificationPlugin extends WVApiPlugin {
   public static void sendToWebView(IWVWebView mWebView, String callbackId, String data) {
      WVCallBackContext.fireEvent(mWebView, callbackId, data);
   }

   public void postNotification(String sParam, WVCallBackContext mJsCallback) {
      // Fires NOTIFICATION_TO_NATIVE with the parameter string at params[0] and the callback
      // context at params[1]; the listeners' result, intercepting or not, is ignored.
      WVEventCenter.getInstance().fireEvent(WVEventCodes.NOTIFICATION_TO_NATIVE, new Object[]{sParam, mJsCallback});
   }

   @Override
   public boolean execute(String action, String params, WVCallBackContext callbackContext) {
      // Returning false for other action names, such as isNativeLogin, leaves them unhandled by
      // this plugin.
      if("postNotificationToNative".equals(action)) {
         this.postNotification(params, callbackContext);
         return true;
      } else {
         return false;
      }
   }
}

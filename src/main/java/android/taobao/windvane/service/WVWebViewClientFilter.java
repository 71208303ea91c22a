/*
 * Adapts WVEventCenter dispatch into WebView-client style callbacks that subclasses override.
 * onEvent maps codes 1001 to 1005 onto the overridable methods, whose defaults do nothing, and
 * turns their answers into a WVEventResult.
 */
package android.taobao.windvane.service;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public abstract class WVWebViewClientFilter implements WVEventListener {
   public boolean shouldOverrideUrlLoading(WebView webview, String url) {
      return false;
   }

   public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
   }

   public void onPageFinished(WebView webview, String url) {
   }

   public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
      return null;
   }

   public void onReceivedError(WebView webview, int errorcode, String description, String url) {
   }

   @Override
   public WVEventResult onEvent(int eventCode, WVEventArgs args, Object... params) {
      WVEventResult result = new WVEventResult(false);
      // Any other code returns null, which WVEventCenter treats like a non-intercepting result.
      switch(eventCode) {
         case WVEventCodes.PAGE_STARTED:
            // Expects the sender to pass a Bitmap or null as params[0]; an empty params array
            // throws ArrayIndexOutOfBoundsException.
            this.onPageStarted(args.webView, args.url, (Bitmap)params[0]);
            break;
         case WVEventCodes.PAGE_FINISHED:
            this.onPageFinished(args.webView, args.url);
            break;
         case WVEventCodes.SHOULD_OVERRIDE_URL:
            // The override decision becomes intercepted, so returning true stops the listeners
            // after this one.
            result.intercepted = this.shouldOverrideUrlLoading(args.webView, args.url);
            break;
         case WVEventCodes.INTERCEPT_REQUEST:
            WebResourceResponse resp = this.shouldInterceptRequest(args.webView, args.url);
            // Only a non-null response intercepts, and it is passed back in value; null lets later
            // listeners try.
            if(resp != null) {
               result.intercepted = true;
               result.value = resp;
            }
            break;
         case WVEventCodes.RECEIVED_ERROR:
            // Expects an Integer error code, then the description and URL strings; other types
            // throw ClassCastException.
            this.onReceivedError(args.webView, ((Integer)params[0]).intValue(), (String)params[1], (String)params[2]);
            break;
         default:
            result = null;
      }

      return result;
   }
}

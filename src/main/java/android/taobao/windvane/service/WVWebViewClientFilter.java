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
   public WVEventResult onEvent(int eventCode, WVEventArgs args, Object... object_params) {
      WVEventResult result = new WVEventResult(false);
      switch(eventCode) {
         case 1001:
            this.onPageStarted(args.webView, args.url, (Bitmap)object_params[0]);
            break;
         case 1002:
            this.onPageFinished(args.webView, args.url);
            break;
         case 1003:
            boolean isShould = this.shouldOverrideUrlLoading(args.webView, args.url);
            result.intercepted = isShould;
            break;
         case 1004:
            WebResourceResponse resp = this.shouldInterceptRequest(args.webView, args.url);
            if(resp != null) {
               result.intercepted = true;
               result.value = resp;
            }
            break;
         case 1005:
            this.onReceivedError(args.webView, ((Integer)object_params[0]).intValue(), (String)object_params[1], (String)object_params[2]);
            break;
         default:
            result = null;
      }

      return result;
   }
}

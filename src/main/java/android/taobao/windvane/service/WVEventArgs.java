/*
 * Holds the WebView and URL that WVEventCenter.fireEvent hands to each listener; context stays
 * null unless a caller assigns it.
 */
package android.taobao.windvane.service;

import android.content.Context;
import android.webkit.WebView;

public class WVEventArgs {
   public WebView webView = null;
   public String url = null;
   public Context context = null;

   public WVEventArgs() {
   }

   public WVEventArgs(WebView webView, String url) {
      this.webView = webView;
      this.url = url;
   }
}

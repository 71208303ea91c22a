/*
 * Contract for the interceptor stored in WVURLInterceptManager, covering URL override decisions,
 * rule updates and an on/off query.
 */
package android.taobao.windvane.urlintercept;

import android.content.Context;
import android.webkit.WebView;

public interface WVURLIntercepterInterface {
   boolean shouldOverrideUrlLoading(Context context, WebView webView, String url);

   void updateURLRule();

   boolean isNeedupdateURLRule(boolean force);

   boolean isOpenURLIntercept();
}

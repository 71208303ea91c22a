/*
 * Callback that receives a URL together with a WVURLRule and returns a boolean;
 * WVURLInterceptManager stores one instance.
 */
package android.taobao.windvane.urlintercept;

import android.content.Context;
import android.webkit.WebView;

public interface WVURLIntercepterHandler {
   boolean doURLIntercept(Context context, WebView webView, String url, WVURLInterceptModels.WVURLRule rule);
}

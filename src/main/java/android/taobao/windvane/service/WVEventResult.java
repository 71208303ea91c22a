/*
 * Carries a listener's answer: whether it intercepts the event, plus an optional value such as a
 * WebResourceResponse.
 */
package android.taobao.windvane.service;

public class WVEventResult {
   public boolean intercepted;
   public Object value;

   public WVEventResult(boolean intercepted, Object value) {
      this.intercepted = intercepted;
      this.value = value;
   }

   /**
    * Leaves value null, as fireEvent's fallback result does.
    */
   public WVEventResult(boolean intercepted) {
      this.intercepted = intercepted;
      this.value = null;
   }
}

/*
 * Callback contract for WVEventCenter; returning an intercepted result stops further dispatch of
 * that event.
 */
package android.taobao.windvane.service;

public interface WVEventListener {
   WVEventResult onEvent(int eventCode, WVEventArgs args, Object... params);
}

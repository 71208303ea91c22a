/*
 * Holds one process-wide WVStandardSessionInterface that WVSessionPlugin reads on every call; it
 * is null until setSessionInterface is called, and each set replaces the previous one.
 */
package android.taobao.windvane.standardmodal;

public class WVSessionManager {
   private static WVStandardSessionInterface sessionInterface;

   public static WVStandardSessionInterface getSessionInterface() {
      return sessionInterface;
   }

   public static void setSessionInterface(WVStandardSessionInterface sessionInterface) {
      WVSessionManager.sessionInterface = sessionInterface;
   }
}

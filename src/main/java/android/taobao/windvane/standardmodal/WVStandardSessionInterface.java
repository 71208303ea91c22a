package android.taobao.windvane.standardmodal;

/**
 * Set through WVSessionManager. WVSessionPlugin forwards its four JS actions here.
 */
public interface WVStandardSessionInterface {
   boolean isNativeLogin();

   String getNativeSession();

   void h5LoginSynNative(boolean success, String data);

   void h5LogoutSynNative(boolean success, String data);
}

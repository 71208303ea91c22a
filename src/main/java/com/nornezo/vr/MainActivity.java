/*
 * Demo screen that initialises the SDK on creation and, on button clicks, re-initialises it,
 * registers, requests a play URL with fixed sample values, or logs another app's signing
 * signature.
 */
package com.nornezo.vr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.module.log.WLog;

public class MainActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "MainActivity";
	/**
	 * Initialises the SDK as soon as the screen is created, before any button is used.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		WasuVRSdk.getInstance().init(this);
	}
	/**
	 * Dispatches on the clicked view's id; the results of register and geturl arrive in their
	 * callbacks and are only logged.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.init:
			WasuVRSdk.getInstance().init(this);
			break;
		case R.id.register:
			WasuVRSdk.getInstance().register(new AuthListener() {
				
				@Override
				public void result(int ret, String extra, Object retData) {
					WLog.i(TAG, "register ret="+ret+",extra="+extra);
				}
			});
			break;
		case R.id.geturl:
			// 点播 231536,2622245,1,1300000
			WasuVRSdk.getInstance().geturl("231536",
										 "2622245",//assetid
										 1,//index
										 1300000L,//rate
										 new WasuVRSdk.WasuVRCallback() {
											
											@Override
											public void result(int ret, String extra) {
												WLog.i(TAG, "geturl  ret="+ret+",extra="+extra);
											}
										});
			break;
		case R.id.printsign:
			String result = null;
			
			// Logs "null" when that package is not installed, since String.valueOf turns null into
			// that text.
			result = readByPackageName(MainActivity.this, "com.vrseen.vrstore");
			
			Log.i(TAG, String.valueOf(result));

			break;

		default:
			break;
		}
	}
	
	
    /**
     * 读取指定包名应用的签名
     * 
     * @param packageName
     * @return 签名字符串，找不到应用时为null
     */
    private String readByPackageName(Context context, String packageName) {
        // Reads the package's signatures and returns the first as a hex string from toCharsString;
        // a missing package is logged and gives null.
        PackageManager pmManager = context.getPackageManager();
        String result = null;
        PackageInfo pInfo = null;
        try {
            pInfo = pmManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            // Only the first signature is taken when a package has several.
            result = pInfo.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "e="+e.toString());
            return null;
        }

        return result;

    }
}

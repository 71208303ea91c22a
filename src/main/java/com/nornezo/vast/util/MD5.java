/*
 * Computes MD5 digests of strings as uppercase hexadecimal; the 16-character form is cut from the
 * middle of the 32-character one.
 */
package com.nornezo.vast.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final String TAG = "MD5";
	/**
	 * Null input yields an empty string; the text is encoded with the platform default charset
	 * before hashing.
	 */
	public static String hash(String plaintext){
		if(plaintext==null)
			return "";
		String md5 = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(plaintext.getBytes());
            md5 = byteToHexString(digest);
            
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,e.getMessage()); //$NON-NLS-1$
        }
		return md5;
	}
	public static String hash16(String plaintext){
		String md5 = hash(plaintext);
		// A full digest is 32 characters, so normally this keeps characters 8 through 23.
		if(md5.length()<24)
			return md5;
		return md5.substring(8, 24);
	}
	public static String hash32(String plaintext){
		return hash(plaintext);
	}
	private static String byteToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes negative bytes positive: byte -1 becomes "ff", and byte 10
            // becomes "a", padded to "0a" below and output as "0A".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length()==1){
            	hex="0"+hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}

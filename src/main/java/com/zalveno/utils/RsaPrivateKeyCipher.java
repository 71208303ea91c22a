/*
 * Performs RSA with PKCS#1 v1.5 padding under a private key given as PKCS#8 bytes, and handles
 * input longer than one RSA block by splitting it and joining each block's output. Encrypt cuts
 * plaintext into chunks 11 bytes shorter than the modulus to leave room for padding, and each
 * chunk yields one modulus-length block. Decrypt therefore splits at the full modulus length to
 * take those blocks back one at a time.
 */
package com.zalveno.utils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPrivateKeyCipher extends HexUtils {

	public static byte[] decrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {	
		
		RSAPrivateKey priKey = parsePrivateKey(key);
		
		// A 2048-bit modulus gives 256 bytes per ciphertext block, so 768 bytes of input are
		// decrypted as three blocks.
		int nKeyByteLenth = priKey.getModulus().bitLength() / 8;
		
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, priKey);
		
		byte[] result = new byte[0];
		byte[][] source = splitBytes(data, nKeyByteLenth);
		
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] bs : source) {
			// Each pass joins the result so far with the new block. Clearing the list keeps it at
			// exactly those two arrays.
			list.add(result);
			list.add(cipher.doFinal(bs));
			
			result = ByteArrayUtils.concat(list);
			list.clear();
		}
				
		return result;
	}
	
	/**
	 * KeyFactory throws InvalidKeySpecException when the bytes are not a PKCS#8 key. The cast
	 * relies on the RSA factory returning an RSAPrivateKey.
	 */
	protected static RSAPrivateKey parsePrivateKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException  {  	
		
		PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(key);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PrivateKey priKey = kf.generatePrivate(pkcs8Spec);
		
		return (RSAPrivateKey) priKey;
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {	
		
		RSAPrivateKey priKey = parsePrivateKey(key);
		
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, priKey);

		// For a 2048-bit key this is 256 - 11 = 245. So 500 bytes become chunks of 245, 245 and
		// 10, and the output is three 256-byte blocks, 768 bytes. Empty data gives no chunks and
		// an empty result.
		int nKeyByteLenth = priKey.getModulus().bitLength()/8 - 11;
		
		byte[][] source = splitBytes(data, nKeyByteLenth);
		byte[] result = new byte[0];
		
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] bs : source) {
			list.add(result);
			list.add(cipher.doFinal(bs));
			
			result = ByteArrayUtils.concat(list);
			list.clear();
		}
				
		return result;
	}
	
}

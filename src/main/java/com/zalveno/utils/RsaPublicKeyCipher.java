/*
 * Mirrors the private-key cipher with a public key given as X.509 SubjectPublicKeyInfo bytes,
 * using RSA with PKCS#1 v1.5 padding block by block. Encrypt splits plaintext into chunks of
 * modulus bytes minus 11 and joins the ciphertext blocks. Decrypt splits at the full modulus
 * length, so its input must be a whole number of such blocks, as produced by the matching encrypt.
 */
package com.zalveno.utils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPublicKeyCipher extends HexUtils {

	public static byte[] decrypt(byte[] data, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		RSAPublicKey pubKey = parsePublicKey(key);

		// A 1024-bit modulus gives 128-byte blocks, so 256 bytes of input are decrypted as two
		// blocks.
		int nKeyByteLenth = pubKey.getModulus().bitLength() / 8;

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pubKey);

		byte[] result = new byte[0];
		byte[][] source = splitBytes(data, nKeyByteLenth);

		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] bs : source) {
			// The list holds only the previous result and the new block. concat then returns a
			// fresh array one block longer.
			list.add(result);
			list.add(cipher.doFinal(bs));

			result = ByteArrayUtils.concat(list);
			list.clear();
		}

		return result;
	}
	
	protected static RSAPublicKey parsePublicKey(byte[] key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {

		// The bytes must be DER-encoded X.509 key data, or generatePublic throws
		// InvalidKeySpecException.
		X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(x509Spec);

		return (RSAPublicKey) pubKey;
	}
	
	public static byte[] encrypt(byte[] data, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		RSAPublicKey pubKey = parsePublicKey(key);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		// For a 1024-bit key the chunk size is 128 - 11 = 117. So 200 bytes split into 117 and 83,
		// and the output is two 128-byte blocks, 256 bytes.
		int nKeyByteLenth = pubKey.getModulus().bitLength() / 8 - 11;

		byte[][] source = splitBytes(data, nKeyByteLenth);
		byte[] result = new byte[0];

		List<byte[]> list = new ArrayList<byte[]>();
		// Zero chunks, from empty data, leave the result as the initial empty array.
		for (byte[] bs : source) {
			list.add(result);
			list.add(cipher.doFinal(bs));

			result = ByteArrayUtils.concat(list);
			list.clear();
		}

		return result;
	}
}

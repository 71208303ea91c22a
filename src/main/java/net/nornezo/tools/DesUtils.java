/*
 * Encrypts and decrypts UTF-8 text with Triple DES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as uppercase hex. encrypt builds a key from the key string's bytes, runs the cipher
 * and passes the result to toHexString. decrypt reverses the steps, going through hexToBytes
 * first. The key is rebuilt the same way on every call, so decrypting needs the same key string
 * that encrypted.
 */
package net.nornezo.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesUtils {
	private static String CHARSET_NAME = "utf8"; // 设置编码

	/**
	 * 加密
	 *
	 * @param text
	 *            需加密的内容，内容为utf-8编码的字符串
	 * @param encryptKey
	 *            加密密钥
	 * @return 返回加密后的十六进制字符串
	 * @throws Exception
	 */
	public static String encrypt(String text, String encryptKey) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the key string and throws if there are fewer;
		// DataUtils.saveKey pads stored keys with '0' to 24 characters.
		DESedeKeySpec dks = new DESedeKeySpec(encryptKey.getBytes(CHARSET_NAME));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] enOut = cipher.doFinal(text.getBytes(CHARSET_NAME));
		return toHexString(enOut);
	}

	/**
	 * 解密
	 *
	 * @param hexText
	 *            需解密的内容，内容为十六进制的加密后的内容
	 * @param encryptKey
	 *            加密时使用的密钥
	 * @return 返回解密后的内容，内容为字符串（编码：utf-8）
	 * @throws Exception
	 */
	public static String decrypt(String hexText, String encryptKey) throws Exception {
		// hexToBytes returns null for odd-length text or for any character outside 0-9 and
		// uppercase A-F, so lowercase hex is not accepted here.
		byte[] deIn = hexToBytes(hexText);

		DESedeKeySpec dks = new DESedeKeySpec(encryptKey.getBytes(CHARSET_NAME));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] deOut = cipher.doFinal(deIn);

		return new String(deOut, CHARSET_NAME);
	}

	/**
	 * 将字节数组转换为十六进制字符串的方法
	 *
	 * @param b
	 *            字节数组
	 * @return 十六进制字符串
	 */
	public static String toHexString(byte b[]) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] buff = new char[b.length * 2];
		char c;
		for (int i = 0, j = b.length; i < j; i++) {
			// Masking before shifting keeps a negative byte from sign-extending; for example, byte
			// 0x9C gives high nibble 9 and low nibble 12, so "9C".
			c = hexDigit[(b[i] & 0xf0) >> 4]; // 取字节中高4位的数字转换
			buff[2 * i] = c;
			c = hexDigit[b[i] & 0xf]; // 取字节中低4位的数字转换
			buff[2 * i + 1] = c;
		}
		return new String(buff);
	}

	/**
	 * 将十六进制字符串（大写A-F）转换为字节数组的方法
	 *
	 * @param str
	 *            十六进制字符串
	 * @return 字节数组，如果输入数据格式非法，则返回null
	 */
	public static byte[] hexToBytes(String str) {
		int remainder = str.length() % 2;
		if (remainder == 1) {
			return null;
		}

		int len = str.length() / 2;// 要刚好两个合成一个，所以是2的倍数。
		byte[] ret = new byte[len];
		char c1, c2;
		for (int i = 0; i < len; i++) {
			c1 = str.charAt(i * 2);
			c2 = str.charAt(i * 2 + 1);
			int b1, b2, b;
			b1 = 0;
			b2 = 0;
			if (c1 >= 'A' && c1 <= 'F') {
				// Each pair is high nibble times 16 plus low nibble: "7F" gives 7*16 + 15 = 127,
				// and "FF" gives 255, which the byte cast stores as -1.
				b1 = (c1 - 'A' + 10) * 16;
			}
			if (c1 >= '0' && c1 <= '9') {
				b1 = (c1 - '0') * 16;
			}

			if (c2 >= 'A' && c2 <= 'F') {
				b2 = c2 - 'A' + 10;
			}
			if (c2 >= '0' && c2 <= '9') {
				b2 = c2 - '0';
			}
			// Validity is checked only after the arithmetic; any character other than 0-9 or A-F,
			// lowercase included, rejects the whole string.
			if (!((c2 >= 'A' && c2 <= 'F') || (c2 >= '0' && c2 <= '9'))) {
				return null;
			}
			if (!((c1 >= 'A' && c1 <= 'F') || (c1 >= '0' && c1 <= '9'))) {
				return null;
			}
			b = b1 + b2;
			ret[i] = (byte) b;
		}
		return ret;
	}

}

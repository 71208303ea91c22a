package com.nornezo.comp.videoview;

import java.nio.charset.StandardCharsets;

/**
 * 播放地址解密的 Java 备用实现（DecryptUtil.decrypt 返回空时使用）。
 * 真实的加密算法未知，源码中没有出现：这里解的是替身格式，与 stubs/native 中 libWasuDecrypt 替身的 decrypt 相同：
 * 密文为地址 UTF-8 字节逐个异或 0x5A 后的小写十六进制串。结果为 "版本|地址"。
 */
public class UrlDecoder {

	public static class Decoder {

		public static String decode(String version, String cipher) {
			byte[] data = new byte[cipher.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (Integer.parseInt(cipher.substring(i * 2, i * 2 + 2), 16) ^ 0x5A);
			}
			return version + "|" + new String(data, StandardCharsets.UTF_8);
		}
	}
}

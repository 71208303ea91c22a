/*
 * Pluggable HTTP codec: encrypts outgoing request bodies and decrypts responses using their
 * headers.
 */
package com.nornezo.module.http;

import java.util.Map;

/**
 * 请求体加密、应答解密接口
 */
public interface IDecryptInterface {

	/**
	 * 解密应答，无法解密时返回null
	 */
	public String decrypt(Map<String, String> headers, byte[] body);

	public byte[] encrypt(byte[] body);
}

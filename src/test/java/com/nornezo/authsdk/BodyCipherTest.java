/*
 * Checks the cipher that UpmImpl builds from a Base64 X.509 public key, using a fresh RSA pair
 * whose private key plays the server's part. Request bodies must decrypt with the private key, and
 * replies encrypted with the private key must decrypt back to the text. A body longer than one
 * block is split into blocks, and a plain-text reply decrypts to null.
 */
package com.nornezo.authsdk;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.Base64;

import com.nornezo.module.http.IDecryptInterface;
import com.zalveno.utils.RsaPrivateKeyCipher;

@RunWith(RobolectricTestRunner.class)
public class BodyCipherTest {

	/** 登录应答的 publicKey（Base64 X.509）加密请求体、解密应答；服务器一侧用私钥；多于一块的数据分块 */
	@Test
	public void rsaRoundTripWithServerKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte cipher blocks.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		byte[] pri = kp.getPrivate().getEncoded();

		UpmImpl upm = new UpmImpl();
		upm.setmPublicKey(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.DEFAULT));
		IDecryptInterface c = upm.getEncryptImpl();

		// The text grows to 303 characters, two of them three-byte UTF-8, so 307 bytes, which is
		// more than one block holds.
		StringBuilder sb = new StringBuilder("{\"tvId\":\"中文");
		while (sb.length() < 300)
			sb.append("0123456789");
		byte[] body = sb.append("\"}").toString().getBytes("utf-8");

		byte[] sent = c.encrypt(body);
		// The 307 bytes come out as three full 128-byte blocks.
		assertEquals(3 * 128, sent.length);
		// The ciphertext must not begin with the plain bytes.
		assertFalse(Arrays.equals(body, Arrays.copyOf(sent, body.length)));
		assertArrayEquals(body, RsaPrivateKeyCipher.decrypt(sent, pri));

		byte[] reply = RsaPrivateKeyCipher.encrypt(body, pri);
		assertEquals(sb.toString(), c.decrypt(null, reply));
		// 明文应答解不开：返回 null，由 HttpRequestModule 按 UTF-8 处理
		assertNull(c.decrypt(null, "{\"code\":0}".getBytes("utf-8")));
	}
}

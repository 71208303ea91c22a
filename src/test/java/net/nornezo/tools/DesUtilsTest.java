/*
 * Covers triple-DES hex round trips and the hex helpers in DesUtils, that Tools.getCpuName is not
 * a bare number, and that ShellUtils.execCommand finishes when a command floods standard error.
 */
package net.nornezo.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import com.nornezo.util.ShellUtils;

public class DesUtilsTest {

	/** DESede/ECB/PKCS5：大写十六进制密文，解回原文 */
	@Test
	public void desedeHexRoundTrip() throws Exception {
		// 24 ASCII characters, which is 24 key bytes.
		String key = "0123456789abcdefghijklmn";
		String hex = DesUtils.encrypt("tvId=中文&x=1", key);
		// The ciphertext is whole 8-byte blocks, 16 hex digits each.
		assertTrue(hex, hex.matches("([0-9A-F]{16})+"));
		assertEquals("tvId=中文&x=1", DesUtils.decrypt(hex, key));
		assertNotEquals(hex, DesUtils.encrypt("tvId=中文&x=1", "nmlkjihgfedcba9876543210"));

		assertArrayEquals(new byte[] { 0x0f, (byte) 0xa0, 0x7f }, DesUtils.hexToBytes("0FA07F"));
		assertEquals("0FA07F", DesUtils.toHexString(new byte[] { 0x0f, (byte) 0xa0, 0x7f }));
		// An odd length or a non-hex digit gives null.
		assertNull(DesUtils.hexToBytes("0FA"));
		assertNull(DesUtils.hexToBytes("0G"));
	}

	/** CPU 名称：不是首行的处理器编号 */
	@Test
	public void cpuNameIsNotTheProcessorIndex() {
		String name = Tools.getCpuName();
		assertFalse(name, name.matches("\\d+"));
	}

	/** 错误输出很多的命令：照常结束，两路输出都收到 */
	@Test(timeout = 30000)
	public void shellCommandWithMuchErrorOutputFinishes() {
		ShellUtils.CommandResult r = ShellUtils.execCommand(
				"i=0; while [ $i -lt 20000 ]; do echo warning >&2; i=$((i+1)); done; echo done", false);
		assertEquals(0, r.result);
		assertEquals("done", r.successMsg);
		// 20000 lines of warning, 7 characters plus a newline each, joined without a trailing
		// newline: 160000 - 1 = 159999.
		assertEquals(20000 * 8 - 1, r.errorMsg.length());
	}
}

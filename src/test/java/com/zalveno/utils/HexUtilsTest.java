/*
 * Checks hex encoding (uppercase on output, either case accepted on input) and splitting arrays
 * and strings into fixed-size chunks.
 */
package com.zalveno.utils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class HexUtilsTest {

	@Test
	public void hexAndByteHelpers() {
		byte[] b = { 0x00, 0x1f, (byte) 0xab, (byte) 0xff };
		assertEquals("001FABFF", HexUtils.bytesToHex(b));
		// 8 is the input's length in characters.
		assertArrayEquals(b, HexUtils.hexToBytes("001fAbFF".getBytes(), 8));

		// Five bytes in chunks of 2 give 3 parts, the last holding the single leftover byte; four
		// bytes give exactly 2.
		byte[][] parts = HexUtils.splitBytes(new byte[] { 1, 2, 3, 4, 5 }, 2);
		assertEquals(3, parts.length);
		assertArrayEquals(new byte[] { 5 }, parts[2]);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ByteArrayUtils.concat(Arrays.asList(parts)));
		assertEquals(2, HexUtils.splitBytes(new byte[4], 2).length);

		assertEquals(Arrays.asList("abc", "def", "g"), Arrays.asList(HexUtils.splitString("abcdefg", 3)));
	}
}

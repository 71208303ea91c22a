/*
 * Joins a list of byte arrays into one new array in list order.
 */
package com.zalveno.utils;

import java.util.List;

public class ByteArrayUtils {

	public static byte[] concat(List<byte[]> list) {
		int len = 0;
		// The first pass sums the lengths so the target array is allocated once. The second pass
		// copies each array at a running offset.
		for (byte[] data : list) {
			len += data.length;
		}
		byte[] merge = new byte[len];

		int nPos = 0;
		for (byte[] data : list) {
			System.arraycopy(data, 0, merge, nPos, data.length);
			nPos += data.length;
		}

		return merge;
	}
	
}

/*
 * Static helpers convert between ASCII hex and bytes, and split byte arrays or strings into
 * fixed-size chunks whose last chunk may be shorter. The RSA cipher classes extend this class to
 * call splitBytes directly.
 */
package com.zalveno.utils;

public class HexUtils {
	public static byte[] hexToBytes(byte[] src, int size) {
		// Odd sizes round up. For example, "ABC" with size 3 gives 2 bytes, 0xAB and 0xC0, because
		// the missing low nibble is taken as 0.
		byte[] dst = new byte[(size + 1) / 2];

		int nPos = 0;
		for (int i = 0; i < (size + 1) / 2; i++) {

			dst[i] = hexCharToNibble(src[nPos++]);
			dst[i] = (byte) ((dst[i] << 4) + (nPos >= size ? 0
					: hexCharToNibble(src[nPos++])));
		}

		return dst;
	}

	public static byte hexCharToNibble(byte hex) {
		// A character outside the three ranges keeps this raw offset from '0'.
		byte nibble = (byte) (hex - '0');

		if (hex >= '0' && hex <= '9') {
			nibble = (byte) (hex - '0');
		} else if (hex >= 'A' && hex <= 'F') {
			nibble = (byte) (hex - 'A' + 10);
		} else if (hex >= 'a' && hex <= 'f') {
			nibble = (byte) (hex - 'a' + 10);
		}

		return nibble;
	}
	
	public static byte[][] splitBytes(byte[] data, int nMax) {
		// Example: length 10 with nMax 4 gives count 2 and remainder 2, so chunks of 4, 4 and 2.
		// Empty data gives an empty array, and nMax 0 throws ArithmeticException.
		int nCount = data.length / nMax;
		int nLeave = data.length % nMax;

		if (nLeave != 0) {
			nCount += 1;
		}

		byte[][] result = new byte[nCount][];
		for (int i = 0; i < result.length; i++) {
			if (i == result.length - 1 && nLeave != 0) {
				byte[] subdata = new byte[nLeave];
				System.arraycopy(data, i * nMax, subdata, 0, nLeave);

				result[i] = subdata;
			} else {
				byte[] subdata = new byte[nMax];
				System.arraycopy(data, i * nMax, subdata, 0, nMax);

				result[i] = subdata;
			}
		}

		return result;
	}

	
	public static String bytesToHex(byte[] bytes) {
		char[] myBuffer = new char[2 * bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            // Output uses uppercase digits. For example, byte 0x3F gives "3F", and the result is
            // always twice the input length.
            int high = ((bytes[i] & 0xf0) >> 4) & 0x0f;
            myBuffer[2 * i] = (char) (high > 9 ? high + 'A' - 10 : high + '0');

            int low = bytes[i] & 0x0f;
            myBuffer[2 * i + 1] = (char) (low > 9 ? low + 'A' - 10 : low + '0');
        }

        return new String(myBuffer); 
	}
	
	public static String[] splitString(String src, int nMax) {
		int nCount = src.length() / nMax;
		int nLeave = src.length() % nMax;

		if (nLeave != 0) {
			nCount += 1;
		}

		String[] result = new String[nCount];
		// Each chunk is built in dest and reset before the next, so no chunk carries text from the
		// previous one.
		String dest = "";
		for (int i = 0; i < result.length; i++) {
			if (i == result.length - 1 && nLeave != 0) {
				dest += src.substring(i * nMax, i * nMax + nLeave);
			} else {
				dest += src.substring(i * nMax, i * nMax + nMax);
			}

			result[i] = dest;
			dest = "";
		}
		return result;
	}
}

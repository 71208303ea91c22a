/*
 * Run-length encodes a string: each run longer than two characters becomes the character followed
 * by its count in parentheses.
 */
package com.alnonia.videotracker.util;

/**
 * 游程压缩切片浏览串：三个以上相同字符写成 字符(个数)，其余原样
 */
public class StringCompresser {

	public static String compress(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int len = input.length();
		int i = 0;
		while (i < len) {
			char c = input.charAt(i);
			int j = i;
			while (j < len && input.charAt(j) == c) {
				j++;
			}
			int run = j - i;
			// Example: "aaaabbc" becomes "a(4)bbc". Null returns null, and an empty string returns
			// an empty string.
			if (run > 2) {
				out.append(c).append('(').append(run).append(')');
			} else {
				for (int k = 0; k < run; k++) {
					out.append(c);
				}
			}
			i = j;
		}
		return out.toString();
	}
}

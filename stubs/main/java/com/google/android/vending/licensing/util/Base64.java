/* Stand-in for the licensing library's Base64 utility (not served): real encoding, handed on to java.util.Base64. */
package com.google.android.vending.licensing.util;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}

/* Stand-in for the billing helper's Base64 utility: real encoding, handed on to java.util.Base64. */
package lanvilia.google.util;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}

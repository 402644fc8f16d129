/*
 * Encodes bytes to Base64 on a single line through android.util.Base64 with NO_WRAP.
 */
package com.zaltarex.encrypt;

/**
 * Base64 without line breaks.
 */
public class Base64 {
	public static byte[] encodeBase64(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}

/*
 * Generates random 16-byte AES keys and encrypts UTF-8 text with them, passing keys and cipher
 * text around as Base64 strings.
 */
package com.zaltarex.encrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with keys and cipher text in Base64.
 */
public class AES {
	/**
	 * The 16 random bytes make a 128-bit key; its Base64 form is what encryptWithKeyBase64 takes
	 * back as keyBase64.
	 */
	public static String genarateRandomKeyWithBase64() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return new String(Base64.encodeBase64(key));
	}

	public static String encryptWithKeyBase64(String data, String keyBase64) throws Exception {
		byte[] key = android.util.Base64.decode(keyBase64, android.util.Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(Base64.encodeBase64(cipher.doFinal(data.getBytes("UTF-8"))));
	}
}

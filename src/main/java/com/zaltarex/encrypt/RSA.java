/*
 * Encrypts UTF-8 text with an RSA public key: getPublicKey decodes the Base64 X.509 key and
 * encrypt uses it, returning the cipher text as one line of Base64.
 */
package com.zaltarex.encrypt;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (ECB, PKCS1 padding) encryption with an X.509 public key given in Base64.
 */
public class RSA {
	public static PublicKey getPublicKey(String keyBase64) throws Exception {
		byte[] key = android.util.Base64.decode(keyBase64, android.util.Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
	}

	/** Cipher text in Base64. */
	public static String encrypt(String data, String publicKeyBase64) throws Exception {
		// With PKCS1 padding one doFinal call takes at most the key size in bytes less 11, so
		// longer text makes it throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyBase64));
		return new String(Base64.encodeBase64(cipher.doFinal(data.getBytes("UTF-8"))));
	}
}

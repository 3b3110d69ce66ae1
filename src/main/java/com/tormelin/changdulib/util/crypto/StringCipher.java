package com.tormelin.changdulib.util.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES encryption of text with a key string; the AES key is the MD5 of the key string. The
 * result is Base64 on one line.
 */
public class StringCipher {

	private final SecretKeySpec keySpec;

	public StringCipher(String key) {
		byte[] raw;
		try {
			raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		keySpec = new SecretKeySpec(raw, "AES");
	}

	public String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}

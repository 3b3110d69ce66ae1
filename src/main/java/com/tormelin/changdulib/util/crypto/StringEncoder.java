package com.tormelin.changdulib.util.crypto;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/**
 * Encodes text for a request header: Base64 of its UTF-8 bytes, on one line.
 */
public class StringEncoder {

	public String encode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		}
	}
}

package com.tormelin.zone.codec;

import android.util.Base64;

/**
 * Base64解码（充值参数）
 */
public final class Base64Coder {

	private Base64Coder() {
	}

	public static byte[] decode(String s) {
		// Input that is not valid Base64 makes android.util.Base64 throw IllegalArgumentException.
		return Base64.decode(s, Base64.DEFAULT);
	}
}

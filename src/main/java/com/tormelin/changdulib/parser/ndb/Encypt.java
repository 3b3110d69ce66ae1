package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Content decryption of licensed NDB books. A licensed book names a licence id; the licence
 * (a key text delivered with the purchase) is kept in the preferences file "ndb_licence" under
 * that id. The book stores the MD5 of the key to check it; content blobs are XORed with the
 * MD5 of the key followed by the blob offset. Without a valid licence nothing decrypts.
 */
public final class Encypt {
	public static final String PREFS_NAME = "ndb_licence";

	private static Context context;
	private static byte[] keyDigest;

	private Encypt() {
	}

	/** Decryption setup: keeps the application context for licence lookups. */
	public static synchronized void init(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	/** The stored licence key for a licence id, or null. */
	static synchronized String findLicence(Context ctx, String licenceId) {
		Context c = ctx != null ? ctx : context;
		if (c == null || licenceId == null || licenceId.length() == 0) {
			return null;
		}
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(licenceId, null);
	}

	/** Uses the given licence key from now on; null forgets it. */
	static synchronized void setKey(String key) {
		keyDigest = key == null ? null : md5(key);
	}

	static String md5Hex(String text) {
		byte[] d = md5(text);
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts (or encrypts: the cipher is symmetric) one content blob. */
	public static synchronized byte[] decrypt(byte[] bytes) throws IOException {
		if (keyDigest == null) {
			throw new IOException("ndb not authorized");
		}
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = (byte) (bytes[i] ^ keyDigest[i % keyDigest.length] ^ (i >> 4));
		}
		return out;
	}
}

/*
 * Persists one session in private SharedPreferences by Java-serializing it and storing the bytes
 * as a Base64 string under a single key. load reverses this, and clear is save with null.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把会话存进 SharedPreferences，下次启动时读回。
 */
public class SessionStore {

	private static final String PREF_NAME = "session";
	private static final String KEY_SESSION = "session_data";

	/**
	 * A null session removes the key. If serialization throws, the exception is printed and commit
	 * still runs with no change, leaving any earlier value.
	 */
	public static void save(SessionCallback session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		if (session == null) {
			editor.remove(KEY_SESSION);
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(session);
				out.close();
				editor.putString(KEY_SESSION, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// commit writes synchronously, so the calling thread waits for the write.
		editor.commit();
	}

	public static SessionCallback load(Context context) {
		String data = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SESSION, null);
		if (data == null) {
			return null;
		}
		try {
			// Decodes with the same NO_WRAP flag save used to encode.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
			try {
				return (SessionCallback) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Data that cannot be decoded or deserialized gives null, so callers see no saved
			// session; the stored string is left in place.
			e.printStackTrace();
			return null;
		}
	}

	public static void clear(Context context) {
		save(null, context);
	}
}

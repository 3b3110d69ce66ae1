package com.tormelin.changdulib.parser.ndb;

/** Log tags of the NDB reader. */
public final class NdbLog {
	private NdbLog() {
	}

	/** "ndb." plus the simple class name, cut to the 23 characters android.util.Log allows. */
	public static String tagOf(Class<?> cls) {
		String tag = "ndb." + cls.getSimpleName();
		return tag.length() > 23 ? tag.substring(0, 23) : tag;
	}
}

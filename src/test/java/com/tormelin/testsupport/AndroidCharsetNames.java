package com.tormelin.testsupport;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**
 * The host's part of charset lookup: Android's charsets (ICU) match names loosely, so the app's
 * "UTF16-LE", "UTF16-BE" and "utf16-LE" name UTF-16LE/BE there; the JVM that Robolectric runs the
 * app on does not know these names. Registered for the whole test run through
 * META-INF/services/java.nio.charset.spi.CharsetProvider; it answers them with the JVM's charsets.
 */
public class AndroidCharsetNames extends CharsetProvider {

	@Override
	public Charset charsetForName(String name) {
		String loose = name.replace("-", "").replace("_", "").toUpperCase(Locale.ROOT);
		return loose.equals("UTF16LE") ? StandardCharsets.UTF_16LE : loose.equals("UTF16BE") ? StandardCharsets.UTF_16BE : null;
	}

	@Override
	public Iterator<Charset> charsets() {
		return Collections.emptyIterator();
	}
}

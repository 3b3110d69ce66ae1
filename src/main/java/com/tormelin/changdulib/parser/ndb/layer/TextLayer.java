/*
 * Keeps a text layer's bytes and style, decoding the bytes as UTF-8 once, either in load or on the
 * first getText, and caching the string.
 */
package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Rect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** A text layer; data holds the text in UTF-8, plain, HTML or rich. */
public class TextLayer extends NdbLayer {
	/**
	 * Bits of flags, tested independently: flags 6 is HTML and rich text at once, neither hidden,
	 * bold nor italic.
	 */
	public static final int FLAG_HIDDEN = 1;
	public static final int FLAG_HTML = 2;
	public static final int FLAG_RICH = 4;
	public static final int FLAG_BOLD = 8;
	public static final int FLAG_ITALIC = 16;

	/** Colours as text for ColorUtils.parseColor, e.g. "#000000". */
	public String foreColor;
	public String backColor;
	public int fontSize;
	private final int flags;
	/**
	 * Null until decoded; once set it is reused, so changing data through setData afterwards does
	 * not change getText.
	 */
	private String text;

	public TextLayer(byte[] data, int flags, String foreColor, String backColor, int fontSize) {
		this.data = data;
		this.flags = flags;
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.fontSize = fontSize;
	}

	@Override
	public void load(Rect bounds) throws IOException {
		// bounds is ignored; only the bytes are decoded, and only while no text is cached.
		if (text == null && data != null) {
			text = decode(data);
		}
	}

	private static String decode(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "UTF-8");
	}

	public String getText() {
		if (text == null && data != null) {
			try {
				text = decode(data);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		return text;
	}

	public boolean isHidden() {
		return (flags & FLAG_HIDDEN) != 0;
	}

	public boolean isHtml() {
		return (flags & FLAG_HTML) != 0;
	}

	public boolean isRichText() {
		return (flags & FLAG_RICH) != 0;
	}

	public boolean isBold() {
		return (flags & FLAG_BOLD) != 0;
	}

	public boolean isItalic() {
		return (flags & FLAG_ITALIC) != 0;
	}
}

package com.tormelin.bookread.ndb.util.text;

import android.text.Html;

/** Text of NDB rich-text layers for a TextView. */
public final class TextFormatter {
	private TextFormatter() {
	}

	/** Rich text is HTML markup; null gives empty text. */
	public static CharSequence format(String text) {
		if (text == null) {
			return "";
		}
		return Html.fromHtml(text);
	}
}

package com.tormelin.common.view;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Turns HTML text into a span in the given colour and size (sp). Width is the room the text gets;
 * pictures in the text are left out.
 */
public class HtmlRenderer {

	public static Spanned render(String html, int color, int width, float fontSize) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (TextUtils.isEmpty(html)) {
			return builder;
		}
		builder.append(Html.fromHtml(html));
		int len = builder.length();
		if (len > 0) {
			builder.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			if (fontSize > 0) {
				builder.setSpan(new AbsoluteSizeSpan((int) fontSize, true), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return builder;
	}
}

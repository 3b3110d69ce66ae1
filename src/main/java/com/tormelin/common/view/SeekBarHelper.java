/*
 * Static helpers that set up a SeekBar's key step and its look for the enabled state, and that put
 * HTML text into a TextView, optionally turning its links and bare web addresses into
 * SimpleUrlSpan links sent to one listener. Each helper returns at once for a null view.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.zone.personal.SimpleUrlSpan;

/**
 * 拖动条的通用设置，以及带格式文字的显示
 */
public class SeekBarHelper {
	/** 禁用时拖动块与进度的透明度 */
	private static final int DISABLED_ALPHA = 0x80;

	/**
	 * 设置拖动监听，并让方向键每次调节总量的1/20
	 */
	public static void bindListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
		if (seekBar == null) {
			return;
		}
		seekBar.setOnSeekBarChangeListener(listener);
		// One twentieth of the maximum, at least 1: max 100 gives 5, max 10 gives 0 and so 1. It
		// uses the maximum at call time, so set the maximum first.
		seekBar.setKeyProgressIncrement(Math.max(1, seekBar.getMax() / 20));
		refresh(seekBar);
	}

	/**
	 * 按启用状态刷新拖动块和进度的显示
	 */
	public static void refresh(SeekBar seekBar) {
		if (seekBar == null) {
			return;
		}
		// Full alpha when enabled and DISABLED_ALPHA when disabled; call refresh again after
		// changing the enabled state.
		int alpha = seekBar.isEnabled() ? 0xFF : DISABLED_ALPHA;
		Drawable thumb = seekBar.getThumb();
		if (thumb != null) {
			thumb.setAlpha(alpha);
		}
		Drawable progress = seekBar.getProgressDrawable();
		if (progress != null) {
			progress.setAlpha(alpha);
		}
		seekBar.invalidate();
	}

	/**
	 * 显示带HTML格式（粗体、颜色、换行等）的文字
	 */
	public static void setStyledText(Context context, TextView textView, String text) {
		if (textView == null) {
			return;
		}
		// Null text shows as an empty string.
		textView.setText(text == null ? "" : Html.fromHtml(text));
	}

	/**
	 * 显示带HTML格式的文字，其中的链接与网址可以点击，点击交给listener
	 */
	public static void setText(Context context, TextView textView, String text, SimpleUrlSpan.OnUrlClickListener listener) {
		if (textView == null) {
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : Html.fromHtml(text));
		// HTML链接先换掉，因为Linkify会去掉已有的URLSpan
		replaceUrlSpans(builder, listener);
		Linkify.addLinks(builder, Linkify.WEB_URLS);
		// This second pass wraps the URLSpans that Linkify has just added for bare web addresses.
		replaceUrlSpans(builder, listener);
		textView.setText(builder);
		// Needed for the spans to respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void replaceUrlSpans(Spannable text, SimpleUrlSpan.OnUrlClickListener listener) {
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			text.removeSpan(span);
			// Keeps the span's range and URL and changes only who handles the click.
			text.setSpan(new SimpleUrlSpan(span.getURL(), listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}

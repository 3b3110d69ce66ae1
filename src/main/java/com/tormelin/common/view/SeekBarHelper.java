package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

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
		textView.setText(text == null ? "" : Html.fromHtml(text));
	}
}

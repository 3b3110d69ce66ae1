/*
 * Draws the chapter title at the top of a reading page and measures the height it needs.
 * drawChapterName returns early unless the status layout setting is on. Otherwise it sets the text
 * colour, trims the title with ellipsize to the space right of where the text starts, and passes
 * it to drawChapterText. drawChapterText places the baseline and, when a line paint is given,
 * draws short rules on either side of the title. measureChapterHeight answers onMeasure using the
 * same padding and font metrics.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.view.Margins;
import com.tormelin.util.ClickGuard;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

public class ChapterNamePainter {

	private ChapterNamePainter() {
	}

	/**
	 * Fits strText into viewWidth minus the left and right padding by cutting it and appending
	 * "...". Null paint or empty text is returned as is.
	 */
	public static String ellipsize(Paint paint, int viewWidth,
			Margins padding, String strText) {

		if (paint == null || TextUtils.isEmpty(strText)) {
			return strText;
		}

		int left = padding != null ? padding.left : 0;
		int right = padding != null ? padding.right : 0;

		float maxWidth = viewWidth - left - right;

		int fullLen = strText.length();

		// The check is strictly less-than, so text that exactly fills maxWidth still goes through
		// the cutting loop.
		if (paint.measureText(strText) < maxWidth) {
			return strText;
		}

		// cut at the first prefix whose "..." form no longer fits
		for (int i = 0; i < fullLen; i++) {

			// Finds the first prefix whose "..." form reaches maxWidth, then keeps one character
			// fewer. Example: maxWidth 100, 10 px per character and 15 px for "...": at i = 9 the
			// width is 105, so the result is the first 8 characters plus "...", 95 px wide. The i
			// - 1 >= 0 test skips i = 0. If no prefix reaches the limit, the original text comes
			// back uncut.
			if (paint.measureText(strText.substring(0, i) + "...") >= maxWidth && i - 1 >= 0) {
				strText = strText.substring(0, i - 1) + "...";
				break;
			}

		}

		return strText;
	}

	public static void drawChapterName(Canvas canvas, Paint paint,
			String strText, Paint linePaint) {
		if (canvas == null || paint == null) {
			return;
		}
		if (!ReadPaints.isLayoutEnabled()) {
			return;
		}
		paint.setColor(SettingManager.getInstance().getTextColor());
		int width = canvas.getWidth();
		int height = (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(
				R.dimen.read_ui_real_chapter_name_height));
		Margins padding = ReadPaints.createChapterNamePadding();
		// Ellipsizing measures from the x the text is drawn at, so the cut matches the space the
		// text is drawn in.
		float textLeft = TextDraw.leftMargin
				+ (linePaint != null ? ClickGuard.dipToPxFloat(40.0f) : 0f);
		// ellipsize subtracts padding.left again, so adding it here cancels it. The usable width
		// ends up as width - textLeft - padding.right. Example: width 1080, textLeft 168, right
		// padding 40 gives 872 px.
		int ellipsizeWidth = (int) (width - textLeft + (padding != null ? padding.left : 0));
		drawChapterText(
				canvas,
				paint,
				width,
				height,
				padding,
				ellipsize(paint, ellipsizeWidth, padding, strText),
				linePaint);
	}

	public static void drawChapterText(Canvas canvas, Paint paint,
			int viewWidth, int viewHeight, Margins padding, String strText,
			Paint linePaint) {
		if (canvas == null || paint == null) {
			return;
		}
		int top = padding != null ? padding.top : 0;
		int bottom = padding != null ? padding.bottom : 0;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fLineH = -fm.ascent;
		// Centres the ascent height between the top and bottom padding, then steps back by the
		// font leading. Example: viewHeight 100, top 20, bottom 0, ascent -30 and leading 0 give
		// (100-20-30)/2 + 30 + 20 = 75.
		float adjustY = (viewHeight - top - bottom - fLineH) / 2.0f + fLineH
				- fm.leading + top;
		float fx_left = TextDraw.leftMargin;
		if (linePaint != null) {
			Rect readPadding = PaddingRect.getReadPadding();

			fx_left = fx_left + ClickGuard.dipToPxFloat(40.0f);

			int width = canvas.getWidth();
			// Both rules sit half an ascent above the baseline, about mid-height of the letters.
			// This left rule runs from the left margin to 2 dp short of the text start.
			canvas.drawLine(TextDraw.leftMargin, adjustY - (fLineH / 2),
					fx_left-ClickGuard.dipToPxFloat(2.0f), adjustY - (fLineH / 2), linePaint);

			if (SettingManager.getInstance().fullPaddingMode) {
				// The right rule is drawn only when the title plus the margins and read padding
				// still leave room within the canvas width. Its right end also differs between the
				// two padding modes.
				if(paint.measureText(strText) + fx_left + TextDraw.rightMargin + readPadding.left + readPadding.right < width){
					canvas.drawLine(fx_left + paint.measureText(strText) + ClickGuard.dipToPxFloat(2.0f), adjustY
							- (fLineH / 2),
							width - TextDraw.rightMargin
							- readPadding.left - readPadding.right, adjustY - (fLineH / 2), linePaint);
				}
			} else {
				if(paint.measureText(strText) + fx_left + TextDraw.rightMargin + readPadding.left < width){
					canvas.drawLine(fx_left + paint.measureText(strText) + ClickGuard.dipToPxFloat(2.0f), adjustY
							- (fLineH / 2),
							width - TextDraw.rightMargin
							- readPadding.left - (readPadding.right - readPadding.left), adjustY - (fLineH / 2), linePaint);
				}
			}
			
		}

		canvas.drawText(strText, fx_left, adjustY, paint);
	}

	public static int measureChapterHeight(int measureSpec, Paint paint,
			Margins padding) {
		int result = 0;

		if (paint == null) {
			return result;
		}

		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// EXACTLY takes the given size. Otherwise the height is the padding plus the full font
		// height (bottom minus top), rounded, and AT_MOST caps it at the spec size.
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			int top = padding != null ? padding.top : 0;
			int bottom = padding != null ? padding.bottom : 0;
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fLineH = fm.bottom - fm.top;

			result = bottom + top + (int) (0.5f + fLineH);
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}

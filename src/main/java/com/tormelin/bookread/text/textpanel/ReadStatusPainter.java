/*
 * Paints the bottom status strip of a reading page: left-aligned text, centred text and a battery
 * icon with its percentage. Each public draw method returns early unless the status layout is on.
 * It then sets the text colour and calls a drawing helper with the detail-bar height, the detail
 * padding and getReadHeight as a vertical offset. The measureHeight helper sizes the strip for
 * onMeasure.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.view.Margins;
import com.tormelin.util.ClickGuard;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.text.DecimalFormat;

public class ReadStatusPainter {
	
	private ReadStatusPainter(){}
	
	/**
	 * The strip takes its full dimension height while the detail bar is shown. When it is hidden,
	 * style 1 keeps a 2 dp sliver and any other style gives 0.
	 */
	public static final int getDetailHeight() {
		if (SettingManager.getInstance().isShowDetailBar()) {
			return (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height));
		} else {
			if (SettingManager.getInstance().getDetailBarStyle() == 1) {
				return ClickGuard.dipToPx(2.0f);
			} else {
				return 0;
			}
		}
		
	}
	
	/**
	 * The canvas argument is not used; the offset comes from BatteryMonitor's top offset.
	 */
	public static final int getReadHeight(Canvas c) {
		return BatteryMonitor.getInstance().getTopOffset();
	}

	public static void drawLeftText(Canvas canvas, Paint paint, String strText) {
		if (canvas == null || paint == null) {
			return;
		}
		if (!ReadPaints.isLayoutEnabled()) {
			return;
		}
		paint.setColor(SettingManager.getInstance().getTextColor());
		// The text is centred vertically in getDetailHeight(), which may be 2 or 0 when the bar is
		// hidden. Its x position comes from TextDraw.leftMargin.
		drawTextLeftAligned(canvas, paint, getDetailHeight(), ReadPaints.createDetailPadding(),
				strText, getReadHeight(canvas));
		
	}

	public static void drawTextLeftAligned(Canvas canvas, Paint paint,
			int viewHeight, Margins padding, String strText, int offsetH) {
		if (canvas == null || paint == null)  {
			return;
		}
		paint.setTextAlign(Paint.Align.LEFT);
		int left = padding != null ? padding.left : 0;
		int top = padding != null ? padding.top : 0;
		int bottom = padding != null ? padding.bottom : 0;

		float fx_left = TextDraw.leftMargin;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fLineH = -fm.ascent;
		float adjustY = (viewHeight - top - bottom - fLineH) / 2.0f + fLineH
				- fm.leading + top ;
		canvas.drawText(strText, fx_left, adjustY + offsetH, paint);
	}
	
	public static void drawFullWidthText(Canvas canvas, Paint paint, String strText) {
		if (canvas == null || paint == null) {
			return;
		}
		if (!ReadPaints.isLayoutEnabled()) {
			return;
		}
		paint.setColor(SettingManager.getInstance().getTextColor());
		drawTextCentered(canvas, paint, 
				canvas.getWidth(), (int) (0.5f +ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height)),
				ReadPaints.createDetailPadding(), strText, getReadHeight(canvas));
	}
	
	public static void drawTextCentered(Canvas canvas, Paint paint,
			int viewWidth, int viewHeight, Margins padding, String strText, int offsetH) {
		if (canvas == null || paint == null) {
			return;
		}
		paint.setTextAlign(Paint.Align.LEFT);
		int left = padding != null ? padding.left : 0;
		int top = padding != null ? padding.top : 0;
		int right = padding != null ? padding.right : 0;
		int bottom = padding != null ? padding.bottom : 0;
		// Centres the text between the left and right padding. Example: viewWidth 1080, left 30,
		// right 42 and text width 200 give (1080-72-200)/2 + 30 = 434.
		float fx_left = (viewWidth - left - right - paint.measureText(strText)) / 2
				+ left;

		Paint.FontMetrics fm = paint.getFontMetrics();
		float fLineH = -fm.ascent;
		float adjustY = (viewHeight - top - bottom - fLineH) / 2.0f + fLineH
				- fm.leading + top;
		canvas.drawText(strText, fx_left, adjustY + offsetH, paint);
	}
	
	public static void drawBatteryInfo(Canvas canvas, Paint paint, float percent) {
		if (canvas == null || paint == null) {
			return;
		}
		if (!ReadPaints.isLayoutEnabled()) {
			return;
		}
		paint.setColor(SettingManager.getInstance().getTextColor());
		drawBattery(canvas, paint,
				canvas.getWidth(), (int) (0.5f +ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height)),
				ReadPaints.createDetailPadding(), ClickGuard.applyDimension(1, 17.0f), ClickGuard.applyDimension(1, 9.0f), percent, getReadHeight(canvas));
	}
	
	public static void drawBattery(Canvas canvas, Paint paint,
					int viewWidth, int viewHeight, Margins padding, 
					float battery_width, float battery_height, float percent, int offsetH) {
		if (canvas == null || paint == null) {
			return;
		}
		paint.setTextAlign(Paint.Align.LEFT);
		int right = padding != null ? padding.right : 0;
		int top = padding != null ? padding.top : 0;
		int bottom = padding != null ? padding.bottom : 0;
		DecimalFormat percentFormat = new DecimalFormat("###0");//格式化小数
		// percent is a 0-to-1 fraction. It is scaled to a whole number with no decimals, so 0.856
		// becomes 85.6 and then "86%" under DecimalFormat's default half-even rounding.
		String text = percentFormat.format(percent * 100) + "%";
		float text_left = paint.measureText(text);
		Rect readPadding = PaddingRect.getReadPadding();
		// fx_right is the left edge of the battery body before the shift for the text. It leaves
		// room for the battery, a 2.8 dp gap and the right margin.
		float fx_right  = viewWidth - battery_width - ClickGuard.dipToPxFloat(2.8f)
				- TextDraw.rightMargin;//右对齐  
		// This sum works out to readPadding.right. In full padding mode the battery is pulled
		// further left by the left padding as well.
		int corner = readPadding.left + (readPadding.right - readPadding.left);
		if(SettingManager.getInstance().fullPaddingMode){
			corner = readPadding.left + readPadding.right;
		}
		fx_right = fx_right - corner;
		// Centres the battery box in the padded height, then adds the page offset and a 2 dp drop.
		float adjustY = (viewHeight - top - bottom - battery_height) / 2.0f
				+ top + offsetH + ClickGuard.dipToPxFloat(2.0f);
		float border_size = ClickGuard.applyDimension(1, 1.0f);//框线粗细
		float head_height = ClickGuard.applyDimension(1, 4.0f);
		float head_left = fx_right + battery_width - border_size;
		float ty = (battery_height - head_height) / 2.0f + adjustY;
		float head_right = head_left + border_size;
		// The percentage text starts 2 dp right of the battery head. Because every battery
		// rectangle is shifted left by the text width, the text ends roughly where the unshifted
		// head would be.
		float tx_left = head_right - text_left + ClickGuard.dipToPx(2.0f);
		// the whole battery is shifted left by the width of the percentage text
		//画电池头部
		canvas.drawRect(head_left - text_left, 
				ty, 
				head_right - text_left,
				ty + head_height, paint);
		//画电池框
		///左边框
		canvas.drawRect(fx_right - text_left, 
				adjustY, 
				fx_right + border_size - text_left, 
				adjustY + battery_height, paint);
		//上框
		canvas.drawRect(fx_right - text_left, 
				adjustY, 
				fx_right + battery_width - border_size - text_left, 
				adjustY + border_size, paint);
		// The right border sits one border width inside the body's right edge. The head occupies
		// the last border width, so the two touch without overlapping.
		float right_x = fx_right + battery_width - 2.0f * border_size;
		//右边框
		canvas.drawRect(right_x - text_left, 
				adjustY, 
				right_x + border_size - text_left, 
				adjustY + battery_height, paint);
		float bottomBorderTop = adjustY + battery_height - border_size;
		//下边框
		canvas.drawRect(fx_right - text_left,
				bottomBorderTop, 
				fx_right + battery_width - border_size - text_left, 
				bottomBorderTop + border_size, paint);
		float process_ml = ClickGuard.applyDimension(1, 1.5f);//进度条mark_left
		float process_margin = ClickGuard.applyDimension(1, 1.5f);
		float process_mr = ClickGuard.applyDimension(1, 2.5f);//进度条right
		float process_mb = ClickGuard.applyDimension(1, 1.5f);//进度条bottom
		float process_top = adjustY + process_margin;
		float process_bottom = process_top + (battery_height - process_margin - process_mb);
		
		//画电量百分比
		canvas.drawText(text,
				tx_left, 
				ClickGuard.dipToPx(1.0f) + process_bottom,
				paint);
		
		//画电量
		canvas.drawRect(fx_right + process_ml - text_left,
				process_top, 
				process_ml + fx_right + (battery_width - process_ml - process_mr) * percent - text_left,
				process_bottom, 
				paint);

	}

	/**
	 * Works like the chapter height measure, except that underLine acts as a minimum line height
	 * when it is taller than the font.
	 */
	public static int measureHeight(int measureSpec, Paint paint, Margins padding, float underLine) {
		int result = 0;

		if (paint == null) {
			return result;
		}

		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			int top = padding != null ? padding.top : 0;
			int bottom = padding != null ? padding.bottom : 0;
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fLineH = fm.bottom - fm.top;

			if (underLine > fLineH) {
				fLineH = underLine;
			}

			result = bottom + top + (int) (0.5f + fLineH);
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}

/*
 * Draws the status row under the page text: a kk:mm clock on the left, the reading percent with
 * one decimal in the middle, and the battery on the right. Each setter stores its value and
 * invalidates, so the row repaints. A text size change also requests layout, because the measured
 * height depends on the paint. The clock moves on only when setToNow is called.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;

import com.tormelin.util.ClickGuard;

import java.util.Date;

/**
 * The row below the text: the time on the left, the reading percent in the middle and the
 * battery on the right.
 */
public class StateBannerView extends View {

	private final Paint textPaint;
	private float battery = 1.0f;
	private float percent = 0.0f;
	private String time = "";

	public StateBannerView(Context context) {
		super(context);
		textPaint = ReadPaints.createTextPaint();
		setToNow();
	}

	/**
	 * Takes the current time for the clock.
	 */
	public void setToNow() {
		time = DateFormat.format("kk:mm", new Date()).toString();
		invalidate();
	}

	public void setBattery(float battery) {
		this.battery = battery;
		invalidate();
	}

	public float getBattery() {
		return battery;
	}

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	public float getPercent() {
		return percent;
	}

	public void setColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * The percent with one decimal, for example 0.1234f gives "12.3%".
	 */
	private String formatPercent() {
		// Rounds to tenths of a percent and clamps, so 1.2f prints "100.0%" and a negative value
		// prints "0.0%".
		int tenths = (int) (percent * 1000 + 0.5f);
		if (tenths > 1000) {
			tenths = 1000;
		}
		if (tenths < 0) {
			tenths = 0;
		}
		return (tenths / 10) + "." + (tenths % 10) + "%";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = ReadStatusPainter.measureHeight(heightMeasureSpec, textPaint,
				ReadPaints.createDetailPadding(), ClickGuard.applyDimension(1, 9.0f));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The colour is put back after drawing, so any change the painters make to the shared
		// paint does not carry into the next frame.
		int color = textPaint.getColor();
		ReadStatusPainter.drawLeftText(canvas, textPaint, time);
		ReadStatusPainter.drawFullWidthText(canvas, textPaint, formatPercent());
		ReadStatusPainter.drawBatteryInfo(canvas, textPaint, battery);
		textPaint.setColor(color);
	}
}

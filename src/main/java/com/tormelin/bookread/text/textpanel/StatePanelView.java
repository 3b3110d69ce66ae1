/*
 * Draws the chapter-name row above the page text and keeps the reading percent of the shown page.
 * A changed percent restarts a one-second wait on the history handler. Any pending message 0 is
 * removed first, so rapid page turns lead to a single message 0, one second after the last change.
 * With no handler set, the percent is only stored.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

/**
 * The row above the text: the chapter name with a line under it. It also holds the reading
 * percent of the shown page; a change of percent is passed on to the history handler, which
 * syncs the reading progress.
 */
public class StatePanelView extends View {

	private static final long HISTORY_DELAY = 1000;

	private final Paint textPaint;
	private final Paint linePaint;
	private String title = "";
	private float percent = 0.0f;
	private Handler historyHandler;

	public StatePanelView(Context context) {
		super(context);
		textPaint = ReadPaints.createTextPaint();
		linePaint = ReadPaints.createDecorPaint();
	}

	public void setChapterName(String name) {
		title = name == null ? "" : name;
		invalidate();
	}

	public String getTitle() {
		return title;
	}

	public void setPercent(float percent) {
		boolean changed = this.percent != percent;
		this.percent = percent;
		// Setting an equal percent again sends nothing, so the pending message is not pushed back.
		if (changed && historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, HISTORY_DELAY);
		}
	}

	public float getPercent() {
		return percent;
	}

	public void setColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setLinePaintColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		// The text size changes the measured height, so layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setHistoryHandler(Handler handler) {
		this.historyHandler = handler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = ChapterNamePainter.measureChapterHeight(heightMeasureSpec, textPaint,
				ReadPaints.createChapterPadding());
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The chapter painter draws with this paint, so its colour is put back after drawing.
		int color = textPaint.getColor();
		ChapterNamePainter.drawChapterName(canvas, textPaint, title, linePaint);
		textPaint.setColor(color);
	}
}

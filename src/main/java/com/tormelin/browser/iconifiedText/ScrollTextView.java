/*
 * Custom view that draws one line of text with its own Paint. While scrolling it draws the text
 * twice, the second copy starting scrollDistance after the end of the first, so the text reads as
 * a loop. onDraw measures the text and sets overflow against the width captured in onSizeChanged.
 * startScroll and startScrollIfOverflow set running and hand this view to a ScrollThread or
 * ScrollResetThread, and stopScroll only clears running.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ScrollTextView extends View
{

	private Paint paint;// 画笔

	private boolean overflow = false;
	float textWidth = 0;
	private String text = "";// 文本内容
	private int textSize = 15;// 字体大小
	float originX = 0;
	private int textColor = 0xFFFFFFFF;// 文本颜色,默认白色
	private float viewWidth = 0;
	float scrollX = originX;// 初始位置
	/**
	 * Recomputed on every draw as textSize + 2.
	 */
	private float baselineY = textSize;// 基线Y
	boolean running = false;
	/**
	 * Gap between the end of one copy and the start of the next, e.g. size 15 gives 75 px. Field
	 * initializers run before the XML constructor reads textSize, so that path keeps 75 until
	 * setTextSize is called.
	 */
	float scrollDistance = textSize * 5;
	private boolean keep = true;

	Handler scrollHandler = new FastScrollHandler(this);

	Handler resetHandler = new SlowScrollHandler(this);

	public ScrollTextView(Context context)
	{
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Raw integer attributes from the android namespace, defaulting to size 18 and colour -1,
		// the same white as 0xFFFFFFFF.
		textSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textSize", 18);
		textColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", -1);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setText(String s)
	{
		// s must not be null. Surrounding whitespace is dropped before measuring and drawing.
		text = s.trim();
	}

	public void setTextSize(int size)
	{
		textSize = size;
		scrollDistance = textSize * 5;
	}

	public void setIsKeep(boolean keep)
	{
		this.keep = keep;
	}

	public void setColor(int color)
	{
		textColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		if (text != null)
		{
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			textWidth = paint.measureText(text);
			// overflow is set here from the measured width; startScrollIfOverflow relies on it.
			overflow = textWidth > viewWidth;
			// e.g. size 15 puts the baseline at y = 17.
			baselineY = textSize + 2;

			if (running)
			{
				// The second copy follows the first; e.g. scrollX -40, textWidth 200 and
				// scrollDistance 75 place it at 235.
				canvas.drawText(text, scrollX, baselineY, paint);
				canvas.drawText(text, scrollX + scrollDistance + textWidth,
						baselineY, paint);
			}
			else
			{
				// With keep set, a stopped view snaps back to originX and draws one copy. Without
				// keep, both copies stay where scrolling left them.
				if (keep)
				{
					scrollX = originX;
					canvas.drawText(text, scrollX, baselineY, paint);
				}
				else
				{
					canvas.drawText(text, scrollX, baselineY, paint);
					canvas.drawText(text, scrollX + scrollDistance + textWidth,
							baselineY, paint);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first size change viewWidth is 0, so any text of nonzero width counts as
		// overflow.
		viewWidth = getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec)
	{
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			// Without an exact size, the wanted width is the text width plus horizontal padding,
			// capped by the AT_MOST limit.
			result = (int) paint.measureText(text) + getPaddingLeft()
					+ getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			// The wanted height is textSize plus half of it by integer division, plus vertical
			// padding; e.g. size 15 gives 15 + 7 = 22 before padding.
			result = textSize + (textSize / 2) + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public void startScroll()
	{
		// running is set before the thread starts, so a repeat call while running starts no
		// further thread.
		if (!running)
		{
			running = true;
			new ScrollThread(ScrollTextView.this).start();
		}
	}

	public void startScrollIfOverflow()
	{
		// overflow is set only by onDraw, so before the first draw this call does nothing.
		if (!running && overflow)
		{
			running = true;
			new ScrollResetThread(this).start();
		}
	}

	public void stopScroll()
	{
		// Only the flag changes here; the started thread is not interrupted.
		running = false;
	}

}

/*
 * Draws one circle per page in a centered row, reading the page count from the listener each time,
 * filling the circle at position and outlining the rest. Colors and radius come from XML
 * attributes when they are given.
 */
package com.tormelin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlevel.swreader.R;

/**
 * 翻页圆点：页数由 ViewFlowListener 给出，当前页画实心圆，其余画空心圆
 */
public class CircleFlowIndicator extends View {

	/** 提供页数 */
	public interface ViewFlowListener {
		int getViewCount();
	}

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int position = 0;
	private ViewFlowListener flowListener;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int fillColor = 0xFFFFFFFF;
		int strokeColor = 0xFFFFFFFF;
		// Default radius of 3 scaled by screen density; an XML radius overrides it.
		radius = 3 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
			fillColor = a.getColor(R.styleable.CircleFlowIndicator_fillColor, fillColor);
			strokeColor = a.getColor(R.styleable.CircleFlowIndicator_strokeColor, strokeColor);
			radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
			a.recycle();
		}
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(strokeColor);
	}

	public void setGetViewFlowListener(ViewFlowListener listener) {
		flowListener = listener;
		// Asks for a new layout because the measured width depends on the count.
		requestLayout();
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		// Only redraws; a position outside 0 to count-1 leaves every circle outlined.
		invalidate();
	}

	private int getCount() {
		return flowListener == null ? 0 : flowListener.getViewCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Each circle takes a slot of four radii: radius 6 with 5 pages asks for 120 pixels plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 4);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float step = radius * 4;
		// Centers the row: width 120, 5 pages and step 24 give a first center at 12, then 36, 60,
		// 84 and 108.
		float left = (getWidth() - count * step) / 2 + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, radius, i == position ? fillPaint : strokePaint);
		}
	}
}

package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks the text colour and, in mode 1, the background colour. Each picker is a colour palette
 * image with a brightness bar under it: a touch on the palette picks the pixel under the finger
 * (its place is kept in points, in palette pixels, (-99999, -99999) for none), the bar darkens
 * it (its position 0..1 is kept in offsets, 0 = full colour). The arrays handed to setColor are
 * written in place; every change is reported to the OnColorChangedListener with the picker's
 * index (0 text, 1 background).
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int index, int color);
	}

	private static final float NONE = -99999f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Bitmap[] palettes = new Bitmap[2];
	private final Bitmap[] markers = new Bitmap[2];
	private final Bitmap[] bars = new Bitmap[2];
	private final RectF[] paletteRects = { new RectF(), new RectF() };
	private final RectF[] barRects = { new RectF(), new RectF() };

	private int mode;
	private String title;
	private int[] colors = new int[] { Color.BLACK, Color.WHITE };
	private float[] offsets = new float[] { 0, 0 };
	private PointF[] points = new PointF[] { new PointF(NONE, NONE), new PointF(NONE, NONE) };
	private OnColorChangedListener listener;
	private int touchTarget = -1;

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 0 text colour only, 1 text and background colour. */
	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
		invalidate();
	}

	public void setTitle(int resId) {
		title = getContext().getString(resId);
		invalidate();
	}

	/** Palette, selection marker and brightness bar images of the text colour picker. */
	public void setColorPickerBitmapResource(int palette, int marker, int bar) {
		loadBitmaps(0, palette, marker, bar);
	}

	/** Palette, selection marker and brightness bar images of the background colour picker. */
	public void setSecendColorPickerBitmapResource(int palette, int marker, int bar) {
		loadBitmaps(1, palette, marker, bar);
	}

	private void loadBitmaps(int i, int palette, int marker, int bar) {
		palettes[i] = decode(palette);
		markers[i] = decode(marker);
		bars[i] = decode(bar);
		if (palettes[i] == null) {
			palettes[i] = makePalette(256, 128);
		}
		requestLayout();
		invalidate();
	}

	private Bitmap decode(int resId) {
		try {
			return BitmapFactory.decodeResource(getResources(), resId);
		} catch (Exception e) {
			return null;
		}
	}

	/** Hue from left to right, from full colour at the top to white at the bottom. */
	private static Bitmap makePalette(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		float[] hsv = new float[3];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				hsv[0] = 360f * x / w;
				hsv[1] = 1f - (float) y / h;
				hsv[2] = 1f;
				bmp.setPixel(x, y, Color.HSVToColor(hsv));
			}
		}
		return bmp;
	}

	/** Current colours {text, background}, bar positions and palette points; kept and updated in place. */
	public void setColor(int[] colors, float[] offsets, PointF[] points) {
		if (colors != null && colors.length >= 2) {
			this.colors = colors;
		}
		if (offsets != null && offsets.length >= 2) {
			this.offsets = offsets;
		}
		if (points != null && points.length >= 2) {
			this.points = points;
		}
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private int pickers() {
		return mode == 1 ? 2 : 1;
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width == 0) {
			width = (int) dp(300);
		}
		int height = (int) (dp(32) + pickers() * (paletteHeight(width) + dp(48)));
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	private float paletteHeight(int width) {
		Bitmap p = palettes[0] != null ? palettes[0] : palettes[1];
		float w = width - getPaddingLeft() - getPaddingRight() - dp(16);
		if (p == null || p.getWidth() == 0) {
			return w / 2;
		}
		return w * p.getHeight() / p.getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float l = getPaddingLeft() + dp(8);
		float r = getWidth() - getPaddingRight() - dp(8);
		float y = getPaddingTop() + dp(32);
		float ph = paletteHeight(getWidth());
		for (int i = 0; i < 2; i++) {
			paletteRects[i].set(l, y, r, y + ph);
			barRects[i].set(l, y + ph + dp(12), r, y + ph + dp(36));
			y += ph + dp(48);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (title != null) {
			titlePaint.setTextSize(dp(16));
			titlePaint.setColor(Color.DKGRAY);
			canvas.drawText(title, paletteRects[0].left, getPaddingTop() + dp(22), titlePaint);
		}
		for (int i = 0; i < pickers(); i++) {
			Bitmap palette = palettes[i] != null ? palettes[i] : (palettes[i] = makePalette(256, 128));
			canvas.drawBitmap(palette, null, paletteRects[i], paint);

			// Brightness bar: the picker's image, or a gradient from the base colour to black.
			RectF bar = barRects[i];
			if (bars[i] != null) {
				canvas.drawBitmap(bars[i], null, bar, paint);
			} else {
				Paint g = new Paint();
				g.setShader(new LinearGradient(bar.left, 0, bar.right, 0, baseColor(i), Color.BLACK, Shader.TileMode.CLAMP));
				canvas.drawRect(bar, g);
			}
			float bx = bar.left + offsets[i] * bar.width();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(2));
			canvas.drawLine(bx, bar.top, bx, bar.bottom, paint);
			paint.setStyle(Paint.Style.FILL);

			PointF p = points[i];
			if (p != null && p.x != NONE) {
				float mx = paletteRects[i].left + p.x * paletteRects[i].width() / palette.getWidth();
				float my = paletteRects[i].top + p.y * paletteRects[i].height() / palette.getHeight();
				if (markers[i] != null) {
					canvas.drawBitmap(markers[i], mx - markers[i].getWidth() / 2f, my - markers[i].getHeight() / 2f, paint);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.BLACK);
					canvas.drawCircle(mx, my, dp(6), paint);
					paint.setStyle(Paint.Style.FILL);
				}
			}
			// Swatch of the chosen colour at the right of the bar's row.
			paint.setColor(colors[i]);
			canvas.drawRect(new Rect((int) (bar.right - dp(24)), (int) (bar.bottom + dp(2)), (int) bar.right,
					(int) (bar.bottom + dp(10))), paint);
		}
	}

	/** Colour under the picker's point, or its current colour when no point was chosen. */
	private int baseColor(int i) {
		PointF p = points[i];
		Bitmap palette = palettes[i];
		if (p == null || p.x == NONE || palette == null) {
			return colors[i];
		}
		int x = Math.max(0, Math.min(palette.getWidth() - 1, (int) p.x));
		int y = Math.max(0, Math.min(palette.getHeight() - 1, (int) p.y));
		return palette.getPixel(x, y) | 0xFF000000;
	}

	private int shade(int color, float offset) {
		float f = 1f - Math.max(0f, Math.min(1f, offset));
		return Color.rgb((int) (Color.red(color) * f), (int) (Color.green(color) * f), (int) (Color.blue(color) * f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchTarget = -1;
			for (int i = 0; i < pickers(); i++) {
				if (paletteRects[i].contains(x, y)) {
					touchTarget = i * 2;
				} else if (barRects[i].contains(x, y)) {
					touchTarget = i * 2 + 1;
				}
			}
			if (touchTarget < 0) {
				return false;
			}
			// fall through: the press itself picks
		case MotionEvent.ACTION_MOVE:
			if (touchTarget >= 0) {
				pick(touchTarget / 2, touchTarget % 2 == 1, x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchTarget = -1;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void pick(int i, boolean onBar, float x, float y) {
		if (onBar) {
			RectF bar = barRects[i];
			offsets[i] = Math.max(0f, Math.min(1f, (x - bar.left) / bar.width()));
		} else {
			RectF r = paletteRects[i];
			Bitmap palette = palettes[i];
			float px = Math.max(0, Math.min(r.width() - 1, x - r.left)) * palette.getWidth() / r.width();
			float py = Math.max(0, Math.min(r.height() - 1, y - r.top)) * palette.getHeight() / r.height();
			if (points[i] == null) {
				points[i] = new PointF();
			}
			points[i].set(px, py);
		}
		colors[i] = shade(baseColor(i), offsets[i]);
		invalidate();
		if (listener != null) {
			listener.onColorChanged(i, colors[i]);
		}
	}
}

package com.tormelin.common;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;

/**
 * The margins of the reading area, taken from the reading settings (left margin, top and bottom
 * padding, in dp) and recomputed after setChanged(true); and the geometry of the page curl that
 * PageTurner draws: the corner being turned, the two Bezier curves of the fold, the clip paths,
 * the reflection matrix of the page back and the shadow drawables with their bounds.
 */
public final class PaddingRect {

	private static final Rect readPadding = new Rect();
	private static final Rect rect = new Rect();
	private static boolean changed = true;

	private PaddingRect() {
	}

	/** Marks the margins for recomputing, after the reading settings changed. */
	public static synchronized void setChanged(boolean value) {
		changed = value;
	}

	private static synchronized void update() {
		if (!changed) {
			return;
		}
		SettingManager settings = SettingManager.getInstance();
		int side = ClickGuard.dipToPx(settings.getMarginLeft());
		readPadding.set(side, ClickGuard.dipToPx(settings.getPaddingTop()), side,
				ClickGuard.dipToPx(settings.getPaddingBottom()));
		ImageOptions screen = ImageOptions.getInstance();
		rect.set(readPadding.left, readPadding.top, Math.max(readPadding.left, screen.screenWidth - readPadding.right),
				Math.max(readPadding.top, screen.screenHeight - readPadding.bottom));
		changed = false;
	}

	/** The margins around the text: left, top, right and bottom in pixels. */
	public static Rect getReadPadding() {
		update();
		return new Rect(readPadding);
	}

	public static Rect getPadding() {
		return getReadPadding();
	}

	/** The text area of the screen. */
	public static Rect getRect() {
		update();
		return new Rect(rect);
	}

	/** Where content starting at left is drawn. */
	public static int offsetLeft(int left) {
		return left;
	}

	public static int getOffsetX(int left) {
		return left;
	}

	// ---------------------------------------------------------------- page curl

	/** A drag shorter than this (px) counts as a tap; also the spring factor of a first turn. */
	public static final float DRAG_THRESHOLD = 5f;

	/** One Bezier curve of the fold: start, control and end points, and the vertex between. */
	public static class CurvePoints {
		public final PointF start = new PointF();
		public final PointF control = new PointF();
		public final PointF vertex = new PointF();
		public final PointF end = new PointF();
	}

	private static final int[] FRONT_SHADOW_COLORS = { 0x80111111, 0x111111 };
	private static final int[] BACK_SHADOW_COLORS = { 0xff111111, 0x111111 };
	private static final int[] FOLDER_SHADOW_COLORS = { 0x333333, 0xb0333333 };

	private static GradientDrawable frontVLR;
	private static GradientDrawable frontVRL;
	private static GradientDrawable frontHTB;
	private static GradientDrawable frontHBT;
	private static GradientDrawable backLR;
	private static GradientDrawable backRL;
	private static GradientDrawable folderLR;
	private static GradientDrawable folderRL;
	private static ColorFilter backColorFilter;

	private static GradientDrawable gradient(GradientDrawable.Orientation orientation, int[] colors) {
		GradientDrawable d = new GradientDrawable(orientation, colors);
		d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		return d;
	}

	/**
	 * Puts (x, y) into point. Returns the slide flag: true when the turn is a flat slide, false
	 * for a curl.
	 */
	public static boolean setTouchPoint(ImageOptions pageSize, PointF point, PointF start, float x, float y,
			boolean slide) {
		point.x = x;
		point.y = y;
		return slide;
	}

	/**
	 * The corner being turned, from where the gesture started: the left or right edge by the
	 * half the start is in, the top edge when it started in the upper third, else the bottom.
	 */
	public static void computeCorner(PointF corner, PointF start, PointF touch, ImageOptions pageSize) {
		corner.x = start.x <= pageSize.width / 2f ? 0 : pageSize.width;
		corner.y = start.y < pageSize.height / 3f ? 0 : pageSize.height;
	}

	/** True for the top-right and bottom-left corners, whose shadows fall the other way. */
	public static boolean isForwardCorner(ImageOptions pageSize, PointF corner) {
		return (corner.x == 0 && corner.y == pageSize.height) || (corner.x == pageSize.width && corner.y == 0);
	}

	/** The touch point to draw a backward turn from. */
	public static PointF adjustTouchPoint(ImageOptions pageSize, PointF start, PointF touch) {
		return new PointF(touch.x, touch.y);
	}

	/** Keeps the touch point off the corner's lines, where the curve formulas divide by zero. */
	public static void limitTouchPoint(PointF touch, PointF corner) {
		if (Math.abs(touch.x - corner.x) < 0.1f) {
			touch.x = corner.x == 0 ? corner.x + 0.1f : corner.x - 0.1f;
		}
		if (Math.abs(touch.y - corner.y) < 0.1f) {
			touch.y = corner.y == 0 ? corner.y + 0.1f : corner.y - 0.1f;
		}
	}

	/** Where an animation back to the page starts: the corner being turned. */
	public static Point getFoldPoint(PointF cornerPoint, PointF corner, ImageOptions pageSize, int shadowWidth) {
		return new Point((int) corner.x, corner.y > 0 ? pageSize.height - 1 : 1);
	}

	/** Where a finished turn ends: past the opposite edge by the shadow width. */
	public static Point getCurveEndPoint(PointF cornerPoint, PointF corner, ImageOptions pageSize, int shadowWidth) {
		int x = corner.x > 0 ? -(pageSize.width + shadowWidth) : pageSize.width * 2 + shadowWidth;
		int y = corner.y > 0 ? pageSize.height - 1 : 1;
		return new Point(x, y);
	}

	/** Angle in degrees of the vector (y, x) as Math.atan2 takes it. */
	public static float computeAngle(float y, float x) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	/** Puts into out the crossing of line p1-p2 with line p3-p4. */
	public static void computeIntersection(PointF out, PointF p1, PointF p2, PointF p3, PointF p4) {
		float a1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
		float a2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
		out.x = (b2 - b1) / (a1 - a2);
		out.y = a1 * out.x + b1;
	}

	/** The closed polygon p1-p2-p3-p4. */
	public static Path createPath(PointF p1, PointF p2, PointF p3, PointF p4) {
		return createPolygonPath(new PointF[] { p1, p2, p3, p4 });
	}

	public static Path createPolygonPath(PointF[] points) {
		Path path = new Path();
		for (int i = 0; i < points.length; i++) {
			if (i == 0) {
				path.moveTo(points[i].x, points[i].y);
			} else {
				path.lineTo(points[i].x, points[i].y);
			}
		}
		path.close();
		return path;
	}

	/** The turned-up part of the page: both fold curves, the touch point and the corner. */
	public static Path createCurvePath(CurvePoints a, CurvePoints b, PointF touch, PointF corner) {
		Path path = new Path();
		path.moveTo(a.start.x, a.start.y);
		path.quadTo(a.control.x, a.control.y, a.end.x, a.end.y);
		path.lineTo(touch.x, touch.y);
		path.lineTo(b.end.x, b.end.y);
		path.quadTo(b.control.x, b.control.y, b.start.x, b.start.y);
		path.lineTo(corner.x, corner.y);
		path.close();
		return path;
	}

	/** The corner of the fold shadow, width away from the touch point. */
	public static PointF getShadowPoint(CurvePoints a, PointF touch, boolean forward, float width) {
		double degree;
		if (forward) {
			degree = Math.PI / 4 - Math.atan2(a.control.y - touch.y, touch.x - a.control.x);
		} else {
			degree = Math.PI / 4 - Math.atan2(touch.y - a.control.y, touch.x - a.control.x);
		}
		double dx = width * Math.cos(degree);
		double dy = width * Math.sin(degree);
		float x = (float) (touch.x + dx);
		float y = forward ? (float) (touch.y + dy) : (float) (touch.y - dy);
		return new PointF(x, y);
	}

	/** The reflection that lays the page back onto the fold. */
	public static Matrix getCurveMatrix(PointF corner, CurvePoints a, CurvePoints b) {
		float dis = (float) Math.hypot(corner.x - a.control.x, b.control.y - corner.y);
		float unitX = (corner.x - a.control.x) / dis;
		float unitY = (b.control.y - corner.y) / dis;
		float[] values = { 1 - 2 * unitY * unitY, 2 * unitX * unitY, 0, 2 * unitX * unitY, 1 - 2 * unitX * unitX, 0, 0, 0, 1f };
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		matrix.preTranslate(-a.control.x, -a.control.y);
		matrix.postTranslate(a.control.x, a.control.y);
		return matrix;
	}

	/** A left-right mirror over the canvas width. */
	public static Matrix getMirrorMatrix(boolean landscape, int width) {
		Matrix matrix = new Matrix();
		matrix.setScale(-1f, 1f);
		matrix.postTranslate(width, 0);
		return matrix;
	}

	/** For a slide turn: the page mirrored so its right edge lies on the touch line. */
	public static Matrix getSlideMatrix(ImageOptions pageSize, PointF touchTop) {
		Matrix matrix = new Matrix();
		matrix.setScale(-1f, 1f);
		matrix.postTranslate(touchTop.x + pageSize.width, 0);
		return matrix;
	}

	/** Dims the page back. */
	public static synchronized ColorFilter getBackColorFilter() {
		if (backColorFilter == null) {
			ColorMatrix cm = new ColorMatrix(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0,
					0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 });
			backColorFilter = new ColorMatrixColorFilter(cm);
		}
		return backColorFilter;
	}

	/** The veil over the page back: light by day, dark at night. */
	public static int getBackColor(boolean night) {
		return night ? 0x55000000 : 0x55ffffff;
	}

	public static synchronized GradientDrawable getFoldShadowAForward() {
		if (frontVLR == null) {
			frontVLR = gradient(GradientDrawable.Orientation.LEFT_RIGHT, FRONT_SHADOW_COLORS);
		}
		return frontVLR;
	}

	public static synchronized GradientDrawable getFoldShadowA() {
		if (frontVRL == null) {
			frontVRL = gradient(GradientDrawable.Orientation.RIGHT_LEFT, FRONT_SHADOW_COLORS);
		}
		return frontVRL;
	}

	public static synchronized GradientDrawable getFoldShadowBForward() {
		if (frontHTB == null) {
			frontHTB = gradient(GradientDrawable.Orientation.TOP_BOTTOM, FRONT_SHADOW_COLORS);
		}
		return frontHTB;
	}

	public static synchronized GradientDrawable getFoldShadowB() {
		if (frontHBT == null) {
			frontHBT = gradient(GradientDrawable.Orientation.BOTTOM_TOP, FRONT_SHADOW_COLORS);
		}
		return frontHBT;
	}

	public static synchronized GradientDrawable getBackShadowForward() {
		if (backLR == null) {
			backLR = gradient(GradientDrawable.Orientation.LEFT_RIGHT, BACK_SHADOW_COLORS);
		}
		return backLR;
	}

	public static synchronized GradientDrawable getBackShadow() {
		if (backRL == null) {
			backRL = gradient(GradientDrawable.Orientation.RIGHT_LEFT, BACK_SHADOW_COLORS);
		}
		return backRL;
	}

	public static synchronized GradientDrawable getNextShadowForward() {
		if (folderLR == null) {
			folderLR = gradient(GradientDrawable.Orientation.LEFT_RIGHT, FOLDER_SHADOW_COLORS);
		}
		return folderLR;
	}

	public static synchronized GradientDrawable getNextShadow() {
		if (folderRL == null) {
			folderRL = gradient(GradientDrawable.Orientation.RIGHT_LEFT, FOLDER_SHADOW_COLORS);
		}
		return folderRL;
	}

	/** Shadow of the revealed page along the fold line (drawn rotated about a.start). */
	public static Rect getBackShadowBounds(boolean forward, CurvePoints a, float diagonal, float cornerDistance) {
		int left;
		int right;
		if (forward) {
			left = (int) a.start.x;
			right = (int) (a.start.x + cornerDistance / 4);
		} else {
			left = (int) (a.start.x - cornerDistance / 4);
			right = (int) a.start.x;
		}
		return new Rect(left, (int) a.start.y, right, (int) (a.start.y + diagonal));
	}

	/** Shadow on the page back along the fold (drawn rotated about a.start). */
	public static Rect getNextShadowBounds(boolean forward, CurvePoints a, CurvePoints b, float diagonal) {
		int midAX = (int) ((a.start.x + a.control.x) / 2);
		float halfA = Math.abs(midAX - a.control.x);
		int midBY = (int) ((b.start.y + b.control.y) / 2);
		float halfB = Math.abs(midBY - b.control.y);
		float shadowWidth = Math.min(halfA, halfB);
		int left;
		int right;
		if (forward) {
			left = (int) (a.start.x - 1);
			right = (int) (a.start.x + shadowWidth + 1);
		} else {
			left = (int) (a.start.x - shadowWidth - 1);
			right = (int) (a.start.x + 1);
		}
		return new Rect(left, (int) a.start.y, right, (int) (a.start.y + diagonal));
	}

	/** Shadow cast by the turned page along curve a (drawn rotated about a.control). */
	public static Rect getFoldShadowABounds(boolean forward, CurvePoints a, float diagonal, float width) {
		int left;
		int right;
		if (forward) {
			left = (int) (a.control.x - width);
			right = (int) a.control.x + 1;
		} else {
			left = (int) a.control.x - 1;
			right = (int) (a.control.x + width);
		}
		return new Rect(left, (int) (a.control.y - diagonal), right, (int) a.control.y);
	}

	/** Shadow cast by the turned page along curve b (drawn rotated about b.control). */
	public static Rect getFoldShadowBBounds(boolean forward, CurvePoints b, float diagonal, float width,
			ImageOptions pageSize) {
		int top;
		int bottom;
		if (forward) {
			top = (int) (b.control.y - 1);
			bottom = (int) (b.control.y + width);
		} else {
			top = (int) (b.control.y - width);
			bottom = (int) (b.control.y + 1);
		}
		float controlY = b.control.y < 0 ? b.control.y - pageSize.height : b.control.y;
		int controlDistance = (int) Math.hypot(b.control.x, controlY);
		if (controlDistance > diagonal) {
			return new Rect((int) (b.control.x - width) - controlDistance, top, (int) (b.control.x + diagonal) - controlDistance, bottom);
		}
		return new Rect((int) (b.control.x - diagonal), top, (int) b.control.x, bottom);
	}

	/** Slide turn: shadow on the revealed page right of the fold line. */
	public static Rect getSlideBackBounds(PointF touchBottom, PointF foldBottom, ImageOptions pageSize) {
		int left = (int) foldBottom.x;
		return new Rect(left, 0, left + (int) ((foldBottom.x - touchBottom.x) / 2) + 1, pageSize.height);
	}

	/** Slide turn: shadow left of the touch line. */
	public static Rect getSlideShadowBounds(PointF touchBottom, PointF foldBottom, float width, ImageOptions pageSize) {
		return new Rect((int) (touchBottom.x - width), 0, (int) touchBottom.x, pageSize.height);
	}

	/** Slide turn: shadow on the page back, between the touch and fold lines. */
	public static Rect getSlideNextBounds(PointF touchBottom, PointF foldBottom, ImageOptions pageSize) {
		return new Rect((int) touchBottom.x, 0, (int) foldBottom.x, pageSize.height);
	}
}

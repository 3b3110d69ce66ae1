/*
 * Computes page-turn geometry from touch input and draws a turning page onto a Canvas, either as a
 * curl bent along two quadratic curves or as a flat vertical slide. The touch handlers
 * onTouchDown, onCornerDown and updateDrag fill the shared touchStart, cornerPoint, touchPoint and
 * corner fields and the turnState, and computeDirection and computeTurnDirection read them to
 * choose a direction. drawPage then calls updateCurve to derive the curve points from those
 * fields. It draws, in order, the front page outside the turned path, the folded underside, the
 * uncovered page and the shadows, with the path maths delegated to PaddingRect. Instances must be
 * created on the main thread.
 */
package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;

public class PageTurner
{
	/**
	 * default shadow width
	 */
	private static final int DEFAULT_SHADOW_WIDTH = 600;
	/**
	 * none of direction
	 */
	public static final int DIRECTION_NONE = 0;
	/**
	 * Previous page
	 */
	public static final int DIRECTION_PREV = 1;
	/**
	 * Previous slide page
	 */
	public static final int DIRECTION_PREV_SLIDE = 65;
	/**
	 * Next page
	 */
	public static final int DIRECTION_NEXT = 2;
	// 向下翻时使用
	private static int shadowWidthNext = 650;
	// 向上翻时使用
	private static int shadowWidthPrev = 650;
	/**
	 * Next slide page
	 */
	public static final int DIRECTION_NEXT_SLIDE = 66;
	private boolean flipping;
	/**
	 * True for the straight slide style, false for the curl; set from the return of
	 * PaddingRect.setTouchPoint on each touch event and read by updateCurve, getShadowWidth and
	 * the page-drawing methods.
	 */
	private boolean isSlide;
	private View targetView;

	private float rotateAngle;// 三角形旋转角度
	private float cornerDistance;// 拖拽点到页角的距离
	private float diagonalLength; // 页面对角线长度
	/**
	 * Default size until the constructor calls setScreenSize; the width there may exclude the
	 * right padding.
	 */
	private ImageOptions pageSize = new ImageOptions(320, 480);
	/**
	 * Selects the Forward variants of the gradient drawables and shadow bounds; set from the
	 * corner in updateDrag and overridden for slide turns in updateCurve.
	 */
	private boolean isForward;// 是否为从后向前翻
	/**
	 * The page corner the fold is anchored at; isAtLeftEdge and drawCurveShadow compare its
	 * coordinates exactly with 0 and the page height.
	 */
	private PointF corner = new PointF();
	private PointF touchStart = new PointF(0, 0);
	private PointF touchPoint = new PointF(0.01f, 0.01f);// 移动点
	private PointF cornerPoint = new PointF(0, 0);
	private PointF midPoint = new PointF();// 两点之间的中点
	/**
	 * curveA lies along the corner's horizontal edge (its control.y is corner.y) and curveB along
	 * the vertical edge (its control.x is corner.x); updateCurve fills their start, control, end
	 * and vertex points.
	 */
	private PaddingRect.CurvePoints curveA = new PaddingRect.CurvePoints();

	private PaddingRect.CurvePoints curveB = new PaddingRect.CurvePoints();
	/**
	 * 0 after onTouchDown, 1 after onCornerDown, any other value only through setTurnState;
	 * updateDrag, computeDirection and getCurlFactor branch on it.
	 */
	private int turnState;
	/**
	 * Turns true on the first drag in state 2, so the corner is recomputed only once in that
	 * state.
	 */
	private boolean flagTurned;
	/**
	 * Set when a direction is computed in state 2; from then on computeDirection returns the
	 * stored direction until onTouchDown or onCornerDown clears it.
	 */
	private boolean isBackSwipe;
	private int pendingDirection = DIRECTION_NONE;
	private int direction = DIRECTION_NONE;

	/**
	 * When true, drawNextPage skips the mirrored page content, drawCurrentPage may skip the front
	 * page and switch anti-aliasing, and drawPage may skip shadows.
	 */
	private boolean lowQuality = false;
	private Paint paint;

	
	public void setLowQuality(boolean lowQuality) {
		this.lowQuality = lowQuality;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Throws RuntimeException off the main thread; the paint made here can be replaced later
	 * through setPaint.
	 */
	public PageTurner(int width, int height) {
		if (!ClickGuard.isMainThread()) {
			throw new RuntimeException("PageTurnner need to running in main thread!");
		}
		setScreenSize(width, height);		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);//填充模式
		paint.setStrokeWidth(0);//此处设置为0，表示最细
	}

	/**
	 * With right padding reserved the page is narrower than the view, e.g. a width of 1080 with a
	 * right padding of 40 gives 1040. The shadow widths are static, so a large size raises them to
	 * 850 for every instance.
	 */
	public void setScreenSize(int width, int height) {
		if(SettingManager.getInstance().isReserveRightPadding())
		{
			pageSize.width = width- PaddingRect.getPadding().right;
		}		
		else
		{
			pageSize.width = width;
		}
		pageSize.height = height;
		pageSize.landscape = width > height; 
		if( isLargeScreen() )
		{
			shadowWidthNext = 850;
			shadowWidthPrev = 850;
		}
		// Taken after the width is adjusted, so the diagonal used for shadow bounds matches the
		// drawn page.
		diagonalLength = (float) pageSize.getDiagonal();
	}

	private boolean isLargeScreen()
	{
		// Either dimension above 1900 px counts, e.g. a 1080 by 1920 page.
		return pageSize.width > 1900 || pageSize.height > 1900;
	} 
	
	/**
	 * 拖拽翻页
	 * 
	 * @param x
	 *                拖拽点的坐标
	 * @param y
	 *                拖拽点的坐标
	 * @param slide
	 *                是否为前后翻页 false 为前后可翻
	 */
	
	public void updateDrag(float x, float y, boolean slide) {
		// PaddingRect.setTouchPoint writes the new position into touchPoint, with touchStart as
		// reference, and returns whether the slide style applies.
		isSlide = PaddingRect.setTouchPoint(pageSize, touchPoint, touchStart, x, y, slide);
		setFlipping(!slide);// 前后翻为 动画
		// The corner is recomputed on every drag in state 0, once on the first drag in state 2,
		// and not at all in any other state such as 1, so a corner press keeps the corner it
		// already has.
		if (turnState == 0
				|| (!flagTurned && turnState == 2)) {
			PaddingRect.computeCorner(corner, touchStart, touchPoint, pageSize);
			isForward = PaddingRect.isForwardCorner(pageSize, corner);
			flagTurned = (turnState == 2);
		}
	}

	public PointF getCorner() {
		return corner;
	}

	/**
	 * 按下事件
	 * 
	 * @param x
	 * @param y
	 * @param directionFlow
	 *                方向是否为流动(上下左右区域判断true) 前后(固定方向翻页为false)
	 */
	public void onTouchDown(float x, float y, boolean directionFlow) {
		isBackSwipe = false;
		flagTurned = false;
		setDirection(DIRECTION_NONE);
		turnState = 0;
		isSlide = PaddingRect.setTouchPoint(pageSize, touchStart, null, x, y,
				directionFlow);
		setFlipping(!directionFlow);// 前后翻为 动画
	}

	public PointF getTouchStart() {
		return touchStart;
	}

	public PointF getCornerPoint() {
		return cornerPoint;
	}

	/**
	 * 角落按下事件
	 * 
	 * @param x
	 * @param y
	 * @param slide
	 *                是否为前后翻页
	 */
	public void onCornerDown(float x, float y, boolean slide) {
		isBackSwipe = false;
		flagTurned = false;
		turnState = 1;
		isSlide = PaddingRect.setTouchPoint(pageSize, cornerPoint, touchStart, x, y,
				slide);
		setFlipping(!slide);// 前后翻为 动画
	}

	public void setTurnState(int turnState) {
		this.turnState = turnState;
	}

	/**
	 * Direction from the horizontal travel dx = touchStart.x - x. In state 0 it is recomputed on
	 * every call; in other states the stored direction comes back unless the state is 2, no back
	 * swipe is latched and dx is non-zero. A move beyond DRAG_THRESHOLD decides the side, and
	 * moving right gives PREV. A smaller move acts as a tap: x in the left third (integer
	 * division, 360 for width 1080) gives PREV, or NEXT when the tap-left-for-next setting is on,
	 * and anywhere else gives NEXT.
	 */
	public int computeDirection(float x, float y, int turnState) {
		int direction;
		float dx = touchStart.x - x;
		if (turnState != 0 && (isBackSwipe || turnState != 2 || dx == 0)) {
			direction = getDirection();
		} else {
			if (dx < -PaddingRect.DRAG_THRESHOLD) {
				direction = DIRECTION_PREV;
			} else {
				if (dx > PaddingRect.DRAG_THRESHOLD) {
					direction = DIRECTION_NEXT;
				} else {
					if (x < pageSize.width / 3) {
						if( com.tormelin.setting.SettingManager.getInstance().isTapLeftForNext() )
							direction = DIRECTION_NEXT;
						else
							direction = DIRECTION_PREV;
					} else {
						direction = DIRECTION_NEXT;
					}
				}
			}
			setDirection(direction);
			// In state 2 the first computed direction is latched for the rest of the gesture.
			isBackSwipe = (2 == turnState);
		}
		return direction;
	}

	public int computeDirection(float x, float y) {
		return computeDirection(x, y, turnState);
	}

	/**
	 * 当前动画的方向
	 * 
	 * @return
	 */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 从当前走势计算下个动画的方向
	 */
	public int computeTurnDirection() {
		int target = DIRECTION_PREV;
		final int direction = getDirection();
		float dx = touchStart.x - cornerPoint.x;
		if (direction == DIRECTION_PREV && dx < -pageSize.width / 24) {
			// keeps DIRECTION_PREV
		} else if (direction == DIRECTION_PREV && dx > PaddingRect.DRAG_THRESHOLD) {
			target = DIRECTION_PREV_SLIDE;
		} else if (direction == DIRECTION_NEXT && dx > pageSize.width / 24) {
			target = DIRECTION_NEXT;
		} else if (direction == DIRECTION_NEXT && dx < -PaddingRect.DRAG_THRESHOLD) {
			target = DIRECTION_NEXT_SLIDE;
		} else if (direction == DIRECTION_PREV
				&& cornerPoint.x < pageSize.width / 3) {
			target = DIRECTION_PREV;
		} else if (direction == DIRECTION_PREV
				&& cornerPoint.x > pageSize.width / 3) {
			target = DIRECTION_PREV_SLIDE;
		} else if (direction == DIRECTION_NEXT
				&& cornerPoint.x > pageSize.width / 3) {
			target = DIRECTION_NEXT;
		} else if (direction == DIRECTION_NEXT
				&& cornerPoint.x < pageSize.width / 3) {
			if (com.tormelin.setting.SettingManager.getInstance().isTapLeftForNext())
				target = DIRECTION_NEXT;
			else
				target = DIRECTION_NEXT_SLIDE;
		} else {
			target = DIRECTION_NONE;
		}
		return target;
	}
    
    /**
     * True once touchPoint is more than a tenth of the width from the corner: 108 px for width
     * 1080, with integer division.
     */
    public boolean isDragEnough()
    {
    	return Math.hypot(touchPoint.x - corner.x, touchPoint.y - corner.y) > pageSize.width / 10;
    }

	public void setPendingDirection(int pendingDirection) {
		this.pendingDirection = pendingDirection;
	}

	public void setFlipping(boolean flipping) {
		this.flipping = flipping;
	}

	public boolean isSlide() {
		return isSlide;
	}

	/**
	 * Slide directions always get 600. Otherwise PREV uses the previous-page width and any other
	 * value the next-page width, cut to two thirds in slide style with integer maths: 650 gives
	 * 433 and 850 gives 566.
	 */
	public int getShadowWidth(int direction) {
		final int widthSlide = 2;
		final int widthSlidePlay = 3;
		if (direction == DIRECTION_NEXT_SLIDE || direction == DIRECTION_PREV_SLIDE) {
			return DEFAULT_SHADOW_WIDTH;
		} else if (direction == DIRECTION_PREV) {
			if (isSlide) {
				return (shadowWidthPrev * widthSlide) / widthSlidePlay;
			} else {
				return shadowWidthPrev;
			}
		} else {
			if (isSlide) {
				return (shadowWidthNext * widthSlide) / widthSlidePlay;
			} else {
				return shadowWidthNext;
			}
		}
	}

	/**
	 * Starts 0.1 px in from the left edge for PREV and from the right edge otherwise, at half the
	 * height; a height of 1920 gives y 960.
	 */
	public PointF getStartCorner(int pendingDirection) {
		PointF startPoint = new PointF();
		if (pendingDirection == DIRECTION_PREV) {
			startPoint.x = 0.1f;
			startPoint.y = pageSize.height >> 1; // 强制拉弯
		} else {
			startPoint.x = pageSize.width - 0.1f;
			startPoint.y = pageSize.height >> 1;
		}
		return startPoint;
	}

	// 拿自动回弹加力系数
	public float getCurlFactor() {
		// State 0 returns DRAG_THRESHOLD and any other state 1.3.
		if (turnState == 0)
			return PaddingRect.DRAG_THRESHOLD;
		else {
			return 1.3f;
		}
	}

	/**
	 * 画笔方式画页面
	 * 
	 * @param canvas
	 * @param curPage
	 * @param nextPage
	 * @param pendingDirection
	 * @throws Throwable
	 */
	public void drawPage(Canvas canvas, TextPage curPage, // 当前页的数据
			TextPage nextPage, // 下一页的数据
			int pendingDirection) throws Throwable {

		// This save pairs with the restore at the end, so the clips and rotations below stay off
		// the caller's canvas.
		canvas.save();
		TextPage frontPage = null;//处在前面的页面
		TextPage backPage = null;//翻开来看的页面
		// The curve points must be current before any path is built from them.
		updateCurve(pendingDirection);
		Path pagePath = null;
		// For PREV turns curPage is the page being uncovered and nextPage the one turning over it;
		// for NEXT turns the roles swap. A null or not-ready page is left out, and DIRECTION_NONE
		// assigns neither.
		if (pendingDirection == DIRECTION_PREV
				|| pendingDirection == DIRECTION_PREV_SLIDE) {
			if (curPage != null && curPage.isReady())
				backPage = curPage;
			if (nextPage != null && nextPage.isReady())
				frontPage = nextPage;
		} else if (pendingDirection == DIRECTION_NEXT
				|| pendingDirection == DIRECTION_NEXT_SLIDE) {
			if (curPage != null && curPage.isReady())
				frontPage = curPage;
			if (nextPage != null && nextPage.isReady())
				backPage = nextPage;
		}

		// Without a ready front page pagePath stays null, so drawBackPage and both shadow methods
		// return without drawing.
		if (frontPage != null) {
			pagePath = drawCurrentPage(canvas, frontPage); // 绘制 top page
			drawNextPage(canvas, frontPage, pagePath);
		}
		if (backPage != null)
		{
			drawBackPage(canvas, backPage, pagePath);
		}
		// In low quality mode shadows are drawn only while curveB.control.x is positive.
		if (!lowQuality||curveB.control.x>0)
		{
			if (isSlide)
				drawSlideShadow(canvas, pagePath);
			else
				drawCurveShadow(canvas, pagePath);
		}
		canvas.restore();

	}

	/**
	 * Exact float comparison, so only a corner set to exactly 0 counts.
	 */
	public boolean isAtLeftEdge() {
		return (corner.x == 0);
	}

	/**
	 * 拖拽点所在的翻页点
	 */
	public Point getFoldPoint(int shadowWidth) {
		return PaddingRect.getFoldPoint(
				cornerPoint, corner, pageSize, shadowWidth);
	}

	/**
	 * 拖拽点所在的结束点
	 */
	public Point getCurveEndPoint(int shadowWidth) {
		return PaddingRect.getCurveEndPoint(
				cornerPoint, corner, pageSize, shadowWidth);
	}

	/**
	 * 根据动画起点计算动画曲线
	 * 
	 * @param pendingDirection
	 */
	private void updateCurve(int pendingDirection) {
		// 向前翻时需要重新计算触摸点的位置
		if (pendingDirection == DIRECTION_PREV
				|| pendingDirection == DIRECTION_PREV_SLIDE) {
			// PREV turns first shift touchPoint through PaddingRect.adjustTouchPoint; the result
			// is copied field by field into touchPoint.
			PointF point = PaddingRect.adjustTouchPoint(pageSize, touchStart,
					touchPoint);
			touchPoint.x = point.x;
			touchPoint.y = point.y;
		}
		PaddingRect.limitTouchPoint(touchPoint, corner);
		// 计算中心点
		midPoint.x = (touchPoint.x + corner.x) * 0.5f;
		midPoint.y = (touchPoint.y + corner.y) * 0.5f;
		// The perpendicular bisector of the touch-to-corner segment meets the corner's horizontal
		// edge at curveA.control and its vertical edge at curveB.control. Example: corner (1080,
		// 1920) and touch (680, 1520) give midpoint (880, 1720), curveA.control (680, 1920) and
		// curveB.control (1080, 1520). These are float divisions, so a touch level with the corner
		// on either axis yields infinity or NaN rather than an exception.
		curveA.control.x = midPoint.x - (corner.y - midPoint.y)
				* (corner.y - midPoint.y) / (corner.x - midPoint.x);
		curveA.control.y = corner.y;
		curveB.control.x = corner.x;
		curveB.control.y = midPoint.y - (corner.x - midPoint.x)
				* (corner.x - midPoint.x) / (corner.y - midPoint.y);
		// curveA.start lies half the control-to-corner distance beyond the control: 680 - 400 *
		// 0.5 = 480 in the example above.
		curveA.start.x = curveA.control.x - (corner.x - curveA.control.x) * 0.5f;// 由A向左增长一半同底长
		curveA.start.y = corner.y;
		// When curveA.start leaves the page while the touch is inside it, touchPoint is pulled
		// back along its line to the corner. A start below 0 is first mirrored as width - start,
		// e.g. -120 becomes 1200 for width 1080. The horizontal offset is scaled by width /
		// start.x, e.g. 980 * 1080 / 1200 = 882, and the vertical offset by the same ratio. The
		// midpoint, both controls and curveA.start are then rebuilt with the formulas above.
		if (touchPoint.x > 0
				&& touchPoint.x < pageSize.width
				&& (curveA.start.x < 0 || curveA.start.x > pageSize.width)) {
			if (curveA.start.x < 0)
				curveA.start.x = pageSize.width - curveA.start.x;
			float cornerToTouchX = Math.abs(corner.x - touchPoint.x);
			float pulledBackX = pageSize.width * cornerToTouchX / curveA.start.x;
			touchPoint.x = Math.abs(corner.x - pulledBackX);
			// By this line touchPoint.x already holds the new value, so the vertical offset is
			// scaled by the new over the old horizontal offset, 882 / 980 = 0.9 in the example.
			touchPoint.y = Math.abs(corner.y
					- (Math.abs(corner.x - touchPoint.x)
					* Math.abs(corner.y - touchPoint.y))
					/ cornerToTouchX);
			midPoint.x = (touchPoint.x + corner.x) * 0.5f;
			midPoint.y = (touchPoint.y + corner.y) * 0.5f;
			curveA.control.x = midPoint.x - (corner.y - midPoint.y)
					* (corner.y - midPoint.y) / (corner.x - midPoint.x);
			curveA.control.y = corner.y;
			curveB.control.x = corner.x;
			curveB.control.y = midPoint.y - (corner.x - midPoint.x)
					* (corner.x - midPoint.x) / (corner.y - midPoint.y);
			curveA.start.x = curveA.control.x - (corner.x - curveA.control.x) * 0.5f;
		}
		// Measured after any pull-back; the shadow methods take 0.17 of it as their width and
		// drawBackPage passes it to the back shadow bounds.
		cornerDistance = (float) Math.hypot(touchPoint.x - corner.x,
				touchPoint.y - corner.y);// 拖动点到页角的距离
		// Angle of the fold line, used to rotate the canvas about curveA.start for the back and
		// underside shadows.
		rotateAngle = PaddingRect.computeAngle(curveA.control.x
				- corner.x, curveB.control.y - corner.y);// 三角形旋转角度
		// Slide style uses a straight vertical fold. foldTop.x sits 40% of the way from the touch
		// to the right edge, e.g. 480 + 600 * 0.4 = 720 for width 1080, and touchTop and
		// touchBottom mark the touch column. Only PREV and NEXT_SLIDE count as forward here.
		if (isSlide) {
			isForward = (pendingDirection == DIRECTION_PREV || pendingDirection == DIRECTION_NEXT_SLIDE);
			pageTopRight.x = pageSize.width;
			pageTopRight.y = 0;
			pageBottomRight.x = pageTopRight.x;
			pageBottomRight.y = pageSize.height;
			float percent = 0.4f;
			foldTop.x = touchPoint.x + (pageSize.width - touchPoint.x)
					* percent;
			foldTop.y = 0;
			foldBottom.x = foldTop.x;
			foldBottom.y = pageSize.height;
			touchTop.x = touchPoint.x;
			touchTop.y = 0;
			touchBottom.x = touchTop.x;
			touchBottom.y = pageSize.height;
		} else {
			// Curl style: curveB.start mirrors curveA.start along the vertical edge, and each
			// curve end comes from PaddingRect.computeIntersection of the touch, that curve's
			// control and the two start points.
			curveB.start.x = corner.x;
			curveB.start.y = curveB.control.y - (corner.y - curveB.control.y)
					* 0.5f;
			PaddingRect.computeIntersection(curveA.end, touchPoint, curveA.control, curveA.start, curveB.start);
			PaddingRect.computeIntersection(curveB.end, touchPoint, curveB.control, curveA.start, curveB.start);
			// curve vertex from start, control and end points
			curveA.vertex.x = (curveA.start.x + curveA.control.x * 2 + curveA.end.x) * 0.25f;
			curveA.vertex.y = (curveA.control.y * 2 + curveA.start.y + curveA.end.y) * 0.25f;
			curveB.vertex.x = (curveB.start.x + curveB.control.x * 2 + curveB.end.x) * 0.25f;
			curveB.vertex.y = (curveB.control.y * 2 + curveB.start.y + curveB.end.y) * 0.25f;
		}
	}

	// points used when isSlide is set
	private PointF foldTop = new PointF(0f, 0f);
	private PointF foldBottom = new PointF(0f, 0f);
	/**
	 * Right edge corners of the page, (width, 0) and (width, height).
	 */
	private PointF pageTopRight = new PointF(0f, 0f);
	private PointF pageBottomRight = new PointF(0f, 0f);
	private PointF touchTop = new PointF(0f, 0f);
	private PointF touchBottom = new PointF(0f, 0f);

	/**
	 * 获取当前页的path数据
	 * 
	 * @param canvas
	 * @param curPage
	 * @return
	 * @throws Throwable
	 */
	private Path drawCurrentPage(Canvas canvas, TextPage curPage)
			throws Throwable {
		// A null canvas returns an empty, non-null path.
		Path pagePath = new Path();
		if (canvas == null)
			return pagePath;
		canvas.save();
		// The returned path encloses the turned part of the page: the quad from the touch column
		// to the right edge in slide style, the curl outline otherwise.
		if (isSlide) {
			pagePath = PaddingRect.createPath(touchBottom, pageBottomRight,
					pageTopRight, touchTop);
		} else {
			pagePath = PaddingRect.createCurvePath(curveA, curveB, touchPoint,
					corner);
		}
		if (lowQuality)
		{
			// In low quality mode a negative curveB.control.x skips drawing this page but still
			// returns the path. On large screens anti-aliasing and subpixel text are on only while
			// touchPoint.x is positive, and the paint keeps these flags for the later draws.
			if (curveB.control.x < 0 )
			{
				canvas.restore();
				return pagePath;
			}
			if( isLargeScreen() )
			{
				paint.setAntiAlias(touchPoint.x > 0);
				paint.setSubpixelText(touchPoint.x > 0);
			}
		}		
		// With the clip covering the page, XOR removes the turned region and leaves the rest of
		// the page drawable.
		canvas.clipPath(pagePath, Region.Op.XOR);
		curPage.draw(canvas, PaddingRect.getOffsetX(PaddingRect.getPadding().left),  0,paint);
		
		canvas.restore();
		return pagePath;
	}

	/**
	 * 绘制反面页
	 * 
	 * @param canvas
	 * @param curPage
	 * @param pagePath
	 * @throws Throwable
	 */
	private void drawBackPage(Canvas canvas, TextPage curPage, Path pagePath)
			throws Throwable {
		// The uncovered page shows inside the turned path but only beyond the fold: in slide style
		// the strip from the fold to the right edge, in curl style the polygon through both curve
		// starts, both vertices and the corner.
		if (canvas == null || pagePath == null)
			return;
		canvas.save();
		if (lowQuality && isLargeScreen() )
		{
			paint.setAntiAlias(touchPoint.x<0);
			paint.setSubpixelText(touchPoint.x<0);
		}
		if (isSlide) {
			canvas.clipPath(pagePath);
			Path foldClip = PaddingRect.createPath(foldBottom,
					pageBottomRight, pageTopRight, foldTop);
			canvas.clipPath(foldClip, Region.Op.INTERSECT);
			canvas.save();
			// The left-padding offset is applied by a translate inside its own save, so it is
			// undone before the shadow is placed.
			canvas.translate(PaddingRect.getOffsetX(PaddingRect.getPadding().left),0);
			curPage.draw(canvas, 0,  0,paint);
			canvas.restore();
			GradientDrawable gradientDrawable = PaddingRect.getBackShadowForward();
			gradientDrawable.setBounds(PaddingRect.getSlideBackBounds(
					touchBottom, foldBottom, pageSize));
			gradientDrawable.draw(canvas);

		} else {
			PointF[] points = new PointF[] { curveA.start, curveA.vertex, curveB.vertex,
					curveB.start, corner };
			Path backClip = PaddingRect.createPolygonPath(points);
			canvas.clipPath(pagePath);
			canvas.clipPath(backClip, Region.Op.INTERSECT);
			canvas.save();
			canvas.translate(PaddingRect.getOffsetX(PaddingRect.getPadding().left),0);
			curPage.draw(canvas, 0,0,paint);
			canvas.restore();

			// Rotating about curveA.start by the fold angle lines the gradient up with the fold.
			canvas.rotate(rotateAngle, curveA.start.x, curveA.start.y);
			GradientDrawable gradientDrawable;
			if (isForward)
				gradientDrawable = PaddingRect
						.getBackShadowForward();
			else
				gradientDrawable = PaddingRect
						.getBackShadow();
			gradientDrawable.setBounds(PaddingRect.getBackShadowBounds(isForward,
					curveA, diagonalLength, cornerDistance));
			gradientDrawable.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * Draw Shadow
	 * 
	 * @param canvas
	 * @param pagePath
	 */
	public void drawSlideShadow(Canvas canvas, Path pagePath) {
		// Shadow outside the turned region, with bounds from the touch and fold bottoms and a
		// width of 0.17 times cornerDistance.
		if (canvas == null || pagePath == null)
			return;
		canvas.save();
		canvas.clipPath(pagePath, Region.Op.XOR);
		GradientDrawable mShadowDrawable = PaddingRect.getFoldShadowA();
		mShadowDrawable.setBounds(PaddingRect.getSlideShadowBounds(touchBottom,
				foldBottom,cornerDistance * 0.17f, pageSize));
		mShadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Casts two shadows beside the flap's edges along curveA and curveB. Each is drawn only for a
	 * top corner (y 0) or a bottom corner (y at the page height) within an angle window, so any
	 * other corner.y draws neither. The width is 0.17 times cornerDistance: touch (680, 1520) to
	 * corner (1080, 1920) is about 566 px, giving about 96.
	 */
	public void drawCurveShadow(Canvas canvas, Path pagePath) throws Throwable {
		if (canvas == null || pagePath == null)
			return;
		float width = cornerDistance * 0.17f;
		PointF shadowCorner = PaddingRect.getShadowPoint(curveA, touchPoint, isForward,
				width);
		float degrees = PaddingRect.computeAngle(touchPoint.x-curveA.control.x,curveA.control.y-touchPoint.y)
				;
		// && binds tighter than ||: a bottom corner needs degrees above -89, a top corner degrees
		// below -95 or above 0.
		if (corner.y == pageSize.height && degrees > -89 || 
				corner.y == 0 && (degrees < -95 || degrees > 0)) {
			canvas.save();
			canvas.clipPath(pagePath, Region.Op.XOR);
			canvas.clipPath(PaddingRect.createPath(shadowCorner, touchPoint,
					curveA.control, curveA.start), Region.Op.INTERSECT);
			GradientDrawable mFolderShadowDrawable;
			if (isForward)
				mFolderShadowDrawable = PaddingRect.getFoldShadowAForward();
			else
				mFolderShadowDrawable = PaddingRect.getFoldShadowA();
			mFolderShadowDrawable.setBounds(PaddingRect.getFoldShadowABounds(isForward, curveA, diagonalLength, width));
			canvas.rotate(degrees, curveA.control.x, curveA.control.y);
			mFolderShadowDrawable.draw(canvas);
			canvas.restore();
		}
		degrees = PaddingRect.computeAngle(curveB.control.y - touchPoint.y,
				curveB.control.x-touchPoint.x);
		// A bottom corner needs degrees below 85, a top corner degrees above -85.
		if (corner.y == pageSize.height && degrees < 85
				|| corner.y == 0 && degrees > -85) // 正负90之间调，太大太小都不行
		{
			canvas.save();
			canvas.clipPath(pagePath, Region.Op.XOR);
			canvas.clipPath(PaddingRect.createPath(shadowCorner, touchPoint,
					curveB.control, curveB.start), Region.Op.INTERSECT);
			GradientDrawable bFolderShadowDrawable;
			if (isForward)
				bFolderShadowDrawable = PaddingRect.getFoldShadowBForward();
			else
				bFolderShadowDrawable = PaddingRect.getFoldShadowB();
			bFolderShadowDrawable.setBounds(PaddingRect.getFoldShadowBBounds(isForward,
					curveB, diagonalLength, width, pageSize));
			canvas.rotate(degrees, curveB.control.x, curveB.control.y);
			bFolderShadowDrawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 绘制下一页
	 * 
	 * @param canvas
	 * @param cur
	 * @param pagePath
	 * @throws Throwable
	 */
	private void drawNextPage(Canvas canvas, TextPage cur,
			Path pagePath) throws Throwable {
		// Draws the flap, the underside of the turning page, inside the turned path. In curl style
		// it is clipped to the polygon through both vertices, curveA.end, the touch and
		// curveB.end; in slide style to the strip between the touch and fold columns. The page
		// content is drawn through a transform matrix with the back color filter, then filled with
		// PaddingRect.getBackColor(false) and shaded; low quality mode skips the content. The
		// paint's previous color filter is put back at the end.
		if (canvas == null || pagePath == null)
			return;
		ColorFilter cf = paint.getColorFilter();
		paint.setColorFilter(PaddingRect.getBackColorFilter());
		canvas.save();
		if (isSlide) {
			canvas.clipPath(pagePath);
			Path pathExchange = PaddingRect.createPath(touchBottom,
					foldBottom, foldTop, touchTop);
			canvas.clipPath(pathExchange, Region.Op.INTERSECT);
			if( !lowQuality )
			{
				Matrix mMatrix = PaddingRect.getSlideMatrix(pageSize, touchTop);
				canvas.save();
				// setMatrix replaces the whole canvas matrix rather than adding to it, so the
				// earlier transform is ignored until the restore below.
				canvas.setMatrix(mMatrix);
				cur.draw(canvas,PaddingRect.getPadding().right-PaddingRect.getPadding().left,0,paint);
				canvas.restore();
			}

			canvas.drawColor(PaddingRect.getBackColor(false));
			// shadow:
			GradientDrawable mSildeShadowDrawable;
			mSildeShadowDrawable = PaddingRect.getNextShadowForward();
			mSildeShadowDrawable.setBounds(PaddingRect.getSlideNextBounds(
					touchBottom, foldBottom, pageSize));
			mSildeShadowDrawable.draw(canvas);
		} else {
			canvas.clipPath(pagePath);
			PointF[] points = new PointF[] { curveB.vertex, curveA.vertex, curveA.end,
					touchPoint, curveB.end };
			Path pathExchange = PaddingRect.createPolygonPath(points);
			canvas.clipPath(pathExchange, Region.Op.INTERSECT);
			if( !lowQuality )
			{
				Matrix arc = PaddingRect.getCurveMatrix(corner, curveA,
						curveB);
				Matrix rtl = PaddingRect.getMirrorMatrix(pageSize.landscape,
						canvas.getWidth());
	
				// preConcat applies the mirror to page coordinates first and the curve transform
				// after it.
				arc.preConcat(rtl);
				canvas.save();
				canvas.setMatrix(arc);
				cur.draw(canvas,PaddingRect.getPadding().right-PaddingRect.getPadding().left,0,paint);
				canvas.restore();
			}
			canvas.drawColor(PaddingRect.getBackColor(false));
			// shadow:
			canvas.rotate(rotateAngle, curveA.start.x, curveA.start.y);
			GradientDrawable mNextShadowDrawable;
			if (isForward)
				mNextShadowDrawable = PaddingRect.getNextShadowForward();
			else
				mNextShadowDrawable = PaddingRect.getNextShadow();
			mNextShadowDrawable.setBounds(PaddingRect.getNextShadowBounds(
					isForward, curveA, curveB, diagonalLength));
			mNextShadowDrawable.draw(canvas);
		}
		canvas.restore();
		// Puts back the filter saved before the back color filter was applied, so the front page
		// draws unfiltered next time.
		paint.setColorFilter(cf);
	}

	public void release() {

	}

	public void setView(View view) {
		targetView = view;
	}

	/**
	 * @return 创建一个屏幕快照.
	 */
	public Bitmap captureView() {
		Bitmap result = null;
		if (targetView != null) {
			targetView.setDrawingCacheEnabled(true);
			targetView.buildDrawingCache(true);
			Bitmap bitmap = targetView.getDrawingCache(true);
			if (bitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(
						Bitmap.createBitmap(bitmap));
				bd.setTargetDensity(SettingManager.getInstance().getDensityDpi());
				result = bd.getBitmap();
			}
			targetView.setDrawingCacheEnabled(false);
		}
		return result;
	}
}

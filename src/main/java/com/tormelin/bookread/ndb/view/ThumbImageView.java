/*
 * Shows one page as a fitted image with transparent, tappable mark rectangles over it, and lets
 * the user zoom in steps and pan by dragging. A page arrives through setBaseLayer and setPage. It
 * is either posted straight to the MSG_LOAD_PAGE handler or loaded through PageLoader. onMessage
 * then installs the drawable and builds the marks. When zoomed, a short tap runs hitTest, which
 * maps the point into content coordinates, picks one mark, highlights it and reports it later
 * through MSG_CLICK. setupContent must run before any other method, because they all use the child
 * views it caches.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.tormelin.bookread.ndb.ReaderState;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.tormelin.changdulib.parser.ndb.NdbLog;
import com.tormelin.changdulib.parser.ndb.PageLoader;
import com.tormelin.changdulib.parser.ndb.layer.ComposeLayer;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.LayerRegion;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageSize;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbImageView extends BaseLayerView
{
	protected static final String logTag = NdbLog.tagOf(ThumbImageView.class);

	private static final boolean defaultEnabled = true;
	private static final boolean debugEnabled = defaultEnabled && false;

	/**
	 * Message codes handled in onMessage; the load message carries the page as its obj so results
	 * for a page no longer shown can be ignored.
	 */
	static final int MSG_LOAD_PAGE = 1;
	private static final int MSG_CLEAR = 2;
	private static final int MSG_CLICK = 3;

	/**
	 * Added to the tapped mark index before notifyIntCallback, so mark 3 is reported as 10003.
	 */
	public static final int MARK_MESSAGE_BASE = 10000;

	private PageLayer page;
	private int pageIndex;

	private ViewGroup container;
	private ImageView imageView;
	private AbsoluteLayout markLayer;
	private AbsoluteLayout highlightLayer;
	/**
	 * Mark rectangles in view pixels, indexed the same as pageSize.getRegions(); null until
	 * buildMarks runs and again after clearContent.
	 */
	private List<Rect> markRects;

	private boolean marksVisible = true;
	private boolean showAllMarks = false;

	/**
	 * Where the current touch went down; a gesture that stays within 20 px of it counts as a tap
	 * rather than a pan.
	 */
	private Point2 anchorPoint;
	/**
	 * Point the next pan delta is measured from; it advances on every applied move and is null
	 * outside a gesture.
	 */
	private Point2 dragStart;
	private int lastAction;

	/**
	 * The single view that is scaled and scrolled; it is the container, so the image, marks and
	 * highlight move together.
	 */
	private View zoomTarget;

	/**
	 * Alpha is zero, so mark views are fully transparent and only define hit areas.
	 */
	private static final int markBackground = Color.argb(0x00, 0x80, 0x80, 0x80);

	public ThumbImageView(Context context)
	{
		super(context);
	}

	public ThumbImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ThumbImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.thumb_layer;
	}

	@Override
	protected void setupContent(ViewGroup content)
	{
		// The layout's child order is fixed: the container is child 0, and inside it the image,
		// mark layer and highlight layer are 0, 1 and 2.
		container = (ViewGroup) content.getChildAt(0);
		imageView = (ImageView) container.getChildAt(0);

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		markLayer = (AbsoluteLayout) container.getChildAt(1);
		highlightLayer = (AbsoluteLayout) container.getChildAt(2);

		anchorPoint = new Point2();
		zoomTarget = container;
	}


	@Override
	public void setBaseLayer(NdbLayer layer, Object... extra)
	{
		if (layer != null && layer instanceof PageLayer) {
			// Stays -1 when no Integer extra is passed; it is only used in the "not ready" log.
			Integer pageIndex = -1;

			if (extra != null && extra.length > 0) {
				if (extra[0] instanceof Integer) {
					pageIndex = (Integer) extra[0];
				}
			}

			setPage((PageLayer) layer, pageIndex);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		clearContent();

		// Drops queued messages so none of them runs after the view has left the window.
		removeMessage(MSG_LOAD_PAGE);
		removeMessage(MSG_CLEAR);
		removeMessage(MSG_CLICK);
	}

	public void setMarkVisibility(boolean marksVisible, boolean showAllMarks)
	{
		this.marksVisible = marksVisible;
		applyShowAllMarks(showAllMarks);

		markLayer.setVisibility(marksVisible ? View.VISIBLE : View.GONE);
	}

	private void applyShowAllMarks(boolean showAllMarks)
	{
		// The flag is stored before buildMarks because shouldShowMark reads it; the later
		// assignment keeps it even when no page is set, so the next build uses it.
		if (this.showAllMarks != showAllMarks && page != null) {
			this.showAllMarks = showAllMarks;
			buildMarks(page.getPageSize());
		}

		this.showAllMarks = showAllMarks;
	}

	private void applyMarksVisible(boolean marksVisible)
	{
		this.marksVisible = marksVisible;
		markLayer.setVisibility(marksVisible ? View.VISIBLE : View.GONE);
	}

	public void applyState(boolean marksVisible, boolean showAllMarks)
	{
		applyShowAllMarks(showAllMarks);
		applyMarksVisible(marksVisible);
	}

	public void swapPageWith(ThumbImageView other)
	{
		// Takes over the other view's page; pageIndex is not copied.
		restoreScale(false);

		if (other.page == null) {
			clearContent();
		} else {
			page = other.page;
			Drawable drawable = other.imageView.getDrawable();

			// Without a drawable on the other view there is nothing to reuse, so this view loads
			// the page itself.
			if (drawable == null) {
				markLayer.removeAllViews();
				markRects = null;
				imageView.setImageDrawable(null);
				loadPage();
			} else {
				clearHighlight();
				other.clearHighlight();

				imageView.setImageDrawable(drawable);
				markRects = other.markRects;
				setBackgroundColor(page.getBackgroundColor());

				// The two mark layers trade places in the view trees and fields instead of being
				// rebuilt, and both views then share the same markRects list.
				container.removeView(markLayer);
				other.container.removeView(other.markLayer);
				container.addView(other.markLayer);
				other.container.addView(markLayer);

				AbsoluteLayout layer = markLayer;
				markLayer = other.markLayer;
				other.markLayer = layer;
			}
		}
	}

	private void setPage(PageLayer page, int pageIndex)
	{

		// Passing the same page again does nothing, so repeated calls neither reset the zoom nor
		// reload.
		if (this.page == page) {
			return;
		}

		setBackgroundColor(0xFFFFFFFF);
		clearContent();
		restoreScale(false);

		this.page = page;
		this.pageIndex = pageIndex;

		clearHighlight();

		// An already loaded page still goes through the MSG_LOAD_PAGE handler, so both paths
		// install content the same way.
		if (page != null) {
			if (page.isLoaded()) {
				sendObjectMessage(MSG_LOAD_PAGE, page);
			} else {
				loadPage();
			}
		}
	}

	private void loadPage()
	{
		PageLoader.load(page, true, new ThumbLoadCallback(this));
	}

	@Override
	public void clearContent()
	{
		// Leaves zoom and highlight as they are; setPage resets those separately.
		markLayer.removeAllViews();
		markRects = null;

		page = null;
		imageView.setImageDrawable(null);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Unzoomed views do not consume touches, so panning and tap tests here happen only at
		// level 1 or above.
		if (level == 0) {
			return false;
		}


		Point2 point = new Point2(event.getX(), event.getY());

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				anchorPoint.x = event.getX();
				anchorPoint.y = event.getY();
				dragStart = point;
				lastAction = event.getAction();
				break;
			case MotionEvent.ACTION_UP:
				scrollContent(dragStart.x - point.x, dragStart.y - point.y);
				dragStart = null;
				lastAction = event.getAction();

				// a short movement counts as a tap
				if (anchorPoint.distanceTo(point) < 20) {
					hitTest(point);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				dragStart = null;
				lastAction = event.getAction();
				break;

			case MotionEvent.ACTION_MOVE:
				// The first move must leave the 20 px radius before panning starts: from
				// (100,100), a move to (110,110) is about 14 px and is ignored, while (115,115) is
				// about 21 px and starts the pan.
				if (lastAction == MotionEvent.ACTION_DOWN) {
					if (anchorPoint.distanceTo(point) < 20) {
						break;
					}

					lastAction = event.getAction();
				} else if (lastAction != MotionEvent.ACTION_MOVE || dragStart == null) {
					break;
				}

				scrollContent(dragStart.x - point.x, dragStart.y - point.y);
				dragStart = point;
				break;
		}

		requestLayout();
		return true;
	}

	private void scrollContent(float dx, float dy)
	{
		// The scroll is clamped to half the overflow in unscaled units. For example, a page width
		// of 600 at scale 1.4 gives 600*0.4/1.4/2 ≈ 85, so horizontal scroll stays within -85 to
		// 85.
		int maxX = (int) (ReaderState.pageWidth * (scale - 1) / scale / 2);
		int maxY = (int) (ReaderState.pageHeight * (scale - 1) / scale / 2);

		View target = zoomTarget;

		if (zoomTarget.getScrollX() + dx > maxX) {
			dx = maxX - target.getScrollX();
		}

		if (container.getScrollY() + dy > maxY) {
			dy = maxY - target.getScrollY();
		}

		if (container.getScrollX() + dx < -maxX) {
			dx = -maxX - target.getScrollX();
		}

		if (container.getScrollY() + dy < -maxY) {
			dy = -maxY - target.getScrollY();
		}

		target.scrollBy((int) dx, (int) dy);
	}


	public void highlightMark(int markIndex)
	{
		// The index is clamped into range, so -2 becomes 0 and 7 with five rects becomes 4. A null
		// or empty list throws, and the catch leaves the current highlight untouched.
		if (markIndex < 0) {
			markIndex = 0;
		}

		try {
			if (markIndex >= markRects.size()) {
				markIndex = markRects.size() - 1;
			}

			Rect rect = markRects.get(markIndex);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, rect.left, rect.top);
			params.width = rect.width();
			params.height = rect.height();

			highlightLayer.removeAllViews();
			View highlight = new View(getContext());
			highlight.setBackgroundResource(R.drawable.border_dark_blue);
			highlightLayer.addView(highlight, params);

			// MSG_CLEAR calls clearHighlight, which empties highlightLayer, so the highlight lasts
			// about 1.2 s.
			replaceDelayed(MSG_CLEAR, 1200);
		} catch (Exception err) {
		}
	}

	private void clearHighlight()
	{
		highlightLayer.removeAllViews();
	}

	public int hitTest(Point2 point)
	{
		if (markRects != null) {
			// map the touch point back into unscaled content coordinates
			float x = zoomTarget.getScrollX() + (getWidth() * (scale - 1) / 2 + point.x) / scale;
			float y = zoomTarget.getScrollY() + (getHeight() * (scale - 1) / 2 + point.y) / scale;
			List<Integer> markNos = new ArrayList<Integer>();

			for (int i = 0, count = markRects.size(); i < count; ++i) {
				if (markRects.get(i).contains((int) x, (int) y)) {
					markNos.add(i);
				}
			}

			// Returns 0 when no mark contains the point, -1 when there are no marks, and otherwise
			// the number of marks hit.
			if (markNos.size() == 0) {
				return 0;
			}

			restoreScale(false);
			int markNo = markNos.get(0);
			Log.i(logTag, "click: " + markNo);

			// Overlapping hits are reduced pairwise to one winner.
			for (int i = 1, count = markNos.size(); i < count; ++i) {
				markNo = pickCloserMark(markNo, markNos.get(i), (int) x, (int) y);
			}

			highlightMark(markNo);
			// The click is reported 100 ms later through MSG_CLICK, after the highlight has been
			// added.
			replaceObjectDelayed(MSG_CLICK, markNo, 100);
			return markNos.size();
		}

		return -1;
	}

	// nested regions resolve to the inner one, otherwise the region whose center is nearer wins
	private int pickCloserMark(int markNo1, int markNo2, int x, int y)
	{
		Rect mark1 = markRects.get(markNo1);
		Rect mark2 = markRects.get(markNo2);

		if (mark1.contains(mark2)) {
			return markNo2;
		} else if (mark2.contains(mark1)) {
			return markNo1;
		}

		int dist1 = squaredDistance(x, y, mark1.centerX(), mark1.centerY());
		int dist2 = squaredDistance(x, y, mark2.centerX(), mark2.centerY());
		return dist1 <= dist2 ? markNo1 : markNo2;
	}

	private int squaredDistance(int x1, int y1, int x2, int y2)
	{
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	@Override
	public boolean canChangeLevel()
	{
		return true;
	}

	@Override
	public void zoomIn()
	{
		// A refused level change leaves scale and level as they are.
		if (!changeLevel(true)) {
			Log.w(logTag, "step: " + level);
			return;
		}

		Log.w(logTag, "zoonIn: " + level);
		// Each step multiplies the scale by 1.4, so two steps give 1.96.
		float newScale = scale * 1.4F;
		Animation ani = createScaleAnimation(scale, newScale);
		++level;
		scale = newScale;
		zoomTarget.startAnimation(ani);
	}

	@Override
	public void zoomOut()
	{
		if (!changeLevel(false)) {
			Log.w(logTag, "step: " + level);
			return;
		}

		Log.w(logTag, "zoonOut: " + level);

		// Zooming out from level 1 goes through restoreScale, which sets the scale back to exactly
		// 1.0 and the level to 0.
		if (level == 1) {
			restoreScale(true);
		} else {
			float newScale = scale / 1.4F;
			Animation ani = createScaleAnimation(scale, newScale);
			--level;
			scale = newScale;
			zoomTarget.startAnimation(ani);
		}
	}

	private void restoreScale(boolean withAnimation)
	{
		if (level == 0) {
			return;
		}

		// Scroll is reset first, so an unzoomed view is never left offset.
		zoomTarget.scrollTo(0, 0);

		if (withAnimation) {
			Animation ani = createScaleAnimation(scale, 1.0f);
			zoomTarget.startAnimation(ani);
		} else {
			zoomTarget.clearAnimation();
			zoomTarget.requestLayout();
		}

		level = 0;
		scale = 1.0f;
	}

	@Override
	public void onReset()
	{
		restoreScale(true);
	}

	private void buildMarks(PageSize pageSize)
	{
		markLayer.removeAllViews();
		Rect rect;

		if (pageSize == null) {
			return;
		}

		// regions is indexed by the rect index below, so both lists must have the same order and
		// length.
		markRects = pageSize.getRegionRects(getWidth(), getHeight(), false);

		List<LayerRegion> regions = pageSize.getRegions();

		for (int i = 0, count = markRects.size(); i < count; ++i) {
			if (!shouldShowMark(regions.get(i))) {
				continue;
			}

			rect = markRects.get(i);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, rect.left, rect.top);
			params.width = rect.width();
			params.height = rect.height();

			MarkView markView = new MarkView(getContext());
			markView.setBackgroundColor(markBackground);
			markLayer.addView(markView, params);
		}

		requestLayout();
	}

	private boolean shouldShowMark(LayerRegion region)
	{
		// Unless all marks are shown, only regions with linkType 1 whose layerIndex points at an
		// image or compose layer get a visible mark.
		if (showAllMarks) {
			return true;
		} else {
			if (region.linkType != 1) {
				return false;
			}

			List<NdbLayer> layers = page.getLayers();

			if (layers == null || region.layerIndex < 0 || layers.size() <= region.layerIndex) {
				return false;
			}

			NdbLayer layer = page.getLayers().get(region.layerIndex);
			return layer instanceof ImageLayer || layer instanceof ComposeLayer;
		}
	}

	@Override
	protected void onMessage(Message msg)
	{
		switch (msg.what) {
			case MSG_LOAD_PAGE:
				// Results for a page that has since been replaced are dropped.
				if (msg.obj == page) {
					PageSize pageSize = page.getPageSize();

					if (pageSize != null) {
						setBackgroundColor(page.getBackgroundColor());
						imageView.setImageDrawable(pageSize.getDrawable());
						buildMarks(pageSize);
						break;
					}

					// With no page size, only the image layer is shown and no marks are built.
					ImageLayer imageLayer = page.getImageLayer();

					if (imageLayer != null) {
						setBackgroundColor(page.getBackgroundColor());
						imageView.setImageDrawable(imageLayer.getDrawable());
						break;
					}

					// Nothing to show: the image and marks are cleared and the page index is
					// logged.
					setBackgroundColor(page.getBackgroundColor());
					imageView.setImageDrawable(null);
					buildMarks(null);
					Log.e(logTag, "not ready: " + pageIndex);
				}

				break;

			case MSG_CLEAR:
				clearHighlight();
				break;

			case MSG_CLICK:
				notifyIntCallback(((Integer) msg.obj).intValue() + MARK_MESSAGE_BASE);
				break;
		}
	}

	public ImageView getImageView()
	{
		return imageView;
	}
}

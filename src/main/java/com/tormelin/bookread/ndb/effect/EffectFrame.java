package com.tormelin.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class EffectFrame{
	private Bitmap prevBitmap;
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private Bitmap shadowBitmap;
	private int phase;
	private int direction;
	private int topOffset;
	private int bottomInset;
	private float width;
	private float height;

	public void init(Context context){
		
	}

	/** The reader that plays the effect; frames that need resources (curl shadows) load them here. */
	public void setHost(Context host) {
		init(host);
	}

	/** The page shown now; effects draw it as the current bitmap. */
	public void setCurrentBitmap(Bitmap bitmap) {
		setBackBitmap(bitmap);
	}

	/** The page after it; effects draw it as the next bitmap. */
	public void setNextBitmap(Bitmap bitmap) {
		setMaskBitmap(bitmap);
	}

	/** The page before it; effects draw it as the prev bitmap. */
	public void setPrevBitmap(Bitmap bitmap) {
		setFrontBitmap(bitmap);
	}

	/** Effects read the direction (2000 next, 2001 previous) from getDirection. */
	public void setDirection(int direction) {
		setOriginX(direction);
	}

	/** Effects read the starting phase from getPhase. */
	public void setStartX(int phase) {
		setFrameIndex(phase);
	}

	/** The top of the page area, read from getTopOffset. */
	public void setOffsetY(int offsetY) {
		setOriginY(offsetY);
	}

	private int offsetX;

	/** The left of the page area; the effects draw from x 0. */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetX() {
		return offsetX;
	}
	
	/**
	 * Spans the full width, from topOffset down to height minus bottomInset, with the float sizes
	 * truncated. Example: width 720.6, height 1280, topOffset 50, bottomInset 80 gives (0, 50, 720,
	 * 1200). direction is not used.
	 */
	public Rect computeClipRect() {
		// 翻页区域
		Rect rect = new Rect();

		rect.left = 0;
		rect.top = topOffset;

		rect.right = (int) width;
		rect.bottom = (int) (height - bottomInset);

		return rect;
	}
	
	/**
	 * This only clears the references. The bitmaps themselves are not recycled here, so whoever
	 * owns them still has to release them.
	 */
	public void recycle(){
		prevBitmap = null;
		currentBitmap = null;
		nextBitmap = null;
		shadowBitmap = null;
	}

	public Bitmap getPrevBitmap() {
		return prevBitmap;
	}

	public void setFrontBitmap(Bitmap prevBitmap) {
		this.prevBitmap = prevBitmap;
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public void setBackBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	public Bitmap getNextBitmap() {
		return nextBitmap;
	}

	public void setMaskBitmap(Bitmap nextBitmap) {
		this.nextBitmap = nextBitmap;
	}

	public int getPhase() {
		return phase;
	}

	public void setFrameIndex(int phase) {
		this.phase = phase;
	}

	public int getDirection() {
		return direction;
	}

	public void setOriginX(int direction) {
		this.direction = direction;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setOriginY(int topOffset) {
		this.topOffset = topOffset;
	}

	public int getBottomInset() {
		return bottomInset;
	}

	public void setBottomInset(int bottomInset) {
		this.bottomInset = bottomInset;
	}

	public Bitmap getShadowBitmap() {
		return shadowBitmap;
	}

	public void setShadowBitmap(Bitmap shadowBitmap) {
		this.shadowBitmap = shadowBitmap;
	}

	/**
	 * Only the shadow bitmap is checked; the mask is not considered.
	 */
	public boolean hasShadow() {
		return shadowBitmap != null;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}

package com.tormelin.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class EffectFrame{
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	private Bitmap maskBitmap;
	private Bitmap shadowBitmap;
	private int frameIndex;
	private int originX;
	private int originY;
	private int bottomInset;
	private float width;
	private float height;

	public void init(Context context){
		
	}

	/** The reader that plays the effect; frames that need resources (curl shadows) load them here. */
	public void setHost(Context host) {
		init(host);
	}

	/** The page shown now; effects draw it as the back bitmap. */
	public void setCurrentBitmap(Bitmap bitmap) {
		setBackBitmap(bitmap);
	}

	/** The page after it; effects draw it as the mask bitmap. */
	public void setNextBitmap(Bitmap bitmap) {
		setMaskBitmap(bitmap);
	}

	/** The page before it; effects draw it as the front bitmap. */
	public void setPrevBitmap(Bitmap bitmap) {
		setFrontBitmap(bitmap);
	}

	/** Effects read the direction (2000 next, 2001 previous) from getOriginX. */
	public void setDirection(int direction) {
		setOriginX(direction);
	}

	/** Effects read the starting phase from getFrameIndex. */
	public void setStartX(int phase) {
		setFrameIndex(phase);
	}

	/** The top of the page area, read from getOriginY. */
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
	 * Spans the full width, from originY down to height minus bottomInset, with the float sizes
	 * truncated. Example: width 720.6, height 1280, originY 50, bottomInset 80 gives (0, 50, 720,
	 * 1200). originX is not used.
	 */
	public Rect computeClipRect() {
		// 翻页区域
		Rect rect = new Rect();

		rect.left = 0;
		rect.top = originY;

		rect.right = (int) width;
		rect.bottom = (int) (height - bottomInset);

		return rect;
	}
	
	/**
	 * This only clears the references. The bitmaps themselves are not recycled here, so whoever
	 * owns them still has to release them.
	 */
	public void recycle(){
		frontBitmap = null;
		backBitmap = null;
		maskBitmap = null;
		shadowBitmap = null;
	}

	public Bitmap getFrontBitmap() {
		return frontBitmap;
	}

	public void setFrontBitmap(Bitmap frontBitmap) {
		this.frontBitmap = frontBitmap;
	}

	public Bitmap getBackBitmap() {
		return backBitmap;
	}

	public void setBackBitmap(Bitmap backBitmap) {
		this.backBitmap = backBitmap;
	}

	public Bitmap getMaskBitmap() {
		return maskBitmap;
	}

	public void setMaskBitmap(Bitmap maskBitmap) {
		this.maskBitmap = maskBitmap;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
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

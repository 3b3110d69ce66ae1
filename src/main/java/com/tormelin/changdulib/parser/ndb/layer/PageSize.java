package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of one page: its size in book units, its hot-spot regions and the whole-page
 * picture.
 */
public class PageSize {
	private final short width;
	private final short height;
	private final List<LayerRegion> regions;
	private Drawable drawable;

	public PageSize(short width, short height, List<LayerRegion> regions) {
		this.width = width;
		this.height = height;
		this.regions = regions == null ? new ArrayList<LayerRegion>() : regions;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}

	public List<LayerRegion> getRegions() {
		return regions;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * The regions mapped onto a view of viewWidth x viewHeight, in the order of getRegions().
	 * With keepRatio the page is fitted and centred as FIT_CENTER draws it; otherwise it is
	 * stretched. For a 1000x2000 page on a 500x1000 view, region (200,400,100,100) gives
	 * (100,200,150,250).
	 */
	public List<Rect> getRegionRects(int viewWidth, int viewHeight, boolean stretch) {
		List<Rect> rects = new ArrayList<Rect>(regions.size());
		float sx = width <= 0 ? 1f : viewWidth * 1.0f / width;
		float sy = height <= 0 ? 1f : viewHeight * 1.0f / height;
		float dx = 0, dy = 0;
		if (!stretch) {
			float s = Math.min(sx, sy);
			dx = (viewWidth - width * s) / 2;
			dy = (viewHeight - height * s) / 2;
			sx = s;
			sy = s;
		}
		for (LayerRegion r : regions) {
			rects.add(new Rect((int) (dx + r.getX() * sx), (int) (dy + r.getY() * sy),
					(int) (dx + (r.getX() + r.getWidth()) * sx), (int) (dy + (r.getY() + r.getHeight()) * sy)));
		}
		return rects;
	}
}

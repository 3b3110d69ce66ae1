package com.tormelin.changdulib.parser.ndb.layer;

/**
 * A hot spot on a page, in book units. linkType 1 opens the layer at layerIndex of the same
 * page, linkType 2 goes to page pageIndex; type 1 marks a region that the reader follows in
 * order (section by section) when paging inside layers.
 */
public class LayerRegion {
	public static final int LINK_LAYER = 1;
	public static final int LINK_PAGE = 2;

	public int linkType;
	public int type;
	public int layerIndex;
	public int pageIndex;
	short x;
	short y;
	short width;
	short height;

	public LayerRegion() {
	}

	public LayerRegion(int linkType, int type, int x, int y, int width, int height, int layerIndex, int pageIndex) {
		this.linkType = linkType;
		this.type = type;
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
		this.layerIndex = layerIndex;
		this.pageIndex = pageIndex;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}
}

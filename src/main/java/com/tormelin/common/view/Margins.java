package com.tormelin.common.view;

/**
 * Four insets in pixels: left, top, right and bottom.
 */
public class Margins {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Margins() {
	}

	public Margins(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

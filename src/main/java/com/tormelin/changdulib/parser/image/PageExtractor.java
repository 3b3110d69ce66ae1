package com.tormelin.changdulib.parser.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Cuts a tall picture (a scanned page, a long comic strip) into rows the image reader lays out
 * one under another: a row is a run of lines that are not all background (the colour of the
 * top-left pixel), at most screenHeight tall; a band wider than maxWidth is split across into
 * pieces at most maxWidth wide, each its own row, from left to right. A picture with no background
 * lines gives screen-high strips.
 */
public class PageExtractor {
	private final Bitmap bitmap;
	private final int maxWidth;
	private final int maxHeight;

	public PageExtractor(Bitmap bitmap, int maxWidth, int screenHeight) {
		this.bitmap = bitmap;
		this.maxWidth = Math.max(1, maxWidth);
		this.maxHeight = Math.max(1, screenHeight);
	}

	/** The rows, each a list of one source rectangle; null without a picture. */
	public ArrayList<ArrayList<Rect>> extract() {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int background = bitmap.getPixel(0, 0);
		int[] line = new int[width];
		ArrayList<ArrayList<Rect>> rows = new ArrayList<ArrayList<Rect>>();
		int start = -1;
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(line, 0, width, 0, y, width, 1);
			boolean blank = true;
			for (int x = 0; x < width; x++) {
				if (line[x] != background) {
					blank = false;
					break;
				}
			}
			if (!blank && start < 0) {
				start = y;
			}
			if (start >= 0 && (blank || y - start + 1 >= maxHeight)) {
				addRow(rows, start, blank ? y : y + 1, width);
				start = -1;
			}
		}
		if (start >= 0) {
			addRow(rows, start, height, width);
		}
		return rows;
	}

	private void addRow(ArrayList<ArrayList<Rect>> rows, int top, int bottom, int width) {
		for (int left = 0; left < width; left += maxWidth) {
			ArrayList<Rect> row = new ArrayList<Rect>();
			row.add(new Rect(left, top, Math.min(width, left + maxWidth), bottom));
			rows.add(row);
		}
	}
}

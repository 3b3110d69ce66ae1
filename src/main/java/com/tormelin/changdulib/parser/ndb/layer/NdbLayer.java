package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Rect;

import java.io.IOException;

/**
 * One layer of an NDB page: an image, a text, a group of layers or the page itself. The raw
 * bytes (image file or text) stay in data until recycle(); load decodes them for display.
 */
public abstract class NdbLayer {
	/** Kinds as stored in the file (NdbBook describes the layout). */
	public static final int KIND_IMAGE = 1;
	public static final int KIND_TEXT = 2;
	public static final int KIND_COMPOSE = 3;

	protected byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** Decodes the layer's data for a view of the given bounds (book units). */
	public abstract void load(Rect bounds) throws IOException;

	/** Frees what load made. */
	public void recycle() {
	}
}

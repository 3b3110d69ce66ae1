/*
 * Loads one NDB page lazily from its offset in the book file. load seeks to that offset and parses
 * the record in a fixed order, putting the regions into a PageSize and building image, text and
 * group layers recursively, with each blob decrypted when the book is encrypted. The synchronized
 * load, isLoaded and release share this state, so release drops a page and the next load reads it
 * again.
 */
package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.changdulib.parser.ndb.Encypt;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an NDB book. Only its place in the file is known until load reads the page
 * record (layout in NdbBook): title, background, flags, page picture, regions, layers and
 * footer layers.
 */
public class PageLayer extends NdbLayer {
	/**
	 * Bit of flags tested by isFullPage; flags 3 gives true, flags 2 false.
	 */
	public static final int FLAG_FULL_PAGE = 1;

	private final String filePath;
	private final long offset;
	private final boolean encrypted;
	private final short width;
	private final short height;
	private final int index;

	private String title;
	/**
	 * Opaque white until a record is read; getBackgroundColor(int) returns the caller's default
	 * instead while layers is null.
	 */
	private int backgroundColor = 0xFFFFFFFF;
	private int flags;
	private PageSize pageSize;
	private List<NdbLayer> layers;
	private List<NdbLayer> footerLayers;

	public PageLayer(String filePath, long offset, int index, short width, short height, boolean encrypted) {
		this.filePath = filePath;
		this.offset = offset;
		this.index = index;
		this.width = width;
		this.height = height;
		this.encrypted = encrypted;
	}

	public int getIndex() {
		return index;
	}

	/** Read and ready to show: the record is read and its picture, if any, decoded. */
	public synchronized boolean isLoaded() {
		// pageSize is non-null whenever layers is, since read sets it first; a page picture that
		// failed to decode keeps this false.
		return layers != null && (data == null || data.length == 0 || pageSize.getDrawable() != null);
	}

	/** Reads the page record from file; decode also decodes the page picture. */
	public synchronized void load(String file, int flags, boolean decode) throws IOException {
		// The record is parsed only once; a read that threw left layers null, so the next call
		// starts over from the offset.
		if (layers == null) {
			RandomAccessFile in = new RandomAccessFile(file == null ? filePath : file, "r");
			try {
				in.seek(offset);
				read(in);
			} finally {
				in.close();
			}
		}
		// Decoding is separate from reading, so a page read with decode false can have its picture
		// decoded by a later call.
		if (decode && pageSize != null && pageSize.getDrawable() == null && data != null && data.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				pageSize.setDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	@Override
	public void load(Rect bounds) throws IOException {
		// bounds is not used; this path always asks for the page picture to be decoded.
		load(filePath, 0, true);
	}

	private void read(DataInput in) throws IOException {
		title = in.readUTF();
		backgroundColor = in.readInt();
		flags = in.readUnsignedByte();
		data = readBlob(in);
		int count = in.readInt();
		List<LayerRegion> regions = new ArrayList<LayerRegion>(count);
		for (int i = 0; i < count; i++) {
			int linkType = in.readUnsignedByte();
			int type = in.readUnsignedByte();
			short x = in.readShort();
			short y = in.readShort();
			short w = in.readShort();
			short h = in.readShort();
			// Java evaluates arguments left to right, so the first of these two ints is the layer
			// index and the second the page index.
			regions.add(new LayerRegion(linkType, type, x, y, w, h, in.readInt(), in.readInt()));
		}
		pageSize = new PageSize(width, height, regions);
		count = in.readInt();
		List<NdbLayer> list = new ArrayList<NdbLayer>(count);
		for (int i = 0; i < count; i++) {
			list.add(readLayer(in));
		}
		count = in.readInt();
		List<NdbLayer> footers = new ArrayList<NdbLayer>(count);
		for (int i = 0; i < count; i++) {
			footers.add(readLayer(in));
		}
		// layers is set last, after every footer was read, so a read that throws partway leaves
		// isLoaded false and load retrying.
		footerLayers = footers;
		layers = list;
	}

	/**
	 * Group layers recurse into this method for each child, so nesting depth follows the file.
	 */
	private NdbLayer readLayer(DataInput in) throws IOException {
		int kind = in.readUnsignedByte();
		switch (kind) {
		case KIND_IMAGE: {
			boolean hidden = in.readBoolean();
			int layerHeight = in.readInt();
			return new ImageLayer(readBlob(in), hidden, layerHeight);
		}
		case KIND_TEXT: {
			int layerFlags = in.readUnsignedByte();
			String fore = in.readUTF();
			String back = in.readUTF();
			int size = in.readInt();
			return new TextLayer(readBlob(in), layerFlags, fore, back, size);
		}
		case KIND_COMPOSE: {
			boolean visible = in.readBoolean();
			int count = in.readInt();
			List<NdbLayer> children = new ArrayList<NdbLayer>(count);
			for (int i = 0; i < count; i++) {
				children.add(readLayer(in));
			}
			return new ComposeLayer(children, visible);
		}
		default:
			// One unknown kind aborts the whole page read, since the bytes after it cannot be
			// located.
			throw new IOException("unknown layer kind " + kind);
		}
	}

	/**
	 * The stored length counts the bytes as they sit in the file, before decryption; a negative
	 * one is rejected before allocation.
	 */
	private byte[] readBlob(DataInput in) throws IOException {
		int len = in.readInt();
		if (len < 0) {
			throw new IOException("bad length");
		}
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		return encrypted ? Encypt.decrypt(bytes) : bytes;
	}

	public String getTitle() {
		return title;
	}

	/** Null until the page is loaded. */
	public PageSize getPageSize() {
		return pageSize;
	}

	public List<NdbLayer> getLayers() {
		return layers;
	}

	public ImageLayer getImageLayer() {
		// Searches only the top-level layers, not group children or footer layers; null before
		// load.
		if (layers != null) {
			for (NdbLayer layer : layers) {
				if (layer instanceof ImageLayer) {
					return (ImageLayer) layer;
				}
			}
		}
		return null;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** The page colour, or defColor while the page is not loaded. */
	public int getBackgroundColor(int defColor) {
		return layers == null ? defColor : backgroundColor;
	}

	public boolean isFullPage() {
		return (flags & FLAG_FULL_PAGE) != 0;
	}

	public boolean hasFooter() {
		return footerLayers != null && !footerLayers.isEmpty();
	}

	public List<NdbLayer> getFooterLayers() {
		return footerLayers;
	}

	/** Drops what load read, so the page reloads from the file when shown again. */
	public synchronized void release() {
		// pageSize goes too, so getPageSize returns null and any decoded page picture is dropped
		// with it.
		layers = null;
		footerLayers = null;
		pageSize = null;
		data = null;
	}

	@Override
	public void recycle() {
	}
}

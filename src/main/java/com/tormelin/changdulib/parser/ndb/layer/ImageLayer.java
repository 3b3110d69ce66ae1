package com.tormelin.changdulib.parser.ndb.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/** A picture layer; data holds the image file (PNG or JPEG). */
public class ImageLayer extends NdbLayer {
	private boolean hidden;
	private int height;
	private Drawable drawable;

	public ImageLayer(byte[] data, boolean hidden, int height) {
		this.data = data;
		this.hidden = hidden;
		this.height = height;
	}

	public boolean isHidden() {
		return hidden;
	}

	/** Height in book units; 0 means the height of the picture. */
	public int getHeight() {
		if (height <= 0 && getDrawable() != null) {
			return drawable.getIntrinsicHeight();
		}
		return height;
	}

	@Override
	public void load(Rect bounds) throws IOException {
		if (drawable == null && data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				throw new IOException("bad image layer");
			}
			drawable = new BitmapDrawable(bitmap);
		}
	}

	/** The decoded picture; decodes now if load has not run. */
	public Drawable getDrawable() {
		if (drawable == null && data != null) {
			try {
				load(null);
			} catch (IOException e) {
				return null;
			}
		}
		return drawable;
	}

	@Override
	public void recycle() {
		drawable = null;
	}
}

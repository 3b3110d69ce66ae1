/*
 * Adapter that shows a fixed array of page thumbnails in a Gallery, one ImageView per drawable,
 * each with a fixed size and the gallery item background taken from the theme. A position serves
 * as both the item and its id.
 */
package com.tormelin.bookread.ndb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

public class ThumbAdapter extends BaseAdapter {
	// Fixed width / height of each gallery item, drawn with FIT_XY.
	public static final int THUMB_WIDTH = ClickGuard.dipToPx(85f);
	public static final int THUMB_HEIGHT = ClickGuard.dipToPx(100f);

	private Drawable[] drawables = null;
	private Context context = null;
	/**
	 * Resource id read from index 0 of the theme's GalleryIds attributes, or 0 when the theme
	 * doesn't set it.
	 */
	int backgroundResId;

	public ThumbAdapter(Context c, Drawable[] drawables) {
		context = c;
		this.drawables = drawables;

		TypedArray gallery = context
				.obtainStyledAttributes(R.styleable.GalleryIds);
		backgroundResId = gallery.getResourceId(0, 0);
		// The TypedArray must be recycled once read so it can be reused.
		gallery.recycle();
	}

	public int getCount() {
		// drawables must be non-null; its length is the item count.
		return drawables.length;
	}

	/**
	 * Returns the boxed position, not the drawable.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("ThumbAdapter", "getView");
		View result = null;
		if (convertView == null || !(convertView instanceof ImageView)) {
			ImageView imageView = new ImageView(context);
			result = imageView;

			imageView.setImageDrawable(drawables[position]);
			// FIT_XY stretches each drawable to exactly THUMB_WIDTH by THUMB_HEIGHT, ignoring its
			// aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(THUMB_WIDTH,
					THUMB_HEIGHT));
			imageView.setBackgroundResource(backgroundResId);
		} else {
			result = convertView;
		}
		return result;
	}
}

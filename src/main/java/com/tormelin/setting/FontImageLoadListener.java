/*
 * Handles a pulled font preview for one tile. It scales the image to 124 by 124 pixels, runs
 * BitmapUtil.processBitmap on it and shows it in the ImageView captured when the load began. The
 * result is also stored in the adapter's shared previewBitmap. A null view, or a drawable that
 * BitmapUtil.isInvalid rejects, is skipped.
 */
package com.tormelin.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.data.ImageLoader;

class FontImageLoadListener implements ImageLoader.ImageLoadCallback {
    final FontAdapter adapter;
    
    private final ImageView imageView;
    
    FontImageLoadListener(FontAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }
    
    @Override
    public void onPulled(int code, Drawable drawable, String name) {
        ImageView image = imageView;
        if ((image != null) && !BitmapUtil.isInvalid(drawable)) {
            // The drawable is cast to BitmapDrawable once isInvalid has passed it.
            adapter.previewBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), 124, 124, true);
            adapter.previewBitmap = BitmapUtil.processBitmap(adapter.previewBitmap);
            image.setImageBitmap(adapter.previewBitmap);
        }
    }
}

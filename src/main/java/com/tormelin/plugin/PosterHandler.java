/*
 * Puts a freshly downloaded poster into its ImageView on the handler's thread, ignoring the
 * message contents. It decodes the file and scales it to the default bitmap's size so all row
 * icons match. It leaves the view unchanged if the file is gone, the default bitmap was recycled
 * or decoding fails.
 */
package com.tormelin.plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.common.BitmapUtil;

import java.io.File;

class PosterHandler extends Handler {
	private final File file;
	private final Bitmap bitmap;
	private final ImageView view;

	PosterHandler(File file, Bitmap bitmap, ImageView view) {
		super();
		this.file = file;
		this.bitmap = bitmap;
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.file != null && this.file.exists() && this.file.isFile() && !BitmapUtil.isRecycled(bitmap) && view != null) {
			BitmapDrawable bd = new BitmapDrawable(ApplicationInit.appContext.getResources(), file.getAbsolutePath());
			if (bd.getBitmap() == null) {
				return;
			}
			Bitmap rightBmp = Bitmap.createScaledBitmap(bd.getBitmap(), bitmap.getWidth(), bitmap.getHeight(), true);
			view.setImageBitmap(rightBmp);
		}
	}
}

/*
 * Swaps a typeface row from its text label to a downloaded preview image once
 * PreviewDownloadThread signals success. Any message triggers the swap. Nothing happens when the
 * file is missing or is not a regular file, or when either view is null.
 */
package com.tormelin.setting.color;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.util.ClickGuard;

import java.io.File;

class PreviewImageHandler extends Handler
{
	final TypefaceViewBinder owner;
	
	private final File imageFile;
	private final TextView nameView;
	private final ImageView imageView;
	
	PreviewImageHandler(TypefaceViewBinder owner, File imgFile, TextView name, ImageView img)
	{
		this.owner = owner;
		
		this.imageFile = imgFile;
		this.nameView = name;
		this.imageView = img;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		if (imageFile == null || !imageFile.exists() || !imageFile.isFile())
		{
			return;
		}
			
		if (nameView == null || imageView == null)
			return;
		
		nameView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		// The image is decoded from the file path and scaled for the screen density. The view's
		// layout size comes from the dimensions BitmapUtil.getImageSize reports, each passed
		// through ClickGuard.dipToPx, the same sizing bindPreview uses for a cached preview.
		BitmapDrawable drawable = new BitmapDrawable(imageFile.getAbsolutePath());
		drawable.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());	
		ImageOptions options = BitmapUtil.getImageSize(imageFile.getAbsolutePath());
		imageView.getLayoutParams().width = ClickGuard.dipToPx(options.width);
		imageView.getLayoutParams().height = ClickGuard.dipToPx(options.height);
		imageView.setImageDrawable(drawable);
	}
}

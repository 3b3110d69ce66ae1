package com.tormelin.bookread.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;

/**
 * Plain image viewer for one picture file (extra "filepath"), scaled down to the screen. A tap on
 * the right third asks the caller for the next entry (result 1001), on the left third for the
 * previous one (1002); elsewhere, or Back, closes the viewer.
 */
public class ViewImage extends BaseActivity {
	public static final int RESULT_NEXT = 1001;
	public static final int RESULT_PREVIOUS = 1002;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = getIntent().getStringExtra("filepath");
		if (path != null) {
			bitmap = decode(path);
			image.setImageBitmap(bitmap);
		}
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					if (x > v.getWidth() * 2 / 3f) {
						setResult(RESULT_NEXT);
					} else if (x < v.getWidth() / 3f) {
						setResult(RESULT_PREVIOUS);
					}
					finish();
				}
				return true;
			}
		});
		setContentView(image);
	}

	/** Decodes the file at a sample size that keeps it within twice the screen size. */
	private Bitmap decode(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels) * 2;
			int sample = 1;
			while (max > 0 && (options.outWidth / sample > max || options.outHeight / sample > max)) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Logger.e(e);
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}

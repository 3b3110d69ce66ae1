package com.tormelin.bookread.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.vipimage.TransferNextOrPrevImage;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

/**
 * Plain image viewer for one picture file (extra "filepath"), scaled down to the screen. A tap on
 * the right third goes to the next picture, on the left third to the previous one; elsewhere, or
 * Back, closes the viewer. A folder's picture (no "compressFileAbsolutePath") has its neighbour in
 * "fileList" opened in the image reader; an archive entry asks the waiting caller for the next entry
 * (result 1001) or the previous one (1002), or else hands the step to the image reader's 下一章/上一章.
 * Any other picture (a comic page, an online picture chapter) closes on a side tap too.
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
		final String path = getIntent().getStringExtra("filepath");
		final ArrayList<String> files = getIntent().getStringExtra("compressFileAbsolutePath") == null
				? getIntent().getStringArrayListExtra("fileList") : null;
		if (path != null) {
			bitmap = decode(path);
			image.setImageBitmap(bitmap);
		}
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					int step = x > v.getWidth() * 2 / 3f ? 1 : x < v.getWidth() / 3f ? -1 : 0;
					if (step != 0 && files != null) {
						if (!openNeighbour(files, files.indexOf(path) + step)) {
							return true;
						}
					} else if (step != 0 && getCallingActivity() == null
							&& getIntent().getStringArrayListExtra("filePathList") != null) {
						if (!openEntry(step)) {
							return true;
						}
					} else if (step > 0) {
						setResult(RESULT_NEXT);
					} else if (step < 0) {
						setResult(RESULT_PREVIOUS);
					}
					finish();
				}
				return true;
			}
		});
		setContentView(image);
	}

	/** Hands the folder's picture at index to the image reader, or at the folder's ends shows so. */
	private boolean openNeighbour(ArrayList<String> files, int index) {
		if (index < 0 || index >= files.size()) {
			Toast.makeText(this, index < 0 ? R.string.vipImage_label_firstVipPicAlready
					: R.string.vipImage_label_lastVipPicAlready, Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent(this, TransferNextOrPrevImage.class);
		intent.putExtra("absolutePath", files.get(index));
		intent.putExtra("from", "directory");
		intent.putStringArrayListExtra("fileList", files);
		startActivity(intent);
		return true;
	}

	/** Hands the archive entry and its lists to the image reader for its 下一章/上一章, or at the archive's ends shows so. */
	private boolean openEntry(int step) {
		int index = getIntent().getIntExtra("filePosition", 0) + step;
		if (index < 0 || index >= getIntent().getStringArrayListExtra("filePathList").size()) {
			Toast.makeText(this, index < 0 ? R.string.first_chapter : R.string.last_chapter, Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent(getIntent()).setClass(this, VipImage.class);
		intent.putExtra("absolutePath", getIntent().getStringExtra("filepath"));
		intent.putExtra("step", step);
		startActivity(intent);
		return true;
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

/*
 * Shows a user's head image enlarged. The image at the "head_url" extra is loaded through
 * ImageLoader, and the page closes at once if no drawable is returned. Otherwise the bitmap is
 * copied at twice its size into ZoomImageView. Any touch that reaches the activity closes it, and
 * onDestroy releases the loader and recycles the enlarged copy.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.tormelin.BaseActivity;
import com.tormelin.common.data.ImageLoader;
import com.fenlevel.swreader.R;

public class UserHeadActivity extends BaseActivity
{
    private ZoomImageView zoomImageView;
    private ImageLoader imageLoader;
    private Bitmap headBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_head_layout);

        loadHead();
    }

    @Override
    public void onSkinChanged(boolean isDay)
    {
        super.onSkinChanged(isDay);
    }

    private void loadHead()
    {
        String headUrl = this.getIntent().getStringExtra("head_url");
        zoomImageView = (ZoomImageView) this.findViewById(R.id.zoom_image_view);

        imageLoader = new ImageLoader();

        Drawable drawable = imageLoader.loadDrawable(headUrl);

        if (drawable == null)
        {
            this.finish();
        }
        else
        {
            // The drawable is assumed to be a BitmapDrawable. The 2x scale matrix makes a new
            // bitmap, for example 100×80 becomes 200×160, and that copy is the only bitmap this
            // class recycles.
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            int w = b.getWidth();
            int h = b.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(2.0f, 2.0f);
            headBitmap = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
            zoomImageView.setImageBitmap(headBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent runs only for touches no view consumed, so touches the zoom view
        // does not handle close the page.
        this.finish();
        return true;
    }

    @Override
    protected void onDestroy()
    {
        if (imageLoader != null)
        {
            imageLoader.release();
            imageLoader.cancelAll();
            imageLoader.destroy();
            imageLoader = null;
        }

        if (headBitmap != null && !headBitmap.isRecycled())
            headBitmap.recycle();

        super.onDestroy();
    }
}

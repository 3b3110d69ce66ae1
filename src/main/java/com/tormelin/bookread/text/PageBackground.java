/*
 * Keeps one shared page bitmap, always portrait-shaped, holding the background, the book-box
 * strips in scroll mode and, via drawContent, the page text. prepareBackground must run first: it
 * sizes the bitmap, records the calling activity's hash and paints a colour or asset image.
 * drawPage and drawPageRect copy it to the screen turned 270 degrees on a landscape canvas,
 * matching the 90-degree turn used when drawing in landscape.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.PaddingRect;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.io.InputStream;

public class PageBackground {
	private static PageBackground instance;
	
	private Bitmap pageBitmap;
	
	// 以下图片作为背景的引用是为了recycle,以及利用缓存
	private Bitmap backgroundBitmap;
	private String backgroundPath;
	/**
	 * Hash of the activity that last called prepareBackground; releaseFor compares against it, and
	 * it stays 0 until then.
	 */
	private int activityHash = 0;
	
	private BitmapDrawable drawable;
	
	private SettingManager settings = SettingManager.getInstance();
	
	private PageBackground() {
		
	}

	public static PageBackground getInstance() {
        if (instance == null) {
            synchronized (PageBackground.class) {
            	if (instance == null) {
            		instance = new PageBackground();
            	}
            }
        }
        
        return instance;
    }
	
	public void release(Activity context) {
		
	}
	
	public  void releaseFor(Activity context) {
		// Only the activity that last prepared the background releases it; a call from any other
		// activity is ignored. Clearing instance makes the next getInstance build a fresh object.
		if (context.hashCode() == activityHash) {
			release(context);
			if (!BitmapUtil.isInvalid(backgroundBitmap)) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			
			instance = null;
		}
	}
	
	public void prepareBackground(Activity context, int width, int height) {
		boolean isLandscape = false;

		int shortSide = 0;
		int longSide = 0;

		
		if (width > height) {// 横向
			isLandscape = true;
			shortSide = height;
			longSide = width;
		} else {
			isLandscape = false;
			shortSide = width;
			longSide = height;
		}
		
		activityHash = context.hashCode();
		// 创建PageBitmap
		if (BitmapUtil.isInvalid(pageBitmap) || (isLandscape && pageBitmap.getHeight() < longSide)) {
			// Reached when the bitmap is invalid or, in landscape, shorter than longSide;
			// otherwise the existing bitmap is reused. The new one is shortSide wide and longSide
			// high, e.g. width 1280 and height 720 give 720x1280.
			BitmapUtil.recycle(pageBitmap);
			pageBitmap = Bitmap.createBitmap(shortSide, longSide, Bitmap.Config.RGB_565);
			pageBitmap.eraseColor(Color.WHITE);
		}

		Canvas c = new Canvas(pageBitmap);

		// 画背景
		if (settings.getBackgroundMode() == 2) {// 背景颜色
			pageBitmap.eraseColor(settings.getBackgroundColor());
		} else {
			// 加载/获得背景图片
			backgroundBitmap = loadBackgroundImage(context);
			
			if (!BitmapUtil.isInvalid(backgroundBitmap)) {
				tileBitmap(context, c, backgroundBitmap, shortSide, longSide, null);
			}
		}

		// 装订线
		if (settings.getReadMode() == 1) {//滚动
			if (settings.isBookBoxEnabled()) {// 装订线打开
				drawLeftBox(c, context, isLandscape);// 画左边
				
				drawRightBox(c, context, isLandscape);
			}
		}

	}
	
	private void drawLeftBox(Canvas c, Activity context, boolean isLandscape) {
		Bitmap bit = null;
		if (isLandscape)// 横向
		{
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bookbox_hori_left);

		} else {
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bookbox_left);
		}

		c.save();

		RectF boxRect = new RectF(0, 0,
				bit.getWidth(), c
				.getHeight());

		if (isLandscape)// 横向
		{
			// Rotating 90 degrees about (w/2, w/2) maps (x, y) to (w - y, x), so with w 720 the
			// strip becomes a band across the top of the portrait bitmap, the left edge once
			// drawPage turns it back.
			c.rotate(90.0f, c.getWidth() / 2, c.getWidth()/2);

			boxRect.bottom = c
					.getWidth();

		}
		c.drawBitmap(bit, null, boxRect, null);

		c.restore();
	}
	
	private void drawRightBox(Canvas c, Activity context, boolean isLandscape) {
		Bitmap bit;
		if (isLandscape)// 横向
		{
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bookbox_right);

		} else {
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bookbox_right);
		}
		c.save();

		RectF boxRect = new RectF((float) c.getWidth()
				- bit.getWidth(), 0, c.getWidth(), c
				.getHeight());

		if (isLandscape)// 横向
		{
			c.rotate(90.0f, c.getWidth() / 2, c
					.getWidth()/2);

			// After the rotation this rect becomes the bottom band of the bitmap, which drawPage
			// shows as the right edge.
			boxRect.left = (float) c
					.getHeight()
					- bit.getWidth();
			boxRect.right = c.getHeight();
			boxRect.bottom = c.getWidth();

		}
		c.drawBitmap(bit, null, boxRect, null);
		c.restore();
	}
	
	public void tileBitmap(Context context, Canvas c, Bitmap bitmap, int width, int height, 
			Paint paint) {
		if (c == null || bitmap == null) {
			return;
		}
		
		if (isImageBackground()) {
			// The one stretched image fills the whole canvas; width and height are then ignored.
			c.drawBitmap(bitmap, null, new RectF(0, 0, c.getWidth(), c.getHeight()), paint);
		} else {// 背景图片平铺
			int picWidth = bitmap.getWidth();
			int picHight = bitmap.getHeight();
			int cntX = 0;
			// Tile counts round up so partial tiles cover the edge, e.g. width 720 with 256-pixel
			// tiles gives 3 columns, and height 1280 gives exactly 5 rows.
			if (width % picWidth == 0) {
				cntX = (width / picWidth);// 横向的平铺图片张数
			} else {
				cntX = (width / picWidth) + 1;// 横向的平铺图片张数
			}

			int cntY = 0;
			if (height % picHight == 0) {
				cntY = (height / picHight);// 纵向的平铺图片张数
			} else {
				cntY = (height / picHight) + 1;// 纵向的平铺图片张数
			}

			for (int i = 0; i < cntY; i++) {
				for (int j = 0; j < cntX; j++) {
					c.drawBitmap(bitmap, 0 + j * picWidth, 0 + i * picHight,
							paint);
				}
			}
		}
	}
	
	public Bitmap loadBackgroundImage(Context context) {
		String bitUrl = settings.getBackgroundImagePath();
		// 如果路径相同，则直接使用缓存的图片
		if (backgroundPath != null && backgroundPath.equals(bitUrl) && backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			return backgroundBitmap;
		}

		InputStream is = null;
		try {
			is = context.getAssets().open(bitUrl);
			// The old bitmap is recycled only after the new asset has opened; if opening fails,
			// the previous bitmap and path stay and are returned.
			if (!BitmapUtil.isInvalid(backgroundBitmap)) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			backgroundBitmap = BitmapFactory.decodeStream(is);

			// 记录当前路径
			backgroundPath = bitUrl;

		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
					Logger.error(e);
				}
			}
		}

		return backgroundBitmap;
	}
	
	public void drawPage(Canvas cv) {
		if (BitmapUtil.isInvalid(pageBitmap)) {
			return;
		}
		
		// 屏幕处于横向时，
		if (cv.getWidth() > cv.getHeight()) {
			cv.save();
			// Turning 270 degrees about (pw/2, pw/2) maps bitmap (x, y) to (y, pw - x), so a
			// 720x1280 page fills a 1280x720 canvas.
			cv.rotate(270.0f, pageBitmap.getWidth()/2, pageBitmap.getWidth()/2);
			cv.drawBitmap(pageBitmap, 0, 0, null);
			cv.restore();
		} else {
			cv.drawBitmap(pageBitmap, 0, 0, null);
		}
	}
	
	public void drawPageRect(Canvas cv, Rect rect) {
		if (BitmapUtil.isInvalid(pageBitmap)) {
			return;
		}
		
		// 屏幕处于横向时，
		if (cv.getWidth() > cv.getHeight()) {
			cv.save();
			
			// Maps the screen rect into bitmap coordinates using canvas height H, e.g. H 720 and
			// rect (100, 50, 300, 250) give (470, 100, 670, 300); it serves as source and
			// destination because the canvas is rotated too.
			Rect rotateRect = new Rect(cv.getHeight() - rect.bottom, rect.left, cv.getHeight() - rect.bottom + rect.height(), rect.right);
			
			cv.rotate(270.0f, pageBitmap.getWidth()/2, pageBitmap.getWidth()/2);
			cv.drawBitmap(pageBitmap, rotateRect, rotateRect, null);
			cv.restore();
		} else {
			cv.drawBitmap(pageBitmap, rect, rect, null);
		}
	}
	
	public BitmapDrawable getDrawable() {
		if (drawable == null) {
			// The drawable wraps whichever pageBitmap exists on the first call and is then
			// returned unchanged.
			drawable = new BitmapDrawable(pageBitmap);
		}
		
		return drawable;
	}

	public Bitmap getBitmap() {
		return pageBitmap;
	}
	
	public void drawContent(PageContent content, android.graphics.Paint mPaint, boolean landscape) {
		if (content != null) {
			// Content is painted straight onto the shared bitmap, over the background, so
			// prepareBackground must have created pageBitmap first.
			Canvas c = new Canvas(pageBitmap);
			
			c.save();
			if (landscape) {
				c.rotate(90.0f, pageBitmap.getWidth()/2, pageBitmap.getWidth()/2);
			}
			
			if (settings.getReadMode() == 1) {//滚动
				content.drawScroll(c, PaddingRect.offsetLeft(PaddingRect.getRect().left), PaddingRect.getRect().top, mPaint);
			} else {
				content.drawPage(c, 0, mPaint);
			}
			c.restore();
		}
	}
	
	public boolean isImageBackground() {
		return "textbackimage/1/image.jpg".equals(settings.getBackgroundImagePath());
	}
}

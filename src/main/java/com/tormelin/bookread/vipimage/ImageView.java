/*
 * Lays out rows of rectangles cut from one source bitmap onto three screen-high buffers and
 * scrolls them as a continuous strip. renderPage scales each rectangle by the text-size setting
 * and places rows until one starts below the screen. It keeps the next row in currentIndex, and
 * pageOffsets records each page's first row so scrolling back can redraw earlier pages. scroll
 * shifts drawOffset; after a full screen it renders one page, rotates the buffers and sends hint
 * codes to hintHandler. setBitmap, setList, setTempBitmap and setHintHandler must precede
 * rendering and scrolling.
 */
package com.tormelin.bookread.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.tormelin.bookread.text.textpanel.BitmapCleaner;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.SettingManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageView extends View {
	private Bitmap bitmap = null;
	private Bitmap[] tempBitmaps = null;
	/**
	 * Maps a page number to its first row; preloadPages and forward renders fill it, and backward
	 * scrolling reads it.
	 */
	private HashMap<Integer, Integer> pageOffsets = new HashMap<Integer, Integer>();
	private boolean hasRendered = false;
	private int pageCursor = 0;
	private Drawable background = null;
	/**
	 * Next row to render: either the row that did not fit or pageRects.size() once every row is
	 * placed.
	 */
	private int currentIndex;
	private boolean transparent = true;
	/**
	 * A render that reaches the last row while pageOffsets has one or two entries lowers this from
	 * 3 to 1 or 2, which limits scroll.
	 */
	private int scrollState = 3;
	private int bgColor = 255;
	private int drawOffset;
	private Handler hintHandler = null;
	private int screenHeight;
	private Paint paint = new Paint();
	ArrayList<ArrayList<Rect>> pageRects = null;

	public ImageView(Context context, int w, int h) {
		super(context);
		screenHeight = h;
		Logger.debug("sceenHeight=" + screenHeight);
	}

	public void setImageIsTransparent(boolean flag) {
		transparent = flag;
	}

	public void resetBackground() {
		this.background = null;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getDrawOffset() {
		return drawOffset;
	}

	public void setTempBitmapDrawStart(int start) {
		drawOffset = start;
	}

	public void setBitmap(Bitmap newBitmap) {
		this.bitmap = newBitmap;
	}

	public ArrayList<ArrayList<Rect>> getPageRects() {
		return this.pageRects;
	}

	public void setList(ArrayList<ArrayList<Rect>> rects) {
		this.pageRects = rects;
	}

	public void setTempBitmap(Bitmap[] tempbitmap) {
		this.tempBitmaps = tempbitmap;
	}

	// 预处理首先需要渲染第1、2、3页
	public void preloadPages() {
		int size = 3;
		for (int i = 0; i < size; i++) {
			// The start row is recorded before rendering because renderPage moves currentIndex;
			// index i + 3 fills buffer i.
			this.pageOffsets.put(i + 1, currentIndex);
			renderPage(i + 3);
		}
	}

	public void releaseBitmaps() {
		if (bitmap != null) {
			bitmap.recycle();
		}

		this.background = null;
		this.bitmap = null;
	}

	public void clearBackground() {
		this.background = null;
	}

	// imageIndex为0表示向下滚动渲染新页, 2表示向上滚动回退, 大于等于3表示预渲染第imageIndex-3张缓存图
	public void renderPage(int imageIndex) {

		if (bitmap == null) {
			return;
		}

		// Forward: a page seen before restarts at its recorded row, and a new page records the
		// current row.
		if (imageIndex == 0) {
			pageCursor++;
			if (!pageOffsets.containsKey(pageCursor)) {
				pageOffsets.put(pageCursor, currentIndex);
			} else {
				currentIndex = pageOffsets.get(pageCursor);
			}
		} else if (imageIndex == 2) {
			// Backward: the top buffer shows the page two before the cursor. For example, cursor 4
			// drops to 3 and rendering restarts at pageOffsets.get(1); below 2 nothing is drawn.
			pageCursor--;
			if (pageCursor < 2)
				return;
			currentIndex = pageOffsets.get(pageCursor - 2);
		}

		if (imageIndex >= 3) {
			imageIndex = imageIndex - 3;
			pageCursor++;
		}

		Canvas canvas = new Canvas(tempBitmaps[imageIndex]);

		int row = pageRects.size();
		int offset = 0;
		int y = SettingManager.getInstance().getRowSpacing() * 2;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapCleaner.clear(tempBitmaps[imageIndex]);
		int levelNumber;
		// Scale is the text level plus 12, clamped to 15..40, divided by 20: level 8 gives 1.0,
		// and level 0 gives 15/20 = 0.75.
		levelNumber = SettingManager.getInstance().getTextSizeLevel() + 12;
		if (levelNumber > 40) {
			levelNumber = 40;
		} else if (levelNumber < 15) {
			levelNumber = 15;
		}
		float ratio = (float) levelNumber / (float) 20;
		ArrayList<Rect> rectList = new ArrayList<Rect>();
		Rect tempRect = null;
		// x restarts at 0 on each row, and y advances by the last rectangle's height plus the row
		// spacing.
		for (int i = currentIndex; i < row; i++, offset = 0) {
			int col = pageRects.get(i).size();
			for (int j = 0; j < col; j++) {
				Rect originRect = pageRects.get(i).get(j);
				tempRect = new Rect(offset, y,
						(int) (offset + originRect.width() * ratio),
						(int) (originRect.height() * ratio) + y);
				offset += tempRect.width();

				// Checked before drawing, so the first row whose top lies below the screen is not
				// drawn and becomes the next page's start.
				if (y > screenHeight) {
					currentIndex = i;
					// 渲染完本页后清除背景色
					if (!transparent) {
						clearBackgroundColor(imageIndex, rectList);
					}
					return;
				}
				paint.setSubpixelText(true);
				paint.setAntiAlias(true);
				if (rectList.size() < 2) {
					rectList.add(tempRect);
				}
				canvas.drawBitmap(bitmap, originRect, tempRect, paint);
			}
			y += tempRect.height() + SettingManager.getInstance().getRowSpacing();
		}

		// 渲染完本页后清除背景色
		if (!transparent) {
			clearBackgroundColor(imageIndex, rectList);
		}

		currentIndex = row;
		hasRendered = true;
		int size = pageOffsets.size();

		if (size < 3) {
			if (size > 1) {
				scrollState = 2;
			} else {
				scrollState = 1;
			}
		}
	}

	public void onScrollIdle() {
	}

	public void scroll(int offsetY) {
		int start = drawOffset;
		drawOffset -= offsetY;

		if (start == 0 && drawOffset > 0 && offsetY < 0) {
			drawOffset += offsetY;
			invalidate();
			hintHandler.sendEmptyMessage(5);
			return;
		}

		// scrollState 1 returns before any redraw or page change; scrollState 2 caps upward
		// movement at one screen and sends 1.
		if (scrollState < 3) {
			if (scrollState == 2) {
				if (drawOffset <= -screenHeight && offsetY > 0) {
					drawOffset = -screenHeight;
					invalidate();
					hintHandler.sendEmptyMessage(1);
					return;
				}
			} else {
				return;
			}
		}

		// Two screens past: at the end, clamp and send 1. Otherwise render the next page into
		// buffer 0, rotate it to the bottom and add one screen, e.g. -2H-10 becomes -H-10, so the
		// view does not jump.
		if (drawOffset <= -2 * screenHeight) {
			if (hasRendered && offsetY > 0) {
				drawOffset = -2 * screenHeight;
				invalidate();
				hintHandler.sendEmptyMessage(1);
				return;
			}
			renderPage(0);
			rotateBitmapsBackward();
			drawOffset += screenHeight;
		} else if (drawOffset >= 0) {
			hasRendered = false;
			if (pageCursor == 3) {
				drawOffset = 0;
				invalidate();
				return;
			}
			renderPage(2);
			rotateBitmapsForward();
			drawOffset = -screenHeight;
		}

		if (offsetY > 0) {
			hintHandler.sendEmptyMessage(-5);
		}
		if (offsetY < 0) {
			hintHandler.sendEmptyMessage(-1);
		}

		invalidate();

	}

	/**
	 * Makes pixels of the background gray level transparent in buffer imageIndex. It builds a gray
	 * copy, estimates bgColor from sampled rows, then clears the alpha of matching pixels.
	 */
	public void clearBackgroundColor(int imageIndex, ArrayList<Rect> rectList) {

		Logger.debug("clearBackground=" + imageIndex);
		int clearWidth = tempBitmaps[imageIndex].getWidth();
		int clearHeight = tempBitmaps[imageIndex].getHeight();

		Logger.debug("clearWidth=" + clearWidth);
		Logger.debug("clearHeight=" + clearHeight);
		int[] pixels = new int[clearWidth * clearHeight];
		int[] fnlPixels = new int[clearWidth * clearHeight];
		tempBitmaps[imageIndex].getPixels(pixels, 0, clearWidth, 0, 0,
				clearWidth, clearHeight);
		tempBitmaps[imageIndex].getPixels(fnlPixels, 0, clearWidth, 0, 0,
				clearWidth, clearHeight);
		int[] gray = new int[256];
		// step i
		for (int i = 0; i < clearHeight; i++) {
			for (int j = 0; j < clearWidth; j++) {
				// Alpha is dropped and red, green and blue are weighted. The weights sum to 2^20,
				// so the shift by 20 gives a gray level of 0..255 that indexes gray.
				pixels[i * clearWidth + j] = pixels[i * clearWidth + j]
						& 0xffffff;
				pixels[i * clearWidth + j] = ((pixels[i * clearWidth + j] >> 16 & 0xff) * 313524
						+ (pixels[i * clearWidth + j] >> 8 & 0xff) * 615514 + (pixels[i
						* clearWidth + j] & 0xff)
						* 119538) >> 20;
			}
		}

		if (bgColor == 255) {
			// step ii
			int size = 0;
			// Only the first tenth of the pixels, the upper rows, is sampled, and only rows within
			// some rectList top..bottom range count.
			int picSize = clearWidth * clearHeight / 10;
			for (int k = 0; k < picSize; k++) {
				boolean flag = false;
				for (int i = 0; i < rectList.size(); i++) {
					if ((k / clearWidth) >= rectList.get(i).top
							&& (k / clearWidth) <= rectList.get(i).bottom) {
						flag = true;
						break;
					}
				}

				if (flag == true) {
					gray[pixels[k]]++;
					size++;
				}
			}

			// step iii
			for (int i = 255; i > 0; i--) {
				if (size == 0) {
					bgColor = 255;
				} else {
					if (gray[i] * 10 / size >= 5) {
						bgColor = i;
						break;
					}
				}
			}

		}

		Logger.error("bgColor=" + bgColor);
		System.gc();
		// fnlPixels keeps the original colors; only pixels matching bgColor have their alpha
		// cleared there, and fnlPixels is what gets stored.
		for (int i = 0; i < clearHeight; i++) {
			for (int j = 0; j < clearWidth; j++) {
				if (pixels[i * clearWidth + j] != bgColor) {
					pixels[i * clearWidth + j] = pixels[i * clearWidth + j]
							| 0xff000000;
				} else {
					fnlPixels[i * clearWidth + j] = fnlPixels[i * clearWidth
							+ j] & 0xffffff;
				}
			}
		}

		tempBitmaps[imageIndex].setPixels(fnlPixels, 0, clearWidth, 0, 0,
				clearWidth, clearHeight);
	}

	/**
	 * New order is old slots 2, 0, 1.
	 */
	public void rotateBitmapsForward() {
		Bitmap first = tempBitmaps[0];
		tempBitmaps[0] = tempBitmaps[2];
		tempBitmaps[2] = first;

		first = tempBitmaps[1];
		tempBitmaps[1] = tempBitmaps[2];
		tempBitmaps[2] = first;
	}

	/**
	 * New order is old slots 1, 2, 0.
	 */
	public void rotateBitmapsBackward() {
		Bitmap first = tempBitmaps[0];
		tempBitmaps[0] = tempBitmaps[2];
		tempBitmaps[2] = first;

		first = tempBitmaps[0];
		tempBitmaps[0] = tempBitmaps[1];
		tempBitmaps[1] = first;
	}

	@Override
	public void setBackground(Drawable d) {
		this.background = d;
	}

	@Override
	public void onDraw(Canvas canvas) {

		System.gc();

		// A null or empty path paints VipImage.colorMode; otherwise the asset is decoded once and
		// cached in background until reset or cleared.
		if (VipImage.backgroundPath == null || VipImage.backgroundPath.equals("")) {
			canvas.drawColor(VipImage.colorMode);
		} else {
			if (background == null) {
				InputStream is = null;
				try {
					is = getContext().getAssets().open(VipImage.backgroundPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				background = Drawable.createFromStream(is, "bg.jpg");
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (background != null) {
					background.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					background.draw(canvas);
				}
			} else {
				background.setBounds(0, 0, canvas.getWidth(),
						canvas.getHeight());
				background.draw(canvas);
			}
		}
		if (tempBitmaps != null && tempBitmaps.length == 3) {
			canvas.drawBitmap(tempBitmaps[0], 0, drawOffset, paint);
			canvas.drawBitmap(tempBitmaps[1], 0, drawOffset + screenHeight,
					paint);
			canvas.drawBitmap(tempBitmaps[2], 0, drawOffset + 2 * screenHeight,
					paint);
		}
	}

	public void setHintHandler(Handler handler) {
		hintHandler = handler;
	}
}

/*
 * Draws one shelf cover in layers: the cover image when coverShow is set, then the title unless
 * folderStyle is on, then a download bar while progress is 0 to 99, then a dark mask while
 * dragging or pressed. Each setter that changes what is drawn stores the flag and calls
 * invalidate, so onDraw repaints from the current fields. onTouchEvent turns the pressed mask on
 * for down and move and off for any other action, then passes the event on to ImageView.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 书架上的书籍封面：默认封面上绘制书名，文件夹样式，下载进度条，拖动时的高亮与按下效果
 */
public class BookShelfImageView extends ImageView {
	/**
	 * Translucent black mask laid over the whole cover, shared by the drag highlight and the press
	 * feedback.
	 */
	private static final int EFFECT_COLOR = 0x55000000;
	/**
	 * Track color of the download bar, drawn first under the fill.
	 */
	private static final int PROGRESS_BG_COLOR = 0x99000000;
	private static final int PROGRESS_COLOR = 0xFF3DA0E8;

	private String text;
	private String filePath;
	private boolean textShow = true;
	private boolean coverShow = true;
	private boolean folder = false;
	/**
	 * Only this flag, not folder, hides the title in onDraw; setFolderStyle(true) also sets
	 * folder, but setFolder(false) leaves it as it is.
	 */
	private boolean folderStyle = false;
	private boolean effect = false;
	private boolean touchEffectEnable = true;
	/**
	 * Set and cleared by onTouchEvent, and cleared by setTouchEffectEnable(false).
	 */
	private boolean pressedEffect = false;
	/** -1 表示不是下载中的书籍，0~99 显示进度 */
	private int downloadProgress = -1;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookShelfImageView(Context context) {
		super(context);
		init();
	}

	public BookShelfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setColor(Color.WHITE);
		// 13 is scaled by screen density, so density 2 gives a 26 px title.
		textPaint.setTextSize(getResources().getDisplayMetrics().density * 13);
		// FIT_XY stretches any cover to the full view size, whatever its aspect ratio.
		setScaleType(ScaleType.FIT_XY);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 是否在封面上绘制书名（默认封面时需要）
	 */
	public void setTextShow(boolean show) {
		textShow = show;
		invalidate();
	}

	/**
	 * false 时不绘制封面图片
	 */
	public void setCoverShow(boolean show) {
		coverShow = show;
		invalidate();
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
		invalidate();
	}

	public boolean isFolder() {
		return folder;
	}

	/**
	 * 标记为文件夹：文件夹样式，不绘制书名
	 */
	public void markAsFolder() {
		folder = true;
		folderStyle = true;
		// Folders never draw the title, even if setTextShow(true) is called later, because onDraw
		// also checks folderStyle.
		textShow = false;
		invalidate();
	}

	public void setFolderStyle(boolean folderStyle) {
		this.folderStyle = folderStyle;
		if (folderStyle) {
			folder = true;
		}
		invalidate();
	}

	/**
	 * 拖动中的封面显示高亮遮罩
	 */
	public void setEffect(boolean effect) {
		this.effect = effect;
		invalidate();
	}

	public void setTouchEffectEnable(boolean enable) {
		touchEffectEnable = enable;
		if (!enable) {
			pressedEffect = false;
		}
	}

	/**
	 * 显示默认封面（书名另行绘制在上面）
	 */
	public void setDefaultCoverDrawable(Drawable drawable) {
		setImageDrawable(drawable);
		// Turns coverShow back on so super.onDraw paints this drawable under the title.
		coverShow = true;
	}

	public void setDownloadProgress(int progress) {
		downloadProgress = progress;
		invalidate();
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEffectEnable) {
			// ACTION_MASK strips the pointer index bits, so multi-touch events compare as their
			// base action.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// UP, CANCEL and pointer events all count as released; invalidate runs only when the
			// state flips.
			boolean pressed = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
			if (pressed != pressedEffect) {
				pressedEffect = pressed;
				invalidate();
			}
		}
		// The event still goes to ImageView, so click and long-click handling are unaffected by
		// the mask.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (coverShow) {
			// With coverShow false only the overlays are drawn, over whatever the background
			// shows.
			super.onDraw(canvas);
		}
		int width = getWidth();
		int height = getHeight();
		if (textShow && !folderStyle && !TextUtils.isEmpty(text) && width > 0) {
			// Example: width 120 gives padding 15 and a 90 px wrap width, so the title is centered
			// between x 15 and 105, starting at height/5.
			int padding = width / 8;
			int textWidth = Math.max(1, width - padding * 2);
			StaticLayout layout = new StaticLayout(text, textPaint, textWidth,
					Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
			// save and restore undo the translate, so the bar and the mask below use unshifted
			// coordinates.
			canvas.save();
			canvas.translate(padding, height / 5);
			layout.draw(canvas);
			canvas.restore();
		}
		// -1, 100 and above draw no bar, so a finished or non-download book shows none.
		if (downloadProgress >= 0 && downloadProgress < 100 && width > 0) {
			// Example: height 160 gives an 8 px bar from y 136 to 144; the bar is at least 4 px
			// tall on short views.
			int barHeight = Math.max(4, height / 20);
			int top = height - barHeight * 3;
			paint.setColor(PROGRESS_BG_COLOR);
			canvas.drawRect(0, top, width, top + barHeight, paint);
			paint.setColor(PROGRESS_COLOR);
			// Multiplying before dividing keeps integer precision: width 120 at 40 percent fills
			// to x 48.
			canvas.drawRect(0, top, width * downloadProgress / 100, top + barHeight, paint);
		}
		// Drawn last so the mask darkens the cover, title and bar together.
		if (effect || pressedEffect) {
			paint.setColor(EFFECT_COLOR);
			canvas.drawRect(0, 0, width, height, paint);
		}
	}
}

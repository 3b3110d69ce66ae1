package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

/**
 * Preview of the reading settings: two sample paragraphs drawn with the chosen text colour, size,
 * line and character spacing and style. Draw mode 0 paints the reading background of the
 * settings behind the text; mode 1 leaves the background to the view's own background (set with
 * setBackgroundColor / setBackgroundDrawable).
 * Optional marks show whether the scheme has a background image, a text border or a shadow.
 */
public class TextDemoPanel extends View {
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String[] paragraphs;
	private final ArrayList<String> lines = new ArrayList<String>();
	private boolean layoutDirty = true;
	private int textSize = 12 + SettingManager.DEFAULT_TEXT_SIZE_LEVEL;
	private int vSpacing = SettingManager.DEFAULT_LINE_SPACING;
	private int hSpacing;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private int drawMode;
	private boolean bgImageVisible;
	private boolean borderVisible;
	private boolean shadowVisible;
	private Drawable pageBackground;

	public TextDemoPanel(Context context) {
		super(context);
		init();
	}

	public TextDemoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextDemoPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** Loads the sample text and the current reading settings. */
	public void init() {
		if (paragraphs == null) {
			paragraphs = new String[] { getContext().getString(R.string.demo_paragraph_1),
					getContext().getString(R.string.demo_paragraph_2) };
		}
		SettingManager settings = SettingManager.getInstance();
		paint.setColor(settings.getTextColor());
		textSize = 12 + Math.max(0, settings.getTextSizeLevel());
		vSpacing = settings.getLineSpacing() < 0 ? SettingManager.DEFAULT_LINE_SPACING : settings.getLineSpacing();
		hSpacing = Math.max(0, settings.getCharSpacing());
		bold = settings.getBold() != null;
		italic = settings.getItalic() != null;
		underline = settings.getUnderline() != null;
		pageBackground = null;
		layoutDirty = true;
	}

	public void setParagraphData(String first, String second) {
		paragraphs = new String[] { first, second };
		layoutDirty = true;
	}

	/** Text colour. */
	public void setColor(int color) {
		paint.setColor(color);
	}

	/** Text size in sp. */
	public void setTextsize(int size) {
		textSize = size;
		layoutDirty = true;
	}

	/** Extra space between lines in dp. */
	public void setV_spacing(int spacing) {
		vSpacing = spacing;
		layoutDirty = true;
	}

	/** Extra space between characters in dp. */
	public void setH_spacing(int spacing) {
		hSpacing = spacing;
		layoutDirty = true;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		layoutDirty = true;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
		layoutDirty = true;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public void setBgImageVisible(boolean visible) {
		bgImageVisible = visible;
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	/** Drops the background so the next colour or drawable replaces it. */
	public void resetBackground() {
		setBackgroundDrawable(null);
		pageBackground = null;
	}

	/** Lays the text out again with the current values. */
	public void refresh() {
		layoutDirty = true;
	}

	public void refreshLayout() {
		layoutDirty = true;
		// the background follows a newly chosen scheme too
		pageBackground = null;
		requestLayout();
	}

	/** Frees the background and the text so the panel can be dropped. */
	public void release() {
		setBackgroundDrawable(null);
		pageBackground = null;
		lines.clear();
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void applyPaint() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				getResources().getDisplayMetrics()));
		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		paint.setTypeface(Typeface.defaultFromStyle(style));
		paint.setFakeBoldText(bold);
		paint.setTextSkewX(italic ? -0.25f : 0f);
		paint.setUnderlineText(underline);
		paint.setShadowLayer(shadowVisible ? 2f : 0f, 1f, 1f, shadowVisible ? Color.GRAY : 0);
	}

	/** Breaks the paragraphs into lines that fit the width, character by character. */
	private void layoutLines(int width) {
		lines.clear();
		if (paragraphs == null || width <= 0) {
			return;
		}
		float gap = dp(hSpacing);
		for (String p : paragraphs) {
			if (p == null) {
				continue;
			}
			String text = "\u3000\u3000" + p.trim();
			StringBuilder line = new StringBuilder();
			float lineWidth = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				float w = paint.measureText(String.valueOf(c)) + gap;
				if (lineWidth + w > width && line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
					lineWidth = 0;
				}
				line.append(c);
				lineWidth += w;
			}
			if (line.length() > 0) {
				lines.add(line.toString());
			}
		}
		layoutDirty = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawMode == 0 && getBackground() == null) {
			if (pageBackground == null) {
				pageBackground = SettingManager.getInstance().loadSkinDrawable(null);
			}
			pageBackground.setBounds(0, 0, getWidth(), getHeight());
			pageBackground.draw(canvas);
		}
		applyPaint();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (layoutDirty) {
			layoutLines(width);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent + dp(vSpacing);
		float gap = dp(hSpacing);
		float y = getPaddingTop() - fm.ascent;
		for (String line : lines) {
			if (y + fm.ascent > getHeight()) {
				break;
			}
			float x = getPaddingLeft();
			if (gap == 0) {
				canvas.drawText(line, x, y, paint);
			} else {
				for (int i = 0; i < line.length(); i++) {
					String ch = String.valueOf(line.charAt(i));
					canvas.drawText(ch, x, y, paint);
					x += paint.measureText(ch) + gap;
				}
			}
			y += lineHeight;
		}
		if (borderVisible) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setColor(paint.getColor());
			border.setStrokeWidth(dp(1));
			canvas.drawRect(dp(1), dp(1), getWidth() - dp(1), getHeight() - dp(1), border);
		}
		if (bgImageVisible) {
			Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
			mark.setColor(paint.getColor());
			mark.setAlpha(0x60);
			float r = dp(4);
			canvas.drawCircle(getWidth() - r * 2, r * 2, r, mark);
		}
	}
}

package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.readfile.SentenceBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of laid-out text: the display lines with their baselines, where the page starts and
 * ends in the file, and once rendered a bitmap of the whole page (background and text).
 */
public class TextPage implements PageContent {

	/**
	 * One display line: its text, baseline, the file offset of its paragraph and its first
	 * character in the paragraph.
	 */
	public static class Line {
		public final String text;
		public final int baseline;
		public final long paragraph;
		public final int charStart;
		public final String highlight;

		Line(String text, int baseline, long paragraph, int charStart, String highlight) {
			this.text = text;
			this.baseline = baseline;
			this.paragraph = paragraph;
			this.charStart = charStart;
			this.highlight = highlight;
		}
	}

	/**
	 * Extra space between lines in pixels, set by the page view from the settings.
	 */
	private static int lineSpacing = 0;

	private final int width;
	private final int height;
	private final Paint paint;
	private final ArrayList<Line> lines = new ArrayList<Line>();
	private final ArrayList<SentenceBounds> paragraphs = new ArrayList<SentenceBounds>();
	private long startLocation = -1;
	private int startLine = 0;
	private long endLocation = 0;
	private int endLine = 0;
	private boolean lastPage = false;
	private Bitmap bitmap;

	public TextPage(int width, Paint paint, int height) {
		this.width = width;
		this.paint = paint;
		this.height = height;
	}

	public static void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	public static int getLineHeight(Paint paint) {
		return (int) (paint.getFontSpacing() + 0.5f) + lineSpacing;
	}

	/**
	 * Lays out the lines of sb from its first line on, below y. When the page fills up the
	 * paragraph's break line is set to the first line left over and the page height is
	 * returned; otherwise the break line is cleared and the y below the last line is returned.
	 */
	public int layoutParagraph(SentenceBounds sb, int y, Paint paint) {
		Paint p = paint != null ? paint : this.paint;
		int lineHeight = getLineHeight(p);
		int descent = (int) (p.descent() + 0.5f);
		int first = sb.getFirstLine();
		if (lines.isEmpty()) {
			startLocation = sb.getStartPosition();
			startLine = first;
		}
		for (int i = first; i < sb.getLineCount(); i++) {
			if (y + lineHeight > height) {
				sb.setBreakLine(i);
				endLocation = sb.getStartPosition();
				endLine = i;
				return height;
			}
			y += lineHeight;
			lines.add(new Line(sb.getLine(i), y - descent, sb.getStartPosition(), sb.getLineStart(i), sb.getHighlight()));
		}
		sb.setBreakLine(-1);
		endLocation = sb.getEndPosition();
		endLine = 0;
		return y;
	}

	public void addParagraph(SentenceBounds sb) {
		paragraphs.add(sb);
	}

	public List<SentenceBounds> getParagraphs() {
		return paragraphs;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setStartLocation(long location) {
		this.startLocation = location;
	}

	public long getStartLocation() {
		return startLocation < 0 ? 0 : startLocation;
	}

	public int getStartLine() {
		return startLine;
	}

	public long getEndLocation() {
		return endLocation;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The text of the page, one display line after the other.
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		long paragraph = -1;
		for (Line line : lines) {
			if (paragraph != -1 && line.paragraph != paragraph) {
				sb.append('\n');
			}
			sb.append(line.text);
			paragraph = line.paragraph;
		}
		return sb.toString();
	}

	/**
	 * Paints the page into its bitmap: the background (bitmap or colour) and the lines.
	 */
	public synchronized void render(Bitmap background, int backgroundColor, Paint textPaint, Paint highlightPaint, float left) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				bitmap = null;
				return;
			}
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, width, height), null);
		}
		drawLines(canvas, left, 0, textPaint, highlightPaint);
	}

	private void drawLines(Canvas canvas, float x, float y, Paint textPaint, Paint highlightPaint) {
		Paint p = textPaint != null ? textPaint : paint;
		for (Line line : lines) {
			if (highlightPaint != null && line.highlight != null && line.highlight.length() > 0) {
				int from = line.text.indexOf(line.highlight);
				while (from >= 0) {
					float hx = x + p.measureText(line.text, 0, from);
					float hw = p.measureText(line.highlight);
					canvas.drawRect(hx, y + line.baseline + p.ascent(), hx + hw, y + line.baseline + p.descent(), highlightPaint);
					from = line.text.indexOf(line.highlight, from + line.highlight.length());
				}
			}
			canvas.drawText(line.text, x, y + line.baseline, p);
		}
	}

	public boolean isReady() {
		return bitmap != null && !bitmap.isRecycled();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Draws the rendered page at x, y; before rendering, only the lines are drawn.
	 */
	public synchronized void draw(Canvas canvas, float x, float y, Paint paint) {
		if (isReady()) {
			canvas.drawBitmap(bitmap, x, y, paint);
		} else {
			drawLines(canvas, x + TextDraw.leftMargin, y, this.paint, null);
		}
	}

	@Override
	public void drawPage(Canvas canvas, int y, Paint paint) {
		drawLines(canvas, TextDraw.leftMargin, y, paint, null);
	}

	@Override
	public void drawScroll(Canvas canvas, float x, float y, Paint paint) {
		drawLines(canvas, x, y, paint, null);
	}

	public synchronized void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}

package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;

import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.setting.SettingManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One paragraph of a text file (one line of the file), broken into display lines of at most the
 * paragraph width. Line breaking measures with the paint given to setMeasurePaint, the content
 * paint of the page view. breakLine is the first line not yet laid out when a page filled up
 * inside the paragraph (-1 when none); the next page resumes there.
 */
public class SentenceBounds {

	private static Paint measurePaint = new Paint();

	private String text;
	private long startPosition;
	private long endPosition;
	/**
	 * Start character of each display line, plus the text length at the end.
	 */
	private int[] lineStarts;
	private int breakLine = -1;
	private int firstLine = 0;
	private boolean complete;
	private String highlight;

	public static void setMeasurePaint(Paint paint) {
		if (paint != null) {
			measurePaint = paint;
		}
	}

	private SentenceBounds() {
	}

	public SentenceBounds(SentenceBounds other) {
		this.text = other.text;
		this.startPosition = other.startPosition;
		this.endPosition = other.endPosition;
		this.lineStarts = other.lineStarts;
		this.breakLine = other.breakLine;
		this.firstLine = other.firstLine;
		this.complete = other.complete;
		this.highlight = other.highlight;
	}

	/**
	 * Reads the paragraph at pos and breaks it into lines of the given width. Returns null at the
	 * end of the file. from and limit are kept for the callers' form: from is the character the
	 * previous paragraph ended at, and a limit of -1 means no limit.
	 */
	public static SentenceBounds read(ChapterLoader reader, int width, SettingManager setting, long pos,
			String charset, int from, long limit) throws IOException {
		if (reader == null) {
			return null;
		}
		reader.seek(pos);
		long start = reader.getOffset();
		String line = reader.readParagraph();
		if (line == null) {
			return null;
		}
		if (limit >= 0 && start >= limit) {
			return null;
		}
		SentenceBounds sb = new SentenceBounds();
		sb.startPosition = start;
		sb.endPosition = reader.getOffset();
		// the end of the file ends the last paragraph as a line break does: none is cut off
		sb.complete = true;
		sb.text = trimLineEnd(line);
		// the paint's letter spacing is counted by breakText itself
		sb.lineStarts = breakLines(sb.text, width, 0);
		return sb;
	}

	/**
	 * A paragraph made from a string, as for the title of a book.
	 */
	public static SentenceBounds fromText(String text, int width) {
		SentenceBounds sb = new SentenceBounds();
		sb.text = text == null ? "" : trimLineEnd(text);
		sb.complete = true;
		sb.lineStarts = breakLines(sb.text, width, 0);
		return sb;
	}

	private static String trimLineEnd(String line) {
		int end = line.length();
		// The line reader hands the line break back as a space.
		while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r' || line.charAt(end - 1) == ' ')) {
			end--;
		}
		return line.substring(0, end);
	}

	private static int[] breakLines(String text, int width, int charSpacing) {
		ArrayList<Integer> starts = new ArrayList<Integer>();
		int len = text.length();
		int pos = 0;
		starts.add(0);
		if (width <= 0) {
			width = 1;
		}
		while (pos < len) {
			int count = measurePaint.breakText(text, pos, len, true, width, null);
			if (charSpacing > 0 && count > 0) {
				// Character spacing takes room of its own: drop characters until the line fits.
				while (count > 1 && measurePaint.measureText(text, pos, pos + count) + charSpacing * (count - 1) > width) {
					count--;
				}
			}
			if (count <= 0) {
				count = 1;
			}
			pos += count;
			if (pos < len) {
				starts.add(pos);
			}
		}
		int[] result = new int[starts.size() + 1];
		for (int i = 0; i < starts.size(); i++) {
			result[i] = starts.get(i);
		}
		result[starts.size()] = len;
		return result;
	}

	/**
	 * The start and end of the sentence holding offset in content, ends included: sentences end
	 * at 。！？!?; or a line break. With forward the end is searched after offset, otherwise only
	 * the start is searched and the end is offset.
	 */
	public static int[] find(int offset, StringBuffer content, boolean forward) {
		int len = content.length();
		if (offset < 0) {
			offset = 0;
		}
		if (offset > len) {
			offset = len;
		}
		int start = offset;
		while (start > 0 && !isSentenceEnd(content.charAt(start - 1))) {
			start--;
		}
		int end = offset;
		if (forward) {
			while (end < len && !isSentenceEnd(content.charAt(end))) {
				end++;
			}
			if (end == len && len > 0) {
				end = len - 1;
			}
		}
		return new int[] { start, end };
	}

	private static boolean isSentenceEnd(char c) {
		return c == '\u3002' || c == '\uff01' || c == '\uff1f' || c == '!' || c == '?' || c == ';'
				|| c == '\uff1b' || c == '\n' || c == '\r';
	}

	public String getText() {
		return text;
	}

	public long getStartPosition() {
		return startPosition;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public int getLineCount() {
		return lineStarts.length - 1;
	}

	public String getLine(int index) {
		return text.substring(lineStarts[index], lineStarts[index + 1]);
	}

	public int getLineStart(int index) {
		return lineStarts[index];
	}

	public int getBreakLine() {
		return breakLine;
	}

	public void setBreakLine(int breakLine) {
		this.breakLine = breakLine;
	}

	/**
	 * The first line to lay out: the break line when the paragraph was cut by a page, otherwise
	 * the line skip() chose.
	 */
	public int getFirstLine() {
		return breakLine >= 0 ? breakLine : firstLine;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * The length of the paragraph text in characters.
	 */
	public int getEndOffset() {
		return text.length();
	}

	/**
	 * Starts the layout at the line holding character offset.
	 */
	public void skip(int offset) {
		int line = 0;
		while (line + 1 < getLineCount() && lineStarts[line + 1] <= offset) {
			line++;
		}
		firstLine = line;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}
}

package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.PageHistory;
import com.tormelin.bookread.text.TextPosition;
import com.tormelin.bookread.text.readfile.SentenceBounds;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.SettingManager;
import com.tormelin.speech.TextSegmenter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The page view of the text reader. It reads the chapter file paragraph by paragraph through a
 * ChapterLoader, breaks it into pages of the view size with the reading settings (text size,
 * colours, line spacing, margins), draws the shown page and turns pages on taps, swipes and keys.
 * The pages around the shown one are kept in a PageCache: page mode (setting page mode 1) keeps
 * fixed slots with the shown page in slot 2, scroll mode keeps a list.
 * Besides the pages it keeps the reader's marks: the search keyword, the read-aloud highlight,
 * selection and note state, and the positions visited (PageHistory).
 * The activity is told through handlers: drawFinishHandler gets 0 when a page is shown, 1 at the
 * end of the chapter, 2 at its start and 3 after a turn to another chapter; toolControlHandler
 * gets 0 for a tap in the middle; initFinishHandler gets 0 when the first pages are ready;
 * historyHandler gets 0 when the position changed.
 */
public class TextDraw extends View {

	public static final int LAYOUT_DEFAULT = 0;

	public static final int STATE_WAITING = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_PAGE_READY = 2;
	public static final int STATE_SCROLLING = 3;

	public static final int MSG_PAGE_SHOWN = 0;
	public static final int MSG_CHAPTER_END = 1;
	public static final int MSG_CHAPTER_START = 2;
	public static final int MSG_TURN_DONE = 3;

	/**
	 * Sent to the tool handler when a long press selected a sentence.
	 */
	public static final int MSG_TEXT_SELECTED = 109;

	public static final int TURN_NEXT = 1;
	public static final int TURN_PREVIOUS = 2;

	/**
	 * Left and right text margins in pixels, shared with the status painters.
	 */
	public static int leftMargin = 20;
	public static int rightMargin = 20;
	/**
	 * Height of the status row below the text.
	 */
	public static int detailHeight = 0;

	// ------------------------------------------------------------------ shared with the page threads
	volatile boolean isBusy = false;
	volatile boolean isJumping = false;
	volatile boolean isPageReady = false;
	volatile boolean isLastPage = false;
	volatile boolean isEndOfFile = false;
	volatile boolean pagesReady = false;
	String bookKey;
	int bookNotes;
	String bookNoteMarks;
	String bookStartInfo;
	String charset;
	Paint contentPaint;
	int drawY;
	int topMargin;
	int bottomMargin;
	int lineSpace;
	int paragraphWidth;
	int viewWidth;
	int viewHeight;
	int startOffset;
	long lastPosition;
	String highlight;
	ChapterLoader reader;
	SettingManager setting;
	PageCache pageCache = new PageCache();
	final Object pageLock = new Object();
	Handler loadingHandler;
	Handler pageHandler;
	Handler preloadHandler;

	// ------------------------------------------------------------------ book
	private final Activity activity;
	private String filePath;
	private String bookId;
	private String primevalUrl;
	private int chapterIndex;
	private String chapterName;
	private String bookFilePath;
	private String chapterTitle = "";
	private String nextChapterTitle = "";

	// ------------------------------------------------------------------ handlers of the activity
	private Handler drawFinishHandler;
	private Handler historyHandler;
	private Handler toolControlHandler;
	private Handler rollingPanelHandler;
	private Handler initFinishHandler;

	// ------------------------------------------------------------------ state
	private int state = STATE_WAITING;
	private boolean opened = false;
	private volatile PageLoadThread loadThread;
	private boolean loading = false;
	private boolean waiting = false;
	private boolean emptyView = false;
	private boolean textLoaded = false;
	private boolean touchEnabled = true;
	private boolean menuShow = false;
	private boolean searchPanelShow = false;
	private boolean popWndShowing = false;
	private boolean showNote = false;
	private boolean noting = false;
	private boolean headEndShow = false;
	private boolean listenSettingShow = false;
	private boolean playBookMode = false;
	private boolean lastChapter = true;
	private boolean autoScroll = false;
	private boolean rollingPanelVisible = false;
	private boolean keyWordRequest = false;
	private boolean scaleMode = false;
	private boolean scaling = false;
	private boolean animating = false;
	private boolean dragging = false;
	private boolean multiTouch = false;
	private boolean flinging = false;
	private boolean longPressing = false;
	private boolean turningPage = false;
	private boolean selectionMode = false;
	private boolean selectionCursorShown = false;
	private boolean percentInvalid = false;
	private boolean initNotified = false;
	private long actualOffset = 0;
	private int scrollOffset = 0;
	private Matrix scaleMatrix;
	private String keywords;
	/**
	 * The sentence read aloud: the file location of its paragraph and its characters in the
	 * paragraph; playFillEnd is where the text last handed to the read-aloud reader ends.
	 */
	private long playParagraph = -1;
	private int playCharStart = -1;
	private int playCharEnd = -1;
	private long playFillEnd = -1;
	private int selectionStart = -1;
	private int selectionEnd = -1;
	/**
	 * The selection is characters selectionStart to selectionEnd of the paragraph at file location
	 * selectionParagraph; notes holds the notes and highlights of the chapter as {paragraph, start, end}.
	 */
	private long selectionParagraph = -1;
	private String selectionText;
	private volatile java.util.List<long[]> notes = new java.util.ArrayList<long[]>();
	private final Paint notePaint = new Paint();
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (!dragging && selectAt(touchDownX, touchDownY)) {
				longPressing = true;
				performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
				if (toolControlHandler != null) {
					toolControlHandler.sendEmptyMessage(MSG_TEXT_SELECTED);
				}
			}
		}
	};
	private final PageHistory pageHistory = new PageHistory();
	private final PageAnimator pageAnimator = new PageAnimator();
	private final PageScroller pageScroller = new PageScroller();
	private final Paint highlightPaint = new Paint();
	private float touchDownX;
	private float touchDownY;

	/**
	 * Page turns running in the page view; stop() ends the one running.
	 */
	public class PageAnimator {
		public void stop() {
			animating = false;
			turningPage = false;
			clearAnimation();
			postInvalidate();
		}

		public boolean isRunning() {
			return animating;
		}
	}

	/**
	 * Scrolling of the scroll mode; abort() stops a fling.
	 */
	public class PageScroller {
		public void abort() {
			flinging = false;
			dragging = false;
		}
	}

	public TextDraw(Activity activity, ChapterLoader reader, String filePath, String bookId, String primevalUrl,
			int chapterIndex, String chapterName, String bookFilePath, int viewWidth, int viewHeight) {
		super(activity);
		this.activity = activity;
		this.reader = reader;
		this.filePath = filePath;
		this.bookId = bookId;
		this.primevalUrl = primevalUrl;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.bookFilePath = bookFilePath;
		this.bookKey = filePath;
		this.bookNotes = chapterIndex;
		this.bookNoteMarks = chapterName;
		this.setting = SettingManager.getInstance();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		Looper looper = Looper.getMainLooper();
		loadingHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
		};
		pageHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				onPagesReady();
			}
		};
		preloadHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				preload(3);
			}
		};
		highlightPaint.setColor(0x6633B5E5);
		notePaint.setColor(com.tormelin.ApplicationInit.getNoteColors()[0]);
		setFocusable(true);
		applySettings();
	}

	// ================================================================== settings and layout

	/**
	 * Takes the reading settings: text paint, margins, line spacing, and the size of the text area.
	 */
	public void applySettings() {
		// the page thread lays out and draws with the paints swapped here
		awaitPageThread();
		float density = getResources().getDisplayMetrics().density;
		contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		contentPaint.setColor(setting.getTextColor());
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 + setting.getTextSizeLevel(),
				getResources().getDisplayMetrics());
		contentPaint.setTextSize(size);
		contentPaint.setLetterSpacing(Math.max(0, setting.getCharSpacing()) * density / size);
		contentPaint.setTypeface(com.tormelin.setting.color.TypefaceManager.getTypeface(setting.getFontName()));
		contentPaint.setFakeBoldText("1".equals(setting.getBold()) || "true".equals(setting.getBold()));
		contentPaint.setUnderlineText("1".equals(setting.getUnderline()) || "true".equals(setting.getUnderline()));
		contentPaint.setTextSkewX(setting.getItalic() != null ? -0.25f : 0f);
		leftMargin = (int) (setting.getMarginLeft() * density + 0.5f);
		if (leftMargin <= 0) {
			leftMargin = (int) (16 * density + 0.5f);
		}
		rightMargin = leftMargin;
		topMargin = (int) (setting.getPaddingTop() * density + 0.5f);
		bottomMargin = (int) (setting.getPaddingBottom() * density + 0.5f);
		lineSpace = (int) (setting.getLineSpacing() * density + 0.5f);
		detailHeight = ReadStatusPainter.getDetailHeight();
		TextPage.setLineSpacing(lineSpace);
		SentenceBounds.setMeasurePaint(contentPaint);
		updateTextArea();
		// the settings as they are now are taken up: none changed before waits for a relayout on resume
		setting.setSettingChanged(false);
	}

	private void updateTextArea() {
		int w = getWidth() > 0 ? getWidth() : viewWidth;
		int h = getHeight() > 0 ? getHeight() : viewHeight;
		if (w > 0) {
			viewWidth = w;
		}
		if (h > 0) {
			viewHeight = h;
		}
		paragraphWidth = Math.max(1, viewWidth - leftMargin - rightMargin);
	}

	public Paint getDrawPaint() {
		return contentPaint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			updateTextArea();
			if (reader != null && opened) {
				relayout();
			}
		}
	}

	/**
	 * Lays the pages out again at the shown position, as after a change of settings.
	 */
	public void relayout() {
		// a page thread still laying out turns its pages before it ends: its opened location is
		// lastPosition again only once it has ended
		awaitPageThread();
		TextPage page = loading ? null : getCurrentPage();
		long location = page != null ? page.getStartLocation() : lastPosition;
		int line = page != null ? page.getStartLine() : 0;
		PanelCache.clear();
		if (reader != null) {
			openAt(location, line);
		}
	}

	public void reload() {
		applySettings();
		relayout();
	}

	public void refreshColors() {
		if (contentPaint != null) {
			contentPaint.setColor(setting.getTextColor());
		}
		recycleBitmaps();
		PanelCache.clear();
		repaintPage();
	}

	// ================================================================== opening

	private boolean ensureReader() throws FileNotFoundException {
		if (reader != null) {
			return true;
		}
		if (filePath == null) {
			return false;
		}
		try {
			reader = new ChapterLoader(filePath);
			charset = reader.getCharset();
			return true;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * Opens the chapter at a file location; the page starts at line sectOffset of the paragraph
	 * there. A location below 0 (the next chapter, jump state -1) opens at the start.
	 */
	public void loadAt(long location, int sectOffset, int actualOffset)
			throws FileNotFoundException, UnsupportedEncodingException {
		this.actualOffset = actualOffset;
		// a reload behind the waiting spinner (changed settings) reports its first page again, which closes the spinner
		if (waiting) {
			initNotified = false;
		}
		if (!ensureReader()) {
			state = STATE_WAITING;
			return;
		}
		textLoaded = true;
		state = STATE_LOADED;
		// the page is laid out and drawn here: it takes the settings now, not from an applySettings after the call
		applySettings();
		PanelCache.clear();
		openAt(Math.max(0, location), sectOffset);
	}

	public void loadNextAt(long location, int sectOffset, int actualOffset)
			throws FileNotFoundException, UnsupportedEncodingException {
		loadAt(location, sectOffset, actualOffset);
	}

	/**
	 * Moves to a location of the open chapter. With record the old position is kept in the page
	 * history.
	 */
	public void setOffset(long location, int sectOffset, boolean record, boolean keepWaiting) {
		// a jump behind the waiting spinner reports its first page again, which closes the spinner
		if (waiting) {
			initNotified = false;
		}
		if (record) {
			recordPosition();
		}
		try {
			if (!ensureReader()) {
				return;
			}
		} catch (FileNotFoundException e) {
			Logger.error(e);
			return;
		}
		// A location inside a paragraph (a jump to a percent) moves back to the paragraph's start.
		if (sectOffset == 0 && location > 0) {
			try {
				location = reader.findPreviousParagraph(location + 1);
			} catch (IOException e) {
				Logger.error(e);
			}
		}
		openAt(location, sectOffset);
		if (!keepWaiting) {
			waiting = false;
		}
	}

	public void jumpTo(long location, int sectOffset, int actualOffset)
			throws FileNotFoundException, UnsupportedEncodingException {
		this.actualOffset = actualOffset;
		setOffset(location, sectOffset, true, false);
	}

	/**
	 * Scroll mode: moves the text by a pixel offset.
	 */
	public void scrollToOffset(float offset) {
		setScrollOffset((int) offset);
	}

	/**
	 * Switches to another chapter file; the new chapter is shown by the next loadNextAt.
	 */
	public void setNextChaptLoad(ChapterLoader reader, String filePath, String primevalUrl, int chapterIndex,
			String chapterName) {
		this.primevalUrl = primevalUrl;
		setChangeTONextChaptLoad(reader, filePath, chapterIndex, chapterName);
	}

	public void setChangeTONextChaptLoad(ChapterLoader reader, String filePath, int chapterIndex, String chapterName) {
		if (this.reader != null && this.reader != reader) {
			this.reader.close();
		}
		this.reader = reader;
		this.filePath = filePath;
		this.bookKey = filePath;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.bookNotes = chapterIndex;
		this.bookNoteMarks = chapterName;
		pageCache.clear();
		PanelCache.clear();
		opened = false;
		isEndOfFile = false;
		isLastPage = false;
	}

	/**
	 * Lays out the pages at location, the shown one starting at the given line of the
	 * paragraph there. From the start of a paragraph the page thread lays out the first pages in
	 * the background; inside a paragraph the page is laid out at once.
	 */
	private void openAt(long location, int line) {
		if (reader == null) {
			return;
		}
		// A page thread still laying out the old position would skip the new one (it sees isBusy)
		// and then fill the cleared cache with stale pages: let it finish first.
		awaitPageThread();
		// its pages are dropped below: its "pages ready" must not end the loading of the run started here
		pageHandler.removeMessages(0);
		synchronized (pageLock) {
			// The page shown, opened again (a change of settings, a pinch), starts at the line now
			// holding its first character: at another text size its line number is other text.
			TextPage shown = getCurrentPage();
			if (line > 0 && shown != null && shown.getStartLocation() == location && shown.getStartLine() == line
					&& !shown.getLines().isEmpty()) {
				try {
					SentenceBounds sb = SentenceBounds.read(reader, paragraphWidth, setting, location, charset, 0, -1L);
					if (sb != null) {
						sb.skip(shown.getLines().get(0).charStart);
						line = sb.getFirstLine();
					}
				} catch (IOException e) {
					Logger.error(e);
				}
			}
			pageCache.clear();
			isEndOfFile = false;
			isLastPage = false;
			pagesReady = false;
			isPageReady = false;
			lastPosition = location;
			try {
				reader.seek(location);
			} catch (IOException e) {
				Logger.error(e);
			}
			startOffset = 0;
			if (line > 0) {
				TextPage page = layoutPage(location, line);
				putCurrent(page);
				opened = true;
				onPagesReady();
				return;
			}
		}
		loading = true;
		opened = true;
		loadThread = new PageLoadThread(this);
		loadThread.start();
	}

	private void awaitPageThread() {
		PageLoadThread running = loadThread;
		if (running != null && running.isAlive() && running != Thread.currentThread()) {
			try {
				running.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void putCurrent(TextPage page) {
		if (isPageMode()) {
			pageCache.put(page, PageCache.SLOT_CURRENT);
		} else {
			pageCache.add(page);
		}
	}

	/**
	 * Sets up a fresh layout run of the page thread.
	 */
	void preparePages() {
		drawY = topMargin;
		updateTextArea();
	}

	/**
	 * Lays the title of the book at the top of its first page; returns the y below it.
	 */
	int layoutBookStart(TextPage page, ChapterLoader reader, String info) {
		int y = drawY;
		if (info != null && info.length() > 0) {
			y = page.layoutParagraph(SentenceBounds.fromText(info, paragraphWidth), y, contentPaint);
		}
		return y;
	}

	private void onPagesReady() {
		loading = false;
		pagesReady = true;
		isPageReady = true;
		state = STATE_PAGE_READY;
		TextPage page = getCurrentPage();
		if (page != null) {
			renderTextPage(page);
			isLastPage = page.isLastPage() || page.getEndLocation() >= getLength();
		}
		invalidate();
		notifyPageShown();
		if (!initNotified && initFinishHandler != null) {
			initNotified = true;
			initFinishHandler.sendEmptyMessage(0);
		}
	}

	private void notifyPageShown() {
		if (drawFinishHandler != null) {
			drawFinishHandler.sendEmptyMessage(MSG_PAGE_SHOWN);
		}
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	// ================================================================== layout of single pages

	int contentBottom() {
		return Math.max(topMargin + 1, viewHeight - bottomMargin - detailHeight);
	}

	/**
	 * Lays out the page that starts at line of the paragraph at location.
	 */
	TextPage layoutPage(long location, int line) {
		if (setting.isPanelCacheEnabled()) {
			TextPage cached = PanelCache.get(filePath, location, line);
			if (cached != null) {
				return cached;
			}
		}
		TextPage page = new TextPage(viewWidth, contentPaint, contentBottom());
		page.setStartLocation(location);
		int y = topMargin;
		long pos = location;
		boolean first = true;
		try {
			while (true) {
				SentenceBounds sb = SentenceBounds.read(reader, paragraphWidth, setting, pos, charset, 0, -1L);
				if (sb == null) {
					page.setLastPage(true);
					isEndOfFile = true;
					break;
				}
				if (first && line > 0) {
					sb.setBreakLine(Math.min(line, Math.max(0, sb.getLineCount() - 1)));
				}
				first = false;
				if (highlight != null) {
					sb.setHighlight(highlight);
				}
				y = page.layoutParagraph(sb, y, contentPaint);
				page.addParagraph(new SentenceBounds(sb));
				if (sb.getBreakLine() >= 0) {
					break;
				}
				pos = sb.getEndPosition();
				if (y >= contentBottom()) {
					break;
				}
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		if (!page.isLastPage() && page.getEndLocation() >= getLength() && page.getEndLine() == 0) {
			page.setLastPage(true);
		}
		if (setting.isPanelCacheEnabled()) {
			PanelCache.put(filePath, location, line, page);
		}
		return page;
	}

	/**
	 * Lays out the page that ends just before line of the paragraph at location, or null at the
	 * start of the file.
	 */
	TextPage layoutPageBefore(long location, int line) {
		if (reader == null || (location <= 0 && line <= 0)) {
			return null;
		}
		int available = contentBottom() - topMargin;
		int lineHeight = TextPage.getLineHeight(contentPaint);
		int maxLines = Math.max(1, available / Math.max(1, lineHeight));
		long startLocation = location;
		int startLine = line;
		int count = 0;
		try {
			// Lines of the paragraph the page ends in come first, then whole paragraphs before it.
			if (line > 0) {
				int take = Math.min(line, maxLines);
				startLine = line - take;
				count = take;
			}
			long pos = location;
			while (count < maxLines && pos > 0) {
				long prev = reader.findPreviousParagraph(pos);
				if (prev >= pos) {
					break;
				}
				SentenceBounds sb = SentenceBounds.read(reader, paragraphWidth, setting, prev, charset, 0, -1L);
				if (sb == null) {
					break;
				}
				int lines = Math.max(1, sb.getLineCount());
				if (count + lines > maxLines) {
					startLocation = prev;
					startLine = lines - (maxLines - count);
					count = maxLines;
					break;
				}
				count += lines;
				startLocation = prev;
				startLine = 0;
				pos = prev;
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		if (count == 0) {
			return null;
		}
		return layoutPage(startLocation, startLine);
	}

	private TextPage layoutPageAfter(TextPage page) {
		if (page == null || page.isLastPage()) {
			return null;
		}
		return layoutPage(page.getEndLocation(), page.getEndLine());
	}

	private void renderTextPage(TextPage page) {
		if (page == null || page.isReady()) {
			return;
		}
		Bitmap background = PageBackground.getInstance().getBitmap();
		page.render(background, setting.getBackgroundColor(), contentPaint, highlightPaint, leftMargin);
	}

	/**
	 * Renders the page in slot; an empty slot before the shown page gets the page before its
	 * neighbour laid out first.
	 */
	void renderPage(int slot) {
		if (!isPageMode()) {
			renderTextPage(pageCache.getCurrentListPage());
			return;
		}
		TextPage page = pageCache.get(slot);
		if (page == null && slot < PageCache.SLOT_CURRENT) {
			TextPage after = pageCache.get(slot + 1);
			if (after != null) {
				page = layoutPageBefore(after.getStartLocation(), after.getStartLine());
				if (page != null) {
					pageCache.put(page, slot);
				}
			}
		}
		renderTextPage(page);
	}

	/**
	 * Lays the page in slot out again and renders it.
	 */
	void refreshPage(int slot) {
		TextPage page = isPageMode() ? pageCache.get(slot) : pageCache.getCurrentListPage();
		if (page == null) {
			return;
		}
		TextPage fresh = layoutPage(page.getStartLocation(), page.getStartLine());
		if (isPageMode()) {
			pageCache.put(fresh, slot);
		}
		renderTextPage(fresh);
	}

	/**
	 * Makes the page after the shown one the shown one.
	 */
	void advancePage() {
		synchronized (pageLock) {
			if (isPageMode()) {
				TextPage current = pageCache.get(PageCache.SLOT_CURRENT);
				TextPage next = pageCache.get(PageCache.SLOT_CURRENT + 1);
				if (next == null) {
					next = layoutPageAfter(current);
					if (next == null) {
						return;
					}
					pageCache.put(next, PageCache.SLOT_CURRENT + 1);
				}
				pageCache.shift(true);
			} else {
				int index = pageCache.getIndex();
				if (index + 1 >= pageCache.getListSize()) {
					TextPage next = layoutPageAfter(pageCache.getCurrentListPage());
					if (next == null) {
						return;
					}
					pageCache.add(next);
				}
				pageCache.setIndex(index + 1);
			}
			TextPage page = getCurrentPage();
			if (page != null) {
				isLastPage = page.isLastPage();
				lastPosition = page.getStartLocation();
				renderTextPage(page);
			}
		}
	}

	/**
	 * Makes the page before the shown one the shown one. In scroll mode the page thread's steps
	 * back end at the page it opened at.
	 */
	void retreatPage() {
		synchronized (pageLock) {
			if (isPageMode()) {
				TextPage current = pageCache.get(PageCache.SLOT_CURRENT);
				TextPage prev = pageCache.get(PageCache.SLOT_CURRENT - 1);
				if (prev == null && current != null) {
					prev = layoutPageBefore(current.getStartLocation(), current.getStartLine());
				}
				if (prev == null) {
					return;
				}
				pageCache.put(prev, PageCache.SLOT_CURRENT - 1);
				pageCache.shift(false);
			} else {
				int index = pageCache.getIndex();
				if (index > 0) {
					pageCache.setIndex(index - 1);
				} else if (!isBusy) {
					TextPage current = pageCache.getCurrentListPage();
					TextPage prev = current != null ? layoutPageBefore(current.getStartLocation(), current.getStartLine()) : null;
					if (prev == null) {
						return;
					}
					pageCache.insertFirst(prev);
					pageCache.setIndex(0);
				}
			}
			TextPage page = getCurrentPage();
			if (page != null) {
				isLastPage = page.isLastPage();
				lastPosition = page.getStartLocation();
				renderTextPage(page);
			}
		}
	}

	public TextPage getCurrentPage() {
		return isPageMode() ? pageCache.get(PageCache.SLOT_CURRENT) : pageCache.getCurrentListPage();
	}

	// ================================================================== turning pages

	private boolean isAtStartOfChapter() {
		TextPage page = getCurrentPage();
		return page == null || (page.getStartLocation() <= 0 && page.getStartLine() <= 0);
	}

	/**
	 * Shows the next page; at the last page the activity is asked for the next chapter.
	 */
	public boolean nextPage() throws IOException {
		if (isBusy || !opened) {
			return false;
		}
		TextPage page = getCurrentPage();
		if (page == null || page.isLastPage()) {
			if (drawFinishHandler != null) {
				drawFinishHandler.sendEmptyMessage(MSG_CHAPTER_END);
			}
			return false;
		}
		advancePage();
		invalidate();
		notifyPageShown();
		return true;
	}

	/**
	 * Shows the page before; at the first page the activity is asked for the previous chapter.
	 */
	public boolean prevPage() throws IOException {
		if (isBusy || !opened) {
			return false;
		}
		if (isAtStartOfChapter()) {
			if (drawFinishHandler != null) {
				drawFinishHandler.sendEmptyMessage(MSG_CHAPTER_START);
			}
			return false;
		}
		retreatPage();
		invalidate();
		notifyPageShown();
		return true;
	}

	/**
	 * Scroll mode: the next screen of text.
	 */
	public void scrollNext(boolean smooth) throws IOException {
		nextPage();
	}

	public void scrollPrev() throws IOException {
		prevPage();
	}

	public void turnToNextPage() {
		pageForward();
	}

	/**
	 * Turns to the next page for touches and keys; false when it did not turn.
	 */
	private boolean pageForward() {
		try {
			return nextPage();
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	private boolean pageBack() {
		try {
			return prevPage();
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * Plays the turn to the neighbouring chapter: 2 forward, 1 back. The chapter itself is
	 * opened by the activity, told by MSG_TURN_DONE with the direction in arg1.
	 */
	public void turnPage(int direction) {
		turningPage = true;
		animating = true;
		invalidate();
		turningPage = false;
		animating = false;
		if (drawFinishHandler != null) {
			drawFinishHandler.obtainMessage(MSG_TURN_DONE, direction, 0).sendToTarget();
		}
	}

	/**
	 * Puts the shown page back after a turn that did not lead anywhere.
	 */
	public void restorePage() {
		turningPage = false;
		animating = false;
		waiting = false;
		repaintPage();
	}

	/**
	 * True when the sentence read aloud starts after the shown page.
	 */
	public boolean needsPageTurn() {
		TextPage page = getCurrentPage();
		if (page == null || page.isLastPage() || playParagraph < 0) {
			return false;
		}
		if (playParagraph != page.getEndLocation()) {
			return playParagraph > page.getEndLocation();
		}
		if (page.getEndLine() == 0) {
			return true;
		}
		// The page ends inside this paragraph: turn once the sentence starts past its last line.
		int shownEnd = 0;
		for (TextPage.Line line : page.getLines()) {
			if (line.paragraph == playParagraph) {
				shownEnd = line.charStart + line.text.length();
			}
		}
		return playCharStart >= shownEnd;
	}

	/**
	 * Lays out count pages after the shown one ahead of time.
	 */
	public void preload(int count) {
		if (!opened || reader == null) {
			return;
		}
		synchronized (pageLock) {
			if (isPageMode()) {
				for (int slot = PageCache.SLOT_CURRENT + 1; slot < PageCache.SLOT_COUNT && slot <= PageCache.SLOT_CURRENT + count - 1; slot++) {
					if (pageCache.get(slot) == null) {
						TextPage next = layoutPageAfter(pageCache.get(slot - 1));
						if (next == null) {
							break;
						}
						pageCache.put(next, slot);
					}
				}
			}
		}
	}

	/**
	 * Renders the shown page again, as after a change of colours or marks.
	 */
	public void repaintPage() {
		TextPage page = getCurrentPage();
		if (page != null) {
			page.recycle();
			renderTextPage(page);
		}
		invalidate();
	}

	public void restorePage(TextPosition position) {
		if (position != null) {
			setOffset(position.getOffset(), position.getIndex(), false, false);
		}
	}

	public void drawPage(Canvas canvas) {
		if (canvas == null) {
			repaintPage();
		} else {
			onDraw(canvas);
		}
	}

	public void setPercentInvalidate() {
		percentInvalid = true;
		invalidate();
	}

	// ================================================================== drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (emptyView && !opened) {
			canvas.drawColor(setting.getBackgroundColor());
			return;
		}
		TextPage page = getCurrentPage();
		if (page == null) {
			canvas.drawColor(setting.getBackgroundColor());
			return;
		}
		if (scaleMode && scaleMatrix != null) {
			canvas.save();
			canvas.concat(scaleMatrix);
		}
		if (!page.isReady()) {
			renderTextPage(page);
		}
		page.draw(canvas, 0, 0, null);
		drawPlayHighlight(canvas, page);
		for (long[] note : notes) {
			drawSpan(canvas, page, note[0], (int) note[1], (int) note[2], notePaint, true);
		}
		if (hasSelection()) {
			drawSpan(canvas, page, selectionParagraph, selectionStart, selectionEnd, highlightPaint, false);
		}
		if (scaleMode && scaleMatrix != null) {
			canvas.restore();
		}
		percentInvalid = false;
	}

	/**
	 * Marks the sentence read aloud on the lines of page that show it.
	 */
	private void drawPlayHighlight(Canvas canvas, TextPage page) {
		if (playParagraph < 0 || playCharEnd <= playCharStart) {
			return;
		}
		drawSpan(canvas, page, playParagraph, playCharStart, playCharEnd, highlightPaint, false);
	}

	/**
	 * Marks characters start to end of the paragraph at file location paragraph on the lines of
	 * page that show them: a box behind the text, or a line under it.
	 */
	private void drawSpan(Canvas canvas, TextPage page, long paragraph, int start, int end, Paint paint,
			boolean underline) {
		for (TextPage.Line line : page.getLines()) {
			if (line.paragraph != paragraph) {
				continue;
			}
			int from = Math.max(start, line.charStart) - line.charStart;
			int to = Math.min(end, line.charStart + line.text.length()) - line.charStart;
			if (from >= to) {
				continue;
			}
			float x1 = leftMargin + contentPaint.measureText(line.text, 0, from);
			float x2 = leftMargin + contentPaint.measureText(line.text, 0, to);
			float bottom = line.baseline + contentPaint.descent();
			canvas.drawRect(x1, underline ? bottom - 3 : line.baseline + contentPaint.ascent(), x2, bottom, paint);
		}
	}

	/**
	 * Selects the sentence under x, y on the shown page; false when no text is there.
	 */
	boolean selectAt(float x, float y) {
		TextPage page = getCurrentPage();
		if (page == null) {
			return false;
		}
		for (TextPage.Line line : page.getLines()) {
			if (y > line.baseline + contentPaint.descent() || y < line.baseline + contentPaint.ascent()
					|| line.text.length() == 0) {
				continue;
			}
			for (SentenceBounds sb : page.getParagraphs()) {
				if (sb.getStartPosition() != line.paragraph) {
					continue;
				}
				int at = line.charStart
						+ Math.min(contentPaint.breakText(line.text, true, Math.max(0, x - leftMargin), null), line.text.length() - 1);
				int[] range = SentenceBounds.find(at, new StringBuffer(sb.getText()), true);
				selectionParagraph = line.paragraph;
				selectionStart = range[0];
				selectionEnd = Math.min(range[1] + 1, sb.getText().length());
				selectionText = sb.getText().substring(selectionStart, selectionEnd);
				selectionMode = true;
				invalidate();
				return hasSelection();
			}
		}
		return false;
	}

	public String getSelectedText() {
		return hasSelection() ? selectionText : null;
	}

	/**
	 * Saves the selection with the book's bookmarks as a note (an empty note marks a highlight),
	 * ends the selection and draws the note from then on.
	 */
	public boolean addNote(String note, String bookName) {
		if (!hasSelection()) {
			return false;
		}
		com.tormelin.favorite.data.BookmarkItem item = new com.tormelin.favorite.data.BookmarkItem();
		item.setAbsolutePath(filePath);
		item.setBookName(bookName);
		item.setBookId(bookId);
		item.setChapterIndex(chapterIndex);
		item.setChapterName(chapterName);
		item.setLocation(selectionParagraph);
		item.setStartOffset(selectionStart);
		item.setEndOffset(selectionEnd);
		item.setExcerpt(selectionText);
		item.setNote(note == null ? "" : note);
		item.setPercent((int) (getReadProgress() * 100));
		item.setTime(System.currentTimeMillis());
		boolean saved = com.tormelin.shelfcache.BookDataManager.getHistoryStore().addBookmark(item);
		clearNoteSelection();
		setBookNotes(chapterIndex, chapterName);
		invalidate();
		return saved;
	}

	// ================================================================== touch and keys

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			dragging = false;
			multiTouch = false;
			// while auto-scrolling a touch also shows or hides the scroll panel
			if (autoScroll && rollingPanelHandler != null) {
				rollingPanelHandler.sendMessage(rollingPanelHandler.obtainMessage(0, MotionEvent.obtain(event)));
			}
			postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_MOVE:
			// a gesture in which a second finger went down is a pinch, which the reader scales the text by, not a drag
			if (!multiTouch && (Math.abs(event.getX() - touchDownX) > 20 || Math.abs(event.getY() - touchDownY) > 20)) {
				dragging = true;
				removeCallbacks(longPress);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			// the press that selected text, a tap that drops a selection, or the end of a pinch turns no page
			if (longPressing || selectionMode || scaling) {
				if (!longPressing) {
					clearNoteSelection();
					invalidate();
				}
				longPressing = false;
				return true;
			}
			float dx = event.getX() - touchDownX;
			float dy = event.getY() - touchDownY;
			int width = getWidth() > 0 ? getWidth() : viewWidth;
			int height = getHeight() > 0 ? getHeight() : viewHeight;
			if (dragging) {
				dragging = false;
				if (isPageMode() ? Math.abs(dx) >= Math.abs(dy) : false) {
					if (dx < 0) {
						pageForward();
					} else {
						pageBack();
					}
				} else if (dy < 0) {
					pageForward();
				} else {
					pageBack();
				}
				return true;
			}
			float x = event.getX();
			float y = event.getY();
			if (x > width / 3f && x < width * 2 / 3f && y > height / 4f && y < height * 3 / 4f) {
				if (toolControlHandler != null) {
					toolControlHandler.sendEmptyMessage(0);
				}
			} else if (x < width / 3f || (x <= width * 2 / 3f && y <= height / 4f)) {
				if (setting.isTapLeftForNext()) {
					pageForward();
				} else {
					pageBack();
				}
			} else {
				pageForward();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getY() > 0) {
			return pageForward();
		} else if (event.getY() < 0) {
			return pageBack();
		}
		return super.onTrackballEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return pageForward();
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
			return pageBack();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	// ================================================================== positions

	public long getLength() {
		try {
			return reader != null ? reader.getLength() : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	public long getStartLocation() {
		TextPage page = getCurrentPage();
		return page != null ? page.getStartLocation() : 0;
	}

	public long getEndLocation() {
		TextPage page = getCurrentPage();
		return page != null ? page.getEndLocation() : 0;
	}

	public int getStartIndex() {
		TextPage page = getCurrentPage();
		return page != null ? page.getStartLine() : 0;
	}

	public int getEndIndex() {
		TextPage page = getCurrentPage();
		return page != null ? page.getEndLine() : 0;
	}

	public int getStartLineIndex() {
		return getStartIndex();
	}

	public int getEndLineIndex() {
		return getEndIndex();
	}

	/**
	 * The character in the paragraph the shown page starts at.
	 */
	public int getStartOffset() {
		TextPage page = getCurrentPage();
		if (page == null || page.getLines().isEmpty()) {
			return 0;
		}
		return page.getLines().get(0).charStart;
	}

	public int getEndOffset() {
		TextPage page = getCurrentPage();
		if (page == null || page.getLines().isEmpty()) {
			return 0;
		}
		TextPage.Line last = page.getLines().get(page.getLines().size() - 1);
		return last.charStart + last.text.length();
	}

	public long getPageLocation() {
		return getStartLocation();
	}

	public long getPageOffset() {
		return getStartLocation();
	}

	public int getPageIndex() {
		return getStartIndex();
	}

	public int getPageLineIndex() {
		return getStartIndex();
	}

	public int getPageSectOffset() {
		return getStartIndex();
	}

	public long getPageStartLocation() {
		return getStartLocation();
	}

	public long getPageEndLocation() {
		return getEndLocation();
	}

	/**
	 * Where the page in slot ends (slot 2 is the shown page).
	 */
	public long getPageEndLocation(int slot) {
		TextPage page = isPageMode() ? pageCache.get(slot) : getCurrentPage();
		return page != null ? page.getEndLocation() : 0;
	}

	public int getPageStartLineIndex() {
		return getStartIndex();
	}

	public int getPageEndLineIndex() {
		return getEndIndex();
	}

	public int getPageEndLineIndex(int slot) {
		TextPage page = isPageMode() ? pageCache.get(slot) : getCurrentPage();
		return page != null ? page.getEndLine() : 0;
	}

	public long getPageModeLocation() {
		return getStartLocation();
	}

	public int getPageModeOffset() {
		return getStartIndex();
	}

	public long getScrollLocation() {
		return getStartLocation();
	}

	public long getScrollModeLocation() {
		return getStartLocation();
	}

	public int getScrollModeOffset() {
		return getStartIndex();
	}

	public int getScrollIndex() {
		return getStartIndex();
	}

	public int getScrollLineIndex() {
		return getStartIndex();
	}

	public int getScrollSectOffset() {
		return getStartIndex();
	}

	public long getCurrentOffset() {
		return getStartLocation();
	}

	public long getActualOffset() {
		return actualOffset;
	}

	public long getAlignedOffset() {
		return getStartLocation();
	}

	public int getScrollOffset() {
		return (int) getStartLocation();
	}

	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
		invalidate();
	}

	public boolean isOffsetAligned() {
		return scrollOffset == 0;
	}

	public TextPosition getCurrentPosition() {
		TextPosition position = new TextPosition();
		position.setOffset(getStartLocation());
		position.setIndex(getStartIndex());
		position.setActualOffset(actualOffset);
		return position;
	}

	private void recordPosition() {
		if (opened && getCurrentPage() != null) {
			pageHistory.pushAndResetPosition(getCurrentPosition());
		}
	}

	/**
	 * The reading progress of the shown page from 0 to 1, by its end in the file.
	 */
	public float getReadProgress() {
		long length = getLength();
		if (length <= 0) {
			return 0f;
		}
		TextPage page = getCurrentPage();
		if (page == null) {
			return 0f;
		}
		if (page.isLastPage()) {
			return 1f;
		}
		return Math.min(1f, (float) page.getEndLocation() / (float) length);
	}

	public float getReadPercent() {
		return getReadProgress();
	}

	/**
	 * The end of the book: the last page of a chapter that no other follows.
	 */
	public boolean isAtEnd() {
		TextPage page = getCurrentPage();
		return page == null || page.isLastPage() && lastChapter;
	}

	/**
	 * Whether no chapter follows this one; the activity tells it on the chapter's last page.
	 */
	public void setLastChapter(boolean lastChapter) {
		this.lastChapter = lastChapter;
	}

	public int getPageCount() {
		return pageCache.size();
	}

	/**
	 * The number of pages of the chapter at the given layout, estimated from the bytes the shown
	 * page holds.
	 */
	public int getPageCount(int layoutWidth, int layoutHeight, int pageWidth, int pageHeight) {
		TextPage page = getCurrentPage();
		long length = getLength();
		if (page == null || length <= 0) {
			return 0;
		}
		long perPage = page.getEndLocation() - page.getStartLocation();
		if (perPage <= 0) {
			return 1;
		}
		return (int) ((length + perPage - 1) / perPage);
	}

	public int getPageSize() {
		TextPage page = getCurrentPage();
		return page != null ? page.getLines().size() : 0;
	}

	public int getPageWidth() {
		return viewWidth;
	}

	public int getPageHeight() {
		return viewHeight;
	}

	public String getPageText() {
		TextPage page = getCurrentPage();
		return page != null ? page.getText() : "";
	}

	public String getScrollText() {
		return getPageText();
	}

	/**
	 * The first characters of the shown page, as the excerpt of a bookmark.
	 */
	public String getSummary() {
		String text = getPageText().replace('\n', ' ').trim();
		return text.length() > 50 ? text.substring(0, 50) : text;
	}

	public String getSourceFilePath() {
		return filePath;
	}

	public String getHtmlFilePath() {
		return bookFilePath != null ? bookFilePath : filePath;
	}

	public PageHistory getPageHistory() {
		return pageHistory;
	}

	public PageAnimator getPageAnimator() {
		return pageAnimator;
	}

	public PageScroller getPageScroller() {
		return pageScroller;
	}

	public ChapterLoader getReader() {
		return reader;
	}

	/**
	 * Hands the text of the shown page on to the read-aloud reader in place of what it held, one
	 * segment per paragraph: the paragraph's file location, its text from the character the
	 * segment starts at, that character, and the segment's length with its line break. The
	 * paragraph the page ends in goes whole. A reader still holding text goes on where that text
	 * ended; an empty one starts at the page start. False when the page has nothing left to read.
	 */
	public boolean fillReader(TextSegmenter segments) {
		TextPage page = getCurrentPage();
		if (page == null || reader == null) {
			return false;
		}
		// The paragraph of the first line shown is where the page really starts.
		long pageStart = page.getLines().isEmpty() ? page.getStartLocation() : page.getLines().get(0).paragraph;
		long pageEnd = page.getEndLocation();
		boolean endsInside = page.getEndLine() > 0;
		long pos = pageStart;
		int from = getStartOffset();
		if (segments.hasSegments() && playFillEnd >= pageStart) {
			if (playFillEnd > pageEnd || (playFillEnd == pageEnd && !endsInside)) {
				return false;
			}
			pos = playFillEnd;
			from = 0;
		}
		segments.clear();
		boolean filled = false;
		synchronized (pageLock) {
			try {
				while (pos < pageEnd || (pos == pageEnd && endsInside)) {
					SentenceBounds sb = SentenceBounds.read(reader, paragraphWidth, setting, pos, charset, 0, -1L);
					if (sb == null || sb.getEndPosition() <= pos) {
						break;
					}
					String text = sb.getText();
					int start = Math.min(from, text.length());
					String part = text.substring(start);
					if (part.trim().length() > 0) {
						segments.appendSegment(sb.getStartPosition(), part + "\n", start, part.length() + 1);
						filled = true;
					}
					pos = sb.getEndPosition();
					playFillEnd = pos;
					from = 0;
				}
			} catch (IOException e) {
				Logger.error(e);
			}
		}
		return filled;
	}

	// ================================================================== marks

	public void setKeywords(String keywords) {
		this.keywords = keywords;
		this.highlight = keywords;
		PanelCache.clear();
		relayout();
	}

	public String getKeywords() {
		return keywords;
	}

	public void clearSearchMarks() {
		keywords = null;
		highlight = null;
		PanelCache.clear();
	}

	public void setKeyWorkRequest(boolean request) {
		this.keyWordRequest = request;
	}

	/**
	 * Marks for reading aloud the sentence holding character offset of the paragraph at file
	 * location paragraph; false when that sentence is marked already or the paragraph is not found.
	 */
	public boolean highlightRange(long paragraph, int offset) {
		String text = null;
		TextPage page = getCurrentPage();
		if (page != null) {
			for (SentenceBounds sb : page.getParagraphs()) {
				if (sb.getStartPosition() == paragraph) {
					text = sb.getText();
					break;
				}
			}
		}
		if (text == null && reader != null) {
			synchronized (pageLock) {
				try {
					SentenceBounds sb = SentenceBounds.read(reader, paragraphWidth, setting, paragraph, charset, 0, -1L);
					if (sb != null) {
						text = sb.getText();
					}
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
		if (text == null) {
			return false;
		}
		int[] range = SentenceBounds.find(offset, new StringBuffer(text), true);
		if (paragraph == playParagraph && range[0] == playCharStart && range[1] + 1 == playCharEnd) {
			return false;
		}
		playParagraph = paragraph;
		playCharStart = range[0];
		playCharEnd = range[1] + 1;
		return true;
	}

	public void clearPlayHighlight() {
		playParagraph = -1;
		playCharStart = -1;
		playCharEnd = -1;
	}

	public void clearHighlight() {
		clearPlayHighlight();
		if (keywords != null) {
			clearSearchMarks();
			relayout();
		}
	}

	public boolean hasSelection() {
		return selectionStart >= 0 && selectionEnd > selectionStart;
	}

	public void clearSelection() {
		selectionParagraph = -1;
		selectionStart = -1;
		selectionEnd = -1;
		selectionMode = false;
	}

	public void cancelSelection() {
		clearSelection();
		invalidate();
	}

	public void cancelPress() {
		removeCallbacks(longPress);
		longPressing = false;
	}

	public void clearNoteSelection() {
		noting = false;
		clearSelection();
	}

	public void hideSelectionCursor() {
		selectionCursorShown = false;
		invalidate();
	}

	/**
	 * Loads the notes and highlights of the chapter: the bookmarks of the file that mark a span.
	 */
	public void setBookNotes(int chapterIndex, String chapterName) {
		this.bookNotes = chapterIndex;
		this.bookNoteMarks = chapterName;
		java.util.List<long[]> list = new java.util.ArrayList<long[]>();
		android.database.Cursor c = null;
		try {
			// 3 location, 10 chapter_index, 17 start_offset, 18 end_offset
			c = com.tormelin.shelfcache.BookDataManager.getHistoryStore().queryBookmarks(filePath, null, null);
			while (c.moveToNext()) {
				if (c.getInt(10) == chapterIndex && c.getLong(18) > c.getLong(17)) {
					list.add(new long[] { c.getLong(3), c.getLong(17), c.getLong(18) });
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		notes = list;
	}

	// ================================================================== scale

	public void prepareScale() {
		scaling = true;
	}

	public void beginScale() {
		scaling = true;
		scaleMode = true;
	}

	public void endScale() {
		scaling = false;
		scaleMode = false;
		scaleMatrix = null;
		applySettings();
		relayout();
	}

	public void setScaleMode(boolean scaleMode) {
		this.scaleMode = scaleMode;
		if (!scaleMode) {
			scaleMatrix = null;
		}
	}

	public void setScaleMatrix(Matrix matrix) {
		this.scaleMatrix = matrix;
		invalidate();
	}

	// ================================================================== state setters and getters

	public void setChapterTitle(String title) {
		this.chapterTitle = title == null ? "" : title;
	}

	public void setNextChapterTitle(String title) {
		this.nextChapterTitle = title == null ? "" : title;
		setChapterTitle(title);
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setAction(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setMenuShow(boolean show) {
		this.menuShow = show;
	}

	public boolean isMenuShowing() {
		return menuShow;
	}

	public void setSearchPanelShow(boolean show) {
		this.searchPanelShow = show;
	}

	public void setPopWndShowing(boolean showing) {
		this.popWndShowing = showing;
	}

	public void setShowNote(boolean show) {
		this.showNote = show;
	}

	public void setNoting(boolean noting) {
		this.noting = noting;
	}

	public void setHEshow(boolean show) {
		this.headEndShow = show;
	}

	public void setJumping(boolean jumping) {
		this.isJumping = jumping;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		if (waiting) {
			state = STATE_WAITING;
		} else if (pagesReady) {
			state = STATE_PAGE_READY;
		}
	}

	public void setListenSettingShow(boolean show) {
		this.listenSettingShow = show;
	}

	public void setPlayBookMode(boolean mode) {
		this.playBookMode = mode;
		if (!mode) {
			playFillEnd = -1;
		}
	}

	public void setAutoScroll(boolean autoScroll) {
		// listening in scroll mode, the screen read scrolls on: the next text comes into view to be read
		if (autoScroll && playBookMode) {
			pageForward();
			return;
		}
		this.autoScroll = autoScroll;
		if (autoScroll) {
			state = STATE_SCROLLING;
		} else if (state == STATE_SCROLLING) {
			state = pagesReady ? STATE_PAGE_READY : STATE_LOADED;
		}
	}

	public void setRollingPanelVisable(boolean visible) {
		this.rollingPanelVisible = visible;
	}

	public void setEmptyView(boolean empty) {
		this.emptyView = empty;
	}

	public void setDrawFinishHandler(Handler handler) {
		this.drawFinishHandler = handler;
	}

	public void setHistoryHandler(Handler handler) {
		this.historyHandler = handler;
	}

	public void setToolControlHandler(Handler handler) {
		this.toolControlHandler = handler;
	}

	public void setAdjustScrollHandler(Handler handler) {
		this.rollingPanelHandler = handler;
	}

	public void setinitFinishHandler(Handler handler) {
		this.initFinishHandler = handler;
		this.initNotified = false;
	}

	public int getState() {
		return state;
	}

	public boolean isPageMode() {
		return setting.getPageMode() == 1;
	}

	/** A page thread is laying out (isLoading: the pages opened are not shown yet). */
	public boolean isBusy() {
		return isBusy;
	}

	public boolean isIdle() {
		return !isBusy() && !animating && !dragging;
	}

	public boolean isLoaded() {
		return pagesReady;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isPending() {
		return waiting;
	}

	public boolean isTextLoaded() {
		return textLoaded;
	}

	public boolean isTextReady() {
		return pagesReady && getCurrentPage() != null;
	}

	public boolean isContentReady() {
		return isTextReady();
	}

	public boolean isContentUnavailable() {
		return textLoaded && !loading && getCurrentPage() == null;
	}

	public boolean isShowingText() {
		return isTextReady() && !waiting;
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public boolean isAutoScrolling() {
		return autoScroll && state == STATE_SCROLLING;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isFlinging() {
		return flinging;
	}

	public boolean isLongPressing() {
		return longPressing;
	}

	public boolean isTurningPage() {
		return turningPage;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public boolean isAligned() {
		return isOffsetAligned();
	}

	public boolean isListening() {
		return playBookMode;
	}

	/**
	 * Text has been handed to the speech player, which has not started speaking it yet.
	 */
	public boolean isPlaying() {
		return playBookMode && waiting;
	}

	public boolean isBitmapInitializing() {
		TextPage page = getCurrentPage();
		return page != null && !page.isReady();
	}

	public boolean isAccelerometerEnabled() {
		return setting.isSensorEnabled();
	}

	// ================================================================== release

	public void prepareSave() {
		recordPosition();
	}

	public void recycleBitmaps() {
		synchronized (pageLock) {
			for (int slot = 0; slot < PageCache.SLOT_COUNT; slot++) {
				TextPage page = pageCache.get(slot);
				if (page != null) {
					page.recycle();
				}
			}
			TextPage page = pageCache.getCurrentListPage();
			if (page != null) {
				page.recycle();
			}
		}
	}

	public void recycle() {
		recycleBitmaps();
	}

	public void release() {
		synchronized (pageLock) {
			pageCache.clear();
		}
		PanelCache.clear();
		if (reader != null) {
			reader.close();
			reader = null;
		}
		opened = false;
		pagesReady = false;
	}

	public void onChapterChanged() {
		pageHistory.clear();
		initNotified = false;
	}
}

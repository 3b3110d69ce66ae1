package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.tormelin.AppConfig;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.ReadPaints;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.log.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.FontHelper;
import com.tormelin.common.view.Margins;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.AccelerometerController;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;
import java.util.HashSet;

public class TextViewerActivity extends ViewerActivity {
	class BooleanHolder {
		public boolean value;

		BooleanHolder(boolean flag) {
			this.value = flag;
		}
	}
	public static final int DIALOG_LISTEN_ERROR = 989;

	public static final int MAX_RETRY_COUNT = 6;
	public static Bundle savedBundle = null;
	public static final int REQUEST_CHAPTER = 3;
	public static final int REQUEST_FONT = 5;
	public static final int REQUEST_NOTE = 6;
	public static final int REQUEST_SETTINGS = 7;
	public static final int REQUEST_SHARE = 8;
	public static final int REQUEST_LOGIN = 9;
	public static final int REQUEST_BOOKMARK = 10;

	SettingManager settings;
	Resources resources;
	private FrameLayout mainLayout;

	ReadThemeApplier endRecommendHelper;
	StatePanelView statePanel;
	StateBannerView stateBanner;
	private TextView forwardButton;
	private TextView backButton;

	private View textSizeInclude;
	private TextView textSizeView;
	FontHelper autoScroller;

	ChapterLoader bookReader = null;
	TextDraw textDraw = null;
	private RelativeLayout contentLayout = null;
	SeekBar progressBar = null;
	TextView pageCountView = null;
	View bottomMenu = null;

	View flingExitView = null;
	private View blackLayerView = null;

	View bottomPanelView = null;
	private Button searchButton = null;
	EditText searchEditText = null;
	private float brightnessValue = 0.0f;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation fadeInAnimation = null;
	private Animation fadeOutAnimation = null;
	private View headHintBar = null;
	private View endHintBar = null;

	boolean firstLoad = true;
	boolean isPaused = false;
	String chapterUrl = null;

	int currentPage = 0;
	boolean isBookmarked = false;
	private boolean isSearching = false;

	private Bundle pendingExtras = null;
	private Bundle pendingState = null;
	boolean autoPlayPending = false;
	private long bitmapOperationCount = 0;
	private boolean isDragging = false;
	// -1 and -2 reset the start position when the text is opened
	public int jumpMode = 0;

	Boolean isAutoPlay = false;
	private int pageWidthOffset = -1;
	private int pageHeightOffset = -1;
    HashSet<Integer> visitedChapters = new HashSet<Integer>();
	private View.OnClickListener backClickListener = new ForwardClickListener(this);
	private View.OnClickListener backClickListener2 = new BackwardClickListener(this);
	private SeekBar.OnSeekBarChangeListener progressChangeListener = new ProgressSeekBarListener(this);
	private View.OnClickListener searchClickListener = new SearchStartClickListener(this);
	private View.OnClickListener addShelfClickListener = new JumpOtherClickListener(this);
	private View.OnClickListener jumpClickListener = new JumpEdgeClickListener(this);
	private View.OnClickListener rightClickListener2 = new TitleBackClickListener(this);
	private View.OnClickListener menuClickListener = new MenuItemClickListener(this);
	Handler bookHandler = new DrawFinishHandler(this);
	private Handler historyHandler = new HistoryHandler(this);
	private Handler bookmarkHandler = new InitFinishHandler(this);
	Handler adjustScrollHandler = new AdjustScrollHandler(this);
	private View.OnTouchListener panelTouchListener = new StatePanelTouchListener(this);
	Handler refreshHandler = new ToolControlHandler(this);
	private View.OnClickListener leftClickListener = new RightButtonClickListener(this);
	private View.OnClickListener rightClickListener = new WebBookOriginClickListener(this);

	@Override
	protected void onCustomMessage(int event, Object param, Bundle extra) {
		switch (event) {
		case 4: {
			synchronized (isAutoPlay) {

				// Requires isEnable. With param 1 the page must be ready. With any other value,
				// the wait ends when there is no textDraw or auto play is off. param must be a
				// non-null Integer.
				if (isEnable
						&& (isPageReady((Integer) param) || (((Integer) param).intValue() != 1 && (this.textDraw == null || !isAutoPlay)))) {
					showWaiting(false, 0);
				}
			}
			break;

		}
		case 101:
			refreshPageView();
			break;
		case 102: {
			// The extras must carry "location" and "index". A null chapterUrl only clears
			// isPaused; otherwise textDraw must exist.
			long offset = extra.getLong("location");
			int chapterOffset = extra.getInt("index");
			if (this.chapterUrl == null) {
				isPaused = false;
				break;
			}
			// Keywords are set before the jump so the page drawn by refreshPageView already
			// carries them.
			this.textDraw.setKeywords(this.chapterUrl);
			this.textDraw.setOffset(offset, chapterOffset, true, false);
			refreshPageView();
			this.textDraw.setWaiting(false);
			isPaused = false;
			searchButton.setEnabled(true);
			break;
		}
		case 103: {
			hideWaiting();
			if (textDraw != null)
				textDraw.setWaiting(false);
			isPaused = false;
			searchButton.setEnabled(true);
			isBookmarked = true;
			// A non-zero currentPage gives the search-end hint, and zero gives the not-found hint.
			if (currentPage != 0) {
				Toast.makeText(getApplicationContext(),
						R.string.textBrowser_hint_searchEnd, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noFound,
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		case 104: {
			// Acts only while isPaused. The result is cleared only when currentPage is above 0,
			// and chapterUrl is always dropped.
			if (isPaused) {
				hideWaiting();
				if (textDraw != null)
					textDraw.setWaiting(false);
				searchButton.setEnabled(true);
				if (currentPage > 0) {
					clearSearchResult();
				}
				chapterUrl = null;
			}
			break;
		}
		case 105:
			// Exceptions are logged, not rethrown. The activity closes only if findStartChapter
			// itself called finish.
			try {
				findStartChapter();
			} catch (Exception e) {
				Logger.error(e);

			}

			break;
		case 115:
			try {
				preInitText();
			} catch (Exception e) {
				Logger.error(e);

			}

			break;

		}
	}

	/**
	 * True only for param 1 with a textDraw that is page-ready, loaded, or scrolling while both
	 * auto play and auto scroll are on.
	 */
	private boolean isPageReady(Integer param) {
		return param != null
				&& param.intValue() == 1
				&& textDraw != null
				&& (textDraw.getState() == TextDraw.STATE_PAGE_READY || textDraw
						.getState() == TextDraw.STATE_LOADED || (isAutoPlay && textDraw
						.isAutoScroll() && textDraw.getState() == TextDraw.STATE_SCROLLING));
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	private void startChapterIdentify(boolean isChmpter, int bookMarkIndex) {

		Intent intent = new Intent();
		int code = -1;
		// For HTML books, the bundle and the encoding lookup use the HTML path from textDraw,
		// while the "filepath" extra keeps absolutePath.
		String bookPath = absolutePath;
		if (hasFileEnding(R.array.fileEndingHTML))
			bookPath = textDraw.getHtmlFilePath();
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", bookPath);
		if (chapterName != null)
			bundle.putString("chapterName", chapterName);
		code = FileUtil.getEncodingCode(bookPath);
		bundle.putInt("code", code);

		intent.setClass(TextViewerActivity.this, ChapterIdentify.class);
		intent.putExtras(bundle);
		String markBookId = TextViewerActivity.this
				.extractBookId(getIntent().getStringExtra(
						"key_primeval_url"));
		intent.putExtra("filepath", absolutePath); // 书本的绝对路径
		intent.putExtra("markBookId", markBookId);
		intent.putExtra("chapterIndex", this.chapterIndex); // 章节索引
		intent.putExtra("key_primeval_url",
				getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("chapterName", this.chapterName);
		// Page-turn mode 0 reads the paged position, and any other mode reads the scroll position.
		// The same choice applies to "_index" below.
		intent.putExtra("read_location", settings.getPageTurnMode() == 0 ? this.textDraw.getPageLocation() : this.textDraw.getScrollLocation());
		intent.putExtra("percent", this.statePanel.getPercent());
		intent.putExtra("_index", settings.getPageTurnMode() == 0 ? this.textDraw.getPageIndex() : this.textDraw.getScrollIndex());

		TextViewerActivity.this.startActivityForResult(intent,
				DIALOG_LISTEN_ERROR);
	}

	/**
	 * Starts PrepareContentTask when a real path exists and no reader is open yet, or when
	 * restoring with a web source path. It always returns false because the work runs in the task.
	 */
	@Override
	protected boolean prepareContent(boolean is_restore_data) {
		if ((!TextUtils.isEmpty(realPath)
				&& this.bookReader == null)
				|| (!TextUtils.isEmpty(webSourcePath) && is_restore_data)) {
			new PrepareContentTask(this, is_restore_data).execute();

		}
		return false;
	
		
	}
	/**
	 * An empty saved path or chapter name matches anything, but the chapter index must match
	 * exactly. A missing index reads as -100, so it matches only if chapterIndex is also -100.
	 */
	private boolean matchesSavedState(Bundle statePammeters) {
		if (statePammeters == null)
			return false;

		String statePath = statePammeters.getString("statePath");
		int stateChapterIndex = statePammeters.getInt("stateChapterIndex", -100);
		String stateChapterName = statePammeters.getString("stateChapterName");

		return (TextUtils.isEmpty(statePath) || statePath.equals(getIntent()
				.getStringExtra("absolutePath")))
				&& (TextUtils.isEmpty(stateChapterName) || stateChapterName
						.equals(this.chapterName))
				&& stateChapterIndex == this.chapterIndex;
	}

	/**
	 * The start position comes from the first source that applies. Pending saved state is used
	 * only if it matches this book and chapter, and it is cleared after use. Next come
	 * pendingExtras, which are kept. Last are the plain extras "location" and "sectOffset".
	 * jumpMode -1 or -2 overrides all three.
	 */
	protected boolean findStartChapter() throws Exception {
		Logger.info("[initialize]" + realPath);
		int sectOutOffset;
		long location;
		if (pendingState != null && matchesSavedState(pendingState)) {
			// 从pendingState恢复
			if (pendingState.getBoolean("mNoJumpAdjust", false))
				this.jumpMode = 0;
			location = pendingState.getLong("offset");
			sectOutOffset = pendingState.getInt("index");
			actualOffset = pendingState.getInt("actualoffset", actualOffset);
			pendingState = null;
		} else if (pendingExtras != null) {
			location = pendingExtras.getLong("offset");
			sectOutOffset = pendingExtras.getInt("index");
			actualOffset = pendingExtras.getInt("actualoffset", actualOffset);
		} else {
			location = extras.getLong("location");
			sectOutOffset = extras.getInt("sectOffset");
		}
		this.isSearching = settings.isSmartSplit();

		if (matchesFileType(absolutePath, R.array.fileEndingWebText)
				|| (this.retainedState != null && this.retainedState.isOnline())) {

			isSearching = false;
		} else {

			if (isFileType(".chm") || isFileType(".epub")) {
				isSearching = false;
			}

		}

		// Here isSearching can stay true only for local .txt, .htm or .html files with smart split
		// on. Web text, online books, .chm and .epub were already excluded.
		if (isSearching
				&& (isFileType(".txt") || isFileType(".htm") || isFileType(".html")))
		{
			isSearching = true;
			this.stopSmartSplit();

		} else {
			isSearching = false;
		}
		// The old TextDraw is released and removed before a new one is built, so contentLayout
		// never holds two of them.
		if (textDraw != null) {
			textDraw.release();
			contentLayout.removeView(textDraw);
			textDraw = null;
		}
		try {
			String mPrimevalUrl = getIntent()
					.getStringExtra("key_primeval_url");
			// In this branch the chapter index comes from the intent extras, not the field, so the
			// extras must not be null.
			if (isNdb1Online) {
				textDraw = new TextDraw(TextViewerActivity.this, bookReader,
						absolutePath, onlineTag, mPrimevalUrl,
						getIntent().getExtras().getInt("chapterIndex"),
						chapterName, getBookFilePath(), pageWidthOffset,
						pageHeightOffset);
			} else {
				textDraw = new TextDraw(
						TextViewerActivity.this,
						bookReader,
						absolutePath,
						onlineTag,
						getIntent().getStringExtra("key_primeval_url"),
						this.chapterIndex,
						chapterName,
						getBookFilePath(), pageWidthOffset,
						pageHeightOffset);
			}

			textDraw.setHistoryHandler(this.historyHandler);

		} catch (Exception e) {
			Logger.error(e);
			finish();
			return false;
		}
		// Both modes restart at section 0 with actual offset 0. Mode -1 passes location -1, and
		// mode -2 passes location 0.
		if (this.jumpMode == -1) {
			location = -1;
			sectOutOffset = 0;
			actualOffset = 0;
		} else if (this.jumpMode == -2) {
			location = 0;
			sectOutOffset = 0;
			actualOffset = 0;
		}
		this.retainedFlag = true;
		textDraw.loadAt(location, sectOutOffset, actualOffset);
		textDraw.setId(0);
		textDraw.setDrawFinishHandler(bookHandler);
		textDraw.setToolControlHandler(refreshHandler);
		textDraw.setinitFinishHandler(bookmarkHandler);
		textDraw.setAdjustScrollHandler(adjustScrollHandler);

		attachTextDraw();

		textDraw.invalidate();

		((View) findViewById(R.id.jumpi_head)).setOnClickListener(jumpClickListener);
		((View) findViewById(R.id.jumpi_end)).setOnClickListener(jumpClickListener);

		((View) findViewById(R.id.jumpother_head)).setOnClickListener(addShelfClickListener);
		((View) findViewById(R.id.jumpother_end)).setOnClickListener(addShelfClickListener);
		headHintBar = findViewById(R.id.hintbar_head);
		endHintBar = findViewById(R.id.hintbar_end);
		if (this.textDraw != null)
			this.textDraw.setWaiting(false);
		this.firstLoad = false;

		initStatePanel();
		initStateBanner();
		// The page is refreshed only while the activity stack is active and the network check
		// passes. Otherwise drawPage runs with a null canvas instead of a view refresh.
		if (ActivityStack.isActive() && !isNetworkBlocked(actualOffset))
			refreshPageView();
		else if (textDraw != null)
			textDraw.drawPage((Canvas) null);
		showReturnMessage();
		return true;

	}

	/**
	 * The next chapter always loads from offset 0, section 0, with actual offset 0.
	 */
	protected boolean preInitText() throws Exception {
		try {
			String mPrimevalUrl = getIntent().getStringExtra("key_primeval_url");
			if (isNdb1Online) {
				textDraw.setNextChaptLoad(bookReader, webSourcePath,
						mPrimevalUrl,
						getIntent().getExtras().getInt("chapterIndex"),
						chapterName);
			} else {
				textDraw.setNextChaptLoad(bookReader, webSourcePath,
						getIntent().getStringExtra("key_primeval_url"),
						this.currentOnlineIndex, chapterName);
			}
		} catch (Exception e) {
			Logger.error(e);
			finish();
			return false;
		}
		actualOffset = 0;
		retainedFlag = true;
		textDraw.loadNextAt(0, 0, actualOffset);
		textDraw.setId(0);
		if (TextUtils.isEmpty(webBookName)) {
			// The title is the last path segment. For example, "a/b/c.txt" gives "c.txt"; a path
			// with no '/' gives the whole string.
			String chapterTitle = webSourcePath.substring(webSourcePath
					.lastIndexOf('/') + 1).trim();
			chapterTitle = ClickGuard.decodeName(chapterTitle);
			chapterTitle = ClickGuard.formatName(chapterTitle);
			textDraw.setChapterTitle2(chapterTitle);

		} else {

			textDraw.setChapterTitle2(chapterTitle);
		}

		textDraw.preload(2);
		
		textDraw.preload(3);
		
		Log.e("TextViewerActivity", "preInitText success");
		showReturnMessage();

		return true;

	}

	/**
	 * All three index fields get the same value, and both paths are set to webSourcePath, before
	 * the chapter load is switched.
	 */
	public boolean openChapter(int chapterIndex) {
		Log.e("newChapter", "chapterIndex:" + chapterIndex + ",path:"
				+ webSourcePath);
		this.currentOnlineIndex = chapterIndex;
		this.chapterIndex = chapterIndex;
		this.currentChmIndex = this.chapterIndex;
		this.realPath = webSourcePath;
		this.absolutePath = this.webSourcePath;
		String title;
		if (TextUtils.isEmpty(webBookName)) {
			String fileName = absolutePath.substring(absolutePath
					.lastIndexOf('/') + 1).trim();
			this.chapterName = ClickGuard.decodeName(fileName);

			this.textDraw.setChangeTONextChaptLoad(bookReader, absolutePath,
					chapterIndex, chapterName);
			// the panel shows the name without its extension
			title = chapterName;
			// The name is cut at its first dot: "ch.1.txt" gives "ch". A name that starts with a
			// dot is kept whole because index must be above 0.
			int index = chapterName.indexOf('.');
			if (index > 0)
				title = chapterName.substring(0, index);
			
			
		} else {
			this.chapterName = chapterTitle;
			this.textDraw.setChangeTONextChaptLoad(bookReader, absolutePath,
					chapterIndex, chapterName);
			title = this.chapterName;
			this.prevFile = null;
		}

		statePanel.setChapterName(title);

		showReturnMessage();
		this.textDraw.onChapterChanged();
		// A chapter that was already visited is not added twice, since this is a set.
		this.visitedChapters.add(this.chapterIndex);
		this.refreshPageView();
		return true;
	}

	/**
	 * An empty or null name falls back to magazineName, then to "". The result is never null.
	 */
	private String orDefaultName(String name) {
		if (TextUtils.isEmpty(name))
			if (TextUtils.isEmpty(magazineName)) {
				name = "";
			} else {
				name = magazineName;
			}
		return name;

	}

	/**
	 * Does nothing without contentLayout and replaces any existing panel. The name comes from the
	 * first match: online intent name, archive file name, readonline or listenonline path segment,
	 * chapterName for web books, and last the file name. The panel starts hidden.
	 */
	private void initStatePanel() {

		if (contentLayout == null)
			return;
		if (statePanel != null) {
			contentLayout.removeView(statePanel);
			statePanel = null;

		}
		Margins m = ReadPaints.getPanelMargins();
		statePanel = new StatePanelView(this);
		statePanel.setPadding(m.left, m.top, m.right,
				m.bottom);
		statePanel.setColor(SettingManager.getInstance().getStatusColor());
		statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
		statePanel.setOnTouchListener(this.panelTouchListener);
		statePanel.setHistoryHandler(this.historyHandler);
		if (isNdb1Online) {
			statePanel.setChapterName(orDefaultName(getIntent().getStringExtra(
					"chapterName")));

		} else if (isFileType(".zip") || isFileType(".rar")) {
			statePanel.setChapterName(ClickGuard.formatName(realPath
					.substring(realPath.lastIndexOf('/') + 1)));
		} else if (getIntent().getExtras().getString("key_primeval_url") != null
				&& (getIntent().getExtras().getString("key_primeval_url")
						.contains("ndaction:readonline") || getIntent()
						.getExtras().getString("key_primeval_url")
						.contains("ndaction:listenonline"))) {
			String chapterTitle = ClickGuard.decodeName(absolutePath.substring(absolutePath
					.lastIndexOf('/') + 1).trim());
			chapterTitle = ClickGuard.formatName(chapterTitle);
			statePanel.setChapterName(chapterTitle);
		} else if (!TextUtils.isEmpty(webBookName)) {
			statePanel.setChapterName(this.chapterName);
		} else {
			statePanel.setChapterName(ClickGuard.formatName(absolutePath
					.substring(absolutePath.lastIndexOf('/')+1)));
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentLayout.addView(statePanel, layoutParams);
		statePanel.setVisibility(View.GONE);

	}

	/**
	 * The battery level carries over from the old banner. On the first call it is 0, and that 0 is
	 * also pushed to BatteryMonitor.
	 */
	private void initStateBanner() {
		if (contentLayout == null)
			return;
		float power = 0;
		if (stateBanner != null) {
			power = stateBanner.getBattery();
			contentLayout.removeView(stateBanner);
			stateBanner = null;

		}
		Margins m = ReadPaints.getBannerMargins();
		stateBanner = new StateBannerView(this);
		stateBanner.setPadding(m.left, m.top, m.right,
				m.bottom);
		stateBanner.setColor(SettingManager.getInstance().getStatusColor());
		stateBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
		
		stateBanner.setBattery(power);
		BatteryMonitor.getInstance().setLevel(power);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(stateBanner, layoutParams);
		// The banner shows only in page-turn mode 0 with the status bar setting on.
		boolean willShow = SettingManager.getInstance().getPageTurnMode() == 0 && SettingManager.getInstance().isShowStatusBar();
		stateBanner.setVisibility(willShow ? View.VISIBLE : View.GONE);
	}

	private void updateBannerVisibility() {
		if (stateBanner != null) {
			boolean willShow = SettingManager.getInstance().getPageTurnMode() == 0 && SettingManager.getInstance().isShowStatusBar();
			this.stateBanner.setVisibility(willShow ? View.VISIBLE : View.GONE);
		}

		// Only scroll mode (1) redraws the text after the banner visibility changes.
		if (SettingManager.getInstance().getPageTurnMode() == 1 && textDraw != null) {
			textDraw.invalidate();
		}
	}

	private void findViews() {
		mainLayout = (FrameLayout) findViewById(R.id.main);

		this.textSizeInclude = findViewById(R.id.text_size_include);
		this.textSizeView = (TextView) findViewById(R.id.text_size);
		this.flingExitView = findViewById(R.id.tool);
		this.blackLayerView = findViewById(R.id.tool_top);
		this.forwardButton = (Button) findViewById(R.id.button_forware);
		this.backButton = (Button) findViewById(R.id.button_backwark);
		backButton.setOnClickListener(backClickListener2);
		forwardButton.setOnClickListener(backClickListener);

		this.findViewById(R.id.btn_right)
				.setOnClickListener(leftClickListener);

		this.findViewById(R.id.ib_webbook_toorg).setOnClickListener(
				rightClickListener);

		endRecommendHelper = new ReadThemeApplier(this);

	}

	final void updateNavButtons() {
		if (this.textDraw == null)
			return;
		PageHistory ph = this.textDraw.getPageHistory();
		if (ph == null)
			return;

		{
			// Selected is always the inverse of enabled, so a disabled button also shows as
			// selected.
			boolean hasNext = ph.hasNext();
			if (forwardButton != null) {
				forwardButton.setEnabled(hasNext);
				forwardButton.setSelected(!hasNext);
			}
		}

		{
			boolean hasPrevious = ph.hasPrevious();
			if (backButton != null) {
				backButton.setEnabled(hasPrevious);
				backButton.setSelected(!hasPrevious);
			}
		}
	}

	private void initPanels() {
		// 底部进度条面板
		progressBar = (SeekBar) this.findViewById(R.id.seek);
		View jumpPanel = findViewById(R.id.panel_jump);
		jumpPanel.setVisibility(View.VISIBLE);
		bottomMenu = findViewById(R.id.jump_panel);
		this.bottomMenu.setOnTouchListener(new JumpPanelTouchListener(this));
		pageCountView = (TextView) findViewById(R.id.tv_percent);
		pageCountView.setText(brightnessValue + "%");
		pageCountView.setOnClickListener(new PercentClickListener(this));
		// The seek bar holds ten steps per percent. For example, 4.56 becomes 46, while the label
		// shows the raw value.
		progressBar.setProgress(Math.round(this.brightnessValue * 10));
		progressBar.setOnSeekBarChangeListener(progressChangeListener);
		SeekBarHelper.attach(progressBar, progressChangeListener);

		bottomPanelView = findViewById(R.id.search_panel);
		this.searchButton = (Button) findViewById(R.id.search_start_button);
		searchButton.setOnClickListener(searchClickListener);
		searchEditText = (EditText) findViewById(R.id.keyword_text);
		// The 100-character limit applies only when input limiting is enabled.
		if (AppConfig.getInstance().isInputLimited())
			searchEditText.addTextChangedListener(new MaxLengthWatcher(
					searchEditText, 100));
		searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
		// 绑定菜单面板中按钮的事件
		bindMenuItemListeners(menuClickListener);
		// The menu item offers the opposite mode: day mode shows the night-mode entry, and night
		// mode shows the day-mode entry.
		if (settings.isDayMode()) {
			((TextView) findViewById(R.id.text_menu_item_4))
					.setCompoundDrawablesWithIntrinsicBounds(null,
							this.resources
									.getDrawable(R.drawable.menu_nightmode_selector),
							null, null);
			((TextView) findViewById(R.id.text_menu_item_4))
					.setText(R.string.label_menu_nightmode);
		} else {
			((TextView) findViewById(R.id.text_menu_item_4))
					.setCompoundDrawablesWithIntrinsicBounds(null,
							this.resources
									.getDrawable(R.drawable.menu_daymode_selector),
							null, null);
			((TextView) findViewById(R.id.text_menu_item_4))
					.setText(R.string.label_menu_daymode);
		}

		SkinManager.getInstance().applySkin(findViewById(R.id.text_menu_item_4), false);

		findViewById(R.id.top_title_back).setOnClickListener(rightClickListener2);

		this.hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim);
		this.showAnim = AnimationUtils.loadAnimation(this,
				R.anim.show_anim);
		this.fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hide_left_anim);
		this.fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.show_left_anim);
		// All four animations are forced to 200 ms, whatever their resources declare.
		this.hideAnim.setDuration(200);
		this.showAnim.setDuration(200);
		fadeOutAnimation.setDuration(200);
		fadeInAnimation.setDuration(200);

		// With no textDraw yet, the sensor is unregistered.
		if (textDraw != null && textDraw.isAccelerometerEnabled()) {
			// Let's register accelerometer sensor if feature is enabled.
			AccelerometerController.getInstance().register(this);
		} else {
			// Unregister accelerometer sensor if feature is disabled.
			AccelerometerController.getInstance().unregister();
		}

	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed here and never passed to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
			return true;

		return super.onKeyUp(keyCode, event);
	}

	
	
}

package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.ndb.util.DialogUtil;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.log.Logger;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ThemeHelper;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.favorite.model.FavoriteEntry;
import com.tormelin.favorite.model.FavoriteRecord;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.shelfcache.DownloadDao;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlayerControl;
import com.tormelin.speech.PlaySettings;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DeviceInfo;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

/**
 * Text reader screen. It remembers where reading stopped, writes reading-history records, caches
 * the laid-out page window per chapter, and drives listen mode and the smart chapter-split
 * service.
 */
public class TextViewerActivity extends ViewerActivity {

	public static final String chapterIndexKey = "chapterIndex";
	private CategoryDao bookDatabase = BookDataManager.getCategoryDao();

	TextDraw textDraw = null;

	// 记住用户离开reader前的读取的位置
	int savedIndex = 0;
	long chapterLocation = 0;
	View flingExitView = null;

	public static final int REQUEST_CATALOG = 2;

	public static final int DIALOG_LISTEN_ERROR = 989;
	boolean isSearching = false;

	// setting manager
	SettingManager settings;
	
	ReadThemeApplier endRecommendHelper;

	private View blackLayerView = null;

	StatePanelView statePanel;

	StateBannerView stateBanner;

	boolean isListenScreen = false; // 切换听书模式状态
	ListenModeController listenController = null;
	boolean isAutoPlaybook = false;

	private boolean isFromRabbitMq = false;

	public static final int MAX_RETRY_COUNT = 6;

	SplitServiceBinder splitService;

	ServiceConnection serviceConnection = new TtsServiceConnection(this);

	// 听书回调
	PlayerControl listenCallback = new ListenCallback(this);

	Handler finishHandler = new FinishHandler(this);

	public static final int DIALOG_RESUME_PROMPT = 109;

	/**
	 * Mutable wrapper, so a flag can be changed from inside an inner or anonymous class, where a
	 * captured local must be final.
	 */
	class BooleanHolder {
		public boolean value;

		BooleanHolder(boolean v) {
			value = v;
		}
	}

	/**
	 * Clears any earlier session callback first, so only the callback created here receives the
	 * result. The index, page, start flag and retry count are only handed to that callback;
	 * nothing is opened directly.
	 */
	final void openChapterFromRecord(final int index, final boolean start, final int startPage, final int retryCount) {
		SessionManager.setCallback((SessionCallback) null);

		DialogUtil.show(this, new LoginResultCallback(this, start, retryCount, startPage, index));
	}

	@Override
	protected void onSettingsOpening() {
		super.onSettingsOpening();

		// Read mode 0 takes the line-based start and mode 1 the page start. Any other mode keeps
		// the previously saved values.
		switch (settings.getReadMode()) {
		case 0:
			chapterLocation = textDraw.getStartLocation();
			savedIndex = textDraw.getStartLineIndex();
			break;
		case 1:
			chapterLocation = textDraw.getPageStartLocation();
			savedIndex = textDraw.getPageStartLineIndex();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Only dialog 456 gets dismiss and cancel listeners. They are set here because
		// onPrepareDialog runs every time a managed dialog is shown, including when it is reused.
		case 456: {
			dialog.setOnDismissListener(new DialogDismissListener(this, id));
			dialog.setOnCancelListener(new DialogCancelListener(this, id));
			break;
		}
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * 记录当前阅读进度
	 */
	final void recordReadProgress() {
		try {
			long startTime = ApplicationInit.getCurrentFavorite().getStartTime();
			long endTime = ApplicationInit.getCurrentFavorite().getEndTime();

			ReadPosition position = getReadPosition();
			// Online magazines are saved under a magazine key. Everything else goes through
			// saveRecentRecord.
			if (isNdb1Online) {
				saveHistoryRecord(position.fileName, position.location, position.percent, position.pageIndex,
						startTime, endTime);
			} else {
				if (position != null) {
					saveRecentRecord(position.fileName, position.location, position.percent,
							position.pageIndex, startTime, endTime);
				}
			}
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	/**
	 * Builds one history record for the current book. paraN is a fraction and is truncated to a
	 * percent, so 0.375 is stored as 37.
	 */
	protected void saveRecentRecord(String filename, long pos, float paraN,
			int pageN, long startTime, long endTime) {
		try {
			final int totalPage = (int) textDraw.getPageCount(
					TextDraw.LAYOUT_DEFAULT, TextDraw.LAYOUT_DEFAULT,
					textDraw.getPageSize(), textDraw.getPageSize());
			FavoriteRecord favoriteRecord = new FavoriteRecord();
			favoriteRecord.setFilePath(absolutePath);
			favoriteRecord.setChapterIndex(currentChmIndex);
			favoriteRecord.setLocation(pos);
			favoriteRecord.setFileName(filename);
			favoriteRecord.setPercent((int) (paraN * 100));
			favoriteRecord.setReadTime(System.currentTimeMillis());
			favoriteRecord.setPageIndex(pageN);
			int bookType = -1;
			String openReason = this.getIntent().getStringExtra(
					"key_primeval_url");
			// A web book takes priority over URL classification. Its primeval URL is replaced by
			// "db_web_book_" plus the book name.
			if (!TextUtils.isEmpty(this.webBookName)) {
				favoriteRecord.setBookId(this.webBookId);
				favoriteRecord.setSiteId(this.webBookSiteId);
				openReason = "db_web_book_" + this.webBookName;
				favoriteRecord.setChapterName(this.chapterName);
				bookType = 0;
			} else {
				favoriteRecord.setBookId(this.onlineTag);
				favoriteRecord.setSiteId(this.onlineSubTag);
				// The URL is lower-cased first, so matching ignores case. The first test that
				// matches wins, and bookType stays -1 when none match.
				if (openReason != null) {
					if (!openReason.equals("")) {
						openReason = openReason.toLowerCase();
						if (openReason.contains("ndaction:readonline")
								|| openReason.contains("ndaction:listenonline")) {
							bookType = 0;
						} else if (openReason.contains("ndaction:readcomic")) {
							bookType = 1;
						} else if (openReason.contains("restype=8")
								|| openReason.contains("ndaction:listenbook")) {
							bookType = 2;
						} else if (openReason.contains("ndaction:readmag")) {
							bookType = 3;
						}
					}
				}
				if (isFileTypeRes(R.array.fileEndingText)
						|| isFileTypeRes(R.array.fileEndingHTML)) {
					// Keeps the text after the last '/'; "/sdcard/a/b.txt" gives "b.txt". Without
					// a '/', the whole path is kept.
					favoriteRecord.setChapterName(absolutePath
							.substring(absolutePath.lastIndexOf('/') + 1));
				} else if (isFileType(".umd")) {
					// The chapter is looked up by the sum pageN + pos, not by either value alone.
					favoriteRecord.setChapterName(UMDContents
							.getChapterName(pageN + pos));
				} else if (isFileType(".ndb")) {
					long ndbPos = pageN + pos;
					// Loads the book first so the chapter-name lookup has it available.
					if (!NdbType1Activity.isBookLoaded(absolutePath)) {
						NdbType1Activity.loadBook(absolutePath);
					}
					favoriteRecord.setChapterName(NdbType1Activity
							.getChapterName(ndbPos));
				} else {
					favoriteRecord.setChapterName(this.chapterName);
				}
			}
			favoriteRecord.setSourceType(onlineSourceType);
			favoriteRecord.setPrimevalUrl(openReason);
			favoriteRecord.setBookType(bookType);
			favoriteRecord.setTotalPage(totalPage);
			favoriteRecord.setStartTime(startTime);
			favoriteRecord.setEndTime(endTime);
			favoriteRecord.setUserName(ApplicationInit.getCurrentFavorite().getUserName());
			favoriteRecord.setUserId(ApplicationInit.getCurrentFavorite().getUserId());
			BookDataManager.getHistoryStore().saveRecord(favoriteRecord);

			if (!isOnlineNovel() && fromSource != null) {
				fromSource.equals("chapteractivity");
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * The history entry for an online magazine. The location is always 0 and the chapter comes
	 * from intent extras, with index 0 as the default.
	 */
	private void saveHistoryRecord(String filename, long pos, float paraN,
			int pageN, long startTime, long endTime) {
		BookHistoryStore database = BookDataManager.getHistoryStore();
		try {

			final int totalPage = (int) textDraw
					.getPageCount(TextDraw.LAYOUT_DEFAULT,
							TextDraw.LAYOUT_DEFAULT,
							textDraw.getPageSize(),
							textDraw.getPageSize());

			FavoriteRecord favoriteRecord = new FavoriteRecord();
			String chapterName = getIntent().getStringExtra("chapterName");
			int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
			favoriteRecord.setFilePath(NdbKeyParser.buildMagazineKey(201, magazineId,
					magazineName));
			favoriteRecord.setChapterIndex(chapterIndex);
			favoriteRecord.setChapterName(chapterName);
			favoriteRecord.setLocation(0L);
			favoriteRecord.setFileName(filename);
			favoriteRecord.setPercent((int) (paraN * 100));
			favoriteRecord.setReadTime(System.currentTimeMillis());
			favoriteRecord.setPageIndex(pageN);
			favoriteRecord.setTotalPage(totalPage);
			String openReason = this.getIntent().getStringExtra(
					"key_primeval_url");
			int bookType = -1;
			// These categories differ from saveRecentRecord: "restype=5" gives 0, and the listen
			// actions are not checked here.
			if (!(openReason == null || openReason.equals(""))) {
				openReason = openReason.toLowerCase();
				if (openReason.contains("restype=5")) {
					bookType = 0;
				} else if (openReason.contains("ndaction:readcomic")) {
					bookType = 1;
				} else if (openReason.contains("restype=8")) {
					bookType = 2;
				} else if (openReason.contains("ndaction:readmag")) {
					bookType = 3;
				}
			}
			favoriteRecord.setPrimevalUrl(openReason);
			favoriteRecord.setBookId(extractBookId(openReason));
			favoriteRecord.setBookType(bookType);
			favoriteRecord.setStartTime(startTime);
			favoriteRecord.setEndTime(endTime);
			favoriteRecord.setUserName(ApplicationInit.getCurrentFavorite().getUserName());
			favoriteRecord.setUserId(ApplicationInit.getCurrentFavorite().getUserId());
			database.saveRecord(favoriteRecord);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void deleteHistoryRecord(FavoriteEntry favoriteEntry) {
		BookHistoryStore database = BookDataManager.getHistoryStore();
		try {
			database.deleteRecord(favoriteEntry);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Returns the display name without its extension; "/x/My Book.epub" gives "My Book". A name
	 * with no dot is kept whole, and an unrecognised type gives "".
	 */
	private String getBookName() {
		String name;
		if (!TextUtils.isEmpty(this.webBookName)) {
			name = this.webBookName;
		} else {
			name = null;
			if (isFileType(".txt")) {
				String openReason = getIntent()
						.getStringExtra("key_primeval_url");
				if (openReason != null && !openReason.equals("")) {
					openReason = ClickGuard.getNameFromUrl(openReason);
					name = openReason;
				} else {
					name = absolutePath.substring(
							realPath.lastIndexOf('/') + 1);
				}
			} else if (isFileTypeRes(R.array.fileEndingHTML)) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".ndb")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".umd")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".ndz")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".chm")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".epub")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isFileType(".zip") || isFileType(".rar")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			}
			if (name == null) {
				name = "";
			} else {
				int pos = name.lastIndexOf('.');
				if (pos != -1) {
					name = name.substring(0, pos);
				}
			}
		}
		return name;
	}

	/**
	 * Builds the same window as saveChapterToDb: start and end location, line indexes and page
	 * size. Both must build identical keys, or saved chapters are never found.
	 */
	final boolean hasCachedChapter() {
		long startLoc;
		// Read mode 0 uses the visible line range. Other modes use the page range, passing 2 for
		// the end.
		if (settings.getReadMode() == 0) {
			startLoc = textDraw.getStartLocation();
		} else {
			startLoc = textDraw.getPageStartLocation();
		}

		int startIndex;
		if (settings.getReadMode() == 0) {
			startIndex = textDraw.getStartLineIndex();
		} else {
			startIndex = textDraw.getPageStartLineIndex();
		}

		long endLoc;
		if (settings.getReadMode() == 0) {
			endLoc = textDraw.getEndLocation();
		} else {
			endLoc = textDraw.getPageEndLocation(2);
		}

		int endIndex;
		if (settings.getReadMode() == 0) {
			endIndex = textDraw.getEndLineIndex();
		} else {
			endIndex = textDraw.getPageEndLineIndex(2);
		}
		// Width and height are truncated to int before they become part of the lookup.
		int pageWidth = (int) textDraw.getPageWidth();
		int pageHight = (int) textDraw.getPageHeight();
		boolean result = false;
		DownloadDao database = BookDataManager.getDownloadDao();
		Cursor cursor = null;
		try {
			if (isNdb1Online) { // 期刊在线打开
				String magazineName = getIntent().getStringExtra(
						"magazineName");
				long magazineId = getIntent().getLongExtra("magazineId", -1);
				int chapterIndex = getIntent().getIntExtra("chapterIndex", 0); // 章节索引
				String ndbPath;
				if (this.settings.getReadMode() == 0) {
					ndbPath = NdbKeyParser.buildChapterKey(201,
							magazineId, chapterIndex, startLoc, startIndex,
							magazineName);
				} else {
					ndbPath = NdbKeyParser.buildChapterKey(201,
									magazineId, chapterIndex, startLoc, startIndex,
									magazineName);
				}
				cursor = database.queryChapter(ndbPath, String.valueOf(magazineId),
						this.getIntent().getStringExtra("key_primeval_url"),
						chapterIndex, this.chapterName, startLoc, startIndex, endLoc, endIndex,
						pageWidth, pageHight);
			} else {
				String bookId = this.extractBookId(this.getIntent().getStringExtra("key_primeval_url"));
				cursor = database.queryChapter(
								absolutePath, bookId,
								this.getIntent().getStringExtra("key_primeval_url"),
								this.chapterIndex, this.chapterName, startLoc, startIndex,
								endLoc, endIndex,
								pageWidth, pageHight);
			}
			// True only when at least one row matches. Any exception gives false, and the cursor
			// is closed on every path.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception ignore) {
			Logger.trace();
		} finally {
			database.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Stores the current window under the same keys that hasCachedChapter queries. Returns the
	 * DAO's result, or false on any exception.
	 */
	final boolean saveChapterToDb() {
		long startLoc;
		if (settings.getReadMode() == 0) {
			startLoc = textDraw.getStartLocation();
		} else {
			startLoc = textDraw.getPageStartLocation();
		}

		int startIndex;
		if (settings.getReadMode() == 0) {
			startIndex = textDraw.getStartLineIndex();
		} else {
			startIndex = textDraw.getPageStartLineIndex();
		}

		long endLoc;
		if (settings.getReadMode() == 0) {
			endLoc = textDraw.getEndLocation();
		} else {
			endLoc = textDraw.getPageEndLocation(2);
		}

		int endIndex;
		if (settings.getReadMode() == 0) {
			endIndex = textDraw.getEndLineIndex();
		} else {
			endIndex = textDraw.getPageEndLineIndex(2);
		}
		int pageWidth = (int) textDraw.getPageWidth();
		int pageHight = (int) textDraw.getPageHeight();
		boolean result = false;
		DownloadDao database = BookDataManager.getDownloadDao();
		try {
			if (isNdb1Online) { // 期刊在线打开
				String magazineName = getIntent().getStringExtra(
						"magazineName");
				long magazineId = getIntent().getLongExtra("magazineId", -1);
				int chapterIndex = getIntent().getIntExtra("chapterIndex", 0); // 章节索引
				String ndbPath;
				if (this.settings.getReadMode() == 0) {
					ndbPath = NdbKeyParser.buildChapterKey(201,
							magazineId, chapterIndex, startLoc, startIndex,
							magazineName);
				} else {
					ndbPath = NdbKeyParser.buildChapterKey(201,
							magazineId, chapterIndex, startLoc, startIndex,
							magazineName);
				}
				result = database.saveChapter(ndbPath, String.valueOf(magazineId),
						this.getIntent().getStringExtra("key_primeval_url"),
						chapterIndex, this.chapterName, startLoc, startIndex, endLoc, endIndex,
						pageWidth, pageHight);
			} else {
				String bookId = this.extractBookId(this.getIntent().getStringExtra("key_primeval_url"));
				result = database.saveChapter(absolutePath, bookId,
								this.getIntent().getStringExtra("key_primeval_url"),
								this.chapterIndex, this.chapterName, startLoc, startIndex,
								endLoc, endIndex,
								pageWidth, pageHight);
			}

		} catch (Exception ignore) {
			Logger.trace();
		}
		return result;
	}

	final void setBookmarkSelected() {
		((ImageButton) blackLayerView.findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.btn_txt_bookmark_select);

		// The skin is applied after the image is changed, so it covers the new drawable.
		SkinManager.getInstance().applySkin(
				blackLayerView.findViewById(R.id.txt_bookmark), false);
	}

	final void setBookmarkNormal() {
		((ImageButton) blackLayerView.findViewById(R.id.txt_bookmark))
				.setImageResource(ThemeHelper.getResourceId(
						"drawable",
						"menu_top_bookmark_selector",
						SettingManager.getInstance().getThemeId()));

		SkinManager.getInstance().applySkin(
				blackLayerView.findViewById(R.id.txt_bookmark), false);
	}

	/**
	 * Each view is null-checked, because this can run before the page or the state views exist.
	 * The colour-changed flag is cleared once the colours are applied, and the redraw comes last
	 * so it uses them.
	 */
	final void applyColorSettings() {
		if (textDraw != null) {
			registerConfigListener();
			textDraw.refreshColors();
		}
		if (statePanel != null)
			statePanel.setColor(SettingManager.getInstance()
					.getTextColor());

		if (stateBanner != null)
			stateBanner.setColor(SettingManager.getInstance()
					.getTextColor());
		if (statePanel != null)
			statePanel.setLinePaintColor(SettingManager
					.getInstance().getLinkColor());

		System.gc();
		settings.setColorChanged(false);
		if (textDraw != null) {
			textDraw.invalidate();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), and only for instances opened with isFromRabbitMq set.
		if (this.isFromRabbitMq) {
			ClickGuard.onActivityFinished(this, true);
		}
	}

	/**
	 * 等待一个操作完成.
	 */
	private void waitWhileBusy() {
		while (textDraw != null && textDraw.isBusy()) {
			showWaiting(0);
			if (textDraw != null)
				textDraw.setWaiting(true);
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		hideWaiting();
		if (textDraw != null)
			textDraw.setWaiting(false);
	}

	/**
	 * A compressed path takes precedence. Otherwise only epub and chm return absolutePath, and
	 * every other type gives null.
	 */
	private String getBookFilePath() {
		String filename = null;
		if (!TextUtils.isEmpty(this.compressFilePath)) {
			filename = this.compressFilePath;
		} else if (isFileType(".epub")) {
			filename = this.absolutePath;
		} else if (isFileType(".chm")) {
			filename = this.absolutePath;
		}
		return filename;
	}

	final void hideListenPanel() {
		// Undoes the flag that toggleListenMode adds when it shows the panel.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View view = findViewById(R.id.LinearLayoutListener);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		textDraw.setListenSettingShow(false);
	}

	/**
	 * 切换到听书模式.
	 */
	final void toggleListenMode() {

		if (listenController != null) {
			listenController.stopListening();
			// The countdown is read before stopCountdown runs, so fling exit is re-enabled only if
			// a countdown was active.
			if (this.getCountdownSeconds() > 0) {
				this.setFlingExitEnabled(true);
			}
			this.stopCountdown();
		}

		// 如果菜单是打开的,则关闭菜单
		if ((flingExitView != null && flingExitView.getVisibility() == View.VISIBLE)
				|| blackLayerView != null && blackLayerView.getVisibility() == View.VISIBLE) {
			hideMenus();
		}

		// 横屏时不直接进入听书模式
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape this only marks isListenScreen and switches the screen; the panel is
			// not shown here.
			isListenScreen = true;
			setScreen(0);
		} else {

			// The controller is created once and then reused. Later calls reattach the current
			// textDraw before the start position is taken from it.
			if (listenController == null) {
				listenController = new ListenModeController(this, textDraw,
						listenCallback);
				listenController.initialize();
				if (endRecommendHelper != null) {
					endRecommendHelper.applyTheme(SettingManager.getInstance().getThemeId());
				}
			} else {
				listenController.attachTextDraw(textDraw);
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			textDraw.setListenSettingShow(true);
			listenController.setStartPosition(textDraw.getCurrentPosition());
			listenController.showPanel();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows every key event while the listen panel is showing, and until the text-viewer
		// guide has been shown.
		if (listenController != null && listenController.isPanelShowing()) {
			return true;
		}

		if (!WizardGuide.isGuideShown(WizardGuide.GuideType.text_viewer)) {
			return true; // 过滤按键
		}
		return super.dispatchKeyEvent(event);
	}

	final void showListenNotification() {
		try {
			NotificationManager nm = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
			Notification nf = new Notification(R.drawable.icon, getString(R.string.app_name), System.currentTimeMillis());
			// SINGLE_TOP with CLEAR_TOP brings back the existing reader instead of stacking a new
			// one. The action "listen_book" marks the relaunch.
			Intent toStartListen = new Intent(this, Class.forName("com.tormelin.bookread.text.TextViewerActivity"));
			toStartListen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			toStartListen.setAction("listen_book");
			PendingIntent startListen = PendingIntent.getActivity(this, 0, toStartListen, 0);
			
			String bookName = null;
			String url = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(url)) {
				bookName = ClickGuard.getNameFromUrl(ClickGuard.decodeUrl(url));
			}
			// A missing or empty book name from the URL falls back to the state-panel title.
			if (TextUtils.isEmpty(bookName)) {// 没有书名时使用状态栏中的标题
				bookName = this.statePanel.getTitle();
			}

			nf.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.hint_listening) + bookName, startListen);
			nf.flags |= Notification.FLAG_AUTO_CANCEL;
			// Uses the same id as cancelListenNotification; the two must match or the notification
			// is never removed.
			nm.notify(123321, nf);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	final void cancelListenNotification() {
		NotificationManager nm = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
		nm.cancel(123321);
	}

	/**
	 * Frees the pixel memory of the four guide bitmaps, skipping any that are already recycled.
	 * Nothing may draw these drawables afterwards.
	 */
	private void recycleGuideBitmaps() {
		BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.text_listen_guide_bg));
		if (drawable != null && drawable.getBitmap() != null && (!drawable.getBitmap().isRecycled())) {
			drawable.getBitmap().recycle();
		}
		
		drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.text_listen_guide_top));
		if (drawable != null && drawable.getBitmap() != null && (!drawable.getBitmap().isRecycled())) {
			drawable.getBitmap().recycle();
		}
		
		drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.text_listen_guide_stop));
		if (drawable != null && drawable.getBitmap() != null && (!drawable.getBitmap().isRecycled())) {
			drawable.getBitmap().recycle();
		}
		
		drawable =  ((BitmapDrawable) getResources().getDrawable(R.drawable.text_listen_guide_start));
		if (drawable != null && drawable.getBitmap() != null && (!drawable.getBitmap().isRecycled())) {
			drawable.getBitmap().recycle();
		}
	}
	
	@Override
	protected void onContentReady() {
		super.onContentReady();
		
		this.updateJumpPanel(1);
	}

	/**
	 * 停止之前的智能分章并重新启动.
	 */
	private void stopSmartSplit() {
		if (this.isSearching) {
			try {
				Intent it = new Intent(this.getApplicationContext(), SmartSplitChapter.class);
				this.getApplicationContext().stopService(it);
			} catch (Exception e) {
				Logger.warn(e);
			}
			this.startSmartSplit();
		}
	}
	
	/**
	 * 启动智能分章
	 */
	private void startSmartSplit() {
		try {
			// Binds only while searching and when the stored split state is not 2. HTML books use
			// the source file path from textDraw instead of absolutePath.
			if (this.isSearching && this.bookDatabase.getSplitState(this.getIntent().getStringExtra("absolutePath"), this.getIntent().getStringExtra("chapterName")) != 2) {
				String path;
				if (this.isFileTypeRes(R.array.fileEndingHTML)) {
					path = this.textDraw.getSourceFilePath();
				} else {
					path = this.absolutePath;
				}
				Intent it = new Intent(this, SmartSplitChapter.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", path);
				bundle.putString("chapterName", this.chapterName);
				bundle.putInt("code", FileUtil.getEncodingCode(path));
				it.putExtras(bundle);
				this.bindService(it, this.serviceConnection, BIND_AUTO_CREATE);
			}
		} catch (Throwable e) {
			Logger.warn(e);
		}
	}

	/**
	 * Unbinds before stopping, and does nothing until splitService is set.
	 */
	private void unbindSmartSplit() {
		if (this.splitService != null) {
			try {
				this.unbindService(this.serviceConnection);
				this.splitService.stop();
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
	}

	/**
	 * 检查是否启动听书模式.
	 */
	private void checkAndStartListen(boolean start) {
		// 检查当前是否在播放音乐
		{
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// If audio is already playing outside layout modes 1 and 2, and the book is not
			// auto-played, the check is repeated once after 200 ms. Dialog 457 is shown only if
			// audio is still playing then.
			if ((audioManager.isMusicActive() || DeviceInfo.isAudioPlaying())
					&& (this.getLayoutMode() != 1)
					&& (this.getLayoutMode() != 2)
					&& (this.getIntent().getIntExtra("key_auto_playbook", 0) == 0)) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Logger.error(e);
					// Every path that ends without starting playback clears isAutoPlaybook.
					isAutoPlaybook = false;
				}
				if (audioManager.isMusicActive() || DeviceInfo.isAudioPlaying()) {
					this.showDialog(457);
					isAutoPlaybook = false;
					return;
				}
			}
		}

		// 调整翻页方式
		if (settings.getPageFlipMode() != 0) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				isListenScreen = true;
				setScreen(0);
				isAutoPlaybook = false;
				return;
			} else {
				settings.setPageFlipMode(0);
				setScreen(0);
			}
		}

		// 启动听书模式
		if (textDraw != null && textDraw.isContentUnavailable()) {
			// With no content to read, the finished callback is called instead of starting
			// playback.
			listenCallback.onListenFinished(true);
		} else {
			if (settings.getReadMode() == 0
					&& !textDraw.isAligned()) {
				// The aligned offset is truncated to a whole number before scrolling; 123.7 gives
				// 123.0.
				textDraw.scrollToOffset((float) (int) textDraw.getAlignedOffset());
			}

			if (listenController == null) {
				listenController = new ListenModeController(this, textDraw, listenCallback);
				listenController.initialize();
				if (endRecommendHelper != null) {
					endRecommendHelper.applyTheme(SettingManager.getInstance().getThemeId());
				}
			} else {
				listenController.attachTextDraw(textDraw);
			}

			final String packageName = this.getPackageName();
			// The install prompt appears only for the package name compared here, and only when
			// speech is unavailable.
			if (!PlaySettings.isTtsAvailable() && (packageName.compareToIgnoreCase("com.example.reader") == 0)) {
				this.showInstallDialog();
				isAutoPlaybook = false;
				return;
			}
			isAutoPlaybook = false;
			listenController.startListening(start, false);
		}
	}

	/**
	 * 关闭之前打开的简介界面
	 */
	private void finishIfSynopsis() {
		Activity activity = ActivityStack.getInstance().findActivity(new SynopsisActivityFilter(this));
		// Only a match that is a SynopsisActivity is finished.
		if ((null != activity) && (activity instanceof SynopsisActivity)) {
			activity.finish();
		}
	}
}

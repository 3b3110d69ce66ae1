/*
 * Works out which online magazine and chapter to open from the launching Intent, downloads the
 * magazine's chapter index and the chapter page, then opens the text viewer on the page's local
 * file. setIntent must be called first, because loadFromIntent, loadChapter and openChapter all
 * read that intent. loadFromIntent fills magazineId, magazineName, bookId and the saved position,
 * and loadChapter starts the index download. ChapterLoadHandler receives the loader's messages: it
 * stores the chapter count and names once the index arrives, then asks for the page, and calls
 * openChapter once the page is ready. openChapter records progress in the book store and the
 * reading history before it launches the viewer.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NdbChapterLauncher {
	/**
	 * Null until the index loads. Names are read at chapterIndex % 20, not at chapterIndex.
	 */
	List<String> chapterNames;
	OnlineBookDownloader loader;
	/**
	 * loadChapter maps -1 to 0, and loadFromIntent treats a negative value as "no chapter
	 * requested".
	 */
	int chapterIndex;
	private int pageIndex;
	int chapterCount;
	private int pageCount;
	private String magazineName;

	Activity activity;

	private String bookId;
	private long magazineId;
	private Intent intent = null;
	private int action;
	/**
	 * While this is -1, openChapter passes neither location nor sectOffset to the viewer.
	 */
	private int sectOffset = -1; // 章节内分段偏移
	/**
	 * Comes either from a stored "``:" read position (see restoreLocation) or from the
	 * absolutePath key.
	 */
	private long location;

	public NdbChapterLauncher(Activity activity) {
		this.activity = activity;
		// The loader is an inner subclass, so its handleMessage can update this launcher's fields
		// and call openChapter.
		loader = new NdbChapterLauncher.ChapterLoadHandler(this.activity);
	}

	public void setChapterIndex(int position) {
		this.chapterIndex = position;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * jumpState is stored in the loader and read back in openChapter to choose an in-place reload
	 * and the slide direction: -2 is forward and -1 is backward. The waiting indicator shown here
	 * is hidden only by the failure messages.
	 */
	public void loadChapter(int jumpState) {
		if (chapterIndex == -1) {
			chapterIndex = 0; // 小说第一章
		}
		loader.setCurrentPosition(jumpState);
		loader.setPageNumberFromIndex(chapterIndex);
		loader.setDownloadKey(magazineName);
		loader.setActionUrl(intent.getStringExtra("key_primeval_url"));
		loader.requestIndexDownloadDelayed(magazineId, 1, 100);
		showWaiting(true, 0);
	}

	@SuppressWarnings("deprecation")
	private void showWaiting(boolean show, int what) {
		// Does nothing unless the activity is a BaseActivity.
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(show, what);
		}
	}

	@SuppressWarnings("deprecation")
	final void hideWaiting() {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}

	/**
	 * Tries three sources for the magazine in turn: the stored book named by the "bookId" extra
	 * (its path must parse as type 201), then the serialized "magazine" PageState, then the
	 * "absolutePath" key. Each later source is tried only while magazineId is still <= 0. Returns
	 * true only when a positive id was found.
	 */
	public boolean loadFromIntent() {
		action = intent.getIntExtra("action", 0);
		chapterIndex = intent.getIntExtra("chapterIndex", 0);

		bookId = intent.getStringExtra("bookId");
		if (bookId != null) {
			BookRecord record = BookDataManager.getBookStore().findById(bookId);
			if (record != null) {
				// Runs before the type check, so the saved location and sectOffset are loaded even
				// when the record is then rejected.
				restoreLocation(record);

				String key = record.getPath();
				NdbKeyParser parser = new NdbKeyParser(key);
				if (parser.getType() == 201) {
					magazineId = parser.getMagazineId();
					magazineName = parser.getMagazineName();
				} else {
					// Clearing bookId makes the block below look up or create the book record by
					// its magazine key.
					bookId = null;
				}
			}
		}
		if (magazineId <= 0) {
			PageState record = (PageState) intent
					.getSerializableExtra("magazine");
			if (record != null) {
				// A result of 0 keeps magazineId <= 0, so the absolutePath source is tried next.
				magazineId = ClickGuard.toInt(record.getName(), 0);
				magazineName = record.buildKey();
			}
		}
		if (magazineId <= 0) {
			String key = intent.getStringExtra("absolutePath");
			NdbKeyParser parser = new NdbKeyParser(key );
			if (parser.getType() == 201) {
				magazineId = parser.getMagazineId();
				magazineName = parser.getMagazineName();
				// The key also carries a position, which replaces the "chapterIndex" extra read
				// above.
				chapterIndex = parser.getChapterIndex();
				location = parser.getLocation();
				sectOffset = parser.getSectOffset();
			}
		}

		if (magazineId > 0) {
			// Reached when no stored type-201 record was matched by bookId. The book is found by
			// its built key, or a new record of type 2 is inserted with progress 0 and the current
			// time formatted by R.string.date_format.
			if (bookId == null) {
				magazineName = magazineName == null ? null : magazineName
						.trim();
				String key = NdbKeyParser.buildKey(201, magazineId,
						magazineName);
				BookRecord record = BookDataManager.getBookStore().findByPath(key);
				if (record != null) {
					bookId = record.getBookId();
					// The saved position is restored only when the caller asked for no chapter.
					if (chapterIndex < 0) {
						restoreLocation(record);
					}
				} else {
					record = new BookRecord();
					record.setName(magazineName);
					record.setPath(key);
					record.setType(2);

					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					String date = DateFormat.format(
							activity.getString(R.string.date_format), c).toString();

					record.setLastReadTime(date); // 最后阅读时间
					record.setProgress(0);
					bookId = BookDataManager.getBookStore().insert(record);
				}

				// A numeric "ndaction_chapter_index" (for example "7" gives chapter 7) overrides
				// the chapter and resets location to 0. This is checked only in this branch.
				String str = intent.getStringExtra("ndaction_chapter_index");
				if (StringUtils.isNumber(str)) {
					chapterIndex = Integer.parseInt(str);
					sectOffset = chapterIndex;
					location = 0l;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Called on MSG_PAGE_OK with the chapter index the loader carried. It uses the resolved path
	 * if that file exists, otherwise the fallback path.
	 */
	final void openChapter(int chapterIndex) {
		String path = loader.getLocalPagePath(chapterIndex);
		path = loader.getLocalPagePath(chapterIndex);
		ChapterPath chapterPath = ChapterPathResolver
				.resolve(path, 0L);

		String absolutePath = null;
		if (chapterPath.exists()) {
			absolutePath = chapterPath.getExistingPath();
		} else {
			absolutePath = chapterPath.getFallbackPath();
		}

		Intent intent = new Intent(activity, TextViewerActivity.class);
		intent.putExtra("key_auto_scroll",
				this.intent.getBooleanExtra("key_auto_scroll", false));
		intent.putExtra("key_auto_playbook", this.intent.getIntExtra(
				"key_auto_playbook", 0));
		intent.putExtra("absolutePath", absolutePath);
		intent.putExtra("ndb1_online", true); // NDB1-online
		intent.putExtra("bookId", bookId);

		intent.putExtra("magazineId", magazineId); // 杂志
		intent.putExtra("magazineName", magazineName);
		// Must be set before the name lookups, the isLast check and saveProgress, because they all
		// read the field.
		this.chapterIndex = chapterIndex;
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("chapterName", getCurrentChapterName());
		intent.putExtra("previous_chapter", getPreviousChapterName());
		intent.putExtra("next_chapter", getNextChapterName());
		// For example, chapterCount 30 and chapterIndex 29 give true.
		intent.putExtra("isLast", chapterCount == chapterIndex + 1);
		intent.putExtra("key_primeval_url",
				this.intent.getStringExtra("key_primeval_url"));

		// A saved in-chapter position is passed on only when action and "opentype" are both 0.
		if (action == 0 && this.intent.getIntExtra("opentype", 0) == 0) {
			if (sectOffset >= 0) {
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
			}
		}
		intent.putExtra("actualOffset", this.intent.getIntExtra(
				"actualOffset", 0));// 章节内分段保存的offset
		intent.putExtra("code_des", loader.getDescription());
		intent.putExtra("code_payment_entity", loader.buildPaymentEntity());
		intent.putExtra("code_destine_relative_directory",
				loader.getBaseDirectory());
		intent.putExtra("code_magazine_index_path", loader.getIndexPath());

		// On the last chapter, when the loader's price is non-empty and not "0", the purchase tip
		// replaces the "next_chapter" extra.
		boolean showPurchaseHint = false;
		if (chapterNames != null && !chapterNames.isEmpty()
				&& chapterCount == chapterIndex + 1) {
			if (!TextUtils.isEmpty(loader.getPrice())
					&& !"0".equals(loader.getPrice())) {
				showPurchaseHint = true;
				intent.putExtra("next_chapter",
						activity.getString(R.string.purchase_tip));
			}
		}
		intent.putExtra("key_purchase_hint", showPurchaseHint);

		int jumpState = loader.getCurrentPosition();
		intent.putExtra("key_jump_state", jumpState);
		saveProgress();


		// A jump forward (-2) into a reader that can be reused reloads the current activity in
		// place. This path casts the activity to TextViewerActivity.
		if (jumpState == -2 && ClickGuard.canReuseReader(activity, this.intent.getIntExtra("key_auto_playbook", 0))) {
			((TextViewerActivity) activity).reload(null, intent);
		} else {
			activity.startActivity(intent);
			if (ClickGuard.shouldFinish(activity)) {
				activity.finish();
			}
			// -2 slides in from the right and -1 from the left; any other value keeps the default
			// transition. Both paths cast the activity to BaseActivity.
			if (jumpState == -2) {
				if (((BaseActivity) activity).getActivityType() == BaseActivity.ActivityType.text_view) {
					((TextViewerActivity) activity).overrideChapterTransition( // 带动画，右进左出
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					activity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			} else if (jumpState == -1) {
				if (((BaseActivity) activity).getActivityType() == BaseActivity.ActivityType.text_view) {
					((TextViewerActivity) activity).overrideChapterTransition( // 带动画，左进右出
							R.anim.in_from_left, R.anim.out_to_right);
				} else {
					activity.overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
			}
		}
	}

	/**
	 * Turns loader messages into steps of the open flow: index loaded, then page requested, then
	 * page ready, then openChapter. Either failure hides the waiting indicator and shows a toast.
	 */
	class ChapterLoadHandler extends OnlineBookDownloader {
		ChapterLoadHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_OK: {
				chapterCount = getRecordCount();
				chapterNames = getChapterNames();
				// The returned flag tells whether the page was already local, and it is passed on
				// to enqueueNextPages.
				boolean pageIsLocal = loader.requestPage(chapterIndex);
				enqueueNextPages(chapterIndex, pageIsLocal);
				break;
			}
			case MSG_LOAD_FAILED:
				hideWaiting();
				Toast.makeText(activity, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_PAGE_OK: {
				// The message object carries the chapter index as an Integer.
				int chapterIndex = (Integer) msg.obj;
				openChapter(chapterIndex);
				break;
			}
			case MSG_PAGE_FAILED:
				hideWaiting();
				Toast.makeText(activity, R.string.network_slow,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * For example, chapterIndex 43 reads chapterNames.get(3). Returns null when the names are not
	 * loaded or the list is shorter than that.
	 */
	public String getCurrentChapterName() {
		String chapterText = null;
		int chapterCurrentPosition = chapterIndex % 20;// 一卷20章

		if (chapterNames != null && chapterNames.size() > chapterCurrentPosition) {
			chapterText = chapterNames.get(chapterCurrentPosition);
		}
		return chapterText; // 当前章
	}

	/**
	 * Position 0 in the block has no previous name. When the name is not in memory and pageIndex >
	 * 0, a download of index page pageIndex - 1 is started, but the method still returns null.
	 */
	public String getPreviousChapterName() {
		int chapterCurrentPosition = chapterIndex % 20;// 一卷20章
		if (chapterCurrentPosition == 0) {
			// 第一章没有上一章
			return null;
		}
		int chapterPrevIndex = chapterCurrentPosition - 1;
		String chapterText = null;
		if (chapterNames != null && chapterNames.size() > chapterPrevIndex) {
			chapterText = chapterNames.get(chapterPrevIndex); // 直接从目录获取 上一章 章节名称
		} else {
			// 超出当前内存中有章节名称，则从章节第一页 获取上一页
			if (pageIndex > 0) {
				OnlineBookDownloader loader = new PrevChapterLoader(activity);
				loader.setPageNumber(pageIndex - 1);
				loader.setDownloadKey(magazineName);
				loader.setActionUrl(intent.getStringExtra("key_primeval_url"));
				loader.requestPageDownload(magazineId, 1);
				loader.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE,
						100);
			}
		}
		return chapterText;
	}

	/**
	 * Started by getPreviousChapterName without waiting for it. Only the download message reaches
	 * the base handler.
	 */
	class PrevChapterLoader extends OnlineBookDownloader {

		PrevChapterLoader(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only MSG_DOWNLOAD_PAGE reaches the base handler; every other message is dropped.
			case MSG_DOWNLOAD_PAGE:
				super.handleMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * For example, chapterIndex 19 looks up position 20, which is past a 20-name list. It then
	 * returns null and, if pageIndex + 1 < pageCount, starts a download of the next index page.
	 */
	public String getNextChapterName() {
		String chapterText = null;
		int chapterNextPosition = (chapterIndex % 20 + 1);
		if (chapterNames != null && chapterNames.size() > chapterNextPosition) {
			chapterText = chapterNames.get(chapterNextPosition);
		} else {
			// 下一页目录
			if (pageIndex >= 0 && pageIndex + 1 < pageCount) {
				OnlineBookDownloader loader = new NextChapterLoader(activity);
				loader.setPageNumber(pageIndex + 1);
				loader.setDownloadKey(magazineName);
				loader.setActionUrl(intent.getStringExtra("key_primeval_url"));
				loader.requestPageDownload(magazineId, 1);
				loader.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE,
						100);
			}
		}
		return chapterText;
	}

	/**
	 * Filters messages the same way PrevChapterLoader does.
	 */
	class NextChapterLoader extends OnlineBookDownloader {

		NextChapterLoader(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PAGE:
				super.handleMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the book's chapter only when bookId is known and the chapter is not negative, but
	 * always writes history. Any Throwable is logged, so a storage failure does not stop
	 * openChapter from launching the viewer.
	 */
	private void saveProgress() {
		try {
			int chapterIndex = this.chapterIndex;
			if (bookId != null && chapterIndex >= 0) {
				BookDataManager.getBookStore().updateChapter(bookId, chapterIndex,
						getCurrentChapterName());
			}
			saveHistory();
		} catch (Throwable e) {
			Logger.e(e);
		}
	}

	/**
	 * 保存阅读进度
	 */
	private void saveHistory() {
		String key = NdbKeyParser.buildKey(201, magazineId,
				magazineName);
		String title = getCurrentChapterName();
		int chapterIndex = this.chapterIndex;
		// For example, chapter 5 of 20 gives 0.25, which is stored as 25 percent. A chapterCount
		// of 0 gives 0 instead of dividing by zero.
		float progress = chapterCount > 0 ? (float) chapterIndex / chapterCount : 0F;

		BookHistoryStore historyStore = BookDataManager.getHistoryStore();
		// Deleting first means the save below replaces the entry for this key.
		historyStore.deleteHistory(key); // 删除同一个ID的历史记录.

		BookmarkRecord bookmarkRecord = new BookmarkRecord();
		bookmarkRecord.setKey(key);
		bookmarkRecord.setLocation(0L);
		bookmarkRecord.setChapterName(title);
		bookmarkRecord.setPercent((int) (100.0F * progress));
		bookmarkRecord.setTime(System.currentTimeMillis());
		bookmarkRecord.setChapterIndex(chapterIndex);
		historyStore.saveHistory(bookmarkRecord);
	}

	/**
	 * Stores the position as "``:" + location + "/" + offset (1200 and 3 give "``:1200/3") on the
	 * book named by the intent's "bookId". Failures are logged.
	 */
	public static void saveLocation(Context context, Intent intent,
			long location, int offset) {
		try {
			String boorRecordKey = "``:" + location + "/" + offset;
			String bookId = intent.getStringExtra("bookId");
			BookDataManager.getBookStore().updateReadPosition(bookId, boorRecordKey); 
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Splits at the last '/'. A malformed value is ignored, but if location parses and sectOffset
	 * does not, the new location is kept.
	 */
	private void restoreLocation(BookRecord record) {
		if (record != null) {
			String boorRecordKey = record.getReadLocation();
			if (boorRecordKey != null && boorRecordKey.startsWith("``:")) {
				try {
					location = Long.parseLong(boorRecordKey.substring(3,
							boorRecordKey.lastIndexOf('/')));
					sectOffset = Integer.parseInt(boorRecordKey
							.substring(boorRecordKey.lastIndexOf('/') + 1));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Must be called before loadFromIntent, loadChapter or openChapter.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;

	}
}

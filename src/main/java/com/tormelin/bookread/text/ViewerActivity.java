/*
 * Resolves which file on disk holds the current chapter of a book, finds the neighbouring chapters
 * and opens them by starting new reader activities. It covers plain text, HTML, CHM, ZIP, RAR,
 * NDZ, NDB, UMD and EPUB files as well as online and web books. onCreate copies the launch extras
 * into fields and posts MSG_LOAD_FILE or MSG_LOAD_WEB_BOOK to a main-thread handler. That handler
 * runs loadFile or loadWebFile on a new worker thread; each sets realPath, calls loadChapterFiles
 * and then posts MSG_PARSE_FILE or MSG_PARSE_WEB_FILE so that parseFile runs back on the main
 * thread. Reading positions, history and bookmarks are written through BookDataManager stores,
 * with the branch chosen by the lowercase fileExtension. Subclasses supply getReadPosition and
 * onHandleMessage and may override the empty hooks.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.chm.index.ChmIndexFactory;
import com.tormelin.bookread.chm.index.adapter.ChmIndexAdapter;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.bookread.util.BookReadManager;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.ndz.NdzHelper;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.ArchiveOpener;
import com.tormelin.browser.compressfile.RarArchiveFile;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.ChmFile;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.setting.Setting;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.shelfcache.DownloadDao;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndbzone.NdbType1OnlineActivity;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.push.PushChapterStore;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.tormelin.browser.compressfile.ArchiveEntry;

/**
 * Most protected fields are filled from the launch extras in onCreate or reload. They are then
 * read by the loaders on a worker thread and by the handler on the main thread. getIntent is
 * overridden, so once currentIntent is set every extras lookup in this class goes to it rather
 * than to the intent that started the activity.
 */
public abstract class ViewerActivity extends TextReaderActivity {
	
	/**
	 * Extra keys shared with the reader activities this class starts. Several methods use the same
	 * literal strings ("absolutePath", "chapterName", "chapterIndex") instead of these constants,
	 * so changing a constant's value changes only part of the lookups.
	 */
	public static final String KEY_ABSOLUTE_PATH = "absolutePath";
	public static final String KEY_REAL_PATH = "real_path";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_SECT_OFFSET = "sectOffset";
	public  static final String KEY_CHAPTER_NAME = "chapterName";
	public static final String KEY_NDB1_ONLINE = "ndb1_online";
	public static final String KEY_MAGAZINE_ID = "magazineId";
	public static final String KEY_MAGAZINE_NAME = "magazineName";
	public static final String KEY_ACTUAL_OFFSET = "actualOffset";	
	public static final String KEY_BOOK_ID = "bookId";
	public static final String KEY_CHAPTER_INDEX = "chapterIndex";
	public static final String KEY_PREVIOUS_CHAPTER = "previous_chapter";
	public static final String KEY_NEXT_CHAPTER = "next_chapter";
	public static final String KEY_ACTION = "action";
	public static final String KEY_IS_LAST = "isLast";
	public static final String KEY_PURCHASE_HINT = "key_purchase_hint";
	public static final String KEY_END_CONTENT_LIST = "key_end_content_list";
	public static final String KEY_AUTO_SCROLL = "key_auto_scroll";
	public  static final String KEY_AUTO_PLAYBOOK = "key_auto_playbook";
	public static final String KEY_AUTO_PLAYBOOK_FROM_BOOKSHOP = "key_auto_playbook_from_bookshop";
	public static final String KEY_JUMP_STATE = "key_jump_state";
	public static final String KEY_WEB_BOOK_NAME = "web_book_name";
	public static final String KEY_WEB_BOOK_ID = "web_book_id";
	public static final String KEY_WEB_BOOK_SITEID = "web_book_siteid";
	public static final String KEY_WEB_CHAPTER_INDEX = "web_chapter_index";
	public static final int ACTION_NONE = 0;
	public static final int ACTION_PREVIOUS = 1;
	public static final int ACTION_NEXT = 2;
	public static final int REQUEST_READER = -1430;
	public static final int REQUEST_CHAPTERS = 1654;
	public static final int REQUEST_SETTING = 1655;
	/**
	 * Message codes for mainHandler. Codes that MessageHandler's switch does not list fall through
	 * to the subclass's onHandleMessage; these include MSG_SHOW_WAITING, MSG_FILE_LOADED and
	 * values from MSG_USER up.
	 */
	public static final int MSG_PARSE_FILE = 1;
	public static final int MSG_LOAD_FILE = 2;
	public static final int MSG_FILE_LOADED = 3;
	public static final int MSG_SHOW_WAITING = 4;
	public static final int MSG_LOAD_FILE_INFO = 5;
	public static final int MSG_PARSE_WEB_FILE = 6;
	public static final int MSG_LOAD_WEB_BOOK = 7;
	public static final int MSG_USER = 100;
	public static final int LOAD_STATE_NONE = 0;
	public static final int LOAD_STATE_START = 1;
	public final static int LOAD_STATE_LOADING = 2;
	public final static int LOAD_STATE_DONE = 3;
	public static final int LOAD_STATE_FAIL = 4;
	/**
	 * Used as the what of messages sent to errorHandler. Only ERROR_UNZIP gets its own toast;
	 * ERROR_EPUB and ERROR_CHM both show the parse_error text with absolutePath filled in.
	 */
	public static final int ERROR_UNZIP = -1;
	public static final int ERROR_EPUB = -2;
	public static final int ERROR_CHM = -3;
	public static final int LOAD_STATUS_START = 9990;
	public static final int LOAD_STATUS_LOADING = 10000;
	public static final int LOAD_STATUS_SUCCESS = 10010;
	public static final int LOAD_STATUS_FAIL = 10030;
	/**
	 * Values of the result argument of loadOnlineChapter. 0 loads chapterIndex, -2 loads
	 * chapterIndex + 1, and both -1 and -3 load chapterIndex - 1.
	 */
	public static final int LOAD_CURRENT = 0;
	public static final int LOAD_PREVIOUS = -1;
	public static final int LOAD_NEXT = -2;
	public static final int LOAD_PREVIOUS_END = -3;
	/**
	 * Key under which a saved-state Bundle can carry the extras. onCreate merges that nested
	 * Bundle into the intent and removes it from the saved state.
	 */
	public static final String KEY_BUNDLE = "bundle";

	/**
	 * Static, so one value is shared by every instance of the activity. In this class it is only
	 * cleared, by loadFile when an EPUB fails to open.
	 */
	public static String currentPath;

	/**
	 * 网络书名
	 */
	protected String webBookName;
	
	/** 网络书籍id **/
	protected String webBookId;
	/**
	 * 站点ID
	 */
	protected String webSiteId;
	/**
	 * 文件路径
	 */
	protected String absolutePath;
	
	// 文件扩展名（小写）
	protected String fileExtension = "";
	/**
	 * 章节名
	 */
	protected String chapterName;
	/**
	 * 杂志id
	 */
	protected long magazineId;
	
	/**
	 * 杂志名
	 */
	protected String magazineName;
	/**
	 * 判断是否联网阅读杂志
	 */
	protected boolean onlineMagazine;
	
	/**
	 * 是否提示购买
	 */
	protected boolean purchaseHint;
	

	/** 目标位置，相对路径 */
	protected String destineRelativeDirectory;

	protected PaymentEntity paymentEntity;

	protected String paymentDes;
	/** 杂志目录路径 */
	protected String magazineIndexPath;

	/**
	 * Created in onCreate on the main thread. Worker threads started from its messages post back
	 * to it, and reload expects it to exist already.
	 */
	protected Handler mainHandler;

	/**
	 * Neighbour chapters set by loadChapterFiles. Text, HTML, NDZ and CHM books fill the File
	 * fields; ZIP books fill only the entry names; EPUB fills both. nextChapter and
	 * previousChapter treat both fields of a pair being null as the end or head of the book.
	 */
	protected File nextFile;

	protected File previousFile;

	protected String nextEntryName;

	protected String previousEntryName;

	/**
	 * Sorted list used to find neighbours: absolute paths of the text and HTML files in the same
	 * folder, or entry names inside a ZIP. It is taken from the fileList extra when the launcher
	 * passed one, and createChapterBundle forwards it so the next reader need not rebuild it.
	 */
	protected ArrayList<String> fileList;
	protected String from = null;
	protected ArrayList<String> chapterTitleList;
	protected String previousChapterTitle;
	protected String nextChapterTitle;
	protected Bundle extras = null;
	protected Intent currentIntent = null;

	/**
	 * Entry list and selected position passed in by an archive browser. The image branch of
	 * openCompressEntry reads the entry at filePosition here and the id at the same position in
	 * compressEntryIdList, so the lists must line up.
	 */
	protected ArrayList<String> filePathList = null;
	protected int filePosition = -1;

	/**
	 * Archive path used by RAR chapters in loadFile and by openCompressEntry. ZIP chapters in
	 * loadFile open absolutePath instead.
	 */
	protected String compressFilePath = null;
	
	protected String compressEntryName = null;

	/** 当前章节的实际文件路径 **/
	protected String realPath;

	/**
	 * Index of the chapter being shown. For CHM and EPUB books loadFile overwrites it from the
	 * intent or the history. For web books onCreate takes it from web_chapter_index only when that
	 * value is positive.
	 */
	protected int chapterIndex = 0;

	/**
	 * Stays -1 until loadFile resolves a CHM or EPUB chapter. Bookmarks and history records store
	 * this value, and the ZIP branch of loadFile passes it to extractEntry.
	 */
	protected int currentChapterIndex = -1;

	/**
	 * Chapter used by loadPreviewChapter, loadPreviewWebChapter and setupChapterLoader(true) in
	 * place of chapterIndex.
	 */
	protected int previewChapterIndex = 0;

	/**
	 * CHM table positions of the nearest neighbours that have a page path. loadChapterFiles finds
	 * them, and previousChapter and nextChapter open them.
	 */
	protected int previousChmIndex = -1;


	/**
	 * Refilled from the chapter loader's chapter names after each online load. It is cleared only
	 * when the loader returns at least one chapter, so a failed load keeps the old names.
	 */
	protected ArrayList<String> chapterNameList = null;
	protected ArrayList<String> compressEntryIdList = null;

	protected String primevalUrl = null;
	/**
	 * Copied into every bookmark and history record as the chapter's actual offset.
	 */
	protected int actualOffset = 0;

	protected boolean loading = false;

	protected ChapterLoader chapterLoader;

	protected ChmIndexAdapter chmIndex;

	protected EpubBook epubBook;
	
	/**
	 * Survives a configuration change through RetainedState, so the open archive object is reused
	 * by the next instance instead of being opened again.
	 */
	protected CompressFileCache compressFileCache = null;
	protected RetainedState retainedState = null;
	protected boolean returned = false;
	protected boolean suspended = false;
	protected boolean fileLoading = false;
	/**
	 * Opened by loadFile for CHM books. loadChapterFiles reuses it to extract the pages of
	 * neighbouring chapters.
	 */
	private ChmFile chmParser;
	protected String webFilePath;
	protected String webChapterName;
	protected String onlineBookId;
	protected String onlineSiteId;
	/**
	 * Found together with previousChmIndex by the CHM scan in loadChapterFiles.
	 */
	protected int nextChmIndex = -1;
	/**
	 * Not changed in this class. The first test in loadOnlineChapter and loadPreviewChapter needs
	 * the value 1, and bookmarks store it as the read type.
	 */
	protected int onlineReadType = 0;
	/**
	 * Told about the images of online chapters while they load; none by default.
	 */
	protected ImageLoader loadListener = null;

	// 显示加载失败的提示
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built when the activity object is constructed, so its messages run on
			// the main thread. loadFile sends errors to it from a worker thread, and the toast is
			// then shown on the main thread.
			if (msg.what == ERROR_UNZIP) {
				Toast.makeText(ViewerActivity.this, R.string.unzip_fail, Toast.LENGTH_SHORT).show();
			} else {
				String errorMessage = String.format(getString(R.string.parse_error), absolutePath);
				Toast.makeText(ViewerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Remembers one opened archive by its path, so repeated lookups for the same file, such as
	 * listing entries and then extracting one, share a single object. Callers cast the result to
	 * IndexedArchive for .zip files and to RarArchiveFile for .rar files.
	 */
	class CompressFileCache {
		private CompressFile cachedFile = null;
		private String cachedName = "";

		public CompressFile getCompressFile(String filename) {
			CompressFile result;
			// A cache hit needs a non-empty name equal to the stored one and a stored object. Any
			// other request opens the file through ArchiveOpener and replaces the cached pair, so
			// only the most recent archive is kept.
			if (filename.length() != 0 && this.cachedName.equals(filename)
					&& this.cachedFile != null) {
				Logger.info("get CompressFile" + filename);
				result = this.cachedFile;
			} else {
				this.cachedFile = ArchiveOpener.open(filename);
				this.cachedName = filename;
				result = this.cachedFile;
			}
			return result;
		}
	}


	/**
	 * Snapshot handed over by onRetainNonConfigurationInstance across a configuration change.
	 * onCreate takes back the cache, the intent and the returned and suspended flags; pending is
	 * always true when built by onRetainNonConfigurationInstance.
	 */
	class RetainedState {
		private ViewerActivity.CompressFileCache cache = null;
		private boolean pending = false;
		private Intent intent = null;
		private boolean returned = false;
		private boolean suspended = false;

		public RetainedState(ViewerActivity.CompressFileCache cache, boolean pending,
									Intent intent, boolean returned, boolean suspended) {
			this.cache = cache;
			this.pending = pending;
			this.intent = intent;
			this.returned = returned;
			this.suspended = suspended;
		}

		public ViewerActivity.CompressFileCache getCache() {
			return cache;
		}

		public boolean isPending() {
			return pending;
		}

		/**
		 * True when the retained reader shows a chapter of an online book.
		 */
		public boolean isOnline() {
			return intent != null && (intent.getBooleanExtra("ro", false)
					|| "online".equals(intent.getStringExtra("from")));
		}

		public Intent getRetainedIntent() {
			return intent;
		}

		public boolean isReturned() {
			return returned;
		}

		public boolean isSuspended() {
			return this.suspended;
		}

	}

	/**
	 * Position returned by the subclass's getReadPosition. saveCurrentPosition passes path as the
	 * excerpt argument of the save methods, and location and offset as the main and section
	 * offsets.
	 */
	protected static class ReadPosition {
		/**
		 * 路径
		 */
		public String path;
		/**
		 * 主偏移
		 */
		public long location;
		/**
		 * 百分比(0.00 - 1.00)
		 */
		public float progress;
		/**
		 * 从属偏移
		 */
		public int offset;

		public ReadPosition(String path, long location, float progress, int offset) {
			this.path = path;
			this.location = location;
			this.progress = progress;
			this.offset = offset;
		}
	}

	/**
	 * State is rebuilt in this order: first the retained state from a configuration change, then a
	 * saved-instance Bundle, then the launch intent's extras. The intent chosen here becomes
	 * currentIntent, and later getIntent calls return it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 横竖屏转换时恢复保留的状态
		retainedState = (RetainedState) getLastNonConfigurationInstance();

		Intent intent = null;
		// The retained intent is the TextViewerActivity intent built in
		// onRetainNonConfigurationInstance. It carries absolutePath and, when positive,
		// chapterIndex, so the same chapter reopens after rotation.
		if (retainedState != null) {
			this.compressFileCache = this.retainedState.getCache();
			intent = this.retainedState.getRetainedIntent();
			this.returned = this.retainedState.isReturned();
			this.suspended = this.retainedState.isSuspended();
		}
		
		if (this.compressFileCache == null) {
			this.compressFileCache = new CompressFileCache();
		}

		// Without retained state the activity's own launch intent is used.
		if (intent == null) {
			intent = getIntent();
		}
		this.currentIntent = intent;

		// Only when nothing was retained: a nested KEY_BUNDLE is merged into the intent and
		// removed from savedInstanceState; otherwise the whole saved Bundle is used as the extras.
		if ((retainedState == null) && (savedInstanceState != null)) {
			Bundle bundle = savedInstanceState.getBundle(KEY_BUNDLE);
			if ((bundle != null) && (bundle instanceof Bundle)) {
				this.extras = bundle;
				this.currentIntent.putExtras(this.extras);
				savedInstanceState.remove(KEY_BUNDLE);
			}
			else {
				this.extras = savedInstanceState;
			}
		}

		// Reached with extras still null when the retained path was taken or no state was saved.
		// getIntent now returns currentIntent, so the retained intent's extras are read.
		if (this.extras == null) {
			this.extras = getIntent().getExtras();
		}
		if (this.extras != null) {
			webBookName = this.extras.getString("web_book_name");
			webBookId = this.extras.getString("web_book_id");
			webSiteId = this.extras.getString("web_book_siteid");
			// getInt gives 0 for a missing key, so chapterIndex keeps its default of 0 unless a
			// positive index was passed. An index of 0 and a missing index therefore behave the
			// same.
			int chapter = this.extras.getInt("web_chapter_index");
			if (chapter > 0) {
				chapterIndex = chapter;
			}
			absolutePath = this.extras.getString("absolutePath");
			realPath = absolutePath;
			chapterName = this.extras.getString("chapterName");
			onlineMagazine = this.extras.getBoolean("ndb1_online");
			purchaseHint = this.extras.getBoolean("key_purchase_hint");
			destineRelativeDirectory = getIntent().getStringExtra("code_destine_relative_directory");
			paymentEntity = getIntent().getParcelableExtra("code_payment_entity");
			paymentDes = getIntent().getStringExtra("code_des");
			magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
			magazineId = this.extras.getLong("magazineId");
			magazineName = this.extras.getString("magazineName");
			filePathList = this.extras.getStringArrayList("filePathList");
			filePosition = this.extras.getInt("filePosition");
			compressFilePath = this.extras.getString("compressFileAbsolutePath");
			compressEntryIdList = this.extras.getStringArrayList("compressEntryIdList");
			primevalUrl = this.extras.getString("key_primeval_url"); // 章节原路径
			from = this.extras.getString("from");
			actualOffset = this.extras.getInt("actualOffset");
			// Online magazines switch the shared BookReadManager singleton to online mode and
			// store the magazine id as text, for example id 42 is stored as "42".
			BookReadManager bookReadManager = BookReadManager.getInstance();
			if (onlineMagazine) {
				bookReadManager.setOnline(true);
				bookReadManager.setMagazineId(String.valueOf(magazineId));
			}
		}

		if ((absolutePath == null) && (getIntent().getData() != null)) {
			Uri uri = getIntent().getData();
			absolutePath = uri.getPath();
			realPath = absolutePath;
		}

		// absolutePath must be non-null at this point. The extension keeps its dot and is
		// lowercased, so /books/Story.TXT gives .txt. A path with no dot leaves fileExtension
		// empty, and then no isExtension test matches. A dot only in a folder name takes
		// everything after it, so /a.b/file gives .b/file.
		int dotIndex = absolutePath.lastIndexOf('.');
		if (dotIndex >= 0) {
			fileExtension = absolutePath.toLowerCase().substring(dotIndex);
		}

		mainHandler = new MessageHandler();
		// MSG_SHOW_WAITING is not listed in MessageHandler's switch, so after 700 ms it reaches
		// the subclass's onHandleMessage with obj 0. onDestroy removes it if it is still pending.
		mainHandler.sendMessageDelayed(Message.obtain(mainHandler, MSG_SHOW_WAITING, Integer.valueOf(0)), 700);
		// A web book name selects the web loader; every other book goes through loadFile. Both run
		// on a new worker thread that the handler starts.
		if (!TextUtils.isEmpty(webBookName)) {
			mainHandler.sendEmptyMessage(MSG_LOAD_WEB_BOOK);
		} else {
			mainHandler.sendEmptyMessage(MSG_LOAD_FILE);
		}
		if (!TextUtils.isEmpty(webBookName)) {
			BookDataManager.getWebBookDao().updateReadState(webSiteId, webBookId, 0, 0);
		}
	
	}

	/**
	 * Removing the pending MSG_SHOW_WAITING keeps it from reaching onHandleMessage after the
	 * activity is gone. Other queued messages are left in place.
	 */
	@Override
	protected void onDestroy() {
		if (mainHandler != null) {
			mainHandler.removeMessages(MSG_SHOW_WAITING);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds the state handed to the next instance. It is an intent for TextViewerActivity that
	 * carries the current extras plus absolutePath and a positive chapterIndex, so onCreate after
	 * rotation reopens the same book and chapter and reuses the archive cache.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedState = null;

		Intent intent = new Intent(this, TextViewerActivity.class);

		Bundle bundle = new Bundle();
		if (this.currentIntent.getExtras() != null) {
			// Intent.getExtras returns a copy of the extras, so the values put below change only
			// the new intent, not currentIntent.
			bundle = this.currentIntent.getExtras();
		}

		bundle.putString(KEY_ABSOLUTE_PATH, this.absolutePath);
		if (chapterIndex>0) {
			bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
		}
		intent.putExtras(bundle);

		retainedState = new RetainedState(this.compressFileCache, true, intent, this.returned, this.suspended);

		return retainedState;
	}

	/**
	 * 解析文件
	 * @param clearCache
	 * @return
	 * @throws Exception 
	 */
	protected boolean parseFile(boolean clearCache) throws Exception {
		// The base version reports success. Subclasses override it to parse realPath. When it
		// returns false, the MSG_PARSE_FILE handling finishes the activity only if realPath is
		// empty or missing on disk.
		return true;
	}
	
	/**
	 * 按文件类型确定当前章节的实际文件路径，然后加载章节文件列表
	 */
	protected void loadFile()  {
		if (absolutePath == null) {
			absolutePath = getIntent().getDataString();
			realPath = absolutePath;
		} else if (isFileType(R.array.fileEndingText)) {
			realPath = absolutePath;
		} else if (isFileType(R.array.fileEndingHTML)) {
			realPath = absolutePath;
		} else if (isExtension(".chm")) {
			try {
				this.chmParser = ChmFile.open(this.absolutePath);
				// A failed open posts ERROR_CHM, which errorHandler shows as the generic parse
				// error. The activity then finishes before loadChapterFiles or MSG_PARSE_FILE is
				// reached.
				if(this.chmParser==null){
					errorHandler.sendEmptyMessage(ERROR_CHM);
					finish();
					return;
				}
				BookHistoryStore historyStore = BookDataManager.getHistoryStore();
				try {
					// Books marked as image mode in the history pass the image file endings from
					// resources to the parser. A failure here is only logged and loading
					// continues.
					if(historyStore.isImageMode(this.absolutePath)){
						String[] setOfBar = getResources().getStringArray(R.array.fileEndingImage);
						this.chmParser.setImageEndings(setOfBar);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				chmIndex = ChmIndexFactory.create(this.chmParser);
				chapterIndex = findChmStartIndex();
				currentChapterIndex = chapterIndex;
				final CHMIndex index = chmIndex.getIndex(chapterIndex);
				if (index != null) {
					chapterName = index.getName();
					String fileName = index.getPath();
					if (  TextUtils.isEmpty( fileName ) ) {
						realPath = absolutePath;
					}else{
						// CHM page paths may use backslashes, which are turned into slashes before
						// extraction; for example html\ch1.htm becomes html/ch1.htm.
						realPath = chmParser.extract(fileName.replace('\\', '/'));
					}
				} else {
					realPath = absolutePath;
				}
			} catch (Exception e1) {
				// Any other CHM failure is only logged. realPath keeps the value onCreate gave it,
				// and loading goes on to loadChapterFiles.
				Logger.error(e1);
			}
		} else if (isExtension(".zip")) {
			// For ZIP books each chapter is extracted once to a cache path built from the archive
			// and entry name. If that file already exists it is reused without opening the
			// archive.
			String chapterPath = IndexedArchive.getCachePath(absolutePath, chapterName);
			File file = new File(chapterPath);
			if (!file.exists()) {
				IndexedArchive archive = (IndexedArchive) this.compressFileCache
						.getCompressFile(this.absolutePath);
				try {
					if (currentChapterIndex == -1) {
						archive.extractEntry(chapterName, chapterPath, -1);
					} else {
						archive.extractEntry(chapterName, chapterPath, currentChapterIndex);
					}
				} catch (IOException e) {
					// An extraction error shows the unzip toast and finishes the activity without
					// posting MSG_PARSE_FILE.
					Logger.error(e);
					this.errorHandler.sendEmptyMessage(ERROR_UNZIP);
					this.finish();
					return;
				}
			}
			realPath = chapterPath;
		} else if (isExtension(".ndz")) {
			// NDZ chapters are read from temp/ with the entry's .zip replaced by .txt, so c01.zip
			// becomes temp/c01.txt. When the resolver finds no existing file, the relative temp
			// path is kept as realPath.
			String ndzChapterPath = "temp/";
			if (chapterName != null) {
				ndzChapterPath += chapterName.replace(".zip", ".txt");
			}
			ndzChapterPath = ChapterPathResolver.getExistingPath(ndzChapterPath);
			if (ndzChapterPath == null) {
				ndzChapterPath = "temp/";
				if (chapterName != null) {
					ndzChapterPath += chapterName.replace(".zip", ".txt");
				}
			}
			realPath = ndzChapterPath;
		} else if (isExtension(".rar")) {
			// RAR chapters come from the archive named by compressFilePath, not absolutePath. If
			// extractEntry returns false or throws, the activity ends with the unzip toast.
			String chapterPath = RarArchiveFile.getCachePath(compressFilePath, chapterName);
			try {
				RarArchiveFile archive = (RarArchiveFile) this.compressFileCache.getCompressFile(this.compressFilePath);
				if (!archive.extractEntry(chapterName, chapterPath, false)) {
					this.errorHandler.sendEmptyMessage(ERROR_UNZIP);
					finish();
					return;
				}
			} catch (Exception e) {
				Logger.error(e);
				this.errorHandler.sendEmptyMessage(ERROR_UNZIP);
				finish();
				return;
			}
			realPath = chapterPath;
		} else if (isExtension(".ndb")) {
			// NDB data lives in NdbType1Activity's static state and is loaded only when a
			// different file is currently loaded. The text is read from temp/ with the file name's
			// .ndb changed to .txt, so /books/mag.ndb gives temp/mag.txt.
			if (!NdbType1Activity.isCurrentFile(absolutePath)) {
				NdbType1Activity.loadFileData(absolutePath);
			}
			String path = "temp/";
			path += absolutePath.substring(absolutePath.lastIndexOf("/") + 1).replace(".ndb", ".txt");
			path = ChapterPathResolver.getExistingPath(path);
			if(path != null){
				realPath = path;
			}else {
				realPath = path = "temp/";
				path += absolutePath.substring(absolutePath.lastIndexOf("/") + 1).replace(".ndb", ".txt");
				realPath = path;
			}
		} else if (isExtension(".umd")) {
			// UMD takes the name between the last slash and the last dot, so /books/novel.umd
			// gives temp/novel.txt. The relative path is kept when no existing file is found.
			String path = "temp/";
			path += this.absolutePath.substring(this.absolutePath.lastIndexOf("/") + 1, this.absolutePath.lastIndexOf("."))
			+".txt";
			realPath = ChapterPathResolver.getExistingPath(path);
			if(realPath==null){
				realPath = "temp/";
				realPath += this.absolutePath.substring(this.absolutePath.lastIndexOf("/") + 1, this.absolutePath.lastIndexOf("."))
				+".txt";
			}
		} else {
			// For EPUB books the chapter index comes only from the intent, with 0 as the default.
			// The chapter's path inside the book is appended to temp/ plus the book name and
			// resolved to where the extracted file lives.
			if (isExtension(".epub")) {
				try {
					this.epubBook = EpubBook.open(absolutePath);
					chapterIndex = (getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0));
					currentChapterIndex = chapterIndex;
					EpubChapter epubChapter = epubBook.getChapter(chapterIndex);
					chapterName = epubChapter.getTitle();
					String tempPath = "temp/";
					tempPath += this.epubBook.getName();
					tempPath += epubChapter.getPath();
					realPath = ChapterPathResolver.getPath(tempPath);
				} catch (Exception e) {
					// On failure the static currentPath is cleared and ERROR_EPUB is posted, but
					// the activity stays open. Returning here skips loadChapterFiles and
					// MSG_PARSE_FILE, so parseFile is not called.
					currentPath = null;
					Logger.error(e);
					errorHandler.sendEmptyMessage(ERROR_EPUB);
					return;
				}
			}
		}

		// loadChapterFiles runs on this worker thread before MSG_PARSE_FILE is posted, so the
		// neighbour fields are already set when parseFile runs on the main thread.
		if (absolutePath != null) {
			loadChapterFiles(true);
			
			if (this.mainHandler != null) {
				this.mainHandler.sendEmptyMessage(MSG_PARSE_FILE);
				fileLoading = true;
			}
		}
	}

	/**
	 * Web counterpart of loadFile. It first fetches the chapters around chapterIndex so the
	 * previous and next chapters exist locally, then finds the neighbours and posts
	 * MSG_PARSE_WEB_FILE, whose handler calls parseFile with clearCache true.
	 */
	protected void loadWebFile() {
		if (absolutePath == null) {
			absolutePath = getIntent().getDataString();
			webFilePath = absolutePath;
		} else {
			isFileType(R.array.fileEndingText);
		}
		if (absolutePath != null) {
			// 先取回本章前后的章节，上一章、下一章从本地打开
			ChapterLoader.loadWebChapters(this, webBookId, webSiteId, chapterIndex);
			loadChapterFiles(true);
			if (this.mainHandler != null) {
				this.mainHandler.sendEmptyMessage(MSG_PARSE_WEB_FILE);
				fileLoading = true;
			}
		}
	}

	// 从指定章节（或历史记录中的章节）起，找到第一个带文件路径的chm章节
	private int findChmStartIndex() {
		// A chapterIndex extra takes priority. Without one, the history bookmark is looked up by
		// realPath, which at this point still holds the CHM path set in onCreate.
		int k = getIntent().getIntExtra(KEY_CHAPTER_INDEX, -1);
		if (k < 0) {
			BookmarkRecord bookmark = getHistoryRecord();
			if (null != bookmark) {
				k = bookmark.getChapterIndex();
			}
		}
		if (k < 0) {
			k = 0;
		}

		// Entries without a page path are skipped forward. With paths null, null, a.htm and k = 0,
		// the result is 2. If no entry from k on has a path, k itself is returned. getIndex must
		// return a non-null entry for every index in range, since getPath is called on it
		// directly.
		for (int m = k; m < chmIndex.getCount(); m++){
			if (null != chmIndex.getIndex(m).getPath()){
				return m;
			}
		} 

		return k;
	}

	/**
	 * Exact comparison with the lowercased extension including its dot, so callers pass values
	 * like .chm. An argument such as .TXT never matches.
	 */
	public boolean isExtension(String extension) {
		return fileExtension.equals(extension);
	}

	/**
	 * Compares the current extension, for example .txt, against the endings in the resource array
	 * typeArrayId.
	 */
	protected boolean isFileType(int typeArrayId) {
		return matchesFileType(fileExtension, typeArrayId);
	}

	protected boolean endsWith(String text, String suffix) {
		return text.endsWith(suffix);
	}

	/**
	 * The matching of a name against the endings in the resource array is done by
	 * ClickGuard.endsWithAny.
	 */
	protected boolean matchesFileType(String fileName, int typeArrayId) {
		return ClickGuard.endsWithAny(fileName, typeArrayId);
	}

	/**
	 * Returns true as soon as one array matches; an empty id array gives false.
	 */
	private boolean matchesAnyFileType(String fileName, int[] typeArrayIds) {
		boolean matched = false;
		for (int j = 0; j < typeArrayIds.length; j++) {
			if (matchesFileType(fileName, typeArrayIds[j])) {
				matched = true;
				break;
			}
		}
		return matched;
	}

	/**
	 * Records an opened image with location -1, an empty excerpt and zero percent, so the history
	 * keeps the image without a text position. A chapter name sends the first save to the
	 * archive's chapter history instead of the plain history.
	 */
	protected void saveImageHistory(String path, String chapterName) {

		BookmarkRecord mark = new BookmarkRecord();
		mark.setPath(path);
		if (null == chapterName) {
			BookDataManager.getHistoryStore().saveHistory(path);
		} else {
			BookDataManager.getHistoryStore().saveChapterHistory(path, chapterName);
		}

		mark.setLocation(-1L);
		mark.setExcerpt("");
		mark.setPercent(0);
		mark.setTime(System.currentTimeMillis());
		mark.setSectOffset(0);
		mark.setChapterName(chapterName);

		BookDataManager.getHistoryStore().saveHistory(mark);
	}

	/**
	 * 把当前的阅读位置写入数据库。
	 * 
	 * @param excerpt 摘要 
	 * @param location 主偏移
	 * @param percentage 百分比(0.00-1.00)
	 * @param sectOffset 从属偏移
	 */
	protected synchronized void saveReadPosition(String excerpt, long location,
			float percentage, int sectOffset) {

		// Images inside ZIP or RAR archives store only the archive path, entry name and
		// chapterIndex with a position of 0. No bookmark record is written for them.
		boolean imgInZip = false;
		if (isExtension(".zip") || isExtension(".rar")) { // 阅读压缩包
			if (matchesFileType(chapterName, R.array.fileEndingImage)) {
				imgInZip = true;
				// 不需要存书签
				BookDataManager.getHistoryStore().saveArchivePosition(compressFilePath, chapterName,
						chapterIndex, 0);
			}
		}
		if (!imgInZip) {
		// Web books are saved by saveWebBookPosition and skip everything below.
		if (!TextUtils.isEmpty(webBookName)) {
			saveWebBookPosition(excerpt, location,
					percentage, sectOffset);
		} else {
			try {
				// Nothing is saved when the intent has no extras.
				if (getIntent() != null && getIntent().getExtras() != null) {
					String from = getIntent().getExtras()
							.getString("from");

					// The listed formats save history under the book path itself. Any other
					// extension saves history under the path plus chapterName.
					if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML) || isExtension(".ndz")
							|| isExtension(".ndb") || isExtension(".epub") || isExtension(".umd")
							|| isExtension(".zip") || isExtension(".rar") || isExtension(".chm")) {
						// Text chapters read online, or opened from the chapter list, that have a
						// non-empty onlineBookId also update the online book record and refresh
						// the history entry. All other text reads save plain history.
						if (isFileType(R.array.fileEndingText)) {
							// 在线阅读时存章节记录
							if ((isOnlineRead() || (from != null && from.equals("chapteractivity")))
									&& onlineBookId != null && !onlineBookId.equals("")) {

								BookDataManager.getHistoryStore()
										.saveHistory(absolutePath);
								BookDataManager.getHistoryStore().updateOnlineBook(onlineReadType,
										onlineSiteId, onlineBookId);
								BookDataManager.getHistoryStore()
										.refreshHistory(absolutePath);
							} else {
								BookDataManager.getHistoryStore().saveHistory(absolutePath);
							}
						} else {
							BookDataManager.getHistoryStore().saveHistory(absolutePath);
						}
					} else {
						BookDataManager.getHistoryStore().saveChapterHistory(absolutePath, chapterName);
					}

					// 将当前阅读内容加入书签
					BookmarkRecord mark = new BookmarkRecord();
					mark.setPath(absolutePath);
					mark.setLocation(location);
					mark.setExcerpt(excerpt);
					// Percent is stored as a whole number; the cast truncates, so 0.456 becomes
					// 45.
					mark.setPercent((int) (100.0F * percentage));
					mark.setTime(System.currentTimeMillis());
					mark.setSectOffset(sectOffset);
					mark.setChapterIndex(currentChapterIndex);

					mark.setBookId(onlineBookId);
					mark.setSiteId(onlineSiteId);
					mark.setReadType(onlineReadType);
					String primevalUrl = ClickGuard.decodeUrl(getIntent().getStringExtra("key_primeval_url"));
					// Without an onlineBookId the book id comes from the bookid= pair of the
					// decoded action URL, or is empty when there is none.
					if (mark.getBookId() == null || mark.getBookId().equals("")) {
						mark.setBookId(getBookIdFromUrl(primevalUrl));
					}
					mark.setActionUrl(primevalUrl);
					// The sync flag is taken from the action URL, checked in this order:
					// readonline or listenonline give 0, readcomic gives 1, readbook or listenbook
					// give 2, readmag gives 3, and anything else gives -1. The matching is
					// case-sensitive, unlike isOnlineRead, which lowercases first.
					// saveOnlineMagazinePosition and addBookmark use the same mapping.
					int syncFlag = -1;
					if (primevalUrl != null && !primevalUrl.equals("")) {
						if ((primevalUrl.contains("ndaction:readonline"))
								|| (primevalUrl
										.contains("ndaction:listenonline"))) {
							syncFlag = 0; // 在线书籍
						} else if (primevalUrl
								.contains("ndaction:readcomic")) {
							syncFlag = 1;
						} else if ((primevalUrl
								.contains("ndaction:readbook"))
								|| (primevalUrl
										.contains("ndaction:listenbook"))) {
							syncFlag = 2; // 下载书籍
						} else if ((primevalUrl
								.contains("ndaction:readmag"))) {
							syncFlag = 3; // 下载杂志
						}
					}
					mark.setSyncFlag(syncFlag); // 传输标志
					mark.setBookType(1);
					mark.setActualOffset(actualOffset);// 章节的实际偏移

					// Text and HTML chapters are named by the file name after the last slash. UMD
					// and NDB look up the chapter covering location + sectOffset, so 1000 + 250
					// looks up offset 1250. Every other format uses chapterName.
					if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML)) {
						mark.setChapterName(absolutePath.substring(absolutePath.lastIndexOf('/') + 1));
					} else if (isExtension(".umd")) {
						mark.setChapterName(UMDContents.getChapterName(location
								+ sectOffset));
					} else if (isExtension(".ndb")) {

						long ndbOffset = location + sectOffset;
						// NDB lookups read NdbType1Activity's static data, so that data is
						// reloaded first when another file is currently loaded.
						if (!NdbType1Activity.isCurrentFile(absolutePath)) {
							NdbType1Activity.loadFileData(absolutePath);
						}
						mark.setChapterName(NdbType1Activity
								.getChapterName(ndbOffset));
					} else {
						mark.setChapterName(chapterName);
					}
					BookDataManager.getHistoryStore().saveHistory(mark);

					// Online and chapter-list reads save the same record a second time.
					if (isOnlineRead()
							|| (from != null && from
									.equals("chapteractivity"))) {
						// 线上读取
						BookDataManager.getHistoryStore().saveHistory(mark);
					}

				}

			} catch (Exception ex) {
				// Any failure is logged and this save is dropped, with no message to the user.
				Logger.error(ex);
			}

		}
		} 
	}

	
	/**
	 * 存储网络书籍的阅读位置
	 */
	private void saveWebBookPosition(String excerpt, long location, float percentage,
			int sectOffset) {

		// Web books are keyed by site and book id. The action URL is the string db_web_book_ plus
		// the book name, so book Foo gives db_web_book_Foo; addBookmark instead uses the form
		// db_web_book_<name>_<site>.
		BookDataManager.getHistoryStore().touchWebBook(webSiteId, webBookId);

		BookmarkRecord mark = new BookmarkRecord();
		mark.setPath(absolutePath);
		mark.setLocation(location);
		mark.setExcerpt(excerpt);
		mark.setPercent((int) (100.0F * percentage));
		mark.setTime(System.currentTimeMillis());
		mark.setSectOffset(sectOffset);
		mark.setChapterIndex(currentChapterIndex);

		mark.setBookId(webBookId);
		mark.setSiteId(webSiteId);
		mark.setReadType(onlineReadType);

		mark.setBookType(1);
		mark.setActionUrl("db_web_book_" + webBookName);
		mark.setActualOffset(actualOffset);// 章节的实际偏移
		mark.setChapterName(chapterName);

		BookDataManager.getHistoryStore().saveHistory(mark);

	}

	/**
	 * Gets the position from the subclass and routes it. Online magazines are saved both through
	 * NdbType1OnlineActivity and saveOnlineMagazinePosition. Everything else goes through
	 * saveReadPosition, and when there is an action URL and sync is not disabled, the URL's sync
	 * tag is also set to 1. A null position saves nothing, and failures are logged at debug level.
	 */
	protected void saveCurrentPosition()
	{
		try
		{
			ViewerActivity.ReadPosition position = getReadPosition();
			if (position != null)
			{
				if (onlineMagazine)
				{
					NdbType1OnlineActivity.saveReadingPosition(this, getIntent(), position.location, position.offset);
					saveOnlineMagazinePosition(position.path, position.location, position.progress, position.offset);
				}else
				{
					saveReadPosition(position.path, position.location, position.progress, position.offset);
					String notifyString = getIntent().getStringExtra("key_primeval_url");
					if (notifyString != null && !ClickGuard.isSyncDisabled())
					{
						notifyString = ClickGuard.decodeUrl(notifyString);
						String bookId = getBookIdFromUrl(notifyString);
						CategoryDao categoryDao = BookDataManager.getCategoryDao();
						// -1 from getSyncTag means there is no row for this URL and book yet, so
						// one is inserted; otherwise the existing row is set to 1.
						int lastSyncTag = categoryDao.getSyncTag(notifyString, bookId);
						if (lastSyncTag == -1)
						{
							categoryDao.insertSyncTag(notifyString, bookId, 1);
						}
						else
						{
							categoryDao.updateSyncTag(notifyString, bookId, 1);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.debug(e);
		}
	}

	
	/**
	 * 存储联网杂志的阅读位置
	 */
	private void saveOnlineMagazinePosition(String excerpt, long location, float percentage,
			int sectOffset) {
		// Magazines are keyed by a string that NdbKeyParser builds from 201, the magazine id and
		// the magazine name. Location is always stored as 0, so only the section offset and
		// percent carry the position.
		String bookId = NdbKeyParser.buildKey(
				201, magazineId, magazineName);
		BookHistoryStore db = BookDataManager.getHistoryStore();
		db.saveHistory(bookId);

		BookmarkRecord mark = new BookmarkRecord();
		mark.setPath(bookId);
		mark.setLocation(0L); // 不使用绝对位置数据
		mark.setExcerpt(excerpt);
		// Chapter name and index come from the current intent's extras, which must not be null
		// here.
		mark.setChapterName(getIntent().getExtras().getString(KEY_CHAPTER_NAME));
		mark.setChapterIndex(getIntent().getExtras().getInt(KEY_CHAPTER_INDEX));
		mark.setPercent((int) (100.0F * percentage));
		mark.setTime(System.currentTimeMillis());
		mark.setSectOffset(sectOffset);
		mark.setActualOffset(actualOffset);// 章节的实际偏移

		String url = ClickGuard.decodeUrl(getIntent().getStringExtra("key_primeval_url"));
		String linkId = getBookIdFromUrl(url);
		// When the URL has no bookid= pair, the first id= pair is used, matched without case. For
		// example, parameters a=1&ID=77 give 77.
		if(linkId.equals("") && url != null && !url.equals("")) {
			ActionParams params= ActionParams.parse(url);
			String query = params == null ? url : params.getParams();
			String[] queryPairs = query.split("&");
			for(int i = 0; i < queryPairs.length; i++) {
				if(queryPairs[i].toLowerCase().startsWith("id=")) {
					linkId = queryPairs[i].substring(3);
					break;
				}
			}
		}
		mark.setBookId(linkId);

		mark.setActionUrl(url);
		int syncFlag = -1;
		if (url != null && !url.equals("")) {
			if ((url.contains("ndaction:readonline"))
					|| (url.contains("ndaction:listenonline"))) {
				syncFlag = 0; // 在线书籍
			} else if (url.contains("ndaction:readcomic")) {
				syncFlag = 1;
			} else if ((url.contains("ndaction:readbook"))
					|| (url.contains("ndaction:listenbook"))) {
				syncFlag = 2; // 下载书籍
			} else if ((url.contains("ndaction:readmag"))) {
				syncFlag = 3; // 下载杂志
			}
		}
		mark.setSyncFlag(syncFlag); // 传输标志
		mark.setBookType(1);

		db.saveHistory(mark);
	}

	/**
	 * 获取当前文件的历史记录
	 * 
	 * @return the history record, null if there is none.
	 */
	protected BookmarkRecord getHistoryRecord() {
		// Looks up the bookmark by realPath, which for extracted chapters is the temp file rather
		// than the book file.
		return BookDataManager.getHistoryStore().findBookmark(realPath);
	}

	/**
	 * 把当前的阅读位置加入书签。
	 * 
	 * @param excerpt
	 *            摘要
	 * @param  location
	 *            主偏移
	 * @param percentage
	 *            百分比(0.00-1.00)
	 * @param sectOffset
	 *            从属偏移
	 */
	protected boolean addBookmark(String excerpt, long location, float percentage,
			int sectOffset) {

		// Builds a FavoriteItem from the arguments and the current book, rejects duplicates,
		// stores it, and reports the outcome with a toast. It returns true only when a new
		// bookmark was added.
		CategoryDao categoryDao = BookDataManager.getCategoryDao();
		FavoriteItem item = new FavoriteItem();
		item.setLocation(location);
		item.setExcerpt(excerpt);
		item.setPercent((int) (100.0F * percentage));
		item.setTime(System.currentTimeMillis());
		item.setSectOffset(sectOffset);

		// The raw action URL is used for the sync flag and the stored action URL. Only the book-id
		// lookup decodes it.
		String url = getIntent().getStringExtra("key_primeval_url");
		int syncFlag = -1;
		if (url != null && !url.equals("")) {
			if ((url.contains("ndaction:readonline"))
					|| (url.contains("ndaction:listenonline"))) {
				syncFlag = 0; // 在线书籍
			} else if (url.contains("ndaction:readcomic")) {
				syncFlag = 1;
			} else if ((url.contains("ndaction:readbook"))
					|| (url.contains("ndaction:listenbook"))) {
				syncFlag = 2; // 下载书籍
			} else if ((url.contains("ndaction:readmag"))) {
				syncFlag = 3; // 下载杂志
			}
		}
		item.setSyncFlag(syncFlag); // 传输标志
		item.setBookType(1);

		item.setActualOffset(actualOffset);// 章节的实际偏移
		boolean exist = false;
		String path = absolutePath;
		// Online magazine bookmarks use a path key built from 201, the magazine id, chapter index,
		// location, section offset and title, taken from the intent extras with -1 and 0 as
		// defaults, instead of the file path.
		if (onlineMagazine) { // 联网阅读杂志
			item.setChapterName(getIntent().getStringExtra("chapterName"));
			String title = getIntent().getStringExtra("magazineName");
			long magazineId = getIntent()
					.getLongExtra("magazineId", -1);
			int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
			item.setChapterIndex(chapterIndex);
			path = NdbKeyParser.buildChapterKey(201,
					magazineId, chapterIndex, location, sectOffset, title);
		} else {
			// CHM, EPUB and ZIP bookmarks store currentChapterIndex. A .txt file stores its file
			// name as the chapter name unless it belongs to a web book.
			if (isExtension(".chm")) { // 阅读chm
				item.setChapterIndex(currentChapterIndex);
				item.setChapterName(chapterName);
			} else if (isExtension(".epub")) { // 阅读epub
				item.setChapterIndex(currentChapterIndex);
				item.setChapterName(chapterName);
			} else if (isExtension(".txt")) {
				item.setChapterIndex(currentChapterIndex);
				if (!TextUtils.isEmpty(webBookName)) {
					item.setChapterName(chapterName);
				} else {
					item.setChapterName(absolutePath.substring(absolutePath.lastIndexOf('/') + 1));
				}
			} else {
				item.setChapterName(chapterName);
			}
			if (isExtension(".zip")) { // 阅读Zip包
				item.setChapterIndex(currentChapterIndex);
			}

		}
		// Web books store absolutePath, the web book id and the db_web_book_<name>_<site> action
		// URL. Other books store path and onlineBookId, falling back to the bookid= value of the
		// decoded URL.
		if (!TextUtils.isEmpty(webBookName)) {// 网络书籍
			item.setPath(absolutePath);
			item.setBookId(webBookId);
			item.setActionUrl("db_web_book_" + webBookName + "_" + webSiteId);
		} else {
			item.setPath(path);
			item.setBookId(onlineBookId);
			item.setActionUrl(url);

			String link_status_url = ClickGuard.decodeUrl(url);
			if (item.getBookId() == null || item.getBookId().equals("")) {
				item.setBookId(getBookIdFromUrl(link_status_url));
			}
		}

		try {
			// The duplicate check for web books compares book id, chapter name, excerpt, offsets
			// and type. Other books are compared by path, excerpt, chapter name and index, offsets
			// and type.
			if (((item.getActionUrl() != null)
					&& !(item.getActionUrl().equals("")) && !TextUtils
					.isEmpty(webBookName))) {
				// 过滤重复的添加
				exist = categoryDao.existsWebBookmark(item.getBookId(),
						item.getChapterName(), excerpt, item.getLocation(), item.getSectOffset(),
						item.getBookType());
			} else {
				exist = categoryDao.existsBookmark(path, excerpt,
						item.getChapterName(), item.getChapterIndex(), item.getLocation(), item.getSectOffset(),
						item.getBookType());
			}
			// The toast shows one of three messages: the bookmark already exists, it was added, or
			// adding failed.
			if (exist) {
				Toast toast = Toast.makeText(this,
						R.string.textBrowser_label_bookMarkExistAlready, 1);
				toast.setGravity(17, 0, 0);
				toast.show();
				return false;
			} else if (categoryDao.addBookmark(item)) {
				Toast toast = Toast.makeText(this,
						R.string.textBrowser_label_addSuccess, 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return true;
			} else {
				Toast toast = Toast.makeText(this,
						R.string.textBrowser_label_addFail, 1);
				toast.setGravity(17, 0, 0);
				toast.show();
				return false;
			}
		} catch (Resources.NotFoundException ex) {
			// Only a missing string resource is caught here; database errors reach the caller.
			Logger.error(ex);
			return false;
		}
	}

	/**
	 * 确定上一章和下一章的文件
	 * @param updateFileInfo  是否更新文件信息
	 */
	private void loadChapterFiles(boolean updateFileInfo) {
		// Fills nextFile and previousFile, or nextEntryName and previousEntryName, for the current
		// format. Any exception ends the search and keeps the values already set.
		try {
			// Online reads create the chapter loader the first time, through loadOnlineChapter
			// with result 0, and clear all four neighbour fields.
			if (isOnlineRead()) {
				if (chapterLoader == null) {
					loadOnlineChapter(0, false, false, updateFileInfo, true, false);
				}
				nextFile = null;
				previousFile = null;
				nextEntryName = null;
				previousEntryName = null;
			} else if (isExtension(".ndz") ) {
				// NDZ neighbours come from the chaptersList extra at the position of chapterName;
				// with the list [a, b, c] and chapter b, the neighbours are temp/a and temp/c. The
				// first chapter has no previous. A name missing from the list (-1) also has no
				// previous and takes the first entry as next.
				ArrayList<String> chaptersList = extras
						.getStringArrayList("chaptersList");
				int i = chaptersList.indexOf(chapterName);
				if (i < 1) {
					previousFile = null;
				} else {
					String path = "temp/";
					path += chaptersList.get(i - 1);
					path = ChapterPathResolver.getPath(path);
					previousFile = new File(path);
				}
				if (i > chaptersList.size() - 2) {
					nextFile = null;
				} else {
					String path = "temp/";
					path += chaptersList.get(i + 1);
					path = ChapterPathResolver.getPath(path);
					nextFile = new File(path);
				}
			} else if (isFileType(R.array.fileEndingText) || isFileType(R.array.fileEndingHTML)) {
				// Text and HTML neighbours come from the fileList extra, or else from the folder
				// of absolutePath listed for text and HTML endings and sorted by
				// FileNameComparator.
				fileList = extras.getStringArrayList("fileList");
				if (fileList == null) {
					File file = new File(absolutePath);
					File[] files = file.getParentFile()
							.listFiles(new FileFilter() {
								public boolean accept(File file) {
									String fileName = file.getName().toLowerCase();
									return matchesAnyFileType(fileName, new int[] {
											R.array.fileEndingText, R.array.fileEndingHTML });
								}
							});
					if (files == null || files.length == 0) {
						nextFile = null;
						previousFile = null;
					}
					Arrays.sort(files, new FileNameComparator());
					fileList = new ArrayList<String>();
					for (int i = 0; i < files.length; i++) {
						fileList.add(files[i].getAbsolutePath());
					}
				}
				// With one file or none there are no neighbours.
				if (fileList.size() <= 1) {
					nextFile = null;
					previousFile = null;
				} else {
					// Local files take the entries before and after the exact absolutePath match.
					// When nothing matches, the fields keep their earlier values.
					if (TextUtils.isEmpty(webBookName)) {
						for (int i = 0; i < fileList.size(); i++) {
							if (fileList.get(i).equals(absolutePath)) {
								if (i == fileList.size() - 1) {
									nextFile = null;
								} else {
									nextFile = new File(fileList.get(i + 1));
								}
								if (i == 0) {
									previousFile = null;
								} else {
									previousFile = new File(fileList.get(i - 1));
								}
							}
						}
					} else {
						// Web books ask the history store for the chapters around chapterIndex.
						// From chapterIndex - 1, three results give previous, current and next;
						// for index 1 or below, two results from chapterIndex give current and
						// next. Files that do not exist on disk are dropped to null.
						if (chapterIndex > 1) {
							List<DbWebChapter> list = BookDataManager
									.getHistoryStore().getWebChapters(
											webBookId,
											webSiteId, chapterIndex - 1, 3);
							if (list != null && list.size() == 3) {
								nextFile = new File(list.get(2).filePath);
								if (!nextFile.isFile()) {
									nextFile = null;
								}

								previousFile = new File(list.get(0).filePath);
								if (!previousFile.isFile()) {
									previousFile = null;
								}
							}
						} else {
							previousFile = null;
							List<DbWebChapter> list = BookDataManager
									.getHistoryStore().getWebChapters(
											webBookId,
											webSiteId, chapterIndex, 2);
							if (list != null && list.size() == 2) {
								nextFile = new File(list.get(1).filePath);
								if (!nextFile.isFile()) {
									nextFile = null;
								}
							}
						}
					}
				}
				nextEntryName = null;
				previousEntryName = null;
			} else if (isExtension(".zip")) {
				// ZIP neighbours are entry names, taken from the fileList extra or from the
				// archive's entries filtered by ZipEntryFilter and sorted. An IOException leaves
				// an empty list, so no neighbours are found.
				fileList = extras
						.getStringArrayList("fileList");
				if (fileList == null) {
					IndexedArchive archive = (IndexedArchive) compressFileCache
							.getCompressFile(absolutePath);
					ArrayList<ArchiveEntry> files = null;
					try {
						files = archive
								.listEntries(new ZipEntryFilter(this));
					} catch (IOException e) {
						Logger.error(e);
					}
					fileList = new ArrayList<String>();
					FileNameComparator comparator = new FileNameComparator();
					if (files != null) { // 如果压缩包里没有条目,列表为空
						Collections.sort(files, comparator);
						for (int i = 0; i < files.size(); i++) {
							fileList.add(files.get(i).getName());
						}
					}
				}
				// chapterName must be set here, since it is compared with equals. The first and
				// last entries get a null previous and next.
				for (int i = 0; i < fileList.size(); i++) {
					if (chapterName.equals(fileList.get(i))) {
						if (i == fileList.size() - 1) {
							nextEntryName = null;
						} else {
							nextEntryName = fileList.get(i + 1);
						}
						if (i == 0) {
							previousEntryName = null;
						} else {
							previousEntryName = fileList.get(i - 1);
						}
					}
				}
				previousFile = null;
				nextFile = null;
			} else if (isExtension(".rar")) {
			} else if (isExtension(".epub")) {

				// 定位上一章
				if (((chapterIndex - 1) >= 0)
						&& ((chapterIndex - 1) < epubBook.getChapterCount())) {
					// The range checks only gate the lookup. The actual neighbour index comes from
					// getPreviousIndex and getNextIndex, and a null chapter clears only the File
					// field.
					int chaperIndex = epubBook.getPreviousIndex(chapterIndex);
					EpubChapter chaper = epubBook.getChapter(chaperIndex);
					if (chaper != null) {
						previousEntryName = chaper.getPath();
						previousChapterTitle=chaper.getTitle();
						String url = "temp/";
						url += this.epubBook.getName();
						url += chaper.getPath();
						url = ChapterPathResolver.getPath(url);
						previousFile = new File(url);
					} else {
						previousFile = null;
					}
				}
				// 定位下一章
				if (((chapterIndex + 1) >= 0)
						&& ((chapterIndex + 1) < epubBook.getChapterCount())) {
					int chaperIndex = epubBook.getNextIndex(chapterIndex);
					EpubChapter chaper = epubBook.getChapter(chaperIndex);
					if (chaper != null) {
						nextEntryName = chaper.getPath();
						nextChapterTitle=chaper.getTitle();
						String url = "temp/";
						url += this.epubBook.getName();
						url += chaper.getPath();
						url = ChapterPathResolver.getPath(url);
						nextFile = new File(url);
					} else {
						nextFile = null;
					}
				}
			} else if (isExtension(".chm")) {
				// CHM scans outward from chapterIndex for the nearest table entry with a page
				// path, extracts that page and records its index. An extraction failure is logged
				// and the scan moves past that entry.
				previousFile = null;
				nextFile = null;
				if (chmIndex == null) {
					return;
				}
				final int total = chmIndex.getCount();
				int index = chapterIndex - 1;
				for (; index >= 0 && index < total; index--) {
					final CHMIndex preChapter = chmIndex.getIndex(index);
					if (preChapter != null) {
						String fileName = preChapter.getPath();
						if ( ! TextUtils.isEmpty( fileName ) ) {
							try {
								previousFile = new File(chmParser.extract(fileName.replace('\\', '/')));
								previousChmIndex = index;
								break;
							} catch (Exception e) {
								Logger.error(e);
							}
						}
					}
				}

				index = chapterIndex + 1;
				for (; index > 0 && index < total; index++) {
					final CHMIndex nextChapter = chmIndex.getIndex(index);
					if (nextChapter != null) {
						String fileName = nextChapter.getPath();
						if ( ! TextUtils.isEmpty( fileName ) ) {
							try {
								nextFile = new File(chmParser.extract(fileName.replace('\\', '/')));
								nextChmIndex = index;
								break;
							} catch (Exception e) {
								Logger.error(e);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			// A warning is logged, and neighbour fields set before the failure stay set.
			Logger.warn(e);
		}
	}

	/** 存在下一章文件和下一条目时返回true */
	protected boolean hasNextChapter() {
		// The EPUB branch of loadChapterFiles fills both fields together. The text branch clears
		// the entry names, and the ZIP and CHM branches clear the files.
		return (nextFile != null) && (nextEntryName != null);
	}

	/**
	 * 打开下一章，return true 表示已打开
	 */
	protected boolean nextChapter(boolean autoScroll,int autoPlaybook) {

		// Returns true when a reader for the next chapter was started or a bookmark jump was made,
		// and false at the end of the book or on a load problem.
		boolean hasFinished = false;
		// Web books with no neighbour found yet look up the chapters again. Three results from
		// chapterIndex - 1 give the next chapter at position 2, or at position 1 when chapterIndex
		// is 1. A missing file shows a tip and returns false; fewer than three results call
		// onReachEnd.
		if (nextFile == null && nextEntryName == null) {
			if (!TextUtils.isEmpty(webBookName)) {
				if (chapterIndex > 0) {
					List<DbWebChapter> list = BookDataManager.getHistoryStore()
							.getWebChapters(webBookId, webSiteId, chapterIndex - 1, 3);
					if (list != null && list.size() == 3) {
						if (chapterIndex == 1) {
							nextFile = new File(list.get(1).filePath);
						} else {
							nextFile = new File(list.get(2).filePath);
						}
						if (!nextFile.isFile()) {
							nextFile = null;
							Toast.makeText(this,
									R.string.webbook_load_chapter_pre_tip, 0)
									.show();
							return hasFinished;
						}
					} else {
						onReachEnd();
						return hasFinished;
					}
				}
			}
		}

		// The current position is saved before any jump or new activity, so coming back to this
		// chapter resumes where reading stopped.
		saveCurrentPosition();

		// In .txt files, bookmarks act as stops: the next-chapter command first jumps to the first
		// bookmark past the last saved location, in the order the cursor returns them.
		if (isExtension(".txt")) {

			ArrayList<FavoriteItem> favoriteList = new ArrayList<FavoriteItem>();
			Cursor bookmarks = null;
			try {

				// Cursor columns are read by position: 0 path, 1 excerpt, 2 location, 4 chapter
				// name, 5 percent. The query's column order must stay in step with these reads.
				bookmarks = BookDataManager.getCategoryDao().queryBookmarks(absolutePath);
				if ((bookmarks != null) && (bookmarks.getCount() > 0)) {
					bookmarks.moveToFirst();

					while (!bookmarks.isAfterLast()) {
						FavoriteItem favoriteItem = new FavoriteItem();
						favoriteItem
								.setPath(bookmarks.getString(0));
						favoriteItem.setChapterName(bookmarks.getString(4));
						favoriteItem
								.setExcerpt(bookmarks.getString(1));
						favoriteItem.setLocation(bookmarks
								.getLong(2));
						favoriteItem.setPercent(bookmarks.getInt(5));
						favoriteList.add(favoriteItem);

						bookmarks.moveToNext();
					}
				}

				
			} catch (Exception e) {
				Logger.error(e);

			} finally {
				if (bookmarks != null) {
					bookmarks.close();
				}
			}
			if (favoriteList.size() > 0) {

				long lastOffset = -1;
				Cursor cursor = null;
				try {
					// Column 2 of the history row is the last saved location, which the save above
					// has just updated.
					cursor = BookDataManager.getHistoryStore().queryHistory(absolutePath);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						lastOffset = cursor.getLong(2);
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}

				// 跳到最后阅读位置之后的第一个书签位置
				long startOffset = 0;
				// With bookmarks at 100, 500 and 900 and a last location of 500, the jump goes to
				// 900. With no bookmark past it, startOffset stays 0 and normal navigation
				// continues, so a bookmark at offset 0 is never a target.
				for (int i = 0, len = favoriteList.size(); i < len; i++) {
					FavoriteItem favoriteItem = favoriteList.get(i);
					if (favoriteItem.getLocation() <= lastOffset) {
						continue;
					}
					startOffset = favoriteItem.getLocation();
					break;
				}

				if (startOffset > 0) {
					jumpToOffset(startOffset);
					return true;
				}
			}

		}

		// With no neighbour at all, the end toast is shown, the subclass reacts through
		// onReachEnd, and false is returned.
		if ((nextFile == null) && (nextEntryName == null)) {
			Toast.makeText(this, R.string.textBrowser_label_isEnd, 0).show();
			hasFinished = false;
			onReachEnd();
		} else {

			BookshelfManager.removeFile(nextFile);
			// ZIP entries open in a new reader chosen by type. An entry of any other type opens
			// nothing, but this activity still finishes.
			if (isExtension(".zip")) {
				if (nextEntryName == null){
					return hasFinished;
				}
				if (matchesFileType(nextEntryName, R.array.fileEndingText)) {
					openTextChapter(absolutePath, nextEntryName, autoScroll, 0,autoPlaybook);
				} else if (matchesFileType(nextEntryName, R.array.fileEndingHTML)) {
					openHtmlChapter(absolutePath, nextEntryName, autoScroll, 0,autoPlaybook);
				} else if (matchesFileType(nextEntryName, R.array.fileEndingImage)) {
					openImage(absolutePath, nextEntryName);
				}

				finish();
			} else if (isExtension(".epub")) {
				if (epubBook == null) {
					try {
						epubBook = EpubBook.open(absolutePath);
					} catch (IOException e) {
						Logger.e(e);
						return false;
					}
				}
				// openEpubChapter and openChmChapter finish this activity themselves. -2 is passed
				// as the jump state.
				openEpubChapter(epubBook.getNextIndex(chapterIndex), autoScroll, -2,autoPlaybook);
			}
			else if(isExtension(".chm")){
				openChmChapter(nextChmIndex, autoScroll, -2,autoPlaybook);
			} else if (isExtension(".ndz")) {
				openNdzChapter(nextFile, autoScroll, -2,autoPlaybook);
				finish();
			}
			else if (matchesFileType(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
				// Plain neighbours are opened by their own ending, which may differ from the
				// current file's, and this activity finishes after starting the new one.
				beforeOpenChapter();
				openTextChapter(nextFile.getAbsolutePath(), null, autoScroll, 0,autoPlaybook);
				finish();
			} else if (matchesFileType(nextFile
					.getAbsolutePath(), R.array.fileEndingHTML)) {
				openHtmlChapter(nextFile.getAbsolutePath(), null, autoScroll, 0,autoPlaybook);
				finish();
			}
				hasFinished = true;
		}
		return hasFinished;
	}

	/**
	 * Hook for subclasses to move to a location. The base does nothing, so the bookmark stops in
	 * nextChapter and previousChapter still return true without moving.
	 */
	protected void jumpToOffset(long startOffset) {

	}

	/**
	 * Hook called just before a plain text neighbour is opened.
	 */
	protected void beforeOpenChapter() {

	}

	protected void resetView() {

	}

	/**
	 * 是否可以预载入上一章
	 */
	protected boolean canPreloadPrevious() {
		boolean canPreload = false;
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		// Preloading is allowed only when none of these apply: a local .txt or HTML path,
		// turn-page mode 1, an archive or book format, or any action URL. For example, a local
		// text file whose ending is not .txt and that has no action URL can preload.
		if (((TextUtils.isEmpty(primevalUrl)) && isExtension(".txt"))
				|| matchesFileType(absolutePath, R.array.fileEndingHTML)) {

		} else if (settingContent.getTurnPageMode() == 1) {

		} else if (isExtension(".chm") || isExtension(".ndz")
				|| isExtension(".zip")|| isExtension(".epub")
				|| isExtension(".rar") || isExtension(".umd") || isExtension(".ndb") || !TextUtils.isEmpty(primevalUrl)) {

		} else {
			canPreload = true;
		}
		return canPreload;
	}

	/** 存在上一章文件和上一条目时返回true */
	protected boolean hasPreviousChapter() {
		// The EPUB branch of loadChapterFiles is the one that sets both fields together.
		return (previousFile != null) && (previousEntryName != null);
	}
	

	/**
	 * 打开上一章，return true 表示已打开
	 */
	protected boolean previousChapter(int autoPlaybook) {
		// Returns true when a reader for the previous chapter was started or a bookmark jump was
		// made.
		boolean hasFinished = false;
		// Web books look up the chapter before this one again. The first of up to three results is
		// used only if its series number is chapterIndex - 1. A missing file shows a tip and
		// returns false.
		if (previousFile == null && previousEntryName == null) {
			if (!TextUtils.isEmpty(webBookName)) {
				if (chapterIndex > 1) {
					List<DbWebChapter> list = BookDataManager.getHistoryStore()
							.getWebChapters(webBookId, webSiteId, chapterIndex - 1, 3);
					if (list != null && (list.size() > 0)) {
						if (list.get(0).webChp.getSeri_number() == chapterIndex - 1) {
							previousFile = new File(list.get(0).filePath);
							if (!previousFile.isFile()) {
								previousFile = null;
								Toast.makeText(this,
										R.string.webbook_load_chapter_pre_tip,
										0).show();
								return hasFinished;
							}
						}
					}
				}
			}
		}

		saveCurrentPosition();

		// The same bookmark stops as in nextChapter, but jumping backwards.
		if (isExtension(".txt")) {

			ArrayList<FavoriteItem> favoriteList = new ArrayList<FavoriteItem>();
			Cursor bookmarks = null;
			try {

				bookmarks = BookDataManager.getCategoryDao()
						.queryBookmarks(absolutePath);
				if ((bookmarks != null) && (bookmarks.getCount() > 0)) {
					bookmarks.moveToFirst();
					while (!bookmarks.isAfterLast()) {
						FavoriteItem favoriteItem = new FavoriteItem();
						favoriteItem
								.setPath(bookmarks.getString(0));
						favoriteItem.setChapterName(bookmarks.getString(4));
						favoriteItem
								.setExcerpt(bookmarks.getString(1));
						favoriteItem.setLocation(bookmarks
								.getLong(2));
						favoriteItem.setPercent(bookmarks.getInt(5));
						favoriteList.add(favoriteItem);

						bookmarks.moveToNext();
					}
				}

				
			} catch (Exception e) {
				Logger.error(e);

			} finally {
				if (bookmarks != null) {
					bookmarks.close();
				}
			}
			if (favoriteList.size() > 0) {

				long lastOffset = -1;
				Cursor cursor = null;
				try {
					cursor = BookDataManager.getHistoryStore().queryHistory(absolutePath);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						lastOffset = cursor.getLong(2);
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}

				// 跳到最后阅读位置之前的书签位置
				long startOffset = -1;
				// With bookmarks at 100, 500 and 900: a last location of 950 jumps to 500, 700 or
				// 300 jumps to 100, and 50 (before the first bookmark) leaves -1, so the chapter
				// change goes ahead. i - 2 is safe because i <= 1 is always handled in the first
				// branch.
				for (int i = 0, len = favoriteList.size(); i < len; i++) {
					FavoriteItem favoriteItem = favoriteList.get(i);
					if (favoriteItem.getLocation() <= lastOffset
							|| i <= 1) {
						if (lastOffset > favoriteList.get(0).getLocation()) {
							if (lastOffset >= favoriteList.get(len - 1).getLocation()
									&& len > 1) {
								startOffset = favoriteList.get(len - 2).getLocation();
								continue;
							}
							continue;
						}
						break;
					}
					startOffset = favoriteList.get(i - 2).getLocation();
					break;
				}

				// The test is >= 0 here, unlike nextChapter, so a bookmark at offset 0 can be a
				// target.
				if (startOffset >= 0) {
					jumpToOffset(startOffset);
					return true;
				}
			}

		}

		// At the head only a toast is shown; there is no hook call like onReachEnd in nextChapter.
		if ((previousFile == null) && (previousEntryName == null)) {
			Toast.makeText(this, R.string.textBrowser_label_isHead, 0).show();
			hasFinished = false;
		} else {
			
			BookshelfManager.removeFile(previousFile);
			if (isExtension(".zip")) {
				if (previousEntryName == null) {
					return hasFinished;
				}
				if (matchesFileType(previousEntryName, R.array.fileEndingText)) {
					openTextChapter(absolutePath, previousEntryName, false, 0,0);
				} else if (matchesFileType(previousEntryName, R.array.fileEndingHTML)) {
					openHtmlChapter(absolutePath, previousEntryName, false, 0,0);
				} else if (matchesFileType(previousEntryName, R.array.fileEndingImage)) {
					openImage(absolutePath, previousEntryName);
				}
				finish();
			} else {
				if (isExtension(".epub")) {
					if (epubBook == null) {
						try {
							epubBook = EpubBook.open(absolutePath);
						} catch (IOException e) {
							Logger.e(e);
							return false;
						}
					}
					// For EPUB, NDZ and CHM, the caller's autoPlaybook value is passed as the
					// jumpState argument and the autoPlaybook argument is 0.
					openEpubChapter(epubBook.getPreviousIndex(chapterIndex), false, autoPlaybook,0);
				} else {
					if (isExtension(".ndz") ) {
						openNdzChapter(previousFile, false, autoPlaybook,0);
					} else if (isExtension(".chm")){
						openChmChapter(previousChmIndex, false, autoPlaybook,0);
					} else if (matchesFileType(previousFile.getAbsolutePath(), R.array.fileEndingText)) {
						beforeOpenChapter();
						// Moving back to the previous plain text file is announced with a short
						// toast.
						Toast.makeText(getApplicationContext(), getString(R.string.file_head_to_pre), Toast.LENGTH_SHORT).show();
						openTextChapter(previousFile
								.getAbsolutePath(), null, false, 0,0);
					} else if (matchesFileType(previousFile
							.getAbsolutePath(), R.array.fileEndingHTML)) {
						openHtmlChapter(previousFile.getAbsolutePath(), null, false, 0,0);
					} else {
						// A neighbour whose ending is neither text nor HTML opens nothing and
						// returns false.
						return hasFinished;
					}
				}
				hasFinished = true;
			}
		}
		return hasFinished;
	}

	/**
	 * 打开ndz目录中相应的文件
	 * @param file
	 */
	protected void openNdzChapter(File file, boolean autoScroll,int jump_state,int autoPlaybook ) {
		// The chapter name is the file name after the last slash. The reader that opens next uses
		// it with the chaptersList extra to find its own neighbours.
		chapterName = file.getAbsolutePath().substring(
				file.getAbsolutePath().lastIndexOf("/") + 1);
		// A result of 1 from NdzHelper.loadChapter opens a text reader on the NDZ book. Any other
		// value opens VipImage on the extracted entry, where a .zip name is swapped for .gif, so
		// p3.zip becomes p3.gif. In both cases reading starts at location 0.
		int fileType = NdzHelper.loadChapter(
				absolutePath, chapterName);
		Intent actIntent = new Intent();
		Bundle bundle = new Bundle();
		if (fileType == 1) {
			actIntent = new Intent(this, TextViewerActivity.class);
			bundle.putString("absolutePath", absolutePath);
			bundle.putBoolean(KEY_AUTO_SCROLL, autoScroll);
			bundle.putInt(KEY_AUTO_PLAYBOOK, autoPlaybook);
			bundle.putInt(KEY_JUMP_STATE, jump_state);
		} else {
			actIntent = new Intent(this, VipImage.class);
			String zipPath = "/temp/" + chapterName;
			zipPath = ChapterPathResolver
					.getExistingPath(zipPath);
			if (zipPath.endsWith(".zip")) {
				zipPath = zipPath.replace(".zip", ".gif");
			}
			bundle.putString("absolutePath", zipPath);
			bundle.putString("ndzpath", absolutePath);
			bundle.putString("from", "NDZ");
		}
		bundle.putStringArrayList("chaptersList", extras
				.getStringArrayList("chaptersList"));
		bundle.putString("chapterName", chapterName);
		bundle.putLong("location", 0);
		bundle.putInt("sectOffset", 0);
		actIntent.putExtras(bundle);
		startActivity(actIntent);
	}

	/**
	 * Hands the chapter to the NDZ ChapterLoader, passing chaptersList under the fileList key and
	 * starting at location 0, then finishes.
	 */
	protected void openNdzFile(File file) {

		chapterName = file.getAbsolutePath().substring(
				file.getAbsolutePath().lastIndexOf("/") + 1);
		Logger.info(chapterName);

		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", absolutePath);
		bundle.putStringArrayList("fileList", extras
				.getStringArrayList("chaptersList"));
		bundle.putString("chapterName", chapterName);
		bundle.putLong("location", 0);
		bundle.putInt("sectOffset", 0);
		com.tormelin.bookread.ndz.ChapterLoader.start(this,
				bundle);
		finish();
	}

	/**
	 * Local books get the stored history position through createChapterBundle. Web books look up
	 * the chapter record by file path and pass its name, series number and ids; nothing opens when
	 * no record exists. The caller decides whether to finish this activity.
	 */
	protected void openTextChapter(String path, String chapterName, boolean autoScroll,
			int jumpState,int autoPlayBook) {
		Intent actIntent = new Intent(this, TextViewerActivity.class);
		if(TextUtils.isEmpty(webBookName)) {
			final Bundle bundle = createChapterBundle(path, chapterName);
			actIntent.putExtras(bundle);
			actIntent.putExtra(KEY_AUTO_SCROLL, autoScroll);
			actIntent.putExtra(KEY_AUTO_PLAYBOOK, autoPlayBook);
			actIntent.putExtra(KEY_JUMP_STATE, jumpState);
			startActivity(actIntent);
		} else {
			DbWebChapter dbWebChp = BookDataManager.getHistoryStore().getWebChapter(
					path);
			if (dbWebChp != null) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_CHAPTER_NAME, dbWebChp.webChp.getName());
				bundle.putString("absolutePath", dbWebChp.filePath);
				bundle.putInt(KEY_WEB_CHAPTER_INDEX, dbWebChp.webChp.getSeri_number());
				bundle.putString(KEY_WEB_BOOK_NAME, webBookName);
				bundle.putString(KEY_WEB_BOOK_ID, dbWebChp.bookId);
				bundle.putString(KEY_WEB_BOOK_SITEID, dbWebChp.siteId);
				actIntent.putExtra(KEY_AUTO_SCROLL, autoScroll);
				actIntent.putExtra(KEY_AUTO_PLAYBOOK, autoPlayBook);
				actIntent.putExtra(KEY_JUMP_STATE, jumpState);
				actIntent.putExtras(bundle);
				startActivity(actIntent);
			}
		}
	}

	/**
	 * Restarts the reader on the same CHM at the given table index with offset 0 and finishes this
	 * instance. The new instance's loadFile reads that index through findChmStartIndex.
	 */
	protected void openChmChapter(int chapterIndex, boolean autoScroll,
			int jumpState,int autoPlaybook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		bundle.putInt("sectOffset", 0);
		bundle.putInt("chapterIndex", chapterIndex);
		bundle.putBoolean(KEY_AUTO_SCROLL, autoScroll);
		bundle.putInt(KEY_AUTO_PLAYBOOK, autoPlaybook);
		bundle.putInt(KEY_JUMP_STATE, jumpState);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Restarts the reader on the same EPUB at the given chapter with offset 0, keeping the from
	 * value, and finishes this instance. The new instance's loadFile reads the chapterIndex extra.
	 */
	protected void openEpubChapter(int chapterIndex,
			boolean autoScroll, int jumpState,int autoPlaybook) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("absolutePath", absolutePath);
		bundle.putInt("sectOffset", 0);
		bundle.putInt("chapterIndex", chapterIndex);
		bundle.putBoolean(KEY_AUTO_SCROLL,
				autoScroll);
		bundle.putInt(KEY_AUTO_PLAYBOOK,
				autoPlaybook);
		bundle.putInt(KEY_JUMP_STATE, jumpState);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Same extras as the local branch of openTextChapter, but used for web books too, since there
	 * is no web-book branch here.
	 */
	protected void openHtmlChapter(String path, String chapterName, boolean autoScroll,
			int jumpState,int autoPlaybook) {
		Intent actIntent = new Intent(this, TextViewerActivity.class);
		final Bundle bundle = createChapterBundle(path, chapterName);
		actIntent.putExtras(bundle);
		actIntent.putExtra(KEY_AUTO_SCROLL, autoScroll);
		actIntent.putExtra(KEY_AUTO_PLAYBOOK, autoPlaybook);
		actIntent.putExtra(KEY_JUMP_STATE, jumpState);
		startActivity(actIntent);
	}

	/**
	 * Builds extras for a text or HTML reader: the path, the shared fileList, the EPUB title list,
	 * and the last saved location and section offset from history (cursor columns 2 and 3). The
	 * history is looked up per chapter when a chapter name is given. Without a history row the
	 * location keys are left out.
	 */
	protected Bundle createChapterBundle(String path, String chapterName) {
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", path);
		if (fileList != null) {
			bundle.putStringArrayList("fileList", fileList);
		}
		
		if (isExtension(".epub") && this.chapterTitleList != null) {
			bundle.putStringArrayList("cTitleList", this.chapterTitleList);
		}
		
		Cursor cursor = null;
		if (chapterName != null) {
			bundle.putString("chapterName", chapterName);
			cursor = BookDataManager
					.getHistoryStore().queryChapterHistory(path, chapterName);
		} else {
			cursor = BookDataManager
					.getHistoryStore().queryHistory(path);
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				bundle.putLong("location", cursor.getLong(2));
				bundle.putInt("sectOffset", cursor.getInt(3));
			}
			cursor.close();
		}
		return bundle;
	}

	/**
	 * Without a chapter name, path is an image file handed to any viewer through ACTION_VIEW. With
	 * a chapter name, path is a ZIP whose entry is extracted and then shown from temp/<entry>,
	 * falling back to the relative temp path when the resolver finds no existing file. Both
	 * branches save image history first and finish this activity.
	 */
	protected void openImage(String path, String chapterName) {
		Intent actIntent;
		String newPath;
		if (chapterName == null) {
			saveImageHistory(path, null);
			actIntent = new Intent("android.intent.action.VIEW");
			actIntent.setDataAndType(Uri.fromFile(new File(path)),
					"image/*");
			startActivity(actIntent);
			finish();
		} else {
			saveImageHistory(path, chapterName);
			IndexedArchive archive = (IndexedArchive) compressFileCache
					.getCompressFile(path);
			try {
				archive.extractEntry(chapterName, chapterName, -1);
			} catch (IOException localiOException) {
				localiOException.printStackTrace();
				this.errorHandler.sendEmptyMessage(ERROR_UNZIP);
				finish();
				return;
			}

			actIntent = new Intent("android.intent.action.VIEW");
			newPath = "temp/" + chapterName;
			newPath = ChapterPathResolver.getExistingPath(newPath);
			if (newPath == null) {
				newPath = "temp/" + chapterName;
			}

			actIntent.setDataAndType(
					Uri.fromFile(new File(newPath)), "image/*");
			startActivity(actIntent);
			finish();
		}
	}

	/**
	 * beforeOpenSetting runs before the paths are added, and the result returns with
	 * REQUEST_SETTING.
	 */
	protected void openSetting() {
		Intent actIntent = new Intent(this, Setting.class);
		beforeOpenSetting();
		actIntent.putExtra("absolutePath", absolutePath);
		actIntent.putExtra(KEY_REAL_PATH, realPath);
		startActivityForResult(actIntent, REQUEST_SETTING);
	}

	protected boolean isScrollView() {
		return false;
	}

	protected void beforeOpenSetting() {

	}


	/**
	 * 根据压缩包中的当前条目打开相应的阅读界面
	 */
	@SuppressWarnings("static-access")
	protected void openCompressEntry(boolean autoScroll, int jumpState,int autoPlaybook) {
		// Opens the archive entry in compressEntryName with a reader chosen by its ending. Each
		// branch forwards the archive path and the file, id and position lists, so the next reader
		// can move between entries; results come back with request code 1000.
		if (compressFilePath != null) {
			if (compressEntryName != null) {
				// ZIP entry names are cut to the part after the last slash, so dir/ch1.txt becomes
				// ch1.txt. RAR names are kept whole.
				if (compressFilePath.endsWith(".zip")) {
					chapterName = compressEntryName.substring(compressEntryName.lastIndexOf("/") + 1);
				} else {
					chapterName = compressEntryName;
				}


				if (matchesFileType(compressEntryName, R.array.fileEndingText)) {

					Intent intent = new Intent(this, TextViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "RARBrowser");
					bundle.putBoolean(KEY_AUTO_SCROLL,
							autoScroll);
					bundle.putInt(KEY_AUTO_PLAYBOOK,
							autoPlaybook);
					bundle.putInt(KEY_JUMP_STATE,jumpState);

					bundle.putString("absolutePath", compressFilePath);
					bundle.putString("chapterName", chapterName);

					// Only a plain open, without auto scroll or auto playbook, restores the
					// chapter's saved location from history.
					if (autoPlaybook == 0 && !autoScroll && chapterName != null) {
						Cursor cursor = BookDataManager.getHistoryStore().queryChapterHistory(compressFilePath,
								chapterName);
						if ((cursor != null) && (cursor.getCount() > 0)) {
							cursor.moveToFirst();
							bundle.putLong("location", cursor
									.getLong(2));
							bundle.putInt("sectOffset", cursor
									.getInt(3));
							cursor.close();
						} else if (cursor != null) {
							cursor.close();
						}
					}

					bundle.putStringArrayList("filePathList", filePathList);
					bundle.putInt("filePosition", filePosition);

					bundle.putString("compressFileAbsolutePath", compressFilePath);
					bundle.putStringArrayList("fileList", fileList);
					bundle.putInt("chapterIndex", chapterIndex);
					bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);

					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				} else if (matchesFileType(compressEntryName, R.array.fileEndingHTML)) {

					Intent intent = new Intent(this, TextViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "RARBrowser");
					bundle.putBoolean(KEY_AUTO_SCROLL,
							autoScroll);
					bundle.putInt(KEY_AUTO_PLAYBOOK,
							autoPlaybook);
					bundle.putInt(KEY_JUMP_STATE, jumpState);
					bundle.putString("absolutePath", compressFilePath);
					bundle.putString("chapterName", chapterName);

					// HTML entries write a history row of zeros for the chapter instead of
					// restoring a position.
					if (chapterName != null) {
						long time=0;
						long reportTime=0;
						try {
							// 存储阅读记录
							BookDataManager.getHistoryStore().saveHistory(compressFilePath, "", time,
									0, reportTime, 0, 0, chapterName);
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					bundle.putStringArrayList("filePathList", filePathList);
					bundle.putInt("filePosition", filePosition);

					bundle.putString("compressFileAbsolutePath", compressFilePath);
					bundle.putStringArrayList("fileList", fileList);
					bundle.putInt("chapterIndex", chapterIndex);
					bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);

					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				} else if (matchesFileType(compressEntryName, R.array.fileEndingImage)) {

					// Images use the path at filePosition in filePathList. For ZIP, the entry id
					// at the same position in compressEntryIdList must parse as an integer, so
					// "12" extracts entry 12.
					String path = filePathList.get(filePosition);
					int chapterIndex = -1;
					if (compressFilePath.endsWith(".zip")) { // zip
						chapterIndex = Integer.parseInt(compressEntryIdList.get(filePosition));
						IndexedArchive archive = (IndexedArchive) compressFileCache
								.getCompressFile(compressFilePath);
						try {
							archive.extractEntry(path, path, chapterIndex);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.unzip_fail),
									Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						path = "/temp/" + filePathList.get(filePosition);
						path = ChapterPathResolver
								.getExistingPath(path);

					} else { // rar
						try {
							compressFileCache.getCompressFile(compressFilePath).extractToTemp(path, false);
						} catch (Exception e) {
							Toast.makeText(this, getString(R.string.unzip_fail),
									Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						// RAR backslash paths are turned into platform separators under /temp/.
						path = ChapterPathResolver.getPath("/temp/"
								+ path.replace("\\", File.separator));
					}

					Intent intent = new Intent(getBaseContext(), VipImage.class);

					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", path);
					bundle.putString("from", "RARBrowser");
					bundle.putStringArrayList("filePathList", filePathList);
					bundle.putInt("filePosition", filePosition);

					bundle.putInt("chapterIndex", chapterIndex);
					bundle.putString("chapterName", compressEntryName);
					bundle.putString("compressFileAbsolutePath", compressFilePath);
					bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
					bundle.putStringArrayList("fileList", fileList);

					intent.putExtras(bundle);
					startActivityForResult(intent, 1000);
				}

			}
			// hideWaiting runs whenever compressFilePath is set, even when compressEntryName is
			// null or no type matched.
			hideWaiting();
		}
	}

	/**
	 * Online means the action URL contains readonline or listenonline, in any letter case.
	 */
	protected boolean isOnlineRead() {
		boolean result = false;
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		if (primevalUrl != null) {
			if ((primevalUrl.toLowerCase().contains("ndaction:readonline"))
					|| (primevalUrl.toLowerCase().contains("ndaction:listenonline"))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 通过url获取相应的bookId
	 * 
	 * @param url
	 * @return
	 */
	protected String getBookIdFromUrl(String url) {
		// Takes the parameter part when ActionParams can parse the URL, else the whole string, and
		// returns the first bookid= value, matched without case. For example, parameters
		// a=1&BookId=55 give 55. A null or empty URL, or no match, gives an empty string rather
		// than null.
		if (url == null || url.equals("")) {
			return "";
		}
		ActionParams params = ActionParams.parse(url);
		String query = params == null ? url : params.getParams();

		String[] queryPairs = query.split("&");
		for (int i = 0; i < queryPairs.length; i++) {
			if (queryPairs[i].toLowerCase().startsWith("bookid=")) {
				return queryPairs[i].substring(7);
			}
		}
		return "";
	}

	/**
	 * Runs only for online reads: onlineReadType 1 with an online URL, or any readonline or
	 * listenonline URL matched without case. The loader is set up for the current book, then loads
	 * a chapter relative to chapterIndex as selected by result. After that the push-chapter store
	 * is updated and chapterNameList is refilled from the loader's chapters. Returns null when the
	 * read is not online or when result is not 0, -1, -2 or -3.
	 */
	protected LoadResult loadOnlineChapter(int result, boolean updateFileInfo,
			boolean autoScroll, boolean isRefresh, boolean autoPlayBook,boolean isFileBrowser) {
		LoadResult errorCode = null;
		if (chapterNameList == null) {
			chapterNameList = new ArrayList<String>();
		}

		String url = getIntent().getStringExtra("key_primeval_url");
		if ((isOnlineRead() && onlineReadType == 1)
				|| (url != null && ((url.toLowerCase().contains("ndaction:readonline")) || (url
						.toLowerCase().contains("ndaction:listenonline"))))) {

			initChapterLoader();
			switch (result) {
			case 0:
				errorCode = chapterLoader.loadChapter(this, chapterIndex, false, onlineReadType,
						updateFileInfo, from, autoScroll, isRefresh, autoPlayBook,isFileBrowser,loadListener);
				break;
			case -2:
				errorCode = chapterLoader.loadChapter(this, chapterIndex + 1, false, onlineReadType,
						updateFileInfo, from, autoScroll, false, autoPlayBook,isFileBrowser,loadListener);
				break;
			case -1:
			case -3:
				errorCode = chapterLoader.loadChapter(this, chapterIndex - 1, false, onlineReadType,
						updateFileInfo, from, autoScroll, false, autoPlayBook,isFileBrowser,loadListener);
				break;
			}

			// 记录推送消息章节
			PushChapterStore.saveChapter(createBookInfo(),
					isChapterLoaded());

			if (chapterLoader != null) {
				ChapterItem[] aChapterItems = chapterLoader.getChapters();
				if (aChapterItems != null && aChapterItems.length > 0) {
					chapterNameList.clear();
					for (ChapterItem aChapterItem : aChapterItems) {
						chapterNameList.add(aChapterItem.getChapterName());
					}
				}
			}
		}
		return errorCode;
	}

	/**
	 * Like loadOnlineChapter but always loads previewChapterIndex, and a newly created loader
	 * starts at that index.
	 */
	protected LoadResult loadPreviewChapter(int result, boolean updateFileInfo,
			boolean autoScroll, boolean isRefresh, boolean autoPlayBook, boolean isFileBrowser) {
		LoadResult errorCode = null;
		if (chapterNameList == null) {
			chapterNameList = new ArrayList<String>();
		}

		String url = getIntent().getStringExtra("key_primeval_url");
		if ((isOnlineRead() && onlineReadType == 1)
				|| (url != null && ((url.toLowerCase().contains("ndaction:readonline")) || (url
						.toLowerCase().contains("ndaction:listenonline"))))) {

			setupChapterLoader(true);
			errorCode = chapterLoader.loadChapter(this, previewChapterIndex, false, onlineReadType,
					updateFileInfo, from, autoScroll, isRefresh, autoPlayBook,isFileBrowser,loadListener);
			// 记录推送消息章节
			PushChapterStore.saveChapter(createBookInfo(),
					isChapterLoaded());

			if (chapterLoader != null) {
				ChapterItem[] aChapterItems = chapterLoader.getChapters();
				if (aChapterItems != null && aChapterItems.length > 0) {
					chapterNameList.clear();
					for (ChapterItem aChapterItem : aChapterItems) {
						chapterNameList.add(aChapterItem.getChapterName());
					}
				}
			}
		}
		return errorCode;
	}

	/**
	 * Fetches the web chapter at previewChapterIndex. On success chapterNameList holds only its
	 * name, webChapterName is set and its file path is returned. Otherwise null is returned and
	 * the list is left as it was.
	 */
	protected String loadPreviewWebChapter() {
		if (chapterNameList == null) {
			chapterNameList = new ArrayList<String>();
		}
		DbWebChapter dbWebChp = ChapterLoader
				.loadWebChapters(this, webBookId, webSiteId, previewChapterIndex);
		String path = null;
		if (dbWebChp != null) {
			chapterNameList.clear();
			chapterNameList.add(dbWebChp.webChp.getName());

			webChapterName = dbWebChp.webChp.getName(); // 记录章节名
			path = dbWebChp.filePath;
		}
		return path;
	}

	/**
	 * Having no loader counts as loaded.
	 */
	protected boolean isChapterLoaded() {
		return (chapterLoader == null) || (chapterLoader.isComplete());
	}

	protected void initChapterLoader(){
		setupChapterLoader(false);
	}

	
	/**
	 * Reuses the shared ChapterLoader instance when one exists. Otherwise it builds one from the
	 * action URL, using the info file next to absolutePath for the parameter string and link id
	 * when the URL lacks them. In both cases, a loader whose book id differs from onlineBookId is
	 * replaced by one built only from the URL and onlineSiteId.
	 */
	protected void setupChapterLoader(boolean preview){
		int currChaptIndex=chapterIndex;
		if(preview){
			currChaptIndex=previewChapterIndex;
		}
		chapterLoader = ChapterLoader
				.getInstance(this);
		if (chapterLoader == null) {
			// The info file is read from the folder of absolutePath, so /books/x/ch1.txt gives
			// /books/x/info.
			Book book = Book.load(new File(absolutePath.substring(0, absolutePath
					.lastIndexOf('/') + 1) + "info"));
			String url = ClickGuard.decodeUrl(getIntent().getStringExtra("key_primeval_url"));
			String linkId = ClickGuard.getLinkId(url);
			String bookId = onlineBookId;
			ActionParams params = ActionParams.parse(getIntent()
					.getStringExtra("key_primeval_url"));
			// Parameter string: the parsed URL parameters when there are any; otherwise an empty
			// string without an onlineBookId, or the book's saved action parameters.
			String desString = params == null ? ((onlineBookId == null) ? "" : book.getActionParams())
					: params.getParams();
			// Link status: the URL's link id, an empty string when that id is null, or the book's
			// link id when it is empty.
			String linkStatus = linkId;
			if (TextUtils.isEmpty(linkId)) {
				if(linkId == null) {
					linkStatus = "";
				} else {
					linkStatus = book.getLinkId();
				}
			}
			String cryptKey = onlineSiteId;
			chapterLoader = ChapterLoader.create(this,
					bookId, desString, cryptKey, linkStatus);
			chapterLoader.setCurrentChapter(currChaptIndex);
		}
		String bookId = chapterLoader.getBookId();
		// A null id also forces a rebuild, so each call with a null onlineBookId creates a new
		// loader at the current index.
		if (bookId == null || !bookId.equals(onlineBookId)) {
			String url = ClickGuard.decodeUrl(getIntent().getStringExtra("key_primeval_url"));
			String linkId = ClickGuard.getLinkId(url);
			ActionParams params = ActionParams.parse(getIntent().getStringExtra(
					"key_primeval_url"));
			String desString = params == null ? "" : params.getParams();
			chapterLoader = ChapterLoader.create(this,onlineBookId,
					desString, onlineSiteId, linkId);
			Log.e("setRODownloadUtil2","set currChaptIndex:"+currChaptIndex);
			chapterLoader.setCurrentChapter(currChaptIndex);
		}
	}

	/**
	 * Needs chapterLoader to be set. The push record takes the loader's book id, name and chapter
	 * total, a new id from BookFormatUtil, and the raw action URL.
	 */
	protected BookInfo2 createBookInfo() {

		return new BookInfo2(null,
				chapterLoader.getBookId(), // 服务端书籍Id
				chapterLoader.getBookName(), 5,
				BookFormatUtil.createBookId(),
				getIntent().getStringExtra("key_primeval_url"), false,
				chapterLoader.getTotalChapters(), 0, "");
	}

	/** 取得资源类型 */
	protected  String getResTypeFromUrl(String url){
		// Parses the URL the same way as getBookIdFromUrl but for the restype= pair. For example,
		// parameters restype=3&x=1 give 3.
		if(url == null || url.equals("")) {
			return "";
		}
		ActionParams params = ActionParams.parse(url);
		String query = params == null ? url : params.getParams();
		
		String[] queryPairs = query.split("&");
		for(int i = 0; i < queryPairs.length; i++) {
			if(queryPairs[i].toLowerCase().startsWith("restype=")) {
				return queryPairs[i].substring(8);
			}
		}
		return "";
	}

	/**
	 * Hook run when nextChapter finds no further chapter; the base does nothing.
	 */
	protected void onReachEnd() {

	}

	/**
	 * Returns the restored or reloaded intent once set, so the extras merged in onCreate or passed
	 * to reload are what every getIntent call in this class sees.
	 */
	@Override
	public Intent getIntent() {
		if (null != currentIntent) {
			return currentIntent;
		}
		return super.getIntent();
	}

	/**
	 * 用新的Intent重新读取参数并重新加载
	 * 
	 * @param savedInstanceState
	 * @param intent
	 */
	public void reload(Bundle savedInstanceState, Intent intent) {
		// Re-reads the same fields as onCreate from the new intent, but leaves the web book
		// fields, chapterIndex and the archive cache as they are. It then posts the waiting and
		// load messages to the existing mainHandler.
		currentIntent = intent;
		extras = getIntent().getExtras();
		if (extras != null) {
			absolutePath = extras.getString(KEY_ABSOLUTE_PATH);
			realPath = absolutePath;
			chapterName = extras.getString(KEY_CHAPTER_NAME);
			onlineMagazine = extras.getBoolean(KEY_NDB1_ONLINE);
			purchaseHint = extras.getBoolean(KEY_PURCHASE_HINT);
			destineRelativeDirectory = getIntent().getStringExtra("code_destine_relative_directory");

			paymentEntity = getIntent().getParcelableExtra("code_payment_entity");

			paymentDes = getIntent().getStringExtra("code_des");
			magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
			magazineId = extras.getLong(KEY_MAGAZINE_ID);
			magazineName = extras.getString(KEY_MAGAZINE_NAME);
			filePathList = extras.getStringArrayList("filePathList");
			filePosition = extras.getInt("filePosition");
			compressFilePath = extras.getString("compressFileAbsolutePath");
			compressEntryIdList = extras.getStringArrayList("compressEntryIdList");
			primevalUrl = extras.getString("key_primeval_url"); // 章节原路径
			from = extras.getString("from");
			actualOffset = extras.getInt(KEY_ACTUAL_OFFSET);
		}

		if ((absolutePath == null) && (getIntent().getData() != null)) {
			Uri uri = getIntent().getData();
			absolutePath = uri.getPath();
			realPath = absolutePath;
		}

		// A new path without a dot keeps the previous fileExtension.
		int dotIndex = absolutePath.lastIndexOf('.');
		if (dotIndex >= 0) {
			fileExtension = absolutePath.toLowerCase().substring(dotIndex);
		}

		mainHandler.sendMessageDelayed(Message.obtain(mainHandler, MSG_SHOW_WAITING, Integer.valueOf(0)), 700);
		mainHandler.sendEmptyMessage(MSG_LOAD_FILE);
	}

	/**
	 * 处理加载文件等消息
	 */
	private class MessageHandler extends Handler {

		/**
		 * Runs on the main thread. Parse steps run here directly, while load steps start a new
		 * worker thread, which posts the next parse message when it is done.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_PARSE_FILE:
				try {
					// When parseFile returns false, the activity ends only if realPath is empty or
					// missing on disk; otherwise the waiting indicator stays as it is.
					if(parseFile(false)) {
						hideWaiting();
					} else {
						if (TextUtils.isEmpty(realPath)
								|| (!new File(realPath).exists())) {
							hideWaiting();
							String errorMessage = String.format(
									getString(R.string.parse_error), absolutePath);
							Toast toast = Toast.makeText(
									ViewerActivity.this, errorMessage, 1);
							toast.show();
							finish();
						}
					}
				} catch (Exception e) {
					Logger.error(e);
					hideWaiting();
					String errorMessage = String.format(
							getString(R.string.parse_error), realPath);
					Toast toast = Toast.makeText(
							ViewerActivity.this, errorMessage, 1);
					toast.show();
					finish();
				}

				break;
			// The same posting order as onCreate: this message starts loadFile off the main
			// thread, and loadFile later posts MSG_PARSE_FILE.
			case MSG_LOAD_FILE:
				new Thread() {
					public void run() {
						loadFile();
					}
				}.start();
				break;
			case MSG_LOAD_FILE_INFO:
				new Thread() {
					public void run() {
						loadChapterFiles(false);
					}
				}.start();
				break;
			case MSG_PARSE_WEB_FILE:
				try {
					// Web parse failures hide the waiting indicator but keep the activity open.
					if (parseFile(true)) {
						hideWaiting();
					}
				} catch (Exception e) {
					Logger.error(e);
					hideWaiting();
				}
				break;
			case MSG_LOAD_WEB_BOOK:
				new Thread() {
					public void run() {
						loadWebFile();
					}
				}.start();
				break;
			default:
				onHandleMessage(msg.what, msg.obj, msg.getData());
				break;
			}
		}
	}

	/**
	 * 当前阅读位置
	 * @return
	 */
	protected abstract ViewerActivity.ReadPosition getReadPosition();

	/**
	 * Receives every message code that MessageHandler does not handle, such as MSG_SHOW_WAITING,
	 * together with its obj and data Bundle.
	 */
	protected abstract void onHandleMessage(int what, Object obj, Bundle data);

}

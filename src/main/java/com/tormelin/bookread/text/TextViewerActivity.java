/*
 * Runs the text reader screen. It puts a TextDraw page view into the content layout, opens the
 * book's text through a ChapterLoader on a background task, and lays over it a top state panel, a
 * bottom state banner, a menu, a progress panel, a search bar, jump bars and an end-of-book
 * recommendation panel. Many small listener and handler classes receive this activity and read or
 * write its package-private fields, so those fields are state they share. onPause saves the
 * position and a history record; onCreate and findStartChapter restore it from pendingState,
 * pendingExtras or the intent extras; releaseResources and onDestroy let go of views, players and
 * services. A chapter change either rebuilds this reader in place, starts a new reader and
 * finishes this one, or hands over to the superclass, as isNetworkBlocked decides.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.os.Message;
import android.net.Uri;
import com.tormelin.bookread.info.BookInfo2;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.browser.iconifiedText.ListItem;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.PanelCache;
import com.tormelin.bookread.text.textpanel.PanelItem;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TimeBatteryReceiver;
import com.tormelin.bookread.util.BookReadManager;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.FontHelper;
import com.tormelin.common.ToolbarAutoHideHelper;
import com.tormelin.common.WindowUtils;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.speech.BasePlayer;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlayerControl;
import com.tormelin.speech.TtsPlayer;
import com.tormelin.speech.TtsPlayer2;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.ReadTracker;
import com.tormelin.zone.ndaction.NdActionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.textpanel.ReadPaints;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.view.Margins;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.sensor.AccelerometerController;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import com.tormelin.AppConstants;
import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.common.ImageOptions;
import com.tormelin.payment.PaymentCache;
import com.tormelin.util.TextConverter;
import com.tormelin.zone.state.ZoneState;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import java.io.IOException;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import com.tormelin.StatEvents;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.text.chapter.ChapterListItem;
import com.tormelin.changdulib.parser.chm.ChmCache;
import com.tormelin.changdulib.util.BitmapTracker;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.file.FileListing;
import com.tormelin.sensor.ActivityViewConfig.PagedConfig;
import com.tormelin.zone.sessionmanage.SessionManager;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import android.app.Dialog;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookshelf.BookshelfManager.BookItem;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.bookread.chm.CHMIndex2Activity;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.ndz.NdzHelper;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.common.guidance.NewerGuide;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PowerCheckBuilder;
import com.tormelin.payment.PurchaseHintActivity;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.ndbzone.NdbType1OnlineActivity;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.webbook.WebBookChapterActivity;
import com.tormelin.zone.ZoneUrlUtil;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.task.NovelDownloadTask;
import com.tormelin.zone.task.ZoneHelper;
import com.tormelin.zone.task.ZoneTask;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.widget.ImageButton;
import com.tormelin.bookread.ndb.dialog.DialogUtil;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.common.ThemeHelper;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.favorite.BookMarkDetailActivity;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.favorite.model.FavoriteRecord;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.DownloadDao;
import com.tormelin.speech.PlaySettings;
import com.tormelin.util.DeviceInfo;
import android.view.ViewStub;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.catalog.NdbChapterList;
import com.tormelin.changdulib.parser.umd.UmdBook;
import com.tormelin.changdulib.parser.umd.UmdChapterList;
import com.tormelin.common.widget.PagedView.PagedAdapter;
import com.tormelin.netprotocol.AppraisedInfo;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.zone.push.PushChapterStore;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextViewerActivity extends ViewerActivity {


	/**
	 * A mutable boolean that serves as a view tag. checkPowerHint reads value from the tag of the
	 * view it is given and then clears the tag, so one stored mark is honoured only once.
	 */
	class BooleanHolder 
	{
		public boolean value;
		
		BooleanHolder(boolean flag)
		{
			value = flag;
		}
	}

	/**
	 * Message codes for showing and hiding the panel. They sit in the same number space as the
	 * other message constants, so a handler that receives several kinds must not reuse these
	 * values.
	 */
	public static final int MSG_SHOW_PANEL = 110;
	public static final int MSG_HIDE_PANEL = 111;
	
	public static final int REQUEST_CODE_GALLERY = 112;

	public static final int DIALOG_DOWNLOAD = 113;
	
	public static final int REQUEST_CODE_BOOK_SETTING = 115;
	
	/**
	 * Request code for the jump screen; REQUEST_CODE_CHAPTER holds the same value 116, so a result
	 * with this code cannot tell the two apart.
	 */
	public static final int REQUEST_CODE_JUMP = 116;
	
	public static final int MODE_PAGE = 1;
	public static final int MODE_SCROLL = 2;
	public static final int MODE_COVER = 3;
	public static final int MODE_FLIP = 4;
	public static final int MODE_NONE = 5;
	public static final int MODE_SLIDE = 6;
	
	/**
	 * Request codes 7 to 10 for settings, notes, fonts and bookmarks. REQUEST_NOTE and
	 * REQUEST_SHARE both hold 8, and REQUEST_FONT and REQUEST_LOGIN both hold 9.
	 */
	public static final int REQUEST_SETTINGS = 7;
	public static final int REQUEST_NOTE = 8;
	public static final int REQUEST_FONT = 9;
	public static final int REQUEST_BOOKMARK = 10;
	
	public final static int openFlagOne = 1;
	public final static int readModeFlag = 2;
	public final static int openFlagTwo = 2;

	/**
	 * Intent extra key for the id of the book whose bookmarks are listed; the bookmark and chapter
	 * screens receive it under this string.
	 */
	public final static String markBookIdKey = "markBookId";
	
	/**
	 * Intent extra key for the chapter index. KEY_CHAPTER_INDEX and chapterIndexKey hold the same
	 * string, so all three read the same extra.
	 */
	public static final String CHAPTER_INDEX_EXTRA = "chapterIndex";  
	
	public final static String chapterNameKey = "chapterName";
	
	public final static String filepathKey = "filepath";
	
	public static final String LISTEN_BOOK_KEY = "listen_book";
	
	/**
	 * The same value 123321 is the notification id that showListenNotification posts and
	 * cancelListenNotification removes.
	 */
	public static final int CHANGE_MARK_ID = 123321;
	
	/**
	 * Result request codes. onActivityResult treats 1237 by marking the settings as changed, so
	 * the next onResume lays the text out again.
	 */
	public static final int REQUEST_CODE_DOWNLOAD = 1237;
	public static final int REQUEST_CODE_LOGIN = 1238;
	
	/**
	 * onCreateDialog and showDialog use these values as literals: 458 and 457 build the
	 * other-audio dialog, 460 the exit prompt, 461 the book link dialog and 462 the add-to-shelf
	 * dialog.
	 */
	private static final int DIALOG_EXIT = 458;
	private static final int DIALOG_EXIT_PROMPT = 460;
	private static final int DIALOG_BOOK_LINK = 461;
	private static final int DIALOG_ADD_SHELF = 462;
	
	private static final int MSG_SAVE_HISTORY = 5698;
	private static final int MSG_RELOAD = 1236;
	private static final int MSG_TTS_READY = 1798;
	
	/**
	 * Base for message codes. MSG_CHAPTER_LOADED and MSG_UPDATE_NAV both come out as 101, the code
	 * onHandleMessage answers with a page refresh.
	 */
	private static final int MSG_BASE = 100;
	private static final int MSG_CHAPTER_LOADED = MSG_BASE+1;
	private static final int MSG_LOAD_END = 231;
	private static final int STATE_IDLE = 0;
	private static final int MSG_UPDATE_NAV  = MSG_BASE + 1;
	private static final int MSG_UPDATE_PROGRESS = MSG_BASE + 2;
	private static final int MSG_UPDATE_TEXT = MSG_BASE + 3;
	private static final int MSG_UPDATE_BOOK = MSG_BASE + 4;
	private static final int MSG_UPDATE_MENU = MSG_BASE + 5;
	private static final int MSG_BANNER = MSG_BASE + 14;
	private static final int MSG_CATALOG = MSG_BASE + 15;
	private static final int MSG_SEARCH = MSG_BASE + 3226;
	private static final int DELAY_SHORT = 500;
	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPEN = 1;
	private static final int NO_POSITION = -1;
	private static final long DELAY_LONG = 3000;
	private static final long DELAY_MEDIUM = 200;
	private static final int PAGE_STEP = 2;
	
	/**
	 * The orientation dialog id. onCreateDialog builds a single-choice list for 456, and
	 * onPrepareDialog adds dismiss and cancel listeners to it each time it shows.
	 */
	private static final int DIALOG_ORIENTATION = 456;
	private static final int DIALOG_LISTEN_CONFIRM = 457;
	/**
	 * Request code of the ChapterIdentify screen started by startChapterIdentify; onActivityResult
	 * jumps to the returned location when the result code is 45.
	 */
	public static final int DIALOG_LISTEN_ERROR=989;
	/**
	 * Request code that, whatever the result, makes onActivityResult finish this reader.
	 */
	public static final int REQUEST_CODE_ADD_SHELF=2010;
	private static final long DELAY_TIMER = 2000;
	public static final int ERROR_LOAD=-1001;
	private static final int MSG_ADJUST_START = 4301;
	private static final int MSG_ADJUST_END = 4302;
	public static final int ACTION_PREV = 5;
	public static final int ACTION_NEXT = 1;
	public static final int ACTION_JUMP = 10;
	
	public static final int ACTION_MENU = 11;
	
	public static final int ERROR_MINUS_FIVE = -5;
	public static final int ERROR_NONE = -1;
	
	public static final int REQUEST_CATALOG = 2;

	public static final int ERROR_IO = -2;
	
	public static final int ACTION_BACK = 3;
	
	public static final int ERROR_FORMAT = -3;
	
	public static final int ACTION_FORWARD = 4;
	public static final int ERROR_EMPTY = -4;
	public static final int MAX_RETRY_COUNT = 6;
	public static final int ERROR_LIMIT = -6;
	public static final int ERROR_TIMEOUT = -8;
	
	public static final int MSG_BOOKMARK = 9;
	public static final int MSG_LINK = 106;
	public static final int MSG_SHARE = 107;
	public static final int MSG_SEARCH_DONE = 108;
	public static final int DIALOG_RESUME_PROMPT = 109;
	public static boolean dialogFlag=true;
	
	/**
	 * Process-wide copy of the last saved state. onSaveInstanceState fills it once, tagged with
	 * the file path, chapter index and chapter name, so a reader opened later on the same chapter
	 * can take its position back. Checks against those tags drop it for another chapter, and
	 * releaseResources clears it.
	 */
	public static Bundle savedBundle = null;
	
	/**
	 * The same string as TIMER_PREF_NAME, which is both the preference file and the key of the
	 * saved sleep timer.
	 */
	private static String webBookTimerKey = "web_book_timer";

	/**
	 * True while auto-scroll has been asked for, from the key_auto_scroll extra or the saved
	 * state. stopAutoScroll clears it, and onSaveInstanceState saves it together with
	 * autoScrollStopped.
	 */
	public boolean autoScrollRequested;
	/**
	 * The auto-play value from key_auto_playbook, or from key_auto_playbook_from_bookshop when
	 * that one is non-zero. Any non-zero value marks the reader as auto-played, and 2 also shows
	 * the black layer.
	 */
	public int listenSpeed;
	public long lastRecordTime;

	PopupWindow mainPopup;
	PopupWindow subPopup;
	PopupWindow toolPopup;
	SettingManager settings;
	Resources resources;
	private FrameLayout rootLayout;
	private PagerLayout pagerLayout;
	View pagerContentView;
	MenuHelper menuHandler;
	private PagerLayout subPagerLayout;
	private View overlayView;
	ReaderHelper readerHelper;
	NetRequest chapterUploader;
	ChangduDialog confirmDialog;
	StatePanelView statePanel;
	StateBannerView stateBanner;
	/**
	 * Registered in onStart and unregistered in onStop, so time and battery updates reach the
	 * status rows only while the screen is visible.
	 */
	private TimeBatteryReceiver batteryReceiver;
	/**
	 * From the need_to_jump_next extra, read once in onCreate.
	 */
	boolean needToJumpNext;
	String cachedText;
	private ChangduDialog tipDialog;
	private TextView titleView;
	private TextView subtitleView;
	private View tipView;
	private TextView tipTextView;
	/**
	 * Text size in the units the pinch gesture uses: the stored level plus 12. Level 0 is size 12,
	 * and the clamp range 12 to 60 covers levels 0 to 48.
	 */
	private int currentTextSize;
	private float lastPercent;
	private ToolbarAutoHideHelper toolbarAutoHideHelper;
	BrightnessRegulator brightnessRegulator;
	FontHelper autoScroller;
	boolean menuShown;
	PagedView pagedView;
	View pagedContainer;
	Timer timer;
	private String pendingPath;
	private float scrollOffset;

	/**
	 * Reader over the book's text file. prepareReader creates it on first use, parseFile starts a
	 * task only while it is null, and several chapter paths set it back to null so the next load
	 * opens the file anew.
	 */
	ChapterLoader bookReader = null;
	/**
	 * The running content task. parseFile starts a new one only when there is none or the last one
	 * has finished, so the book is not opened twice at once.
	 */
	private PrepareContentTask prepareTask;
	/**
	 * The page view that lays out and draws the text. It is replaced as a whole in
	 * findStartChapter and reload and set to null on release, so nearly every user checks it for
	 * null first.
	 */
	TextDraw textDraw = null;
	private RelativeLayout contentLayout = null;
	/**
	 * The saved position: savedIndex is the line or section index and chapterLocation the offset
	 * into the text. They are filled before settings open, on pause, during a pinch, on save and
	 * on a chapter jump, and reloaded with loadAt in onResume.
	 */
	int savedIndex = 0;
	long chapterLocation = 0;

	/**
	 * Set by startAutoScroll after scrolling starts, so the next auto-scroll command stops it
	 * instead; setAutoScrollEnabled clears it first. It is volatile, so other threads read the
	 * latest value.
	 */
	volatile boolean autoScrollStopped = false;

	SeekBar progressBar = null;
	EditText jumpEditText = null;
	TextView percentView = null;
	ChangduDialog jumpDialog = null;

	private CategoryDao bookDatabase= BookDataManager.getCategoryDao();
	View toolView = null;
	private View toolTopView = null;
	View bottomPanelView = null;

	private Button searchButton = null;
	
	EditText searchEditText = null;

	private float moveDistance = 0.0f;
	private Animation enterAnimation = null;
	private Animation exitAnimation = null;
	private Animation panelEnterAnimation = null;
	private Animation panelExitAnimation = null;

	/**
	 * The file the jump bar refers to: the end bar sets it to nextFile and the head bar to
	 * previousFile.
	 */
	File infoFile = null;
	/**
	 * Guard for jumpToProgress: it is false while one caller waits for the page bitmaps, so a
	 * second caller during that wait returns at once.
	 */
	private boolean isFirstLaunch = true;
	private float jumpProgress = 0.0f;
	private View headHintBar = null;
	private View endHintBar = null;
	private String adjacentFileName = null;

	/**
	 * True until findStartChapter finishes the first layout. While it is true, key handling, pinch
	 * scaling and the position saves in onPause and onSaveInstanceState are skipped.
	 */
	boolean firstLoad = true;
	/**
	 * True while a search is running. Messages 102, 103 and 104 clear it, and 104 acts only while
	 * it is set; pressing a key during the waiting dialog sends 104.
	 */
	boolean isPaused = false;
	/**
	 * The keyword being searched. With it null, a search hit (message 102) only clears isPaused
	 * and does not move the page.
	 */
	String searchKeyword = null;
	
	FileUtil searchFile = null;
	boolean isDownloading = false;
	/**
	 * Number of hits reported through postSearchResult. Message 103 shows the end-of-search hint
	 * when it is above zero and the not-found hint when it is zero.
	 */
	int searchHitCount = 0;
	
	/**
	 * Set when message 103 ends the search.
	 */
	boolean searchEnded = false;
	boolean restartSearch = false;

	/**
	 * The bound smart-split service. unbindSmartSplit unbinds and stops it only when this is
	 * non-null.
	 */
	ISplitService splitService;

	/**
	 * Whether this book is split into chapters automatically. findStartChapter sets it from the
	 * autosplitstring extra and keeps it only for local .txt, .htm and .html files.
	 */
	private boolean smartSplitRequested = false;
	boolean isRestoring = false;
	
	long searchStartOffset = 0;

	/**
	 * The savedInstanceState given to onCreate. findStartChapter restores offset, index and
	 * actualoffset from it when pendingState does not match, and onSaveInstanceState falls back on
	 * it before the text is loaded.
	 */
	private Bundle pendingExtras = null;

	/**
	 * The static savedBundle as it was at creation. findStartChapter prefers it when
	 * matchesSavedState accepts it, and clears it once used.
	 */
	private Bundle pendingState = null;
	long lastTapTime = 0;
	
	StringBuffer searchResult = null;

	int searchStartPageIndex = 0;
	int scrollStyleChoice = 0;
	/**
	 * Height of the note icon in pixels; -1 until getCachedIconHeight first computes it.
	 */
	private int cachedIconHeight = -1;
	
	/**
	 * 2 while a pinch-to-resize is in progress, 0 otherwise. dispatchTouchEvent returns whether it
	 * is 2, so the gesture's events are consumed.
	 */
	int scaleState = 0;
	/**
	 * The size last written into the size label during a pinch, so the label is only rewritten
	 * when the clamped size changes.
	 */
	private int shownTextSize = 0;
	private boolean isScrolling = false;
	boolean autoPlayPending = false;

	/**
	 * BitmapTracker's operation count taken in onPause. onResume repaints the page only when the
	 * tracker's count has moved on since then.
	 */
	private long bitmapOperationCount = 0;
	/**
	 * Set when a result from another screen loads a new offset into the view. onResume then skips
	 * its bitmap repaint once and clears the flag.
	 */
	private boolean isDragging = false;

	private LinearLayout.LayoutParams menuItemParams = null;
	
	/**
	 * True when the reader was rotated to portrait for listen mode; onCreate then keeps the
	 * orientation and onResume skips the screen-mode check.
	 */
	boolean isListenScreen = false;
	ListenModeController listenController = null;

	/**
	 * The key_jump_state extra. findStartChapter loads from location -1 for -1 and from offset 0
	 * for -2, both with index and actual offset 0; 0 keeps the saved position.
	 */
	public int jumpMode=0;
	
	/**
	 * A boxed flag, set false on reload; onHandleMessage reads it and also synchronizes on the
	 * object it holds.
	 */
	Boolean initFinished = false;

	boolean catalogShown = false;

	View endRecommendPanel = null;
	
	PanelItem pendingPanel = null;
	
	long lastCatalogClickTime = 0 ;
	
	/**
	 * Screen size in pixels from onCreate. Every TextDraw is built with it, and the pinch preview
	 * scales around its centre.
	 */
	private int displayWidth = -1;
	private int displayHeight = -1;
	
	/**
	 * True when the reader was opened to play automatically. dispatchTouchEvent then swallows
	 * every touch, and showMenu and the menu key do nothing.
	 */
	boolean isAutoPlaybook = false;
	
	/**
	 * Set once this reader has handed over to another chapter. It stops further history saves here
	 * and keeps onPause and onDestroy from dropping the shared reading session.
	 */
	boolean chapterChanged = false;
	
	/** The online chapter to fetch next (the preload); currentChapterIndex is the chapter shown. */
	int currentOnlineIndex;
	
	/**
	 * Set before closeBook, so onDestroy clears the BookReadManager cache.
	 */
	boolean cacheNeedsClear = false;

	/**
	 * Chapter indexes opened in this reader, starting with the first one. onPause uploads them
	 * with the book id when the book has an online id.
	 */
	HashSet<Integer> visitedChapters = new HashSet<>();
	private ReadTracker readTracker = new ReadTracker();

	/**
	 * True between onStart and onStop; while it is set, leaving the listen guide or pressing the
	 * menu during listening toggles listen mode.
	 */
	public boolean fullscreenOn = false;

	/**
	 * Read from the intent in onCreate; finish then also calls ClickGuard.onActivityFinished.
	 */
	private boolean isFromRabbitMq = false;
	private TimeBatteryReceiver.Listener timeBatteryListener = new StatusBarUpdater(this);
	ServiceConnection splitServiceConnection = new TtsServiceConnection(this);
	ReaderCallback readerCallback = new ViewerReaderCallback(this);
	Handler loadHandler = new LoadHandler(this);
	View.OnClickListener dialogClickListener = new DialogClickListener(this);
	Handler uiHandler = new UiHandler(this);
	/**
	 * Posted on uiHandler in onResume after the rest time from EyestrainActivity and removed in
	 * onPause, so it fires only after that much continuous time in the foreground.
	 */
	final Runnable eyestrainReminder = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(TextViewerActivity.this, EyestrainActivity.class));
		}
	};
	View.OnClickListener panelClickListener = new ClosePanelClickListener(this);
	private View.OnClickListener bookmarkClickListener = new BookmarkClickListener(this);
	private View.OnClickListener catalogClickListener = new CatalogClickListener(this);
	private final BroadcastReceiver readerReceiver = new ReaderBroadcastReceiver(this);
	int stepCount = 3;
	int stepLimit = 30;
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new ProgressSeekListener(this);
	Handler progressHandler = new ProgressHandler(this);
	TextWatcher jumpTextWatcher = new JumpTextWatcher(this);
	private View.OnClickListener searchClickListener = new SearchClickListener(this);
	private View.OnClickListener searchNextClickListener = new SearchNextClickListener(this);
	private View.OnClickListener searchPrevClickListener = new SearchPrevClickListener(this);
	boolean searchPending = false;
	private View.OnClickListener jumpClickListener = new JumpClickListener(this);
	private View.OnClickListener settingClickListener = new SettingClickListener(this);
	public Handler readHandler = new ReadHandler(this);
	Handler seekHandler = new SeekMessageHandler(this);
	Handler scrollHandler = new ScrollHandler(this);
	Handler downloadHandler = new DownloadHandler(this);
	private View.OnTouchListener touchListener = new PanelTouchListener(this);
	Handler panelHandler = new PanelHandler(this);
	private NdActionHandler.Callback actionCallback = new ActionCallback(this);
	Handler listenHandler = new ListenHandler(this);
	private BrightnessRegulator.BrightnessListener brightnessListener = new LoaderListener(this);
	private ToolbarAutoHideHelper.ToolbarVisibilityListener toolbarListener = new BatteryListener(this);
	private FontHelper.Listener autoScrollListener = new AutoScrollListener(this);
	Handler timerHandler = new TimerHandler(this);
	Handler tipHandler = new TipHandler(this);
	PlayerControl playerControl = new ListenPlayerControl(this);
	PagedView.OnPageListener pageListener = new PageTurnListener(this);
	private View.OnClickListener prevChapterClickListener = new PrevChapterClickListener(this);
	private View.OnClickListener nextChapterClickListener = new NextChapterClickListener(this);
	/**
	 * Sleep timer state. countdownSeconds counts down from the value startCountdown sets, and
	 * countdownTimer ticks once a second until stopCountdown cancels it.
	 */
	int countdownSeconds = 0;
	boolean countdownStarted = false;
	private boolean countdownCancelled = false;
	private int countdownElapsed = 0;
	Handler countdownHandler = new CountdownHandler(this);
	/**
	 * State that the listeners, handlers and loaders read and write.
	 */
	boolean retainedAutoPlay = false;
	/**
	 * Set true once a chapter has loaded at its position. onSaveInstanceState stores it as
	 * mNoJumpAdjust, and findStartChapter resets jumpMode to 0 when a restored bundle carries it
	 * true.
	 */
	boolean retainedFlag = false;
	/**
	 * When set, onPause pauses the listen player.
	 */
	boolean isPhoneCallIn = false;
	boolean isNeedSkinSwitch = false;
	/**
	 * The screen mode in force: 0 portrait, 1 landscape, 2 sensor. onPause pins sensor mode to the
	 * orientation shown, and onResume compares it with the setting.
	 */
	int screen_set = 0;
	boolean pendingReload = false;
	/**
	 * Set with chapterChanged when this reader hands over to another chapter.
	 */
	boolean progressSyncPaused = false;
	Dialog zoneDialog = null;
	Handler animHandler = new ChapterLoadHandler(this);
	
	@Override
	public BaseActivity.ActivityType getActivityType()
	{
		return BaseActivity.ActivityType.text_view;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		fullscreenOn = true;
		ApplicationInit.isLogging = true;
		// The window resizes for the keyboard and starts with it hidden, so the search and jump
		// fields push the layout up instead of being covered.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		FrameLayout mainLayout;	

		mainLayout = (FrameLayout)FrameLayout.inflate(this, com.fenlevel.swreader.R.layout.textbrowser, null);   

        	// Any smart split still running is cancelled and its service started again before this
        	// book is read.
        	SmartSplitChapter.cancelSplit();
        	Intent intent = new Intent(this.getApplicationContext(), SmartSplitChapter.class);
        	this.getApplicationContext().startService(intent);
		
		// Both restore sources are kept until findStartChapter chooses one: the instance state of
		// this activity and the process-wide savedBundle.
		if(savedInstanceState != null){
			pendingExtras = savedInstanceState;
		}
		if(savedBundle != null){
			pendingState = savedBundle;
		}
  
		settings = SettingManager.getInstance();
		screen_set=settings.getScreenSet();
		// A reader recreated in listen mode keeps its orientation; otherwise the saved screen mode
		// is applied now.
		if(savedInstanceState != null && savedInstanceState.getBoolean("isListenScreen",false)){
			isListenScreen = true;
		}else{
			setScreen(screen_set);
		}
		// The stored level counts from 12, so level 6 gives size 18.
		currentTextSize = 12+settings.getTextSizeLevel();

		// The content view must exist before findViews looks its children up.
		this.setContentView(mainLayout);
		
		findViews();
		mainLayout.setFocusable(true);
		isNeedSkinSwitch = false;
		finishIfSynopsis();
    	// Fields inherited from the superclass, such as extras, from and absolutePath, are read
    	// only after this call.
    	super.onCreate(savedInstanceState);
    	chapterUploader = new NetRequest();
    	resources = getResources();
    	// With the panel cache setting on, pages cached by an earlier reader are dropped.
    	if (settings.isPanelCacheEnabled()) {
			PanelCache.clear();
		}
    	
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;
        // An empty TextDraw without a reader, shown until findStartChapter builds the real one.
        textDraw = new TextDraw(this, null, this.absolutePath, null, null,getIntent().getExtras().getInt("chapterIndex"), chapterName, getBookFilePath(), displayWidth, displayHeight);
        textDraw.setEmptyView(true);
        contentLayout = (RelativeLayout)findViewById(com.fenlevel.swreader.R.id.textbrowseview);
        attachTextDraw();
        initStatePanel();
        initStateBanner();

        isFromRabbitMq = extras.getBoolean("isFromRabbitMq", false);
        
        String temp = getIntent().getStringExtra("key_primeval_url");
        // Books read online, or opened from the chapter or online screens, take chapter, site,
        // book id and read type from the extras and mark BookReadManager online with that book id.
        if((extras.getBoolean("ro", false)) ||
        		(from != null &&
				(from.equals("chapteractivity")
				|| from.equals("online")))) {
            this.chapterIndex = extras.getInt("chapterIndex");
            onlineSiteId = extras.getString("siteID");
            onlineBookId = extras.getString("bookID");
            // A missing book id is taken from key_primeval_url.
            if (onlineBookId == null && !TextUtils.isEmpty(temp)) {
				onlineBookId = getBookIdFromUrl(temp);
			}
            onlineReadType = extras.getInt("siteFlag");
            BookReadManager rm = BookReadManager.getInstance();
            rm.setOnline(true);
            rm.setBookId(onlineBookId);
        }else if(!StringUtil2.isEmpty(temp)) {
        	Cursor c = BookDataManager.getHistoryDao().queryByPath(absolutePath);       	
        	if(c != null && c.getCount() > 0) {
        		c.moveToFirst();
        		chapterIndex = c.getInt(9);
        		onlineSiteId=c.getString(10);       		
        		onlineBookId=c.getString(11);    
        		if (onlineBookId == null && !TextUtils.isEmpty(temp)) {
    				onlineBookId = getBookIdFromUrl(temp);
    			}
        		onlineReadType=c.getInt(12);   
        		BookReadManager rm = BookReadManager.getInstance();
                rm.setOnline(true);
                rm.setBookId(onlineBookId);
        	}
        	if(c != null) {
        		c.close();
        	}
        }
        
        // The opening chapter counts as visited, so it is uploaded on pause even if the reader
        // never changes chapter.
        visitedChapters.add(this.chapterIndex);
        
        // Without extra site info, read it from the "info" file next to the book
        if(onlineSiteId==null){
        	// The info file lies in the book's directory: for /a/b/c.txt it is /a/b/info.
        	String infoPath = absolutePath.substring(0, absolutePath.lastIndexOf('/') + 1) + "info";
	    	File infoFile = new File(infoPath);
	    	Book book = Book.load(infoFile);
	    	if (book != null) {
	    		onlineSiteId = book.getSiteId();
	    	}
        }
        
        // Readers opened from the archive browser or history take the chapter index from the
        // extras, overriding any value read above.
        if(from != null && (from.equals("RARBrowser") || from.equals("history"))) {
        	this.chapterIndex = extras.getInt("chapterIndex");
        }
        this.currentChapterIndex = this.chapterIndex;
        
        	// A fresh start reads auto-scroll from the intent, a restart from the saved state.
        	if (savedInstanceState == null) {
        		this.autoScrollRequested = getIntent().getBooleanExtra("key_auto_scroll", false);
        	} else {
        		this.autoScrollRequested = savedInstanceState.getBoolean("key_auto_scroll");
        	}
			// Auto-scroll is dropped when the saved bundle recorded it off, or when ClickGuard
			// disables it; the saved bundle's key_auto_scroll is then set to true.
			if (autoScrollRequested && savedBundle != null && !savedBundle.getBoolean("key_auto_scroll", false)
					|| ClickGuard.isAutoScrollDisabled(this)) {
				autoScrollRequested = false;
				if (savedBundle != null) {
					savedBundle.putBoolean("key_auto_scroll", true);
				}
			}

        	// A fresh start, or any start while retainedFlag is false, takes the jump state from
        	// the intent; otherwise the saved position is kept with jumpMode 0.
        	if((savedInstanceState == null && savedBundle == null ) || !retainedFlag){
        		jumpMode = getIntent().getIntExtra("key_jump_state", 0);
        	}else{
        		jumpMode = 0;
        	}
        	// A saved bundle from another file or chapter is dropped, so it cannot move this
        	// chapter to a foreign position.
        	if (savedBundle != null) {
        		if (!matchesSavedState(savedBundle)) {
					savedBundle = null;
				}
        	}
        	// A jump start ignores the mNoJumpAdjust flag restored later.
        	if (jumpMode != 0) {
        		retainedFlag = false;
			}

        	// When a URL sync is pending, the normalised URL is checked in the category store, and
        	// state 1 clears the pending flag.
        	if(temp != null && ClickGuard.isUrlSyncPending()) {
        		temp = ClickGuard.normalizeUrl(temp);
        		if(bookDatabase.getState(temp, getBookIdFromUrl(temp)) == 1) {
        			ClickGuard.setUrlSyncPending(false);
        		}
        	}
		// If any helper fails to build, the error is only logged and the remaining fields stay
		// null. releaseResources and reload both check for null before use.
		try {
			toolbarAutoHideHelper = ToolbarAutoHideHelper.create(this);
			toolbarAutoHideHelper.setListener(toolbarListener);
			toolbarAutoHideHelper.setViews(new View[]{toolTopView});
			brightnessRegulator = BrightnessRegulator.create(this, rootLayout);
			brightnessRegulator.setListener(brightnessListener);
			autoScroller = FontHelper.create(this, rootLayout);
			autoScroller.setListener(autoScrollListener);
		} catch (Throwable err) {
			Logger.e(err);
		}
        	// Auto-play is read from the intent on a fresh start or while retainedAutoPlay is set,
        	// and switched off for any other restore.
        	if((savedInstanceState == null && savedBundle == null ) || retainedAutoPlay){
        		listenSpeed = getIntent().getIntExtra("key_auto_playbook", 0);
    			if (listenSpeed == 2) {

    				View layoutBlack = findViewById(com.fenlevel.swreader.R.id.layout_black);
    				layoutBlack.setVisibility(View.VISIBLE);
    				
    			}

        	}else{
        		listenSpeed = 0;
        	}
  	        // The bookshop extra, when non-zero, overrides key_auto_playbook under the same rule.
  	        if(getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0 )!=0){
	        	if((savedInstanceState == null && savedBundle == null ) || retainedAutoPlay)	{
	        	listenSpeed = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0 );
	        	}else{
	        		listenSpeed = 0;
	        	}
  	        }        	

        	// Any auto-play value marks the reader auto-played and keeps that across restores.
        	if(listenSpeed != 0){
        		retainedAutoPlay = true;
        		isAutoPlaybook = true;
        	}
			
        	// A chapter jump opens without a transition animation.
        	if (jumpMode != 0) {
				overridePendingTransition(0, 0);
			}

        	// Media mount and screen on and off broadcasts go to mediaReceiver; onDestroy
        	// unregisters it.
        	registerMediaReceiver();
        	
        	ClickGuard.applyWindowFlags(this, 34);

			// Registration waits for onStart; here the receiver is only built and given its
			// listener.
			batteryReceiver = new TimeBatteryReceiver(this);
			batteryReceiver.setListener(timeBatteryListener);

			needToJumpNext = getIntent().getBooleanExtra("need_to_jump_next", false);
			ClickGuard.hideSystemUi(getWindow().getDecorView());
			
			// The book link is loaded now, so the top bar can show it the first time the menu
			// opens.
			loadLinkInfo();
			WindowUtils.refresh(getWindow());
			// The countdown is restored only while the listen player is idle, for a book with a URL or a packaged
			// book, when a positive timer was saved.
			if (getListenPlayerState() == BasePlayer.STATE_IDLE && (hasBookUrl() || isPackagedBook()) && getSavedTimerSetting() > 0) {
				setCountdownSeconds(getSavedTimerSetting());
			}

    }

	/**
	 * 提取书籍id
	 */
	private void resolveBookId() {
		// Fills onlineBookId only while it is still null; without a URL it stays null.
		if (onlineBookId == null) {
			String strTmp = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(strTmp))
				onlineBookId = getBookIdFromUrl(strTmp);
		}
	}
    
    @Override
	protected void onStart() {
    	super.onStart();
		// Registered here and unregistered in onStop, so battery broadcasts arrive only while the
		// screen is visible.
		if(batteryReceiver != null) {
    		batteryReceiver.register();
    	}
		fullscreenOn = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(batteryReceiver != null) {
    		batteryReceiver.unregister();
    	}
		fullscreenOn = false;
	}

	/**
	 * Which panel counts depends on AppConfig: with the TextDraw menu, the view's own menu state;
	 * otherwise the visibility of bottomPanelView, which initPanels sets to the search panel.
	 */
	final boolean isPanelVisible(){
		if(AppConfig.getInstance().isTextDrawMenu()){
        	return textDraw != null && textDraw.isMenuShowing();
        }else{
        	return bottomPanelView != null && bottomPanelView.getVisibility() == View.VISIBLE;
        }
	}
	
	/**
	 * The negation of isPanelVisible, with a missing view counted as hidden.
	 */
	final boolean isPanelHidden(){
		if (AppConfig.getInstance().isTextDrawMenu()) {
			return textDraw == null || !textDraw.isMenuShowing();
		}else{
			return bottomPanelView == null || bottomPanelView.getVisibility() != View.VISIBLE;
		}
	}

	/**
	 * Lets go of everything reload builds again: the page view, the reader, the listen player, the
	 * helpers, the saved state and the split service. The static savedBundle is cleared too, so a
	 * reload never restores the previous chapter's position.
	 */
	private void releaseResources() {

		if (textDraw != null) {
			textDraw.release();
			// The view is released before it is removed from its layout, and the field is cleared
			// so later code sees no view.
			RelativeLayout layout = (RelativeLayout) findViewById(com.fenlevel.swreader.R.id.textbrowseview);
			layout.removeView(textDraw);
			textDraw = null;
		}
		bookReader = null;

		if (listenController != null) {
			listenController.stopPlayback(true, false);
			listenController.releasePlayer();
		}
		this.cancelListenNotification();
		if(autoScroller != null){
			autoScroller.release();
			autoScroller = null;
		}
		if(brightnessRegulator != null){
			brightnessRegulator.release();
			brightnessRegulator = null;
		}
		
		if(toolbarAutoHideHelper != null){
			toolbarAutoHideHelper.release();
			toolbarAutoHideHelper = null;
		}
		// With a panel showing, the menu is hidden without animation.
		if(isPanelVisible()){
			this.clearDisplayState();
		}
		savedBundle = null;
		pendingExtras = null;
		pendingState = null;
		pendingPanel = null;

		unbindSmartSplit();
		// A pending waiting-dialog message for the old content is dropped.
		if(mainHandler != null){
	    	mainHandler.removeMessages(MSG_SHOW_WAITING);
		}
	}
	
	@Override
	public void reload(Bundle savedInstanceState, Intent intent) {
		
		releaseResources();
		
		super.reload(savedInstanceState, intent);
		
		
		// The new content has not finished its first layout yet.
		initFinished = false;

        textDraw = new TextDraw(this, null, this.absolutePath, null, null,getIntent().getExtras().getInt("chapterIndex"), chapterName, getBookFilePath(), displayWidth, displayHeight);
        textDraw.setEmptyView(true);
        
        attachTextDraw();
		initStatePanel();
        initStateBanner();
        
        // Parsed as ro || (from != null && (chapteractivity || online)), which is the same
        // test as in onCreate.
        if (extras.getBoolean("ro", false)
				|| (from != null) && (from.equals("chapteractivity") ||
				from.equals("online"))) {
        	this.chapterIndex = extras.getInt("chapterIndex");
            onlineSiteId = extras.getString("siteID");
            onlineBookId = extras.getString("bookID");
            // The book id falls back to key_primeval_url when the extras carry none.
            resolveBookId();
            onlineReadType = extras.getInt("siteFlag");
        }
        
		preparePageBackground();
		
		if (onlineSiteId == null) {
			String infoPath = absolutePath.substring(0,
					absolutePath.lastIndexOf('/') + 1)
					+ "info";
			File infoFile = new File(infoPath);
			Book book = Book.load(infoFile);
			if (book != null) {
				onlineSiteId = book.getSiteId();
			}
		}

		if (from != null
				&& (from.equals("RARBrowser") || from
						.equals("history"))) {
			this.chapterIndex = extras.getInt("chapterIndex");
		}

		this.currentChapterIndex = this.chapterIndex;
		
		visitedChapters.add(this.chapterIndex);
		
		// Drop the saved state when it belongs to another file or chapter
		if(savedBundle != null){
			String olderPath = savedBundle.getString("statePath");
			int olderChapterIndex = savedBundle.getInt("stateChapterIndex", -100);
			String olderChapterName = savedBundle.getString("stateChapterName");
			if((!TextUtils.isEmpty(olderPath) && 
					!olderPath.equals(
							getIntent().getStringExtra("absolutePath")) )
				|| (!TextUtils.isEmpty(olderChapterName) &&
						!olderChapterName.equals(chapterName)) || 
						olderChapterIndex!=this.chapterIndex){
				savedBundle =null;
			}
		}
		// Unlike onCreate, a reload always takes the jump state from the new intent.
		jumpMode = this.getIntent().getIntExtra("key_jump_state", 0);
		try {
			// Only the helpers that releaseResources set to null are built again; an error leaves
			// the rest null and is logged.
			if (toolbarAutoHideHelper == null) {
				toolbarAutoHideHelper = ToolbarAutoHideHelper.create(this);
				toolbarAutoHideHelper.setListener(toolbarListener);
				toolbarAutoHideHelper.setViews(new View[]{toolTopView});
			}
			if (brightnessRegulator == null) {
				brightnessRegulator = BrightnessRegulator.create(this, rootLayout);
				brightnessRegulator.setListener(brightnessListener);
			}
			if (autoScroller == null) {
				autoScroller = FontHelper.create(this, rootLayout);
				autoScroller.setListener(autoScrollListener);
			}
		} catch (Throwable err) {
			Logger.e(err);
		}

		if (savedInstanceState == null) {
			this.autoScrollRequested = getIntent().getBooleanExtra("key_auto_scroll", false);
		} else {
			this.autoScrollRequested = savedInstanceState.getBoolean("key_auto_scroll");
		}

    	// A reload keeps auto-play only when there is no saved state at all; the bookshop extra is
    	// not read here.
    	if(savedInstanceState == null && savedBundle == null ){
    		listenSpeed = getIntent().getIntExtra("key_auto_playbook",0);
			if (listenSpeed == 2) {

				View layoutBlack = findViewById(com.fenlevel.swreader.R.id.layout_black);
				layoutBlack.setVisibility(View.VISIBLE);

			}
    	}else{
    		listenSpeed = 0;
    	}

    	if(listenSpeed != 0){
    		isAutoPlaybook = true;
    	}else{
			isAutoPlaybook = false;
		}
    	
        // The window and status rows follow the settings again, and an open panel closes without
        // animation.
        refreshLayoutState(false);

		preparePageBackground();

		loadLinkInfo();

		// A reader that already handed over to another chapter does not write history for it.
		if(!chapterChanged) {
			this.recordReadProgress();
		}
	}

	/**
	 * Called when the file behind the chapter changes. It records the path, falls back to the
	 * intent's data path, recomputes the lower-case extension with its dot and asks the main
	 * handler to load the file info: for /x/Book.TXT the extension becomes .txt, and a path
	 * without a dot keeps the old one.
	 */
	public void onFileChanged(String absolutePathString,
			int chapterIndex) {
		webFilePath = absolutePathString;
		if ((webFilePath == null) && (getIntent().getData() != null)) {
			webFilePath = getIntent().getData().getPath();
			absolutePathString = webFilePath;
		}
		int extensionIndex = absolutePathString.lastIndexOf('.');
		fileExtension = (extensionIndex >= 0) ? absolutePathString
				.toLowerCase().substring(extensionIndex)
				: this.fileExtension;
		mainHandler.sendEmptyMessage(MSG_LOAD_FILE_INFO);

		if (textDraw != null) {
			textDraw.reload();
		}
	}

	/**
	 * Shows the returnMsg extra once as a toast and then blanks it in the intent, so a later call
	 * does not repeat it. It also pushes the chapter title and book name to the view and the
	 * battery monitor.
	 */
	private void showReturnMessage() {
		String string = "";
		int mode = this.jumpMode;
		String retInfo = extras.getString("returnMsg");
		if (!TextUtils.isEmpty(retInfo)) {
			string += (string.length() != 0) ? "\n" : "";
			Toast.makeText(this.getApplicationContext(), string + retInfo,
					Toast.LENGTH_SHORT).show();
			getIntent().putExtra("returnMsg", "");
		}
		if (textDraw != null) {
			textDraw.setChapterTitle(getChapterTitle());
			BatteryMonitor.getInstance().setChapterName(getChapterTitle());
			BatteryMonitor.getInstance().setBookName(getBookName());
		}
	}
	
	@Override
	protected ViewerActivity.ReadPosition getReadPosition() {
		if(textDraw == null || statePanel == null)
			return null;
		
		ViewerActivity.ReadPosition position;
		
		switch (settings.getPositionMode()) {
		case 0:
			position = new ViewerActivity.ReadPosition(textDraw.getSourceFilePath(), textDraw.getStartLocation(), statePanel.getPercent(), textDraw.getStartIndex());
			break;
		case 1:
			position = new ViewerActivity.ReadPosition(textDraw.getSourceFilePath(), textDraw.getEndLocation(), statePanel.getPercent(), textDraw.getEndIndex());
			break;
		default:
			position = new ViewerActivity.ReadPosition(textDraw.getSourceFilePath(), chapterLocation, statePanel.getPercent(), savedIndex);
			break;
		}
		
		return position;
	}
	
	/**
	 * Takes chapterName, or the state panel title when it is empty, drops a trailing .txt or .zip
	 * of any case, trims and formats it. 'Ch1.TXT' gives 'Ch1'; 'Ch1.epub' keeps its extension.
	 */
	private String getChapterTitle() {
		String str = chapterName;
		if (TextUtils.isEmpty(str)) {
			str = statePanel.getTitle();
		}
		return ClickGuard.formatTitle((((str.lastIndexOf('.') != -1) && ((str.toLowerCase().endsWith(".txt")) || (str.toLowerCase().endsWith(".zip"))) ) ? str.substring(0, str.lastIndexOf('.')) : str).trim());
	}
	public static final int REQUEST_CHAPTER = 3;
	public static final int REQUEST_SHARE = 8;
	public static final int REQUEST_LOGIN = 9;
	/**
	 * Set in findViews to the main frame; rootLayout holds the same object.
	 */
	private FrameLayout mainLayout;

	/**
	 * Applies the day or night theme to the panels; refreshSkinState stops the accelerometer when
	 * it reports a change.
	 */
	ReadThemeApplier themeApplier;
	private TextView forwardButton;
	private TextView backButton;

	private View textSizeInclude;
	private TextView textSizeView;
	private float readPercent = 0.0f;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation fadeInAnimation = null;
	private Animation fadeOutAnimation = null;
	private View.OnClickListener forwardClickListener = new ForwardClickListener(this);
	private View.OnClickListener backwardClickListener = new BackwardClickListener(this);
	private SeekBar.OnSeekBarChangeListener progressChangeListener = new ProgressSeekListener(this);
	private View.OnClickListener jumpOtherClickListener = new JumpOtherClickListener(this);
	private View.OnClickListener titleBackClickListener = new TitleBackClickListener(this);
	/**
	 * One listener for all ten menu items; bindMenuItemListeners sets it on each.
	 */
	private View.OnClickListener menuClickListener = new MenuItemClickListener(this);
	Handler drawFinishHandler = new DrawFinishHandler(this);
	private Handler initFinishHandler = new InitFinishHandler(this);
	Handler rollingPanelHandler = new RollingPanelHandler(this);
	private View.OnTouchListener panelTouchListener = new StatePanelTouchListener(this);
	Handler toolControlHandler = new ToolControlHandler(this);
	private View.OnClickListener rightButtonClickListener = new RightButtonClickListener(this);
	private View.OnClickListener webBookOriginClickListener = new WebBookOriginClickListener(this);

	@Override
	protected void onHandleMessage(int event, Object param, Bundle extra) {
		switch (event) {
		case MSG_SHOW_WAITING: {
			synchronized (initFinished) {

				// showWaiting(false, 0) runs when param is 1 and the page is ready, or when param
				// is anything else and the view is missing or not yet initialised.
				if (isEnable
						&& (isPageReady((Integer) param) || (((Integer) param).intValue() != 1 && (this.textDraw == null || !initFinished)))) {
					showWaiting(false, 0);
				}
			}
			break;

		}
		case 101:
			refreshPageView();
			break;
		case 102: {
			// The extras must carry "location" and "index". A null searchKeyword only clears
			// isPaused; otherwise textDraw must exist.
			long offset = extra.getLong("location");
			int chapterOffset = extra.getInt("index");
			if (this.searchKeyword == null) {
				isPaused = false;
				break;
			}
			// The hit's offset and index go straight to the view, which is then redrawn and leaves
			// its waiting state; the search button is enabled again for the next search.
			this.textDraw.setKeywords(this.searchKeyword);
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
			searchEnded = true;
			// A non-zero searchHitCount gives the search-end hint, and zero gives the not-found hint.
			if (searchHitCount != 0) {
				// Both hints use the long toast length.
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
			// Acts only while isPaused. The result is cleared only when searchHitCount is above 0,
			// and searchKeyword is always dropped.
			if (isPaused) {
				hideWaiting();
				if (textDraw != null)
					textDraw.setWaiting(false);
				searchButton.setEnabled(true);
				if (searchHitCount > 0) {
					clearSearchResult();
				}
				searchKeyword = null;
			}
			break;
		}
		case 105:
			try {
				// findStartChapter can throw while opening; the error is only logged and the
				// reader stays as it is.
				findStartChapter();
			} catch (Exception e) {
				Logger.error(e);

			}

			break;
		case 115:
			try {
				// Same as 105 for the next chapter set-up.
				preInitText();
			} catch (Exception e) {
				Logger.error(e);

			}

			break;

		}
	}

	/**
	 * True only for param 1 with a view that is page-ready or loaded, or that is auto-scrolling
	 * after init has finished.
	 */
	private boolean isPageReady(Integer param) {
		return param != null
				&& param.intValue() == 1
				&& textDraw != null
				&& (textDraw.getState() == TextDraw.STATE_PAGE_READY || textDraw
						.getState() == TextDraw.STATE_LOADED || (initFinished && textDraw
						.isAutoScroll() && textDraw.getState() == TextDraw.STATE_SCROLLING));
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	/**
	 * With isChmpter false it opens the bookmark list for result 231. Otherwise it opens
	 * ChapterIdentify with the book path, its encoding code and the current position, for result
	 * DIALOG_LISTEN_ERROR (989), which onActivityResult answers with result 45.
	 */
	void startChapterIdentify(boolean isChmpter, int bookMarkIndex) {
		if (!isChmpter) {
			// The bookmarks of the book; the chosen one comes back to request 231.
			Intent marks = new Intent(this, BookMarkDetailActivity.class);
			marks.putExtra("absolutePath", absolutePath);
			marks.putStringArrayListExtra("chaptersList", extras.getStringArrayList("chaptersList"));
			// An online book's marks lie in its chapters' files: the list takes them by the book.
			if (isOnlineRead())
				marks.putExtra("markBookId", onlineBookId);
			startActivityForResult(marks, 231);
			return;
		}

		Intent intent = new Intent();
		int code = -1;
		String bookPath = absolutePath;
		// HTML books are read from the file the view has converted, not the book path itself.
		if (isFileType(R.array.fileEndingHTML))
			bookPath = textDraw.getHtmlFilePath();
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", bookPath);
		if (chapterName != null)
			bundle.putString("chapterName", chapterName);
		// The encoding code is found from the file itself, so the next screen reads it the same
		// way.
		code = FileUtil.getEncodingCode(bookPath);
		bundle.putInt("code", code);

		intent.setClass(TextViewerActivity.this, ChapterIdentify.class);
		intent.putExtras(bundle);
		String markBookId = TextViewerActivity.this
				.getBookIdFromUrl(getIntent().getStringExtra(
						"key_primeval_url"));
		intent.putExtra("filepath", absolutePath); // 书本的绝对路径
		intent.putExtra("markBookId", markBookId);
		intent.putExtra("chapterIndex", this.chapterIndex); // 章节索引
		intent.putExtra("key_primeval_url",
				getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("chapterName", this.chapterName);
		// Page turn mode 0 reports the page position and index, any other mode the scroll position
		// and index.
		intent.putExtra("read_location", settings.getPageTurnMode() == 0 ? this.textDraw.getPageLocation() : this.textDraw.getScrollLocation());
		intent.putExtra("percent", this.statePanel.getPercent());
		intent.putExtra("_index", settings.getPageTurnMode() == 0 ? this.textDraw.getPageIndex() : this.textDraw.getScrollIndex());

		TextViewerActivity.this.startActivityForResult(intent,
				DIALOG_LISTEN_ERROR);
	}

	@Override
	protected boolean parseFile(boolean is_restore_data) {
		// While one task still opens the book, a second parse would open it a second time over it.
		if ((!TextUtils.isEmpty(realPath)
				&& this.bookReader == null && (prepareTask == null || prepareTask.getStatus() == AsyncTask.Status.FINISHED))
				|| (!TextUtils.isEmpty(webFilePath) && is_restore_data)) {
			prepareTask = new PrepareContentTask(this, is_restore_data);
			prepareTask.execute();

		}
		return false;
	
		
	}
	/**
	 * The listen menu and the return from the listen rotation: the page is prepared for listening
	 * and listening starts on it (start: the music check first).
	 */
	protected boolean prepareContent(boolean start) {
		// Without a view, the file is parsed first and listening is not started here.
		if (textDraw == null) {
			return parseFile(false);
		}
		checkAndStartListen(start);
		return true;
	}

	/**
	 * Accepts a saved bundle only when its path and chapter name, if present, equal the current
	 * ones and its chapter index equals chapterIndex. A missing index reads as -100, which fails
	 * unless chapterIndex is also -100.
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
	 * Chooses the start position, decides whether smart split runs, replaces the view with a new
	 * TextDraw bound to bookReader, loads it at that position and wires its handlers and jump
	 * bars. The new view must exist before loadAt and the handlers, and it is attached before the
	 * first invalidate.
	 */
	protected boolean findStartChapter() throws Exception {
		Logger.info("[initialize]" + realPath);
		int sectOutOffset;
		long location;
		// The position comes from a matching pendingState first, then from the onCreate instance
		// state, then from the intent's location and sectOffset.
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
		// The split starts only when the intent asks for it with the autosplitstring extra.
		this.smartSplitRequested = "autosplit".equals(getIntent().getStringExtra("autosplitstring"));

		// Web text and books read online never take the smart split.
		if (matchesFileType(absolutePath, R.array.fileEndingWebText)
				|| (this.retainedState != null && this.retainedState.isOnline())) {

			smartSplitRequested = false;
		} else {

			if (isExtension(".chm") || isExtension(".epub")) {
				smartSplitRequested = false;
			}

		}

		// Here smartSplitRequested can stay true only for local .txt, .htm or .html files with smart split
		// on. Web text, online books, .chm and .epub were already excluded.
		if (smartSplitRequested
				&& (isExtension(".txt") || isExtension(".htm") || isExtension(".html")))
		{
			smartSplitRequested = true;
			this.restartSmartSplit();

		} else {
			smartSplitRequested = false;
		}
		// The old view is released and removed before the new one is built, so two views never
		// share the layout.
		if (textDraw != null) {
			textDraw.release();
			contentLayout.removeView(textDraw);
			textDraw = null;
		}
		try {
			String mPrimevalUrl = getIntent()
					.getStringExtra("key_primeval_url");
			// Online magazines take the chapter index from the intent; other books use the
			// chapterIndex field, which may have been changed since creation.
			if (onlineMagazine) {
				textDraw = new TextDraw(TextViewerActivity.this, bookReader,
						absolutePath, onlineBookId, mPrimevalUrl,
						getIntent().getExtras().getInt("chapterIndex"),
						chapterName, getBookFilePath(), displayWidth,
						displayHeight);
			} else {
				textDraw = new TextDraw(
						TextViewerActivity.this,
						bookReader,
						absolutePath,
						onlineBookId,
						getIntent().getStringExtra("key_primeval_url"),
						this.chapterIndex,
						chapterName,
						getBookFilePath(), displayWidth,
						displayHeight);
			}

			textDraw.setHistoryHandler(this.historyHandler);

		} catch (Exception e) {
			Logger.error(e);
			finish();
			return false;
		}
		// A jump start overrides any restored position: -1 loads from location -1, -2 from offset
		// 0.
		if (this.jumpMode == -1) {
			location = -1;
			sectOutOffset = 0;
			actualOffset = 0;
		} else if (this.jumpMode == -2) {
			location = 0;
			sectOutOffset = 0;
			actualOffset = 0;
		}
		// Marks that a position was loaded; onSaveInstanceState stores this as mNoJumpAdjust.
		this.retainedFlag = true;
		textDraw.loadAt(location, sectOutOffset, actualOffset);
		textDraw.setId(0);
		textDraw.setDrawFinishHandler(drawFinishHandler);
		textDraw.setToolControlHandler(toolControlHandler);
		textDraw.setinitFinishHandler(initFinishHandler);
		textDraw.setAdjustScrollHandler(rollingPanelHandler);

		attachTextDraw();

		textDraw.invalidate();

		// Both jump bars get their listeners here, because the view and its layout are only now in
		// place.
		findViewById(R.id.jumpi_head).setOnClickListener(jumpClickListener);
		findViewById(R.id.jumpi_end).setOnClickListener(jumpClickListener);

		findViewById(R.id.jumpother_head).setOnClickListener(jumpOtherClickListener);
		findViewById(R.id.jumpother_end).setOnClickListener(jumpOtherClickListener);
		headHintBar = findViewById(R.id.hintbar_head);
		endHintBar = findViewById(R.id.hintbar_end);
		if (this.textDraw != null)
			this.textDraw.setWaiting(false);
		// From here on, keys, pinches and position saves are handled.
		this.firstLoad = false;

		initStatePanel();
		initStateBanner();
		// Draws now when ActivityStack is active and the load is not blocked; otherwise the view
		// draws its page directly with no argument.
		if (ActivityStack.isActive() && !isNetworkBlocked(actualOffset))
			refreshPageView();
		else if (textDraw != null)
			textDraw.drawPage(null);
		showReturnMessage();
		return true;

	}

	/**
	 * Sets up the next chapter in the existing view from webFilePath, loads it from its start and
	 * names it, then calls preload with 2 and with 3. Online magazines take the chapter index from
	 * the intent; other books use currentOnlineIndex.
	 */
	protected boolean preInitText() throws Exception {
		try {
			String mPrimevalUrl = getIntent().getStringExtra("key_primeval_url");
			if (onlineMagazine) {
				textDraw.setNextChaptLoad(bookReader, webFilePath,
						mPrimevalUrl,
						getIntent().getExtras().getInt("chapterIndex"),
						chapterName);
			} else {
				textDraw.setNextChaptLoad(bookReader, webFilePath,
						getIntent().getStringExtra("key_primeval_url"),
						this.currentOnlineIndex, chapterName);
			}
		} catch (Exception e) {
			Logger.error(e);
			finish();
			return false;
		}
		// The next chapter always starts at its beginning.
		actualOffset = 0;
		retainedFlag = true;
		textDraw.loadNextAt(0, 0, actualOffset);
		textDraw.setId(0);
		// Without a web book name, the title comes from the file name, decoded and formatted.
		if (TextUtils.isEmpty(webBookName)) {
			String chapterTitle = webFilePath.substring(webFilePath
					.lastIndexOf('/') + 1).trim();
			chapterTitle = ClickGuard.decodeName(chapterTitle);
			chapterTitle = ClickGuard.formatName(chapterTitle);
			textDraw.setNextChapterTitle(chapterTitle);

		} else {

			textDraw.setNextChapterTitle(webChapterName);
		}

		textDraw.preload(2);
		
		textDraw.preload(3);
		
		Log.e("TextViewerActivity", "preInitText success");
		showReturnMessage();

		return true;

	}

	/**
	 * All three index fields get the same value, and both paths are set to webFilePath, before
	 * the chapter load is switched.
	 */
	public boolean openChapter(int chapterIndex) {
		Log.e("newChapter", "chapterIndex:" + chapterIndex + ",path:"
				+ webFilePath);
		this.currentOnlineIndex = chapterIndex;
		this.chapterIndex = chapterIndex;
		this.currentChapterIndex = this.chapterIndex;
		this.realPath = webFilePath;
		this.absolutePath = this.webFilePath;
		// A local file's title drops everything from the first dot: 'Ch.1.txt' shows 'Ch'. A dot
		// at the very start is kept.
		String title;
		if (TextUtils.isEmpty(webBookName)) {
			String fileName = absolutePath.substring(absolutePath
					.lastIndexOf('/') + 1).trim();
			this.chapterName = ClickGuard.decodeName(fileName);

			this.textDraw.setChangeTONextChaptLoad(bookReader, absolutePath,
					chapterIndex, chapterName);
			// the panel shows the name without its extension
			title = chapterName;
			int index = chapterName.indexOf('.');
			if (index > 0)
				title = chapterName.substring(0, index);
			
			
		} else {
			this.chapterName = webChapterName;
			this.textDraw.setChangeTONextChaptLoad(bookReader, absolutePath,
					chapterIndex, chapterName);
			title = this.chapterName;
			// A web book forgets the previous file, since its neighbours are found by index.
			this.previousFile = null;
		}

		statePanel.setChapterName(title);

		showReturnMessage();
		this.textDraw.onChapterChanged();
		// Every chapter shown, including one reached by preload, counts as visited for the upload.
		this.visitedChapters.add(this.chapterIndex);
		this.refreshPageView();
		return true;
	}

	/**
	 * Returns name unchanged when non-empty, otherwise magazineName, otherwise an empty string.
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
	 * Builds the top state panel again: it removes any old one, applies chapter padding, colour
	 * and text size, picks the chapter title by book kind, and adds it hidden at the top of the
	 * content layout.
	 */
	private void initStatePanel() {

		if (contentLayout == null)
			return;
		if (statePanel != null) {
			contentLayout.removeView(statePanel);
			statePanel = null;

		}
		Margins m = ReadPaints.createChapterPadding();
		statePanel = new StatePanelView(this);
		statePanel.setPadding(m.left, m.top, m.right,
				m.bottom);
		statePanel.setColor(SettingManager.getInstance().getStatusColor());
		statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
		statePanel.setOnTouchListener(this.panelTouchListener);
		statePanel.setHistoryHandler(this.historyHandler);
		// Magazines use the intent's chapter name, archives the archive's file name, online
		// readonline or listenonline URLs the decoded chapter file name, web books the chapter
		// name, and other books their own file name.
		if (onlineMagazine) {
			statePanel.setChapterName(orDefaultName(getIntent().getStringExtra(
					"chapterName")));

		} else if (isExtension(".zip") || isExtension(".rar")) {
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
	 * Builds the bottom banner again. The old banner's battery level is carried over to the new
	 * one and to BatteryMonitor; the first banner starts at 0.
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
		Margins m = ReadPaints.createPadding();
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
		// The banner shows only in page turn mode 0 with the status bar setting on.
		boolean willShow = SettingManager.getInstance().getPageTurnMode() == 0 && SettingManager.getInstance().isShowStatusBar();
		stateBanner.setVisibility(willShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same rule as initStateBanner; page turn mode 1 also redraws the view.
	 */
	void updateBannerVisibility() {
		if (stateBanner != null) {
			boolean willShow = SettingManager.getInstance().getPageTurnMode() == 0 && SettingManager.getInstance().isShowStatusBar();
			this.stateBanner.setVisibility(willShow ? View.VISIBLE : View.GONE);
		}

		if (SettingManager.getInstance().getPageTurnMode() == 1 && textDraw != null) {
			textDraw.invalidate();
		}
	}

	/**
	 * Looks up the tool layer, the title bar, the search panel and the history buttons once after
	 * the content view is set, and wires the buttons' listeners.
	 */
	private void findViews() {
		mainLayout = (FrameLayout) findViewById(R.id.main);
		// The brightness and auto-scroll panels go into the root of the page.
		rootLayout = mainLayout;

		this.textSizeInclude = findViewById(R.id.text_size_include);
		this.textSizeView = (TextView) findViewById(R.id.text_size);
		this.toolView = findViewById(R.id.tool);
		this.toolTopView = findViewById(R.id.tool_top);
		// The reader menu: the tool layer (title bar above, menu items below), and the search bar.
		this.bottomMenuView = toolView;
		this.titleBarView = toolTopView;
		this.searchPanelView = findViewById(R.id.search_panel);
		// The history buttons are stored as TextView fields, so only their text-view features are
		// used later.
		this.forwardButton = (Button) findViewById(R.id.button_forware);
		this.backButton = (Button) findViewById(R.id.button_backwark);
		backButton.setOnClickListener(backwardClickListener);
		forwardButton.setOnClickListener(forwardClickListener);

		this.findViewById(R.id.btn_right)
				.setOnClickListener(rightButtonClickListener);

		this.findViewById(R.id.ib_webbook_toorg).setOnClickListener(
				webBookOriginClickListener);

		// The theme applier reads the views found above, so it is built last.
		themeApplier = new ReadThemeApplier(this);

	}

	/**
	 * Enables the history buttons from the view's page history. A button with nowhere to go is
	 * disabled and set selected.
	 */
	final void updateNavButtons() {
		if (this.textDraw == null)
			return;
		PageHistory ph = this.textDraw.getPageHistory();
		if (ph == null)
			return;

		{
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

	private TextWatcher searchLengthWatcher = null;

	/**
	 * Binds the progress panel, the search panel and the menu items. It runs on every onResume, so
	 * listeners are set again each time. The day/night item shows the mode it would switch to.
	 */
	private void initPanels() {
		// 底部进度条面板
		progressBar = (SeekBar) this.findViewById(R.id.seek);
		View jumpPanel = findViewById(R.id.panel_jump);
		jumpPanel.setVisibility(View.VISIBLE);
		progressPanel = findViewById(R.id.jump_panel);
		this.progressPanel.setOnTouchListener(new JumpPanelTouchListener(this));
		percentView = (TextView) findViewById(R.id.tv_percent);
		// The seek bar works in tenths of a percent: 37.5% is progress 375.
		percentView.setText(readPercent + "%");
		percentView.setOnClickListener(new PercentClickListener(this));
		progressBar.setProgress(Math.round(this.readPercent * 10));
		progressBar.setOnSeekBarChangeListener(progressChangeListener);
		SeekBarHelper.bindListener(progressBar, progressChangeListener);

		bottomPanelView = findViewById(R.id.search_panel);
		this.searchButton = (Button) findViewById(R.id.search_start_button);
		searchButton.setOnClickListener(searchClickListener);
		searchEditText = (EditText) findViewById(R.id.keyword_text);
		// With input limited, the keyword field keeps at most 100 characters; the old watcher is
		// removed first so watchers do not pile up over resumes.
		if (AppConfig.getInstance().isInputLimited()) {
			searchEditText.removeTextChangedListener(searchLengthWatcher);
			searchLengthWatcher = new MaxLengthWatcher(searchEditText, 100);
			searchEditText.addTextChangedListener(searchLengthWatcher);
		}
		searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
		// 绑定菜单面板中按钮的事件
		bindMenuItemListeners(menuClickListener);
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

		// The skin is applied after the item's icon and text, so it is not overwritten.
		SkinManager.getInstance().applySkin(findViewById(R.id.text_menu_item_4), false);

		findViewById(R.id.top_title_back).setOnClickListener(titleBackClickListener);

		this.hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim);
		this.showAnim = AnimationUtils.loadAnimation(this,
				R.anim.show_anim);
		this.fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hide_left_anim);
		this.fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.show_left_anim);
		// All four panel animations run for 200 ms.
		this.hideAnim.setDuration(200);
		this.showAnim.setDuration(200);
		fadeOutAnimation.setDuration(200);
		fadeInAnimation.setDuration(200);

		if (textDraw != null && textDraw.isAccelerometerEnabled()) {
			// Let's register accelerometer sensor if feature is enabled.
			AccelerometerController.getInstance().start(this);
		} else {
			// Unregister accelerometer sensor if feature is disabled.
			AccelerometerController.getInstance().stop();
		}

	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
			return true;

		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Shared across readers; closeBook clears it.
	 */
	public static Bundle autoScrollParams = null;
	/**
	 * Time of the last volume-key page turn; a second turn within 200 ms is swallowed.
	 */
	public long lastPageTurnTime;
	/**
	 * bottomMenuView is the tool layer and titleBarView the top bar, both set in findViews;
	 * progressPanel is set in initPanels.
	 */
	View progressPanel = null, bottomMenuView = null;
	private View titleBarView = null;
	View searchPanelView = null;
	/**
	 * Finger spacing at pinch start and at the last move, and the fractional text size being
	 * previewed, which is -1 outside a pinch.
	 */
	private float startTouchDistance,lastTouchDistance,pinchTextSize = -1;
	private boolean textSizeChanged = false;
	/**
	 * The popups a menu, back or volume key closes first: the text menu, the note popup and the
	 * selection menu.
	 */
	PopupWindow menuPopup;
	PopupWindow selectionMenuPopup;
	PopupWindow notePopup;
	private ToolbarAutoHideHelper toolbarHelper;
	boolean menuVisible;
	
	private TextConverter textConverter = new TextConverter();

	Handler contentRefreshHandler = new ReadHandler(this);

	View.OnClickListener titleBarClickListener = new ClosePanelClickListener(this);
	private View.OnClickListener contentClickListener = new CatalogClickListener(this);
	private View.OnClickListener bookmarkButtonClickListener = new BookmarkClickListener(this);

	/**
	 * Base delay of computeScrollParams: speed p gives lineSpacing times (1 + p/100).
	 */
	int lineSpacing = 30;
	
	/**
	 * A pending message 0 here means an auto-scroll start is queued; showMenu does not open then,
	 * and stopAutoScroll(true) removes it.
	 */
	Handler autoScrollStartHandler = new OverlayHandler(this);
	Handler delayHandler =  new DelayHandler(this);

	@Override
	public boolean onKeyDown(int keayCode, KeyEvent event) {
		if (!(keayCode == KeyEvent.KEYCODE_MENU && isAutoPlaybook) 
				&& !(listenController != null && listenController.onKeyDown(keayCode, event))) {
			// A key other than volume, pressed before init finishes during auto-play, ends
			// listening with a toast.
			if ((keayCode != KeyEvent.KEYCODE_VOLUME_UP)
					&&(keayCode != KeyEvent.KEYCODE_VOLUME_DOWN)
					&& !initFinished
					&& listenSpeed != 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.display_end_listening, Toast.LENGTH_SHORT).show();
				listenSpeed = 0;
				retainedAutoPlay = false;
			}

			// With the listen guide showing, any key closes it, frees its bitmaps and starts
			// listening.
			if (findViewById(R.id.layout_listen_guide) != null && findViewById(R.id.layout_listen_guide).getVisibility() == View.VISIBLE) {
				findViewById(R.id.layout_listen_guide).setVisibility(View.GONE);
				recycleGuideBitmaps();
				hideListenPanel();
				checkAndStartListen(true);
				if (fullscreenOn) {
					this.toggleListenMode();
				}
				return true;
			}
			
			// While the waiting dialog shows, a key only cancels a running search through message
			// 104.
			if(getWaiting().isShowing()){
				if (isPaused) {
					mainHandler.sendEmptyMessage(104);
				}
			} else if (!firstLoad) {
				// With the head jump bar up, volume-up or d-pad-up takes the jump and stops; any
				// other key closes the bar and is handled further below.
				if (this.headHintBar.getVisibility() == View.VISIBLE) {
					if (keayCode == KeyEvent.KEYCODE_VOLUME_UP 
							|| keayCode == KeyEvent.KEYCODE_DPAD_UP) {
						View jumpButton = findViewById(R.id.jumpi_head);
						if (jumpButton != null) {
							jumpButton.performClick();
						}
						this.hideJumpTopPanel();
						return true;
					}
					this.hideJumpTopPanel();
				} else if (this.endHintBar.getVisibility() == View.VISIBLE) {
					if (keayCode == KeyEvent.KEYCODE_VOLUME_DOWN
							|| keayCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						View jumpButton = findViewById(R.id.jumpi_end);
						if (jumpButton != null) {
							jumpButton.performClick();
						}
						this.hideJumpBottomPanel();
						return true;
					}
					this.hideJumpBottomPanel();
				} else if ((autoScrollStopped || autoScrollRequested)
						&& keayCode != KeyEvent.KEYCODE_VOLUME_UP 
						&& keayCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
					setAutoScrollEnabled(true);
					return true;
				}

				// The menu key closes the topmost overlay, from the end panel down to the listen
				// panel, and opens the menu only when nothing is showing.
				if (keayCode == KeyEvent.KEYCODE_MENU) {
					if (this.endRecommendPanel != null && this.endRecommendPanel.getVisibility() == View.VISIBLE) {
						this.hideEndRecommend();
					} else if (listenController == null || !listenController.isListenSettingVisible()) {
						if (brightnessRegulator != null && brightnessRegulator.isPanelVisible()) {
							brightnessRegulator.hide();
						} else if (menuPopup != null && menuPopup.isShowing()) {
							menuPopup.dismiss();
							textDraw.setPopWndShowing(false);
							return true;
						}
						if (notePopup != null && notePopup.isShowing()) {
							notePopup.dismiss();
							textDraw.setPopWndShowing(false);
							textDraw.setShowNote(false);
						} else if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
							selectionMenuPopup.dismiss();
							textDraw.setNoting(false);
							textDraw.clearNoteSelection();
							textDraw.hideSelectionCursor();
							textDraw.invalidate();
						} else {
							if(bottomMenuView.getVisibility() == View.VISIBLE || titleBarView.getVisibility() == View.VISIBLE){
								this.hideMenu();
							} else if(isPanelVisible()){
								this.hideSearchPanel();
							} else if (this.progressPanel.getVisibility() == View.VISIBLE) {
								this.hideMenu();
							} else if (findViewById(R.id.LinearLayoutListener) != null && 
									findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
								this.hideListenPanel();
							} else {
								showMenu();
							}
						}
					}
				} else if ((keayCode == KeyEvent.KEYCODE_VOLUME_UP || keayCode == KeyEvent.KEYCODE_VOLUME_DOWN) && textDraw != null && textDraw.isSelectionMode()) {
					return super.onKeyDown(keayCode, event);
				} else {
					if (keayCode == KeyEvent.KEYCODE_VOLUME_UP) {
						// With volume page turning off, returning false lets the system change the
						// volume.
						if (!SettingManager.getInstance().isVolumeKeyTurnPage()) {
							return false;
						}
						// Before init, while waiting, during auto-play or with listen settings
						// open, the key is consumed without turning.
						if ((textDraw != null && textDraw.isSelectionMode()) || !this.initFinished || this.isWaiting()
								|| this.retainedAutoPlay || (listenController != null && listenController.isListenSettingVisible())) {
							return true;
						}
						if (menuPopup != null && menuPopup.isShowing()) {
							menuPopup.dismiss();
							textDraw.setPopWndShowing(false);
							return true;
						}
						if (notePopup != null && notePopup.isShowing()) {
							notePopup.dismiss();
							textDraw.setPopWndShowing(false);
							textDraw.setShowNote(false);
							return true;
						}
						if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
							selectionMenuPopup.dismiss();
							textDraw.setNoting(false);
							textDraw.clearNoteSelection();
							textDraw.hideSelectionCursor();
							textDraw.invalidate();
							return true;
						}
						if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
							try {
								long timeCurr = System.currentTimeMillis();
								// Presses less than 200 ms apart turn only once: presses at 1000
								// and 1150 ms turn one page.
								if (timeCurr - lastPageTurnTime <= 200) {
									return true;
								}
								
								lastPageTurnTime = timeCurr;
								
								// Read mode 0 turns by page, any other mode scrolls.
								if (settings.getReadMode() == 0) {
									textDraw.prevPage(); 
								} else {
									textDraw.scrollPrev();
								}
								return true;
							} catch (IOException e) {
								Logger.e(e);
								return true;
							}
						}
					}
					if (keayCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						if (!SettingManager.getInstance().isVolumeKeyTurnPage()) {
							return false;
						}
						if ((textDraw != null && textDraw.isSelectionMode()) || !this.initFinished || this.isWaiting()
								|| this.retainedAutoPlay || (listenController != null && listenController.isListenSettingVisible())) {
							return true;
						}
						if (menuPopup != null && menuPopup.isShowing()) {
							menuPopup.dismiss();
							textDraw.setPopWndShowing(false);
							return true;
						}
						if (notePopup != null && notePopup.isShowing()) {
							notePopup.dismiss();
							textDraw.setPopWndShowing(false);
							textDraw.setShowNote(false);
							return true;
						}
						if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
							selectionMenuPopup.dismiss();
							textDraw.setNoting(false);
							textDraw.clearNoteSelection();
							textDraw.hideSelectionCursor();
							textDraw.invalidate();
							return true;
						}
						if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
							try {
								long timeCurr = System.currentTimeMillis();
								if (timeCurr - lastPageTurnTime <= 200) {
									return true;
								}
								lastPageTurnTime = timeCurr;
								
								if (settings.getReadMode() == 0) { 
									textDraw.nextPage();
								} else {
									textDraw.scrollNext(false);
								}
								return true;
							} catch (Exception e) {
								Logger.e(e);
								return true;
							}
						}
					}
					// The d-pad first stops a running page animation, then turns without the 200
					// ms guard.
					if (keayCode == KeyEvent.KEYCODE_DPAD_RIGHT && bottomMenuView.getVisibility() != View.VISIBLE) {
						textDraw.getPageScroller().abort();
						try {
						if(settings.getReadMode() == 0){
							textDraw.nextPage();
						} else {
							textDraw.scrollNext(false);
						}
						} catch (IOException e) {
							Logger.error(e);
						}
					}
					if (keayCode == KeyEvent.KEYCODE_DPAD_LEFT && bottomMenuView.getVisibility() != View.VISIBLE) {
						textDraw.getPageScroller().abort();
						try {
							if (settings.getReadMode() == 0) {
								textDraw.prevPage();
							} else {
								textDraw.scrollPrev();
							}
						} catch (IOException e) {
							Logger.e(e);
						}
					} else if (keayCode == KeyEvent.KEYCODE_BACK) {
						// The back key closes the topmost overlay, then may show the exit prompt,
						// and only then exits.
						if (this.endRecommendPanel != null && this.endRecommendPanel.getVisibility() == View.VISIBLE) {
							this.hideEndRecommend();
						} else if (listenController == null || !listenController.isListenSettingVisible()) {
							if (menuPopup != null && menuPopup.isShowing()) {
								menuPopup.dismiss();
								textDraw.setPopWndShowing(false);
							} else if (notePopup != null && notePopup.isShowing()) {
								notePopup.dismiss();
								textDraw.setPopWndShowing(false);
								textDraw.setShowNote(false);
							} else if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
								selectionMenuPopup.dismiss();
								textDraw.setNoting(false);
								textDraw.clearNoteSelection();
								textDraw.hideSelectionCursor();
								textDraw.invalidate();	
							} else if (brightnessRegulator != null && brightnessRegulator.isPanelVisible()) {
								brightnessRegulator.hide();
							} else if (this.bottomMenuView.getVisibility() == View.VISIBLE) {
								this.hideMenu();
							} else if (isPanelVisible()) {
								this.hideSearchPanel();
							} else if (this.progressPanel.getVisibility() == View.VISIBLE) {
								this.hideMenu();
							} else if (findViewById(R.id.LinearLayoutListener) != null && 
									findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
								this.hideListenPanel();
							}  else if(ZoneState.shouldShowPrompt()){
								showDialog(460);
							}  else if(canClickBack(800L)){
								// One device model first forces a non-fullscreen window and posts
								// message 0 to contentRefreshHandler 50 ms later instead of
								// calling exitReader.
								if(Build.MODEL.equals("HTC One X")){
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
									contentRefreshHandler.sendEmptyMessageDelayed(0, 50L);
								}else{
									exitReader();
								}
							}
						}
					} else {
						return super.onKeyDown(keayCode, event);
					}
				}
			}	
		}
		
		return true;
	}

	/**
	 * A pending BookReadManager task finishes first and calls back. Otherwise the book closes,
	 * unless this is a first online read below the ask-download count: with a count of 5 and
	 * chapter index 2, the add-to-shelf dialog 462 shows instead.
	 */
	final void exitReader() {
		
		if (BookReadManager.getInstance().hasPendingTask()) {
			BookReadManager.getInstance().finishPendingTask(new ExitReadCallback(this));
			return;
		}
		
		if (isFirstOnlineRead() == false 
			|| ClickGuard.askDownloadChapterCount <= 0 
			|| chapterIndex >= ClickGuard.askDownloadChapterCount)
		{
			cacheNeedsClear = true;
			closeBook();
		}
		else
		{
			showDialog(462);
		}
	}
	
	/**
	 * The book id is the value after a case-insensitive "bookid=" key in the query of primevalUrl.
	 * For "a=1&BookId=42" it is "42". The value keeps its case, and onlineBookId is used when no id
	 * is found.
	 */
	private boolean isFirstOnlineRead() {
		 // Reading the flag also clears it: a stored id is rewritten false, so only the first call
		 // for a book can return true.
		 String id  = "";
	        SharedPreferences share;
	        if (!TextUtils.isEmpty(primevalUrl)) {
	        	String url = primevalUrl;
	 		   // An action URL is reduced to its parameters before the query is split on '&'.
	 		   ActionParams param = ActionParams.parse(url);
	 		   if (param != null) {
	 			  url = param.getParams();
	 		   }
	        	String[] array = url.split("&");
	        	for (int i = 0; i < array.length; ++i) {
	        	   if (array[i].toLowerCase().startsWith("bookid=")) {
	        		   id = array[i].substring("bookid=".length());
	        		   break;
	        	   }
	           }
	        }
	        if (TextUtils.isEmpty(id)) {
	        	id = onlineBookId;
	        }
	        boolean res = false;
	        if (!TextUtils.isEmpty(id)) {
	            share = getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
	            res = share.getBoolean(id, false);
	            if (share.contains(id)) {
	            	Editor edt = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE).edit();
	                edt.putBoolean(id, false);
	                edt.commit();
	            }
	        }else {
	        	Log.e("getIsFirstNdl", "bookid = null");
	        }

	        return res;
	}
	
	final void closeBook() {
		// finish only marks the activity, so the download stop and NDZ close below still run in
		// this call.
		autoScrollParams = null;
		com.tormelin.bookread.epub.EpubBook.release();
		finish();

		com.tormelin.zone.novelzone.ChapterLoader zone = com.tormelin.zone.novelzone.ChapterLoader.getInstance(this);
		if (zone != null) {
			zone.stopDownload();
		}
		
		if (isExtension(".ndz")) {
			NDZContents.closeIfOpen();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	// Text size is kept between 12 and 60.
	private int clampTextSize(float scaleY) {
		// Rounds before clamping: 11.6 gives 12 and 60.4 gives 60.
		int y = Math.round(scaleY);
		if (y > 60) {
			y = 60;
		} 
		if (y < 12) {
			y = 12;
		}
		return y;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoPlaybook) {
			return true;
		} else if(listenController != null && listenController.handleBlackScreenTouch(ev)){
			if (listenController.isPaused()) {
				listenController.setPaused(false);
				super.dispatchTouchEvent(ev);
			}
		} else {
			// A touch above the brightness panel closes it.
			if (brightnessRegulator != null && brightnessRegulator.isPanelVisible() && ev.getAction() == MotionEvent.ACTION_DOWN) {
				brightnessRegulator.onTouchAt(new PointF(ev.getX(), ev.getY()));
			}
			super.dispatchTouchEvent(ev);
			if (isWaiting()) {
				return true;
			}
			
			// No pinch starts while the view animates, auto-scrolls or is dragged, or while it is
			// missing.
			if(textDraw == null || textDraw.isAnimating() || textDraw.isAutoScrolling() || textDraw.isDragging()){
				return false;
			}
			
			switch (ev.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				handleScaleMove(ev);
				break;
			// A second finger down starts the pinch: the press is cancelled and the start spacing
			// stored.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (isScaleGesture(ev)) {
					textDraw.cancelPress();
					lastTouchDistance = TouchHelper.spacing(ev);
					startTouchDistance = lastTouchDistance;
					if (this.scaleState != 2 && !this.firstLoad) {
						// During a pinch, pinchTextSize holds the fractional text size, not a Y
						// coordinate. The stored level is the size minus 12, so level 6 starts at
						// 18. scaleState 2 marks a scale in progress.
						pinchTextSize = settings.getTextSizeLevel() + 12;
						shownTextSize = 0;
						this.stateBanner.setVisibility(View.INVISIBLE);
						textDraw.prepareScale();
						this.scaleState = 2;
						this.toolControlHandler.sendEmptyMessage(106);
						this.toolControlHandler.sendEmptyMessage(107);
						toolControlHandler.sendEmptyMessage(108);
						textSizeView.setText(getString(R.string.text_size,Integer.toString(currentTextSize)));
						textSizeInclude.setVisibility(View.VISIBLE);
						// Page mode saves the page position so the text can be laid out again at
						// the same place after the size changes.
						if (settings.getReadMode() == 0) {
							chapterLocation = textDraw.getPageOffset();
							savedIndex = textDraw.getPageLineIndex();
							actualOffset = (int)textDraw.getActualOffset();
							textDraw.setOffset(chapterLocation, savedIndex, true, false);
							textDraw.beginScale();
							textDraw.invalidate();
						} else {
							textDraw.beginScale();
						}
						// The identity matrix: the preview starts at scale 1 around the screen
						// centre.
						Matrix matrix = new Matrix();
						matrix.postTranslate(0, 0);
						matrix.postScale(1.0f, 1.0f, displayWidth/2, displayHeight/2);
						textDraw.setScaleMode(true);
						textDraw.setScaleMatrix(matrix);
						textDraw.invalidate();
					}
				}
				break;
			// On release the clamped size becomes the new level, the page cache is cleared, the
			// text is laid out again at the saved offset and scale mode ends.
			case MotionEvent.ACTION_UP:
				if (this.scaleState == 2) {
					lastTouchDistance = 0;
					contentLayout.setDrawingCacheEnabled(false);
					contentLayout.destroyDrawingCache();
					textDraw.setKeepScreenOn(true);
					textSizeInclude.setVisibility(View.GONE);
					// textSizeChanged records a real change, not a pinch that came back to the old
					// size.
					if (currentTextSize != clampTextSize(pinchTextSize)) {
						textSizeChanged = true;
					}
					currentTextSize = clampTextSize(pinchTextSize);
					switch (settings.getReadMode()) {
					case 0:
						chapterLocation = textDraw.getPageOffset();
						savedIndex = textDraw.getPageLineIndex();
						break;
					case 1:
						chapterLocation = textDraw.getScrollOffset();
						savedIndex = textDraw.getScrollLineIndex();
						break;
					}
					this.actualOffset = (int)textDraw.getActualOffset();
					// Stored as size minus 12: size 20 saves level 8.
					settings.setTextSizeLevel(currentTextSize - 12, true);	
					PanelCache.clear();
					textDraw.relayout();
					textDraw.setOffset(chapterLocation, savedIndex, true, false);
					textDraw.setScaleMode(false);
					textDraw.invalidate();
					scaleState = 0;
					contentLayout.setVisibility(View.VISIBLE);
					textDraw.endScale();
					// The banner comes back only in read mode 0 with the state banner setting on.
					if (settings.getReadMode() == 0 && settings.isShowStateBanner()) {
						stateBanner.setVisibility(View.VISIBLE);
					}
					preparePageBackground();
					// ScaleEndTask runs 300 ms later on a timer thread, after the new layout.
					Timer timer = new Timer();
					timer.schedule(new ScaleEndTask(this), 300);
				}
				// Any lift ends the pinch preview state, even when no pinch ran.
				pinchTextSize = -1;
				shownTextSize = 0;
				settings.setScaling(false);
				break;
			}
			
			return scaleState == 2;
		}
		
		return true;
	}

	// A two-finger gesture away from the screen edges starts text scaling.
	private synchronized boolean isScaleGesture(MotionEvent ev) {
		int action = ev.getAction()&MotionEvent.ACTION_MASK;
		// A pinch needs a quiet view: no auto-scroll, long press, fling, page turn, waiting,
		// search, open panel or progress panel.
		if (!autoScrollStopped && !autoScrollRequested
				&& !textDraw.isLongPressing() && !textDraw.isFlinging()
				&& !textDraw.isTurningPage()  && !isWaiting()  
				&& !isPaused && isPanelHidden()
				&& (this.progressPanel == null || this.progressPanel.getVisibility() != View.VISIBLE)) 
		{
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Scaling is not offered while the listen player is playing or paused, in
				// selection mode, or while the end recommendation panel is showing.
				if(getListenPlayerState() != BasePlayer.STATE_PLAYING  
						&& getListenPlayerState() != BasePlayer.STATE_PAUSED
						&& textDraw.isSelectionMode() == false
						&& (this.endRecommendPanel == null || this.endRecommendPanel.getVisibility() != View.VISIBLE)
				) {
					Display dp = getWindowManager().getDefaultDisplay(); 
					// Both fingers must lie inside the band from one tenth to seven eighths of the
					// width and the height; on a 1000-pixel-wide display, x must lie from 100 to
					// 875.
					if (ev.getX(0) < dp.getWidth() / 10
							|| ev.getX(0) > dp.getWidth() * 7/8
							|| ev.getX(1) < dp.getWidth() / 10
							|| ev.getX(1) > dp.getWidth() * 7/8
							|| ev.getY(0) < dp.getHeight() / 10
							|| ev.getY(0) > dp.getHeight() * 7/8
							|| ev.getY(1) < dp.getHeight() / 10
							|| ev.getY(1) > dp.getHeight() * 7/8) {
						return false;
					}
					
					return true;
				}	
			} else if (ev.getPointerCount() == 2) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Changes the pending size by a tenth of the change in spacing since the last event, once the
	 * fingers are more than 3 pixels from the start spacing. Spreading 50 pixels raises the size
	 * by 5.
	 */
	private synchronized void handleScaleMove(MotionEvent ev) {
		if (scaleState == 2) {
			if (isScaleGesture(ev)) {
				float ditance = TouchHelper.spacing(ev);
				textDraw.cancelPress();
				if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
					selectionMenuPopup.dismiss();
				}
				if (Math.abs(ditance - startTouchDistance) > 3) {
						float delta = (ditance - lastTouchDistance) / 10f;
						lastTouchDistance = ditance;
						pinchTextSize += delta;
						int last = clampTextSize(pinchTextSize);
						int origin = settings.getTextSizeLevel() + 12;
						// shownTextSize holds the last size shown in the label, so the text is only
						// reset when the clamped size changes.
						if (shownTextSize != last) {
							shownTextSize = last;
							textSizeView.setText(
									getString(R.string.text_size,
											Integer.toString(last)));
						}
						// The raw pinchTextSize, not the clamped size, drives the preview scale, and
						// its floor is 8. Scale is relative to the saved size: origin 18 with
						// pinchTextSize 27 draws at 1.5x. At 8 or below, the value is reset to 8 and
						// no new frame is drawn.
						if (pinchTextSize > 8) {
							Matrix matrix = new Matrix();
							matrix.postTranslate(0, 0);
							// In landscape the scale centre swaps width and height.
							if (ImageOptions.getInstance().landscape) {
								matrix.postScale(pinchTextSize/origin, pinchTextSize/origin, displayHeight/2, displayWidth/2);
							} else {
								matrix.postScale(pinchTextSize/origin, pinchTextSize/origin, displayWidth/2, displayHeight/2);
							}
							textDraw.setScaleMode(true);
							textDraw.setScaleMatrix(matrix);
							textDraw.invalidate();
						} else {
							pinchTextSize = 8;
						}
				}
			}
		}
	}
	
	/**
	 * Trackball events go to the view, except while it is missing or animating.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if(textDraw == null || textDraw.isAnimating()){
			return false;
		}
		return textDraw.onTrackballEvent(ev);
	}
	
	/**
	 * Opens the online chapter list after filling the book id from the URL if needed.
	 */
	final void showCatalog() {
		this.resolveBookId();
		// With no cached chapter set for onlineBookId, the list is loaded behind the waiting dialog;
		// otherwise it opens straight away.
		if (PaymentCache.getCachedSet(onlineBookId) == null) {
			showWaiting(new CatalogLoadTask(this));
		} else {
			openChapterList();
		}
	}
	
	/**
	 * Does nothing during auto-play, while the view is busy, or while an auto-scroll start is
	 * queued.
	 */
	final void showMenu() {
		if(this.isAutoPlaybook 
				|| (textDraw != null && !textDraw.isIdle()) 
				|| autoScrollStartHandler.hasMessages(0)){
			return;
		}
		
		// Unless the listen player is idle the menu never opens; this only leaves listen fullscreen.
		if (getListenPlayerState() != BasePlayer.STATE_IDLE) {
			if (fullscreenOn) {
				toggleListenMode();
			}
			return;
		}
		
		// The right button shows only for books with an online id, and the web-origin button only
		// for web books.
		View button = findViewById(R.id.btn_right);
		if (button != null && !TextUtils.isEmpty(onlineBookId)) {
			button.setVisibility(View.VISIBLE);
			if(fadeInAnimation != null){
				button.startAnimation(fadeInAnimation);
			} 
		}
		button = findViewById(R.id.ib_webbook_toorg);
		if (button != null && !TextUtils.isEmpty(webBookName)) {
			button.setVisibility(View.VISIBLE);
			if(fadeInAnimation != null){
				button.startAnimation(fadeInAnimation);
			} 
		}
		this.titleBarView.setOnClickListener(titleBarClickListener);
		String title = statePanel.getTitle();
		// In debug builds the title passes through the text converter.
		if(AppConstants.debugEnabled && textConverter != null){
			title = textConverter.convert(title);
		}
		TextView nameLabelView = (TextView)this.titleBarView.findViewById(R.id.name_label);
		nameLabelView.setText(title);
		// The top bar's buttons get their listeners only while the menu shows; hideMenuPanel
		// removes them.
		findViewById(R.id.top_back).setOnClickListener(new TopBackClickListener(this));
		findViewById(R.id.txt_content).setOnClickListener(contentClickListener);
		findViewById(R.id.txt_bookmark).setOnClickListener(bookmarkButtonClickListener);
		findViewById(R.id.txt_bookmark).setOnLongClickListener(new BookmarkClickListener(this));
		
		bottomMenuView.setVisibility(View.VISIBLE);
		bottomMenuView.startAnimation(showAnim);
		// The bookmark button shows selected when a bookmark lies on this page.
		if (this.hasCachedChapter()) {
			setBookmarkSelected();
		}  else {
			setBookmarkNormal();
		}
		
		textDraw.setMenuShow(true);
		if (toolbarAutoHideHelper != null) {
			// The toolbar follows the full-screen setting when it shows.
			toolbarAutoHideHelper.show(settings.getFullScreenMode());
		}
		AccelerometerController.getInstance().start(this);
	}
	
	final void hideMenu() {
		hideMenuPanel(true);
	}
	
	/**
	 * Hides the menu; the top bar's listeners are removed, so clicks on the hidden bar do nothing.
	 * With animation false it hides at once, as on resume and refresh.
	 */
	final void hideMenuPanel(boolean animation) {
		View button = findViewById(R.id.btn_right);
		if (button != null && !TextUtils.isEmpty(onlineBookId)) {
			button.setVisibility(View.GONE);
			if(animation && fadeOutAnimation != null) {
				button.startAnimation(fadeOutAnimation);
			}
		}
		button = findViewById(R.id.ib_webbook_toorg);
		if (button != null && !TextUtils.isEmpty(webBookName)) {
			button.setVisibility(View.GONE);
			if (animation && fadeOutAnimation != null) {
				button.startAnimation(fadeOutAnimation);
			}
		}
		bottomMenuView.clearFocus();
		
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnLongClickListener(null);
		mainLayout.requestLayout();
		
		bottomMenuView.setVisibility(View.INVISIBLE);
		if (textDraw != null) {
			textDraw.setAction(true);
		}
		
		if(animation && hideAnim != null){
			bottomMenuView.startAnimation(hideAnim);
		}
		
		if (textDraw != null) {
			textDraw.setMenuShow(false);
		}
		if (toolbarAutoHideHelper != null) {
			// The toolbar's show flag is false while the listen panel is visible.
			boolean show = findViewById(R.id.LinearLayoutListener) == null || findViewById(R.id.LinearLayoutListener).getVisibility() != View.VISIBLE;
			toolbarAutoHideHelper.hide(show,settings.getFullScreenMode(),animation);
		}

		AccelerometerController.getInstance().stop();
	}

	final void showSearchPanel() {
		// The search panel only opens while the listen player is idle.
		if (getListenPlayerState() == BasePlayer.STATE_IDLE) {
			this.searchButton.setEnabled(true);
			searchPanelView.setVisibility(View.VISIBLE);
			searchPanelView.setOnTouchListener(new SearchPanelTouchListener(this));
			searchEditText.requestFocus();
			ClickGuard.showSoftInput(searchEditText);
			
			if (textDraw != null) {
				textDraw.setSearchPanelShow(true);
			}
		}
	}
	
	/**
	 * Closing the search panel also clears any search result and highlight.
	 */
	final void hideSearchPanel() {
		searchPanelView.setVisibility(View.GONE);
		searchPanelView.setOnTouchListener(null);
		this.clearSearchResult();
		if (textDraw != null) {
			textDraw.setSearchPanelShow(false);
		}
	}
    public static final String LISTEN_BOOK = "listen_book";
    boolean settingDirty;
    View bottomBar;
    private ChangduDialog waitingDialog;
    /**
     * Chapters of unfinished books shown on the second page of the end panel; appendChapters adds
     * to it.
     */
    ArrayList<ChapterListItem> chapterList = null;
    UnfinishAdapter unfinishAdapter = null;

    ServiceConnection smartSplitConnection = new TtsServiceConnection(this);

    private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

    /**
     * Upper bound of computeScrollParams: the pixels per step never exceed it.
     */
    int minCount = 3;

    /**
     * Shows the progress panel, saves the position and sets the seek bar and percent from offset
     * over length, kept to two decimals. Offset 1234 of 5000 gives 24.68% and progress 247.
     */
    final void showProgressPanel() {
        progressPanel.setVisibility(View.VISIBLE);
        if (themeApplier != null) {
            themeApplier.applyThemeIfChanged(false);
        }
        Animation pushDownIn = AnimationUtils.loadAnimation(
                TextViewerActivity.this, R.anim.show_anim);
        pushDownIn.setDuration(150);
        progressPanel.startAnimation(pushDownIn);

        try {
            // Turn mode 0 saves the scroll position, 1 the page position; other modes keep the
            // last one.
            switch (settings.getTurnMode()) {
                case 0: {
                    chapterLocation = textDraw.getScrollLocation();
                    savedIndex = textDraw.getScrollSectOffset();

                    break;
                }
                case 1: {
                    chapterLocation = textDraw.getPageLocation();
                    savedIndex = textDraw.getPageSectOffset();

                    break;
                }
                default:
                    break;
            }
            readPercent = (float) textDraw.getCurrentOffset() / (float) bookReader.getLength() * 100;
            readPercent = Math.round(readPercent * 100f) / 100f;
            progressBar.setProgress(Math.round(readPercent * 10));
            SkinManager.getInstance().applySeekBarSkin(progressBar, false);
            percentView.setText(readPercent + "%");
            forwardButton.setEnabled(textDraw.getPageHistory().hasNext());
            forwardButton.setSelected(!textDraw.getPageHistory().hasNext());
            backButton.setEnabled(textDraw.getPageHistory().hasPrevious());
            backButton.setSelected(!textDraw.getPageHistory().hasPrevious());

        } catch (IOException e) {
            Logger.error(e);
        }
        // The menu closes, and the view stops taking page actions while the panel is in jump mode.
        hideMenu();
        textDraw.setAction(false);
        textDraw.setJumping(true);
    }

    /**
     * Hides the panel only if shown, but always gives the view its actions back and ends jump
     * mode.
     */
    final void hideProgressPanel() {
        if (progressPanel.getVisibility() == View.VISIBLE) {
            progressPanel.setVisibility(View.INVISIBLE);
            Animation pushDownOut = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_anim);
            pushDownOut.setDuration(150);
            progressPanel.startAnimation(pushDownOut);
        }
        textDraw.setAction(true);
        textDraw.setJumping(false);
    }

    /**
     * Adds the view to fill the content layout and applies its layer option.
     */
    private void attachTextDraw() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (textDraw != null) {
            contentLayout.addView(textDraw, rl);
            applyTextDrawOption();
        }
    }

    private void applyTextDrawOption() {
        // Turn mode 1 with the software layer setting on a hardware-accelerated view passes layer
        // type 1 to ClickGuard.
        if (textDraw != null
                && 1 == SettingManager.getInstance()
                .getTurnMode() && SettingManager.getInstance().isSoftwareLayer()
                && ClickGuard.isHardwareAccelerated(textDraw)) {
            ClickGuard.setLayerType(textDraw, 1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reading session the history record is stamped with: it starts here and onPause
        // closes it; the reader that closes drops it.
        if (ApplicationInit.getCurrentFavorite() == null) {
            FavoriteItem session = new FavoriteItem();
            session.setStartTime(System.currentTimeMillis());
            SessionManager.CurrentUser user = SessionManager.getCurrentUser();
            if (user != null) {
                session.setUserName(user.getUserName());
                session.setUserId(user.getUserId());
            }
            ApplicationInit.setCurrentFavorite(session);
        }

        StatEvents.init(this);
        // The split runs only when findStartChapter requested it.
        startSmartSplit();
        // Eye strain: the rest reminder comes after the reading time chosen in the settings.
        long rest = EyestrainActivity.restMillis();
        // A rest time of 0 or less posts no reminder.
        if (rest > 0) {
            uiHandler.postDelayed(eyestrainReminder, rest);
        }

        if (listenController != null) {
            listenController.onResume();
        }

        applyFullScreen();

        // setting status bar visibility
        updateBannerVisibility();
        // A menu left open is closed without animation on return.
        if (toolView.getVisibility() == View.VISIBLE) {
            hideMenuPanel(false);
        }
        if (progressPanel != null && progressPanel.getVisibility() == View.VISIBLE) {
            hideProgressPanel();
        }


        StatEvents.onStart(this);
        // While listening, the notification is posted again so it stays current.
        if (textDraw != null && textDraw.isListening()) {
            cancelListenNotification();
            showListenNotification();
        }

        // screen sensor
        if (!isListenScreen) {
            // Setting 2 follows the sensor. When the current orientation disagrees with the mode
            // pinned in onPause, the method returns after switching back to sensor mode.
            if (settings.getScreenMode() == 2) {
                int ornt = getResources().getConfiguration().orientation;
                if (ornt == Configuration.ORIENTATION_PORTRAIT
                        && screen_set == 1 || ornt == Configuration.ORIENTATION_LANDSCAPE
                        && screen_set == 0) {
                    screen_set = 2;
                    setScreen(2);
                    return;
                } else {
                    screen_set = 2;
                    setScreen(2);
                }

            } else if (screen_set != settings.getScreenMode()) {
                setScreen(settings.getScreenMode());
                return;
            }
        }


        // The page background is prepared before the pages below are laid out, since each page
        // copies it when it is drawn.
        preparePageBackground();
        // The first load is not finished yet; findStartChapter will lay the text out with the new
        // settings anyway.
        if (!firstLoad) {
            if (settings.isSettingChanged()) {
                try {
                    Logger.info("settingchange:open");
                    // Changed settings rebuild the layout: the view is attached again, the status
                    // rows are brought on top, the cache is cleared and the text loaded at the
                    // saved position.
                    PaddingRect.setChanged(true);
                    contentLayout.removeView(textDraw);
                    attachTextDraw();

                    if (statePanel != null) {
                        statePanel.bringToFront();
                    }

                    if (stateBanner != null) {
                        stateBanner.bringToFront();
                    }
                    PanelCache.clear();
                    textDraw.loadAt(chapterLocation, savedIndex,
                            actualOffset);

                    textDraw.applySettings();
                } catch (FileNotFoundException e) {
                    Logger.error(e);
                } catch (UnsupportedEncodingException e) {
                    Logger.error(e);
                }

                if (statePanel != null) {
                    statePanel.setColor(SettingManager.getInstance()
                            .getStateColor());
                }

                if (stateBanner != null) {
                    stateBanner.setColor(SettingManager.getInstance()
                            .getStateColor());
                }
                System.gc();
                settings.setSettingChanged(false);

                textDraw.invalidate();
            } else if (textDraw == null) {
                // A view released while paused is rebuilt by parsing the file again.
                mainHandler.sendEmptyMessage(MSG_PARSE_FILE);
            } else if (bitmapOperationCount != 0
                    && bitmapOperationCount != BitmapTracker.getInstance()
                    .getOperationCount()) { // bitmaps changed while paused, repaint
                Logger.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :" + bitmapOperationCount);
                bitmapOperationCount = BitmapTracker.getInstance().getOperationCount();
                if (isDragging) {
                    isDragging = false;
                } else {
                    try {
                        textDraw.recycleBitmaps();
                        textDraw.repaintPage();
                        refreshPageView();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        }

        initPanels();
        applyTextDrawOption();

        // An auto-play start without loaded text shows the bookmark button unselected.
        if (autoPlayPending && !textDraw.isLoaded() && !hasCachedChapter()) {
            if (toolTopView != null) {
                setBookmarkNormal();
            }
        }

        // A pending menu click from elsewhere closes every overlay and then clicks menu item 9.
        if (ReadState.isMenuClickPending()) {
            if (textDraw != null && textDraw.hasSelection()) {
                textDraw.cancelSelection();
                textDraw.clearHighlight();
            }
            if (selectionMenuPopup != null && selectionMenuPopup.isShowing()) {
                selectionMenuPopup.dismiss();
            }

            if (notePopup != null && notePopup.isShowing()) {
                notePopup.dismiss();
                textDraw.setPopWndShowing(false);
                textDraw.setShowNote(false);

            }

            if (jumpDialog != null && jumpDialog.isShowing()) {
                ClickGuard.hideSoftInput(jumpEditText);
                jumpDialog.dismiss();
            }

            if (progressPanel != null && progressPanel.getVisibility() == View.VISIBLE) {
                progressPanel.setVisibility(View.GONE);
            }
            if (brightnessRegulator != null && brightnessRegulator.isPanelVisible()) {
                brightnessRegulator.hide();
            }

            findViewById(R.id.text_menu_item_9).performClick();
            ReadState.setMenuClickPending(false);

        }
        if (isDragging) {
            isDragging = false;
        }

        // Content not ready yet shows the waiting state.
        if (textDraw != null && !textDraw.isContentReady()) {
            showWaiting(false, 0);
        }

        if (!isSkinChanged()) {
            refreshSkinState(false);
        }

    }

    /**
     * Adds or removes FLAG_FULLSCREEN only when the window disagrees with the setting, avoiding a
     * needless setAttributes.
     */
    public void applyFullScreen() {
        if (settings.isFullScreen()) {
            WindowManager.LayoutParams attrs = getWindow()
                    .getAttributes();
            final boolean isFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (!isFullscreen) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
            }
        } else {
            WindowManager.LayoutParams attrs = getWindow()
                    .getAttributes();
            final boolean isFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (isFullscreen) {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
            }
            // Outside full screen, FLAG_LAYOUT_NO_LIMITS is always cleared.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Failures to register are only logged.
     */
    private void registerMediaReceiver() {
        try {
            IntentFilter intFilter = new IntentFilter(
                    Intent.ACTION_MEDIA_MOUNTED);
            intFilter.addAction(Intent.ACTION_SCREEN_ON);
            intFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mediaReceiver, intFilter);
        } catch (Throwable ex) {
            Logger.warn(ex);
        }
    }

    /**
     * Stops only when the scroller exists and autoScrollStopped is false; a scroll that
     * startAutoScroll began stays running unless stopAutoScroll(true) clears the flag first.
     */
    final void stopAutoScroll() {
        if (autoScroller != null && !autoScrollStopped) {
            autoScrollRequested = false;
            autoScroller.setScrolling(false);
            // The saved state records the stop, so a restore does not scroll again.
            if (savedBundle != null) {
                savedBundle.putBoolean("key_auto_scroll", false);
            }
        }
    }

    /**
     * With always, stops also while autoScrollStopped is set: the user's own stop (滚屏 again, the
     * scroll panel's ■), and drops the start a chapter opened scrolling has posted (InitFinishHandler).
     */
    final void stopAutoScroll(boolean always) {
        if (always) {
            autoScrollStopped = false;
            autoScrollStartHandler.removeMessages(0);
        }
        stopAutoScroll();
    }

    @Override
    public void onSkinChanged(boolean isDefaultSkin) {
        refreshSkinState(true);
        SkinManager.getInstance().applySkin(PagedConfig.class, this, false);
        if (toolTopView != null) {
            SkinManager.getInstance().applyViewSkin(
                    toolTopView.findViewById(R.id.linkBtn), false);
        }
        super.onSkinChanged(isDefaultSkin);
    }

    /**
     * Applies the theme and switches the accelerometer off when the theme changed, on otherwise.
     */
    private void refreshSkinState(boolean isInit) {
        if (themeApplier != null) {
            if (themeApplier.applyThemeIfChanged(isInit)) {
                AccelerometerController.getInstance().stop();
            } else {
                AccelerometerController.getInstance().start(this);
            }
        }
    }

    /**
     * The old background is released before a new one of the screen size is prepared.
     */
    private void preparePageBackground() {
        PageBackground.getInstance().release(this);
        PageBackground.getInstance().prepareBackground(this,
                displayWidth, displayHeight);
    }

    @Override
    protected void onPause() {

        StatEvents.onStop(this);

        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(104);
        }
        hideWaiting();

        if (textDraw != null) {
            textDraw.setWaiting(false);
        }

        if (uiHandler != null) {
            // Removing the reminder stops it firing in the background; onResume posts it again.
            uiHandler.removeMessages(114);
            uiHandler.removeCallbacks(eyestrainReminder);
        }

        // Restores the window brightness for the current day or night setting.
        if (isScrolling) {

            try {
                BrightnessRegulator.setWindowBrightness(this, SettingManager.getInstance()
                        .isNightMode() ? SettingManager.getInstance().getNightBrightness()
                        : SettingManager.getInstance().getDayBrightness());
            } catch (Exception e) {
                Logger.error(e);
            }
            isScrolling = false;
        }
        if (listenController != null) {
            listenController.hideListenSettingsWithFlag(true);
        }

        // Auto-scroll stops on pause; autoScrollStopped is left false.
        setAutoScrollEnabled(false);

        super.onPause();

        AccelerometerController.getInstance().stop();

        if (isPhoneCallIn) {
            if (listenController != null) {
                listenController.pausePlayer();
            }
        }
        // Only an opened view after the first load has a position worth saving.
        if (textDraw != null && !firstLoad && textDraw.isOpened()) {
            textDraw.prepareSave();
            switch (settings.getTurnMode()) {
                case 0: {
                    chapterLocation = textDraw.getScrollLocation();
                    savedIndex = textDraw.getScrollSectOffset();
                    break;
                }
                case 1: {
                    chapterLocation = textDraw.getPageLocation();
                    savedIndex = textDraw.getPageSectOffset();
                    break;
                }
                default:
                    break;
            }
            // The actual offset is saved alongside, for loadAt in onResume.
            actualOffset = (int) textDraw.getCurrentOffset();
            autoScrollStopped = false;
            if (ApplicationInit.getCurrentFavorite() != null) {
                ApplicationInit.getCurrentFavorite().setEndTime(System.currentTimeMillis());
            }
            if (!chapterChanged) {
                recordReadProgress();
            }

        }
        // A reader that closes drops its reading session here, before the reader it opens resumes.
        if (isFinishing() && !chapterChanged) {
            ApplicationInit.setCurrentFavorite(null);
        }


        // screen sensor
        if (getChangingConfigurations() == 0
                && screen_set == 2) {
            int ornt = getResources().getConfiguration().orientation;
            if (ornt == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                screen_set = 0;
            }

            if (ornt == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                screen_set = 1;
            }
        }

        // onResume compares the tracker's count with this value.
        bitmapOperationCount = BitmapTracker.getInstance().getOperationCount();

        if (brightnessRegulator != null) {
            brightnessRegulator.hide();
        }
        // Visited chapters are uploaded on every pause of an online book.
        uploadSelectedChapters();
        ClickGuard.hideSoftInput(searchEditText);

    }

    @Override
    protected void onDestroy() {
        ApplicationInit.isLogging = false;
        try {
            unregisterReceiver(mediaReceiver);
        } catch (Throwable ex) {
            Logger.warn(ex);
        }

        unbindSmartSplit();

        if (listenController != null) {
            listenController.stopPlayback(true, false);
        }

        cancelListenNotification();

        // The reader opened next, already resumed, reads on in this reading session: a reader that
        // finished dropped it in onPause, or left it to that reader when finished while paused (目录).
        if (!chapterChanged && !isFinishing()) {
            ApplicationInit.setCurrentFavorite(null);
        }

        ServiceBinder.getInstance().unbind(
                getApplicationContext(),
                SmartSplitChapter.class);

        // Pending search-end and init messages are removed before the views go away.
        mainHandler.removeMessages(103);
        initFinishHandler.removeMessages(0);
        if (unfinishAdapter != null) {
            unfinishAdapter = null;
        }

        if (recommendAdapter != null) {
            recommendAdapter = null;
        }

        if (textDraw != null) {
            textDraw.release();
            textDraw.recycle();
            textDraw = null;
        }
        searchResult = null;
        contentLayout.setBackgroundDrawable(null);
        statePanel = null;
        searchFile = null;
        System.gc();

        if (selectionMenuPopup != null) {
            selectionMenuPopup.dismiss();
        }
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }

        ChmCache.clear();
        if (brightnessRegulator != null) {
            brightnessRegulator.release();
        }
        if (toolbarAutoHideHelper != null) {
            toolbarAutoHideHelper.destroy();
        }

        if (listenController != null) {
            listenController.releasePlayer();
        }

        // Set by exitReader and addToShelfAndClose before closing.
        if (cacheNeedsClear) {
            BookReadManager.getInstance().clear();
        }

        if (jumpEditText != null) {
            ClickGuard.hideSoftInput(jumpEditText);
        }

        PageBackground.getInstance().release(this);

        stopCountdown();
        super.onDestroy();
    }

    /**
     * Sends the book id and the visited indexes, each followed by a comma: {3, 4} gives "3,4," in
     * the set's order.
     */
    private void uploadSelectedChapters() {
        if (!TextUtils.isEmpty(onlineBookId) && visitedChapters.size() > 0 ) {

            NetWriter writer = new NetWriter();
            writer.append("BookId", onlineBookId);
            StringBuffer sb = new StringBuffer();
            Iterator<Integer> iter = visitedChapters.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next().intValue()).append(",");
            }
            writer.append("ChapterIds", sb.toString());
            if (chapterUploader == null) {
                chapterUploader = new NetRequest();
            }
            chapterUploader.pull(NetRequest.RequestType.ACT,
                    0,
                    writer.url(40002),
                    ProtocolData.BaseResponse.class,
                    null, null,
                    new ResponseCallback(this), true);
        }
    }

    /**
     * Turn mode 0 slides vertically: from the right becomes from the bottom, anything else from
     * the top. Other modes restart the listen player and use no animation.
     */
    public void overrideChapterTransition(int inFromRightAnimation,
                                               int outToLeftAnimation) {
        if (textDraw != null) {
            textDraw.getPageAnimator().stop();
        }
        if (settings.getTurnMode() == 0) {
            if (inFromRightAnimation == R.anim.in_from_right) {
                overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
            } else {
                overridePendingTransition(R.anim.in_from_top,
                        R.anim.out_to_bottom);
            }
        } else {
            if (listenController != null) {
                listenController.stopPlayback(true, false);
                listenController.startPlayer();
            }
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2010) {
            finish();
        }

        if (listenController != null) {
            listenController.onActivityResult(requestCode, resultCode, intent);
        }

        // Both codes finish the reader whatever the result.
        if (requestCode == REQUEST_CHAPTERS
                || requestCode == 1798) {
            finish();
        }

        // 4101 is the purchase hint that goToNextChapter starts. On success the magazine index
        // file is deleted; in every case progress is saved and the reader closes.
        if (requestCode == 4101) {
            if (resultCode == RESULT_OK) {
                File file = new File(
                        ChapterPathResolver.getIndexPath(magazineIndexPath));
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            if (textDraw != null && !firstLoad && textDraw.isOpened()) {
                recordReadProgress();
            }
            BookReadManager.getInstance().clear();
            finish();
        }
        // The notes screen (101) returns: notes are loaded again and the page redrawn.
        if (requestCode == 101 && textDraw != null) {
            textDraw.setBookNotes(chapterIndex, chapterName);
            textDraw.repaintPage();
            refreshPageView();
        }
        // 231 is the bookmark list. Cancel or result 3 opens the mark: the same chapter jumps in
        // place, another chapter is loaded anew.
        if (requestCode == 231) {
            if (resultCode == RESULT_CANCELED
                    || resultCode == 3) {
                if (intent != null) {
                    String absolutePath = intent.getExtras().getString(
                            "absolutePath");
                    String chapterName = intent.getExtras().getString(
                            "chapterName");
                    this.extras = intent.getExtras();

                    // A mark in the shown chapter clears the page history and moves the view to
                    // it.
                    if (this.absolutePath.equals(absolutePath)
                            && textDraw != null
                            && (this.chapterName == null
                            || this.chapterName
                            .equals(chapterName))) {
                        textDraw.getPageHistory().clear();
                        long offset = this.extras.getLong("location");
                        int index = this.extras.getInt("sectOffset");

                        showWaiting(false, 0);

                        if (textDraw != null) {
                            textDraw.setWaiting(true);
                            textDraw.setOffset(offset, index, true, false);
                        }
                        refreshPageView();
                        return;
                    }
                    this.absolutePath = intent.getExtras().getString(
                            "absolutePath");
                    this.chapterName = intent.getExtras().getString(
                            "chapterName");
                    int dot_index = this.absolutePath.lastIndexOf('.');
                    this.fileExtension = dot_index >= 0 ? this.absolutePath
                            .toLowerCase().substring(dot_index)
                            : this.fileExtension;
                    this.extras = intent.getExtras();
                    showWaiting(false, 0);
                    if (textDraw != null) {
                        textDraw.setWaiting(true);
                    }

                    if (textDraw != null) {
                        textDraw.setWaiting(true);
                    }

                    // The mark's chapter (an online book's file, or a chapter of the epub, chm or zip) is read anew,
                    // at the mark and as the mark's chapter; loadFile takes an epub's or chm's chapter from the intent,
                    // and a zip's entries are paged on from the mark's entry.
                    bookReader = null;
                    jumpMode = 0;
                    currentChapterIndex = chapterIndex = this.extras.getInt("chapterIndex", chapterIndex);
                    getIntent().putExtra(KEY_CHAPTER_INDEX, chapterIndex);
                    if (filePathList != null)
                        filePosition = filePathList.indexOf(this.chapterName);
                    mainHandler.sendEmptyMessage(MSG_LOAD_FILE);
                }
                return;

            }
            // Other results forward the returned intent and close this reader.
            if (resultCode == 2 || resultCode == 1
                    || resultCode == 5
                    || resultCode == 8 || resultCode == 4
                    || resultCode == 6
                    || resultCode == 7) {
                startActivity(intent);
                finish();
                return;
            }

        }
        // 1236 is the online chapter list and 9990 another chapter screen: an OK result opens the
        // intent and closes this reader.
        if (requestCode == 1236
                && resultCode == RESULT_OK) {
            hideMenu();
            startActivity(intent);
            finish();
        } else if (requestCode == 9990 && resultCode == RESULT_OK
                && intent != null) {
            hideMenu();
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_SETTING) {
            if (settings.isSettingChanged()) {
                showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
        }
        else if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                openChmChapter(intent.getIntExtra(CHAPTER_INDEX_EXTRA, 0), false, 0, 0);
            } else if (resultCode == -1430) {
                finish();
            }

        }
        else if ( requestCode == 10010 ) {
            if (resultCode == RESULT_OK) {
                openEpubChapter(intent.getIntExtra(CHAPTER_INDEX_EXTRA, 0), false, 0, 0);
            } else if (resultCode == -1430) {
                finish();
            }

        }
        else if ( requestCode == 5698 ) {
            showWaiting(false, 0);
            if (textDraw != null ) {
                textDraw.setWaiting(true);
            }
            mainHandler.sendEmptyMessage(MSG_PARSE_FILE);
        }
        else {
            // ChapterIdentify's result 45 jumps to the returned position.
            if (requestCode == DIALOG_LISTEN_ERROR
                    && resultCode == 45) {
                Bundle extras = intent.getExtras();
                long offset = extras.getLong("location");
                int sectOffset = extras.getInt("sectOffset");
                int actualOffset = extras.getInt("actualOffset");
                Logger.info("chapter jump to:" + offset);
                chapterLocation = offset;
                savedIndex = sectOffset;
                try {
                    if (textDraw != null) {
                        isDragging = true;
                        textDraw.loadAt(offset, sectOffset,
                                actualOffset);
                        refreshPageView();
                    } else {
                        // Without a view, the position is written where findStartChapter will read
                        // it.
                        if (pendingExtras != null) {
                            pendingExtras.putLong("offset", offset);
                            pendingExtras.putInt("index", sectOffset);
                            pendingExtras.putInt("actualoffset",
                                    actualOffset);
                        } else {
                            this.extras.putLong("location", offset);
                            this.extras.putInt("sectOffset", sectOffset);
                            this.extras.putInt("actualOffset", actualOffset);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            // After a login (request 1) on an online readonline or listenonline book, the next
            // chapter is opened.
            if (requestCode == 1
                    && SessionManager
                    .isLoggedIn()
                    && resultCode == RESULT_CANCELED
                    && getIntent().getExtras().getString(
                    "key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url")
                    .contains("ndaction:readonline") || getIntent()
                    .getExtras().getString("key_primeval_url")
                    .contains("ndaction:listenonline"))) {
                int chapterAuto = 0;
                boolean bChangeChapter = false;

                if (intent != null) {
                    bChangeChapter = intent.getBooleanExtra("key_auto_scroll", false);
                    chapterAuto = intent.getIntExtra("key_auto_playbook", 0);
                }
                goToNextChapter(bChangeChapter, chapterAuto, false, false);
            }

            // The same for request -1 with the previous chapter.
            if (requestCode == -1
                    && SessionManager
                    .isLoggedIn()
                    && resultCode == RESULT_CANCELED
                    && getIntent().getExtras().getString(
                    "key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url")
                    .contains("ndaction:readonline") || getIntent()
                    .getExtras().getString("key_primeval_url")
                    .contains("ndaction:listenonline"))) {
                goToPreviousChapterSimple(
                        false, false);
            }

            if (requestCode == 1237) {
                settings.setSettingChanged(true);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (isPanelHidden()) {
            hideMenu();
            showSearchPanel();
        } else if (searchButton != null) {
            searchButton.performClick();
        }

        return true;
    }

    final void markSettingDirty() {
        settingDirty = true;
    }

    /**
     * Each call starts a new SmartSplitThread.
     */
    final synchronized void startSmartSplitThread() {
            new SmartSplitThread(this).start();
    }

    /**
     * Returns {pixels per step, step delay} for the given scroll speed in percent.
     */
    private int[] computeScrollParams(int p) {
        final int lineSpacing = this.lineSpacing;
        final int maxPiles = this.minCount;

        int piles = 1;
        int time;
        // Speed 100 gives 1 pixel per step; lower speeds give more, up to minCount. With minCount
        // 3 and p 50: rint(0.5 * 2 + 1) gives 2 pixels, and the delay is 30 * 1.5 = 45.
        if (p == 100) {
            piles = 1;
        } else {
            piles = (int) Math.rint(((100 - p) * 0.01) * (maxPiles - piles) + 1);
        }

        piles = Math.min(piles, maxPiles);

        time = (int) (lineSpacing * (1 + p * 0.01));

        Logger.error("scroll time " + time + " scroll pilex state[0] " + piles);
        return new int[]{piles, time};
    }

    /**
     * Clears autoScrollStopped before changing the scroller, so startAutoScroll must set it
     * afterwards.
     */
    private void setAutoScrollEnabled(boolean enable) {
        autoScrollStopped = false;
        if (autoScroller != null) {
            autoScroller.setScrolling(enable);

        }
    }

    /**
     * Jumps to a fraction of the text length. While page bitmaps are prepared it waits in 100 ms
     * steps, up to 17 checks, and gives up when more than 12 were needed. At 1.0 the offset backs
     * off by 40: length 5000 gives 4960.
     */
    final void jumpToProgress(float progress) {
        if (textDraw != null) {
            jumpProgress = progress;
            if (textDraw.isBitmapInitializing()) {

                if (!isFirstLaunch) {
                    return;
                }
                isFirstLaunch = false;
                int times = 0;
                // The wait sleeps on the calling thread.
                while (times <= 16 && textDraw.isBitmapInitializing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }
                    times++;
                }
                isFirstLaunch = true;
                if (times > 12) {
                    Logger.info("Page bitmap init too long ...");
                    return;
                }
            }
            long offset = 0;
            try {
                offset = (long) (bookReader.getLength() * jumpProgress);
                if (jumpProgress == 1 && offset > 40) {
                    offset -= 40;
                }
            } catch (IOException e) {
                Logger.error(e);
            }
            // The jump starts at index 0 of the computed offset.
            textDraw.setOffset(offset, 0, false, true);
            Logger.info("jump to" + offset + "," + jumpProgress);
            refreshPageView();
        }
    }

    /**
     * Does nothing when no search file is open; otherwise closes it, drops the keyword and result,
     * and clears the highlight.
     */
    final void clearSearchResult() {
        if (searchFile != null) {
            searchFile.close();
            searchFile = null;
            searchKeyword = null;
            searchResult = null;
            isPaused = false;
            if (textDraw != null) {
                textDraw.clearHighlight();
                textDraw.repaintPage();
                textDraw.invalidate();
            }
        }
    }

    /**
     * Moves focus to a hidden view and hides the keyboard, so the field loses focus.
     */
    final void clearInputFocus() {
        if (searchEditText != null && searchEditText.isFocusable()) {
            ClickGuard.hideSoftInput(searchEditText);
            View view = findViewById(R.id.view_focus);
            if (view != null) {
                view.requestFocus();
                view.requestFocusFromTouch();
            }
            searchEditText.clearFocus();
            if (textDraw != null) {
                textDraw.setKeyWorkRequest(false);
            }
        }
    }
   public static final String KEY_CHAPTER_INDEX = "chapterIndex";
   public static final int REQUEST_CODE_RESULT = 123321;
   public static final int REQUEST_CODE_MENU = 109;
   public static final int REQUEST_CODE_CHAPTER = 116;
   // true when the adjacent chapter to load is the next one, false for the previous one
   boolean bookmarkPending = false;
   private String bookLinkTitle;

   private TimeBatteryReceiver.Listener pageChangeListener2 = new StatusBarUpdater(this);
   TextWatcher inputWatcher = new InputWatcher(this);

   /**
    * Fills the end bar (dir 1) or head bar (any other dir) with the title of the next or previous
    * chapter and shows it. isDownloading blocks re-entry until clearJumpAndRefresh resets it. A
    * forward move during auto-scroll goes straight to the next chapter.
    */
   private void updateJumpPanel(int dir) {
      try {
         boolean loadChapter = false;
         if (toolView.getVisibility() == View.VISIBLE) {
            hideMenu();
         }
         if (progressPanel.getVisibility() == View.VISIBLE) {
            hideProgressPanel();
         }
         if (isPanelVisible() == false && isDownloading == false) {
            if (autoScrollStopped && dir == 1) {
               setAutoScrollEnabled(false);
               goToNextChapter(true, false, 0, true, false);
               return;
            }

            isDownloading = true;
            // There are three branches. Local files other than archives take the first path,
            // .zip/.rar archives walk filePathList, and onlineMagazine books take their titles from
            // intent extras.
            if (!onlineMagazine) {
               // Local files that are not archives take this path.
               if (!isExtension(".zip") && !isExtension(".rar")) {
                  if (dir == 1) {
                     if (isOnlineRead()) {
                        if (chapterLoader != null) {
                           // For online novels the progress bars are forced to 100% only when
                           // chapterIndex is at or beyond chapterLoader.getTotalChapters() - 1. All other files are
                           // forced to 100% whenever the end is reached.
                           if (chapterIndex >= chapterLoader.getTotalChapters() - 1) {
                              if (statePanel != null) {
                                 statePanel.setPercent(1.0f);
                              }
                              if (stateBanner != null) {
                                 stateBanner.setPercent(1.0f);
                              }
                           }
                        }
                     } else {
                        if (statePanel != null) {
                           statePanel.setPercent(1.0f);
                        }
                        if (stateBanner != null) {
                           stateBanner.setPercent(1.0f);
                        }
                     }

                     Logger.debug("show Jump_end");

                     // The divider shows for every format except .ndb and .ndz.
                     if (isExtension(".txt")) {
                        findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                     } else if (isExtension(".ndb") || isExtension(".ndz")) {
                        findViewById(R.id.di_end2).setVisibility(View.GONE);
                     } else {
                        findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                     }

                     // Books from the archive browser hide the target title.
                     if (from != null && from.equals("RARBrowser")) {
                        findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(resources.getString(R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(resources.getString(R.string.common_button_return));
                     } else if (isOnlineRead() && (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))))) {
                        String chapterTitle = getCachedChapterName(onlineBookId, chapterIndex + 1);
                        if (chapterTitle == null || chapterTitle.equals("")) {
                           if (isNetworkAvailable()) {
                              // Chapter titles come in pages of 20: from chapter 45, the next (46)
                              // is on page 3, slot 6.
                              int pageNumber = (chapterIndex + 1) / 20 + 1;
                              if (chapterLoader != null) {
                                 // A load is requested only when chapterLoader is null or
                                 // chapterLoader.getLoadedGroup() differs from the computed page. This avoids
                                 // re-requesting a page already equal to pageNumber.
                                 if (chapterLoader.getLoadedGroup() != pageNumber) {
                                    loadOnlineChapter(-2, false, true, false, isTextReady(), false);
                                 }
                              } else {
                                 loadOnlineChapter(-2, false, true, false, isTextReady(), false);
                              }
                              if (chapterLoader != null && chapterIndex + 1 > chapterLoader.getTotalChapters() - 1) {
                                 ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                              } else if (chapterTitleList != null && !chapterTitleList.isEmpty()) {
                                 int nextIndexInPagecount = (chapterIndex + 1) % 20;
                                 // A slot past the end of chapterTitleList shows "none" rather than
                                 // indexing out of range. For example, with 12 titles, slot 15
                                 // shows "none".
                                 if (nextIndexInPagecount <= chapterTitleList.size() - 1) {
                                    chapterTitle = chapterTitleList.get(nextIndexInPagecount);
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
                                 } else {
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                                 }
                              } else {
                                 ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                              }
                           } else
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
                        }
                        ((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(resources.getString(R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(resources.getString(R.string.common_button_return));
                     } else {

                        findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
                        // infoFile records which file the end panel refers to. The
                        // previous-chapter branch sets it to previousFile instead.
                        infoFile = nextFile;
                        ((TextView) findViewById(R.id.jumpother_end))
                                .setText(resources.getString(R.string.common_button_return));
                        ((TextView) findViewById(R.id.jumplabel_end))
                                .setText(resources.getString(R.string.next_article));
                        if (getIntent().getStringExtra("nextName") != null) {
                           ((TextView) findViewById(R.id.jumpgoal_end))
                                   .setText(getIntent().getStringExtra("nextName"));
                        } else if (nextFile != null) {
                           if (isExtension(".ndz")) {
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName().substring(0,
                                      nextFile.getName().lastIndexOf('.')));
                           } else if (isExtension(".chm")) {
                              String name = chmIndex.getIndex(nextChmIndex).getName();
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(name);
                           } else if (isExtension(".epub")) {
                              // For epub, chapterIndex is first passed through epubBook.getNextIndex()
                              // (getPreviousIndex() for the previous chapter). The result is then used
                              // as the index for getChapter().
                              int transformIndex = epubBook.getNextIndex(chapterIndex);
                              String name = epubBook.getChapter(transformIndex).getTitle();
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(name);
                           } else {
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
                           }
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                        }
                     }
                     // The end bar leads on to the end panel.
                     clearJumpAndRefresh();
                  } else {
                     Logger.debug("show Jump_pre");

                     // The head bar names the previous file.
                     infoFile = previousFile;
                     ((TextView) findViewById(R.id.jumpother_head))
                             .setText(resources.getString(R.string.common_button_return));
                     ((TextView) findViewById(R.id.jumplabel_head))
                             .setText(resources.getString(R.string.pre_article));
                     ((TextView) findViewById(R.id.jumplabel_head)).setTextSize(20);
                     if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                     } else if (previousFile != null) {
                        if (isExtension(".ndz")) {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(previousFile.getName().substring(0,
                                   previousFile.getName().lastIndexOf('.')));
                        } else if (isExtension(".chm")) {
                           String name = chmIndex.getIndex(previousChmIndex).getName();
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(name);
                        } else if (isExtension(".epub")) {
                           int transformIndex = epubBook.getPreviousIndex(chapterIndex);
                           String name = epubBook.getChapter(transformIndex).getTitle();
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(name);
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(previousFile.getName());
                        }
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                     }
                     if (isOnlineRead() && (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))))) {
                        String chapterTitle = getCachedChapterName(onlineBookId, chapterIndex - 1);
                        if (chapterTitle == null || chapterTitle.equals("")) {
                           if (isNetworkAvailable()) {
                              if (chapterIndex - 1 < 0) {
                                 ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                              } else {
                                 // From chapter 20, the previous (19) is on page 1, slot 19.
                                 int pageNumber = (chapterIndex - 1) / 20 + 1;
                                 if (chapterLoader != null) {
                                    if (chapterLoader.getLoadedGroup() != pageNumber) {
                                       loadOnlineChapter(-1, false, true, false, isTextReady(), false);
                                    }
                                 } else {
                                    loadOnlineChapter(-1, false, true, false, isTextReady(), false);
                                 }
                                 if (chapterTitleList != null && !chapterTitleList.isEmpty()) {
                                    int nextIndexInPagecount = (chapterIndex - 1) % 20;
                                    if (nextIndexInPagecount <= chapterTitleList.size() - 1) {
                                       chapterTitle = chapterTitleList.get(nextIndexInPagecount);
                                       ((TextView) findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
                                    } else {
                                       ((TextView) findViewById(R.id.jumpgoal_head))
                                               .setText(R.string.common_label_none);
                                    }
                                 } else {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                                 }
                              }
                           } else
                              ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
                        }
                     }
                     if (from != null && from.equals("RARBrowser"))
                        ((TextView) findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
                     // The head bar slides in and the view marks the head state.
                     showJumpTopPanel();
                     showTextEndState(5);
                  }
                  return;
               } else {
                  // Archives walk filePathList; the neighbour's name is the part after the last
                  // backslash, or after the last slash when there is none.
                  if (dir == 1) {
                     statePanel.setPercent(1.0f);
                     if (filePosition + 1 < filePathList.size()) {
                        String tempPath = filePathList.get(filePosition + 1);

                        if (tempPath.contains("\\")) {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("\\") + 1);
                        } else {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("/") + 1);
                        }
                     } else {
                        adjacentFileName = null;
                     }
                     ((TextView) findViewById(R.id.jumpother_end))
                             .setText(resources.getString(R.string.back_to_lib));
                     ((TextView) findViewById(R.id.jumplabel_end))
                             .setText(resources.getString(R.string.next_article));
                     if (adjacentFileName != null) {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(adjacentFileName);
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                     }
                     clearJumpAndRefresh();
                  } else {
                     // At the first entry there is no previous one.
                     if (filePosition < 1) {
                        adjacentFileName = null;
                     } else {
                        String tempPath = filePathList.get(filePosition - 1);

                        if (tempPath.contains("\\")) {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("\\") + 1);
                        } else {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("/") + 1);
                        }
                     }
                     ((TextView) findViewById(R.id.jumpother_head))
                             .setText(resources.getString(R.string.back_to_lib));
                     ((TextView) findViewById(R.id.jumplabel_head))
                             .setText(resources.getString(R.string.pre_article));
                     if (adjacentFileName != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(adjacentFileName);
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                     }
                     showJumpTopPanel();
                     showTextEndState(5);
                  }
                  return;
               }
            } else {
               // online chapters: when the adjacent chapter's title is unknown, load its index
               Intent filenameIntent = getIntent();
               if (dir == 1) {
                  String nextcn = filenameIntent.getStringExtra("next_chapter");
                  if (StringUtil2.isEmpty(nextcn)) {
                     // isLast defaults to true, so a missing extra shows 'none' without loading.
                     boolean isLast = filenameIntent.getBooleanExtra("isLast", true);
                     if (isLast) {
                        nextcn = getString(R.string.common_label_none);
                     } else {
                        bookmarkPending = true;
                        loadChapter = true;
                        nextcn = " ";
                     }
                  }
                  ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextcn);
                  // While a purchase is pending, the next-chapter label is hidden.
                  if (purchaseHint)
                     ((TextView) findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
                  else
                     ((TextView) findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
                  clearJumpAndRefresh();
               } else {
                  String precn = filenameIntent.getStringExtra("previous_chapter");
                  if (StringUtil2.isEmpty(precn)) {
                     // Chapter 0 has no previous chapter.
                     int binderIndex = filenameIntent.getIntExtra(KEY_CHAPTER_INDEX, 0);

                     if (0 == binderIndex) {
                        precn = getString(R.string.common_label_none);
                     } else {
                        bookmarkPending = false;
                        loadChapter = true;
                        precn = " ";
                     }

                  }
                  ((TextView) findViewById(R.id.jumpgoal_head)).setText(precn);
                  showJumpTopPanel();
                  showTextEndState(5);
               }

               // The neighbour's title is unknown, so the index page holding it is requested;
               // bookmarkPending records the direction.
               if (loadChapter) {
                  int targetIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
                  OnlineBookDownloader downloader = new ChapterDownloader(TextViewerActivity.this, this);

                  if (bookmarkPending) {
                     targetIndex = targetIndex + 1;
                     downloader.setPageNumberFromIndex(targetIndex);
                  } else {
                     targetIndex = targetIndex - 1;
                     downloader.setPageNumberFromIndex(targetIndex);
                  }
                  downloader.setDownloadKey(magazineName);
                  final String url = getIntent().getStringExtra("key_primeval_url");
                  downloader.setActionUrl(url);
                  downloader.requestIndexDownloadDelayed(magazineId, 1, 0);
               }
            }

         }
      } catch (Exception e) {
         Logger.e(e);
      }
   }

   /**
    * Only state 5 reaches the view.
    */
   private void showTextEndState(int state) {
      if (state == 5) {
         textDraw.setHEshow(true);
      }
   }

   /**
    * Slides the head bar in and moves the text and state panel down by 70 times the density;
    * FillAfter keeps them there.
    */
   private void showJumpTopPanel() {
      if (headHintBar.getVisibility() != View.VISIBLE) {
         headHintBar.setVisibility(View.VISIBLE);
         findViewById(R.id.jumpother_head).setEnabled(true);
         findViewById(R.id.jumpi_head).setEnabled(true);

         Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
         // The text and state panel slide down by 70 * settings.getDensity(), which is the same offset
         // hideJumpTopPanel reverses. FillAfter keeps them at that offset after the animation
         // ends.
         TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 70 * settings.getDensity());
         translateAnimation.setDuration(300);
         translateAnimation.setFillAfter(true);

         statePanel.startAnimation(translateAnimation);
         textDraw.startAnimation(translateAnimation);
         headHintBar.startAnimation(animation);
      }
   }

   /**
    * Reverses the slide; the bar is hidden first and its buttons disabled, so clicks during the
    * animation do nothing.
    */
   final void hideJumpTopPanel() {
      if ((headHintBar != null && headHintBar.getVisibility() == View.VISIBLE)) {
         Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
         TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 70 * settings.getDensity(), 0);
         translateAnimation.setDuration(300);
         translateAnimation.setFillAfter(true);
         headHintBar.setVisibility(View.GONE);
         findViewById(R.id.jumpother_head).setEnabled(false);
         findViewById(R.id.jumpi_head).setEnabled(false);
         headHintBar.startAnimation(animation);
         textDraw.startAnimation(translateAnimation);
         statePanel.startAnimation(translateAnimation);
         translateAnimation.setAnimationListener(new HideJumpTopListener(this));
      }
   }

   /**
    * Clears the re-entry flag and shows the end panel on its current tab.
    */
   private void clearJumpAndRefresh() {
      isDownloading = false;
      showEndRecommend(-1);
   }

   /**
    * Hides the end bar and disables its buttons before the animation, as for the head bar.
    */
   final void hideJumpBottomPanel() {
      if (endHintBar.getVisibility() == View.VISIBLE) {
         Animation barAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);
         Animation textAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);
         textAnimation.setFillAfter(true);
         endHintBar.setVisibility(View.GONE);
         findViewById(R.id.jumpother_end).setEnabled(false);
         findViewById(R.id.jumpi_end).setEnabled(false);
         endHintBar.startAnimation(barAnimation);
         textDraw.startAnimation(textAnimation);
         statePanel.startAnimation(textAnimation);
         textAnimation.setAnimationListener(new HideJumpBottomListener(this));
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dlg;
      switch (id) {
         case 460: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .setTitle(R.string.hite_humoral).setMessage(R.string.hint_exit_textviewer)
                    .setPositiveButton(R.string.common_btn_confirm, new ExitConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new ExitCancelListener(this))
                    .create();
            break;
         }
         case 461: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .setTitle(R.string.hite_humoral)
                    .setMessage(bookLinkTitle)
                    .setPositiveButton(R.string.common_btn_confirm, new BookLinkConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new BookLinkCancelListener(this))
                    .create();
            break;
         }
         case 456: {
            // This maps settings.getScreenOrientation() into a selected item in 0..2. For example, -1 gives 0, 0
            // gives 1, 1 gives 2, and 2 wraps to 0.
            int screenPosition = (settings.getScreenOrientation() + 1) % 3;
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .setTitle(R.string.screen_orientation)
                    .setSingleChoiceItems(R.array.orientation_option, screenPosition, new OrientationListener(this))
                    .setNegativeButton(R.string.cancel, new OrientationCancelListener(this))
                    .create();
            break;
         }
         case 462: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .setTitle(R.string.hite_humoral)
                    .setMessage(R.string.hint_exit_bookshelf_tip)
                    .setNegativeButton(R.string.cancel, new AddShelfCancelListener(this))
                    .setPositiveButton(R.string.join_the_bookshelf, new AddShelfClickListener(this))
                    .create();
            break;
         }
         case 457:
         case 458: {
            // The other-audio message sits in a scroll view, so long text still fits.
            ChangduDialog.AlertDialogBuilder dialogBuilder = new ChangduDialog.AlertDialogBuilder(this);
            dialogBuilder.setTitle(R.string.title_listen_dialog);

            ScrollView sv = new ScrollView(this);

            TextView tv = new TextView(this);
            tv.setTextColor(getResources().getColor(R.color.common_black));
            tv.setTextSize(20);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(getString(R.string.hint_other_audio_palying));
            tv.setScrollContainer(true);
            sv.addView(tv);

            dialogBuilder.setView(sv);
            dialogBuilder.setPositiveButton(R.string.common_btn_confirm, new ListenConfirmListener(this, id));
            dialogBuilder.setNegativeButton(R.string.cancel, new ListenCancelListener(this));
            dlg = dialogBuilder.create();
            break;
         }
         default: {
            LoadingDialog progressDialog = new LoadingDialog(this);
            dlg = progressDialog;
            progressDialog.setMessage(resources.getString(R.string.common_message_isLoading));
            progressDialog.setIndeterminate(true);
            // 设置不可取消
            progressDialog.setCancelable(false);
            break;
         }
      }

      return dlg;
   }

   /**
    * Returns the first shelf book whose display name equals bookName ignoring case, or whose path
    * contains bookDirPath with ASCII colons made full-width; null when none matches.
    */
   protected String findBookshelfEntryPath(String bookName, String bookDirPath) {
      ArrayList<BookItem> sdcardBooks = BookDataManager.getHelper().getAllItems();
      if (sdcardBooks != null) {
         for (BookItem book : sdcardBooks) {
            if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(book.displayName)
                    && bookName.equalsIgnoreCase(book.displayName)) {
               return book.path;
            } else if (!TextUtils.isEmpty(null)) {
               return null;
            } else {

               if (TextUtils.isEmpty(bookDirPath)) {
                  continue;
               } else if (!TextUtils.isEmpty(book.path)) {

                  bookDirPath = bookDirPath.replace(":", "：");

                  if (book.path.contains(bookDirPath)) {
                     return book.path;
                  } else {
                     continue;
                  }
               } else {
                  continue;
               }
            }
         }
      }
      return null;
   }
    SettingManager readerSetting;
    /**
     * When set, chapter moves first switch auto-scroll off; goToPreviousChapter also carries the
     * state to the new chapter through pendingPanel.
     */
    volatile boolean waitingFlag = false;
    ListenModeController gestureController = null;
    public static final int INVALID_OFFSET = -8;
    public static final int REQUEST_CODE_SETTINGS = 111;
    public static final int REQUEST_CODE_EXPORT = 106;
    /**
     * Given to each view and state panel as their history handler.
     */
    private Handler historyHandler = new ChapterCountHandler(this);
    Handler guessCloseHandler = new DelayHandler(this);
    PlayerControl listenCallback = new ListenPlayerControl(this);
    Handler sleepTimerHandler = new CountdownHandler(this);

    /**
     * Deletes a book and its records. Other paths lose favourite, history, history database and
     * category rows; .ndl paths lose the book record, history and favourites by the id read from
     * the file. The file goes last, only if it is a regular file.
     */
    private void removeBookData(String bookPath) {
        BookshelfManager.deleteItem(bookPath);
        BookFileHelper.clearBookRecords(null, null, new File(bookPath), null, null, null, true);
        BookDataManager.getBookDao().deleteByPath(bookPath);
        if (!bookPath.toLowerCase().endsWith(".ndl")) {
            try {
                BookDataManager.getFavoriteDao().deleteByPath(bookPath);
                BookDataManager.getHistoryStore().deleteHistory(bookPath);
                BookDataManager.getHistoryDb().deleteByPath(bookPath);
                BookDataManager.getCategoryDao().deleteByPath(bookPath);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        if (bookPath.toLowerCase().endsWith(".ndl")) {
            BookInfo bookInfo = BookFormatUtil.getBookInfo(bookPath);
            if (bookInfo != null) {
                String bookId = bookInfo.getBookId();
                int resType = -1;
                String primevalUrl = bookInfo.getActionUrl();
                if (primevalUrl.contains("ndaction:readonline")
                        || primevalUrl.contains("ndaction:listenonline")) {
                    resType = 0;
                } else if (primevalUrl.contains("ndaction:readcomic")) {
                    resType = 1;
                } else if (primevalUrl.contains("restype=8")
                        || primevalUrl.contains("ndaction:listenbook")) {
                    resType = 2;
                } else if (primevalUrl.contains("ndaction:readmag")) {
                    resType = 3;
                }
                try {
                    BookDataManager.getBookRecordDao().removeBook(bookId);
                    BookDataManager.getHistoryStore().deleteHistory(bookInfo.getBookId(), 2);
                } catch (Exception e) {
                    Logger.e(e);
                }
                try {
                    BookDataManager.getFavoriteDao().deleteFavorites(bookInfo.getBookId());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }

        File f = new File(bookPath);
        // BookFileHelper.deleteBook receives the file before it is deleted. Directories and missing paths
        // are left in place.
        if (f.isFile()) {
            BookFileHelper.deleteBook(this, null, f, null, null, null, false);
            f.delete();
        }
    }

    final void reopenViewer() {
        openBookViewer(0);
    }

    /**
     * Opens the contents screen for the book's format with the file, book id, chapter and
     * position. A .txt from the file browser or a chapter screen just finishes; other .txt books
     * open a file browser on the book's folder.
     */
    private void openBookViewer(int playFlagMode) {
        if (this.isExtension(".txt")) {
            if (null != from
                    && from.equals("filebrowser")) {
                finish();
            } else if ((null != from)
                    && (from.endsWith("chapteractivity"))) {
                finish();
            } else {

                String parentPath = absolutePath.substring(0,
                        absolutePath.lastIndexOf('/'));
                Intent it = new Intent(this, FileBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putString("Path", parentPath);
                it.putExtras(bundle);
                String markBookId = getBookIdFromUrl(getIntent()
                        .getStringExtra("key_primeval_url"));
                it.putExtra("filepath", absolutePath);
                it.putExtra("markBookId", markBookId);
                it.putExtra("chapterIndex", chapterIndex);
                it.putExtra("key_primeval_url", getIntent().getStringExtra(
                        "key_primeval_url"));
                it.putExtra("chapterName", chapterName);
                // When settings.getPageTurnMode() returns 0, the position comes from textDraw.getPageLocation() and getPageIndex();
                // any other value uses getScrollLocation() and getScrollIndex(). The same choice repeats for each book type
                // below.
                if (settings.getPageTurnMode() == 0) {
                    it.putExtra("read_location", textDraw.getPageLocation());
                } else {
                    it.putExtra("read_location", textDraw.getScrollLocation());
                }
                it.putExtra("percent", statePanel.getPercent());
                if (settings.getPageTurnMode() == 0) {
                    it.putExtra("_index", textDraw.getPageIndex());
                } else {
                    it.putExtra("_index", textDraw.getScrollIndex());
                }
                startActivity(it);
                finish();
            }
        } else if (this.isExtension(".zip")) {
            finish();
        } else if (this.isExtension(".ndz")) {
            // Open NDZ contents are closed before ChapterLoader.openContents is called with index
            // -1.
            NDZContents.closeIfOpen();
            Bundle bundle = new Bundle();
            String markBookId = getBookIdFromUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            bundle.putString("filepath", absolutePath);
            bundle.putString("markBookId", markBookId);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            bundle.putString("chapterName", chapterName);
            if (settings.getPageTurnMode() == 0) {
                bundle.putLong("read_location", textDraw.getPageLocation());
            } else {
                bundle.putLong("read_location", textDraw.getScrollLocation());
            }
            bundle.putFloat("percent", statePanel.getPercent());
            if (settings.getPageTurnMode() == 0) {
                bundle.putInt("_index", textDraw.getPageIndex());
            } else {
                bundle.putInt("_index", textDraw.getScrollIndex());
            }
            com.tormelin.bookread.ndz.ChapterLoader
                    .openContents(this, absolutePath, -1, "content");
        } else if (this.isExtension(".ndb")) {
            // ndb and umd pass the position twice: as totalOffset and offset in the bundle, and as
            // read_location and _index.
            Bundle bundle = new Bundle();
            if (settings.getPageTurnMode() == 1) {
                bundle.putLong("totalOffset", textDraw.getScrollLocation());
                bundle.putInt("offset", textDraw.getScrollIndex());
            } else {
                bundle.putLong("totalOffset", textDraw.getPageLocation());
                bundle.putInt("offset", textDraw.getPageIndex());
            }
            Intent loadIntent = new Intent(this, NdbType1Activity.class);
            loadIntent.putExtra("ndbtype1filepath", absolutePath);
            loadIntent.putExtras(bundle);
            String markBookId = getBookIdFromUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("filepath", absolutePath);
            loadIntent.putExtra("markBookId", markBookId);
            loadIntent.putExtra("chapterIndex", chapterIndex);
            loadIntent.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("chapterName", chapterName);
            if (settings.getPageTurnMode() == 0) {
                loadIntent.putExtra("read_location", textDraw.getPageLocation());
            } else {
                loadIntent.putExtra("read_location", textDraw.getScrollLocation());
            }
            loadIntent.putExtra("percent", statePanel.getPercent());
            if (settings.getPageTurnMode() == 0) {
                loadIntent.putExtra("_index", textDraw.getPageIndex());
            } else {
                loadIntent.putExtra("_index", textDraw.getScrollIndex());
            }
            startActivity(loadIntent);
        } else if (this.isExtension(".umd")) {
            Bundle bundle = new Bundle();
            if (settings.getPageTurnMode() == 1) {
                bundle.putLong("totalOffset", textDraw.getScrollLocation());
                bundle.putInt("offset", textDraw.getScrollIndex());
            } else {
                bundle.putLong("totalOffset", textDraw.getPageLocation());
                bundle.putInt("offset", textDraw.getPageIndex());
            }
            Intent loadIntent = new Intent(this, UMDContents.class);
            loadIntent.putExtra("absolutePath", absolutePath);
            loadIntent.putExtras(bundle);
            String markBookId = getBookIdFromUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("filepath", absolutePath);
            loadIntent.putExtra("markBookId", markBookId);
            loadIntent.putExtra("chapterIndex", chapterIndex);
            loadIntent.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("chapterName", chapterName);
            if (settings.getPageTurnMode() == 0) {
                loadIntent.putExtra("read_location", textDraw.getPageLocation());
            } else {
                loadIntent.putExtra("read_location", textDraw.getScrollLocation());
            }
            loadIntent.putExtra("percent", statePanel.getPercent());
            if (settings.getPageTurnMode() == 0) {
                loadIntent.putExtra("_index", textDraw.getPageIndex());
            } else {
                loadIntent.putExtra("_index", textDraw.getScrollIndex());
            }
            startActivity(loadIntent);
        } else if (isExtension(".chm")) {
            Intent it = new Intent(getBaseContext(),
                    CHMIndex2Activity.class);
            it.putExtra("absolutePath", absolutePath);
            it.putExtra("chapterIndex", currentChapterIndex);
            it.putExtra("key_end_content_list", playFlagMode);

            String markBookId = getBookIdFromUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("filepath", absolutePath);
            it.putExtra("markBookId", markBookId);
            it.putExtra("chapterIndex", chapterIndex);
            it.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("chapterName", chapterName);
            if (settings.getPageTurnMode() == 0) {
                it.putExtra("read_location", textDraw.getPageLocation());
            } else {
                it.putExtra("read_location", textDraw.getScrollLocation());
            }
            it.putExtra("percent", statePanel.getPercent());
            if (settings.getPageTurnMode() == 0) {
                it.putExtra("_index", textDraw.getPageIndex());
            } else {
                it.putExtra("_index", textDraw.getScrollIndex());
            }
            // chm (10000) and epub (10010) contents return their choice to onActivityResult.
            startActivityForResult(it, 10000);
        } else if (isExtension(".epub")) {
            Intent it = new Intent(this, EpubInfoActivity.class);
            it.putExtra("absolutePath", absolutePath);
            it.putExtra("chapterIndex", currentChapterIndex);
            it.putExtra("code_request_info_content", 1);
            it.putExtra("key_end_content_list", playFlagMode);

            String markBookId = getBookIdFromUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("filepath", absolutePath);
            it.putExtra("markBookId", markBookId);
            it.putExtra("chapterIndex", chapterIndex);
            it.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("chapterName", chapterName);
            if (settings.getPageTurnMode() == 0) {
                it.putExtra("read_location", textDraw.getPageLocation());
            } else {
                it.putExtra("read_location", textDraw.getScrollLocation());
            }
            it.putExtra("percent", statePanel.getPercent());
            if (settings.getPageTurnMode() == 0) {
                it.putExtra("_index", textDraw.getPageIndex());
            } else {
                it.putExtra("_index", textDraw.getScrollIndex());
            }
            startActivityForResult(it, 10010);
        }
    }

    /**
     * Copies the current position into position, choosing getters by settings.getPageTurnMode() as
     * openBookViewer does. Values other than 0 and 1 use the case-0 getters, and textDraw.getActualOffset() is
     * then stored through position.setActualOffset().
     */
    void applyPosition(TextPosition position) {
        switch (settings.getPageTurnMode()) {
            case 0:
                position.setOffset(textDraw.getPageLocation());
                position.setIndex(textDraw.getPageIndex());
                break;
            case 1:
                position.setOffset(textDraw.getScrollLocation());
                position.setIndex(textDraw.getScrollIndex());
                break;
            default:
                position.setOffset(textDraw.getPageLocation());
                position.setIndex(textDraw.getPageIndex());
                break;
        }
        position.setActualOffset(textDraw.getActualOffset());
    }

    /**
     * 3 is returned when no listenController exists.
     */
    private int getListenPlayerState() {
        return listenController != null ? listenController.getPlayerState() : 3;
    }

    /**
     * The view whose id equals viewId carries a BooleanHolder tag once the check was
     * requested. The tag is cleared on every call, so the mark counts once. Returns true only when
     * a power check was started, with PowerCheckListener given viewId.
     */
    final boolean checkPowerHint(int viewId) {
        // The tag is read and cleared in one step, so a mark set before this call is used once.
        boolean bRet = false;
        View view = findViewById(viewId);
        boolean bPowerRequested;
        if (view != null) {
            Object tag = view.getTag();
            bPowerRequested = tag != null
                    && tag instanceof TextViewerActivity.BooleanHolder
                    ? ((BooleanHolder) tag).value
                    : false;
            view.setTag(null);
        } else {
            bPowerRequested = false;
        }

        if (!bPowerRequested) {
            PowerCheckBuilder builder = new PowerCheckBuilder(this);
            builder.setLevel(PermissionLevel.POWER);
            PermissionChecker powerCheck = builder.build();
            if (powerCheck.isRequired()) {
                bRet = true;
                powerCheck.request(new PowerCheckListener(this, viewId));
            }
        }

        return bRet;
    }

    final void showInstallDialog() {
        ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
        builder.setTitle(R.string.hite_humoral);
        builder.setMessage(R.string.read_install_guid);
        builder.setPositiveButton(R.string.sndtt_name, new SndttInstallListener(this));
        builder.setNegativeButton(R.string.iflytek, new IflytekInstallListener(this));
        builder.show();
    }

    /**
     * Moves to the previous chapter by book kind: magazines navigate with jump state -1, online
     * novels load the previous index, archives step back in filePathList, umd and ndb jump to the
     * previous chapter offset, web books in page mode turn the page, others open the previous
     * file. It waits for the view first.
     */
    final void goToPreviousChapter(boolean autoScroll, boolean jumpZero,
                                     boolean turnPage, boolean playbook) {
        boolean autoScrolling = false;
        if (waitingFlag) {
            autoScrolling = true;
            this.setAutoScrollEnabled(false);
        }
        // Blocks until the view is idle, so the move does not start mid-draw.
        this.waitWhileBusy();

        if (onlineMagazine) {
            Intent intent = new Intent(getIntent());
            intent.putExtra("key_auto_scroll", false);
            intent.putExtra("key_jump_state", -1);
            NdbType1OnlineActivity.navigateChapter(this, intent,
                    3,
                    turnPage ? -1 : 0);

        } else if (isOnlineRead()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            // The auto-scroll state travels to the loaded chapter through pendingPanel.
            pendingPanel = new PanelItem(null);
            pendingPanel.setAutoScroll(autoScrolling);
            goToPreviousChapterSimple(turnPage, playbook);
        } else if (from != null && from.equals("RARBrowser")) {
            // The archive's first entry gives the first-chapter toast.
            if (filePosition <= 0) {
                Toast
                        .makeText(getApplicationContext(),
                                this.getString(R.string.first_chapter),
                                Toast.LENGTH_SHORT).show();
                return;
            } else if ((textDraw != null) && (textDraw.isPageMode()) && turnPage) {
                textDraw.turnPage(1);
            } else {
                filePosition--;
                if (compressEntryIdList != null)
                    chapterIndex = Integer.parseInt(compressEntryIdList
                            .get(filePosition));
                compressEntryName = filePathList.get(filePosition);
                openCompressEntry(false, turnPage ? -1 : 0, 0);
                finish();
            }
        } else if (isExtension(".umd") || isExtension(".ndb")) {
            // The current position is location plus index, for example 5000 + 12 = 5012.
            int currentOffset;
            if (settings.getPageTurnMode() == 1) {
                currentOffset = (int) (textDraw.getScrollLocation() + textDraw.getScrollIndex());
            } else {
                currentOffset = (int) (textDraw.getPageLocation() + textDraw.getPageIndex());
            }
            int offset = 0;
            if (isExtension(".umd")) {
                offset = UMDContents.getAdjacentOffset(currentOffset, 1);
            } else {
                if (!NdbType1Activity.isCurrentFile(absolutePath))
                    NdbType1Activity.loadFileData(absolutePath);
                offset = NdbType1Activity.getAdjacentChapterOffset(
                        currentOffset, 1);
            }
            // -1 means there is no previous chapter.
            if (offset == -1)
                Toast.makeText(getApplicationContext(), R.string.first_chapter,
                        0).show();
            else {
                this.showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.setOffset(offset, 0, true, false);
                }
                refreshPageView();
            }

        } else if (isWeb() && textDraw != null && textDraw.isPageMode()
                && turnPage) {
            textDraw.turnPage(1);
        } else {
            // The guide records this step before the previous file opens.
            NewerGuide.record(30, 0);

            // jumpZero selects -1, otherwise -3. On failure textDraw.restorePage() runs and no transition
            // plays.
            if (!previousChapter(jumpZero ? -1 : -3)) {
                textDraw.restorePage();
                return;
            }
            this.overrideChapterTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    private void restoreChapter(boolean autoScroll, boolean turnPage,
                                int jumpState, boolean bookmarkJump, boolean resume) {
        openChapter(currentOnlineIndex);
    }

    /**
     * Mirrors goToPreviousChapter for the next chapter. After a page-turn animation starts, the
     * next call takes the arguments saved in pendingPanel instead of its own.
     */
    final void goToNextChapter(boolean autoScroll, boolean bookmarkJump, int jumpZero,
                                 boolean turnPage, boolean resume) {
        if (waitingFlag) {
            this.setAutoScrollEnabled(false);
        }

        this.waitWhileBusy();

        if (pendingPanel != null) {
            autoScroll = pendingPanel.isAutoScroll();
            bookmarkJump = pendingPanel.isBookmarkJump();
            jumpZero = pendingPanel.getJumpZero();
        }

        if (onlineMagazine) {
            // A magazine with a pending purchase goes to the purchase hint first (4101).
            if (purchaseHint) {
                Intent intent = new Intent(this, PurchaseHintActivity.class);
                intent.putExtra("code_from", "TextViewerActivity");

                intent.putExtra("code_des", paymentDes);
                intent.putExtra("code_payment_entity", paymentEntity);
                intent.putExtra("code_destine_relative_directory",
                        destineRelativeDirectory);
                startActivityForResult(intent, 4101);
            } else if (getIntent().getBooleanExtra("isLast", true)) {
                showEndRecommend(-1);
            } else {

                Intent intent = new Intent(getIntent());
                intent.putExtra("key_auto_scroll", autoScroll);
                intent.putExtra("key_auto_playbook", jumpZero);
                intent.putExtra("key_jump_state", -2);
                NdbType1OnlineActivity.navigateChapter(this, intent, 2, -2);
            }
        } else if (isOnlineRead()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            openNextOnlineChapter(autoScroll, jumpZero, turnPage, resume);
        } else if (from != null && from.equals("RARBrowser")) {
            // check if reach the end.
            if (filePosition == filePathList.size() - 1) {
                showEndRecommend(-1);
                return;
            } else if (!isNetworkBlocked(jumpZero) && (textDraw != null) && textDraw.isPageMode() && turnPage) {
                pendingPanel = new PanelItem(null);
                pendingPanel.setJumpZero(jumpZero);
                pendingPanel.setAutoScroll(autoScroll);
                pendingPanel.setBookmarkJump(bookmarkJump);
                textDraw.turnPage(2);
            } else {
                filePosition++;
                if (compressEntryIdList != null)
                    chapterIndex = Integer.parseInt(compressEntryIdList
                            .get(filePosition));
                compressEntryName = filePathList.get(filePosition);
                openCompressEntry((autoScroll ? true : false), turnPage ? -2 : 0, jumpZero);
                if (!isNetworkBlocked(jumpZero)) {
                    finish();
                    this.overrideChapterTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        } else if (isExtension(".ndb") || isExtension(".umd")) {
            int currentOffset;
            if (settings.getPageTurnMode() == 1) {
                currentOffset = (int) (textDraw.getScrollLocation() + textDraw.getScrollIndex());
            } else {
                currentOffset = (int) (textDraw.getPageLocation() + textDraw.getPageIndex());
            }
            int offset = 0;
            if (isExtension(".umd")) {
                offset = UMDContents.getAdjacentOffset(currentOffset, 2);
            } else {
                if (!NdbType1Activity.isCurrentFile(absolutePath))
                    NdbType1Activity.loadFileData(absolutePath);
                offset = NdbType1Activity.getAdjacentChapterOffset(
                        currentOffset, 2);
            }
            // -1 means there is no next chapter.
            if (offset == -1)
                this.showEndRecommend(-1);
            else {
                this.showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.setOffset(offset, 0, true, false);
                }
                refreshPageView();
            }

        } else {
            NewerGuide.record(31, 0);
            String url = getIntent().getStringExtra("key_primeval_url");
            // A readonline or listenonline URL loads the next online chapter.
            if (url != null && (url.toLowerCase().startsWith("ndaction:readonline") || url.toLowerCase().startsWith("ndaction:listenonline")) ) {
                openNextOnlineChapter(autoScroll, jumpZero, turnPage, false);
            } else if (isNetworkBlocked(jumpZero) || (!hasNextChapter()) || (textDraw == null) || (!textDraw.isPageMode())
                    || (!turnPage)) {
                if (!nextChapter(autoScroll, jumpZero)) {
                    textDraw.restorePage();
                } else {
                    this.overrideChapterTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            } else {
                // textDraw.turnPage(2) starts the page turn instead of opening the chapter now. The
                // arguments are kept in pendingPanel, and goToNextChapter reads them back on its
                // next call.
                pendingPanel = new PanelItem(null);
                pendingPanel.setJumpZero(jumpZero);
                pendingPanel.setAutoScroll(autoScroll);
                pendingPanel.setBookmarkJump(bookmarkJump);
                textDraw.turnPage(2);
            }
        }
    }

    /**
     * Preloads only online novels and web books; other kinds read locally.
     */
    final void preloadChapter() {
        if (isOnlineRead()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            preloadOnlineChapter();
        } else if (!TextUtils.isEmpty(webBookName)) {
            preloadWebChapter();
        }

    }

    private void preloadOnlineChapter() { // 用于增加在线章节预读的处理

        // The preload target is always one past the shown chapter: chapter 7 preloads 8.
        this.currentOnlineIndex = this.chapterIndex;
        this.currentOnlineIndex++;
        new OnlineChapterPreloader(this).start();
    }

    private void preloadWebChapter() {
        this.currentOnlineIndex = this.chapterIndex;
        this.currentOnlineIndex++;
        new WebChapterPreloader(this).start();
    }

    /**
     * This is true when playbook is 1 or 2 and ActivityStack.isActive() is false, or whenever
     * ClickGuard.isViewerActive(this, playbook) is false. Each chapter opener below branches on it: true launches a new
     * TextViewerActivity, false hands over to the superclass.
     */
    public boolean isNetworkBlocked(int playbook) {
        return (((playbook == 1 || playbook == 2)
                && !ActivityStack.isActive()) || ClickGuard
                .isViewerActive(this, playbook) == false);
    }

    @Override
    protected boolean nextChapter(boolean autoScroll, int playbook) {
        boolean result = false;
        if (isNetworkBlocked(playbook)) {
            if (nextFile == null && nextChapterTitle == null) {
                this.onReachEnd();
            } else {
                BookshelfManager.removeFile(nextFile);
                // Progress is taken from textDraw.getActualOffset() and synced before any chapter opens. This
                // also happens in the zip case that then returns false.
                actualOffset = (int) textDraw.getActualOffset();
                recordReadProgress();
                // A zip opens its next entry as text, HTML or image by its name's ending.
                if (isExtension(".zip")) {
                    if (nextChapterTitle == null)
                        return false;
                    if (matchesFileType(nextChapterTitle, R.array.fileEndingText)) {
                        openTextChapter(absolutePath, nextChapterTitle,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextChapterTitle,
                            R.array.fileEndingHTML)) {
                        openHtmlChapter(absolutePath, nextChapterTitle,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextChapterTitle,
                            R.array.fileEndingImage)) {
                        openImage(absolutePath, nextChapterTitle);
                    }
                } else if (isExtension(".epub")) {
                    // The epub is opened on demand.
                    if (epubBook == null) {
                        try {
                            epubBook = com.tormelin.bookread.epub.EpubBook
                                    .open(absolutePath);
                        } catch (IOException e) {
                            Logger.e(e);
                            return false;
                        }
                    }
                    openEpubChapter(epubBook.getNextIndex(chapterIndex), autoScroll, -2,
                            playbook);
                } else if (isExtension(".chm")) {
                    openChmChapter(nextChmIndex, autoScroll, -2,
                            playbook);
                } else if (isExtension(".ndz")) {
                    openNdzChapter(nextFile, autoScroll, -2, playbook);
                } else {

                    if (matchesFileType(nextFile.getAbsolutePath(),
                            R.array.fileEndingText)) {
                        openTextChapter(nextFile.getAbsolutePath(), null,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextFile.getAbsolutePath(),
                            R.array.fileEndingHTML)) {

                        openHtmlChapter(nextFile.getAbsolutePath(), null,
                                autoScroll, 0, playbook);
                    }
                }
                result = true;
            }
        } else {
            result = super.nextChapter(autoScroll, playbook);
        }
        return result;
    }

    @Override
    protected void openNdzChapter(File file, boolean autoScroll,
                                  int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            chapterName = file.getAbsolutePath().substring(
                    file.getAbsolutePath().lastIndexOf("/") + 1);
            int type = NdzHelper.loadChapter(absolutePath, chapterName);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (type == 1) {
                intent = new Intent(this, TextViewerActivity.class);
                bundle.putString("absolutePath", absolutePath);
                bundle.putBoolean("key_auto_scroll", autoScroll);
                bundle.putInt("key_auto_playbook", playbook);
                bundle.putInt("key_jump_state", playFlagMode);
            } else {
                intent = new Intent(this, VipImage.class);
                String tmpPath = ChapterPathResolver.resolveTempPath("/temp/" + chapterName);
                bundle.putString("absolutePath", tmpPath.endsWith(".zip") ? tmpPath
                        .replace(".zip", ".gif")
                        : tmpPath);
                bundle.putString("ndzpath", absolutePath);
                bundle.putString("from", "NDZ");
            }
            bundle.putStringArrayList("chaptersList", extras
                    .getStringArrayList("chaptersList"));
            bundle.putString("chapterName", chapterName);
            bundle.putLong("location", 0);
            bundle.putInt("sectOffset", 0);
            intent.putExtras(bundle);
            launchChapterIntent(null, intent);
        } else {
            // The superclass opens the chapter and this reader finishes.
            chapterChanged = progressSyncPaused = true;
            super.openNdzChapter(file, autoScroll, playFlagMode, playbook);
            finish();
        }
    }

    @Override
    protected void openTextChapter(String absolutePath, String fileEntryName,
                                   boolean autoScroll, int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            Bundle bundle = null;
            if (!TextUtils.isEmpty(webBookName)) {
                String newFileEntryName = fileEntryName;
                DbWebChapter chapterSpellingBean = BookDataManager.getInstance().getWebChapter(
                        absolutePath);
                if (chapterSpellingBean != null
                        && TextUtils.isEmpty(fileEntryName)) {
                    newFileEntryName = chapterSpellingBean.webChp.getName();
                }
                bundle = createChapterBundle(absolutePath, newFileEntryName);
                // The bundle gets the current index; the field then advances by one.
                bundle.putInt("web_chapter_index", chapterIndex++);
            } else {
                bundle = createChapterBundle(absolutePath, fileEntryName);
            }
            intent.putExtras(bundle);
            intent.putExtra("key_auto_scroll", autoScroll);
            intent.putExtra("key_auto_playbook", playbook);
            intent.putExtra("key_jump_state", playFlagMode);
            launchChapterIntent(null, intent);
        } else {
            chapterChanged = true;
            super.openTextChapter(absolutePath, fileEntryName, autoScroll,
                    playFlagMode, playbook);
            finish();
        }
    }

    @Override
    protected void openChmChapter(int chmIndex, boolean autoScroll,
                                  int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "filebrowser");
            bundle.putString("absolutePath", absolutePath);
            bundle.putInt("sectOffset", 0);
            bundle.putInt("chapterIndex", chmIndex);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", playbook);
            bundle.putInt("key_jump_state", playFlagMode);
            intent.putExtras(bundle);
            launchChapterIntent(null, intent);
        } else {
            chapterChanged = true;
            super.openChmChapter(chmIndex, autoScroll, playFlagMode, playbook);
        }
    }
	public static final int STATE_RETRY = 2;
	Handler prepareContentHandler = new RefreshHandler(this);
	
	private ZoneTask.DownloadCallback downloadListener = new DownloadCallbackAdapter(this);
	
	@Override
	protected void openEpubChapter(int index, boolean isAutoScroll, int state,
			int autoPaly) {
		if (isNetworkBlocked(autoPaly)) {
			
			Intent newIntent = new Intent(this, TextViewerActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from", from);
			extras.putString("absolutePath", absolutePath);
			extras.putInt("sectOffset", 0);
			extras.putInt("chapterIndex", index);
			extras.putBoolean("key_auto_scroll", isAutoScroll);
			extras.putInt("key_auto_playbook", autoPaly);
			extras.putInt("key_jump_state", state);
			newIntent.putExtras(extras);
			reload(null,newIntent);
		} else {
			chapterChanged = true;
			super.openEpubChapter(index, isAutoScroll, state, autoPaly);
		}
	}

	@Override
	protected void openHtmlChapter(String chapterPath, String volumePath,
			boolean auto, int state, int autoPlaybook) {
		if (isNetworkBlocked(autoPlaybook)) {
			Intent newIntent = new Intent(this, TextViewerActivity.class);
			Bundle extras = createChapterBundle(chapterPath, volumePath);
			newIntent.putExtras(extras);
			newIntent.putExtra("key_auto_scroll", auto);
			newIntent.putExtra("key_auto_playbook", autoPlaybook);
			newIntent.putExtra("key_jump_state", state);
			reload(null,newIntent);
			
			
		} else {
			super.openHtmlChapter(chapterPath, volumePath, auto, state, autoPlaybook);
		}
	}
	
	@Override
	protected void openImage(String chapterPath, String volumePath) {

		super.openImage(chapterPath, volumePath);
		finish();
	}
	
	
	@Override
	protected void openCompressEntry(boolean isAuto, int state, int autoPlay) {
        if (compressFilePath != null) {
			if (!isNetworkBlocked(autoPlay)) {
				chapterChanged = progressSyncPaused = true;
				super.openCompressEntry(isAuto, state, autoPlay);
			} else {
				if (compressEntryName != null) {
                    chapterName = compressEntryName;// 这个变量的值就不做区分了
                    if (matchesFileType(compressEntryName, R.array.fileEndingText)){
                        Intent newIntent = new Intent(this, TextViewerActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("from", "RARBrowser");
                        extras.putBoolean("key_auto_scroll", isAuto);
                        extras.putInt("key_auto_playbook", autoPlay);
                        extras.putInt("key_jump_state", state);
						extras.putString("absolutePath", compressFilePath);
						extras.putString("chapterName", chapterName);

						if (chapterName != null) {
							Cursor cursor = BookDataManager.getInstance().queryChapterHistory(
									compressFilePath, chapterName);
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								extras.putLong("location", cursor.getLong(2));
								extras.putInt("sectOffset", cursor.getInt(3));
								cursor.close();
							} else {
								if (cursor != null) {
									cursor.close();
								}
							}
						}

						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("fileList", fileList);

						extras.putInt("chapterIndex", chapterIndex);

						extras.putStringArrayList("compressEntryIdList", compressEntryIdList);
                        newIntent.putExtras(extras);
                        reload(null,newIntent);
                    } else if (matchesFileType(compressEntryName, R.array.fileEndingHTML)){
                        Intent newIntent = new Intent(this,
								TextViewerActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from", "RARBrowser");
						extras.putBoolean("key_auto_scroll",
								isAuto);
						extras.putInt("key_auto_playbook", autoPlay);
						extras.putInt("key_jump_state", state);

						extras.putString("absolutePath", compressFilePath);
						extras.putString("chapterName", chapterName);

						if (chapterName != null) {
							try {
								BookDataManager.getInstance().saveHistory(
										compressFilePath, "", 0L, 0, 0L, 0, 0,
										chapterName);
							} catch (Exception ex) {
								Logger.e(ex);
							}
						}
						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("fileList", fileList);

						extras.putInt("chapterIndex", chapterIndex);

						extras.putStringArrayList("compressEntryIdList", compressEntryIdList);
                        newIntent.putExtras(extras);
                        reload(null,newIntent);
                    } else if (matchesFileType(compressEntryName, R.array.fileEndingImage)) {
                        // Zip entries use their id as a length and extract over the same path;
                        // other archives extract to a temp folder, with backslashes made into
                        // separators.
                        String tempPath = filePathList.get(filePosition);
                        int length;
                        if (compressFilePath.endsWith(".zip")) {
                            length = Integer.parseInt(compressEntryIdList.get(filePosition));
                            IndexedArchive zip = (IndexedArchive) compressFileCache.getCompressFile(compressFilePath);
                            try {
                                zip.extractEntry(tempPath, tempPath,length);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(
										TextViewerActivity.this,
										getString(
												R.string.unzip_fail),
										Toast.LENGTH_LONG).show();
								finish();
								return;
                            }
                            tempPath = StoragePath.ChapterPathResolver.getFilePath(
									"/temp/" + filePathList.get(filePosition));
                        } else {
                            try {
                                compressFileCache.getCompressFile(compressFilePath).extractToTemp(tempPath, false);
                            } catch (Exception ex) {
                                Toast.makeText(
										TextViewerActivity.this,
										getString(
												R.string.unzip_fail),
										Toast.LENGTH_LONG).show();
								finish();
								return;
                            }
                            tempPath = StoragePath.ChapterPathResolver.getNewFilePath(
									"/temp/" + tempPath.replace("\\", File.separator));
                            length = -1;

                        }
                        Intent intent = new Intent(getBaseContext(), VipImage.class);
						Bundle extras = new Bundle();
                        extras.putString("absolutePath", tempPath);
						extras.putString("from", "RARBrowser");

						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putInt("chapterIndex", length);
						extras.putString("chapterName", compressEntryName);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("compressEntryIdList", compressEntryIdList);
						extras.putStringArrayList("fileList", fileList);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 1000);
                    }
                }
				hideWaiting();
            }
		}
	}
	
	/**
	 * Page mode 0 offers pixels, lines and pages; other modes only pages, so the choice there is
	 * 0.
	 */
	final void showScrollStyleDialog() {
		final String[] list;
		if (settings.getPageMode() == 0) {
			scrollStyleChoice = settings.getScrollStyle();
			list = new String[] {
					resources.getString(R.string.otherSetting_label_scrollByPels),
					resources.getString(R.string.otherSetting_label_scrollByLine),
					resources.getString(R.string.otherSetting_label_scrollByPage) };
		} else {
			scrollStyleChoice = 0;
			list = new String[] { resources.getString(R.string.otherSetting_label_scrollByPage) };
		}

		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
				TextViewerActivity.this);

		builder.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(list, scrollStyleChoice, new ScrollStyleChoiceListener(this))
				.setPositiveButton(R.string.common_btn_confirm,
						new ScrollStyleConfirmListener(this))
				.setNegativeButton(R.string.cancel, new ScrollStyleCancelListener(this));
		ChangduDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Page mode 1 always uses the page messages, whatever the style.
	 */
	public void showScrollToast(boolean isStart) {
		int style = settings.getScrollStyle();
		int pageModel = settings.getPageMode();
		// Page mode 1 only scrolls by page
		switch (pageModel == 1 ? 2 : style) {
		case 0:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByPels, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByPels, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByLine, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByLine, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
		case 3:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByPage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByPage, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the bottom panel when AppConfig asks, disables search and shows the waiting state
	 * before LoadingThread starts.
	 */
	final void startLoadingTask() {
		if (AppConfig.getInstance().shouldHideBottomPanel()) {
			if (bottomPanelView != null) {
				bottomPanelView.setVisibility(View.GONE);
			}
		}
		
		searchButton.setEnabled(false);
		showWaiting(false, 0);
		if (textDraw != null)
			textDraw.setWaiting(true);
		new LoadingThread(TextViewerActivity.this).start();
	}
	
	/**
	 * One shared params object with weight 1, so the ten items share the row evenly.
	 */
	private LinearLayout.LayoutParams getMenuItemParams() {
		if (menuItemParams == null) {
			menuItemParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			menuItemParams.weight = 1;
		}
		return menuItemParams;
	}

	private void bindMenuItemListeners(View.OnClickListener listener) {
		((TextView) findViewById(R.id.text_menu_item_1)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_2)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_3)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_4)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_5)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_6)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_7)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_8)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_9)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_10)).setLayoutParams(getMenuItemParams());
		
		findViewById(R.id.text_menu_item_1).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_2).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_3).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_4).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_5).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_6).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_7).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_8).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_9).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_10).setOnClickListener(listener);
	}
	
	/**
	 * Decodes only the icon's bounds once and caches its height times the display density: 20
	 * pixels at density 2 gives 40.
	 */
	final int getCachedIconHeight() {
		if (cachedIconHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
			float density = getResources().getDisplayMetrics().density;
			cachedIconHeight = new Float(options.outHeight * density).intValue();
		}
		
		return cachedIconHeight;
	}
	

	/**
	 * The view must exist; the percent is refreshed along with the page.
	 */
	final void refreshPageView() {
		textDraw.setPercentInvalidate();
		textDraw.invalidate();
	}
	
	/**
	 * Opens the online chapter list for result 1236. It builds the chapter loader when missing and
	 * fetches bought chapters when none are cached.
	 */
	final void openChapterList() {
		try {
			Intent intent = new Intent(this, ROChapterActivity.class);
			if(chapterLoader == null){
				initChapterLoader();
			}
			long 	location = 0;
			int		sectOffset = 0;
			
			// Page mode 0 reports the scroll position, 1 the page position; other modes send 0.
			switch (settings.getPageMode()) {
			case 0:{
				location = textDraw.getScrollModeLocation();
				sectOffset = textDraw.getScrollModeOffset();
			}break;
			case 1:{
				location = textDraw.getPageModeLocation();
				sectOffset = textDraw.getPageModeOffset();
			}break;
			}
			
			resolveBookId();
			
			if (PaymentCache.getCachedSet(onlineBookId) == null) {
				try {
					PaymentUtils.fetchBoughtChapters(null, onlineBookId, ZoneUrlUtil.parseUrl(getIntent().getStringExtra("key_primeval_url")), false);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			
			Bundle extras = new Bundle();
			extras.putInt("chapterIndex", chapterIndex);
			extras.putLong("location", location);
			extras.putInt("sectOffset", sectOffset);
			extras.putString("siteid", onlineSiteId);
			extras.putString("bookid", onlineBookId);
			extras.putString("chaptersurl", chapterLoader.getPendingUrl());
			extras.putString("bookname", chapterLoader.getBookName());
			extras.putInt("siteFlag", 1);
			extras.putString("from", "TextViewer");
			extras.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtras(extras);
			
			String uri = getIntent().getStringExtra("key_primeval_url");
			String bookid = getBookIdFromUrl(uri);
			intent.putExtra("filepath", absolutePath);
			intent.putExtra("markBookId",bookid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", location);
			intent.putExtra("percent",statePanel.getPercent());
			intent.putExtra("_index", sectOffset);
			startActivityForResult(intent, 1236);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Opens the web book's chapter list for result 1238; _index carries chapterLocation.
	 */
	final void openWebBookChapter() {
		try {
			Intent intent = new Intent(this, WebBookChapterActivity.class);
			
			Bundle extras = new Bundle();
			extras.putInt("chapterIndex", chapterIndex);
			extras.putString("siteid", webSiteId);
			extras.putString("bookid", webBookId);
			extras.putString("bookname", webBookName);
			extras.putString("from", "TextViewer");
			intent.putExtras(extras);
			
			intent.putExtra("filepath", absolutePath);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("percent",statePanel.getPercent());
			intent.putExtra("_index", chapterLocation);
			startActivityForResult(intent, 1238);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	private void goToNextChapter(
			final boolean keepPage, int jumpState, boolean isAuto, boolean isNero) {
		loadChapter(true, keepPage, jumpState, isAuto, isNero);
	}
	
	/**
	 * Ignored while waiting. Otherwise remembers the shown chapter, advances chapterIndex by one
	 * and loads on NextChapterThread.
	 */
	final void loadChapter(final boolean checkAutoplaybook,
			final boolean keepPage, int state, boolean isAuto, boolean isNero) {
		if (isWaiting()) {
			return;
		}
		currentChapterIndex = chapterIndex;
		chapterIndex++;
		if (textDraw != null)
			textDraw.setWaiting(true);
		new NextChapterThread(this, keepPage, state, isAuto, checkAutoplaybook, isNero).start();
	}

	/**
	 * Builds a novel download for the chapters of the loaded list page from the book's action URL.
	 * The slot within the page is index minus page size times (page - 1): index 45, size 20, page
	 * 3 gives 5.
	 */
	void startDownloadTask(ProtocolData.MulityWMLInfo wmlInfo, LoadResult lResult) {
		try {
		if (wmlInfo == null || TextUtils.isEmpty(wmlInfo.href) || lResult == null)
			return;
		String uri = getIntent().getStringExtra("key_primeval_url");
		if (TextUtils.isEmpty(uri))
			return;

		ActionUrlParser.ActionParams params = ActionUrlParser.ActionParams.parse(uri);
		if (params == null || TextUtils.isEmpty(params.getUrl())) {
			return;
		}

		if (DownloadHelper.isNetworkAvailable()) {
			// 防止uri中又包含了uri
			uri = ClickGuard.unwrapUrl(uri);
			
			String bid = onlineBookId;
			if (TextUtils.isEmpty(bid)) {
				bid = getBookIdFromUrl(uri);
			}
			String retainUri = ClickGuard.getRetainUrl(uri);
			NovelDownloadTask task = new NovelDownloadTask(bid, retainUri);
			task.setActivity(this);
			task.setShowProgress(true);
			
			task.setHref(wmlInfo.href);
			String sid = ZoneHelper.getSid(params.getUrl());
			task.setSource(params.getUrl(), onlineSiteId, sid);
			
			ChapterListLoader chsLoader = lResult.getChapterLoader();
			int pageIndex = chsLoader.getPageIndex();
			// Chapter position within the current page of the chapter list
			task.setChapterRange(lResult.getChapter().getChapterIndex() - chsLoader.getPageSize() * (pageIndex - 1),
					pageIndex, chsLoader.getPageCount(), chsLoader.getTotalChapters());
			task.downloadType = 3;
			task.setCallback(downloadListener);
			task.setChapters(lResult.getChapterList(), chsLoader.getSource());
			startDownloadIfAllowed(task);
		}
		else {
			ToastUtil.showToast(R.string.common_message_netConnectFail);
		}
			} catch (Exception e) {
				Logger.e(e);
			}
	}

	/**
	 * Starts the task only when it prepares under the download root; otherwise the waiting state
	 * is hidden.
	 */
	public void startDownloadIfAllowed(final ZoneTask taskThred) {
		if (taskThred == null) {
			return;
		}
		try {
		boolean isDownloadAllowed = taskThred.prepare(ZoneHelper.getDownloadRoot());
		if (isDownloadAllowed)
			taskThred.start();
		else
			hideWaiting();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	private void goToPreviousChapterSimple(boolean isAuto, boolean isNero) {
		goToPreviousChapter(true, isAuto, isNero);
	}

	/**
	 * Steps chapterIndex back. At -1 it undoes the step, restores the page and shows the
	 * first-chapter toast.
	 */
	void goToPreviousChapter(final boolean checkAutoplaybook,
			final boolean isAuto, final boolean isNero) {
		currentChapterIndex = chapterIndex;
		chapterIndex--;
		if (chapterIndex < 0) {
			chapterIndex++;
			textDraw.restorePage();
			Toast.makeText(getApplicationContext(),
					getString(R.string.first_chapter),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(null!=textDraw){
			textDraw.setWaiting(true);
		}
		new ChapterLoadThread(this, autoScrollRequested, checkAutoplaybook, isNero).start();
	}
	
	final boolean isTextReady() {
		return textDraw != null && !textDraw.isLoading();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(extras); 
		outState.putBoolean("key_auto_scroll", autoScrollStopped || autoScrollRequested);
		outState.putBoolean("isListenScreen", isListenScreen);
		// A restore never replays a chapter jump.
		outState.putInt("key_jump_state", 0);
		String uri = getIntent().getStringExtra("key_primeval_url");
        outState.putString("key_primeval_url", uri);
		if (textDraw != null && !firstLoad  && textDraw.isTextLoaded()  && !textDraw.isPending()) {
			switch (settings.getPageMode()) {
			case 0:{
				chapterLocation = textDraw.getScrollModeLocation();
				savedIndex = textDraw.getScrollModeOffset();
			}break;
			case 1:{
				chapterLocation = textDraw.getPageModeLocation();
				savedIndex = textDraw.getPageModeOffset();
			}
			break;
			}
			actualOffset = (int) textDraw.getActualOffset();
		} else {
			if (pendingExtras != null) {
				chapterLocation = pendingExtras.getLong("offset");
				savedIndex = pendingExtras.getInt("index");
			} else {
				chapterLocation = getIntent().getExtras().getLong("location");
				savedIndex = getIntent().getExtras().getInt("sectOffset");
			}
		}
		outState.putLong("offset", chapterLocation);
		outState.putInt("index", savedIndex);
		outState.putInt("actualoffset", actualOffset);
		outState.putString("returnMsg", "");
		outState.putString("absolutePath", absolutePath);
		outState.putString("chapterName", chapterName);
		outState.putString("from", from);

		outState.putInt("chapterIndex", chapterIndex);
		outState.putStringArrayList("fileList", extras.getStringArrayList("chaptersList"));

        if (savedBundle == null) {
			savedBundle = new Bundle();
			savedBundle.putAll(outState);
			
			String statePath = getIntent().getStringExtra("absolutePath");
			savedBundle.putString("statePath", statePath);
			savedBundle.putInt("stateChapterIndex", chapterIndex);
			savedBundle.putString("stateChapterName", chapterName);
			savedBundle.putBoolean("mNoJumpAdjust", retainedFlag);
		}
        // When ClickGuard disables auto-scroll, the saved flag is forced off.
        if (ClickGuard.isAutoScrollDisabled(this)) {
        	savedBundle.putBoolean("key_auto_scroll", false);
        } else {
        	//自动滚屏
        	savedBundle.putBoolean("key_auto_scroll", autoScrollStopped || autoScrollRequested);
        }
		if(ImageOptions.getInstance().enabled) {
			outState.putBundle("bundle", extras);
		}
	}
	
	
	/**
	 * Builds a short text for the sidebar. Chapters of other types give the file or chapter name
	 * without extension. Type 2 lists names from the first row: with 10 or more rows every second
	 * one, five in all; with fewer, up to five in a row.
	 */
	private String getPreviewText() {
		String previewText = "";
		if (bookDatabase.getChapterType(absolutePath, chapterName) != 2){
			if (chapterName == null) {
				previewText = absolutePath.substring(absolutePath.lastIndexOf('/') + 1,
						absolutePath.lastIndexOf('.'));
			} else if (chapterName.lastIndexOf('.') > 0) {
				previewText = chapterName.substring(chapterName.lastIndexOf('/') + 1,
						chapterName.lastIndexOf('.'));
			} else {
				previewText = chapterName ;
			}
		}else {
			Cursor category = bookDatabase.queryChapter(absolutePath, chapterName);
			if(category != null && category.getCount() > 0){
				if( category.getCount() >= 10){
					previewText = "";
					category.move(1);
					for(int i = 0 ;i < 5;i++){
						previewText +=category.getString(1)  + '\r'+ '\n';
						category.moveToNext();
						category.moveToNext();
					}
					category.close();
					return  previewText;
				}else{
					previewText = "";
					category.move(1);
					for(int i = 0 ;i < 5;i++){
						previewText +=category.getString(1)  + '\r'+ '\n';
						if(!category.moveToNext()) {
							category.close();
							return previewText;
						}
						
					}
					category.close();
					return  previewText;
				}
			}else {
				if (category != null) {
					category.close();
				}
				if (chapterName == null) {
					previewText = absolutePath.substring(absolutePath.lastIndexOf('/') + 1,
							absolutePath.lastIndexOf('.'));
				} else {
					previewText = chapterName.substring(chapterName.lastIndexOf('/') + 1,
							chapterName.lastIndexOf('.'));
				}
				
			}
		}
		return previewText ;
	}
	
	@Override
	protected void loadFile() {
		super.loadFile();
	}
	
	/**
	 * True only with an active network that reports itself available.
	 */
	private Boolean isNetworkAvailable() {
                ConnectivityManager cm = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()) {
                        return true;
                }
                return false;
        }
	
	/**
	 * Returns the title (column 8) of a cached chapter only when its file (column 0) still exists.
	 */
	private String getCachedChapterName(String bookId, int chapterIndex) {

		String chapterName = null;

		Cursor c = BookDataManager.getInstance().queryChapter(bookId, chapterIndex);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			File file =new File(c.getString(0));
			if(file.exists())
				chapterName = c.getString(8);
		}
		if (c != null)
			c.close();

		return chapterName;
	}

	public static final String chapterIndexKey = "chapterIndex";

	/**
	 * Clears the session callback, then shows the login dialog, which reopens the chapter on
	 * success.
	 */
	final void openChapterFromRecord(final int index, final boolean start, final int startPage, final int retryCount) {
		SessionManager.setCallback(null);

		DialogUtil.show(this, new LoginResultCallback(this, start, retryCount, startPage, index));
	}

	@Override
	protected void beforeOpenSetting() {
		super.beforeOpenSetting();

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
		// The orientation dialog gets fresh dismiss and cancel listeners each time it shows.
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
			// The times come from the reading session started in onResume; onPause stamps its end.
			long startTime = ApplicationInit.getCurrentFavorite().getStartTime();
			long endTime = ApplicationInit.getCurrentFavorite().getEndTime();

			ReadPosition position = getReadPosition();
			// Magazines are saved by magazine key, other books by path.
			if (onlineMagazine) {
				saveHistoryRecord(position.path, position.location, position.progress, position.offset,
						startTime, endTime);
			} else {
				if (position != null) {
					saveRecentRecord(position.path, position.location, position.progress,
							position.offset, startTime, endTime);
				}
			}
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	/**
	 * Builds one history record for the current book. progress is a fraction and is truncated to a
	 * percent, so 0.375 is stored as 37.
	 */
	protected void saveRecentRecord(String filename, long pos, float progress,
			int sectOffset, long startTime, long endTime) {
		try {
			// The total page count of the default layout at the view's page size.
			final int totalPage = textDraw.getPageCount(
					TextDraw.LAYOUT_DEFAULT, TextDraw.LAYOUT_DEFAULT,
					textDraw.getPageSize(), textDraw.getPageSize());
			FavoriteRecord favoriteRecord = new FavoriteRecord();
			favoriteRecord.setFilePath(absolutePath);
			favoriteRecord.setChapterIndex(currentChapterIndex);
			favoriteRecord.setLocation(pos);
			favoriteRecord.setFileName(filename);
			// Truncated: 0.999 is stored as 99.
			favoriteRecord.setPercent((int) (progress * 100));
			favoriteRecord.setReadTime(System.currentTimeMillis());
			favoriteRecord.setPageIndex(sectOffset);
			int bookType = -1;
			String openReason = this.getIntent().getStringExtra(
					"key_primeval_url");
			if (!TextUtils.isEmpty(this.webBookName)) {
				favoriteRecord.setBookId(this.webBookId);
				favoriteRecord.setSiteId(this.webSiteId);
				openReason = "db_web_book_" + this.webBookName;
				favoriteRecord.setChapterName(this.chapterName);
				bookType = 0;
			} else {
				favoriteRecord.setBookId(this.onlineBookId);
				favoriteRecord.setSiteId(this.onlineSiteId);
				// A book read online keeps its name (from its chapter index), which 上次 shows.
				if (isOnlineRead() && chapterLoader != null) {
					favoriteRecord.setBookName(chapterLoader.getBookName());
				}
				// The URL decides the type: 0 online reading or listening, 1 comics, 2 resource
				// type 8 or listen book, 3 magazines, -1 otherwise.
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
				if (isFileType(R.array.fileEndingText)
						|| isFileType(R.array.fileEndingHTML)) {
					favoriteRecord.setChapterName(absolutePath
							.substring(absolutePath.lastIndexOf('/') + 1));
				} else if (isExtension(".umd")) {
					// The chapter is looked up by the sum sectOffset + pos, not by either value alone.
					favoriteRecord.setChapterName(UMDContents
							.getChapterName(sectOffset + pos));
				} else if (isExtension(".ndb")) {
					long ndbPos = sectOffset + pos;
					if (!NdbType1Activity.isBookLoaded(absolutePath)) {
						NdbType1Activity.loadBook(absolutePath);
					}
					favoriteRecord.setChapterName(NdbType1Activity
							.getChapterName(ndbPos));
				} else {
					favoriteRecord.setChapterName(this.chapterName);
				}
			}
			favoriteRecord.setSourceType(onlineReadType);
			favoriteRecord.setPrimevalUrl(openReason);
			favoriteRecord.setBookType(bookType);
			favoriteRecord.setTotalPage(totalPage);
			favoriteRecord.setStartTime(startTime);
			favoriteRecord.setEndTime(endTime);
			favoriteRecord.setUserName(ApplicationInit.getCurrentFavorite().getUserName());
			favoriteRecord.setUserId(ApplicationInit.getCurrentFavorite().getUserId());
			BookDataManager.getHistoryStore().saveHistory(favoriteRecord);

			if (!isOnlineRead() && from != null) {
				from.equals("chapteractivity");
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Saves a magazine history record under a key built from magazineId and magazineName; location
	 * is always 0, and the chapter comes from the intent.
	 */
	private void saveHistoryRecord(String filename, long pos, float progress,
			int sectOffset, long startTime, long endTime) {
		BookHistoryStore database = BookDataManager.getHistoryStore();
		try {

			final int totalPage = textDraw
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
			favoriteRecord.setPercent((int) (progress * 100));
			favoriteRecord.setReadTime(System.currentTimeMillis());
			favoriteRecord.setPageIndex(sectOffset);
			favoriteRecord.setTotalPage(totalPage);
			String openReason = this.getIntent().getStringExtra(
					"key_primeval_url");
			int bookType = -1;
			if (!(openReason == null || openReason.equals(""))) {
				openReason = openReason.toLowerCase();
				// Here restype=5 gives type 0, where saveRecentRecord checks the readonline
				// action.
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
			favoriteRecord.setBookId(getBookIdFromUrl(openReason));
			favoriteRecord.setBookType(bookType);
			favoriteRecord.setStartTime(startTime);
			favoriteRecord.setEndTime(endTime);
			favoriteRecord.setUserName(ApplicationInit.getCurrentFavorite().getUserName());
			favoriteRecord.setUserId(ApplicationInit.getCurrentFavorite().getUserId());
			database.saveHistory(favoriteRecord);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void deleteHistoryRecord(FavoriteItem favoriteEntry) {
		BookHistoryStore database = BookDataManager.getHistoryStore();
		try {
			database.deleteHistory(favoriteEntry.getAbsolutePath());
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Web books use their name; a .txt from a URL uses the name in it; other known formats use the
	 * file name. The last extension is then dropped: 'Tale.v2.epub' gives 'Tale.v2'.
	 */
	String getBookName() {
		String name;
		if (!TextUtils.isEmpty(this.webBookName)) {
			name = this.webBookName;
		} else {
			name = null;
			if (isExtension(".txt")) {
				String openReason = getIntent()
						.getStringExtra("key_primeval_url");
				if (openReason != null && !openReason.equals("")) {
					openReason = ClickGuard.getNameFromUrl(openReason);
					name = openReason;
				} else {
					name = absolutePath.substring(
							absolutePath.lastIndexOf('/') + 1);
				}
			} else if (isFileType(R.array.fileEndingHTML)) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".ndb")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".umd")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".ndz")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".chm")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".epub")) {
				name = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
			} else if (isExtension(".zip") || isExtension(".rar")) {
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
	 * True when a bookmark lies on the shown page: the page's start and end in the current read
	 * mode bound the bookmark query.
	 */
	final boolean hasCachedChapter() {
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
		int pageWidth = textDraw.getPageWidth();
		int pageHight = textDraw.getPageHeight();
		boolean result = false;
		// The page is marked when a bookmark of the shown chapter lies from its start up to its end,
		// where the next page starts (an empty page: at its start).
		CategoryDao database = BookDataManager.getCategoryDao();
		Cursor cursor = null;
		try {
			if (onlineMagazine) { // 期刊在线打开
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
				cursor = database.queryPageBookmarks(ndbPath, chapterIndex, this.chapterName, startLoc, startIndex, endLoc, endIndex);
			} else {
				String bookId = this.getBookIdFromUrl(this.getIntent().getStringExtra("key_primeval_url"));
				cursor = database.queryPageBookmarks(absolutePath, this.chapterIndex, markChapterName(), startLoc, startIndex,
								endLoc, endIndex);
			}
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception ignore) {
			Logger.trace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns what deletePageBookmarks reports; an exception gives false.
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
		int pageWidth = textDraw.getPageWidth();
		int pageHight = textDraw.getPageHeight();
		boolean result = false;
		// Deletes the bookmarks of the shown page (the ones hasCachedChapter finds).
		CategoryDao database = BookDataManager.getCategoryDao();
		try {
			if (onlineMagazine) { // 期刊在线打开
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
				result = database.deletePageBookmarks(ndbPath, chapterIndex, this.chapterName, startLoc, startIndex, endLoc, endIndex);
			} else {
				String bookId = this.getBookIdFromUrl(this.getIntent().getStringExtra("key_primeval_url"));
				result = database.deletePageBookmarks(absolutePath, this.chapterIndex, markChapterName(), startLoc, startIndex,
								endLoc, endIndex);
			}

		} catch (Exception ignore) {
			Logger.trace();
		}
		return result;
	}

	/**
	 * The chapter name addBookmark stores with a mark: a txt's file name, unless it is a web book's chapter; none
	 * for an ndb, whose chapters share one text (its stored name is the one it was opened with, if any).
	 */
	private String markChapterName() {
		return isExtension(".ndb") ? null : isExtension(".txt") && TextUtils.isEmpty(webBookName)
				? absolutePath.substring(absolutePath.lastIndexOf('/') + 1) : this.chapterName;
	}

	/**
	 * Sets the selected icon, then the skin, which must come after the icon.
	 */
	final void setBookmarkSelected() {
		((ImageButton) toolTopView.findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.btn_txt_bookmark_select);

		SkinManager.getInstance().applySkin(
				toolTopView.findViewById(R.id.txt_bookmark), false);
	}

	final void setBookmarkNormal() {
		((ImageButton) toolTopView.findViewById(R.id.txt_bookmark))
				.setImageResource(ThemeHelper.getResourceId(
						"drawable",
						"menu_top_bookmark_selector",
						SettingManager.getInstance().getThemeId()));

		SkinManager.getInstance().applySkin(
				toolTopView.findViewById(R.id.txt_bookmark), false);
	}

	/**
	 * Redraws the background and takes text, state and link colours from the settings, then marks
	 * the colours applied.
	 */
	final void applyColorSettings() {
		if (textDraw != null) {
			preparePageBackground();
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
	 * The archive path first, then the book itself for epub and chm; null for other formats.
	 */
	private String getBookFilePath() {
		String filename = null;
		if (!TextUtils.isEmpty(this.compressFilePath)) {
			filename = this.compressFilePath;
		} else if (isExtension(".epub")) {
			filename = this.absolutePath;
		} else if (isExtension(".chm")) {
			filename = this.absolutePath;
		}
		return filename;
	}

	/**
	 * Leaves the forced non-fullscreen window and hides the listen panel.
	 */
	final void hideListenPanel() {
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

		// Leaving listen mode stops the player and the sleep timer; a running timer enables
		// fling-exit.
		if (listenController != null) {
			listenController.stopListening();
			if (this.getCountdownSeconds() > 0) {
				this.setFlingExitEnabled(true);
			}
			this.stopCountdown();
		}

		// 如果菜单是打开的,则关闭菜单
		if ((toolView != null && toolView.getVisibility() == View.VISIBLE)
				|| toolTopView != null && toolTopView.getVisibility() == View.VISIBLE) {
			hideMenu();
		}

		// 横屏时不直接进入听书模式
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isListenScreen = true;
			setScreen(0);
		} else {

			if (listenController == null) {
				listenController = new ListenModeController(this, textDraw,
						listenCallback);
				listenController.showListenSettings();
				if (themeApplier != null) {
					themeApplier.applyThemeIfChanged(true);
				}
			} else {
				listenController.setTextDraw(textDraw);
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			textDraw.setListenSettingShow(true);
			listenController.setProgressFraction(textDraw.getReadProgress());
			listenController.updateProgressDisplay();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (listenController != null && listenController.isListenSettingVisible()) {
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
			Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(getString(R.string.app_name));
			// Android 8 drops a notification that names no channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel("listen_book", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("listen_book");
			}
			Intent toStartListen = new Intent(this, Class.forName("com.tormelin.bookread.text.TextViewerActivity"));
			toStartListen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			toStartListen.setAction("listen_book");
			// FLAG_IMMUTABLE is required for a PendingIntent from Android 12 on.
			PendingIntent startListen = PendingIntent.getActivity(this, 0, toStartListen, PendingIntent.FLAG_IMMUTABLE);
			
			String bookName = null;
			String url = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(url)) {
				bookName = ClickGuard.getNameFromUrl(ClickGuard.decodeUrl(url));
			}
			if (TextUtils.isEmpty(bookName)) {// 没有书名时使用状态栏中的标题
				bookName = this.statePanel.getTitle();
			}

			Notification nf = builder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.hint_listening) + bookName).setContentIntent(startListen).build();
			nf.flags |= Notification.FLAG_AUTO_CANCEL;
			// The same id cancelListenNotification removes, so only one listen notification
			// exists.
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
	 * Recycles the listen guide's four bitmaps; ones already recycled are skipped.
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
	private void restartSmartSplit() {
		// Stops any running split service before binding a new one.
		if (this.smartSplitRequested) {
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
			if (this.smartSplitRequested && this.bookDatabase.getSplitState(this.getIntent().getStringExtra("absolutePath"), this.getIntent().getStringExtra("chapterName")) != 2) {
				String path;
				if (this.isFileType(R.array.fileEndingHTML)) {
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
				this.bindService(it, this.smartSplitConnection, BIND_AUTO_CREATE);
			}
		} catch (Throwable e) {
			Logger.warn(e);
		}
	}

	private void unbindSmartSplit() {
		// Unbinds and stops only a bound service; errors are logged.
		if (this.splitService != null) {
			try {
				this.unbindService(this.smartSplitConnection);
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
			// If audio is already playing while the listen player is neither playing nor paused, and the book is not
			// auto-played, the check is repeated once after 200 ms. Dialog 457 is shown only if
			// audio is still playing then.
			if ((audioManager.isMusicActive() || DeviceInfo.isAudioPlaying())
					&& (this.getListenPlayerState() != BasePlayer.STATE_PLAYING)
					&& (this.getListenPlayerState() != BasePlayer.STATE_PAUSED)
					&& (this.getIntent().getIntExtra("key_auto_playbook", 0) == 0)) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Logger.error(e);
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
			// A page flip mode other than 0 turns to portrait; in landscape the reader rotates
			// first and returns.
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
			listenCallback.stop();
		} else {
			// Read mode 0 first scrolls the view to an aligned offset, so listening starts at a
			// line.
			if (settings.getReadMode() == 0
					&& !textDraw.isAligned()) {
				textDraw.scrollToOffset((int) textDraw.getAlignedOffset());
			}

			if (listenController == null) {
				listenController = new ListenModeController(this, textDraw, listenCallback);
				listenController.showListenSettings();
				if (themeApplier != null) {
					themeApplier.applyThemeIfChanged(true);
				}
			} else {
				listenController.setTextDraw(textDraw);
			}

			final String packageName = this.getPackageName();
			if (!PlaySettings.hasFirstSetSelected() && (packageName.compareToIgnoreCase("com.example.reader") == 0)) {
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
		// A synopsis screen still open behind the reader is closed.
		Activity activity = ActivityStack.getInstance().findActivity(new SynopsisActivityFilter(this));
		if ((null != activity) && (activity instanceof SynopsisActivity)) {
			activity.finish();
		}
	}

    public static final int CODE_111 = 111;
    public static final int CODE_2 = 2;
    public static final int TYPE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_106 = 106;

    /**
     * The same string names the preference file and the timer key.
     */
    private static String TIMER_PREF_NAME = "web_book_timer";
    UnfinishAdapter unfinishPagerAdapter = null;

    // 猜你喜欢列表
    ArrayList<RecommendData> recommendList = null;
    RecommendPagerAdapter recommendAdapter;
    // 分享链接
    String bookLink;
    // 在线书籍（新章节提醒按它的书号；没有时用 onlineBookId）
    Book onlineBook = null;

    boolean isMenuShown = false;
    private PagerLayout unfinishPager;
    private PagerLayout recommendPager;

    View recommendView;
    View unfinishView;

    Timer countdownTimer;

    /**
     * 退订
     *
     * @param info
     */
    void unsubscribeBook(RecommendData info) {
        String webBookId = info.bookId;
        if (!TextUtils.isEmpty(info.readOnlineHref) && !TextUtils.isEmpty(webBookId)) {

            NetWriter nw = new NetWriter();
            nw.append("id", webBookId);
            nw.append("dstat", false);
            ClickGuard.openUrl(this, nw.url(8001));
        }
    }

    /**
     * Does nothing until unfinishPagerAdapter exists or when given no chapters. Items are appended without
     * removing duplicates, and the list is created on first use.
     */
    final void appendChapters(ChapterListItem... chapters) {
        if (unfinishPagerAdapter == null) {
            return;
        }
        if (chapters == null) {
            return;
        }
        if (chapters.length <= 0) {
            return;
        }
        if (chapterList == null) {
            chapterList = new ArrayList<ChapterListItem>();
        }
        chapterList.addAll(Arrays.asList(chapters));
        unfinishPagerAdapter.setData(chapterList);
        unfinishPagerAdapter.refresh();
    }

    /**
     * Does nothing until the adapter exists; it then takes the current list.
     */
    final void refreshUnfinished() {
        if (unfinishPagerAdapter == null) {
            return;
        } else {
            unfinishPagerAdapter.setData(chapterList);
            unfinishPagerAdapter.refresh();
        }
    }

    /**
     * 加载未看完的书籍
     */
    final void setupUnfinishPager() {
        if (unfinishPager == null) {
            return;
        }
        if (unfinishPagerAdapter == null) {
            unfinishPagerAdapter = new UnfinishAdapter(this);
        }

        unfinishPagerAdapter.setData(chapterList);
        unfinishPagerAdapter.setOnItemClickListener(new EndPageItemClickListener(this));
        unfinishPager.setAdapter(unfinishPagerAdapter);
        unfinishPager.setVisibility(View.VISIBLE);
        unfinishPager.setFadingEdgeLength(0);
        unfinishPager.setIndicatorStyle(PagerLayout.IndicatorStyle.FLOAT);
        unfinishPager.setFloatBottomMargin(ClickGuard.dipToPx(35f));
        SkinManager.getInstance().applyPagerStyle(unfinishPager, false);
    }

    /**
     * 加载(猜你喜欢)的书籍
     */
    final void setupRecommendPager() {
        if (recommendList == null || recommendList.size() <= 0) {
            return;
        }
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendPagerAdapter(this);
        }
        recommendAdapter.setData(recommendList);
        recommendAdapter.setOnItemClickListener(new EndPageGuessClickListener(this));

        recommendPager = (PagerLayout) recommendView
                .findViewById(R.id.pager_layout);
        recommendPager.setStyleType(PagerLayout.StyleType.ADVANCED);

        recommendPager.setAdapter(recommendAdapter);
        recommendPager.setVisibility(View.VISIBLE);
        recommendPager.setFadingEdgeLength(0);
        recommendPager.setIndicatorStyle(PagerLayout.IndicatorStyle.FLOAT);
        recommendPager.setFloatBottomMargin(ClickGuard.dipToPx(35f));
        SkinManager.getInstance().applyPagerStyle(recommendPager, false);
    }

    final void hideEndRecommend() {
        endRecommendPanel.setVisibility(View.GONE);
        Animation hideAnim = AnimationUtils.loadAnimation(this,
                R.anim.hide_anim);
        hideAnim.setDuration(300);
        endRecommendPanel.startAnimation(hideAnim);
    }

    @Override
    protected void onReachEnd() {
        super.onReachEnd();
        // The book ends here: 滚屏 stops under the end panel.
        stopAutoScroll(true);
        showEndRecommend(-1);
    }

    // 用户点击tab，也会触发页面切换回调
    private PagedView.OnPageChangeListener pageChangeListener = new PageChangeListener(
            this);
    boolean countdownEnabled = false;

    /**
     * Shows the end panel, inflating its stub on first use. -1 keeps the current tab, any other
     * value selects that tab. Without a network, the first inflation opens on tab 1.
     */
    final void showEndRecommend(int action) {
        if (listenController != null) {
            listenController.stopListening();
        }
        int pos;
        if (action == -1) {
            pos = 0;
        } else {
            pos = action;
        }
        if (endRecommendPanel == null) {
            // 显示容器
            ((ViewStub) findViewById(R.id.stub_endRecommend))
                    .setVisibility(View.VISIBLE);
            // 设置高度
            View contentPanel = this.findViewById(R.id.panel_content);
            // The panel height depends on orientation.
            ViewGroup.LayoutParams lc = contentPanel.getLayoutParams();
            if (lc != null) {
                lc.height = (int) getResources().getDimension(
                        ImageOptions.getInstance().landscape ? R.dimen.end_recommend_height_landscape : R.dimen.end_recommend_height);
                contentPanel.requestLayout();
            }
            endRecommendPanel = findViewById(R.id.layout_end_recommend);
            endRecommendPanel.setOnClickListener(new NoopClickListener(this));
            endRecommendPanel
                    .findViewById(R.id.panel_empty_area)
                    .setOnClickListener(new ActionClickListener(this));
            pagedView = (PagedView) findViewById(R.id.paged_view);
            pagedView.setOnPageChangeListener(pageChangeListener);
            if (!DownloadHelper.isNetworkAvailable()) {
                pos = 1;
            }
            pagedView.setAdapter(new EndRecommendPagerAdapter(), pos);

            endRecommendPanel.findViewById(R.id.btn_tab_recommend)
                    .setOnClickListener(new PrevPageClickListener(this));
            endRecommendPanel.findViewById(R.id.btn_tab_unfinish)
                    .setOnClickListener(new NextPageClickListener(this));

            notifyPanel = endRecommendPanel
                    .findViewById(R.id.panel_notify_me_by_new_chapter);
            View btnPush = notifyPanel.findViewById(R.id.btn_push_chapter);
            // The push flag is keyed by the online book's id, or by onlineBookId when there is no
            // onlineBook.
            btnPush.setSelected(PushChapterStore
                    .isPushEnabled(onlineBook != null ? onlineBook
                            .getBookId() : onlineBookId));
            NewChapterNotifyClickListener listener = new NewChapterNotifyClickListener(
                    this, btnPush);
            notifyPanel.findViewById(R.id.btn_push_chapter).setOnClickListener(
                    listener);
            notifyPanel.findViewById(R.id.panel_push_chapter)
                    .setOnClickListener(listener);
        }
        if (action == -1) {
            pagedView.snapToPage(pagedView.getCurrentPage());
            updateTabs(pagedView.getCurrentPage());
        } else {
            pagedView.snapToPage(pos);
            updateTabs(pos);
        }
        if (notifyPanel != null) {
            // The new-chapter notice shows only for books read online.
            notifyPanel.setVisibility(isOnlineReady() ? View.GONE : View.VISIBLE);
        }
        if (themeApplier != null) {
            themeApplier.applyRecommendTheme();
            if (unfinishPagerAdapter != null) {
                unfinishPagerAdapter.refresh();
            }
            if (recommendAdapter != null) {
                recommendAdapter.refresh();
            }
        }
        SkinManager.getInstance().applyPagerStyle(unfinishPager, false);
        SkinManager.getInstance().applyPagerStyle(recommendPager, false);

        endRecommendPanel.setVisibility(View.VISIBLE);
        Animation showAnim = AnimationUtils.loadAnimation(this,
                R.anim.show_anim);
        showAnim.setDuration(200);
        endRecommendPanel.startAnimation(showAnim);

        // A handler runs 500 ms after the panel shows.
        new ChapterUpdateHandler(this).sendEmptyMessageDelayed(0, 500);
    }

    private View notifyPanel;

    /**
     * Both tabs take the themed background; only the selected tab is marked.
     */
    final void updateTabs(int tab) {
        boolean isDayMode = SettingManager.getInstance().isDayMode();

        Button btnRecommend = (Button) findViewById(R.id.btn_tab_recommend);
        Button btnUnfinish = (Button) findViewById(R.id.btn_tab_unfinish);
        btnRecommend.setBackgroundResource(ThemeHelper.getThemedResId("drawable",
                "title_selector", R.drawable.title_selector, isDayMode));
        btnUnfinish.setBackgroundResource(ThemeHelper.getThemedResId("drawable",
                "title_selector", R.drawable.title_selector, isDayMode));

        findViewById(R.id.panel_tab_fill).setBackgroundResource(
                ThemeHelper.getThemedResId("drawable", "title_unsel", R.drawable.title_unsel,
                        isDayMode));

        switch (tab) {
            case 0:
                btnRecommend.setSelected(true);
                btnUnfinish.setSelected(false);
                break;
            case 1:
                btnRecommend.setSelected(false);
                btnUnfinish.setSelected(true);
                break;
        }
        SkinManager.getInstance().applyConfig(ActivityViewConfig.TabConfig.class, this,
                false);
    }

    /***
     * 进入时没有动画
     */
    @Override
    protected void enterAnimation() {
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public class EndingFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return ClickGuard.endsWithAny(pathname.getName(), R.array.fileEndingText);
        }
    }

    /**
     * Loads the book link and its title for the online id, then shows the link panel.
     */
    private void loadLinkInfo() {
        Cursor cursor = null;
        bookLink = null;
        bookLinkTitle = null;
        try {
            cursor = BookDataManager.getInstance().queryLink(onlineBookId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bookLink = cursor.getString(1);
                bookLinkTitle = cursor.getString(2);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        showLinkPanel();
    }

    private void showLinkPanel() {
        // Nothing shows without a top bar or a link.
        if (toolTopView == null || TextUtils.isEmpty(bookLink)) {
            return;
        }
        toolTopView.findViewById(R.id.tool_link).setVisibility(View.VISIBLE);
        boolean isDayMode = SettingManager.getInstance().isDayMode();
        applyLinkTheme(isDayMode);
        ((EditText) toolTopView.findViewById(R.id.link)).setText(bookLink);
        toolTopView.findViewById(R.id.linkBtn).setOnClickListener(
                new ShowDialogClickListener(this));
        SkinManager.getInstance().applyButtonStyle(
                toolTopView.findViewById(R.id.linkBtn), false);
    }

    /**
     * Day mode uses a light panel with dark text, night mode a dark panel with grey text.
     */
    private void applyLinkTheme(boolean isDayMode) {
        if (toolTopView == null) {
            return;
        }
        int paddingLeft_right = ClickGuard.dipToPx(5f);
        if (isDayMode) {
            toolTopView.findViewById(R.id.tool_link).setBackgroundResource(
                    R.drawable.dn_day_menu_bottom_bg);
            toolTopView.findViewById(R.id.tool_link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(9f),
                    paddingLeft_right, paddingLeft_right);
            ((EditText) toolTopView.findViewById(R.id.link))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_black));
            toolTopView.findViewById(R.id.link).setBackgroundResource(
                    R.drawable.piracy_link_day_bg);
            toolTopView.findViewById(R.id.link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(3f),
                    paddingLeft_right, ClickGuard.dipToPx(4f));
            ((Button) toolTopView.findViewById(R.id.linkBtn))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_white));
        } else {
            toolTopView.findViewById(R.id.tool_link).setBackgroundResource(
                    R.drawable.dn_night_menu_bottom_bg);
            toolTopView.findViewById(R.id.tool_link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(9f),
                    paddingLeft_right, paddingLeft_right);
            ((EditText) toolTopView.findViewById(R.id.link)).setTextColor(
                    getResources().getColor(R.color.common_gray));
            toolTopView.findViewById(R.id.link).setBackgroundResource(
                    R.drawable.piracy_link_night_bg);
            toolTopView.findViewById(R.id.link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(3f),
                    paddingLeft_right, ClickGuard.dipToPx(4f));
            ((Button) toolTopView.findViewById(R.id.linkBtn))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_black));
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        if (toolView != null && toolView.getVisibility() == View.VISIBLE) {
            // Fling-exit is honoured only while toolView exists and is visible.
            return true;
        } else {
            return false;
        }
    }

    // 打开单本书籍 侧边栏
    final void openSidebar() throws Throwable {
        // Opens the sidebar: network books by id, local books by their appraised info, or else by
        // path with up to five chapter names and the view's summary.
        String url = getIntent().getStringExtra("key_primeval_url");
        url = ClickGuard.normalizeUrl(url);
        // For online books the id comes from onlineBookId, or from the URL when onlineBookId is empty. A
        // non-empty id always opens the network sidebar.
        String webBookID = onlineBookId;
        if (TextUtils.isEmpty(webBookID)) {
            webBookID = getBookIdFromUrl(url);
        }
        final String bookName = ClickGuard.extractBookName(url);

        int resType = -1;
        // resType is 5 or 8 from the URL, -1 otherwise.
        if (url != null && !url.equals("")) {
            String lowerUrl = url.toLowerCase(Locale.getDefault());
            if (lowerUrl.contains("restype=5"))
                resType = 5;
            else if (lowerUrl.contains("restype=8"))
                resType = 8;
        }
        if (!TextUtils.isEmpty(webBookID)) {
            // 网络书籍
            Intent i = new Intent(this, SidebarActivity.class);
            i.putExtra("bookID", webBookID);
            i.putExtra("bookName", bookName);
            i.putExtra("resType", resType);
            startActivity(i);
        } else
        // 本地书籍
        {
            final AppraisedInfo info = NdDataHelper.getAppraisedInfo(absolutePath);
            if (info != null) {
                Intent i = new Intent(this, SidebarActivity.class);
                i.putExtra("bookID", info.bookId);
                i.putExtra("bookName", info.bookName);
                i.putExtra("resType", info.resType);
                startActivity(i);
            } else {
                // 最多取前5个章节名
                String chapters = "";
                int length = 0;
                if (isExtension(".txt")) {
                    chapters = getPreviewText();
                } else if (isExtension(".ndb")) {
                    NdbChapterList ndbChapters = NdbBook
                            .open(absolutePath)
                            .getCatalog().getChapters();
                    length = ndbChapters.size();
                    if (length > 5) {
                        length = 5;
                    }
                    for (int i = 0; i < length; i++) {
                        chapters += ndbChapters.get(i).toString();
                        chapters += '\r';
                        chapters += '\n';
                    }
                } else if (isExtension(".umd")) {
                    UmdBook umdBook = new UmdBook();
                    try {
                        umdBook.open(absolutePath);
                    } catch (IOException e) {
                        Logger.e(e);
                    }

                    UmdChapterList umdChapters = umdBook.getChapters();
                    length = umdBook.getChapterCount();
                    if (length > 5) {
                        length = 5;
                    }

                    for (int i = 0; i < length; i++) {
                        chapters += umdChapters.get(i).toString();
                        chapters += '\r';
                        chapters += '\n';
                    }
                } else if (isExtension(".ndz")) {// 分章节的压缩文件
                    List<String> chapterNames = getIntent()
                            .getStringArrayListExtra("chaptersList");
                    // Without a chapter list, no sidebar opens.
                    if (chapterNames == null || chapterNames.size() == 0)
                        return;
                    length = chapterNames.size();
                    if (length > 5) {
                        length = 5;
                    }
                    for (int i = 0; i < length; i++) {
                        String chapterEntry = chapterNames.get(i);
                        // Each name loses its first four and last four characters.
                        chapters = chapters
                                + chapterEntry.substring(4, chapterEntry.length() - 4);
                        chapters += '\r';
                        chapters += '\n';
                    }

                }
                Intent i = new Intent(this, SidebarActivity.class);
                i.putExtra("path", absolutePath);
                i.putExtra("chapters", chapters);
                i.putExtra("summary", textDraw.getSummary());
                startActivity(i);
            }
        }
    }

    public void setFlingExitEnabled(boolean enable) {
        this.flingExitEnabled = enable;
    }

    public boolean isFlingExitEnabled() {
        return flingExitEnabled;
    }

    /**
     * Set when a running sleep timer is stopped by leaving listen mode.
     */
    private boolean flingExitEnabled = false;

    @Override
    protected void jumpToOffset(long position) {
        if (textDraw != null) {
            try {
                textDraw.jumpTo(position, 0, 0);
                refreshPageView();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void beforeOpenChapter() {
        unbindSmartSplit();
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    private int countdownMinutes = 0;

    public void setCountdownMinutes(int minutes) {
        this.countdownMinutes = minutes;
    }

    public int getCountdownMinutes() {
        return countdownMinutes;
    }

    /**
     * Minutes saved for the sleep timer; 0 when none.
     */
    public int getSavedTimerSetting() {
        SharedPreferences sp = ApplicationInit.appContext
                .getSharedPreferences(TIMER_PREF_NAME, Context.MODE_PRIVATE);

        return sp.getInt(TIMER_PREF_NAME, 0);
    }

    public void saveTimerSetting(int sleepTimer) {
        SharedPreferences sp = ApplicationInit.appContext
                .getSharedPreferences(TIMER_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TIMER_PREF_NAME, sleepTimer);
        editor.commit();
    }

    /**
     * Minutes become seconds, 15 gives 900; the task fires every second starting now.
     */
    public void startCountdown(int sleepTimer) {
        countdownSeconds = sleepTimer * 60;
        countdownTimer = new Timer();
        countdownTimer.schedule(new MessageTimerTask(this), 0, 1000);
    }

    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

    }

    /**
     * True for web books.
     */
    public boolean hasBookUrl() {
        return !TextUtils.isEmpty(webBookName);
    }

    public boolean isPackagedBook() {
        return isExtension(".ndz") || isExtension(".epub") || isExtension(".chm");
    }

    /**
     * 章节末尾推荐页：第0页为猜你喜欢，第1页为未读完的书籍
     */
    class EndRecommendPagerAdapter extends PagedAdapter {
        final TextViewerActivity activity = TextViewerActivity.this;

        private EndRecommendPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates each page once and reuses it. An empty list starts its load task, which fills
         * the page later.
         */
        @Override
        public View getView(int position, View view, ViewGroup group) {
            switch (position) {
                case 0:
                    if (TextViewerActivity.this.recommendView == null) {
                        TextViewerActivity.this.recommendView = TextViewerActivity.this.getLayoutInflater()
                                .inflate(R.layout.text_endrecommend_pageview_item, group, false);
                        ((TextView) TextViewerActivity.this.recommendView.findViewById(R.id.layout_none)
                                .findViewById(R.id.tv_none))
                                .setText(R.string.common_message_netConnectFail);
                    }
                    if (TextViewerActivity.this.recommendList != null && TextViewerActivity.this.recommendList.size() != 0) {
                        TextViewerActivity.this.recommendView.findViewById(R.id.loading).setVisibility(View.GONE);
                        TextViewerActivity.this.recommendView.findViewById(R.id.layout_none).setVisibility(View.GONE);
                        TextViewerActivity.this.recommendView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
                        if (TextViewerActivity.this.recommendAdapter != null) {
                            TextViewerActivity.this.recommendAdapter.refresh();
                        }
                        TextViewerActivity.this.isMenuShown = false;
                    } else {
                        // Recommendations are loaded by the book id of a resource type 5 URL, or
                        // with an empty id.
                        GuessYouLikeTask loadTask = new GuessYouLikeTask(new ChapterLoadCallback(this));
                        String bookId = "";
                        String primevalUrl = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                        if (!TextUtils.isEmpty(primevalUrl)) {
                            String lowerUrl = primevalUrl.toLowerCase();
                            if (lowerUrl.contains("restype=5")) {
                                String normalizedUrl = ClickGuard.normalizeUrl(lowerUrl);
                                bookId = TextViewerActivity.this.getBookIdFromUrl(normalizedUrl);
                            }
                        }
                        loadTask.execute(new String[]{bookId});
                    }
                    view = TextViewerActivity.this.recommendView;
                    break;
                case 1:
                    if (TextViewerActivity.this.unfinishView == null) {
                        TextViewerActivity.this.unfinishView = TextViewerActivity.this.getLayoutInflater()
                                .inflate(R.layout.text_endrecommend_pageview_item, group, false);
                        // the chapter load task shows its loading and empty states on this page
                        TextViewerActivity.this.bottomBar = TextViewerActivity.this.unfinishView;
                        TextViewerActivity.this.unfinishPager = (PagerLayout) TextViewerActivity.this.unfinishView
                                .findViewById(R.id.pager_layout);
                        TextViewerActivity.this.unfinishPager.setStyleType(PagerLayout.StyleType.ADVANCED);
                        ((TextView) TextViewerActivity.this.unfinishView.findViewById(R.id.layout_none)
                                .findViewById(R.id.tv_none))
                                .setText(R.string.label_unfinish_none);
                    }
                    // The second page shows unfinished books once loaded.
                    if (TextViewerActivity.this.chapterList != null && TextViewerActivity.this.chapterList.size() != 0) {
                        TextViewerActivity.this.unfinishView.findViewById(R.id.loading).setVisibility(View.GONE);
                        TextViewerActivity.this.unfinishView.findViewById(R.id.layout_none).setVisibility(View.GONE);
                        TextViewerActivity.this.unfinishView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
                        if (TextViewerActivity.this.unfinishPagerAdapter != null) {
                            TextViewerActivity.this.unfinishPagerAdapter.refresh();
                        }
                        TextViewerActivity.this.isMenuShown = false;
                    } else {
                        // 书籍类型：0在线阅读/听书，1漫画，2书籍/听书，3杂志
                        int bookType = -1;
                        String primevalUrl = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                        String bookId;
                        if (!TextUtils.isEmpty(primevalUrl)) {
                            String lowerUrl = primevalUrl.toLowerCase();
                            if (!lowerUrl.contains("ndaction:readonline") && !lowerUrl.contains("ndaction:listenonline")) {
                                if (lowerUrl.contains("ndaction:readcomic")) {
                                    bookType = 1;
                                } else if (!lowerUrl.contains("ndaction:readbook") && !lowerUrl.contains("ndaction:listenbook")) {
                                    if (lowerUrl.contains("ndaction:readmag")) {
                                        bookType = 3;
                                    }
                                } else {
                                    bookType = 2;
                                }
                            } else {
                                bookType = 0;
                            }
                            String normalizedUrl = ClickGuard.normalizeUrl(lowerUrl);
                            bookId = TextViewerActivity.this.getBookIdFromUrl(normalizedUrl);
                        } else if (!TextUtils.isEmpty(TextViewerActivity.this.webBookName)) {
                            bookId = TextViewerActivity.this.webBookId;
                            bookType = -1;
                        } else {
                            bookType = -1;
                            bookId = null;
                        }
                        new ChapterLoadTask(this, TextViewerActivity.this.absolutePath, bookId, bookType)
                                .execute(new String[0]);
                    }
                    view = TextViewerActivity.this.unfinishView;
                    break;
                default:
                    break;
            }
            // the empty-list message, each time its page shows, in the colour of the day or night panel (ReadThemeApplier.applyRecommendTheme)
            ((TextView) view.findViewById(R.id.tv_none)).setTextColor(TextViewerActivity.this.getResources().getColor(
                    SettingManager.getInstance().isDayMode() ? R.color.common_black : R.color.uniform_light_gray));
            return view;
        }
    }
   

	// ------------------------------------------------------------------ helpers of the listeners

	/**
	 * The broadcast that closes the open readers.
	 */
	public static final String ACTION_CLOSE_READER = "com.fenlevel.swreader.action.CLOSE_READER";

	/**
	 * Screen mode 0 keeps portrait, 1 landscape, 2 follows the sensor.
	 */
	final void setScreen(int mode) {
		// Records the mode before the orientation request.
		screen_set = mode;
		if (mode == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mode == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Saves the orientation setting (0 portrait, 1 landscape, -1 sensor) and applies it.
	 */
	final void applyOrientation(int orientation) {
		settings.setScreenOrientation(orientation);
		setScreen(orientation);
	}

	final void applyNightMode(boolean night) {
		// Colours are applied again after the setting changes.
		settings.setNightMode(night);
		applyColorSettings();
		if (textDraw != null) {
			textDraw.refreshColors();
		}
	}

	/**
	 * The view for which the book was last opened in BookReadManager; a new view opens it again.
	 */
	private TextDraw contentReadyView = null;

	/**
	 * A page of the text is shown: the percent of the status rows follows it.
	 */
	final void onPageShown() {
		if (textDraw == null) {
			return;
		}
		// The first page shown by a page view opens the book for the read manager.
		if (contentReadyView != textDraw) {
			contentReadyView = textDraw;
			BookReadManager.getInstance().open(absolutePath, getBookName());
		}
		// The chapter's last page is shown: onContentReady fills the end panel (next chapter); not
		// while listening or opened to listen: listening goes on to the next chapter by itself; nor
		// while 滚屏 runs (autoScrollStopped, with which it opens the next chapter at once): the
		// scroller's step past the page does.
		if (textDraw.getCurrentPage() != null && textDraw.getCurrentPage().isLastPage() && !textDraw.isListening() && !isAutoPlaybook && !autoScrollStopped) {
			onContentReady();
		}
		float percent = textDraw.getReadProgress();
		// The panel and banner get the percent from progressHandler, which shows 100% only in the
		// last chapter.
		progressHandler.sendEmptyMessage(0);
		if (progressBar != null) {
			// The seek bar is in tenths of a percent: 0.375 read gives 375.
			progressBar.setProgress((int) (percent * 1000));
		}
	}

	/**
	 * Refreshes the banner time and redraws the panel.
	 */
	final void updateStatePanels() {
		if (stateBanner != null) {
			stateBanner.setToNow();
		}
		if (statePanel != null) {
			statePanel.invalidate();
		}
	}

	final void hideTip() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	final void clearDisplayState() {
		hideMenuPanel(false);
	}

	final void refreshContent() {
		refreshPageView();
	}

	/**
	 * Applies full screen, updates the banner and closes an open panel.
	 */
	final void refreshLayoutState(boolean animation) {
		applyFullScreen();
		updateBannerVisibility();
		if (isPanelVisible()) {
			hideMenuPanel(animation);
		}
	}

	final boolean isWeb() {
		return !TextUtils.isEmpty(webBookName);
	}

	/**
	 * True when no later chapter can appear: the book is not read online (an online book's read
	 * chapter list does not mean the book is finished).
	 */
	final boolean isOnlineReady() {
		return !isOnlineRead();
	}

	final boolean isSkinChanged() {
		return !isNeedSkinSwitch && !SkinManager.isSkinChanged(getClass().getName());
	}

	final BookInfo2 buildOnlineRecord() {
		return createBookInfo();
	}

	final void openOnlineCatalog() {
		openChapterList();
	}

	final void proceedWithoutPrompt() {
		closeBook();
	}

	/**
	 * Opens the next chapter of an online book.
	 */
	final void openNextOnlineChapter(boolean autoScroll, int jumpState, boolean turnPage, boolean resume) {
		// Loads with checkAutoplaybook on.
		loadChapter(true, turnPage, jumpState, autoScroll, resume);
	}

	/**
	 * Opens a chapter in a new reader and closes this one.
	 */
	public final void launchChapterIntent(Bundle options, Intent intent) {
		// Extra options are merged into the intent before it starts.
		if (options != null) {
			intent.putExtras(options);
		}
		// the index is already the new chapter's: this reader saves no more (onPause, the history save a page posts)
		chapterChanged = progressSyncPaused = true;
		startActivity(intent);
		finish();
	}

	final void openBookLink() {
		// Nothing opens without a link.
		if (TextUtils.isEmpty(bookLink)) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookLink)));
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	final void addToShelfAndClose() {
		// The book is added to the shelf before it closes.
		BookshelfManager.insertItem(getBookFilePath());
		cacheNeedsClear = true;
		closeBook();
	}

	/**
	 * Starts auto-scroll with a style: 0 by pixels, 1 by lines, 2 by pages.
	 */
	final void startAutoScroll(int style) {
		settings.setScrollStyle(style);
		autoScrollRequested = true;
		setAutoScrollEnabled(true);
		// set after setAutoScrollEnabled, which clears it: the next 滚屏 stops scrolling
		autoScrollStopped = true;
		if (textDraw != null) {
			textDraw.setAutoScroll(true);
		}
		showScrollToast(true);
	}

	/**
	 * Fetches the speech engine chosen (the sndtt plug-in or iFlytek) as its player does: an APK
	 * on the storage goes to the system installer, otherwise the download service fetches it first.
	 */
	final void installSpeechEngine(boolean plugin) {
		(plugin ? new TtsPlayer(this) : new TtsPlayer2(this)).prepare();
	}

	/**
	 * Goes back (or forward) to a position of the page history.
	 */
	final void moveInHistory(boolean forward) {
		if (textDraw == null) {
			return;
		}
		PageHistory history = textDraw.getPageHistory();
		TextPosition position = forward ? history.next() : history.previous();
		if (position != null) {
			textDraw.setOffset(position.getOffset(), position.getIndex(), false, false);
			refreshPageView();
		}
		updateNavButtons();
	}

	/**
	 * Reports a search result: a hit goes to the page it is on (message 102), no hit ends the
	 * search (message 103).
	 */
	final void postSearchResult(long location) {
		if (location >= 0) {
			searchHitCount++;
			Message msg = mainHandler.obtainMessage(102);
			Bundle data = new Bundle();
			data.putLong("location", location);
			data.putInt("index", 0);
			msg.setData(data);
			mainHandler.sendMessage(msg);
		} else {
			mainHandler.sendEmptyMessage(103);
		}
	}

	/**
	 * Shows the waiting state before BackwardSearchThread starts.
	 */
	final void startBackwardSearch() {
		showWaiting(false, 0);
		if (textDraw != null) {
			textDraw.setWaiting(true);
		}
		new BackwardSearchThread(this).start();
	}

	/**
	 * The search button is enabled only with text.
	 */
	final void onSearchInputChanged(boolean hasText) {
		if (searchButton != null) {
			searchButton.setEnabled(hasText);
		}
	}

	/**
	 * Keeps the jump field to a percent from 0 to 100 with at most one decimal.
	 */
	final void checkPercentInput(Editable text) {
		String s = text.toString();
		if (s.length() == 0) {
			return;
		}
		int dot = s.indexOf('.');
		if (dot >= 0 && s.length() - dot > 2) {
			text.delete(dot + 2, s.length());
			return;
		}
		try {
			if (Float.parseFloat(s) > 100f) {
				text.replace(0, text.length(), "100");
			}
		} catch (NumberFormatException e) {
			text.clear();
		}
	}

	/**
	 * The file of a chapter of the online book kept in the chapter cache, or null.
	 */
	final String findCachedChapterPath(int index) {
		Cursor cursor = null;
		try {
			cursor = BookDataManager.getInstance().queryChapter(onlineBookId, index);
			if (cursor != null && cursor.moveToFirst()) {
				String pathAndType = cursor.getString(0);
				if (StoragePath.ChapterPathResolver.isValidPath(pathAndType)) {
					return StoragePath.ChapterPathResolver.extractPath(pathAndType);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Holds the sleep timer while listening pauses.
	 */
	public void setTimerPaused(boolean paused) {
		countdownCancelled = paused;
	}

	/**
	 * A sleep timer is saved but not running.
	 */
	public boolean hasPendingTimer() {
		// True when a timer is saved but countdownEnabled is off.
		return !countdownEnabled && getSavedTimerSetting() > 0;
	}

	/**
	 * Asks for a percent to jump to (0 to 100, one decimal) and goes there.
	 */
	final void showJumpDialog() {
		jumpEditText = new EditText(this);
		jumpEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		jumpEditText.setSingleLine(true);
		jumpEditText.addTextChangedListener(jumpTextWatcher);
		if (textDraw != null) {
			jumpEditText.setText(String.valueOf(Math.round(textDraw.getReadProgress() * 1000) / 10f));
		}
		jumpDialog = new ChangduDialog.AlertDialogBuilder(this)
				.setView(jumpEditText)
				.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClickGuard.hideSoftInput(jumpEditText);
						dialog.dismiss();
						try {
							float percent = Float.parseFloat(jumpEditText.getText().toString());
							jumpToProgress(Math.max(0f, Math.min(100f, percent)) / 100f);
						} catch (NumberFormatException e) {
							Logger.warn(e);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		jumpDialog.show();
	}

	final void startSmartSplitNow() {
		startSmartSplit();
	}

	/**
	 * The smart split is through: the split service is let go.
	 */
	final void onSmartSplitDone() {
		unbindSmartSplit();
	}

	/**
	 * Opens the text file of the book in the background; false when it cannot be read.
	 */
	final boolean prepareReader() {
		// A web chapter without a local path needs no reader.
		if (!TextUtils.isEmpty(webFilePath) && TextUtils.isEmpty(realPath)) {
			return true;
		}
		// A missing or unreadable file fails before any reader is built.
		if (TextUtils.isEmpty(realPath) || !new File(realPath).canRead()) {
			return false;
		}
		if (bookReader == null) {
			try {
				bookReader = new ChapterLoader(realPath);
			} catch (IOException e) {
				Logger.error(e);
				return false;
			}
		}
		return true;
	}
}

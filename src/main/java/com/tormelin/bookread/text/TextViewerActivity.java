package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.catalog.ListItem;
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
import com.tormelin.changdulib.util.StringHelper;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.FontHelper;
import com.tormelin.common.ToolbarAutoHideHelper;
import com.tormelin.common.WindowUtils;
import com.tormelin.common.request.NetRequest;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlayerControl;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.ReadTracker;
import com.tormelin.zone.action.ActionDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {


	/**
	 * A mutable boolean that can be passed by reference and changed by the receiver.
	 */
	class BooleanHolder 
	{
		public boolean value;
		
		BooleanHolder(boolean flag)
		{
			value = flag;
		}
	}

	public static final int MSG_SHOW_PANEL = 110;
	public static final int MSG_HIDE_PANEL = 111;
	
	public static final int REQUEST_CODE_GALLERY = 112;

	public static final int DIALOG_DOWNLOAD = 113;
	
	public static final int REQUEST_CODE_BOOK_SETTING = 115;
	
	public static final int REQUEST_CODE_JUMP = 116;
	
	public static final int MODE_PAGE = 1;
	public static final int MODE_SCROLL = 2;
	public static final int MODE_COVER = 3;
	public static final int MODE_FLIP = 4;
	public static final int MODE_NONE = 5;
	public static final int MODE_SLIDE = 6;
	
	public static final int REQUEST_SETTINGS = 7;
	public static final int REQUEST_NOTE = 8;
	public static final int REQUEST_FONT = 9;
	public static final int REQUEST_BOOKMARK = 10;
	
	public final static int openFlagOne = 1;
	public final static int readModeFlag = 2;
	public final static int openFlagTwo = 2;

	public final static String markBookIdKey = "markBookId";
	
	public static final String CHAPTER_INDEX_EXTRA = "chapterIndex";  
	
	public final static String chapterNameKey = "chapterName";
	
	public final static String filepathKey = "filepath";
	
	public static final String LISTEN_BOOK_KEY = "listen_book";
	
	public static final int CHANGE_MARK_ID = 123321;
	
	public static final int REQUEST_CODE_DOWNLOAD = 1237;
	public static final int REQUEST_CODE_LOGIN = 1238;
	
	private static final int DIALOG_EXIT = 458;
	private static final int DIALOG_DELETE = 460;
	private static final int DIALOG_SAVE = 461;
	private static final int DIALOG_SHARE = 462;
	
	private static final int MSG_SAVE_HISTORY = 5698;
	private static final int MSG_RELOAD = 1236;
	private static final int MSG_TTS_READY = 1798;
	
	private static final int MSG_BASE = 100;
	/**
	 * MSG_CHAPTER_LOADED and MSG_UPDATE_NAV share the value 101, so a handler switching on what
	 * cannot tell them apart.
	 */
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
	
	private static final int DIALOG_OK = 456;
	private static final int DIALOG_CANCEL = 457;
	public static final int DIALOG_LISTEN_ERROR=989;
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
	 * This is static, so it outlives a single activity instance; releaseResources resets it.
	 */
	public static Bundle savedBundle = null;
	
	private static String webBookTimerKey = "web_book_timer";

	public boolean autoScrollRequested;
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
	private TimeBatteryReceiver batteryReceiver;
	boolean needToJumpNext;
	String cachedText;
	private ChangduDialog tipDialog;
	private TextView titleView;
	private TextView subtitleView;
	private View tipView;
	private TextView tipTextView;
	private int currentTextSize;
	private float lastPercent;
	private ToolbarAutoHideHelper bookStatusHelper;
	BrightnessRegulator listenHelper;
	FontHelper autoScroller;
	boolean menuShown;
	PagedView pagedView;
	View pagedContainer;
	Timer timer;
	private String pendingPath;
	private float scrollOffset;

	ChapterLoader bookReader = null;
	TextDraw textDraw = null;
	private RelativeLayout contentLayout = null;
	int savedIndex = 0;
	long chapterLocation = 0;

	/**
	 * volatile because it is read and written across threads.
	 */
	volatile boolean autoScrollStopped = false;

	SeekBar progressBar = null;
	EditText jumpEditText = null;
	TextView pageCountView = null;
	ChangduDialog jumpDialog = null;

	private CategoryDao bookDatabase= BookDataManager.getCategoryDao();
	View bottomMenu = null;
	View flingExitView = null;
	private View blackLayerView = null;
	View bottomPanelView = null;

	private Button searchButton = null;
	
	EditText searchEditText = null;

	private float moveDistance = 0.0f;
	private Animation enterAnimation = null;
	private Animation exitAnimation = null;
	private Animation panelEnterAnimation = null;
	private Animation panelExitAnimation = null;

	File infoFile = null;
	private boolean isFirstLaunch = true;
	private float density = 0.0f;
	private View headHintBar = null;
	private View endHintBar = null;
	private String adjacentFileName = null;

	boolean firstLoad = true;
	boolean isPaused = false;
	String chapterUrl = null;
	
	FileUtil bookInfo = null;
	boolean isDownloading = false;
	int currentPage = 0;
	
	boolean isBookmarked = false;
	boolean isNightMode = false;

	SplitChapterThread splitService;

	private boolean isSearching = false;
	boolean isRestoring = false;
	
	long readStartTime = 0;

	private Bundle pendingExtras = null;

	private Bundle pendingState = null;
	long lastTapTime = 0;
	
	StringBuffer searchResult = null;

	int pageOffsetX = 0;
	int pageOffsetY = 0;
	private int cachedIconHeight = -1;
	
	int chapterPosition = 0;

	private float lastTouchY = -1;
	private int touchSlop = 0;
	private boolean isScrolling = false;
	boolean autoPlayPending = false;

	private long bitmapOperationCount = 0;
	private boolean isDragging = false;

	private LinearLayout.LayoutParams menuItemParams = null;
	
	boolean isListenScreen = false;
	ListenModeController listenController = null;

	public int jumpMode=0;
	
	Boolean isAutoPlay = false;
	
	ArrayList<ListItem> chapterList = null;

	BookmarkStore bookMarks = null;
	ArrayList<BookmarkItem> bookmarkList = null;

	boolean catalogShown = false;

	View endRecommendPanel = null;
	
	PanelItem pendingPanel = null;
	
	long lastSaveTime = 0 ;
	
	/**
	 * These stay -1 until onCreate stores the display width and height.
	 */
	private int pageWidthOffset = -1;
	private int pageHeightOffset = -1;
	
	boolean isAutoPlaybook = false;
	
	boolean chapterChanged = false;
	
	boolean cacheNeedsClear = false;

	HashSet<Integer> visitedChapters = new HashSet<>();
	private ReadTracker readTracker = new ReadTracker();

	public boolean fullscreenOn = false;

	private boolean isFromRabbitMq = false;
	/**
	 * Each listener and handler below is built with this activity, so each one holds a reference
	 * to it.
	 */
	private TimeBatteryReceiver.Listener timeBatteryListener = new PanelTimeListener(this);
	ServiceConnection splitServiceConnection = new SplitServiceConnection(this);
	ReaderCallback readerCallback = new ViewerReaderCallback(this);
	private View.OnClickListener menuClickListener = new MenuClickListener(this);
	private View.OnClickListener backClickListener = new BackClickListener(this);
	Handler loadHandler = new LoadHandler(this);
	DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this);
	Handler uiHandler = new UiHandler(this);
	View.OnClickListener panelClickListener = new PanelClickListener(this);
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
	Handler chapterHandler = new ChapterHandler(this);
	private Handler pageHandler = new PageHandler(this);
	Handler scrollHandler = new ScrollHandler(this);
	Handler bookmarkHandler = new BookmarkHandler(this);
	private Handler downloadHandler = new DownloadHandler(this);
	Handler refreshHandler = new RefreshHandler(this);
	private View.OnTouchListener touchListener = new PanelTouchListener(this);
	Handler panelHandler = new PanelHandler(this);
	private ActionDispatcher.Callback actionCallback = new ActionCallback(this);
	Handler listenHandler = new ListenHandler(this);
	private BrightnessRegulator.Listener loaderListener = new LoaderListener(this);
	private ToolbarAutoHideHelper.Listener batteryListener = new BatteryListener(this);
	private FontHelper.Listener asListener = new AutoScrollListener(this);
	Handler timerHandler = new TimerHandler(this);
	Handler tipHandler = new TipHandler(this);
	PlayerControl playerControl = new ListenPlayerControl(this);
	private PagedView.OnPageListener pageListener = new PageTurnListener(this);
	private View.OnClickListener prevChapterClickListener = new PrevChapterClickListener(this);
	private View.OnClickListener nextChapterClickListener = new NextChapterClickListener(this);
	int countdownSeconds = 0;
	boolean countdownStarted = false;
	private boolean countdownCancelled = false;
	private int countdownElapsed = 0;
	Handler countdownHandler = new CountdownHandler(this);
	
	@Override
	public BaseActivity.ActivityType getActivityType()
	{
		return BaseActivity.ActivityType.text_view;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before setContentView below, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		fullscreenOn = true;
		ApplicationInit.isLogging = true;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		FrameLayout mainLayout;	

		mainLayout = (FrameLayout)FrameLayout.inflate(this, com.fenlevel.swreader.R.layout.textbrowser, null);   

        	// Any running split is cancelled before the split service is started again on the
        	// application context.
        	SmartSplitChapter.cancelSplit();
        	Intent intent = new Intent(this.getApplicationContext(), SmartSplitChapter.class);
        	this.getApplicationContext().startService(intent);
		
		if(savedInstanceState != null){
			pendingExtras = savedInstanceState;
		}
		if(savedBundle != null){
			pendingState = savedBundle;
		}
  
		settings = SettingManager.getInstance();
		screen_set=settings.getScreenSet();
		// A restored listen screen keeps its screen mode; only otherwise is the saved screen
		// setting applied.
		if(savedInstanceState != null && savedInstanceState.getBoolean("isListenScreen",false)){
			isListenScreen = true;
		}else{
			setScreen(screen_set);
		}
		// The text size is the setting level plus 12, e.g. level 4 gives 16.
		currentTextSize = 12+settings.getTextSizeLevel();

		this.setContentView(mainLayout);
		
		findViews();
		mainLayout.setFocusable(true);
		isNeedSkinSwitch = false;
		finishIfSynopsis();
    	super.onCreate(savedInstanceState);
    	chapterUploader = new NetRequest();
    	resources = getResources();
    	if (settings.isPanelCacheEnabled()) {
			PanelCache.clear();
		}
    	
        // The full display size in pixels is passed to TextDraw as the page size.
        pageWidthOffset = getResources().getDisplayMetrics().widthPixels;
        pageHeightOffset = getResources().getDisplayMetrics().heightPixels;
        textDraw = new TextDraw(this, null, this.absolutePath, null, null,getIntent().getExtras().getInt("chapterIndex"), chapterName, getBookFilePath(), pageWidthOffset, pageHeightOffset);
        textDraw.setEmptyView(true);
        contentLayout = (RelativeLayout)findViewById(com.fenlevel.swreader.R.id.textbrowseview);
        attachTextDraw();
        initStatePanel();
        initStateBanner();

        isFromRabbitMq = extras.getBoolean("isFromRabbitMq", false);
        
        String temp = getIntent().getStringExtra("key_primeval_url");
        if((extras.getBoolean("ro", false)) ||
        		(fromSource != null &&
				(fromSource.equals("chapteractivity")
				|| fromSource.equals("online")))) {
            this.chapterIndex = extras.getInt("chapterIndex");
            onlineSubTag = extras.getString("siteID");
            onlineTag = extras.getString("bookID");
            // Without a bookID extra, the book id is taken from the original URL when there is
            // one.
            if (onlineTag == null && !TextUtils.isEmpty(temp)) {
				onlineTag = extractBookId(temp);
			}
            onlineSourceType = extras.getInt("siteFlag");
            BookReadManager rm = BookReadManager.getInstance();
            rm.setOnline(true);
            rm.setBookId(onlineTag);
        }else if(!StringHelper.isEmpty(temp)) {
        	// The history columns are read by position (9 to 12), so this depends on the column
        	// order of the query. The cursor is closed whether or not it had rows.
        	Cursor c = BookDataManager.getHistoryDao().queryByPath(absolutePath);       	
        	if(c != null && c.getCount() > 0) {
        		c.moveToFirst();
        		chapterIndex = c.getInt(9);
        		onlineSubTag=c.getString(10);       		
        		onlineTag=c.getString(11);    
        		if (onlineTag == null && !TextUtils.isEmpty(temp)) {
    				onlineTag = extractBookId(temp);
    			}
        		onlineSourceType=c.getInt(12);   
        		BookReadManager rm = BookReadManager.getInstance();
                rm.setOnline(true);
                rm.setBookId(onlineTag);
        	}
        	if(c != null) {
        		c.close();
        	}
        }
        
        visitedChapters.add(this.chapterIndex);
        
        // Without extra site info, read it from the "info" file next to the book
        if(onlineSubTag==null){
        	// The info file sits beside the book, e.g. "/sdcard/books/a/1.txt" gives
        	// "/sdcard/books/a/info". With no '/' in the path, lastIndexOf gives -1 and the result
        	// is the bare name "info".
        	String infoPath = absolutePath.substring(0, absolutePath.lastIndexOf('/') + 1) + "info";
	    	File infoFile = new File(infoPath);
	    	Book book = Book.load(infoFile);
	    	if (book != null) {
	    		onlineSubTag = book.getSiteId();
	    	}
        }
        
        // This runs after the online and history lookups, so for these two sources the index from
        // the extras wins over the one read from history.
        if(fromSource != null && (fromSource.equals("RARBrowser") || fromSource.equals("history"))) {
        	this.chapterIndex = extras.getInt("chapterIndex");
        }
        // This is synced only after every branch that may rewrite chapterIndex has run.
        this.currentChmIndex = this.chapterIndex;
        
        	if (savedInstanceState == null) {
        		this.autoScrollRequested = getIntent().getBooleanExtra("key_auto_scroll", false);
        	} else {
        		this.autoScrollRequested = savedInstanceState.getBoolean("key_auto_scroll");
        	}
			// && binds tighter than ||, so isAutoScrollDisabled alone is enough to cancel auto
			// scroll. The first half only cancels when the saved bundle says auto scroll was off.
			// Either way the saved bundle is then marked true.
			if (autoScrollRequested && savedBundle != null && !savedBundle.getBoolean("key_auto_scroll", false)
					|| ClickGuard.isAutoScrollDisabled(this)) {
				autoScrollRequested = false;
				if (savedBundle != null) {
					savedBundle.putBoolean("key_auto_scroll", true);
				}
			}

        	// The jump state from the intent is honoured only on a fresh start or when
        	// retainedFlag is false; a restored instance gets 0.
        	if((savedInstanceState == null && savedBundle == null ) || !retainedFlag){
        		jumpMode = getIntent().getIntExtra("key_jump_state", 0);
        	}else{
        		jumpMode = 0;
        	}
        	if (savedBundle != null) {
        		if (!matchesSavedState(savedBundle)) {
					savedBundle = null;
				}
        	}
        	// Any requested jump clears retainedFlag.
        	if (jumpMode != 0) {
        		retainedFlag = false;
			}

        	// A newly synced URL is normalised first. The pending flag is cleared only when the
        	// database reports state 1 for it.
        	if(temp != null && ClickGuard.isUrlSyncPending()) {
        		temp = ClickGuard.normalizeUrl(temp);
        		if(bookDatabase.getState(temp, extractBookId(temp)) == 1) {
        			ClickGuard.setUrlSyncPending(false);
        		}
        	}
		// If any helper fails to build, the error is only logged and the remaining fields stay
		// null. releaseResources and onNewIntentReceived both check for null before use.
		try {
			bookStatusHelper = ToolbarAutoHideHelper.create(this);
			bookStatusHelper.setListener(batteryListener);
			bookStatusHelper.setViews(new View[]{blackLayerView});
			listenHelper = BrightnessRegulator.create(this, rootLayout);
			listenHelper.setListener(loaderListener);
			autoScroller = FontHelper.create(this, rootLayout);
			autoScroller.setListener(asListener);
		} catch (Throwable err) {
			Logger.e(err);
		}
        	// The auto-playbook speed is taken from the intent only on a fresh start, or when auto
        	// play was already retained. A speed of 2 also shows the black layer.
        	if((savedInstanceState == null && savedBundle == null ) || retainedAutoPlay){
        		listenSpeed = getIntent().getIntExtra("key_auto_playbook", 0);
    			if (listenSpeed == 2) {

    				View layoutBlack = findViewById(com.fenlevel.swreader.R.id.layout_black);
    				layoutBlack.setVisibility(View.VISIBLE);
    				
    			}

        	}else{
        		listenSpeed = 0;
        	}
  	        // A nonzero bookshop extra overrides the plain auto-playbook value under the same
  	        // fresh-start or retained rule.
  	        if(getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0 )!=0){
	        	if((savedInstanceState == null && savedBundle == null ) || retainedAutoPlay)	{
	        	listenSpeed = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0 );
	        	}else{
	        		listenSpeed = 0;
	        	}
  	        }        	

        	// Setting retainedAutoPlay lets a recreated instance keep reading the auto-play
        	// extras.
        	if(listenSpeed != 0){
        		retainedAutoPlay = true;
        		isAutoPlaybook = true;
        	}
			
        	// Jumps open without a transition animation.
        	if (jumpMode != 0) {
				overridePendingTransition(0, 0);
			}

        	registerMediaReceiver();
        	
        	ClickGuard.applyWindowFlags(this, 34);

			batteryReceiver = new TimeBatteryReceiver(this);
			batteryReceiver.setListener(timeBatteryListener);

			needToJumpNext = getIntent().getBooleanExtra("need_to_jump_next", false);
			ClickGuard.hideSystemUi(getWindow().getDecorView());
			
			loadLinkInfo();
			WindowUtils.setup(this);
			// The countdown is restored only in layout mode 3, for a book with a URL or a packaged
			// book, when a positive timer was saved.
			if (getLayoutMode() == 3 && (hasBookUrl() || isPackagedBook()) && getSavedTimerSetting() > 0) {
				setCountdownSeconds(getSavedTimerSetting());
			}

    }

	/**
	 * 提取书籍id
	 */
	private void resolveBookId() {
		if (onlineTag == null) {
			String strTmp = getIntent().getStringExtra("key_primeval_url");
			if (!TextUtils.isEmpty(strTmp))
				onlineTag = extractBookId(strTmp);
		}
	}
    
    @Override
	protected void onStart() {
    	super.onStart();
		// The receiver is registered in onStart and unregistered in onStop, so time and battery
		// updates arrive only while the screen is visible.
		if(batteryReceiver != null) {
    		batteryReceiver.register();
    	}
		// fullscreenOn mirrors the visible state and is cleared again in onStop.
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

	final boolean isPanelVisible(){
		if(AppConfig.getInstance().isTextDrawMenu()){
        	return textDraw != null && textDraw.isMenuShowing();
        }else{
        	return bottomPanelView != null && bottomPanelView.getVisibility() == View.VISIBLE;
        }
	}
	
	/**
	 * This is the exact negation of isPanelVisible; a missing view counts as hidden.
	 */
	final boolean isPanelHidden(){
		if (AppConfig.getInstance().isTextDrawMenu()) {
			return textDraw == null || !textDraw.isMenuShowing();
		}else{
			return bottomPanelView == null || bottomPanelView.getVisibility() != View.VISIBLE;
		}
	}

	/**
	 * Tears down the current reading session: drawing view, listen mode, helpers, saved state and
	 * the split service. The static savedBundle is cleared too, so it does not outlive this
	 * session.
	 */
	private void releaseResources() {

		if (textDraw != null) {
			textDraw.release();
			RelativeLayout layout = (RelativeLayout) findViewById(com.fenlevel.swreader.R.id.textbrowseview);
			layout.removeView(textDraw);
			textDraw = null;
		}
		bookReader = null;

		if (listenController != null) {
			listenController.stop(true, false);
			listenController.release();
		}
		this.cancelListenNotification();
		if(autoScroller != null){
			autoScroller.release();
			autoScroller = null;
		}
		if(listenHelper != null){
			listenHelper.release();
			listenHelper = null;
		}
		
		if(bookStatusHelper != null){
			bookStatusHelper.release();
			bookStatusHelper = null;
		}
		// textDraw has already been nulled above, so in text-draw-menu mode this check is always
		// false here and clearDisplayState only runs for a visible bottom panel.
		if(isPanelVisible()){
			this.clearDisplayState();
		}
		savedBundle = null;
		pendingExtras = null;
		pendingState = null;
		pendingPanel = null;

		unbindSmartSplit();
		if(handler != null){
	    	handler.removeMessages(4);
		}
	}
	
	@Override
	public void onNewIntentReceived(Bundle savedInstanceState, Intent intent) {
		
		// The old session is torn down before super handles the new intent. The page view and
		// panels are then rebuilt for the new book.
		releaseResources();
		
		super.onNewIntentReceived(savedInstanceState, intent);
		
		
		isAutoPlay = false;

        textDraw = new TextDraw(this, null, this.absolutePath, null, null,getIntent().getExtras().getInt("chapterIndex"), chapterName, getBookFilePath(), pageWidthOffset, pageHeightOffset);
        textDraw.setEmptyView(true);
        
        attachTextDraw();
		initStatePanel();
        initStateBanner();
        
        // Parsed as ro || (fromSource != null && (chapteractivity || online)), which is the same
        // test as in onCreate.
        if (extras.getBoolean("ro", false)
				|| (fromSource != null) && (fromSource.equals("chapteractivity") ||
				fromSource.equals("online"))) {
        	this.chapterIndex = extras.getInt("chapterIndex");
            onlineSubTag = extras.getString("siteID");
            onlineTag = extras.getString("bookID");
            resolveBookId();
            onlineSourceType = extras.getInt("siteFlag");
        }
        
		registerConfigListener();
		
		if (onlineSubTag == null) {
			String infoPath = absolutePath.substring(0,
					absolutePath.lastIndexOf('/') + 1)
					+ "info";
			File infoFile = new File(infoPath);
			Book book = Book.load(infoFile);
			if (book != null) {
				onlineSubTag = book.getSiteId();
			}
		}

		if (fromSource != null
				&& (fromSource.equals("RARBrowser") || fromSource
						.equals("history"))) {
			this.chapterIndex = extras.getInt("chapterIndex");
		}

		this.currentChmIndex = this.chapterIndex;
		
		visitedChapters.add(this.chapterIndex);
		
		// Drop the saved state when it belongs to another file or chapter
		if(savedBundle != null){
			String olderPath = savedBundle.getString("statePath");
			// A bundle with no stored index reads as -100, so it is dropped unless the current
			// chapter index is itself -100.
			int olderChapterIndex = savedBundle.getInt("stateChapterIndex", -100);
			String olderChapterName = savedBundle.getString("stateChapterName");
			// The state is kept only if the path, chapter name and index all match. An empty saved
			// path or name skips that comparison, but the index is always compared.
			if((!TextUtils.isEmpty(olderPath) && 
					!olderPath.equals(
							getIntent().getStringExtra("absolutePath")) )
				|| (!TextUtils.isEmpty(olderChapterName) &&
						!olderChapterName.equals(chapterName)) || 
						olderChapterIndex!=this.chapterIndex){
				savedBundle =null;
			}
		}
		jumpMode = this.getIntent().getIntExtra("key_jump_state", 0);
		try {
			if (bookStatusHelper == null) {
				bookStatusHelper = ToolbarAutoHideHelper.create(this);
				bookStatusHelper.setListener(batteryListener);
				bookStatusHelper.setViews(new View[]{blackLayerView});
			}
			if (listenHelper == null) {
				listenHelper = BrightnessRegulator.create(this, rootLayout);
				listenHelper.setListener(loaderListener);
			}
			if (autoScroller == null) {
				autoScroller = FontHelper.create(this, rootLayout);
				autoScroller.setListener(asListener);
			}
		} catch (Throwable err) {
			Logger.e(err);
		}

		if (savedInstanceState == null) {
			this.autoScrollRequested = getIntent().getBooleanExtra("key_auto_scroll", false);
		} else {
			this.autoScrollRequested = savedInstanceState.getBoolean("key_auto_scroll");
		}

    	// Unlike onCreate, retainedAutoPlay is not consulted here, and isAutoPlaybook is reset to
    	// false when the speed is 0.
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
    	
        refreshLayoutState(false);

		registerConfigListener();

		loadLinkInfo();

		// Reading progress is synced only when the chapter has not changed.
		if(!chapterChanged) {
			this.syncReadingProgress();
		}
	}

	public void onFileChanged(String absolutePathString,
			int chapterIndex) {
		webSourcePath = absolutePathString;
		// With no path given, the path of the intent's data URI is used instead.
		if ((webSourcePath == null) && (getIntent().getData() != null)) {
			webSourcePath = getIntent().getData().getPath();
			absolutePathString = webSourcePath;
		}
		// The suffix is lowercased, e.g. "/a/b.TXT" gives ".txt". A path with no '.' keeps the
		// previous suffix.
		int extensionIndex = absolutePathString.lastIndexOf('.');
		fileSuffix = (extensionIndex >= 0) ? absolutePathString
				.toLowerCase().substring(extensionIndex)
				: this.fileSuffix;
		handler.sendEmptyMessage(5);

		if (textDraw != null) {
			textDraw.reload();
		}
	}

	/**
	 * The return message is shown once, then blanked in the intent so it does not show again.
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
	
	/**
	 * Returns null until both the page view and the state panel exist. Position mode 0 uses the
	 * start of the shown page, mode 1 its end, and any other mode the page start index with the
	 * stored chapterLocation and savedIndex.
	 */
	@Override
	protected ViewerActivity.ReadPosition getReadPosition() {
		if(textDraw == null || statePanel == null)
			return null;
		
		ViewerActivity.ReadPosition position;
		
		switch (settings.getPositionMode()) {
		case 0:
			position = new ViewerActivity.ReadPosition(textDraw.getStartIndex(), textDraw.getStartLocation(), statePanel.getPercent(), textDraw.getStartOffset());
			break;
		case 1:
			position = new ViewerActivity.ReadPosition(textDraw.getEndIndex(), textDraw.getEndLocation(), statePanel.getPercent(), textDraw.getEndOffset());
			break;
		default:
			position = new ViewerActivity.ReadPosition(textDraw.getStartIndex(), chapterLocation, statePanel.getPercent(), savedIndex);
			break;
		}
		
		return position;
	}
	
	/**
	 * Falls back to the state panel title when chapterName is empty. Only ".txt" and ".zip" are
	 * stripped, case-insensitively: "Ch1.TXT" gives "Ch1", while "Ch1.epub" is kept. The result is
	 * trimmed before formatting.
	 */
	private String getChapterTitle() {
		String str = chapterName;
		if (TextUtils.isEmpty(str)) {
			str = statePanel.getTitle();
		}
		return ClickGuard.formatTitle((((str.lastIndexOf('.') != -1) && ((str.toLowerCase().endsWith(".txt")) || (str.toLowerCase().endsWith(".zip"))) ) ? str.substring(0, str.lastIndexOf('.')) : str).trim());
	}
   
}

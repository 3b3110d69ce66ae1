/*
 * Shows the book files and folders of a library directory, together with books from the reading
 * history, imported paths and active downloads, either as a paged grid in a ViewPager or as a list
 * that loads in batches. refreshBooks rebuilds mBooks, the ordered list that both views read: each
 * grid cell maps its page, row and column to an index in mBooks, while the list copies entries
 * into mVisibleBooks a batch at a time. Folder navigation, search and edit mode change shared
 * flags (mIsLibraryRoot, mSearchMode, mEditMode, mListMode) and then rescan and redraw through
 * refreshBooks, showPage or reloadBooks. In edit mode the chosen files collect in mSelectedFiles
 * and feed the delete, move, rename and detail actions, which go through dialogs, a ShelfEditPanel
 * and background tasks. Download state comes from the download DAO, and a bound download service
 * pauses, starts or cancels items.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.StatEvents;
import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.bookshelf.synopsis.SynopsisUtil;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.browser.sort.FileComparator;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ClickListenerWrapper;
import com.tormelin.common.CommonMenu;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.common.view.BookShelfListLayout;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.view.PageCallback;
import com.tormelin.common.widget.CircleFlowIndicator;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.favorite.FavoriteManager;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.home.Changdu;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PowerCheckBuilder;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.power.SavePower;
import com.tormelin.shelfcache.BookDao;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.BookRecordDao;
import com.tormelin.shelfcache.FavoriteDao;
import com.tormelin.shelfcache.HistoryDao;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.file.FileListing;
import com.tormelin.sensor.AccelerometerController;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.AdScheduler;
import com.tormelin.zone.ZoneLoader;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.push.PushChapterStore;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Most listeners and handlers below are created once as fields that hold this activity and are
 * shared by every page and the list. The grid size fields, mBooks and the mode flags are the state
 * they all read, and methods that change a flag follow it with a rescan or a redraw.
 */
public class BookShelfActivity extends BaseActivity {
	private static final int CODE_5 = 5;
	private static final int CODE_6 = 6;
	private static final int CODE_7 = 7;
	private static final int CODE_8 = 8;
	private static final int CODE_9 = 9;
	private static final int CODE_10 = 10;
	/**
	 * Dialog id passed to showDialog by showSortDialog. onCreateDialog builds the sort dialog for
	 * it, onPrepareDialog re-initialises it on every show, and closeSortPanel dismisses it.
	 */
	static final int SORT_DIALOG_ID = 3100;
	private static final int CODE_0 = 0;
	public static final long DEFAULT_DELAY_MS = 800L;
	/**
	 * Number of mBooks entries scanned into the list on a fresh resetList, used when there is no
	 * count to restore.
	 */
	private static final int INITIAL_LOAD_COUNT = 10;
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	private static final int PAGE_SIZE_CODE = 3;
	private static final long CLICK_INTERVAL_MS = 2000L;
	/**
	 * Key for ClickGuard.lock, which goToParentFolder, deleteFileAndRefresh and onShelfResume call
	 * with 3000 ms.
	 */
	private static final int SHELF_STAT_ID = 9001193;
	/**
	 * Operation codes read by handleOperation: OP_RENAME, OP_CREATE_FOLDER, OP_DELETE and
	 * OP_SHORTCUT each select one branch there, and any other value does nothing in that method.
	 */
	private static final int OP_RENAME = 0;
	private static final int OP_CREATE_FOLDER = 1;
	private static final int OP_DELETE = 2;
	private static final int OP_SHORTCUT = 3;
	private static final int OP_MOVE = 4;
	/**
	 * Static, so the low-storage check in onShelfResume runs once per process. onDestroy clears it
	 * so the next instance checks again.
	 */
	private static boolean sAvailabilityHintShown = false;
	public static boolean sShelfFlag = false;
	Activity mActivity;
	private BookShelfTableLayout mCurrentTable;
	FileBrowserHelper mFileHelper;
	/**
	 * Rows per page and cells per row of the grid, so their product is the number of books on one
	 * page (3 rows of 4 give 12). Both stay 0 until initLayoutMetrics runs, which is why several
	 * methods call it first when either is 0. The ShelfLayoutMetrics constructor also writes
	 * mRowsPerPage itself.
	 */
	private int mRowsPerPage;
	private int mItemsPerRow;
	ShelfLayoutMetrics mLayoutMetrics;
	File mCurrentFolder;
	BookDao mBookDao;
	HistoryDao mHistoryDao;
	private AsyncTask<Integer, Integer, Boolean> mPendingTask;
	private LinearLayout mSyncPanel;
	private PopupWindow mPopupWindow;
	private boolean mFirstRunPending;
	int[] mTitleBarLocation;
	ImageView mAddButton;
	private int mSavedSortType;
	private int mSavedSortOrder;
	private PermissionChecker mPermissionChecker;
	private RelativeLayout mEmptyView;
	private Button mGotoLocalButton;
	private Button mGotoNewBookButton;
	private BookShelfAddMenu mAddMenu;
	BookShelfListLayout mListLayout;
	/**
	 * Number of mBooks entries already scanned into the list. Skipped entries (downloads and the
	 * add cell) count too, so it can be larger than mVisibleBooks.size().
	 */
	int mListLoadedCount;
	/**
	 * File waiting for the single-file delete dialog. createDeleteDialog casts it to File, so it
	 * must be set before that dialog is built.
	 */
	Object mPendingFile;
	ShelfPagerAdapter mPagerAdapter;
	private boolean mDownloadServiceBound;
	private DownloadServiceConnection mDownloadCallback;
	ViewPager mViewPager;
	View mListContainer;
	private FavoriteDao mFavoriteDao;
	CircleFlowIndicator mPageIndicator;
	private ShelfFileFilter mFileFilter;
	/**
	 * Page that createPage opens scrolled to the search distance instead of the resting scroll
	 * distance; -1 means no page.
	 */
	int mLastScrollPage;
	boolean mSearchPanelShown;
	private View mSearchBar;
	BookListAdapter mListAdapter;
	ListView mListView;
	TextView mLabelView;
	/**
	 * Index into mVisibleBooks of the entry that handleOperation acts on.
	 */
	int mSelectedPosition;
	View mListHeader;
	/**
	 * Sentinel that getItemIndex returns when a cell has no usable BookShelfItem tag.
	 */
	private final int noIndex = -1;
	/**
	 * The ordered model behind both views: at the library root the download entries come first,
	 * and BookShelfAddMenu may append an add cell. Grid positions and BookShelfItem positions are
	 * indexes into it.
	 */
	ArrayList<File> mBooks = new ArrayList<File>();
	/**
	 * Entries the list mode shows so far. In list search mode, index 0 is a null placeholder that
	 * the adapter draws as the result-count row.
	 */
	ArrayList<File> mVisibleBooks = new ArrayList<File>();
	boolean mEditMode = false;
	BookHistoryStore mBookRepository = BookDataManager.getHistoryStore();
	int mCurrentPage = 0;
	/**
	 * Download rows read by addDownloadBooks at the library root. isDownloading, findDownload,
	 * bindDownloadState and the list adapter match them to files by case-insensitive path;
	 * toggleDownload finds them by key.
	 */
	ArrayList<DownloadData> mDownloads = null;
	/**
	 * True while the current folder is the shelf root. It decides which top buttons show, whether
	 * downloads and history books are merged in, and whether going up lands on
	 * StoragePath.getLibraryRoot().
	 */
	boolean mIsLibraryRoot = true;
	/**
	 * The book, history-store, history and favorite DAOs, passed as one list to
	 * BookFileHelper.moveFile on rename and move.
	 */
	List<Object> mDataSources = new ArrayList<Object>();
	/**
	 * Index of mPendingFile in mBooks, or -1 from indexOf when it is not there.
	 */
	int mPendingPosition = 0;
	IDownloadService mDownloadBinder = null;
	private Animation mFadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
	private TaskRunner mCoverLoader = null;
	String mSearchKeyword = null;
	boolean mSearchTouched = false;
	boolean mSearchMode = false;
	boolean mListMode = false;
	private boolean mHideCompleteButton = false;
	ZoneLoader mZoneLoader = null;
	/**
	 * Badge counts keyed by file path or by display name. loadReadProgressMap clears it and fills
	 * it first, then loadUpdateCounts adds to it, so an update count replaces a progress value
	 * under the same key. updateHintTip shows the value, capped as "99+".
	 */
	private HashMap<String, Integer> mReadCounts = new HashMap<String, Integer>();
	/**
	 * When non-empty, a root-level folder with this path (compared ignoring case) is left out of
	 * the shelf and of the move targets.
	 */
	private String mHiddenFolderPath = null;
	BookShelfDragController mDragHelper = null;
	ShelfEditPanel mActionPanel = null;
	/**
	 * Download progress by download key. applyCachedProgress copies it into mDownloads once and
	 * then replaces it with a new empty map. onDestroy nulls it, and users check for null.
	 */
	HashMap<String, Integer> mDownloadProgressCache = new HashMap<String, Integer>();
	private String[] mBookTypes = null;
	/**
	 * Set after a rename; exitEditMode then rescans and redraws the current page once and clears
	 * it.
	 */
	private boolean mNeedsRefresh = false;
	private boolean mHasNewMessage = false;
	/**
	 * Number of list entries to load again on the next resetList. onResume sets it, and
	 * appendVisibleBooks sets it back to 0 after each batch.
	 */
	int mRestoreCount = 0;
	private Handler mInitHandler = new ActionHandler(this);
	private View.OnClickListener mUserCenterClickListener = new CompleteButtonListener(this);
	Button mCompleteButton = null;
	Button mEditButton = null;
	CommonMenu mShelfMenu = null;
	private View.OnClickListener mDoneClickListener = new DoneButtonListener(this);
	private View.OnClickListener mAddClickListener = new MenuClickListener(this);
	private View.OnClickListener mSortClickListener = new OpenDialogListener(this);
	private View.OnClickListener mLocalFileClickListener = new OpenFileBrowserListener(this);
	private View.OnClickListener mWifiClickListener = new OpenFileTransferListener(this);
	View.OnClickListener mSwitchModeClickListener = new SearchToggleListener(this);
	private View.OnClickListener mShelfClickListener = new MenuClickListener(this);
	Handler mFolderHandler = new FolderHandler(this);
	Handler mRefreshHandler = new BookShelfHandler(this);
	DownloadListener mDownloadListener = new BookShelfDownloadCallback(this);
	private DialogInterface.OnClickListener mOperationCancelListener = new DismissDialogClickListener(this);
	ChangduDialog mOperationDialog = null;
	Handler mSearchHandler = new SearchMessageHandler(this);
	Handler mCoverHandler = new ImageLoadHandler(this);
	private View.OnClickListener mCoverClickListener = new ItemClickListener2(this);
	private LinearLayout.LayoutParams mItemLayoutParams = null;
	private TableLayout.LayoutParams mRowLayoutParams = null;
	private ShelfEditPanel.EditPanelListener mSelectionPanelCallback = new BookShelfCallbacks(this);
	private BookShelfDragController.ShelfCallback mDragCallback = new ShelfDragCallback(this);
	private BookShelfTableLayout.OnEditViewHideListener mLayoutCallback = new EditViewHideListener(this);
	private BookShelfTableLayout.ScrollCallback mShowTopListener = new ShelfScrollCallback(this);
	/**
	 * State of the delete-resource checkbox. Both delete dialogs set it to false whenever they add
	 * the checkbox row, so its starting true only holds when no row was shown.
	 */
	boolean mDeleteResourceChecked = true;
	TextView mDeleteResourceCheckbox = null;
	private View.OnClickListener mDeleteHintClickListener = new CheckboxClickListener2(this);
	private View.OnClickListener mListModeClickListener = new ListModeClickListener(this);
	private View.OnTouchListener mListModeTouchListener = new ShelfTouchListener(this);
	/**
	 * While true, dispatchTouchEvent hands every event straight to the views, bypassing the drag
	 * controller. moveSelected sets it before it shows the folder panel.
	 */
	boolean mTouchLocked = false;
	private final BroadcastReceiver mMediaReceiver = new MediaMountReceiver(this);
	/**
	 * Files chosen in edit mode. Delete, move, detail and select-all read it, and exitEditMode
	 * clears it.
	 */
	List<File> mSelectedFiles = new ArrayList<File>();
	boolean mHideHintTip = false;
	private View.OnClickListener mEditClickListener = new EditModeClickListener(this);
	private View.OnClickListener mSelectAllClickListener = new FirstActionClickListener(this);
	private View.OnClickListener mDeleteClickListener = new SecondActionClickListener(this);
	private View.OnClickListener mMoveClickListener = new MoveClickListener(this);
	private View.OnClickListener mDetailClickListener = new DetailClickListener(this);

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.bookshelf;
	}

	/**
	 * The page adapter and the cover loader are shut down before super.onDestroy. Setting
	 * mCoverLoader to null makes loadCover skip any later thumbnail requests.
	 */
	@Override
	protected void onDestroy() {
		if (mPagerAdapter != null) {
			mPagerAdapter.onPageDestroy();
		}
		if (mCoverLoader != null) {
			mCoverLoader.cancelTasks();
			mCoverLoader = null;
		}

		super.onDestroy();

		// Removes the notification posted under id 1236 and detaches the session callback from
		// this activity.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1236);
		SessionManager.setCallback((SessionCallback) null);
		// finish may already have unregistered the receiver.
		try {
			unregisterReceiver(mMediaReceiver);
		} catch (IllegalArgumentException e) {
			Logger.e(e);
		}

		// Stops the download manager service through the shared ServiceBinder once the shelf is
		// gone.
		ServiceBinder.getInstance().stopService(getApplicationContext(),
				DownloadManagerService.class, true);
		// Cleared so that a later shelf instance runs its storage check again.
		sAvailabilityHintShown = false;
		try {
			// 清理两天前的临时文件
			FileListing.deleteOlderThan(new File(StoragePath.getPath("/temp/")), 172800000L);
		} catch (IOException e) {
			Logger.e(e);
		}

		// The progress cache is nulled; applyCachedProgress checks it for null before use.
		if (mDownloadProgressCache != null) {
			mDownloadProgressCache.clear();
			mDownloadProgressCache = null;
		}

		FavoriteManager.getInstance().save();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the shelf with no transition.
		overridePendingTransition(0, 0);
		// 退出时保存当前显示模式
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		settings.edit().putBoolean("isListMode", mListMode).commit();
		// Besides saving the mode, finishing stops the ad scheduler and clears the shelf manager's
		// special states, so nothing from this shelf outlives it.
		AdScheduler.stop();

		resetPreferences();
		unregistScreenChangeReceiver();
		// onDestroy also unregisters this receiver; whichever call runs second gets an exception,
		// which is logged here.
		try {
			unregisterReceiver(mMediaReceiver);
		} catch (Throwable e) {
			Logger.e(e);
		}

		BookshelfManager.clearSpecialStates();
	}

	/**
	 * The folder path goes into the bundle, but onCreate reads only whether a bundle exists and
	 * takes the folder from getInitialFolder.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("systemSet", SavePower.getInstance());
		outState.putString("currentFoldPath", mCurrentFolder.getAbsolutePath());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Page counts are ceilings of books per page, taken before and after the metrics are rebuilt.
	 * With 25 books, going from 12 to 16 per page changes 3 pages into 2, so the pager moves to
	 * page index 1 and never rests past the last page. The pager is moved only when the count
	 * shrinks.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int lastCount = mRowsPerPage * mItemsPerRow;
		int lastPageCount;
		if (lastCount > 0) {
			lastPageCount = mBooks.size() / lastCount
					+ (mBooks.size() % lastCount > 0 ? 1 : 0);
		} else {
			lastPageCount = 0;
		}
		initLayoutMetrics();
		int curCount = mRowsPerPage * mItemsPerRow;
		int curPageCount = 0;
		if (curCount > 0 && mBooks != null) {
			curPageCount = mBooks.size() / curCount
					+ (mBooks.size() % curCount > 0 ? 1 : 0);
		}
		if (curPageCount > 0 && curPageCount < lastPageCount) {
			mViewPager.setCurrentItem(curPageCount - 1);
		}
	}

	/**
	 * While a cell is being dragged in edit mode every key is swallowed. Other exceptions are
	 * logged and the key falls through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (mEditMode && !mDragHelper.isNotDragging()) {
				return true;
			}
			// Back is handled in order: an open menu is hidden without consuming the key, an open
			// edit panel is hidden, and then the branch below runs only when the search panel is
			// shown in full.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mShelfMenu != null && mShelfMenu.isShowing()) {
					mShelfMenu.hide(mActivity, mAddButton, true);
				}
				if (mActionPanel != null && mActionPanel.isEditPanelShowing()) {
					mActionPanel.hideEditPanel(true);
					return true;
				}
				// Inside that branch: edit mode is left first; otherwise search mode is left and
				// the shelf reloads (message 1); a subfolder goes to its parent; the popup is
				// closed; inside the Changdu activity group false lets the parent handle Back;
				// otherwise the shelf finishes.
				if (mSearchPanelShown && !isSearchCollapsed()) {
					if (mSearchMode) {
						if (mEditMode) {
							exitEditMode();
							return true;
						}
						mSearchMode = false;
						updateSyncPanel();
						mSearchKeyword = "";
						mRefreshHandler.sendEmptyMessage(1);
						return true;
					}
					if (!mIsLibraryRoot) {
						goToParentFolder();
						return true;
					}
					if (mEditMode) {
						exitEditMode();
						return true;
					}
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						return true;
					}
					if (isInChangduActivityGroup()) {
						return false;
					}
					finish();
					return false;
				}
				// With the search bar collapsed or hidden, Back only restores the bar, drops the
				// keyboard and moves focus to the hidden button, and it consumes the key.
				mSearchTouched = false;
				ClickGuard.hideSoftInput(this);
				restoreSearchBar();
				requestHiddenFocus();
				return true;
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 转到上一级目录
	 */
	final void goToParentFolder() {
		// Locks repeated clicks for 3000 ms, clears search focus and leaves edit mode before the
		// folder changes. When the parent is either storage root, the shelf returns to the library
		// root rather than to the bare storage root.
		ClickGuard.lock(SHELF_STAT_ID, 3000);
		resetSearchState();
		exitEditMode();

		String path = mCurrentFolder.getParent();
		if (!TextUtils.isEmpty(path)
				&& (path.equalsIgnoreCase(StoragePath.getStorageRoot()) || path
						.equalsIgnoreCase(StoragePath.getSecondStorageRoot()))) {
			mIsLibraryRoot = true;
			updateSyncPanel();
		}
		String leftFolderName = mCurrentFolder.getName();
		if (mIsLibraryRoot) {
			mCurrentFolder = new File(StoragePath.getLibraryRoot());
		} else {
			mCurrentFolder = new File(mCurrentFolder.getParent());
		}

		mCurrentPage = 0;
		refreshBooks();

		// After the rescan, the pager shows the page that holds the folder just left. With 12
		// books per page, a folder at index 13 gives page 13 / 12 = 1. If no entry matches, the
		// current page is kept.
		int targetPage = mViewPager.getCurrentItem();

		if (!TextUtils.isEmpty(leftFolderName) && mBooks != null) {
			for (int i = 0; i < mBooks.size(); i++) {
				if (leftFolderName.equalsIgnoreCase(mBooks.get(i).getName())) {
					targetPage = i / (mItemsPerRow * mRowsPerPage);
					break;
				}
			}
		}

		showPage(targetPage);
	}

	/**
	 * Moves to the parent the same way goToParentFolder does, then deletes the given file. When
	 * the new current folder is not the library root and has no children left, it deletes that
	 * folder too by calling itself, so empty folders are removed up the tree. It ends by leaving
	 * and re-entering edit mode so the selection icons are rebuilt for the new listing.
	 */
	final void deleteFileAndRefresh(File file) {
		ClickGuard.lock(SHELF_STAT_ID, 3000);
		resetSearchState();

		String path = mCurrentFolder.getParent();
		if (!TextUtils.isEmpty(path)
				&& (path.equalsIgnoreCase(StoragePath.getStorageRoot()) || path
						.equalsIgnoreCase(StoragePath.getSecondStorageRoot()))) {
			mIsLibraryRoot = true;
			updateSyncPanel();
		}
		String leftFolderName = mCurrentFolder.getName();
		if (mIsLibraryRoot) {
			mCurrentFolder = new File(StoragePath.getLibraryRoot());
		} else {
			mCurrentFolder = new File(mCurrentFolder.getParent());
		}
		mCurrentPage = 0;

		try {
			file.delete();
		} catch (Exception e) {
			file.deleteOnExit();
		}

		// 父目录已空时一并删除
		if (!StoragePath.getLibraryRoot().equals(mCurrentFolder.getAbsolutePath())
				&& mCurrentFolder.listFiles().length == 0) {
			deleteFileAndRefresh(mCurrentFolder);
		}

		refreshBooks();

		mViewPager.getCurrentItem();

		if (!TextUtils.isEmpty(leftFolderName) && mBooks != null) {
			for (int i = 0; i < mBooks.size(); i++) {
				if (leftFolderName.equalsIgnoreCase(mBooks.get(i).getName())) {
					int targetPage = i / (mItemsPerRow * mRowsPerPage);
					break;
				}
			}
		}

		exitEditMode();

		enterEditMode(false);
		initTopButtons();
	}

	/**
	 * The theme is set before super.onCreate and setContentView. The list header is inflated here
	 * because initListView attaches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shelf_layout);
		mListHeader = View.inflate(mContext, R.layout.book_shelf_list_head, null);

		disableFlingExit();

		initTitleBarListener();

		ClickGuard.initWindow(getWindow());

		FavoriteManager.getInstance().save();
		SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Unless the shelf was opened from the browser, the activity stack is reset to hold only
		// this shelf. onPause sets isFromBrowser back to false.
		if (!setting.getBoolean("isFromBrowser", false)) {
			ActivityStack.getInstance().clear();
			ActivityStack.getInstance().push(this); // the shelf stays: download events check isShelfInStack
		}

		mActivity = this;

		initListView();

		// On the first start of a new app version the cache is marked invalid, both stored copies
		// of the cached home page are deleted, needDefaultBook is set, the version is saved, and
		// mFirstRunPending makes checkShelfUpdate rescan.
		if (!StringUtil.isCurrentVersion(getString(R.string.version))) {
			SettingManager.getInstance().setCacheValid(false);
			ChapterPath chapterPath = StoragePath.getCachePaths("/temp/home.htm", 0L);
			if (chapterPath.existsPrimary()) {
				new File(chapterPath.getPrimary()).delete();
			}
			if (chapterPath.existsSecondary()) {
				new File(chapterPath.getSecondary()).delete();
			}

			if (!setting.getBoolean("needDefaultBook", false)) {
				setting.edit().putBoolean("needDefaultBook", true).commit();
			}

			StringUtil.saveVersion(this, getString(R.string.version));

			mFirstRunPending = true;
		}

		// 初始化文件目录
		mCurrentFolder = getInitialFolder(setting);

		// A restored instance whose folder is not the library root starts in subfolder state;
		// every other start counts as root. refreshBooks later recomputes the flag from the path.
		if (savedInstanceState != null
				&& !mCurrentFolder.getAbsolutePath().equalsIgnoreCase(StoragePath.getLibraryRoot())) {
			mIsLibraryRoot = false;
		} else {
			mIsLibraryRoot = true;
		}

		mListMode = setting.getBoolean("isListMode", false);

		mPageIndicator = (CircleFlowIndicator) findViewById(R.id.shelf_viewflowindic);
		mPageIndicator.setPosition(0);

		if (mCoverLoader == null) {
			mCoverLoader = new TaskRunner();
		}

		try {
			BookshelfManager.loadAll();
			mFileHelper = FileBrowserHelper.create(mActivity);
			mBookDao = BookDataManager.getBookDao();
			BookshelfManager.setListener(mBookDao);
			mHistoryDao = BookDataManager.getHistoryDao();
			mFavoriteDao = BookDataManager.getFavoriteDao();
			// Message 0 to mInitHandler goes on the main queue, so its handling runs after
			// onCreate returns. The DAOs collected below are the set later handed to
			// BookFileHelper.moveFile.
			mInitHandler.sendEmptyMessage(0);

			mDataSources.add(mBookDao);
			mDataSources.add(mBookRepository);
			mDataSources.add(mHistoryDao);
			mDataSources.add(mFavoriteDao);
		} catch (Exception e) {
			Logger.print(e);
		}

		registerMediaReceiver();
		// The menu takes three parallel arrays (labels, icons and listeners in the same order).
		// Item 0 is the mode toggle, which switchToListMode later replaces.
		mShelfMenu = new CommonMenu(
				this,
				new int[] {
						mListMode ? R.string.menu_shelf_mode
								: R.string.menu_list_mode,
						R.string.menu_lib_shelf_manger,
						R.string.menu_lib_shelf_sort, R.string.localfile,
						R.string.menu_wifi, R.string.about },
				new int[] {
						mListMode ? R.drawable.switch_mode_selector_shelf
								: R.drawable.switch_mode_selector_list,
						R.drawable.edit_selector_shelf,
						R.drawable.sort_selector_shelf,
						R.drawable.search_selector_shelf,
						R.drawable.wifi_selector_shelf, R.drawable.shelf_menu_about_selector },
				new View.OnClickListener[] { mSwitchModeClickListener,
						mEditClickListener, mSortClickListener,
						mLocalFileClickListener, mWifiClickListener, new OpenAboutListener(this) });
	}

	/**
	 * Snapshot of the sort settings taken on every resume; isSortSettingsChanged compares the live
	 * settings with it.
	 */
	final void saveSortSettings() {
		mSavedSortType = SettingManager.getInstance().getSortType();
		mSavedSortOrder = SettingManager.getInstance().getSortOrder();
	}

	final boolean isSortSettingsChanged() {
		return mSavedSortType != SettingManager.getInstance().getSortType()
				|| mSavedSortOrder != SettingManager.getInstance().getSortOrder();
	}

	private void initTitleBarListener() {
		mTitleBarLocation = new int[2];

		View titleBar = findViewById(R.id.shelf_titlebar);

		if (titleBar != null) {
			titleBar.getViewTreeObserver().addOnGlobalLayoutListener(
					new LayoutListener(this, titleBar));
		}
	}

	/**
	 * True when the title bar's top edge on screen is lower than the y value location[1]. A null
	 * or short array gives false.
	 */
	final boolean isTitleBarBelow(int[] location) {
		boolean result = false;
		if (location != null && location.length >= 2) {
			View titleBar = findViewById(R.id.shelf_titlebar);
			if (titleBar != null) {
				int[] titleLocation = new int[2];
				titleBar.getLocationOnScreen(titleLocation);

				if (titleLocation != null && titleLocation.length >= 2) {
					result = titleLocation[1] > location[1];
				}
			}
		}
		return result;
	}

	/**
	 * Media mount and removal broadcasts carry file: data URIs, so without the "file" scheme the
	 * filter would match none of them. Failures are logged instead of thrown.
	 */
	private void registerMediaReceiver() {
		try {
			IntentFilter mediaActionFilter = new IntentFilter(
					"android.intent.action.MEDIA_MOUNTED");
			mediaActionFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
			mediaActionFilter.addAction("android.intent.action.MEDIA_REMOVED");
			mediaActionFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
			mediaActionFilter.addDataScheme("file");
			registerReceiver(mMediaReceiver, mediaActionFilter);
		} catch (Throwable e) {
			Logger.e(e);
		}
	}

	/**
	 * A remembered last folder is used only when the library root is the primary shelf directory
	 * and that folder still exists; in every other case the library root is used.
	 */
	private File getInitialFolder(SharedPreferences preferences) {
		if (preferences == null) {
			preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}
		String folderPath = StoragePath.getLibraryRoot();
		if (folderPath.equals(StoragePath.ROOT + StoragePath.getShelfDir())) {
			String preferencePath = preferences.getString("last_BookShelfPath", null);
			if (preferencePath != null && new File(preferencePath).exists()) {
				folderPath = preferencePath;
			}
		}
		return new File(folderPath);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Slide-in animation when the running shelf gets a new intent.
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
	}

	/**
	 * 根据书籍更新需要刷新书架
	 */
	private void checkShelfUpdate() {
		// If the shelf manager's item-init value is 2, it is set to 1 and no rescan happens.
		// Otherwise, on a first run or a default item init, the rescan level is 1 for a default
		// init and StringUtil.getUpdateLevel() otherwise, and a level of 0 skips the rescan.
		// mFirstRunPending is always cleared.
		int level = 1;
		if (BookshelfManager.getItemInit() == 2) {
			BookshelfManager.setItemInit(1);
		} else if (mFirstRunPending || BookshelfManager.isDefaultItemInit()) {
			int updateLevel = StringUtil.getUpdateLevel();
			if (!BookshelfManager.isDefaultItemInit()) {
				level = updateLevel;
			}
			if (level != 0) {
				BookshelfManager.rescan(level);
			}
		}
		mFirstRunPending = false;
	}

	/**
	 * 设置ViewPager和翻页圆点
	 */
	private void initPageIndicator() {
		// The adapter's notifyDataSetChanged also calls this, so the page listener and indicator
		// listener are set again and the indicator visibility is re-evaluated after every data
		// change.
		if (mPageIndicator != null) {
			mViewPager.setOnPageChangeListener(new ViewPagerChangeListener(this));
			mPageIndicator.setGetViewFlowListener(new FlowListener(this));
			updateIndicatorVisibility();
		}
	}

	private void refreshParentFocus() {
		// Getting the parent and casting it to Changdu can fail when the shelf runs outside it;
		// the exception is only printed.
		try {
			((Changdu) getParent()).refreshFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkSession() {
		// The session is refreshed only when the layout has the panel frame and a user is logged
		// in.
		if (findViewById(R.id.shelf_panel_framelayout) != null
				&& SessionManager.isLoggedIn()) {
			SessionManager.refreshSession(null);
		}
	}

	private void initZoneLoader() {
		// The zone loader is created and loaded only once per activity. Pending pushed chapters
		// are cleared when it is first created.
		if (mZoneLoader == null) {
			mZoneLoader = new ZoneLoader();
			mZoneLoader.load(null, new ZoneLoadCallback(this));
			if (PushChapterStore.hasPending()) {
				PushChapterStore.clear();
			}
		}
	}

	/**
	 * 读取书籍更新数
	 */
	protected void loadUpdateCounts() {
		// Adds update counts to mReadCounts (column 0 key, column 5 count) without clearing them,
		// so loadReadCounts must run loadReadProgressMap first. The cursor is closed in finally,
		// even when the query failed.
		Cursor cursor = null;
		try {
			cursor = BookDataManager.getBookRecordDao().queryUpdates();
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						mReadCounts.put(cursor.getString(0), cursor.getInt(5));
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BookDataManager.getBookRecordDao().close(cursor);
		}
	}

	/**
	 * 初始化标题栏右侧的添加、完成、编辑按钮
	 */
	final void initTopButtons() {
		// The add, complete and edit buttons are created once into panel_btn_sync and then only
		// toggled. Root outside edit shows add; root in edit shows complete; a subfolder outside
		// edit shows edit; a subfolder in edit shows complete.
		mSyncPanel = (LinearLayout) findViewById(R.id.panel_btn_sync);
		if (mAddButton == null) {
			mAddButton = new ImageView(this);
			if (Changdu.isFullScreenStyle()) {
				mAddButton.setImageResource(R.drawable.add_mz);
			} else {
				mAddButton.setImageResource(R.drawable.add_xx);
			}
			mAddButton.setScaleType(ImageView.ScaleType.CENTER);
			mSyncPanel.addView(mAddButton, new LinearLayout.LayoutParams(-2, -2));
			SkinManager.getInstance().applySkin(mAddButton, 24, false);
			mAddButton.setOnClickListener(mAddClickListener);
		}
		if (mCompleteButton == null) {
			mCompleteButton = new Button(this);
			mCompleteButton.setTextColor(getResources().getColor(R.color.white));
			mCompleteButton.setText(R.string.pad_text_complete);
			mCompleteButton.setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
			mCompleteButton.requestLayout();
			mSyncPanel.addView(mCompleteButton, new LinearLayout.LayoutParams(-2, -2));
			mCompleteButton.setOnClickListener(mDoneClickListener);
		}
		if (mEditButton == null) {
			mEditButton = new Button(this);
			mEditButton.setTextColor(getResources().getColor(R.color.white));
			mEditButton.setText(R.string.book_edit);
			mEditButton.setBackgroundResource(R.drawable.shelf_topbutton_blue_selector);
			mEditButton.requestLayout();
			mSyncPanel.addView(mEditButton, new LinearLayout.LayoutParams(-2, -2));
			mEditButton.setOnClickListener(mEditClickListener);
		}
		mCompleteButton.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		mAddButton.setVisibility(mIsLibraryRoot && !mEditMode ? View.VISIBLE : View.GONE);
		mEditButton.setVisibility(mIsLibraryRoot || mEditMode ? View.GONE : View.VISIBLE);
	}

	public void scrollToSearch() {
		// A page view is a BookShelfTableLayout whose grandparent is its ScrollView. The scroll
		// reveals the search bar, and message 10 follows after 400 ms, once the smooth scroll has
		// time to run.
		View view = mPagerAdapter.getCurrentPageView();
		if (view != null && view instanceof BookShelfTableLayout) {
			((ScrollView) view.getParent().getParent()).smoothScrollTo(0,
					mLayoutMetrics.getSearchDistance());
			mSearchHandler.sendMessageDelayed(mSearchHandler.obtainMessage(10), 400L);
		}
	}

	public void scrollToTop() {
		View view = mPagerAdapter.getCurrentPageView();
		if (view != null && view instanceof BookShelfTableLayout) {
			((ScrollView) view.getParent().getParent()).smoothScrollTo(0,
					mLayoutMetrics.getScrollDistance());
		}
	}

	private void initUpLevelButton() {
		Button button = (Button) findViewById(R.id.btn_uplevel);
		if (button != null) {
			button.setOnClickListener(new UpLevelClickListener(this));
		}
	}

	/**
	 * 设置过滤器
	 */
	private void initFileFilter() {
		// The filter is built once from three string arrays: shelf filter, included folders and
		// list files.
		if (mFileFilter == null) {
			String[] shelfFilter = getResources().getStringArray(R.array.bookShelfFilter);
			String[] includeFileName = getResources().getStringArray(
					R.array.bookShelfIncludeFolder);
			String[] bookShelfFolder = getResources().getStringArray(R.array.list_file);
			mFileFilter = new ShelfFileFilter(shelfFilter, includeFileName, bookShelfFolder);
		}
	}

	/**
	 * 显示标题
	 */
	private void updateTitle() {
		// The title shows the search-results label in search mode, the app name at the root, and
		// otherwise the current folder's name.
		if (findViewById(R.id.label_top) != null) {
			if (mSearchMode) {
				((TextView) findViewById(R.id.label_top))
						.setText(R.string.fileSearchResults_label_searchResult);
			} else if (mIsLibraryRoot) {
				((TextView) findViewById(R.id.label_top)).setText(R.string.app_name);
			} else {
				((TextView) findViewById(R.id.label_top)).setText(mCurrentFolder.getName());
			}
		}
	}

	/**
	 * The sync/button panel is hidden only in search mode.
	 */
	final void updateSyncPanel() {
		if (mSyncPanel != null && mSearchMode) {
			mSyncPanel.setVisibility(View.GONE);
		} else {
			mSyncPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scans up to amount more mBooks entries, starting at mListLoadedCount. Downloads and the add
	 * cell are skipped but still counted, so fewer than amount may be added. With 10 already
	 * loaded, amount 10 and a download at index 12, indexes 10 to 19 are scanned, 9 entries are
	 * added and the count becomes 20. When every entry is scanned the list layout is told loading
	 * is finished.
	 */
	final void appendVisibleBooks(int amount) {
		int endIndex = mListLoadedCount + amount;
		int i = mListLoadedCount;
		while (i < endIndex && i < mBooks.size()) {
			if (!isDownloading(mBooks.get(i)) && !mAddMenu.isAddCellAt(mBooks, i)) {
				mVisibleBooks.add(mBooks.get(i));
				mListLoadedCount++;
			} else {
				mListLoadedCount++;
			}
			i++;
		}

		if (mListLoadedCount == mBooks.size()) {
			mListLayout.onLoadFinished();
		}
		mRestoreCount = 0;
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds every non-download, non-add-cell entry without clearing first. toggleSelectAll calls it
	 * only when nothing is selected.
	 */
	private void selectAllVisible() {
		for (int i = 0; i < mBooks.size(); i++) {
			if (!isDownloading(mBooks.get(i)) && !mAddMenu.isAddCellAt(mBooks, i)) {
				mSelectedFiles.add(mBooks.get(i));
			}
		}
	}

	/**
	 * Clears the map and fills it with column 1 as key and column 8 as value from every book
	 * record. It returns true when the query and the loop finish and false after a logged
	 * exception; the cursor is closed either way.
	 */
	private boolean loadReadProgressMap(HashMap<String, Integer> map) {
		Cursor cursor = null;
		BookRecordDao recordDao = null;
		try {
			recordDao = BookDataManager.getBookRecordDao();
			cursor = recordDao.queryAll();
			map.clear();
			if (cursor != null) {
				int size = cursor.getCount();
				if (size > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						map.put(cursor.getString(1), cursor.getInt(8));
						cursor.moveToNext();
					}
				}
			}
			return true;
		} catch (Exception e) {
			Logger.print(e);
		} finally {
			recordDao.close(cursor);
		}
		return false;
	}

	public void requestTouchUnlock() {
		// Message 4 asks the refresh handler to act; requestTouchUnlock only posts it.
		mRefreshHandler.sendEmptyMessage(4);
	}

	private PermissionChecker createPermissionChecker() {
		PowerCheckBuilder builder = new PowerCheckBuilder(this);
		builder.setLevel(PermissionLevel.NECESSARY);
		return builder.build();
	}

	/**
	 * The checker is created on first use with NECESSARY level. While permission is not granted,
	 * the stat start and resume events are sent on each call.
	 */
	public synchronized void checkPermission() {
		if (mPermissionChecker == null) {
			mPermissionChecker = createPermissionChecker();
		}
		if (!mPermissionChecker.isGranted()) {
			StatEvents.onStart(mActivity);
			StatEvents.onResume(mActivity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In list mode outside search, the number of entries scanned so far is kept so that the
		// next resetList loads that many again instead of the first batch.
		if (mListMode && !mSearchMode) {
			// 恢复列表已加载的条数
			mRestoreCount = mVisibleBooks == null ? 0 : mListLoadedCount;
		}
		onShelfResume();
	}

	private void onShelfResume() {
		// Runs the shelf's resume steps in order: the parent tab is told the shelf is shown,
		// permission and click lock come first, the sort settings are snapshotted, and the
		// download service is bound with a lazily created callback. The bound flag decides whether
		// onPause unbinds.
		Activity parent = getParent();
		if (parent != null && parent instanceof Changdu) {
			((Changdu) parent).onShelfShown();
		}
		checkPermission();

		ClickGuard.lock(SHELF_STAT_ID, 3000);

		if (mDownloadCallback == null) {
			mDownloadCallback = new DownloadCallbackImpl(this);
		}

		saveSortSettings();

		if (mPagerAdapter != null) {
			mPagerAdapter.onPageResume();
		}

		mDownloadServiceBound = ServiceBinder.getInstance().bindService(getApplicationContext(),
				DownloadManagerService.class, null, mDownloadCallback, 1, true);

		// Storage is checked against 1024 only on the first resume since the flag was last
		// cleared. Message 7 is posted after 300 ms so it runs after the resume work above.
		if (!sAvailabilityHintShown) {
			ClickGuard.checkStorage(1024L, R.string.availale_not_enough_shelf);
		}
		sAvailabilityHintShown = true;

		requestHiddenFocus();

		mRefreshHandler.sendEmptyMessageDelayed(7, 300L);
	}

	@Override
	public void onSkinChanged(boolean restartActivityForTheme) {
		findViewById(R.id.shelf_complete_button).setBackgroundResource(
				mHasNewMessage ? R.drawable.shelf_menu_msg_count_selector
						: R.drawable.shelf_menu_blue_selector);

		SkinManager.getInstance().applySkin(mAddButton, 24, false);
		super.onSkinChanged(restartActivityForTheme);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FavoriteManager.getInstance().save();

		SharedPreferences prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isFromBrowser", false).commit();

		StatEvents.onPause(this);

		if (mDownloadServiceBound) {
			ServiceBinder.getInstance().unbindService(getApplicationContext(),
					DownloadManagerService.class, mDownloadCallback,
					!BookDataManager.getDownloadDao().hasDownloading());
		}

		if (mPendingTask != null) {
			mPendingTask.cancel(true);
			mPendingTask = null;
		}

		if (mPagerAdapter != null) {
			mPagerAdapter.onPagePause();
		}
	}

	final void resetEditViews() {
		mLayoutCallback.hideEditViewIfVisible();
	}

	/**
	 * 重新扫描当前目录并刷新书架
	 */
	final void refreshBooks() {
		// Rebuilds mBooks for mCurrentFolder and refreshes the title, empty view, buttons and
		// list; pages are redrawn by the callers (showPage, refreshCurrentPage, refreshAllPages).
		// The cover loader is created or resumed first because binding cells queues thumbnail
		// tasks.
		if (mCoverLoader == null) {
			mCoverLoader = new TaskRunner();
		}
		mCoverLoader.resumeTasks();

		// Root status is recomputed from the path, ignoring case, against both the primary and the
		// secondary shelf directory.
		mIsLibraryRoot = mCurrentFolder.getAbsolutePath().equalsIgnoreCase(
				StoragePath.ROOT + StoragePath.getShelfDir())
				|| mCurrentFolder.getAbsolutePath().equalsIgnoreCase(
						StoragePath.SECOND_ROOT + StoragePath.getSecondShelfDir());

		updateTitle();

		File dir = mCurrentFolder;
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<File> dirs = new ArrayList<File>();
		if (mIsLibraryRoot) {
			File[] arr = dir.listFiles();
			if (arr != null && arr.length > 0) {
				ShelfFileFilter.FilterResult visible = ShelfFileFilter.FilterResult.NoNeed;
				for (int i = 0; i < arr.length; i++) {
					visible = mFileFilter.check(arr[i]);
					if (visible == ShelfFileFilter.FilterResult.NeedDisplay) {
						if (arr[i].isFile()) {
							files.add(arr[i]);
						} else if (TextUtils.isEmpty(mHiddenFolderPath)
								|| !mHiddenFolderPath.equalsIgnoreCase(arr[i].getAbsolutePath())) {
							dirs.add(arr[i]);
						}
					} else if (visible == ShelfFileFilter.FilterResult.NoDisplayButInclude) {
						// A NoDisplayButInclude entry is not shown itself. Its children found by
						// listFilesByName(entry, ".", true) are flattened into this level, except
						// those the filter marks NoNeed.
						File[] subFiles = mFileHelper.listFilesByName(arr[i], ".", true);
						for (int j = 0; j < subFiles.length; j++) {
							// 其中程序自己的文件夹（过滤列表中的，如在线书的散列目录）不显示
							if (mFileFilter.check(subFiles[j]) == ShelfFileFilter.FilterResult.NoNeed) {
								continue;
							}
							if (subFiles[j].isFile()) {
								files.add(subFiles[j]);
							} else {
								dirs.add(subFiles[j]);
							}
						}
					}
				}
			}
			// At the root, history and imported books are added wherever they lie; files already
			// listed are not added twice.
			addHistoryBooks(files);
		} else {
			// A subfolder removed since it was opened sends the shelf to its parent.
			// goToParentFolder runs refreshBooks again, so this call stops here.
			if (!dir.exists()) {
				goToParentFolder();
				return;
			}
			File[] arr = FileListing.listFiles(dir, new ShelfFileFilter2(this), false);
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].isFile()) {
						files.add(arr[i]);
					} else {
						dirs.add(arr[i]);
					}
				}
			}
		}
		// Records new-item state for the listing before the current folder is removed from the
		// shelf manager's entries.
		saveItemStates(files, dirs, BookshelfManager.scheduleCheck(dir.getAbsolutePath(), false));

		BookshelfManager.removeFile(dir);

		// When internal-lib-first is on, files whose name before the first dot equals the app name
		// are pulled out before sorting and put back at the front afterwards, so the sort never
		// moves them.
		ArrayList<File> internalLib = new ArrayList<File>();
		if (AppConfig.getInstance().isInternalLibFirst()) {
			internalLib = extractInternalLibs(files);
		}

		BookFileHelper.sortFiles(dir.getAbsolutePath(), files, dirs);

		if (AppConfig.getInstance().isInternalLibFirst()) {
			insertInternalLibs(files, internalLib);
		}

		BookFileHelper.sortFolders(dirs, files);

		// Downloads are merged only at the root and go in front of everything sorted above.
		if (mIsLibraryRoot) {
			addDownloadBooks(files);
		}

		// The old list is cleared and replaced, not reused: files becomes mBooks, and the pager
		// adapter reads mBooks afresh.
		if (mBooks != null) {
			mBooks.clear();
			mBooks = null;
		}
		mBooks = files;
		if (mAddMenu == null) {
			mAddMenu = new BookShelfAddMenu(this);
		}

		// The add cell goes in after the downloads, so it is part of mBooks when the emptiness
		// check below runs.
		mAddMenu.appendAddCell(mBooks, mIsLibraryRoot, mSearchMode);

		if (mBooks != null && mBooks.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}

		hideWaiting();

		updateButtons();
		resetList();
	}

	/**
	 * 列出可作为移动目标的目录
	 */
	private ArrayList<File> listTargetFolders() {
		// Same scan as refreshBooks, but it keeps only folders as move targets, leaves mBooks
		// untouched, and removes selected folders so a folder is not offered as a target for
		// itself. It returns null after navigating up when the current folder no longer exists.
		if (mCoverLoader == null) {
			mCoverLoader = new TaskRunner();
		}
		mCoverLoader.resumeTasks();

		mIsLibraryRoot = mCurrentFolder.getAbsolutePath().equalsIgnoreCase(
				StoragePath.ROOT + StoragePath.getShelfDir())
				|| mCurrentFolder.getAbsolutePath().equalsIgnoreCase(
						StoragePath.SECOND_ROOT + StoragePath.getSecondShelfDir());
		updateTitle();
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<File> dirs = new ArrayList<File>();

		if (mIsLibraryRoot) {
			File[] arr = mCurrentFolder.listFiles();
			if (arr != null && arr.length > 0) {
				ShelfFileFilter.FilterResult visible = ShelfFileFilter.FilterResult.NoNeed;
				for (int i = 0; i < arr.length; i++) {
					visible = mFileFilter.check(arr[i]);
					if (visible == ShelfFileFilter.FilterResult.NeedDisplay) {
						if (arr[i].isFile()) {
							files.add(arr[i]);
						} else if (TextUtils.isEmpty(mHiddenFolderPath)
								|| !mHiddenFolderPath.equalsIgnoreCase(arr[i].getAbsolutePath())) {
							dirs.add(arr[i]);
						}
					} else if (visible == ShelfFileFilter.FilterResult.NoDisplayButInclude) {
						File[] subFiles = mFileHelper.listFilesByName(arr[i], ".", true);
						for (int j = 0; j < subFiles.length; j++) {
							// 其中程序自己的文件夹（过滤列表中的，如在线书的散列目录）不显示
							if (mFileFilter.check(subFiles[j]) == ShelfFileFilter.FilterResult.NoNeed) {
								continue;
							}
							if (subFiles[j].isFile()) {
								files.add(subFiles[j]);
							} else {
								dirs.add(subFiles[j]);
							}
						}
					}
				}
			}
			addHistoryBooks(files);
		} else {
			if (!mCurrentFolder.exists()) {
				goToParentFolder();
				return null;
			}
			File[] arr = FileListing.listFiles(mCurrentFolder, new ShelfFileFilter2(this), false);
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].isFile()) {
						files.add(arr[i]);
					} else {
						dirs.add(arr[i]);
					}
				}
			}
		}

		for (int i = 0; i < mSelectedFiles.size(); i++) {
			if (dirs.contains(mSelectedFiles.get(i))) {
				dirs.remove(mSelectedFiles.get(i));
			}
		}
		return dirs;
	}

	/**
	 * 保存条目状态；非首次打开该目录时只保存新扫描到的内容
	 */
	private void saveItemStates(ArrayList<File> files, ArrayList<File> dirs, boolean scheduled) {
		// When scheduled is false, only paths not yet cached are kept, taking folders as well as
		// files. When scheduled is true, all files but no folders are used. Each kept path gets
		// one NEW item with the same timestamp. For files [a, b] with a cached, dirs [d] and
		// scheduled false, items are b and d.
		if (files != null) {
			if (!scheduled) {
				ArrayList<File> newFiles = new ArrayList<File>();
				int size = files.size();
				for (int j = 0; j < size; j++) {
					if (!BookshelfManager.isCached(files.get(j).getAbsolutePath())) {
						newFiles.add(files.get(j));
					}
				}
				int dirCount = dirs.size();
				for (int k = 0; k < dirCount; k++) {
					if (!BookshelfManager.isCached(dirs.get(k).getAbsolutePath())) {
						newFiles.add(dirs.get(k));
					}
				}
				files = newFiles;
			}
			int size = files.size();

			long modified = System.currentTimeMillis();
			ArrayList<BookshelfManager.BookItem> items = new ArrayList<BookshelfManager.BookItem>();
			for (int j = 0; j < size; j++) {
				String path = files.get(j).getAbsolutePath();
				if (scheduled || !BookshelfManager.isCached(path)) {
					items.add(BookshelfManager.createItem(path, modified,
							BookshelfManager.ItemState.NEW));
				}
			}

			BookshelfManager.saveItems(items);

			for (BookshelfManager.BookItem item : items) {
				BookshelfManager.setState(item.path, item.state);
			}
		}
	}

	/**
	 * 加入数据库中记录的本地书籍
	 */
	private void addHistoryBooks(ArrayList<File> files) {
		// Reads the reading history. Column 14 holds the source marker checked below and column 0
		// the local path. Only existing files are added, and File.equals (path equality) prevents
		// duplicates.
		BookHistoryStore bookRepository = BookDataManager.getHistoryStore();
		Cursor cursor = null;
		try {
			cursor = bookRepository.queryHistory();

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					String primevalUrl = cursor.getString(14);
					// Rows whose column 14 starts with "db_web_book_" have no local file, and rows of
					// books read or listened to online hold a chapter file (the book shows by its link): both are
					// skipped. The cursor must still advance.
					if (!TextUtils.isEmpty(primevalUrl) && (primevalUrl.startsWith("db_web_book_") || primevalUrl.startsWith("ndaction:readonline") || primevalUrl.startsWith("ndaction:listenonline"))) {
						cursor.moveToNext();
						continue;
					}
					String filepath = cursor.getString(0);
					if (!TextUtils.isEmpty(filepath)) {
						File file = new File(filepath);
						if (file != null && file.exists() && !files.contains(file)) {
							files.add(file);
						}
					}
					cursor.moveToNext();
				}
			}
			// Books imported from the file browser show too, wherever they lie.
			for (String path : bookRepository.getImportedPaths()) {
				File file = new File(path);
				// Imported paths go through the same ShelfFileFilter2 check used for subfolder
				// listings.
				if (file.exists() && !files.contains(file) && new ShelfFileFilter2(this).accept(file)) {
					files.add(file);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			bookRepository.closeCursor(cursor);
		}
	}

	/**
	 * 添加正在下载的书籍
	 */
	private void addDownloadBooks(List<File> files) {
		// Each download is inserted at the next front position, so downloads lead the list in DAO
		// order: files [x, y] with downloads d1, d2 become [d1, d2, x, y]. Null rows are skipped
		// without using a position. Rows in error are set to paused and written back before they
		// are listed.
		if (files != null) {
			mDownloads = BookDataManager.getDownloadDao().getDownloads();
			if (mDownloads != null) {
				int index = 0;
				for (int i = 0; i < mDownloads.size(); i++) {
					DownloadData dld = mDownloads.get(i);

					// 出错的下载重置为暂停
					if (dld != null && dld.getState() == DownloadManagerService.STATE_ERROR) {
						dld.setState(DownloadManagerService.STATE_PAUSED);
						BookDataManager.getDownloadDao().update(dld);
					}

					if (dld == null) {
						continue;
					}
					File file = new File(dld.getFilePath());
					if (file != null) {
						index++;
						files.add(index - 1, file);
					}
				}
			}

			applyCachedProgress();
		}
	}

	/**
	 * 根据暂存数据更新下载进度
	 */
	private void applyCachedProgress() {
		// Cached progress values are copied onto the matching download rows by key. The cache is
		// then emptied and replaced, so each value is applied once.
		if (mDownloadProgressCache != null && !mDownloadProgressCache.isEmpty()) {
			if (mDownloads != null && !mDownloads.isEmpty()) {
				for (int i = 0; i < mDownloads.size(); i++) {
					DownloadData dld = mDownloads.get(i);
					if (dld != null && !TextUtils.isEmpty(dld.getKey())
							&& mDownloadProgressCache.containsKey(dld.getKey())) {
						dld.setProgress(mDownloadProgressCache.get(dld.getKey()).intValue());
					}
				}
			}

			mDownloadProgressCache.clear();
			mDownloadProgressCache = new HashMap<String, Integer>();
		}
	}

	public boolean isShelfInStack() {
		return ActivityStack.getInstance().find(new BookShelfActivityFilter2()) != null;
	}

	/**
	 * 查询一个Key在书架中的位置。
	 */
	final int findPositionOfKey(String key) {
		// Walks the built pages in order and counts cells until one's BookShelfItem title (the
		// download key set by bindBookView) equals key. It returns -1 as soon as a page is not
		// instantiated or a cell lies past the end of mBooks, so only keys on a contiguous run of
		// built pages from page 0 are found.
		int totalIndex = 0;
		for (int i = 0; i < mPagerAdapter.getPageCount(); i++) {
			BookShelfTableLayout panel = (BookShelfTableLayout) mPagerAdapter.getPageView(i);
			if (panel == null) {
				return -1;
			}
			for (int row = 0; row < panel.getChildCount(); row++) {
				LinearLayout rowLayout = (LinearLayout) panel.getChildAt(row);
				for (int col = 0; col < rowLayout.getChildCount(); col++) {
					if (getPageStart(i) + mItemsPerRow * row + col >= mBooks.size()) {
						return -1;
					}
					BookShelfItem item = (BookShelfItem) rowLayout.getChildAt(col)
							.findViewById(R.id.shelf_cover).getTag();
					if (item.getTitle().equals(key)) {
						return totalIndex;
					}
					totalIndex++;
				}
			}
		}
		return -1;
	}

	final boolean restoreSearchBar() {
		return showSearchBar(mSearchBar, false);
	}

	final boolean isSearchCollapsed() {
		// Collapsed means the search button is visible, which collapseSearchBar sets and
		// showSearchBar undoes.
		return mSearchBar != null
				&& mSearchBar.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the sort panel and hides the search button. The keyword is kept only while in search
	 * mode or after the search field was touched; otherwise it is reset to "". With isSaveBar, the
	 * bar is remembered for restoreSearchBar and collapseSearchBar.
	 */
	final boolean showSearchBar(View bar, boolean isSaveBar) {
		if (isSaveBar) {
			mSearchBar = bar;
		}
		boolean showed = false;

		if (bar != null) {
			bar.findViewById(R.id.panel_list_sort).setVisibility(View.VISIBLE);
			bar.findViewById(R.id.btn_search).setVisibility(View.GONE);

			// 未在搜索中时清空搜索内容
			if (!mSearchMode && !mSearchTouched) {
				mSearchKeyword = "";
				((EditText) bar.findViewById(R.id.search_text)).setText(mSearchKeyword);
			} else {
				((EditText) bar.findViewById(R.id.search_text)).setText(mSearchKeyword);
			}
			mSearchPanelShown = true;
			showed = true;
		}
		return showed;
	}

	final boolean collapseSearchBar(View bar) {
		boolean result = false;
		mSearchBar = bar;
		if (bar != null && mSearchPanelShown) {
			bar.findViewById(R.id.panel_list_sort).setVisibility(View.GONE);
			bar.findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			mSearchPanelShown = false;
			result = true;
		}
		return result;
	}

	/**
	 * 点击封面事件
	 */
	public void onCoverClick(View view, int index) {
		// Ignored in edit mode. With the shelf menu open, a tap only closes the menu.
		if (!mEditMode) {
			if (mShelfMenu.isShowing()) {
				mShelfMenu.hide(mActivity, mAddButton, true);
			} else {
				resetSearchState();
				Object item = view.getTag();
				if (item instanceof BookShelfItem) {
					BookShelfItem bsItem = (BookShelfItem) item;
					// The cell's BookShelfItem position plus index gives the mBooks index used to
					// open a folder. A non-empty title marks a download, so the tap toggles that
					// download instead of opening anything.
					int realIndex = bsItem.getPosition() + index;
					File file = new File(bsItem.getPath());
					if (bsItem.hasTitle()) {
						toggleDownload(bsItem.getTitle());
					} else if (file != null && ClickGuard.isClickable(file.hashCode(), 2000)) {
						if (file.isDirectory()) {
							openFolder(realIndex);
						} else if (!mEditMode) {
							if (!file.exists()) {
								file = new File(file.getAbsolutePath());
							}

							if (SynopsisUtil.hasSynopsis(file)) {
								Intent intent = new Intent(this, SynopsisActivity.class);
								intent.putExtra("internal_bookpath", file.getAbsolutePath());
								intent.putExtra("ndlfile",
										BookFormatUtil.getBookInfo(file.getAbsolutePath()));
								mActivity.startActivityForResult(intent, 100858687);
							} else {
								// 开始阅读
								mFileHelper.openFileWithDelete(file, true);
							}
							// After opening, an update count stored under the book's display name
							// is cleared. When the DAO confirms it, the name and its count are
							// dropped so the badge disappears on the next redraw.
							BookRecordDao bookRecordDao = BookDataManager.getBookRecordDao();
							try {
								String cacheName = BookshelfManager.getDisplayName(file
										.getAbsolutePath());
								if (!TextUtils.isEmpty(cacheName) && bookRecordDao.clearUpdate(cacheName)) {
									BookshelfManager.removeDisplayName(file.getAbsolutePath());
									mReadCounts.remove(cacheName);
								}
							} catch (Exception e) {
								Logger.e(e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 处理删除、创建文件夹、快捷方式与重命名操作
	 */
	final void handleOperation(int type) {
		// All branches except create-folder read mVisibleBooks at mSelectedPosition, so that index
		// must be valid first.
		if (type == OP_DELETE) {
			File file = mVisibleBooks.get(mSelectedPosition);
			if (file != null) {
				// File and position are kept for the delete dialog's listeners, which remove the
				// entry from mBooks.
				mPendingFile = file;
				mPendingPosition = mBooks.indexOf(file);
				createDeleteDialog().show();
			}
		} else if (type == OP_CREATE_FOLDER) {
			createFolderDialog().show();
		} else if (type == OP_SHORTCUT) {
			File file = mVisibleBooks.get(mSelectedPosition);
			if (file != null) {
				BookFileHelper.createShortcut(mActivity, file);
			} else {
				Toast.makeText(mActivity, "创建失败！", Toast.LENGTH_SHORT).show();
			}
		} else if (type == OP_RENAME) {
			String itemName = mVisibleBooks.get(mSelectedPosition).getName();

			// Files ending in .ndl or .ndb (in any case) cannot be renamed; a hint is shown
			// instead.
			if (itemName.toLowerCase().endsWith(".ndl")
					|| itemName.toLowerCase().endsWith(".ndb")) {
				Toast.makeText(mActivity, R.string.hint_rename_bookonline, Toast.LENGTH_LONG).show();
				return;
			}
			Dialog dialog = createRenameDialog();
			dialog.show();
			if (mSelectedPosition >= 0 && mSelectedPosition < mVisibleBooks.size()) {
				// The field shows the name without its last extension unless the entry is a folder
				// or has no dot ("a.b.txt" shows "a.b"). The cursor is put at the end of the text.
				String fileName = mCurrentFolder + "/" + itemName;
				String showName;
				if (new File(fileName).isDirectory()
						|| mVisibleBooks.get(mSelectedPosition).isDirectory()
						|| itemName.lastIndexOf(".") < 0) {
					showName = itemName;
				} else {
					showName = itemName.substring(0, itemName.lastIndexOf("."));
				}
				EditText textView = (EditText) dialog.findViewById(R.id.newfilename);

				textView.setText(showName);
				Selection.setSelection(textView.getText(), textView.getText().length());
			} else {
				dialog.dismiss();
				Toast.makeText(mActivity, R.string.operation_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 创建文件夹
	 */
	private Dialog createFolderDialog() {
		LinearLayout textEntryView = (LinearLayout) View.inflate(mActivity,
				R.layout.createfolderview, null);

		EditText textView = (EditText) textEntryView.findViewById(R.id.newfoldername);
		// Names are capped at 255 characters when the app config asks for input length limits.
		if (AppConfig.getInstance().isLimitInputLength()) {
			textView.addTextChangedListener(new MaxLengthWatcher(textView, 255));
		}
		return new ChangduDialog.AlertDialogBuilder(mActivity)
				.setTitle(R.string.createfolderlabel)
				.setView(textEntryView)
				.setPositiveButton(R.string.common_btn_confirm,
						new CreateFolderListener(this, textView))
				.setNegativeButton(R.string.cancel, new HideKeyboardListener(this, textView))
				.create();
	}

	/**
	 * 重命名
	 */
	private Dialog createRenameDialog() {
		LinearLayout textEntryView = (LinearLayout) View.inflate(mActivity,
				R.layout.filerenameview, null);

		EditText textView = (EditText) textEntryView.findViewById(R.id.newfilename);
		if (AppConfig.getInstance().isLimitInputLength()) {
			textView.addTextChangedListener(new MaxLengthWatcher(textView, 255));
		}
		SkinManager.getInstance().applyEditTextSkin(textView, false);
		return new ChangduDialog.AlertDialogBuilder(mActivity)
				.setTitle(R.string.filerenamelabel)
				.setView(textEntryView)
				.setPositiveButton(R.string.common_btn_confirm, new RenameListener(this, textView))
				.setNegativeButton(R.string.cancel, new CancelDialogListener(this, textView))
				.create();
	}

	void showOperationDialog(int items, int position) {
		// The dialog is kept in mOperationDialog so its listeners can reach it. The dismiss
		// listener is attached after show.
		mOperationDialog = new ChangduDialog.AlertDialogBuilder(mActivity)
				.setTitle(R.string.fileoperationtitle)
				.setItems(items, new SortChoiceListener(this, position))
				.setNegativeButton(R.string.cancel, mOperationCancelListener).create();

		mOperationDialog.show();
		mOperationDialog.setOnDismissListener(new DialogDismissListener(this));
	}

	public void initListView() {
		// The list header is added before the adapter is set, and the adapter is created only
		// once.
		mListContainer = findViewById(R.id.shelf_list);
		mListLayout = (BookShelfListLayout) findViewById(R.id.rg_lv);
		mListLayout.addHeader(mListHeader);
		mListLayout.setDivider(null);
		mListLayout.setDividerHeight(0);

		if (mListAdapter == null) {
			mListAdapter = new BookListAdapter();
		}

		mListLayout.setAdapter(mListAdapter);
		mListLayout.setOnItemLongClickListener(new ItemLongClickListener(this));
		mListLayout.setOnRefreshListListener(new ListLayoutListener(this));
		mListLayout.setOnItemClickListener(new ItemClickListener(this));
	}

	public void resetList() {
		// The layout's load state and mVisibleBooks are reset. In list search mode a null entry is
		// added first as the count row.
		mListLayout.onLoadReset();
		mVisibleBooks.clear();
		for (int i = 0; i < mVisibleBooks.size(); i++) {
			mVisibleBooks.remove(i);
		}
		if (mListMode && mSearchMode) {
			// 搜索结果计数占位
			mVisibleBooks.add(null);
			mListHeader.findViewById(R.id.search_text).clearFocus();
			showSearchBar(mListHeader, true);
		} else if ((mListMode && !mSearchMode) || mIsLibraryRoot) {
			showSearchBar(mListHeader, true);
		}
		mListLoadedCount = 0;
		// A restore count larger than mBooks is cut down to its size: 30 saved entries with 20
		// books load 20. Without a restore count, the first 10 load.
		if (mRestoreCount > mBooks.size()) {
			mRestoreCount = mBooks.size();
			appendVisibleBooks(mRestoreCount);
		} else if (mRestoreCount > 0) {
			appendVisibleBooks(mRestoreCount);
		} else {
			appendVisibleBooks(INITIAL_LOAD_COUNT);
		}
	}

	final void requestHiddenFocus() {
		// Focus goes to the hidden button so that no search field keeps focus.
		if (findViewById(R.id.hide_btn) != null) {
			findViewById(R.id.hide_btn).requestFocus();
			findViewById(R.id.hide_btn).requestFocusFromTouch();
		}
	}

	public void search(String searchStr) {
		StatEvents.onEventWithLabel(this, "10014", "书架_按钮_搜索");
		// refreshBooks runs first so the search covers the whole current folder rather than
		// earlier results. Matching is a case-sensitive substring test on file names and skips
		// folders: "abc" finds "xabc.txt" but not "ABC.txt". The comparator is released in finally
		// even when sorting throws.
		if (!TextUtils.isEmpty(searchStr)) {
			refreshBooks();

			mSearchMode = true;

			ArrayList<File> matches = new ArrayList<File>();
			for (int i = 0; i < mBooks.size(); i++) {
				File file = mBooks.get(i);
				if (!file.isDirectory() && file.getName().indexOf(searchStr) != -1) {
					matches.add(file);
				}
			}

			if (mBooks == null) {
				mBooks = new ArrayList<File>();
			} else {
				mBooks.clear();
			}
			mBooks.addAll(matches);

			// 排序
			int sortType = SettingManager.getInstance().getSortType();
			FileComparator comparator = null;
			try {
				if (mBooks != null && !mBooks.isEmpty()) {
					comparator = FileBrowserHelper.createSorterForList(mBooks, sortType);
					Collections.sort(mBooks, comparator);
				}
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				if (comparator != null) {
					comparator.release();
				}
			}

			// Message 0 with no object tells the refresh handler to show the filtered mBooks.
			mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(0, null));

			updateSyncPanel();
			updateTitle();
			updateButtons();
		} else {
			ToastUtil.show(R.string.nullforsearch);
		}
	}

	/**
	 * With rebuild false only backgrounds and the search bar are reset; with true the table is
	 * refilled from mBooks and told the edit state.
	 */
	private void refreshPage(View pageView, int page, boolean rebuild) {
		if (pageView != null) {
			pageView.findViewById(R.id.panel_scrollView).setBackgroundColor(
					getResources().getColor(R.color.common_background));
			pageView.findViewById(R.id.img_logo).setBackgroundResource(R.drawable.load_bg);
			if (!(pageView instanceof ImageView)) {
				showSearchBar(pageView.findViewById(R.id.panel_bs_shelf_opt), false);
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) pageView
						.findViewById(R.id.shelf_tablelayout);
				if (tableLayout != null && rebuild) {
					fillPage(this, tableLayout, page, mLayoutMetrics);
					((BookShelfScrollView) tableLayout.getParent().getParent())
							.setEditWindowShow(mEditMode);
				}
			}
		}
	}

	private void updateScrollState() {
		// Pull-to-search applies only to the root grid outside search, and is turned off while the
		// shelf is empty.
		if (mIsLibraryRoot && !mListMode && !mHideCompleteButton && !mSearchMode) {
			try {
				View view = mPagerAdapter.getCurrentPageView();
				if (view != null) {
					if (mBooks.size() == 0) {
						updateScrollView((View) view.getParent().getParent(), false);
					} else {
						updateScrollView((View) view.getParent().getParent(), true);
					}
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	final void refreshCurrentPage() {
		showPage(mViewPager.getCurrentItem());
	}

	/**
	 * Updates badges and folder covers in place on every built page without rebuilding cells. Cell
	 * k of page i maps to mBooks index i * perPage + row * mItemsPerRow + col; with 4 per row,
	 * offset 6 on page 1 of 12-per-page is row 1, col 2, index 18.
	 */
	final void refreshAllPages() {
		if (mPagerAdapter != null) {
			if (mItemsPerRow == 0 || mRowsPerPage == 0) {
				initLayoutMetrics();
			}
			int perPageItemCount = mRowsPerPage * mItemsPerRow;
			for (int i = 0; i < mPagerAdapter.getPageCount(); i++) {
				BookShelfTableLayout panel = (BookShelfTableLayout) mPagerAdapter.getPageView(i);
				if (panel != null) {
					refreshPage((View) panel.getParent().getParent(), i, false);
					int start = perPageItemCount * i;
					int count = 0;
					int k = start;
					while (count < perPageItemCount) {
						int offset = k - start;
						int row = offset / mLayoutMetrics.getColumnCount();
						int col = offset % mLayoutMetrics.getColumnCount();
						int gridPos = mItemsPerRow * row + start + col;
						LinearLayout rowLayout = (LinearLayout) panel.getChildAt(row);
						if (count % mRowsPerPage == 0 && rowLayout != null) {
							rowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
						}
						if (rowLayout != null && gridPos < mBooks.size() && panel.getChildCount() > row) {
							updateHintTip(rowLayout.getChildAt(col), mBooks.get(gridPos));
							loadFolderCover(rowLayout.getChildAt(col), mBooks.get(gridPos));
						}
						count++;
						k++;
					}
				}
			}
		}
	}

	/**
	 * Only root folders whose names exactly match an entry of the book_type array get a cover
	 * loaded.
	 */
	private void loadFolderCover(View view, File file) {
		if (file.isDirectory() && mIsLibraryRoot) {
			String name = file.getName();
			if (mBookTypes == null) {
				mBookTypes = getResources().getStringArray(R.array.book_type);
			}
			boolean isBookType = false;
			for (int i = 0; i < mBookTypes.length; i++) {
				if (name.equals(mBookTypes[i])) {
					isBookType = true;
				}
			}
			if (isBookType) {
				BookShelfImageView cover = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
				loadCover(mCurrentFolder.getAbsolutePath(), view, cover, file);
			}
		}
	}

	/**
	 * True when removing items lowers the ceiling page count. With 12 per page, 13 items minus 1
	 * gives 1 page instead of 2, so it is true; 14 minus 1 is false.
	 */
	final boolean isLastItemOfPage(int total, int removed) {
		if (mBooks != null) {
			if (mRowsPerPage == 0 || mItemsPerRow == 0) {
				initLayoutMetrics();
			}
			int pagesAfter = (total - removed - 1) / (mRowsPerPage * mItemsPerRow) + 1;
			int pagesBefore = (total - 1) / (mRowsPerPage * mItemsPerRow) + 1;
			if (pagesAfter < pagesBefore) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示更新数或“new”提示
	 */
	private void updateHintTip(View view, File file) {
		// Badge priority: a count under the display name, then a count under the path, then "new"
		// for items the shelf manager still schedules, else hidden. Counts above 99 show "99+". In
		// edit mode or with mHideHintTip the badge is hidden.
		String path = file.getAbsolutePath();
		if (view != null) {
			TextView hintView = (TextView) view.findViewById(R.id.hint_tip);
			if (!mEditMode && !mHideHintTip) {
				if (hintView != null) {
					String displayName = "";
					boolean pathnameExist;
					boolean displaynameExist;
					if (mReadCounts.size() != 0) {
						displayName = BookshelfManager.getDisplayName(path);
						if (!TextUtils.isEmpty(displayName)) {
							displaynameExist = mReadCounts.containsKey(displayName);
						} else {
							displaynameExist = false;
						}
						pathnameExist = mReadCounts.containsKey(path);
					} else {
						pathnameExist = false;
						displaynameExist = false;
					}
					boolean isNew = BookshelfManager.scheduleCheck(path, file.isDirectory());
					if (displaynameExist) {
						int readcount = mReadCounts.get(displayName).intValue();
						hintView.setText(readcount > 99 ? "99+" : String.valueOf(readcount));
						hintView.setVisibility(View.VISIBLE);
					} else if (pathnameExist) {
						try {
							int readcount = mReadCounts.get(path).intValue();
							hintView.setText(readcount > 99 ? "99+" : String.valueOf(readcount));
							hintView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (isNew && !TextUtils.isEmpty(path)) {
						hintView.setText("new");
						hintView.setVisibility(View.VISIBLE);
						view.findViewById(R.id.shelf_cover).invalidate();
					} else {
						hintView.setVisibility(View.GONE);
						view.findViewById(R.id.shelf_cover).invalidate();
					}
				}
			} else {
				hintView.setVisibility(View.GONE);
			}
		}
	}

	private void loadCover(String currentFolder, View view, ImageView imageView, File file) {
		// Cover tasks are dropped once onDestroy has cleared the loader.
		if (mCoverLoader != null) {
			ThumbnailLoadTask task = new ThumbnailLoadTask(this, file, currentFolder, imageView);
			mCoverLoader.submitTask(task);
		}
	}

	final void bindBookView(View view, int index, boolean bindTag) {
		// Fills one grid cell for mBooks[index]. A download progress of -1 means no download. The
		// key from the matching download becomes the BookShelfItem title, which onCoverClick uses
		// to toggle that download.
		File file = mBooks.get(index);
		String name = file.getName();
		String path = file.getAbsolutePath();
		BookFileHelper.setBookName(path, (TextView) view.findViewById(R.id.book_name),
				mLayoutMetrics.getNameWidth());
		BookShelfImageView cover = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
		cover.setDownloadProgress(-1);
		String key = "";
		int progress = -1;
		if (mIsLibraryRoot && mDownloads != null && !mDownloads.isEmpty()) {
			for (int j = 0; j < mDownloads.size(); j++) {
				DownloadData download = mDownloads.get(j);
				if (download != null
						&& download.getFilePath().equalsIgnoreCase(mBooks.get(index).getPath())) {
					progress = download.getProgress();
					key = download.getKey();
					break;
				}
			}
		}

		cover.setDownloadProgress(progress);
		cover.setText(name);
		cover.setFilePath(path);
		cover.setImageDrawable(BitmapCache.getInstance().getDefaultCover(file.getAbsolutePath()));

		// A non-download folder gets the folder style and an async cover. A file with a cached
		// cover whose image file exists shows it at once; otherwise an async load is queued and
		// the default cover with text is shown meanwhile.
		if (!bindDownloadState(view, index) && !file.isFile()) {
			cover.setTextShow(false);
			cover.setFolderStyle(true);
			loadCover(mCurrentFolder.getAbsolutePath(), view, cover, mBooks.get(index));
		} else {
			boolean needDefault;
			if (BitmapCache.getInstance().hasCover(path)) {
				String coverPath = BookFileHelper.getCoverPath(path);
				if (coverPath != null && new File(coverPath).exists()) {
					cover.setImageBitmap(BitmapCache.getInstance().getBitmap(coverPath));
					cover.setTextShow(false);
					cover.setVisibility(View.VISIBLE);
					cover.invalidate();
					needDefault = false;
				} else {
					loadCover(mCurrentFolder.getAbsolutePath(), view, cover, mBooks.get(index));
					needDefault = true;
				}
			} else {
				needDefault = true;
			}

			if (needDefault) {
				cover.setDefaultCoverDrawable(BitmapCache.getInstance().getDefaultCover(
						file.getAbsolutePath()));
				cover.setTextShow(true);
			}
		}

		cover.requestLayout();
		// A tag already on the cover is updated in place so recycled cells keep one BookShelfItem.
		// The click and long-click listeners are set only with bindTag.
		if (bindTag && cover != null) {
			Object tag = cover.getTag();
			if (tag instanceof BookShelfItem) {
				((BookShelfItem) tag).setPosition(index);
				((BookShelfItem) tag).setPath(file.getAbsolutePath());
				((BookShelfItem) tag).setTitle(key);
			} else {
				cover.setTag(new BookShelfItem(index, file.getAbsolutePath(), key));
			}

			cover.setOnClickListener(mCoverClickListener);
			cover.setOnLongClickListener(new ViewLongClickListener(this));
		}
		ImageView deleteView = (ImageView) view.findViewById(R.id.shelf_delete);
		if (deleteView != null) {
			if (mEditMode) {
				deleteView.bringToFront();
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}
		}

		try {
			updateHintTip(view, mBooks.get(index));
		} catch (Exception e) {
			Logger.e(e);
		}

		// The add cell is styled last so its look replaces the book styling above.
		if (mAddMenu.isAddCellAt(mBooks, index)) {
			mAddMenu.setupAddButton(cover);
		}
	}

	/**
	 * Downloads exist only at the library root, so elsewhere this is always false. Paths match
	 * ignoring case.
	 */
	final boolean isDownloading(File file) {
		if (mIsLibraryRoot && mDownloads != null && mDownloads.size() > 0) {
			for (int i = 0; i < mDownloads.size(); i++) {
				DownloadData downloaddata = mDownloads.get(i);
				if (downloaddata != null
						&& downloaddata.getFilePath().equalsIgnoreCase(file.getAbsolutePath())) {
					return true;
				}
			}
		}
		return false;
	}

	final DownloadData findDownload(File file) {
		if (mIsLibraryRoot && mDownloads != null && mDownloads.size() > 0) {
			for (int i = 0; i < mDownloads.size(); i++) {
				DownloadData downloaddata = mDownloads.get(i);
				if (downloaddata != null
						&& downloaddata.getFilePath().equalsIgnoreCase(file.getAbsolutePath())) {
					return downloaddata;
				}
			}
		}
		return null;
	}

	/**
	 * On the first match the ViewStub is inflated to create the download layout. Error state shows
	 * a smaller error label; other states show the percentage and a state icon. It returns true
	 * only for a matched download, and otherwise hides any layout inflated before.
	 */
	private boolean bindDownloadState(View v, int index) {
		boolean flag = false;
		View downloadLayout = v.findViewById(R.id.shelf_download_layout);
		if (mIsLibraryRoot && mDownloads != null && mDownloads.size() > 0) {
			for (int j = 0; j < mDownloads.size(); j++) {
				DownloadData downloaddata = mDownloads.get(j);
				if (downloaddata.getFilePath().equalsIgnoreCase(mBooks.get(index).getPath())) {
					if (downloaddata != null) {
						ImageView cover = (ImageView) v.findViewById(R.id.shelf_cover);
						if (downloadLayout == null) {
							((ViewStub) v.findViewById(R.id.shelf_book_item_download))
									.setVisibility(View.VISIBLE);
							downloadLayout = v.findViewById(R.id.shelf_download_layout);
						}
						int state = downloaddata.getState();
						TextView textview = (TextView) v.findViewById(R.id.shelf_download_textview);
						if (state == DownloadManagerService.STATE_ERROR) {
							textview.setTextSize(12F);
							textview.setTextColor(-65536);
							textview.setText(R.string.label_download_error);
						} else {
							textview.setTextSize(16F);
							textview.setTextColor(-16711936);
							textview.setText(String.valueOf(downloaddata.getProgress()) + "%");
						}
						ImageView imageview = (ImageView) v.findViewById(R.id.img_download_state);
						if (imageview != null) {
							switch (state) {
							case DownloadManagerService.STATE_DOWNLOADING:
								imageview.setImageResource(R.drawable.download_state_downloading);
								break;
							case DownloadManagerService.STATE_PAUSED:
								imageview.setImageResource(R.drawable.download_state_paused);
								break;
							case DownloadManagerService.STATE_WAITING:
								imageview.setImageResource(R.drawable.download_state_waiting);
								break;
							default:
								imageview.setImageResource(R.drawable.download_state_downloading);
								break;
							}
						}
						downloadLayout.setVisibility(View.VISIBLE);
						((BookShelfImageView) cover).setDownloadProgress(downloaddata.getProgress());
						flag = true;
					}
					break;
				}
			}
		}
		if (!flag && downloadLayout != null) {
			downloadLayout.setVisibility(View.GONE);
		}
		return flag;
	}

	private View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getRootView();
	}

	/**
	 * 根据下载状态暂停、继续或取消下载
	 */
	private void toggleDownload(String key) {
		// State machine of a tap on a download: downloading pauses, paused or error starts again,
		// waiting cancels, and other states do nothing. Remote errors are logged.
		DownloadData dld = findDownloadByKey(key);
		if (dld != null) {
			switch (dld.getState()) {
			case DownloadManagerService.STATE_DOWNLOADING:
				try {
					mDownloadBinder.pauseDownload(dld.getType(), dld.getKey());
				} catch (RemoteException e) {
					Logger.e(e);
				}
				break;
			case DownloadManagerService.STATE_PAUSED:
			case DownloadManagerService.STATE_ERROR:
				try {
					mDownloadBinder.startDownload(dld.getType(), dld.getKey());
				} catch (RemoteException e) {
					Logger.e(e);
				}
				break;
			case DownloadManagerService.STATE_WAITING:
				try {
					mDownloadBinder.cancelDownload(dld.getType(), dld.getKey());
				} catch (RemoteException e) {
					Logger.e(e);
				}
				break;
			default:
				break;
			}
		}
	}

	private DownloadData findDownloadByKey(String key) {
		// Keys come from mDownloads through bindBookView, so this runs only after addDownloadBooks
		// has filled it.
		int size = mDownloads.size();
		for (int j = 0; j < size; j++) {
			if (mDownloads.get(j).getKey().equals(key)) {
				return mDownloads.get(j);
			}
		}
		return null;
	}

	/**
	 * 打开书架中的文件夹
	 */
	private void openFolder(int position) {
		// Pending cover tasks for the old folder are cancelled, and the loader is resumed so the
		// new folder's covers can queue.
		if (mCoverLoader != null) {
			mCoverLoader.cancelTasks();
			mCoverLoader.resumeTasks();
		}

		// 搜索框焦点处理
		View view = mPagerAdapter.getCurrentPageView();
		if (view != null && ((View) view.getParent()).findViewById(R.id.search_text) != null) {
			((View) view.getParent()).findViewById(R.id.search_text).clearFocus();
			ClickGuard.hideKeyboard(((View) view.getParent()).findViewById(R.id.search_text));
			showSearchBar(((View) view.getParent()).findViewById(R.id.panel_bs_shelf_opt), true);
			requestHiddenFocus();
		}

		// Only a folder at that mBooks index is opened; the shelf moves to it, resets to page 0
		// and reloads.
		if (mBooks != null && mBooks.size() > position) {
			File file = mBooks.get(position);
			if (file != null && file.isDirectory()) {
				mIsLibraryRoot = false;
				mCurrentFolder = file;
				updateSyncPanel();
				mCurrentPage = 0;
				reloadFirstPage();
			}
		}
	}

	private void reloadFirstPage() {
		refreshBooks();
		showPage(0);
	}

	private LinearLayout.LayoutParams getItemLayoutParams() {
		// Built once and shared by every cell: MATCH_PARENT with weight 1 splits each row equally
		// among its cells.
		if (mItemLayoutParams == null) {
			mItemLayoutParams = new LinearLayout.LayoutParams(-1, -1);
			mItemLayoutParams.weight = 1.0F;
		}
		return mItemLayoutParams;
	}

	private TableLayout.LayoutParams getRowLayoutParams() {
		// Built on first use from the current row height with 10 dp side margins, and then reused
		// for every row.
		if (mRowLayoutParams == null) {
			mRowLayoutParams = new TableLayout.LayoutParams(-1, mLayoutMetrics.getRowHeight());
			mRowLayoutParams.weight = 1.0F;
			mRowLayoutParams.leftMargin = ClickGuard.dipToPx(10.0F);
			mRowLayoutParams.rightMargin = ClickGuard.dipToPx(10.0F);
		}
		return mRowLayoutParams;
	}

	/**
	 * 填充一页书架
	 */
	private void fillPage(Context context, BookShelfTableLayout panel, int page,
			ShelfLayoutMetrics layoutMetrics) {
		// Fills one table with the books of the given page. A page past the data is first moved
		// back while mBooks.size() < perPage * page: with 12 per page, 20 books and page 3, it
		// goes 3 to 2 to 1. Page 1 then holds 20 - 12 = 8 books, and itemCount never exceeds 12.
		if (panel != null) {
			panel.setLibRoot(mIsLibraryRoot);
		}
		int colCount = layoutMetrics.getColumnCount();
		int rowCount = layoutMetrics.getRowCount();
		int total = rowCount * colCount;
		int itemCount = 0;
		// 页码超出书籍数量时退回到最后一个有书的页
		for (; page > -1 && mBooks.size() < total * page; page--) {
		}

		if (mBooks.size() > total * page) {
			itemCount = mBooks.size() - total * page;
		}
		if (itemCount > total) {
			itemCount = total;
		}

		// If the table already has the right rows and columns, its cells are rebound; otherwise
		// all rows are rebuilt. Cells past itemCount lose their tag and become INVISIBLE so they
		// keep their grid space.
		if (canReusePanel(panel, rowCount, colCount)) {
			ViewGroup rowLayout = null;
			for (int l = 0; l < total; l++) {
				int col = l % colCount;
				if (col == 0) {
					rowLayout = (ViewGroup) panel.getChildAt(l / colCount);
					rowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				View view = rowLayout.getChildAt(col);
				if (l < itemCount) {
					bindBookView(view, getPageOffset(rowCount, colCount, page) + l, true);
					view.setVisibility(View.VISIBLE);
				} else {
					view.setTag(null);
					view.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			panel.removeAllViews();
			LinearLayout rowLayout = null;
			for (int l = 0; l < total; l++) {
				if (l % colCount == 0) {
					rowLayout = new LinearLayout(context);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				View view = View.inflate(context, R.layout.shelf_book_layout, null);
				if (l < itemCount) {
					view.setVisibility(View.VISIBLE);
					bindBookView(view, getPageOffset(rowCount, colCount, page) + l, true);
				} else {
					view.setTag(null);
					view.setVisibility(View.INVISIBLE);
				}
				view.setLayoutParams(getItemLayoutParams());
				if (rowLayout != null) {
					rowLayout.addView(view);
				}
				// A row is added to the table when its first cell is added, and later cells go
				// into the row already attached.
				if (l % colCount == 0 && rowLayout != null) {
					panel.addView(rowLayout, getRowLayoutParams());
				}
			}

			// A short last row is padded with empty layouts, and missing rows are added as empty
			// rows, so the table always has rowCount rows.
			if (rowLayout != null && rowLayout.getChildCount() > 0
					&& rowLayout.getChildCount() < colCount) {
				int childCount = rowLayout.getChildCount();
				for (int i = 0; i < colCount - childCount; i++) {
					rowLayout.addView(new LinearLayout(this), getRowLayoutParams());
				}
			}

			if (panel.getChildCount() < rowCount) {
				int childCount = panel.getChildCount();
				for (int i = 0; i < rowCount - childCount; i++) {
					LinearLayout emptyRow = new LinearLayout(context);
					emptyRow.setOrientation(LinearLayout.HORIZONTAL);
					emptyRow.setBackgroundColor(getResources().getColor(R.color.transparent));
					panel.addView(emptyRow, getRowLayoutParams());
				}
			}
		}

		panel.setColCount(colCount);
		panel.setRowCount(rowCount);
		panel.setItemCount(itemCount);
		// The scroll view around the table receives the top listener and both scroll distances for
		// the pull-search behaviour.
		if (panel.getParent().getParent() instanceof BookShelfScrollView) {
			((BookShelfScrollView) panel.getParent().getParent())
					.setShowTopListener(mShowTopListener);
			((BookShelfScrollView) panel.getParent().getParent())
					.setSearchDistance(mLayoutMetrics.getSearchDistance());
			((BookShelfScrollView) panel.getParent().getParent())
					.setScrollDistance(mLayoutMetrics.getScrollDistance());
		}
		if (mEditMode) {
			updatePageEditState(panel, page, false);
		}
	}

	private int getPageOffset(int rows, int cols, int page) {
		return rows * cols * page;
	}

	private void initLayoutMetrics() {
		// Reads the display size again, so it is called after rotation and lazily wherever the
		// grid size is still 0.
		mLayoutMetrics = new ShelfLayoutMetrics();
		mItemsPerRow = mLayoutMetrics.getColumnCount();
		mRowsPerPage = mLayoutMetrics.getRowCount();
	}

	public void showSortDialog() {
		showDialog(SORT_DIALOG_ID);
	}

	final void updateEditPanel() {
		// In full-screen style the edit panel view is not shown, but Changdu is still told about
		// the edit state.
		if (mEditMode) {
			Changdu.setEditMode(mActivity, true);
			if (!Changdu.isFullScreenStyle()) {
				findViewById(R.id.shelf_edit_panel).setVisibility(View.VISIBLE);
			}
		} else {
			Changdu.setEditMode(mActivity, false);
			findViewById(R.id.shelf_edit_panel).setVisibility(View.GONE);
		}
	}

	/**
	 * 进入编辑模式
	 */
	final void enterEditMode(boolean selected) {
		// The add cell is removed from mBooks before the adapter is notified, so rebuilt pages do
		// not show it. Tabs, the accelerometer and running downloads are stopped before the flag
		// is set. Each built page then gets selection icons; selected true marks them all.
		updateEditButtons();

		mAddMenu.removeAddCell(mBooks, mIsLibraryRoot, mSearchMode);
		((Changdu) getParent()).setTabBarEnabled(false);

		mPagerAdapter.notifyDataSetChanged();
		resetSearchState();

		AccelerometerController.getInstance().stop();

		pauseDownloads();
		mEditMode = true;

		initTopButtons();

		if (mViewPager != null) {
			mViewPager.setNoScroll(true);
		}

		updateEditPanel();

		mCurrentPage = mViewPager.getCurrentItem();
		mCurrentTable = (BookShelfTableLayout) mPagerAdapter.getCurrentPageView();
		if (mCurrentTable != null) {
			for (int i = 0; i < mPagerAdapter.getPageCount(); i++) {
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) mPagerAdapter.getPageView(i);
				if (tableLayout != null) {
					updatePageEditState(tableLayout, i, selected);
				}
			}
		}

		updateButtons();

		WizardGuide.showGuide(this, WizardGuide.GuideType.book_shelf_file);
	}

	private void updatePageEditState(BookShelfTableLayout panel, int page, boolean selected) {
		// In edit mode pull-search is off and the drag layer is brought to the front. Each cell's
		// tag gets its mBooks index, and the loop returns at the first index past the end. Cells
		// with progress from 0 to 99 show the paused icon, matching pauseDownloads.
		if (panel != null) {
			if (mEditMode) {
				updateScrollView((BookShelfScrollView) panel.getParent().getParent(), false);
				findViewById(R.id.layout_drag).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_drag).bringToFront();
				panel.setDrawView((ImageView) findViewById(R.id.draw_view));
			} else if (mBooks.size() > 0) {
				((BookShelfScrollView) panel.getParent().getParent()).enablePullSearch();
			}
			((BookShelfScrollView) panel.getParent().getParent()).setEditWindowShow(mEditMode);

			for (int i = 0; i < panel.getChildCount(); i++) {
				LinearLayout rowLayout = (LinearLayout) panel.getChildAt(i);
				for (int j = 0; j < rowLayout.getChildCount(); j++) {
					int k = getPageStart(page) + mItemsPerRow * i + j;
					if (k >= mBooks.size()) {
						return;
					}
					View view = rowLayout.getChildAt(j);
					BookShelfImageView cover = (BookShelfImageView) rowLayout.getChildAt(j)
							.findViewById(R.id.shelf_cover);
					if (cover != null) {
						BookShelfItem item = (BookShelfItem) cover.getTag();
						if (item != null) {
							item.setPosition(k);
							rowLayout.getChildAt(j).findViewById(R.id.shelf_cover).setTag(item);
							bindSelectIcon(view, selected, item);
							if (cover.getDownloadProgress() >= 0 && cover.getDownloadProgress() < 100) {
								((ImageView) rowLayout.getChildAt(j).findViewById(R.id.img_download_state))
										.setImageResource(R.drawable.download_state_paused);
							}
							updateHintTip(view, new File(item.getPath()));
						}
					}
				}
			}
		}
	}

	public String getBookCount(File file) {
		// Counts the direct children of file that are in mSelectedFiles and returns the count as
		// text.
		File[] array = file.listFiles();
		int count = 0;
		for (int i = 0; i < array.length; i++) {
			if (mSelectedFiles.contains(array[i])) {
				count++;
			}
		}
		return "" + count;
	}

	/**
	 * 设置选择图标并保存条目
	 */
	public void bindSelectIcon(View view, boolean selected, Object item) {
		// Outside edit mode the icon resets to unselected and hides. In edit mode it shows
		// selected when selected is true or the item's file is already in mSelectedFiles.
		ImageView selectView = (ImageView) view.findViewById(R.id.shelf_delete);
		if (selectView != null) {
			TextView countView = (TextView) view.findViewById(R.id.select_count);
			if (!mEditMode) {
				selectView.setVisibility(View.GONE);
				selectView.setImageResource(R.drawable.btn_book_select_unsel);
				countView.setVisibility(View.GONE);
			} else {
				selectView.setTag(item);
				File file = new File(((BookShelfItem) item).getPath());
				selectView.setVisibility(View.VISIBLE);
				selectView.setOnClickListener(new SelectCheckClickListener(this));
				selectView.bringToFront();

				if (selected) {
					selectView.setImageResource(R.drawable.btn_book_select_sel);
				} else if (mSelectedFiles.contains(file)) {
					selectView.setImageResource(R.drawable.btn_book_select_sel);
				} else {
					selectView.setImageResource(R.drawable.btn_book_select_unsel);
				}
			}
		}
	}

	private int getPageStart(int page) {
		if (mItemsPerRow == 0 || mRowsPerPage == 0) {
			initLayoutMetrics();
		}
		return mRowsPerPage * mItemsPerRow * page;
	}

	/**
	 * 计算当前页的起始位置
	 */
	final int getCurrentPageStart() {
		// Also stores the pager's current item in mCurrentPage. With 12 per page, page 2 starts at
		// 24.
		if (mItemsPerRow == 0 || mRowsPerPage == 0) {
			initLayoutMetrics();
		}
		mCurrentPage = mViewPager.getCurrentItem();
		return mRowsPerPage * mItemsPerRow * mCurrentPage;
	}

	/**
	 * 退出编辑模式
	 */
	final void exitEditMode() {
		// The list edit state, tabs and accelerometer are restored on every call; the rest runs
		// only when the shelf was in edit mode. A rescan follows only if a rename happened during
		// the session.
		mListLayout.exitEditMode();
		((Changdu) getParent()).setTabBarEnabled(true);

		AccelerometerController.getInstance().start(this);

		if (mEditMode) {
			mSelectedFiles.clear();
			mDragHelper.reset();
			mEditMode = false;

			if (mViewPager != null) {
				mViewPager.setNoScroll(false);
			}

			updateEditPanel();
			ImageView completeButton = (ImageView) findViewById(R.id.shelf_complete_button);
			if (completeButton != null) {
				completeButton.setBackgroundResource(
						mHasNewMessage ? R.drawable.shelf_menu_msg_count_selector
								: R.drawable.shelf_menu_blue_selector);
				completeButton.requestLayout();
			}

			resetEditViews();
			for (int i = 0; i < mPagerAdapter.getPageCount(); i++) {
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) mPagerAdapter.getPageView(i);
				if (tableLayout != null) {
					updatePageEditState(tableLayout, i, false);
				}
			}

			if (mNeedsRefresh) {
				mNeedsRefresh = false;
				refreshBooks();
				refreshCurrentPage();
			}

			updateButtons();
			initTopButtons();
		}
	}

	public void requestSwitch() {
		// isEnable is inherited from the base activity, and the reload message is posted only
		// while it is set.
		if (isEnable) {
			mRefreshHandler.sendEmptyMessage(1);
		}
	}

	final void reloadBooks(boolean force) {
		// Keeps a copy of the old list before rescanning. If only the order changed, or nothing
		// changed, and force is false, cells are updated in place; otherwise the current page is
		// rebuilt.
		ArrayList<File> oldList = new ArrayList<File>();
		if (mBooks != null) {
			oldList.addAll(mBooks);
		}
		refreshBooks();
		loadReadCounts();
		if (!force && !isListChanged(mBooks, oldList)) {
			refreshAllPages();
		} else {
			refreshCurrentPage();
		}
	}

	/**
	 * True when sizes differ, or, under sort type 2, when the first file is no longer the most
	 * recently read book. Otherwise the old paths at the differing positions are joined with a
	 * separator, and the lists count as changed only if a new path at one of those positions is
	 * missing. [a,b,c] to [b,a,c] is unchanged; [a,b,c] to [a,d,c] is changed.
	 */
	private boolean isListChanged(ArrayList<File> newList, ArrayList<File> oldList) {
		if (oldList.size() != newList.size()) {
			return true;
		}
		if (SettingManager.getInstance().getSortType() == 2 && oldList.size() > 0
				&& isLastReadChanged(findFirstFile(oldList))) {
			return true;
		}

		StringBuffer buffer = new StringBuffer(24576);
		int listSize = oldList.size();
		ArrayList<Integer> changedIndexs = new ArrayList<Integer>();
		for (int i = 0; i < listSize; i++) {
			if (!oldList.get(i).getAbsolutePath().equals(newList.get(i).getAbsolutePath())) {
				buffer.append(oldList.get(i).getAbsolutePath());
				buffer.append("xx_#_$$");
				changedIndexs.add(Integer.valueOf(i));
			}
		}

		// 仅顺序变化时不需要重建
		for (int j = 0; j < changedIndexs.size(); j++) {
			if (buffer.indexOf(newList.get(changedIndexs.get(j).intValue()).getAbsolutePath()
					+ "xx_#_$$") == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First regular file in the list, skipping folders; null if there is none.
	 */
	private File findFirstFile(ArrayList<File> list) {
		Iterator<File> iter = list.iterator();
		while (iter.hasNext()) {
			File file = iter.next();
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * 判断最近阅读的书是否已不是该文件
	 */
	private boolean isLastReadChanged(File file) {
		// Compares the most recent bookmark with the file. Books with book info match on display
		// name or title, other files on a file-name suffix. Any exception counts as changed so the
		// caller rebuilds.
		boolean result = false;
		if (file != null) {
			try {
				ArrayList<BookmarkRecord> records = mBookRepository.queryRecent(1);
				if (records.size() != 0) {
					String path = file.getAbsolutePath();
					if (BookFormatUtil.hasBookInfo(path)) {
						String displayName = BookshelfManager.getDisplayName(path);
						String bookName = TextUtils.isEmpty(displayName)
								? BookFormatUtil.getBookInfo(path).getName() : displayName;
						if (TextUtils.isEmpty(records.get(0).getBookName())
								|| !bookName.equals(records.get(0).getBookName())) {
							result = true;
						}
					} else {
						result = !path.endsWith(records.get(0).getFileName());
					}
				}
			} catch (Exception e) {
				Logger.e(e);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Forcing a layout of the indicator's parent makes a visibility change take effect at once.
	 */
	private void refreshIndicator() {
		if (mPageIndicator != null) {
			updateIndicatorVisibility();
			((View) mPageIndicator.getParent()).forceLayout();
			mPageIndicator.invalidate();
		}
	}

	/**
	 * Maps an mBooks index to page, row and column. With 4 per row and 3 rows, index 17 is page 1,
	 * offset 5, row 1, column 1. Only a built page is updated; the error state shows the error
	 * label, and other states show the percentage and a state icon.
	 */
	final void updateDownloadItem(int index, int state, int progress) {
		if (mItemsPerRow == 0 || mRowsPerPage == 0) {
			initLayoutMetrics();
		}
		int page = index / (mItemsPerRow * mRowsPerPage);
		int pageOffset = index % (mItemsPerRow * mRowsPerPage);
		int rowIndex = pageOffset / mItemsPerRow % mRowsPerPage;
		int colIndex = pageOffset % mItemsPerRow;

		BookShelfTableLayout panel = (BookShelfTableLayout) mPagerAdapter.getPageView(page);

		if (panel != null && panel.getChildCount() > rowIndex) {
			LinearLayout parentLayout = (LinearLayout) panel.getChildAt(rowIndex);

			if (parentLayout != null && parentLayout.getChildCount() > colIndex) {
				View cell = parentLayout.getChildAt(colIndex);

				BookShelfImageView cover = (BookShelfImageView) cell.findViewById(R.id.shelf_cover);
				if (cover != null) {
					cover.setDownloadProgress(progress);
					cover.invalidate();
				}

				if (cell != null) {
					TextView textview = (TextView) cell.findViewById(R.id.shelf_download_textview);
					if (textview != null) {
						if (state == DownloadManagerService.STATE_ERROR) {
							textview.setTextSize(12F);
							textview.setTextColor(-65536);
							textview.setText(R.string.label_download_error);
						} else {
							textview.setTextSize(16F);
							textview.setTextColor(-16711936);
							textview.setText(String.valueOf(progress) + "%");
						}
					}

					ImageView imageview = (ImageView) cell.findViewById(R.id.img_download_state);
					if (imageview != null) {
						switch (state) {
						case DownloadManagerService.STATE_DOWNLOADING:
							imageview.setImageResource(R.drawable.download_state_downloading);
							break;
						case DownloadManagerService.STATE_PAUSED:
							imageview.setImageResource(R.drawable.download_state_paused);
							break;
						case DownloadManagerService.STATE_WAITING:
							imageview.setImageResource(R.drawable.download_state_waiting);
							break;
						default:
							imageview.setImageResource(R.drawable.download_state_downloading);
							break;
						}
					}
					cell.invalidate();
				}
			}
		}
	}

	/**
	 * 单个文件删除对话框
	 */
	private Dialog createDeleteDialog() {
		// Built from mPendingFile. The keep-resource checkbox row appears only for files outside
		// FileBrowser.STORAGE_ROOT. The confirm listener receives the parent folder.
		File file = (File) mPendingFile;
		File parentFile = file.getParentFile();
		String title = BookFileHelper.getDeleteHint(file, this);
		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView hintText = new TextView(mActivity);
		hintText.setTextColor(getResources().getColor(R.color.common_black));
		hintText.setTextSize(20.0F);
		hintText.setPadding(20, 10, 10, 10);
		hintText.setText(title);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = 19;
		content.addView(hintText, params);
		SkinManager.getInstance().applySkin(hintText, 2, false);

		if (!file.getAbsolutePath().startsWith(FileBrowser.STORAGE_ROOT)) {
			LinearLayout resourceRow = new LinearLayout(mActivity);
			resourceRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView resourceLabel = new TextView(mActivity);
			resourceLabel.setTextColor(getResources().getColor(R.color.common_black));
			resourceLabel.setTextSize(16.0F);
			resourceLabel.setPadding(20, 10, 10, 10);
			resourceLabel.setText(getResources().getString(R.string.hint_deletebook_resource));
			resourceRow.addView(resourceLabel, params);
			SkinManager.getInstance().applySkin(resourceLabel, 2, false);

			TextView checkbox = new TextView(mActivity);
			mDeleteResourceCheckbox = checkbox;
			mDeleteResourceChecked = false;
			checkbox.setBackgroundResource(R.drawable.checkbox_2_unsel);
			checkbox.setPadding(10, 10, 10, 20);
			resourceRow.addView(checkbox, params);
			SkinManager.getInstance().applySkin(checkbox, 8, false);

			resourceRow.setOnClickListener(mDeleteHintClickListener);
			content.addView(resourceRow, params);
		}

		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
		builder.setTitle(getString(R.string.delete_hint))
				.setView(content)
				.setPositiveButton(R.string.common_btn_confirm,
						new DeleteConfirmListener(this, parentFile))
				.setNegativeButton(R.string.cancel, new DialogOkListener(this));

		Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogDismissFlagListener(this));
		return dialog;
	}

	/**
	 * 滑动ViewPager到第page页
	 */
	final void showPage(int page) {
		// notifyDataSetChanged runs first so getCount reflects the current mBooks. The page is
		// then clamped into 0 to count - 1, and the offscreen limit is reset to 1 because
		// instantiateItem may have raised it.
		synchronized (mPagerAdapter) {
			if (mPagerAdapter != null) {
				mViewPager.setOffscreenPageLimit(1);
				mPagerAdapter.notifyDataSetChanged();
				if (page >= mPagerAdapter.getCount()) {
					page = mPagerAdapter.getCount() - 1;
				} else if (page < 0) {
					page = 0;
				}

				mViewPager.setCurrentItem(page, false);
				mCurrentTable = (BookShelfTableLayout) mPagerAdapter.getCurrentPageView();
				updateIndicatorVisibility();
				mPageIndicator.setPosition(page);
				refreshIndicator();
			}
		}
	}

	private int getItemIndex(View view) {
		int position = noIndex;
		// Any failure, such as a missing or foreign tag, leaves the -1 sentinel.
		try {
			position = ((BookShelfItem) view.findViewById(R.id.shelf_cover)
					.getTag()).getPosition();
		} catch (Exception e) {
		}
		return position;
	}

	private File getItemFile(View view) {
		File file;
		try {
			BookShelfItem item = (BookShelfItem) view
					.findViewById(R.id.shelf_cover).getTag();
			file = new File(item.getPath());
		} catch (Exception e) {
			Logger.e(e);
			file = null;
		}
		return file;
	}

	/**
	 * Empty or blank names and unreadable cells are rejected with a toast. The new path keeps the
	 * old parent prefix and, for files, the old last extension: "/s/a.txt" renamed "b" becomes
	 * "/s/b.txt", and folder "/s/d" becomes "/s/b". An existing target is refused.
	 */
	final boolean renameItem(View view, String name) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
			Toast.makeText(this, R.string.edit_name_failed_for_empty_name, Toast.LENGTH_SHORT).show();
			return false;
		}

		File file = getItemFile(view);
		if (file == null) {
			Toast.makeText(mActivity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		int index = getItemIndex(view);
		if (index == noIndex) {
			Toast.makeText(mActivity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		// 拼接新的文件路径
		String oriFileName = file.getName();
		String absPath = file.getAbsolutePath();
		String pathPrefix = absPath.substring(0, absPath.length() - oriFileName.length());
		String newAbsFile = pathPrefix + name;

		// 文件需要保留后缀
		if (!file.isDirectory()) {
			int pos = oriFileName.lastIndexOf('.');
			newAbsFile = newAbsFile + (pos >= 0 ? oriFileName.substring(pos) : "");
		}

		File newFile = new File(newAbsFile);
		if (newFile != null && newFile.exists()) {
			Toast.makeText(this, R.string.edit_name_failed_for_same_name, Toast.LENGTH_LONG).show();
			return false;
		}

		if (BookFileHelper.moveFile(file, newAbsFile, mDataSources, mActivity, 1) == BookFileHelper.RESULT_FAIL) {
			Toast.makeText(mActivity, R.string.edit_name_failed_for_error_name, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		BookshelfManager.removePath(newAbsFile);

		// 替换内存数据内容
		mBooks.remove(index);
		mBooks.add(index, newFile);
		updateHintTip(view, newFile);

		mNeedsRefresh = true;

		// 更新选择记录
		mSelectedFiles.remove(0);
		mSelectedFiles.add(0, newFile);

		if (isListMode()) {
			int i = mVisibleBooks.indexOf(file);
			mVisibleBooks.remove(file);
			mVisibleBooks.add(i, newFile);
			mListAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ChangduDialog dlg = null;
		switch (id) {
		// Id 0 builds the single-file delete dialog from mPendingFile; SORT_DIALOG_ID builds
		// the sort dialog with the current order and type.
		case 0:
			dlg = (ChangduDialog) createDeleteDialog();
			break;
		case SORT_DIALOG_ID: {
			SettingManager setting = SettingManager.getInstance();
			int sortOrder = setting.getSortOrder();
			int sortType = setting.getSortType();
			dlg = (ChangduDialog) FileBrowserHelper.createSortDialog(this,
					new SortOptionListener(this, sortOrder, sortType), null);
			break;
		}
		default:
			break;
		}
		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses a created dialog, so the sort dialog is re-initialised before each
		// display.
		if (id == SORT_DIALOG_ID) {
			FileBrowserHelper.initSortDialog((ChangduDialog) dialog);
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3: at the library root the downloads are read again. The list is reloaded from
		// page 0 when the sizes differ or a row comparison by reference (!=) finds a difference.
		if (requestCode == 3) {
			if (mIsLibraryRoot) {
				List<DownloadData> downloads = BookDataManager.getDownloadDao().getDownloads();
				if (downloads != null && mDownloads != null) {
					boolean needUpdate = false;
					if (downloads.size() != mDownloads.size()) {
						needUpdate = true;
					} else {
						for (int i = 0; i < downloads.size() && !needUpdate; i++) {
							for (int j = 0; j < mDownloads.size(); j++) {
								if (downloads.get(i) != mDownloads.get(j)) {
									needUpdate = true;
									break;
								}
							}
						}
					}
					if (needUpdate) {
						initLayoutMetrics();
						reloadFirstPage();
					}
				}
			}
		} else if (requestCode == 100858687 && resultCode == Activity.RESULT_OK) {
			String url = data.getExtras().getString("url");
			if (!TextUtils.isEmpty(url)) {
				Activity activity = getParent();
				if (activity != null && activity instanceof Changdu) {
					((Changdu) activity).openUrl(url, true);
				}
			}
		} else if (requestCode == 100858687 && resultCode == SynopsisActivity.RESULT_READ) {
			// RESULT_READ returns a read action that is passed to NdActionDispatcher.
			String readUrl = null;
			if (data != null) {
				readUrl = data.getStringExtra("read_url");
			}
			if (!TextUtils.isEmpty(readUrl)) {
				NdActionDispatcher.getInstance(mActivity).dispatch(readUrl, false);
			}
		}
	}

	/**
	 * 切换到列表模式
	 */
	final void switchToListMode() {
		// Menu item 0 becomes the switch back to shelf mode. The list header's search field gets
		// its listeners here, and the flow button switches back. The pager and indicator are
		// hidden.
		mShelfMenu.setItem(0, R.drawable.switch_mode_selector_shelf,
				R.string.menu_shelf_mode, mSwitchModeClickListener);
		mListLayout.showList();
		mListContainer.setVisibility(View.VISIBLE);

		showSearchBar(mListHeader, true);

		EditText searchText = (EditText) mListContainer.findViewById(R.id.search_text);
		searchText.clearFocus();
		if (AppConfig.getInstance().isLimitInputLength()) {
			searchText.addTextChangedListener(new MaxLengthWatcher(searchText, 255));
		}

		searchText.setOnEditorActionListener(new EditorDoneListener(this));
		searchText.setOnTouchListener(new TouchListener(this));
		searchText.setOnFocusChangeListener(new FocusChangeListener(this));
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this, searchText));

		mListContainer.findViewById(R.id.btn_search).setOnClickListener(
				new SearchClickListener(this, searchText));
		mListContainer.findViewById(R.id.btn_bs_list_flow).setSelected(false);
		mListContainer.findViewById(R.id.btn_bs_list_list).setSelected(true);
		mListContainer.findViewById(R.id.btn_bs_list_flow)
				.setOnClickListener(new RefreshClickListener(this));
		if (mPageIndicator != null) {
			mPageIndicator.setVisibility(View.GONE);
		}
		mListMode = true;
		mViewPager.setVisibility(View.GONE);
	}

	/**
	 * 切换到书架模式
	 */
	public void switchToShelfMode() {
		// The current page is remembered while switching, so createPage can open that page at the
		// search position; the value is reset to -1 at the end. Outside search the shelf rescans,
		// while in search mode the results in mBooks are kept.
		ImageButton flowButton = (ImageButton) mListContainer.findViewById(R.id.btn_bs_list_flow);

		StatEvents.onEventWithLabel(this, "10017", "书架_按钮_书架模式");

		mLastScrollPage = mViewPager.getCurrentItem();

		EditText searchText = (EditText) ((View) flowButton.getParent())
				.findViewById(R.id.search_text);
		if (searchText != null) {
			ClickGuard.hideKeyboard(searchText);
		}

		mListMode = false;
		if (!mSearchMode) {
			refreshBooks();
		}
		updateSyncPanel();
		updateTitle();

		// The adapter is created here when it does not exist yet, with the same setup as
		// ShelfInitRunnable.
		if (mPagerAdapter == null) {
			mPagerAdapter = new ShelfPagerAdapter(mActivity, mBooks);
			if (!mListMode && mPagerAdapter != null && mPagerAdapter.getCount() != 1
					&& mPageIndicator != null) {
				mPageIndicator.setVisibility(View.VISIBLE);
				mPageIndicator.forceLayout();
			}
			if (mViewPager != null) {
				mViewPager.setShowTopListener(mShowTopListener);
				mViewPager.setAdapter(mPagerAdapter);
			}
			mActivity.obtainStyledAttributes(R.styleable.CircleFlowIndicator).recycle();
		}

		if (!mSearchMode) {
			refreshCurrentPage();
		}

		mViewPager.setVisibility(View.VISIBLE);
		if (mPagerAdapter.getCount() != 1 && mPageIndicator != null) {
			mPageIndicator.setVisibility(View.VISIBLE);
			mPageIndicator.forceLayout();
		}
		resetSearchState();
		mListContainer.setVisibility(View.GONE);
		requestHiddenFocus();

		mLastScrollPage = -1;

		// A ListModeHandler message follows 300 ms after the switch.
		new ListModeHandler(this).sendEmptyMessageDelayed(0, 300L);
	}

	public void updateButtons() {
		// The complete button shows only at the root outside search unless mHideCompleteButton is
		// set. The up-level button shows only when that button is hidden and the shelf is not in
		// edit mode.
		initTopButtons();
		View completeButton = findViewById(R.id.shelf_complete_button);
		if (completeButton != null) {
			completeButton.setVisibility(mIsLibraryRoot && !mSearchMode && !mHideCompleteButton
					? View.VISIBLE : View.GONE);
		}
		int visibility = !mEditMode && completeButton.getVisibility() == View.GONE
				? View.VISIBLE : View.GONE;

		Button upLevelButton = (Button) findViewById(R.id.btn_uplevel);
		if (upLevelButton != null) {
			upLevelButton.setVisibility(visibility);
		}
	}

	/**
	 * 查询是否可以重用原有的行列布局
	 */
	private boolean canReusePanel(ViewGroup panel, int rows, int columns) {
		// Reuse needs exactly rows rows of columns cells each, and every cell must have children.
		// The empty filler layouts added by fillPage have none, so a padded table is always
		// rebuilt.
		if (panel.getChildCount() == rows) {
			for (int i = 0; i < rows; i++) {
				if (((ViewGroup) panel.getChildAt(i)).getChildCount() != columns) {
					return false;
				}
				for (int j = 0; j < columns; j++) {
					if (((ViewGroup) ((ViewGroup) panel.getChildAt(i)).getChildAt(j))
							.getChildCount() == 0) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	final void hideSoftInput() {
		// With no focused view the call fails and is silently ignored.
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	public boolean isTouchLocked() {
		return mTouchLocked;
	}

	public void setTouchLocked(boolean locked) {
		mTouchLocked = locked;
	}

	/**
	 * With touch locked, events pass straight through. A down event after the search field was
	 * touched clears that flag and passes. In edit mode with one pointer outside search, the drag
	 * controller sees the event first: in the grid while the panel is not animating, and in the
	 * list while the edit panel is showing. The event reaches the views only if handleTouch
	 * returns true, and handleTouch runs at most once per event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (mTouchLocked) {
			handled = super.dispatchTouchEvent(event);
		} else if ((event.getAction() & 0xff) == MotionEvent.ACTION_DOWN && mSearchTouched) {
			mSearchTouched = false;
			handled = super.dispatchTouchEvent(event);
		} else if ((event.getPointerCount() != 1 || !mListMode || mSearchMode
				|| mActionPanel == null || !mActionPanel.isEditPanelShowing()
				|| mActionPanel.isAnimating() || !mEditMode || mDragHelper.handleTouch(event))
				&& (event.getPointerCount() != 1 || mListMode || mSearchMode
						|| mActionPanel == null || mActionPanel.isAnimating() || !mEditMode
						|| mDragHelper.handleTouch(event))) {
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch released outside every child closes the shelf menu; the activity always consumes
		// it.
		if (event.getAction() == MotionEvent.ACTION_UP && mShelfMenu != null
				&& mShelfMenu.isShowing()) {
			mShelfMenu.hide(mActivity, mAddButton, true);
		}
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// Trackball events reach the views only in list mode or while a page's search field has
		// focus; otherwise they are consumed.
		try {
			View view = mPagerAdapter.getCurrentPageView();

			boolean searchFocused = false;
			if (view != null && ((View) view.getParent()).findViewById(R.id.search_text) != null) {
				searchFocused = ((View) view.getParent()).findViewById(R.id.search_text).isFocused();
			}
			// 列表模式或搜索框有焦点时才处理轨迹球
			if (mListMode || searchFocused) {
				return super.dispatchTrackballEvent(event);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return true;
	}

	/**
	 * Returns true at once in list mode or without an adapter. Otherwise it clears search focus,
	 * restores the bar and, when the grid page is not at its resting scroll distance, scrolls back
	 * and returns true.
	 */
	private boolean resetSearchState() {
		boolean result = false;

		if (mListMode || mPagerAdapter == null) {
			result = true;
		}

		if (!result) {
			View view = mPagerAdapter.getCurrentPageView();
			if (view != null) {
				if (((View) view.getParent()).findViewById(R.id.search_text) != null) {
					((View) view.getParent()).findViewById(R.id.search_text).clearFocus();
					ClickGuard.hideKeyboard(((View) view.getParent()).findViewById(R.id.search_text));
				}
				restoreSearchBar();
				requestHiddenFocus();
				if (view instanceof BookShelfTableLayout
						&& ((View) view.getParent().getParent()).getScrollY() != mLayoutMetrics
								.getScrollDistance()) {
					updateScrollView((BookShelfScrollView) view.getParent().getParent(), true);
					((View) view.getParent().getParent()).scrollTo(0,
							mLayoutMetrics.getScrollDistance());
					result = true;
				}
			}
		}
		return result;
	}

	final void hideEditMainView() {
		findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
	}

	public void scrollToFirstPage() {
		if (mViewPager != null && !mListMode && mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(0);
		}
	}

	private void pauseDownloads() {
		// Both downloading and waiting items are paused; enterEditMode calls this before edit mode
		// starts.
		if (mIsLibraryRoot && mDownloads != null && mDownloads.size() > 0) {
			for (int i = 0; i < mDownloads.size(); i++) {
				DownloadData dld = mDownloads.get(i);
				if (dld != null) {
					switch (dld.getState()) {
					case DownloadManagerService.STATE_DOWNLOADING:
						try {
							mDownloadBinder.pauseDownload(dld.getType(), dld.getKey());
						} catch (RemoteException e) {
							Logger.e(e);
						}
						break;
					case DownloadManagerService.STATE_WAITING:
						try {
							mDownloadBinder.pauseDownload(dld.getType(), dld.getKey());
						} catch (RemoteException e) {
							Logger.e(e);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Progress values load first because that method clears the map; update counts are then added
	 * on top.
	 */
	final void loadReadCounts() {
		loadReadProgressMap(mReadCounts);
		loadUpdateCounts();
	}

	private void updateIndicatorVisibility() {
		// The indicator shows only in grid mode with more than one page; INVISIBLE keeps its
		// space.
		if (mPageIndicator != null) {
			if (!mListMode && mPagerAdapter != null && mPagerAdapter.getCount() != 1) {
				mPageIndicator.setVisibility(View.VISIBLE);
			} else {
				mPageIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	void setParentPanel(boolean opening) {
		// The parent is told whether a panel is open only when the shelf runs inside the Changdu
		// activity group.
		Activity activity = getParent();
		if (isInChangduActivityGroup(activity)) {
			((Changdu) activity).setPanelOpen(opening);
		}
	}

	final void updateScrollView(View view, boolean enable) {
		if (view != null && view instanceof BookShelfScrollView) {
			BookShelfScrollView scrollView = (BookShelfScrollView) view;
			// At the empty library root outside search, pull-search stays off whatever enable
			// asks.
			if (mIsLibraryRoot && !mSearchMode && mBooks.size() == 0) {
				scrollView.disablePullSearch();
			} else if (enable) {
				scrollView.enablePullSearch();
			} else {
				scrollView.disablePullSearch();
			}
		}
	}

	/**
	 * 取出以应用名命名的内置文件
	 */
	private ArrayList<File> extractInternalLibs(List<File> list) {
		// Splits the list by whether the file name before the first dot equals the app name. The
		// list keeps the other files in their order and the matching files are returned.
		ArrayList<File> internalLibs = new ArrayList<File>();
		ArrayList<File> others = new ArrayList<File>();
		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					File f = list.get(i);
					if (f.getName().split("\\.")[0].equals(getString(R.string.app_name))) {
						internalLibs.add(f);
					} else {
						others.add(f);
					}
				}
				list.clear();
			}
			list.addAll(others);
		} catch (Exception e) {
			Logger.e(e);
		}
		return internalLibs;
	}

	/**
	 * 把内置文件排到最前
	 */
	private void insertInternalLibs(List<File> list, List<File> internalLibs) {
		// Inserting at 0, 1, 2, and so on keeps the internal files at the front in their original
		// order.
		if (internalLibs != null && internalLibs.size() > 0) {
			for (int i = 0; i < internalLibs.size(); i++) {
				list.add(i, internalLibs.get(i));
			}
		}
	}

	public static boolean isEditing() {
		// Reads the edit flag of the shelf found in the activity stack; false when there is none.
		BaseActivity activity = ActivityStack.getInstance().find(new BookShelfActivityFilter());
		return activity != null && activity instanceof BookShelfActivity
				? ((BookShelfActivity) activity).mEditMode : false;
	}

	/**
	 * Builds the guide image for a wizard step. The file guide sits below the first cell when the
	 * table has fewer than 3 rows and above it otherwise; two specific device models use fixed
	 * offsets. The folder guide is placed 126 dp below the list top, minus the image height.
	 */
	public View getWizardView(WizardGuide.GuideType type) {
		switch (type) {
		case book_shelf_file:
			if (mPagerAdapter != null) {
				BookShelfTableLayout tableLayout = (BookShelfTableLayout) mPagerAdapter
						.getCurrentPageView();
				if (tableLayout != null && tableLayout.getChildCount() > 0) {
					LinearLayout rowLayout = (LinearLayout) tableLayout.getChildAt(0);
					if (rowLayout != null && rowLayout.getChildCount() > 0) {
						View view = rowLayout.getChildAt(0);
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						ImageView imageView = new ImageView(this);
						imageView.setImageResource(R.drawable.wizard_book_shelf_file);
						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						layoutParam.leftMargin = location[0] + ClickGuard.dipToPx(3.0F);
						if (tableLayout.getChildCount() < 3) {
							layoutParam.topMargin = location[1]
									+ (int) getResources().getDimension(R.dimen.wizard_book_shelf_file);
						} else {
							layoutParam.topMargin = location[1]
									- (int) getResources().getDimension(R.dimen.wizard_book_shelf_file);
						}

						if (Build.MODEL.equals("M351")) {
							layoutParam.leftMargin = location[0] + ClickGuard.dipToPx(10.0F);
							layoutParam.topMargin = location[1] + ClickGuard.dipToPx(5.0F);
						} else if (Build.MODEL.equals("GT-I9200")) {
							layoutParam.leftMargin = location[0] + ClickGuard.dipToPx(20.0F);
							layoutParam.topMargin = location[1] + ClickGuard.dipToPx(5.0F);
						}

						imageView.setLayoutParams(layoutParam);
						return imageView;
					}
				}
			}
			break;
		case book_shelf_foder: {
			ListView listView = (ListView) findViewById(R.id.folder_file_list);
			if (listView != null) {
				int[] location = new int[2];
				listView.getLocationOnScreen(location);
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.wizard_book_shelf_foder);
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParam.leftMargin = ClickGuard.dipToPx(5.0F)
						+ (int) getResources().getDimension(R.dimen.wizard_book_shelf_foder);
				if (Build.MODEL.equals("M351")) {
					layoutParam.leftMargin = ClickGuard.dipToPx(20.0F);
				} else if (Build.MODEL.equals("GT-I9200")) {
					layoutParam.leftMargin = ClickGuard.dipToPx(30.0F);
				}
				layoutParam.topMargin = location[1] + ClickGuard.dipToPx(126.0F)
						- BitmapUtil.getDrawableSize(R.drawable.wizard_book_shelf_foder).height;
				imageView.setLayoutParams(layoutParam);
				return imageView;
			}
			break;
		}
		default:
			break;
		}
		return null;
	}

	public void goBack() {
		// Only in a subfolder grid outside search: first go back to page 0, then to the parent
		// folder.
		if (!mIsLibraryRoot && !mSearchMode && !mListMode && mViewPager != null) {
			if (mViewPager.getCurrentItem() > 0) {
				scrollToFirstPage();
			} else {
				goToParentFolder();
			}
		}
	}

	public CircleFlowIndicator getCircleFlowIndicator() {
		return mPageIndicator;
	}

	/**
	 * 设置个人中心消息提示
	 */
	public void setHasNewMessage(boolean hasNewMessage) {
		// The stat event fires only when the flag turns on outside edit mode. The button
		// background is left alone in edit mode, and exitEditMode applies it later.
		if (!mEditMode && hasNewMessage && hasNewMessage != mHasNewMessage) {
			StatEvents.onEventWithLabel(mContext, "10030", "书架_个人中心红点");
		}
		mHasNewMessage = hasNewMessage;
		if (!mEditMode) {
			findViewById(R.id.shelf_complete_button).setBackgroundResource(
					mHasNewMessage ? R.drawable.shelf_menu_msg_count_selector
							: R.drawable.shelf_menu_blue_selector);
		}
	}

	public void refreshAfterEdit() {
		// mEditMode is forced true so exitEditMode runs its full reset, then the shelf reloads
		// with a forced page rebuild.
		showPage(mViewPager.getCurrentItem());
		mEditMode = true;
		exitEditMode();
		reloadBooks(true);
	}

	/**
	 * 无可用图书
	 */
	public void showEmptyView() {
		// Listeners are set again on every call to the two empty-shelf buttons.
		mEmptyView = (RelativeLayout) findViewById(R.id.showButton);
		mEmptyView.setVisibility(View.VISIBLE);
		mGotoNewBookButton = (Button) findViewById(R.id.goto_newbook);
		mGotoNewBookButton.setOnClickListener(new ChangduNavClickListener(this));
		mGotoLocalButton = (Button) findViewById(R.id.goto_local);
		mGotoLocalButton.setOnClickListener(new OpenFileBrowserListener2(this));
	}

	/**
	 * 有可用图书
	 */
	public void hideEmptyView() {
		mEmptyView = (RelativeLayout) findViewById(R.id.showButton);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * 删除文件（取消其下载或删除书籍）
	 */
	public void deleteSelectedFiles(List<File> files) {
		// The files are handed to an ImportFilesTask, which runs in the background.
		new ImportFilesTask(this, files).execute(new List[0]);
	}

	/**
	 * 删除选中书籍
	 */
	public void deleteSelected() {
		if (mSelectedFiles.size() == 0) {
			Toast.makeText(mActivity, mActivity.getString(R.string.no_book_select_hite),
					Toast.LENGTH_SHORT).show();
		} else {
			createBatchDeleteDialog().show();
		}
	}

	/**
	 * 移动选中书籍到文件夹
	 */
	public void moveSelected() {
		// Touch is locked so the drag controller stays out while the folder panel is open.
		// listTargetFolders supplies the targets.
		if (mSelectedFiles.size() == 0) {
			Toast.makeText(mActivity, mActivity.getString(R.string.no_book_select_hite),
					Toast.LENGTH_SHORT).show();
		} else {
			mActionPanel.setColumnCount(mLayoutMetrics.mColumnCount);
			mActionPanel.setItemHeight(mLayoutMetrics.mItemHeight);
			mTouchLocked = true;
			mActionPanel.showFolderPanel(listTargetFolders(), mIsLibraryRoot);
		}
	}

	/**
	 * The edit panel opens only when none is showing and the cell's position is within mBooks. A
	 * folder also gets a guide message after 300 ms.
	 */
	private void showActionPanel(View view) {
		if (view != null && !mActionPanel.isEditPanelShowing()) {
			BookShelfItem item = (BookShelfItem) view.findViewById(R.id.shelf_cover).getTag();
			File file = new File(item.getPath());
			if (item.getPosition() < mBooks.size()) {
				mActionPanel.setColumnCount(mLayoutMetrics.mColumnCount);
				mActionPanel.setItemHeight(mLayoutMetrics.mItemHeight);
				mActionPanel.showEditPanel(item.getPath(), view);
			}
			if (file != null && file.isDirectory()) {
				new BookShelfGuideHandler(this).sendEmptyMessageDelayed(0, 300L);
			}
		}
	}

	/**
	 * 只选中一本非下载中的书时可以查看详情
	 */
	public boolean canShowDetail() {
		// Detail needs exactly one selected file that is not downloading.
		if (mSelectedFiles.size() == 0) {
			return false;
		} else if (mSelectedFiles.size() > 1) {
			return false;
		} else {
			return !isDownloading(mSelectedFiles.get(0));
		}
	}

	public boolean showSelectedItemPanel() {
		if (!canShowDetail()) {
			return false;
		}
		// In list mode a throwaway cell view is inflated with a tag built for the selected file,
		// because the panel expects a grid cell. In the grid the selection's index modulo items
		// per page picks the drag helper's cell view: index 14 with 12 per page is view 2.
		if (mListMode) {
			View view = View.inflate(mContext, R.layout.shelf_book_layout, null);
			BookShelfItem item = new BookShelfItem(mBooks.indexOf(mSelectedFiles.get(0)),
					mSelectedFiles.get(0).getAbsolutePath(), "");
			view.findViewById(R.id.shelf_cover).setTag(item);
			findViewById(R.id.layout_drag).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_drag).bringToFront();
			mVisibleBooks.indexOf(mSelectedFiles.get(0));
			showActionPanel(view);
		} else {
			int index = mBooks.indexOf(mSelectedFiles.get(0)) % (mRowsPerPage * mItemsPerRow);
			showActionPanel(mDragHelper.getBookViews()[index]);
		}
		return true;
	}

	final void updateFullScreen() {
		if (Changdu.isFullScreenStyle()) {
			Changdu.setEditMode(mActivity, true);
		}
	}

	/**
	 * 更新编辑面板按钮状态
	 */
	public void updateEditButtons() {
		// The delete label shows the selection count. Delete and move look disabled with no
		// selection, and the select-all label switches between select and unselect; detail is
		// enabled under the same rule as canShowDetail.
		updateFullScreen();
		((TextView) findViewById(R.id.del_books)).setText(mActivity.getString(
				R.string.delete_books, Integer.valueOf(mSelectedFiles.size())));
		((TextView) findViewById(R.id.sel_tex)).setTextColor(mActivity.getResources()
				.getColorStateList(R.color.text_color_gray));

		if (mSelectedFiles.size() == 0) {
			findViewById(R.id.delete_books).setBackgroundResource(R.drawable.btn_nuselect);
			findViewById(R.id.mov_books).setBackgroundResource(R.drawable.btn_nuselect);
			((TextView) findViewById(R.id.mov_book_text)).setTextColor(getResources().getColor(
					R.color.common_blue1));
			((TextView) findViewById(R.id.del_books)).setTextColor(getResources().getColor(
					R.color.common_blue1));
			((TextView) findViewById(R.id.sel_tex)).setText(mActivity.getString(R.string.select_all));
		} else {
			((TextView) findViewById(R.id.mov_book_text)).setTextColor(mActivity.getResources()
					.getColorStateList(R.color.text_color_blue));
			((TextView) findViewById(R.id.del_books)).setTextColor(mActivity.getResources()
					.getColorStateList(R.color.text_color_blue));
			findViewById(R.id.delete_books).setBackgroundResource(R.drawable.btn_edit_panel);
			findViewById(R.id.mov_books).setBackgroundResource(R.drawable.btn_edit_panel);
			((TextView) findViewById(R.id.sel_tex)).setText(mActivity
					.getString(R.string.nuselect_all));
		}
		if (mSelectedFiles.size() == 1 && !isDownloading(mSelectedFiles.get(0))) {
			findViewById(R.id.book_detail).setBackgroundResource(R.drawable.btn_edit_panel);
			((TextView) findViewById(R.id.book_detail_text)).setTextColor(mActivity.getResources()
					.getColorStateList(R.color.text_color_gray));
		} else {
			findViewById(R.id.book_detail).setBackgroundResource(R.drawable.btn_nuselect);
			((TextView) findViewById(R.id.book_detail_text)).setTextColor(getResources().getColor(
					R.color.common_gray1));
		}
	}

	/**
	 * 全选或取消全选
	 */
	public void toggleSelectAll() {
		// List mode selects only non-download, non-add-cell entries. The grid selects all of
		// mBooks and re-enters edit mode so every icon is redrawn.
		if (mListMode) {
			if (mSelectedFiles.size() == 0) {
				selectAllVisible();
				updateEditButtons();
			} else {
				mSelectedFiles.clear();
				updateEditButtons();
			}
			mListAdapter.notifyDataSetChanged();
		} else if (mSelectedFiles.size() == 0) {
			mSelectedFiles.addAll(mBooks);
			enterEditMode(true);
			updateEditButtons();
		} else {
			mSelectedFiles.clear();
			enterEditMode(false);
			updateEditButtons();
		}
	}

	/**
	 * 获取一个不重名的文件名
	 */
	public String getUniqueName(String newFileName) {
		// Adds a counter to the original name until no file exists, before the extension when a
		// dot follows the last slash. "/a/b.txt" becomes "/a/b1.txt", then "/a/b2.txt"; "/a/.x"
		// becomes "/a/.x1".
		File candidateFile = new File(newFileName);
		int i = 1;
		String candidatePath = newFileName;
		while (candidateFile.exists()) {
			int dotIndex = newFileName.lastIndexOf('.');
			int slashIndex = newFileName.lastIndexOf('/');
			if (dotIndex > slashIndex + 1) {
				candidatePath = newFileName.substring(0, dotIndex) + i + newFileName.substring(dotIndex);
			} else {
				candidatePath = newFileName + i;
			}
			candidateFile = new File(candidatePath);
			i++;
		}
		return candidatePath;
	}

	/**
	 * 把文件移动到目标文件夹
	 */
	public void moveFile(File file, File targetFolder) {
		// Nothing happens unless both exist and the file is not already in the target folder. The
		// target name is made unique first, the file leaves mBooks, and a moved folder is
		// refreshed in the shelf manager. A source folder left empty (other than the library root)
		// goes to mFolderHandler as message 0.
		File parentFile = file.getParentFile();
		if (file.exists() && targetFolder.exists()
				&& !parentFile.getAbsolutePath().equals(targetFolder.getAbsolutePath())) {
			if (targetFolder.isDirectory()) {
				String uniqueName = getUniqueName(targetFolder.getAbsolutePath() + "/"
						+ file.getName());
				File newFile = new File(uniqueName);
				BookFileHelper.moveFile(file, uniqueName, mDataSources, mActivity, 0);
				mBooks.remove(file);
				if (newFile.isDirectory()) {
					BookshelfManager.refresh(newFile, true);
				}
			}

			// 原目录已空时删除
			if (!StoragePath.getLibraryRoot().equals(parentFile.getAbsolutePath())
					&& parentFile.listFiles().length == 0) {
				Message message = mFolderHandler.obtainMessage(0, parentFile);
				mFolderHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 移动选中的文件
	 */
	public void moveSelectedTo(File folder) {
		// The move runs in a MoveFilesTask for the given folder.
		new MoveFilesTask(this, folder).execute(new List[0]);
	}

	/**
	 * Files under FileBrowser.STORAGE_ROOT count as inside; the delete dialogs offer the
	 * keep-resource option only when a file is outside.
	 */
	final boolean isInStorageRoot(File file) {
		return file.getAbsolutePath().startsWith(FileBrowser.STORAGE_ROOT);
	}

	private boolean hasExternalFiles(List<File> files) {
		boolean result = false;
		for (int i = 0; i < files.size(); i++) {
			if (!isInStorageRoot(files.get(i))) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 批量删除对话框
	 */
	private Dialog createBatchDeleteDialog() {
		// Same layout as the single delete dialog, for the whole selection. The checkbox row is
		// added when any selected file lies outside FileBrowser.STORAGE_ROOT.
		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView hintText = new TextView(mActivity);
		hintText.setTextColor(getResources().getColor(R.color.common_black));
		hintText.setTextSize(19.0F);
		hintText.setPadding(20, 10, 10, 10);
		hintText.setText(mActivity.getString(R.string.hint_deletebook));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = 19;
		content.addView(hintText, params);
		SkinManager.getInstance().applySkin(hintText, 2, false);

		if (hasExternalFiles(mSelectedFiles)) {
			LinearLayout resourceRow = new LinearLayout(mActivity);
			resourceRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView resourceLabel = new TextView(mActivity);
			resourceLabel.setTextColor(getResources().getColor(R.color.common_black));
			resourceLabel.setTextSize(16.0F);
			resourceLabel.setPadding(20, 10, 10, 10);
			resourceLabel.setText(getResources().getString(R.string.hint_deletebook_resource));
			resourceRow.addView(resourceLabel, params);
			SkinManager.getInstance().applySkin(resourceLabel, 2, false);

			TextView checkbox = new TextView(mActivity);
			mDeleteResourceCheckbox = checkbox;
			mDeleteResourceChecked = false;
			checkbox.setBackgroundResource(R.drawable.checkbox_2_unsel);
			checkbox.setPadding(10, 10, 10, 20);
			resourceRow.addView(checkbox, params);
			SkinManager.getInstance().applySkin(checkbox, 8, false);

			resourceRow.setOnClickListener(mDeleteHintClickListener);
			content.addView(resourceRow, params);
		}

		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
		builder.setTitle(getString(R.string.delete_hint))
				.setView(content)
				.setPositiveButton(R.string.common_btn_confirm, new ConfirmActionListener(this))
				.setNegativeButton(R.string.cancel, new DialogDismissClickListener(this));

		Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogDismissListener2(this));
		return dialog;
	}

	public boolean isListMode() {
		return mListMode;
	}

	public File getCurrentFolder() {
		return mCurrentFolder;
	}

	/**
	 * 转到指定文件夹，null 为书库根目录
	 */
	final void gotoFolder(File folder) {
		// null means the library root. Root status compares the path with
		// StoragePath.getLibraryRoot() ignoring case before the list reloads from page 0.
		if (mCoverLoader != null) {
			mCoverLoader.cancelTasks();
			mCoverLoader.resumeTasks();
		}
		if (folder == null) {
			folder = new File(StoragePath.getLibraryRoot());
		}
		mCurrentFolder = folder;
		mIsLibraryRoot = folder.getAbsolutePath().equalsIgnoreCase(StoragePath.getLibraryRoot());
		updateSyncPanel();
		mCurrentPage = 0;
		reloadFirstPage();
	}

	/**
	 * 书籍编辑面板显示时锁定触摸（不做拖动处理）
	 */
	final boolean shouldLockTouch() {
		// True while the edit panel is showing.
		return mActionPanel != null && mActionPanel.isEditPanelShowing();
	}

	/**
	 * 关闭排序对话框
	 */
	final void closeSortPanel() {
		try {
			dismissDialog(SORT_DIALOG_ID);
		} catch (IllegalArgumentException e) {
			// 对话框未显示
		}
	}

	/**
	 * 书架显示时再次点击书架标签：重新读取当前文件夹
	 */
	public void onPageReturn() {
		// Reload without forcing, so unchanged or reordered lists only refresh cells in place.
		reloadBooks(false);
	}

	public boolean hasSelection() {
		return mSelectedFiles != null && mSelectedFiles.size() != 0;
	}

	/**
	 * 初始化书架各控件
	 */
	class ShelfInitRunnable implements Runnable {
		final BookShelfActivity activity = BookShelfActivity.this;
		@Override
		public void run() {
			// Setup order matters: metrics before any grid work, the edit panel and drag
			// controller before the pages use them, and checkShelfUpdate and the file filter
			// before refreshBooks, which reads mFileFilter at the root. The adapter is created
			// after mBooks exists.
			initLayoutMetrics();
			if (mFadeInAnimation != null) {
				mFadeInAnimation.setDuration(50L);
			}
			mListContainer = findViewById(R.id.shelf_list);
			mViewPager = (ViewPager) findViewById(R.id.shelf_viewflow);
			mViewPager.setDampingSupport(false);

			if (mActionPanel == null) {
				mActionPanel = new ShelfEditPanel(BookShelfActivity.this);
			}
			if (mDragHelper == null) {
				mDragHelper = new BookShelfDragController(mViewPager);
			}
			checkShelfUpdate();
			initFileFilter();
			refreshBooks();

			// The cover loader is resumed and then has its queued tasks cancelled before the pages
			// are built.
			if (mCoverLoader != null) {
				mCoverLoader.resumeTasks();
				mCoverLoader.cancelTasks();
			}

			checkSession();
			initZoneLoader();

			mPagerAdapter = new ShelfPagerAdapter(mActivity, mBooks);
			mViewPager.setOffscreenPageLimit(1);
			if (!mListMode && mPagerAdapter != null && mPagerAdapter.getCount() != 1
					&& mPageIndicator != null) {
				mPageIndicator.setVisibility(View.VISIBLE);
				mPageIndicator.forceLayout();
			}
			if (mViewPager != null) {
				mViewPager.setShowTopListener(mShowTopListener);
				mViewPager.setAdapter(mPagerAdapter);
				initPageIndicator();
			}
			mActivity.obtainStyledAttributes(R.styleable.CircleFlowIndicator).recycle();

			updateScrollState();

			// 编辑模式下的按钮
			findViewById(R.id.delete_books).setOnClickListener(mDeleteClickListener);
			findViewById(R.id.select_all).setOnClickListener(mSelectAllClickListener);
			findViewById(R.id.mov_books).setOnClickListener(mMoveClickListener);
			findViewById(R.id.mov_books).setOnFocusChangeListener(new SearchFocusColorListener(this));
			findViewById(R.id.book_detail).setOnClickListener(mDetailClickListener);
			findViewById(R.id.shelf_complete_button)
					.setOnClickListener(new ClickListenerWrapper<View.OnClickListener>()
							.wrap(mUserCenterClickListener));

			initUpLevelButton();
			initTopButtons();
			updateSyncPanel();

			mDragHelper.setContainer((ViewGroup) findViewById(R.id.layout_drag));
			mDragHelper.setCallback(mDragCallback);
			mActionPanel.setListener(mSelectionPanelCallback);
			onSkinChanged(false);

			refreshParentFocus();
			// A saved list mode is entered last, after the grid is wired, and focus is refreshed
			// again.
			if (mListMode) {
				switchToListMode();
				refreshParentFocus();
			}
		}
	}

	/**
	 * 根据屏幕尺寸计算书架行列数与尺寸
	 */
	class ShelfLayoutMetrics {
		/**
		 * Cell sizes in px with defaults that the constructor replaces. The short and long sides
		 * are the smaller and larger display dimensions, so the result is the same in either
		 * orientation.
		 */
		private int mColumnCount = 4;
		private int mItemHeight = 210;
		private int mItemWidth = 160;
		private int mShortSide;
		private int mLongSide;

		/**
		 * Item height depends on the long side and item width on the short side, with one device
		 * model losing 60 px. Columns come from the short side divided by item width: 720 px with
		 * width 200 px gives 3. It also sets the activity's mRowsPerPage, and when extra space is
		 * found it trims 30 dp from the long side after the rows are fixed.
		 */
		public ShelfLayoutMetrics() {
			hideSoftInput();
			mShortSide = Math.min(getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels);
			mLongSide = Math.max(getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels);
			if (Build.MODEL.equals("Kindle Fire")) {
				mLongSide -= 60;
			}
			if (mLongSide == 1824) {
				mItemHeight = ClickGuard.dipToPx(146.0F);
			} else if (mLongSide > 960) {
				mItemHeight = ClickGuard.dipToPx(130.0F);
			} else {
				mItemHeight = ClickGuard.dipToPx(135.0F);
			}
			if (mShortSide >= 1200) {
				mItemWidth = ClickGuard.dipToPx(130.0F);
			} else {
				mItemWidth = ClickGuard.dipToPx(100.0F);
			}
			mColumnCount = getColumnCount();
			mRowsPerPage = getRowCount();
			if (hasExtraSpace()) {
				mLongSide = (int) (mLongSide - ClickGuard.dipToPxF(30.0F));
			}
		}

		public int getColumnCount() {
			return BookFileHelper.isWideLayout(mShortSide, mLongSide,
					SettingManager.getInstance().getShelfMode()) ? mShortSide / mItemWidth
					: mShortSide / mItemWidth;
		}

		/**
		 * True when the space left under the rows exceeds 30 dp for one or two rows, or 40 dp for
		 * three rows. The usable height removes the status bar, 44 dp and 54 dp.
		 */
		public boolean hasExtraSpace() {
			int statusBarHeight = StatusBarUtil.getStatusBarHeight(mActivity);
			int available = mLongSide - statusBarHeight - ClickGuard.dipToPx(44.0F)
					- ClickGuard.dipToPx(54.0F);
			return mRowsPerPage <= 2 && available - mItemHeight * mRowsPerPage > ClickGuard.dipToPxF(30.0F)
					|| mRowsPerPage == 3
					&& available - mItemHeight * mRowsPerPage > ClickGuard.dipToPxF(40.0F);
		}

		/**
		 * Rows fit into the long side minus the status bar, 44 dp and 50 dp. With 1280 px, a 50 px
		 * status bar, density 2 and 270 px items: (1280 - 50 - 88 - 100) / 270 = 3.
		 */
		public int getRowCount() {
			int statusBarHeight = StatusBarUtil.getStatusBarHeight(mActivity);
			return (mLongSide - statusBarHeight - ClickGuard.dipToPx(44.0F) - ClickGuard
					.dipToPx(50.0F)) / mItemHeight;
		}

		public int getItemHeight() {
			return mItemHeight;
		}

		/**
		 * Name width is the short side minus 10 dp margins on both sides, divided by the columns,
		 * minus 6 dp.
		 */
		public int getNameWidth() {
			return (mShortSide - ClickGuard.dipToPx(10.0F) * 2) / getColumnCount()
					- ClickGuard.dipToPx(6.0F);
		}

		/**
		 * Row height divides the usable height (54 dp margin) by the row count of the activity's
		 * current metrics.
		 */
		public int getRowHeight() {
			int statusBarHeight = StatusBarUtil.getStatusBarHeight(mActivity);
			return (mLongSide - statusBarHeight - ClickGuard.dipToPx(44.0F) - ClickGuard
					.dipToPx(54.0F)) / mLayoutMetrics.getRowCount();
		}

		public int getScrollDistance() {
			return ClickGuard.getDimension(R.dimen.shelf_scroll_distance);
		}

		public int getSearchDistance() {
			return ClickGuard.getDimension(R.dimen.shelf_search_distance);
		}
	}

	/**
	 * List mode adapter over mVisibleBooks; getItem and getItemId carry no data, and rows are
	 * bound from the lists directly.
	 */
	public class BookListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mVisibleBooks.size();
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
		 * Row views are reused through ListItemHolder tags. In list search mode row 0 is the
		 * result count of mBooks; other rows show a book or folder from mVisibleBooks.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder holder;
			if (convertView == null) {
				holder = new ListItemHolder();
				convertView = View.inflate(mContext, R.layout.list_mode_item, null);
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}

			if (mListMode && mSearchMode && position == 0) {
				// 搜索计数面板
				holder.mCountLayout.setVisibility(View.VISIBLE);
				holder.mInfoLayout.setVisibility(View.GONE);
				holder.mCountView.setText(mActivity.getString(R.string.search_result_count,
						Integer.valueOf(mBooks.size())));
			} else {
				holder.mCountLayout.setVisibility(View.GONE);
				holder.mInfoLayout.setVisibility(View.VISIBLE);

				File file = mVisibleBooks.get(position);
				String name = file.getName();
				String path = file.getAbsolutePath();
				BookFileHelper.setBookName(path, holder.mTitleView, 100000);
				BookShelfImageView cover = holder.mCoverView;
				cover.setDownloadProgress(-1);

				String key = "";
				int progress = -1;
				if (mIsLibraryRoot && mDownloads != null && !mDownloads.isEmpty()) {
					for (int j = 0; j < mDownloads.size(); j++) {
						DownloadData download = mDownloads.get(j);
						if (download != null
								&& download.getFilePath().equalsIgnoreCase(
										mVisibleBooks.get(position).getPath())) {
							progress = download.getProgress();
							key = download.getKey();
							break;
						}
					}
				}

				cover.setDownloadProgress(progress);
				cover.setText(name);
				cover.setFilePath(path);
				cover.setImageDrawable(BitmapCache.getInstance().getDefaultCover(file.getAbsolutePath()));

				// A non-download folder shows its child count and a folder icon instead of book
				// data.
				if (!isDownloading(file) && !file.isFile()) {
					// 普通文件夹
					File[] array = file.listFiles();
					if (array != null) {
						holder.mPositionView.setText(mActivity.getString(
								R.string.book_count_in_folder, Integer.valueOf(array.length)));
					}
					holder.mTimeView.setVisibility(View.GONE);
					holder.mAuthorView.setVisibility(View.GONE);
					cover.setTextShow(false);
					holder.mCoverBackground.setVisibility(View.INVISIBLE);
					cover.setImageDrawable(getResources().getDrawable(R.drawable.icon_folder));
					holder.mMoreIcon.setVisibility(View.VISIBLE);
				} else {
					boolean needDefault;
					if (BitmapCache.getInstance().hasCover(path)) {
						String coverPath = BookFileHelper.getCoverPath(path);
						if (coverPath != null && new File(coverPath).exists()) {
							cover.setImageBitmap(BitmapCache.getInstance().getBitmap(coverPath));
							cover.setTextShow(false);
							needDefault = false;
							cover.setVisibility(View.VISIBLE);
							cover.invalidate();
						} else {
							loadCover(mCurrentFolder.getAbsolutePath(), null, cover,
									mVisibleBooks.get(position));
							needDefault = true;
						}
					} else {
						needDefault = true;
					}
					if (needDefault) {
						cover.setDefaultCoverDrawable(BitmapCache.getInstance().getDefaultCover(
								file.getAbsolutePath()));
						cover.setTextShow(true);
					}
					holder.mMoreIcon.setVisibility(View.INVISIBLE);
					holder.mCoverBackground.setVisibility(View.VISIBLE);

					// The bookmark is looked up by display name when there is one, otherwise by
					// path. The author line shows only for files with book info and a non-empty
					// author.
					String displayName = BookshelfManager.getDisplayName(path);
					String author = "";
					BookmarkRecord bookmark;
					if (!"".equals(displayName) && displayName != null) {
						bookmark = mBookRepository.findByName(displayName);
					} else {
						bookmark = mBookRepository.findBookmark(path);
					}
					if (BookFormatUtil.hasBookInfo(file.getName())) {
						BookInfo info = BookFormatUtil.getBookInfo(file.getAbsolutePath());
						if (info != null) {
							author = info.getAuthor();
						}
						if (!"".equals(author) && author != null) {
							holder.mAuthorView.setText(mActivity.getString(R.string.book_shelf_author)
									+ author);
							holder.mAuthorView.setVisibility(View.VISIBLE);
						} else {
							holder.mAuthorView.setVisibility(View.GONE);
						}
					} else {
						holder.mAuthorView.setVisibility(View.GONE);
					}

					if (bookmark != null && bookmark.getChapterName() != null) {
						holder.mTimeView.setVisibility(View.VISIBLE);
						// The label drops ".txt" and a leading number before the first space: "003
						// Intro.txt" becomes "Intro"; "第一章 春" is shown whole.
						String label = bookmark.getChapterName().replace(".txt", "");
						int space = label.indexOf(" ");
						holder.mPositionView.setText(mActivity.getString(R.string.read_position)
								+ label.subSequence(space > 0 && TextUtils.isDigitsOnly(label.substring(0, space)) ? space + 1 : 0, label.length()));
						holder.mTimeView.setText(ClickGuard.formatTime(bookmark.getReadTime()));
					} else {
						holder.mTimeView.setVisibility(View.GONE);
						holder.mPositionView.setText(mActivity.getString(R.string.not_read));
					}
					// 正在下载的书籍显示下载状态
					if (isDownloading(file)) {
						holder.mPositionView.setText(mActivity.getString(R.string.download_hite));
					}
				}

				cover.requestLayout();
				if (cover != null) {
					Object tag = cover.getTag();
					if (tag instanceof BookShelfItem) {
						((BookShelfItem) tag).setPosition(position);
						((BookShelfItem) tag).setPath(file.getAbsolutePath());
						((BookShelfItem) tag).setTitle(key);
					} else {
						cover.setTag(new BookShelfItem(position, file.getAbsolutePath(), key));
					}
				}

				try {
					updateHintTip(convertView, mVisibleBooks.get(position));
				} catch (Exception e) {
					Logger.e(e);
				}

				// In edit mode each bound row refreshes the edit panel buttons so they follow the
				// selection.
				if (mEditMode) {
					holder.mSelectIcon.setVisibility(View.VISIBLE);
					holder.mMoreIcon.setVisibility(View.GONE);
					if (file != null) {
						if (mSelectedFiles.contains(file)) {
							holder.mSelectIcon.setImageResource(R.drawable.btn_select_sel);
						} else {
							holder.mSelectIcon.setImageResource(R.drawable.btn_select_unsel);
						}
						updateEditButtons();
					}
				} else {
					holder.mSelectIcon.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Caches the subviews of one list row so getView looks them up only once per inflated row.
		 */
		class ListItemHolder {
			TextView mTitleView;
			TextView mAuthorView;
			TextView mPositionView;
			TextView mTimeView;
			BookShelfImageView mCoverView;
			ImageView mMoreIcon;
			ImageView mCoverBackground;
			ImageView mSelectIcon;
			View mDownloadLayout;
			View mInfoLayout;
			View mCountLayout;
			TextView mCountView;

			void bindViews(View view) {
				mAuthorView = (TextView) view.findViewById(R.id.author);
				mPositionView = (TextView) view.findViewById(R.id.posion);
				mTimeView = (TextView) view.findViewById(R.id.time);
				mTitleView = (TextView) view.findViewById(R.id.book_name);
				mCoverView = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
				mMoreIcon = (ImageView) view.findViewById(R.id.more_file);
				mCoverBackground = (ImageView) view.findViewById(R.id.book_cover_bg);
				mDownloadLayout = view.findViewById(R.id.shelf_download_layout);
				mInfoLayout = view.findViewById(R.id.book_info);
				mSelectIcon = (ImageView) view.findViewById(R.id.book_select);
				mCountLayout = view.findViewById(R.id.bookCountVeiw);
				mCountView = (TextView) view.findViewById(R.id.bookCount);
			}
		}
	}

	/**
	 * 书架翻页适配器
	 */
	public class ShelfPagerAdapter extends android.support.v4.view.PagerAdapter implements PageCallback {
		final BookShelfActivity activity = BookShelfActivity.this;
		/**
		 * mPageViews maps a page index (as text) to that page's table layout, the view the other
		 * methods cast to BookShelfTableLayout. mRecycledViews keeps destroyed page roots under
		 * their position so the same page can reuse its view.
		 */
		private ShelfLayoutMetrics mMetrics;
		private HashMap<String, View> mPageViews = new HashMap<String, View>();
		private HashMap<String, View> mRecycledViews = new HashMap<String, View>();
		private Context mContext;

		public ShelfPagerAdapter(Context context, List<File> files) {
			mContext = context;
		}

		@Override
		public void onPagePause() {
		}

		@Override
		public void onPageResume() {
		}

		@Override
		public void onPageDestroy() {
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void notifyDataSetChanged() {
			// Built pages are forgotten on every data change. The scroll state and the indicator
			// listeners are set up again after the pager updates.
			mPageViews.clear();
			super.notifyDataSetChanged();
			updateScrollState();
			initPageIndicator();
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so the pager re-creates every page after
			// notifyDataSetChanged.
			return -2;
		}

		@Override
		public int getCount() {
			// Ceiling of books per page with at least 1 page, so an empty shelf still shows one
			// page: 25 books at 12 per page give (25 - 1) / 12 + 1 = 3.
			mMetrics = mLayoutMetrics;
			return mBooks != null && mMetrics != null && mBooks.size() != 0
					? (mBooks.size() - 1) / (mMetrics.getColumnCount() * mMetrics.getRowCount()) + 1
					: 1;
		}

		public int getPageCount() {
			return getCount();
		}

		/**
		 * 翻页完成（ViewPagerChangeListener.onPageSelected）
		 */
		public void onPageChanged() {
			// After each page change the app config and the Changdu parent are told, the
			// remembered scroll page is cleared, and focus returns to the hidden button.
			AppConfig.getInstance().notifyPageChanged();
			((Changdu) getParent()).onShelfPageChanged();
			mLastScrollPage = -1;
			requestHiddenFocus();
		}

		/**
		 * 返回指定页中的书架布局
		 */
		public View getPageView(int index) {
			// null for a page that is not built, which callers treat as "not shown".
			return mPageViews != null && mPageViews.containsKey(String.valueOf(index))
					? mPageViews.get(String.valueOf(index)) : null;
		}

		/**
		 * 返回当前页中的书架布局
		 */
		public View getCurrentPageView() {
			return getPageView(mViewPager.getCurrentItem());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mRecycledViews.put(String.valueOf(position), (View) object);
			mPageViews.remove(String.valueOf(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is detached from an old parent before it is added. When built pages
			// outgrow the offscreen limit, the limit grows by one, capped at the page count: limit
			// 1 with 3 children gives next 2, and since 2 * 2 + 1 = 5 > 3 pages the limit becomes
			// 3.
			View view = createPage(position);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			int childCount = mViewPager.getChildCount();
			int limit = mViewPager.getOffscreenPageLimit();
			if ((childCount + 1) / 2 > limit) {
				int next = limit + 1;
				mViewPager.setOffscreenPageLimit(next * 2 + 1 > getCount() ? getCount() : next);
			}
			return view;
		}

		private View createPage(int page) {
			// With extra space, the indicator's bottom margin is set to 8 dp once.
			if (mLayoutMetrics.hasExtraSpace()) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPageIndicator
						.getLayoutParams();
				if (layoutParams.bottomMargin != ClickGuard.dipToPx(8.0F)) {
					layoutParams.bottomMargin = ClickGuard.dipToPx(8.0F);
					mPageIndicator.setLayoutParams(layoutParams);
				}
			}

			View view;
			if (mRecycledViews.size() > 0) {
				view = mRecycledViews.get(String.valueOf(page));
			} else {
				view = null;
			}
			if (view == null) {
				view = View.inflate(mContext, R.layout.shelf_panel_layout, null);
				initPageView(view);
			}
			updateScrollView(view, true);

			// The page remembered by switchToShelfMode opens at the search distance; others open
			// at the resting scroll distance. Only the current page's bar is saved as mSearchBar.
			if (mLastScrollPage == page && mLastScrollPage != -1) {
				if (view.getScrollY() != mLayoutMetrics.getSearchDistance()) {
					view.scrollTo(0, mLayoutMetrics.getSearchDistance());
				}
			} else if (view.getScrollY() != mLayoutMetrics.getScrollDistance()) {
				view.scrollTo(0, mLayoutMetrics.getScrollDistance());
			}

			showSearchBar(view.findViewById(R.id.panel_bs_shelf_opt), page == mCurrentPage);
			BookShelfTableLayout tableLayout = (BookShelfTableLayout) view
					.findViewById(R.id.shelf_tablelayout);
			// A reused view without a table is replaced by a freshly inflated page. The table is
			// then filled and registered under its page index.
			if (tableLayout == null) {
				view = View.inflate(mContext, R.layout.shelf_panel_layout, null);
				tableLayout = (BookShelfTableLayout) view.findViewById(R.id.shelf_tablelayout);
			}
			if (tableLayout != null) {
				fillPage(mContext, tableLayout, page, mLayoutMetrics);
				((BookShelfScrollView) tableLayout.getParent().getParent())
						.setEditWindowShow(mEditMode);
				if (mPageViews.containsKey(String.valueOf(page))) {
					mPageViews.remove(String.valueOf(page));
				}
				mPageViews.put(String.valueOf(page), tableLayout);
			}
			return view;
		}

		/**
		 * A fresh page is set up once: backgrounds, flow/list button selection, search field
		 * listeners and the search button.
		 */
		private void initPageView(View pageView) {
			pageView.findViewById(R.id.panel_scrollView).setBackgroundColor(
					getResources().getColor(R.color.common_background));
			pageView.findViewById(R.id.img_logo).setBackgroundResource(R.drawable.load_bg);
			pageView.findViewById(R.id.btn_bs_shelf_flow).setSelected(true);
			pageView.findViewById(R.id.btn_bs_shelf_list).setSelected(false);

			EditText searchText = (EditText) pageView.findViewById(R.id.search_text);
			initSearchText(searchText, pageView.findViewById(R.id.panel_bs_shelf_opt));
			initListButton(pageView);

			searchText.setOnEditorActionListener(new SearchEditorActionListener2(this, searchText));
			pageView.findViewById(R.id.btn_search)
					.setOnClickListener(new SearchSubmitClickListener(this, searchText));
		}

		private void initListButton(View pageView) {
			ImageButton listButton = (ImageButton) pageView.findViewById(R.id.btn_bs_shelf_list);
			listButton.setImageResource(R.drawable.shelf_btn_list);
			listButton.setOnClickListener(mListModeClickListener);
			listButton.setOnTouchListener(mListModeTouchListener);
			pageView.findViewById(R.id.scrollview_top).setOnTouchListener(
					new TouchConsumeListener(this));
		}

		/**
		 * The field starts with the current keyword and gets the 255-character cap when input
		 * limits are on.
		 */
		private void initSearchText(EditText searchText, View panel) {
			if (searchText != null) {
				searchText.setText(mSearchKeyword);
				if (AppConfig.getInstance().isLimitInputLength()) {
					searchText.addTextChangedListener(new MaxLengthWatcher(searchText, 255));
				}
				searchText.setOnEditorActionListener(new SearchEditorDoneListener(this));
				searchText.setOnTouchListener(new FocusTouchListener(this, panel));
				searchText.setOnFocusChangeListener(new FocusChangeListener2(this, panel));
				searchText.addTextChangedListener(new SearchTextWatcher2(this));
			}
		}
	}
}

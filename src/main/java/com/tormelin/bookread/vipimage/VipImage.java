/*
 * Shows one image full screen, lets the reader move through it by dragging or by tapping screen
 * zones, and opens neighbouring images or chapters. onCreate reads the intent extras to pick a
 * source: NDZ package, directory, zip, online chapter or history. It restores the chapter
 * position, then prepareImage either hands a small image straight to showImageHandler or decodes
 * it and starts a background thread. Keys and touches are ignored while needReload is true.
 * Chapter changes run on worker threads that reach private methods through the static call*
 * bridges. onResume binds the settings service, and onPause writes a history record and unbinds
 * it.
 */
package com.tormelin.bookread.vipimage;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.ReaderActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.dialog.DialogUtil;
import com.tormelin.bookread.ndz.NdzHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.sensor.SkinManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fenlevel.swreader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that owns the page view, menu, jump overlays and chapter position; helper classes in
 * this package receive it in their constructors and act on its package-private fields.
 */
public class VipImage extends ReaderActivity
{
	/**
	 * Display size read once in onCreate; it sizes the page view, the pooled bitmaps and the three
	 * vertical tap zones.
	 */
	int screenWidth;
	int screenHeight;
	@Override
	public BaseActivity.ActivityType getActivityType()
	{
		return BaseActivity.ActivityType.vip_image;
	}

	ImageView pageView;
	Bitmap currentBitmap = null;
	/**
	 * Three screen-sized bitmaps filled by allocateBufferPool and released by recycleBitmaps;
	 * slots are only filled while they are null.
	 */
	Bitmap[] bitmapPool = new Bitmap[3];
	ArrayList<ArrayList<Rect>> pageRects = null;
	RelativeLayout menuLayout = null;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	/**
	 * When set, onPause skips releasing bitmaps even if finishRequested is set; onPause clears it
	 * again every time.
	 */
	boolean restoreFlag = false;
	private float touchStartY;
	/**
	 * Set once a drag moves more than 3 pixels, so the ACTION_UP that ends the drag is not also
	 * taken as a tap.
	 */
	private boolean scrolling = false;
	/**
	 * While true, onKeyDown and onTouchEvent return false and leave input to the system;
	 * onActivityResult sets it again when the scale or rotation setting changes.
	 */
	public boolean needReload = true;
	String filePath = null;
	boolean autoScrolling = false;
	File nextFile = null;
	File prevFile = null;
	/**
	 * Set by the back key after finish(); only then does onPause recycle currentBitmap and drop
	 * the page view.
	 */
	boolean finishRequested = false;
	/**
	 * Never left null after onCreate (an empty string stands for no source), and it may be
	 * rewritten from "online" to "directory"; isOnlineOrReadOnly reads the raw intent extra
	 * instead.
	 */
	String fromSource = null;
	Resources resources;
	private ArrayList<String> chaptersList = null;
	private String chapterName = null;
	String ndzPath = null;
	public static String backgroundPath;
	ArrayList<String> directoryFiles = null;
	String compressFilePath = null;
	private boolean fromHistory = false;

	public static String passwordHint;
	int filePosition = -1;
	public static final int SCALE_MODE_FIT = 5;
	public static final int SCALE_MODE_FILL = 6;
	public static final int SCALE_MODE_ORIGINAL = 7;
	public static int pageMode = 0;
	ArrayList<String> compressEntryIds = null;
	ArrayList<String> filePathList = null;
	ArrayList<String> fileList = null;

	public final static int LAYOUT_MODE_1 = 1;
	public final static int LAYOUT_MODE_2 = 2;
	public final static int LAYOUT_MODE_3 = 3;
	public final static int LAYOUT_MODE_4 = 4;

	com.tormelin.bookread.vipimage.VipClient.ClientStub settingsReceiver = new VipImageSettingsReceiver(
			this);
	ServiceConnection serviceConnection = new ServiceConnectionListener(this);
	public FileFilter fileFilter = new ImageFileFilter(this);
	Handler loadHandler = new LayoutInitHandler(this);
	Handler showImageHandler = new ViewImageHandler(this);
	Handler refreshHandler = new RefreshHandler(this);
	View.OnTouchListener pageTouchListener = new ToolbarTouchListener(this);
	public Handler messageHandler = new MessageHandler(this);
	Handler hintHandler = new ScrollHandler(this);
	private View.OnClickListener jumpOtherClickListener = new JumpOtherClickListener(this);
	private View.OnClickListener jumpClickListener = new JumpClickListener(this);
	VipImageService remoteService = null;
	private boolean isZip = false;
	protected android.os.Bundle extras = null;

	/**
	 * Static, so these values are shared by every instance of the activity.
	 */
	public static int colorMode = 0;
	public static int autoScrollMode = 0;
	public static int autoScrollInterval = 0;

	ChapterLoader chapterManager = null;
	/**
	 * chapterIndex is the chapter being shown or requested; lastChapterIndex is the one before the
	 * latest move and is what recordReadingProgress saves.
	 */
	protected int chapterIndex = 0;
	protected int lastChapterIndex = 0;
	protected int siteFlag = 0;
	protected  ArrayList<String> chapterUrls = null;
	protected String chapterUrl = null;
	protected String siteId = null;
	protected String bookId = null;
	/** The book title of the chapter record found in history. */
	String bookTitle = null;
	/** Loads the pictures of online chapters. */
	ImageLoader loadListener = new ImageLoader();

	/**
	 * Read from the intent in onCreate (the rotation under the extra key "rotateSetp").
	 */
	int scaleStep = 0;
	int rotateStep = 0;

	public static final int ROTATE_STEP = 1;
	/**
	 * Index sentinels and the scale-step limit offered to code elsewhere in the package.
	 */
	public static final int NO_CHAPTER_INDEX = -5;
	public static final int INVALID_INDEX = -1;
	public static final int SCALE_STEP_MAX = 5;
	View preJumpView = null;
	View nextJumpView = null;
	private boolean jumpShowing = false;
	/**
	 * Settings seen at the last check; onActivityResult compares them with settingContent to
	 * decide whether to rebuild the page.
	 */
	int lastScaleSetting = 0;
	int lastRotateSetting = 0;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Display display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Asks for a collection before any page bitmaps are allocated.
		Runtime.getRuntime().gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 让程序运行时全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		resources = this.getResources();
		extras = getIntent().getExtras();
		filePath = getIntent().getStringExtra("absolutePath");
		compressFilePath = getIntent().getStringExtra(
				"compressFileAbsolutePath");
		fromSource = getIntent().getStringExtra("from");
		fromHistory = getIntent().getBooleanExtra("isFromHistory", false);
		// extras is dereferenced here with no null check, so the activity expects to be started
		// with an extras bundle.
		compressEntryIds = extras.getStringArrayList("compressEntryIdList");
		filePathList = extras.getStringArrayList("filePathList");
		fileList = extras.getStringArrayList("fileList");

		chapterUrl = extras.getString("chapterURL");

		filePosition = extras.getInt("filePosition");
		scaleStep = extras.getInt("scaleStep", 0);
		rotateStep = extras.getInt("rotateSetp", 0);

		if (fromSource != null)
		{
			if (fromSource.equals("NDZ"))
			{
				chaptersList = getIntent().getStringArrayListExtra(
						"chaptersList");
				chapterName = getIntent().getStringExtra("chapterName");
				ndzPath = getIntent().getStringExtra("ndzpath");
			} else if (fromSource.equals("directory"))
			{
				directoryFiles = getIntent().getStringArrayListExtra(
						"fileList");
			} else if (fromSource.equals("zip"))
			{
				isZip = true;
			}
		} else
		{
			// fromSource is set to "" instead of staying null, because prepareImage and
			// findNeighbourFiles call fromSource.equals without a null check.
			fromSource = "";
		}

		// The novel-zone flag or a chapter-list source supplies the chapter position in the
		// extras; otherwise, except for TextViewer, it comes from the history row stored for
		// filePath.
		boolean isNovelZone = extras.getBoolean("ro", false);
		if (isNovelZone
				|| (fromSource != null && fromSource.equals("chapteractivity")))
		{
			chapterIndex = extras.getInt("chapterIndex");
			siteId = extras.getString("siteID");
			bookId = extras.getString("bookID");
			siteFlag = extras.getInt("siteFlag");
		} else if (fromSource != null && fromSource.equals("TextViewer"))
		{

		} else
		{
			Cursor cursor = BookDataManager.getInstance().queryHistory(filePath);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Columns 9 to 12 of the history row hold the chapter index, site id, book id and
				// site flag, read in that order.
				chapterIndex = cursor.getInt(9);
				siteId = cursor.getString(10);
				bookId = cursor.getString(11);
				siteFlag = cursor.getInt(12);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// An "online" start without a book id has no chapter to fetch, so it is handled as a
		// folder of images using the file list from the intent.
		if (fromSource != null && fromSource.equals("online")
				&& (bookId == null || bookId.equals("")))
		{
			fromSource = "directory";
			directoryFiles = getIntent().getStringArrayListExtra("fileList");
		}
		if (fromSource != null
				&& (fromSource.equals("RARBrowser") || fromSource
						.equals("history")))
		{
			chapterIndex = extras.getInt("chapterIndex");
		}
		// Starts both indices equal, so a history record saved before any navigation stores the
		// opening chapter.
		lastChapterIndex = chapterIndex;
		pageView = new ImageView(this, screenWidth, screenHeight);
		pageView.setHintHandler(hintHandler);
		// a side tap in the plain viewer on an archive entry: on as 下一章/上一章 go
		if (extras.getInt("step") != 0)
		{
			(extras.getInt("step") > 0 ? new NextChapterClickListener(this) : new PrevChapterClickListener(this)).onClick(null);
			return;
		}
		
		setContentView(R.layout.waiting_layout);
		SharedPreferences sp = getSharedPreferences("theme", 0);
		String theme = sp.getString("theme", "null");
		Logger.log("theme = " + theme);
		
		// Empties the shared pool before decoding, so bitmaps left from an earlier page are not
		// reused for this one.
		BitmapPool.getInstance().clear();
		prepareImage();
		
	}

	/**
	 * Decides how the image at filePath is shown. An invalid image and a small non-NDZ image both
	 * go to showImageHandler with message 0. For example, on a 720x1280 screen a 700x1000 file
	 * goes straight there, while an 800x1000 file is fully decoded here. It is then checked for
	 * transparency and laid out on a ContentLoadThread.
	 */
	private void prepareImage()
	{
		BookshelfManager.removePath(filePath);
		boolean isValidImage = ClickGuard.isValidImage(filePath);
		if (!isValidImage)
		{
			showImageHandler.sendEmptyMessage(0);
		} else
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, opt);
			// NDZ images always take the full-decode path, whatever their size.
			if (!fromSource.equals("NDZ")
					&& (opt.outWidth <= screenWidth && opt.outHeight <= screenHeight))
			{
				showImageHandler.sendEmptyMessage(0);
				return;
			}
			else
			{
				opt.inSampleSize = 1;
				opt.inJustDecodeBounds = false;
				currentBitmap = BitmapFactory.decodeFile(filePath, opt);
				if (currentBitmap == null)
				{
					finish();
					Toast.makeText(
							VipImage.this,
							getResources()
									.getString(
											R.string.vipImage_label_pictureCanNotEncode),
							Toast.LENGTH_SHORT).show();
					Logger.log("path = " + filePath);
				} else
				{
				
					// Only the top-left pixel's alpha is tested; an alpha of zero there marks the
					// whole image as transparent for the page view.
					if ((currentBitmap.getPixel(0, 0) & 0xff000000) == 0) // 图片透明
					{
						pageView.setImageIsTransparent(true);
					} else
					{
						pageView.setImageIsTransparent(false);
					}

					startDecodeThread();
				}
			}
		}
	}
	
	
	/**
	 * Rounds the raw ratio from computeSampleSize up to a power of two when it is 8 or less,
	 * otherwise up to a multiple of 8. Example: a 1200x1600 image with reqWidth 300 and reqHeight
	 * -1 gives a raw 4, returned as 4; a raw 5 becomes 8, and a raw 10 becomes 16. reqWidth is
	 * passed as the minimum side length and reqHeight as the pixel budget.
	 */
	public static int calculateInSampleSize(
		    BitmapFactory.Options options, int reqWidth, int reqHeight) {
		        int initialSize = computeSampleSize(options,reqWidth,reqHeight);
		        int sampleSize;
		        if (initialSize <= 8) {

		            sampleSize = 1;
		            while (sampleSize < initialSize) {
		                sampleSize <<= 1;
		            }
		        } else {
		            sampleSize = (initialSize+7)/8*8;
		        }

		        return sampleSize;
		    }
	
	/**
	 * lowerBound is the smallest ratio that keeps the pixel count within maxNumOfPixels;
	 * upperBound is the largest that keeps both sides at least minSideLength. -1 disables a limit.
	 * Example: 1200x1600 with minSideLength 300 and no pixel limit gives lowerBound 1 and
	 * upperBound min(4, 5) = 4, so 4 is returned.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

	/**
	 * Decoding and layout run off the UI thread; ContentLoadThread works on currentBitmap, so
	 * prepareImage and onActivityResult only call this after it is set.
	 */
	private void startDecodeThread()
	{
		Thread thread = new ContentLoadThread(this);
		thread.start();
	}

	final void allocateBuffers()
	{

		this.allocateBufferPool();
	}

	/**
	 * Rebinds the settings service on every resume, pairing with the unbindService call in
	 * onPause.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		pageView.resetBackground();
		pageView.invalidate();

		Intent serviceIntent = new Intent(this, ConnService.class);

		bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}


	/**
	 * Reskins the menu before the base class handles the rest of the skin change.
	 */
	@Override
	public void onSkinChanged(boolean isByUser)
	{
		SkinManager.getInstance().applyViewSkin(
				ActivityViewConfig.VipMenuConfig.class, menuLayout, false);
		super.onSkinChanged(isByUser);
	}

	// Static bridges used by the helper classes of this package
	static void callOpenNdzChapter(VipImage vipImage, File curFile)
	{
		vipImage.openNdzChapter(curFile);
	}

	/**
	 * Opens the named NDZ chapter in a new activity. Text chapters go to TextViewerActivity with
	 * the package path; any other type opens another VipImage on the extracted temp file. For
	 * example, "/temp/c01.zip" is opened as "/temp/c01.gif". The chapter list is passed on from
	 * this activity's own extras, and the position starts at zero.
	 */
	private void openNdzChapter(File curFile)
	{
		String fileAbsolutePath = curFile.getAbsolutePath();
		String fileNameStr = fileAbsolutePath.substring(fileAbsolutePath
				.lastIndexOf("/") + 1);
		chapterName = fileNameStr;
		// Unpacks the chapter from the package before its type is known; the return value decides
		// which viewer opens it.
		int fileType = NdzHelper.loadChapter(ndzPath, fileNameStr);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (fileType == NdzHelper.TYPE_TEXT)
		{
			intent = new Intent(this, TextViewerActivity.class);

			b.putString("absolutePath", ndzPath);
		} else
		{
			intent = new Intent(this, VipImage.class);
			String destFilePathStr = StoragePath.ChapterPathResolver
					.resolveTempPath("/temp/" + fileNameStr);
			if (destFilePathStr.endsWith(".zip"))
			{

				destFilePathStr = destFilePathStr.replace(".zip", ".gif");
			}
			b.putString("absolutePath", destFilePathStr);
			b.putString("ndzpath", ndzPath);
			b.putString("from", "NDZ");
		}
		b.putStringArrayList("chaptersList",
				extras.getStringArrayList("chaptersList"));
		b.putString("chapterName", fileNameStr);
		b.putLong("location", 0L);
		b.putInt("sectOffset", 0);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Wires the eight menu items and loads the show and hide animations; showMenu and hideMenu use
	 * these animations, so this must run before the menu can be toggled.
	 */
	final void initMenu()
	{
		TextView setting = (TextView) findViewById(R.id.vip_menu_item_6);
		TextView reload = (TextView) findViewById(R.id.vip_menu_item_1);
		TextView prevChapter = (TextView) findViewById(R.id.vip_menu_item_2);
		TextView nextChapter = (TextView) findViewById(R.id.vip_menu_item_3);
		// A chapter-list source relabels the chapter buttons with the article labels.
		if (fromSource != null && fromSource.equals("chapteractivity"))
		{
			prevChapter.setText(resources.getString(R.string.pre_article));
			nextChapter.setText(resources.getString(R.string.next_article));
		} 
		setting.setOnClickListener(new SettingClickListener(this));
		reload.setOnClickListener(new ReloadClickListener(this));
		prevChapter.setOnClickListener(new PrevChapterClickListener(this));
		nextChapter.setOnClickListener(new NextChapterClickListener(this));
		findViewById(R.id.vip_menu_item_5).setOnClickListener(
				new BackClickListener(this));
		findViewById(R.id.vip_menu_item_4).setOnClickListener(
				new RefreshClickListener(this));
		findViewById(R.id.vip_menu_item_7).setOnClickListener(
				new OpenHomeClickListener(this));
		findViewById(R.id.vip_menu_item_8).setOnClickListener(
				new CloseClickListener(this));

		hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim);
		showAnim = AnimationUtils.loadAnimation(this,
				R.anim.show_anim);

		SkinManager.getInstance().applyViewSkin(
				ActivityViewConfig.VipMenuConfig.class, menuLayout, false);

	}

	/**
	 * Works out prevFile and nextFile for the current source. NDZ uses the chapter list: with 5
	 * chapters and the current at index 4, prev is index 3 and next is null, and an index below 1
	 * (including not found) gives no prev. "directory" rescans the parent folder sorted by name:
	 * for [a, b, c] with b open, prev is a and next is c. Other sources only build directoryFiles
	 * if it is still null and leave prev and next as they were.
	 */
	final void findNeighbourFiles()
	{
		if (fromSource.equals("NDZ"))
		{
			int index = chaptersList.indexOf(chapterName);
			if (index < 1)
			{
				prevFile = null;
			} else
			{
				prevFile = new File(
						StoragePath.ChapterPathResolver
								.resolveChapterPath("/temp/"
										+ chaptersList.get(index - 1)));
			}

			if (index > chaptersList.size() - 2)
			{
				nextFile = null;
			} else
			{
				nextFile = new File(
						StoragePath.ChapterPathResolver
								.resolveChapterPath("/temp/"
										+ chaptersList.get(index + 1)));
			}
		} else
		{
			if (fromSource.equals("directory"))
			{
				File file = new File(filePath);
				File parentFile = file.getParentFile();
				File[] sortedFiles = parentFile.listFiles(fileFilter);
				Arrays.sort(sortedFiles, new FileNameComparator());
				directoryFiles = new ArrayList<String>();
				for (int i = 0; i < sortedFiles.length; i++)
				{
					Logger.log("AbsolutePath = "
							+ sortedFiles[i].getAbsolutePath());
					directoryFiles.add(sortedFiles[i].getAbsolutePath());
				}
				// With at most one image in the folder there is nothing to move to, so both
				// neighbours are cleared.
				if (directoryFiles.size() <= 1)
				{
					nextFile = null;
					prevFile = null;
					return;
				}
				// If filePath is not found in the list, prevFile and nextFile keep whatever values
				// they had before.
				for (int x = 0; x < directoryFiles.size(); x++)
				{
					if (directoryFiles.get(x).equals(filePath))
					{
						if (x == directoryFiles.size() - 1)
						{
							nextFile = null;
						} else
						{
							nextFile = new File(directoryFiles.get(x + 1));
						}
						if (x == 0)
						{
							prevFile = null;
						} else
						{
							prevFile = new File(directoryFiles.get(x - 1));
						}
					}
				}
			} else
			{
				
				if (directoryFiles == null)
				{
					File file = new File(filePath);
					File parentFile = file.getParentFile();
					File[] sortedFiles = parentFile.listFiles(fileFilter);
					Arrays.sort(sortedFiles, new FileNameComparator());
					directoryFiles = new ArrayList<String>();

					for (int i = 0; i < sortedFiles.length; i++)
					{

						directoryFiles.add(sortedFiles[i].getAbsolutePath());
					}
				}
			}
		}
	}

	/** Auto-scroll: ticks until autoScrolling is cleared (a key, the menu, a pause). */
	public void startAutoScroll()
	{
		new AutoPageTurnThread(this).start();
	}

	/** Loads the chapter in the background; showDialog lets the loader ask before downloading. */
	final void startPageLoad(boolean showDialog)
	{
		PageLoadThread loadThread = new PageLoadThread(this, showDialog);
		loadThread.start();
	}

	private boolean isCompressFileSource()
	{
		return fromSource != null && fromSource.equals("compressFile");
	}

	final void showMenu()
	{
		autoScrolling = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.requestFocus();
		// Replaces any listener left on the shared show animation with a no-op one.
		showAnim.setAnimationListener(new EmptyAnimationListener());
		menuLayout.startAnimation(showAnim);
	}

	/**
	 * Runs when a started activity returns, usually the settings screen. It asks the service to
	 * resend the settings first, so settingContent holds the current values before they are
	 * compared. When the scale or rotation changed, the page view is rebuilt from currentBitmap,
	 * so the bitmap decoded by prepareImage must still be held.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A RemoteException is ignored, leaving the previous settings in place.
		try {
			remoteService.resendSettings();
		} catch (RemoteException e) {
		
		}
		
		pageView.resetBackground();
		pageView.invalidate();

		if (lastScaleSetting != settingContent.getScaleSetting()
				|| lastRotateSetting != settingContent.getRotateSetting())
		{
			needReload = true;
			lastScaleSetting = settingContent.getScaleSetting();
			lastRotateSetting = settingContent.getRotateSetting();
			pageView = new ImageView(this, screenWidth, screenHeight);
			pageView.setHintHandler(hintHandler);
			setContentView(R.layout.waiting_layout);
			BitmapPool.getInstance().clear();
			if ((currentBitmap.getPixel(0, 0) & 0xff000000) == 0) // 图片透明
			{
				pageView.setImageIsTransparent(true);
			} else
			{
				pageView.setImageIsTransparent(false);
			}
			
			startDecodeThread();
		}

		Logger.log("result" + backgroundPath);
	}

	/**
	 * Only acts when the menu is showing; it restores fullscreen, which showMenu cleared.
	 */
	final void hideMenu()
	{
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			menuLayout.setVisibility(View.INVISIBLE);
			menuLayout.startAnimation(hideAnim);
		}
	}

	/**
	 * Saving is delegated to the bound service; a RemoteException is dropped silently, so no
	 * history is written in that case.
	 */
	final void saveBookmark(String recordPath, String bookName)
	{
		try
		{
			remoteService.saveHistory(recordPath, bookName);
		} catch (RemoteException e)
		{
		}

	}

	/**
	 * Any key stops auto-scroll. Once the page is loaded, every key is consumed. Menu first closes
	 * a jump overlay that is showing while no drag is in progress, otherwise it toggles the menu.
	 * Back closes the menu, or finishes and sets finishRequested so onPause frees the bitmaps.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		autoScrolling = false;
		if (!needReload)
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				if (!scrolling && jumpShowing)
				{
					hideNextArticleJump();
					hidePreArticleJump();
				} else if (menuLayout.getVisibility() == View.INVISIBLE)
				{
					showMenu();
				} else
				{
					hideMenu();
				}
			} else if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (menuLayout.getVisibility() == View.VISIBLE)
				{
					hideMenu();
				} else
				{
					finish();
					finishRequested = true;
				}
			}
			return true;
		}
		return false;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{

		// An open jump overlay swallows the first tap and closes both overlays.
		if (!scrolling && jumpShowing)
		{
			hidePreArticleJump();
			hideNextArticleJump();
			return true;
		}

		if (needReload)
		{
			return false;
		}

		if (me.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchStartY = me.getY();

		} else if (me.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Drags are passed on while an overlay is shown mid-scroll.
			if (jumpShowing && scrolling)
			{
				return false;
			}
			// Positive when the finger moves up, which scrolls the content forward; touchStartY is
			// reset on every move, so each offset covers only the latest step.
			int offset = (int) (touchStartY - me.getY());

			if (Math.abs(offset) > 3)
			{
				scrolling = true;
			}
			if (pageView != null)
			{
				pageView.scroll(offset);
			}

			touchStartY = me.getY();

		} else
		{

			if (scrolling)
			{
				scrolling = false;
				return true;
			}

			// The screen is split into thirds. With a height of 1200, y at or below 400 pages back
			// one screen, y between 400 and 800 toggles the menu, and y at or above 800 pages
			// forward.
			int yValue = (int) me.getY();
			if (yValue > screenHeight / 3 && yValue < screenHeight * 2 / 3) // 弹出菜单
			{
				if (menuLayout.getVisibility() == View.INVISIBLE)
					showMenu();
				else
				{
					hideMenu();
				}
			} else if (yValue <= screenHeight / 3) // 上翻
			{
				pageView.scroll(-screenHeight);
			} else if (yValue >= screenHeight * 2 / 3) // 下翻
			{
				pageView.scroll(screenHeight);
			}

		}

		return true;
	}

	/**
	 * Fills each empty slot with a screen-sized bitmap from the shared pool. After a failure it
	 * logs the error, forces several collections and retries once; a second failure is not caught
	 * here.
	 */
	private void allocateBufferPool()
	{
		System.gc();
		for (int i = 0; i < 3; i++)
		{
			if (bitmapPool[i] == null)
			{
				try
				{
					bitmapPool[i] = BitmapPool.getInstance().obtain(screenWidth, screenHeight);
				} catch (Throwable e)
				{
					Logger.logError(e);
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					System.gc();
					bitmapPool[i] = BitmapPool.getInstance().obtain(screenWidth, screenHeight);
				}
			}
		}

	}

	/**
	 * Stops auto-scroll, frees the bitmaps only when the user backed out, saves reading progress,
	 * and unbinds the service bound in onResume, on every pause.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		autoScrolling = false;
		if (!restoreFlag)
		{
			if (finishRequested)
			{
				if (currentBitmap != null)
				{
					currentBitmap.recycle();
					currentBitmap = null;
				}
				pageView.releaseBitmaps();
				pageView.resetBackground();
				pageView = null;
				System.gc();
			}
		}
		restoreFlag = false;
		recordReadingProgress();
		unbindService(serviceConnection);
	}

	/**
	 * Reads "from" straight from the intent rather than fromSource, so an online start still
	 * counts as online after onCreate switched fromSource to "directory".
	 */
	final boolean isOnlineOrReadOnly()
	{
		String from = getIntent().getExtras().getString("from");
		
		return (from != null && from.equals("online"))
				|| extras.getBoolean("ro", false);
	}

	/**
	 * Writes a history record when the page is left. Compressed files, RAR browsing and TextViewer
	 * write nothing. NDZ records the package path at offset 0 and marks 100 percent only on the
	 * last file. Every other source records filePath at offset -1 and 100 percent, with the type
	 * taken from the original jump URL. Any exception is logged and the record is dropped.
	 */
	private void recordReadingProgress()
	{

		if (fromSource != null
				&& (fromSource.equals("compressFile")
						|| fromSource.equals("RARBrowser") || fromSource
							.equals("TextViewer")))
		{
			return;
		}

		if (fromSource != null && fromSource.equals("NDZ"))
		{

			BookHistoryStore historyStore = BookDataManager.getInstance();
			try
			{
				historyStore.addPath(ndzPath);
				BookmarkRecord record = new BookmarkRecord();
				record.setPath(ndzPath);
				record.setOffset(0L);
				record.setTitle("");
				boolean isLastFile = false;
				// For an archive the last entry is the end of filePathList: with 10 entries,
				// position 9 counts as last. For NDZ, the last chapter is the one with no
				// nextFile.
				if (compressFilePath != null
						&& (compressFilePath.endsWith(".zip") || compressFilePath
								.endsWith(".rar")))
				{
					isLastFile = filePosition >= filePathList.size() - 1;
				} else if (fromSource.equals("NDZ"))
				{
					isLastFile = nextFile == null;
				}
				if (isLastFile)
				{
					record.setPercent(100);
				} else
				{
					record.setPercent(0);
				}
				record.setTime(System.currentTimeMillis());
				record.setStatus(0);
				record.setChapterIndex(lastChapterIndex);
				record.setBookId(bookId);
				record.setSiteId(siteId);
				record.setSiteFlag(siteFlag);
				record.setFileName(chapterName);
				historyStore.saveHistory(record);

			} catch (Exception e)
			{
				Logger.logError(e);
			}
		} else
		{
			BookHistoryStore historyStore = BookDataManager.getInstance();
			try
			{
				String from = getIntent().getExtras().getString("from");
				if (isOnlineOrReadOnly()
						|| (from != null && from.equals("chapteractivity")))
				{
					if( bookId != null && !bookId.equals("")) 
					{
						historyStore.addPath(filePath);
						historyStore.saveSite(siteFlag, siteId, bookId);
					}
					else
					{
						historyStore.addPath(filePath);
					}
					
				} else
				{
					historyStore.addPath(filePath);
				}
				// Site flag 1 marks the file as read and, for online or read-only starts, also
				// adds it to the favourites list.
				if (siteFlag == 1)
				{
					historyStore.markRead(filePath);
				}
				BookmarkRecord record = new BookmarkRecord();
				record.setPath(filePath);
				record.setOffset(-1L);
				record.setTitle("");
				record.setPercent(100);
				record.setTime(System.currentTimeMillis());
				record.setStatus(0);
				record.setChapterIndex(lastChapterIndex);
				record.setBookId(bookId);
				record.setSiteId(siteId);
				record.setSiteFlag(siteFlag);
				String primevalUrl = getIntent().getStringExtra("key_primeval_url");
				primevalUrl = formatJumpUrl(primevalUrl);
				record.setPrimevalUrl(primevalUrl);
				int type = -1;
				// The action name in the URL sets the type: readonline 0, readcomic 1, readbook 2,
				// readmag 3. An empty URL, or one with none of these, stays at -1.
				if (primevalUrl == null || primevalUrl.equals(""))
				{
					type = -1;
				} else
				{
					if (primevalUrl.contains("ndaction:readonline"))
					{
						type = 0;
					} else if (primevalUrl.contains("ndaction:readcomic"))
					{
						type = 1;
					} else if (primevalUrl.contains("ndaction:readbook"))
					{
						type = 2;
					} else if (primevalUrl.contains("ndaction:readmag"))
					{
						type = 3;
					}
				}
				record.setType(type);
				record.setSource(1);
				
				// The record's file name is the part of filePath after its last slash.
				String filename = filePath.substring(filePath.lastIndexOf('/')+1);
			    record.setFileName(filename);
				
				historyStore.saveHistory(record);
				if (((from != null && from.equals("online")) || getIntent()
						.getExtras().getBoolean("ro", false))
						&& siteFlag == 1)
					BookDataManager.getFavoriteDao().addFavorite(record);
			} catch (Exception e)
			{
				Logger.logErrorMessage(e.getMessage());
			}

		}
	}

	final void goPrevChapterAsync()
	{
		loadPreviousChapter(true);
	}

	static void callLoadPreviousChapter(VipImage vipImage, boolean isAsync)
	{
		vipImage.loadPreviousChapter(isAsync);
	}

	/**
	 * Moves back one chapter on a PrevChapterThread. At chapter 0 the index is restored and the
	 * first-chapter message is shown, so lastChapterIndex and chapterIndex are equal again and no
	 * thread starts.
	 */
	private void loadPreviousChapter(boolean isAsync)
	{
		lastChapterIndex = chapterIndex;
		chapterIndex--;
		if (chapterIndex < 0)
		{
			chapterIndex++;
			Toast.makeText(this,
					this.getString(R.string.first_chapter),
					Toast.LENGTH_SHORT).show();
			return;
		}
		showWaiting(0);

		PrevChapterThread prevChapterThread = new PrevChapterThread(this, isAsync);
		prevChapterThread.start();
	}

	private static final int MIN_SAMPLE_SIZE = 1;
	private static final int NAV_PREVIOUS = -1;
	private static final int NAV_CURRENT = 0;
	/**
	 * Selectors passed to loadChapterContent in place of an index: 0 loads the current chapter, -2
	 * the next and -1 the previous.
	 */
	private static final int NAV_NEXT = -2;

	final void goNextChapterAsync()
	{
		loadNextChapter(true);
	}

	/**
	 * Advances the index before the worker thread starts, so the thread loads the new chapter;
	 * lastChapterIndex keeps the one being left.
	 */
	final void loadNextChapter(boolean isAsync)
	{
		lastChapterIndex = chapterIndex;
		chapterIndex++;

		showWaiting(0);
		NextChapterThread nextChapterThread = new NextChapterThread(this, isAsync);
		nextChapterThread.start();
	}
	
	/**
	 * Loads an online chapter by number; a negative index reloads the current chapter (the
	 * loader asks for that after moving on by itself).
	 */
	final void loadChapter(int index)
	{
		lastChapterIndex = chapterIndex;
		if (index >= 0)
		{
			chapterIndex = index;
		}
		showWaiting(0);
		new NextChapterThread(this, true).start();
	}

	private final static int UNLIMITED = -1;

	static void callShowChapterSelect(VipImage vipImage, int chapterSelectedFrom)
	{
		vipImage.showChapterSelect(chapterSelectedFrom);
	}

	/**
	 * The callback remembers which screen asked, so the selection can be handled for that caller.
	 */
	private void showChapterSelect(int chapterSelectedFrom)
	{
			DialogUtil.showChapterSelect(this,new ChapterSelectCallback(this,
					chapterSelectedFrom));
	}

	/**
	 * 章节加载器
	 */
	private void ensureChapterManager()
	{
		chapterManager = ChapterLoader.getInstance(this);
		File file = null;
		Book book = null;
		if (chapterManager == null)
		{
			file = new File(filePath.substring(0,
					filePath.lastIndexOf('/') + 1)
					+ "info");
			book = Book.load(file);
			chapterManager = ChapterLoader.create(this, bookId, book.getCatalogId(), siteId, book.getBookName());
			chapterManager.setCurrentChapter(chapterIndex);
			Runtime.getRuntime().gc();
		}
		if (!chapterManager.getBookId().equals(bookId))
		{
			file = new File(filePath.substring(0,
					filePath.lastIndexOf('/') + 1)
					+ "info");
			book = Book.load(file);
			chapterManager = ChapterLoader.create(this, bookId, book.getCatalogId(), siteId, book.getBookName());
			chapterManager.setCurrentChapter(chapterIndex);
			Runtime.getRuntime().gc();
		}
	}
	static LoadResult callLoadChapterContent(VipImage vipImage, int chapterIndex, boolean use_cache, boolean isLeft)
	{
		return vipImage.loadChapterContent(chapterIndex, use_cache, isLeft);
	}
	
	/**
	 * The chapterIndex parameter is one of the NAV_* selectors, not a chapter number; it hides the
	 * field, which is read as this.chapterIndex. Only online or read-only starts with site flag 1
	 * load anything; in every other case the result is null. Any other selector also leaves it
	 * null. After a load, chapterUrls is refilled from the loader's chapter list whenever that
	 * list is not empty.
	 */
	private LoadResult loadChapterContent(int chapterIndex, boolean use_cache, boolean isLeft)
	{
		
		LoadResult lr = null;
		if (chapterUrls == null)
		{
			chapterUrls = new ArrayList<String>();
		}
		if ((isOnlineOrReadOnly() && siteFlag == 1))
		{

			ensureChapterManager();
			switch (chapterIndex)
			{
			case NAV_CURRENT:
				// 翻到指定章节
				lr = chapterManager.loadChapter(this, this.chapterIndex, false, siteFlag,
						use_cache, fromSource, isLeft, false, true, false,
						loadListener);
				break;
			case NAV_NEXT:
				// 下一章
				lr = chapterManager.loadChapter(this, this.chapterIndex + 1, false, siteFlag,
						use_cache, fromSource, isLeft, false, true, false,
						loadListener);
				break;
			case NAV_PREVIOUS:
				// 上一章
				lr = chapterManager.loadChapter(this, this.chapterIndex - 1, false, siteFlag,
						use_cache, fromSource, isLeft, false, true, false,
						loadListener);
				break;
			}
			if (chapterManager != null)
			{
				ChapterItem[] chapters = chapterManager.getChapters();
				if (chapters != null && chapters.length > 0)
				{
					chapterUrls.clear();
					for (ChapterItem chapterItem : chapters)
					{
						chapterUrls.add(chapterItem.getChapterUrl());
					}
				}
			}
			
		}
		return lr;
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1. An IOException ends the loop and
	 * returns the bytes read so far, and the stream is left open for the caller.
	 */
	private static byte[] readAllBytes(final InputStream inputStream)
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		final byte[] buffer = new byte[1024];
		try
		{
			for (int len = 0; (len = inputStream.read(buffer)) >= 0;)
			{
				bos.write(buffer, 0, len);
			}
		} catch (IOException e)
		{
			// ignore
		}
		return bos.toByteArray();
	}

	/**
	 * TextViewer starts clear the shared pool in finish() instead, so between the two methods the
	 * pool is emptied for every source.
	 */
	@Override
	protected void onDestroy()
	{
		if (currentBitmap != null)
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		
		if (fromSource == null || !fromSource.equals("TextViewer"))
		{
			BitmapPool.getInstance().clear();
		}
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Recycles and clears the three slots filled by allocateBufferPool.
	 */
	private void recycleBitmaps()
	{

		for (int i = 0; i < 3; i++)
		{
			if (bitmapPool[i] != null)
			{
				bitmapPool[i].recycle();
				bitmapPool[i] = null;
			}
		}
	}

	/**
	 * Opens the chapter list for the current book and closes this viewer. The loader is created
	 * first if needed, because the site id and book key passed on are read from it.
	 */
	final void openChapterList()
	{
		Intent intent = new Intent(this, ROChapterActivity.class);
		if (chapterManager == null)
		{
			ensureChapterManager();
		}
		Bundle extras = new Bundle();
		extras.putInt("chapterIndex", chapterIndex);
		extras.putString("siteid", siteId);
		extras.putString("bookid", bookId);
		extras.putString("chaptersurl", chapterManager.getSiteId());
		extras.putString("bookname", chapterManager.getBookKey());
		extras.putInt("siteFlag", 1);
		extras.putString("from", "TextViewer");
		extras.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the previous-article overlay: it hides the menu, sets jumpShowing so touches and keys
	 * close it first, and slides the page with fill-after so it stays offset. Its buttons are
	 * wired only while it is visible, and any exception is logged rather than thrown.
	 */
	final void showPreArticleJump()
	{
		try
		{
			if (menuLayout.getVisibility() == View.VISIBLE)
			{
				hideMenu();
			}
			if (preJumpView.getVisibility() != View.VISIBLE)
			{
				jumpShowing = true;
				TextView label = (TextView) preJumpView.findViewById(R.id.jumplabel_head);
				label.setTextSize(20.0F);
				label.setText(resources.getString(R.string.pre_article));
				preJumpView.setVisibility(View.VISIBLE);
				Animation jumpAnim = AnimationUtils.loadAnimation(this,
						R.anim.show_jump_top_anim);
				Animation pageAnim = AnimationUtils.loadAnimation(this,
						R.anim.show_jump_top_text_anim);
				pageAnim.setFillAfter(true);
				pageView.startAnimation(pageAnim);
				preJumpView.startAnimation(jumpAnim);
				preJumpView.findViewById(R.id.jumpother_head).setOnClickListener(
						jumpOtherClickListener);
				preJumpView.findViewById(R.id.jumpi_head).setOnClickListener(
						jumpClickListener);
			}
		} catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Reverses showPreArticleJump and unwires its buttons, so a tap after hiding does nothing.
	 */
	final void hidePreArticleJump()
	{
		if (preJumpView.getVisibility() == View.VISIBLE)
		{
			jumpShowing = false;
			Animation jumpAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_top_anim);
			Animation pageAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_top_text_anim);
			pageAnim.setFillAfter(true);
			preJumpView.setVisibility(View.GONE);
			preJumpView.startAnimation(jumpAnim);
			pageView.startAnimation(pageAnim);
			findViewById(R.id.jumpother_head).setOnClickListener(null);
			findViewById(R.id.jumpi_head).setOnClickListener(null);
		}
	}

	/**
	 * Same as showPreArticleJump for the bottom overlay, and it also stops auto-scroll.
	 */
	final void showNextArticleJump()
	{
		try
		{
			autoScrolling = false;
			if (menuLayout.getVisibility() == View.VISIBLE)
			{
				hideMenu();
			}
			if (nextJumpView.getVisibility() != View.VISIBLE)
			{
				jumpShowing = true;
				TextView label = (TextView) nextJumpView.findViewById(R.id.jumplabel_end);
				label.setTextSize(20.0F);
				label.setText(resources.getString(R.string.next_article));
				nextJumpView.setVisibility(View.VISIBLE);
				Animation jumpAnim = AnimationUtils.loadAnimation(this,
						R.anim.show_jump_bottom_anim);
				Animation pageAnim = AnimationUtils.loadAnimation(this,
						R.anim.show_jump_bottom_text_anim);
				pageAnim.setFillAfter(true);
				pageView.startAnimation(pageAnim);
				nextJumpView.startAnimation(jumpAnim);
				nextJumpView.findViewById(R.id.jumpother_end).setOnClickListener(
						jumpOtherClickListener);
				nextJumpView.findViewById(R.id.jumpi_end).setOnClickListener(
						jumpClickListener);
			}
		} catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Reverses showNextArticleJump and clears the bottom overlay's button listeners.
	 */
	final void hideNextArticleJump()
	{
		if (nextJumpView.getVisibility() == View.VISIBLE)
		{
			jumpShowing = false;
			Animation jumpAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_bottom_anim);
			Animation pageAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_jump_bottom_text_anim);
			pageAnim.setFillAfter(true);
			nextJumpView.setVisibility(View.GONE);
			nextJumpView.startAnimation(jumpAnim);
			pageView.startAnimation(pageAnim);
			nextJumpView.findViewById(R.id.jumpother_end).setOnClickListener(null);
			nextJumpView.findViewById(R.id.jumpi_end).setOnClickListener(null);
		}
	}

	/**
	 * For TextViewer starts the shared pool is emptied here rather than in onDestroy.
	 */
	@Override
	public void finish()
	{
		if (fromSource != null && fromSource.equals("TextViewer"))
		{
			BitmapPool.getInstance().clear();
		}
		
		super.finish();
	}

	/**
	 * Prepares the jump URL for storage. Null or empty becomes "", and a URL with no '(' after its
	 * first character is encoded whole. Otherwise the text between the first '(' and the last ')'
	 * is trimmed, encoded and wrapped in single quotes: "ndaction:readcomic( abc )" becomes
	 * ndaction:readcomic plus ('encoded abc'). When ')' is missing or comes before '(', the URL is
	 * returned unchanged.
	 */
	private String formatJumpUrl(String url)
	{
		if (url == null || url.equals(""))
		{
			url = "";
		} else
		{
			if (url.indexOf('(') <= 0)
			{
				url = UrlUtils.encode(url);
			} else
			{
				int start = url.indexOf('(');
				int end = url.lastIndexOf(')');
				if (end > start)
				{
					String method = url.substring(0, start);
					method = method.trim();
					String target = url.substring(start + 1, end);
					target = target.trim();
					target = UrlUtils.encode(target);
					url = method + "('" + target + "')";
				}
			}
		}
		return url;
	}

	/**
	 * No-op listener set on the show animation so nothing runs when it starts or ends.
	 */
	private final class EmptyAnimationListener implements Animation.AnimationListener
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}
	}
}

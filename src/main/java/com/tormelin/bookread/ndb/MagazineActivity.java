/*
 * Displays an NDB magazine page by page, with tappable regions that open image, text and composite
 * layers over the page. onCreate builds three page thumbnails, the layer views and an effect
 * overlay. measureThumbBounds then polls every 20 ms until the page area has a size, records the
 * page geometry in ReaderState and opens the book on LoadBookThread, which reports back through
 * MessageHandler. Page turns run turnPage, then requestFlip, then playFlipEffect or goNext/goPrev,
 * and flipDirection carries the pending thumb rotation into applyPendingFlip. layerStack holds the
 * page and the layers opened from it, viewStack holds the views showing them, and goBack pops
 * both.
 */
package com.tormelin.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.bookread.ndb.helper.MagazineLayerHelper;
import com.tormelin.bookread.ndb.effect.EffectFactory;
import com.tormelin.bookread.ndb.effect.EffectFrame;
import com.tormelin.bookread.ndb.effect.EffectView;
import com.tormelin.bookread.ndb.effect.PageEffect;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.tormelin.bookread.ndb.helper.AnimationFactory;
import com.tormelin.bookread.ndb.dialog.DialogUtil;
import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.bookread.ndb.helper.ViewStack;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.bookread.ndb.view.BaseLayerView;
import com.tormelin.bookread.ndb.view.ComposeLayerView2;
import com.tormelin.bookread.ndb.view.ImageLayerView;
import com.tormelin.bookread.ndb.view.TextLayerView;
import com.tormelin.bookread.ndb.view.ThumbImageView;
import com.tormelin.bookread.ndb.view.WholeModeView;
import com.tormelin.changdulib.parser.ndb.Encypt;
import com.tormelin.changdulib.parser.ndb.LayerUtil;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.changdulib.parser.ndb.layer.ComposeLayer;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.LayerRegion;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageSize;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.io.IOException;
import java.util.Stack;

public class MagazineActivity extends MagazineViewActivity {
	/**
	 * Codes dispatched by MessageHandler; MSG_ERROR and MSG_FLIP_PAGE carry a payload in msg.obj
	 * (a message string and an Integer direction).
	 */
	private static final int MSG_LOAD_BOOK = 1;
	private static final int MSG_INIT_LAYOUT = 2;
	private static final int MSG_FLIP_PAGE = 3;
	private static final int MSG_BOOK_READY = 5;
	private static final int MSG_ERROR = 6;
	private static final int MSG_SHOW_DIRECTORY = 7;
	
	/**
	 * Passed by showLayer as the shouldPush argument of displayLayer.
	 */
	private static final boolean FLAG_ON = true;
	private static final boolean FLAG_OFF = false;

	public static final int ACTION_PREV_PAGE = 4;
	public static final int LIMIT_100 = 100;
	/** 0没有，1前翻，2后翻，3跳页指定thumb图片 */
	private byte flipDirection = 0;
	/**
	 * When true, applyPendingFlip rotates the thumb contents. applyPendingFlip sets it back to
	 * true after every forward or backward flip, so a false value skips one rotation only.
	 */
	boolean shouldShiftThumbs = true;
	/**
	 * While true, the prev/next menu items go back one layer instead of turning. switchView also
	 * keeps a compose layer under a new image layer. switchMode, goBack and gotoPage clear it.
	 */
	boolean isDetailMode = false;
	
	/**
	 * Three page views: the current one on screen, with prev moved one screen width to the left
	 * and next one screen width to the right by initViews.
	 */
	ThumbImageView currentThumb;
	ThumbImageView prevThumb;
	ThumbImageView nextThumb;
	/**
	 * -1 means no link is pending. goNext and case 5 set 0 (first region) and goPrev and case 4
	 * set Integer.MAX_VALUE, so processPendingPage opens that region of the page after the turn.
	 */
	private int pendingPageIndex = -1;
	
	/**
	 * Page thumbnails from openBook, shown by the jump panel's Gallery and recycled in finish.
	 */
	private Drawable[] bitmapDrawables = null;

	private ViewGroup rootLayout;
	
	boolean selectionFromGallery = false;
	boolean isStarted = false;
	int jumpStartPage = -1;
	NdbBook ndbBook;
	/**
	 * openBook, showWholeMode and resetToCurrentPage reset it to the current PageLayer. Its size
	 * tells goNext/goPrev whether a bare page (1), one open layer (2) or a deeper stack is
	 * showing.
	 */
	private Stack<NdbLayer> layerStack;
	/**
	 * Set when goNext/goPrev start a slide animation; while true, both return at once. The
	 * no-animation branch of startPageAnimation clears it.
	 */
	boolean isAnimating;
	/**
	 * One listener instance shared by the thumb container and the whole-mode view.
	 */
	View.OnTouchListener touchListener = new MagazineTouchListener(this);

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.magazine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before content is added, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.main_ezine, null);
		setContentView(rootLayout);
		
		super.onCreate(savedInstanceState);
		
		showWaiting(true, 0);
		// Must run before initViews, because shiftThumb offsets the side thumbs by
		// ReaderState.screenWidth.
		initScreenSize();
		initViews();
		initEffectView();
		// The 20 ms delay lets the first layout pass run before measureThumbBounds reads the
		// container size; measureThumbBounds reposts the message itself if the size is still zero.
		handler = new MessageHandler();
		handler.sendMessageDelayed(handler.obtainMessage(MSG_INIT_LAYOUT), 20);
	}

	private void initScreenSize() {
		final Display display = getWindowManager().getDefaultDisplay();
		// Full display size in pixels, used for thumb offsets, slide distances and the effect
		// frame width.
		ReaderState.screenWidth = display.getWidth();
		ReaderState.screenHeight = display.getHeight();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		
		ViewGroup contentLayout = (ViewGroup)rootLayout.findViewById(R.id.contentLayout);
		
		// 创建thumb容器
		thumbContainer = (AbsoluteLayout)inflater.inflate(R.layout.thumb, null);
		currentThumb = (ThumbImageView)thumbContainer.findViewById(R.id.thumb);
		prevThumb = (ThumbImageView)thumbContainer.findViewById(R.id.thumb1);
		nextThumb = (ThumbImageView)thumbContainer.findViewById(R.id.thumb2);
		
		// The thumbs show double-page marks according to the helper's current page mode; cases 13
		// and 14 of handleMenuItem update them later through applyState.
		boolean isDoublePage = layerHelper.isDoublePage();
		boolean isDoublePageReverse = layerHelper.isReversed();
		currentThumb.setMarkVisibility(isDoublePage, isDoublePageReverse);
		prevThumb.setMarkVisibility(isDoublePage, isDoublePageReverse);
		nextThumb.setMarkVisibility(isDoublePage, isDoublePageReverse);
		
		// One progress callback shared by the three thumbs and every layer view.
		layerCallback = new MagazineProgressCallback(this);
		currentThumb.setCallback(layerCallback);
		prevThumb.setCallback(layerCallback);
		nextThumb.setCallback(layerCallback);
		
		// Places the neighbours off screen on either side, so a translate of one screen width
		// brings either one into view.
		shiftThumb(thumbContainer, prevThumb, -ReaderState.screenWidth);
		shiftThumb(thumbContainer, nextThumb, ReaderState.screenWidth);
		
		// Shared by the compose view and the whole-mode view as their layer callback.
		MagazineResultCallback resultcallback = new MagazineResultCallback(this);
		
		// 创建imagelayer视图
		imageLayerView = new ImageLayerView(this);
		imageLayerView.setCallback(layerCallback);
		// 创建text视图
		textLayerView = new TextLayerView(this);
		textLayerView.setCallback(layerCallback);
		// 创建复合图层视图
		composeLayerView = new ComposeLayerView2(this);
		composeLayerView.setCallback(layerCallback);
		composeLayerView.setLayerCallback(resultcallback);
		// 创建整页显示视图
		wholeModeView = new WholeModeView(this);
		wholeModeView.setCallback(layerCallback);
		wholeModeView.setLayerCallback(resultcallback);
		// 创建广告view
		adView = new AdView(this);
		
		
		// 创建弹出菜单工具条
		RelativeLayout layout = new RelativeLayout(this);
		View view = createToolView();
		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT; the tool view sits in the bottom right corner
		// of a full-size overlay.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(view, params);
		rootLayout.addView(layout, new RelativeLayout.LayoutParams(-1, -1));

		// 图像容器
		viewStack = new ViewStack(contentLayout);
		viewStack.setViews(thumbContainer, wholeModeView, adView, composeLayerView, imageLayerView, textLayerView);
		viewStack.getBase().setView(thumbContainer);

		// Only the two base views get the shared touch listener; touches on layer views go to
		// their own handling.
		thumbContainer.setOnTouchListener(touchListener);
		wholeModeView.setOnTouchListener(touchListener);
	}
	
	private void initEffectView() {
		effectView = new EffectView(this);
		// The ClickGuard is applied only when a page effect is configured; onActivityResult
		// repeats this when a new configuration arrives.
		if(effectView !=null && layerHelper.getEffect() !=0 ){
			ClickGuard.apply(effectView, 1);
		}
		isEffectRunning = false;
		
		// Added over the whole window and kept GONE until playFlipEffect starts an effect.
		addContentView(effectView, new ViewGroup.LayoutParams(-1, -1));
		
		effectView.setVisibility(View.GONE);
		// Loaded once and reused by getLayerAnimation for image and compose layers.
		entryAnimation = AnimationUtils.loadAnimation(this, R.anim.layer_entry);
	}

	/**
	 * Runs on LoadBookThread and returns false after posting MSG_ERROR, so MSG_BOOK_READY is then
	 * never sent. With a "bookId" extra the file path comes from the book store; otherwise it
	 * comes from the intent data.
	 */
	private boolean openBook() {
		int page = 0;
		Intent intent = getIntent();
		String bookPath = intent.getStringExtra("bookId");
		String name;
		if (StringUtil2.isEmpty(bookPath)) {
			name = intent.getData() == null ? null : intent.getData().getPath();
			ndbBook = NdbBook.open(name);
		} else {	
			name = BookDataManager.getBookStore().findById(bookPath).getPath();
			ndbBook = NdbBook.open(name);
		}
		
		if (ndbBook == null || !ndbBook.isValid()) {
			// bookPath is reused to carry the error text to the handler, which shows it in a
			// dialog.
			bookPath = getString(R.string.can_not_open_ndb);
			handler.sendMessage(handler.obtainMessage(MSG_ERROR, bookPath));
			return false;
		}
		
		if (!ndbBook.isAuthorized(MagazineActivity.this)) {
			bookPath = getString(R.string.ndb_not_authorized);
			handler.sendMessage(handler.obtainMessage(MSG_ERROR, bookPath));
			return false;
		}
		
		// Only for books opened by path: a store record is inserted, and its returned id becomes
		// bookPath. Failures are only logged, so bookPath may stay empty.
		if (StringUtil2.isEmpty(bookPath)) {
			BookRecord record = ndbBook.getInfoRecord(getString(R.string.date_format));
			try{
				bookPath = BookDataManager.getBookStore().insert(record);
				BookDataManager.getBookStore().findById(bookPath);
			}catch(Throwable e){
				Logger.e(e);
			}
		}
		
		ndbBook.setContext(getBaseContext());
		ndbBook.setBookPath(bookPath);
		Encypt.init(this);
		
		// Start page: a "sectOffset" extra wins; with -1 the saved history position for the file
		// is used; otherwise page 0. For example, no extra and a stored position of 5 opens page
		// 5.
		int sectOffset = intent.getIntExtra("sectOffset", -1);
		if (sectOffset == -1) {
			BookHistoryStore bookHistory = BookDataManager.getHistoryStore();
			try{
				if (bookHistory.contains(name)){
					sectOffset = bookHistory.getPosition(name);
				}
			}catch(Exception e){}
			if (sectOffset != -1) {
				page = sectOffset;
			}
		} else {
			page = sectOffset;
		}
		// If setPage fails, it is logged and the book stays on whatever page it reports as
		// current.
		try {
			ndbBook.setPage(page);
		} catch (Exception e) {
			Logger.e(e);
		}
		layerStack = new Stack<NdbLayer>();
		layerStack.push(ndbBook.getCurrentPage());
		// Thumbnails are loaded here on the loader thread, at the size ThumbAdapter uses in the
		// jump panel Gallery.
		bitmapDrawables = ndbBook.loadThumbs(ThumbAdapter.THUMB_WIDTH, ThumbAdapter.THUMB_HEIGHT);
		return true;
	}
	
	/**
	 * Runs on the handler after MSG_BOOK_READY and fills the three thumbs around
	 * ndbBook.currentPage.
	 */
	private void onBookLoaded() {
		currentThumb.setBaseLayer(ndbBook.getCurrentPage());
		// 前一页
		prevThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage-1));
		// 后一页
		nextThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage+1));

		// 如果进去时是整页显示模式，直接显示整页模式的大图
		if(readMode.isWholeMode()){
			showWholeMode();
		}
		if(titleLayout!= null){
			final TextView status = (TextView)findViewById(R.id.name_label);
			status.setText(ndbBook.getTitle());
		}
		hideWaiting();

		// A "showdir" extra makes MSG_SHOW_DIRECTORY open the catalog through handleMenuItem(3).
		if (getIntent().getBooleanExtra("showdir", false))
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_DIRECTORY));
	}

	@Override
	protected boolean handleMenuItem(int id) {
		// Every menu id goes through this authorization check first; an unauthorized book shows
		// the error dialog and the id is treated as handled.
		if (!ndbBook.isAuthorized(MagazineActivity.this)) {
			String info = getString(R.string.ndb_not_authorized);
			handler.sendMessage(handler.obtainMessage(MSG_ERROR, info));
			return true;
		}
		
		switch(id) {
		case 1:
			// Zoom acts on createLayerView: the current thumb when the thumb container is on top,
			// otherwise the top layer view.
			createLayerView().zoomIn();
			break;
		case 2:
			createLayerView().zoomOut();
			break;
		case 3: // 目录
			int index = ndbBook.getCatalogIndex();
			if (index >= 0) {
				gotoPage(index);
			} else {
				ToastUtil.show(R.string.no_catalog);
			}
			break;
		case 4:
			hideMenuIfShown();
			// mode 1 means the tool bar is shown, so a prev/next press only hides it.
			if(mode==1){
				updateAutoHideAll();
			}else if(isDetailMode){
				goBack();
			}else if (viewStack.contains(adView)) {
				viewStack.pop();
			}else{
				// With a layer open over a page that has a previous page, the layer is closed
				// first. Integer.MAX_VALUE in pendingPageIndex makes processPendingPage open the
				// last link region of the page turned to.
				if (viewStack.contains(imageLayerView, textLayerView, composeLayerView)&&
						ndbBook.isReady()&&!ndbBook.isAtFirst()&&ndbBook.hasPrev()){
					goBack();
					pendingPageIndex=Integer.MAX_VALUE;
				}
				// On a page view the whole page turns; otherwise goPrev steps through the sections
				// of the open layer.
				if (viewStack.contains(wholeModeView, thumbContainer)) {
					if(viewStack.contains(wholeModeView)&&ndbBook.hasPrev()){
						showWholeMode();
					}
					turnPage(false);
				}else{
					goPrev(0);
				}
			}
			break;
		case 5:
			hideMenuIfShown();
			if(mode==1){
				updateAutoHideAll();
			}else if(isDetailMode){
				goBack();
			}else if (viewStack.contains(adView)) {
				showToast(R.string.last_page);
			}else{
				// Mirror of case 4: pendingPageIndex 0 makes the first link region of the next
				// page open after the turn.
				if (viewStack.contains(imageLayerView, textLayerView, composeLayerView)&&
						ndbBook.isReady()&&!ndbBook.isAtLast()&&ndbBook.hasNext()){
					goBack();
					pendingPageIndex=0;
				}
				if (viewStack.contains(wholeModeView, thumbContainer)) {
					if(viewStack.contains(wholeModeView)&&ndbBook.hasNext()){
						showWholeMode();
					}
					turnPage(true);
				}else{
					goNext(0);
				}
			}
			break;
		case 7:
			refreshLayer();
			break;
		case 8:
			// Re-shows the current page, closing any open layers, before the jump panel is opened
			// over it.
			gotoPage(ndbBook.currentPage);
			showJumpView();
			break;
		case 9:
			switchMode();
            break;
		case 10:
			Intent intent = new Intent(this, EffectActivity.class);
			startActivityForResult(intent, 10001);
			break;
		case 11:
		case 17:
		case 18:
			
			//跳页需要返回
			if(findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE){
				findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				if(viewStack.contains(wholeModeView)&&wholeModeView!=null){
					wholeModeView.setJumpView(null);
				}
			}else{
				goBack();
			}
			break;
		case 12:
			Intent configIntent= new Intent("nd.android.magazine.CONFIG");
			// the magazine's settings screen, the one activity that answers request 10001
			configIntent.setClass(this, EffectActivity.class);
			startActivityForResult(configIntent, 10001);
			break;
		case 13:
			// Toggles double-page mode, keeps the reverse setting, and pushes both values to all
			// three thumbs.
			boolean doublePage = !layerHelper.isDoublePage();
			boolean reversed = layerHelper.isReversed();
			layerHelper.setPageMode(doublePage, reversed);
			currentThumb.applyState(doublePage, reversed);
			prevThumb.applyState(doublePage, reversed);
			nextThumb.applyState(doublePage, reversed);
			break;
		case 14:
			// 只有开启双页模式时才支持反转
			doublePage = layerHelper.isDoublePage();
			if (doublePage) {
				reversed = !layerHelper.isReversed();
				layerHelper.setPageMode(doublePage, reversed);
				currentThumb.applyState(doublePage, reversed);
				prevThumb.applyState(doublePage, reversed);
				nextThumb.applyState(doublePage, reversed);
			}
			break;
		case 15:
		case 21:
			showAddBookmarkView(ndbBook.getBookKey(), ndbBook.getTitle(), 0L, getProgressRatio(), ndbBook.currentPage);
			break;
		case 16:
			if (readMode.isWholeMode()) {
				onContentReady();
			} else {
				showZoomControls();
			}
			break;
		case 19:
			// Shows both bars if either is hidden and hides both if both are shown. The activity
			// is then saved and restarted so the new screen mode takes effect.
			boolean isComplexLayout = layerHelper.isTitleVisible() && layerHelper.isStatusVisible();
			titleLayout = (ViewGroup) rootLayout.findViewById(R.id.main_ezine_titleLayout);
			if(isComplexLayout){
				layerHelper.setScreenMode(layerHelper.getScreenMode(), false, false);
			}else{
				layerHelper.setScreenMode(layerHelper.getScreenMode(), true, true);
			}
			saveReadingState();
			restartActivity();

			break;
		case 20:
			showMenuIfHidden();
			break;
		default:
				hideMenuIfShown();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 10000:
				// Result 1101 carries a "summary" extra; text that is blank after trimming adds no
				// bookmark, and any failure while reading it is ignored.
				if (1101 == resultCode) {
					try {
						String phrase=data.getStringExtra("summary");
						if(phrase!=null){
							phrase = phrase.trim();
							if(phrase.length()!=0){
								addBookmark(ndbBook.getBookKey(), phrase, 0L, getProgressRatio(), ndbBook.currentPage);
							}
						}
					}catch (Throwable cce){}
				}
				break;
			case 10001:
				// A different layout type needs a fresh layout, so the state is saved and the
				// activity is restarted instead of applying the new helper.
				if(resultCode>0){
					MagazineLayerHelper newconfig = new MagazineLayerHelper(MagazineActivity.this);
					if (newconfig.getLayoutType() != layerHelper.getLayoutType()) {
						saveReadingState();
						restartActivity();
						break;
					}
					layerHelper = newconfig;
					// Inverts the new double-page setting so that case 13 can invert it back while
					// pushing it into the thumbs. For example, a stored true becomes false here,
					// and case 13 then sets true and calls applyState(true, reversed) on each
					// thumb.
					layerHelper.setPageMode(!layerHelper.isDoublePage(), layerHelper.isReversed());
					handleMenuItem(13);
					if(effectView!=null && layerHelper.getEffect() !=0 ){
						ClickGuard.apply(effectView, 1);
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	/**
	 * Switching to whole mode shows the large page view; switching back returns to the thumb view
	 * with only the current page on layerStack.
	 */
	private void switchMode() {
		// 切换模式并显示效果
		readMode.toggle();
		isDetailMode = false;

		// 显示整页模式
		if (readMode.isWholeMode()) {
			showWholeMode();
		} else {
			resetToCurrentPage();
		}
	}

	final void showWholeMode() {
		layerStack.clear();
		layerStack.push(ndbBook.getCurrentPage());
		// Books without whole-mode support fall back to the thumb container, while readMode stays
		// in whole mode.
		if(!ndbBook.supportsWholeMode()){
			switchView(thumbContainer);
		}else{
			try {
				wholeModeView.setBaseLayer(ndbBook.getCurrentPage(), ndbBook.hasNext());
				switchView(wholeModeView);
			}catch (IOException e) {
				Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				Logger.e(e);
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
				Logger.e(e);
			}
		}
	}

	@Override
	protected void loadContent() {
		// Finishes first and then clears the shared static ReaderState.
		finish();
		ReaderState.reset();
	}

	private void measureThumbBounds() {
		try{
			// getLocationOnScreen fills entries 0 and 1 with the screen x and y; entry 2 is filled
			// below with the gap under the page.
			ReaderState.thumbLocation = new int[3];
			thumbContainer.getLocationOnScreen(ReaderState.thumbLocation);
			
			//计算ezine页面大小
			ReaderState.pageWidth = thumbContainer.getWidth();
			ReaderState.pageHeight = thumbContainer.getHeight();
			// 尚未完成布局时稍后重试
			if(ReaderState.pageWidth==0){
				throw new RuntimeException();
			}
			Rect pageRect = new Rect(0, 0, ReaderState.pageWidth, ReaderState.pageHeight);
			ReaderState.pageRect = pageRect;
			Rect innerRect = new Rect(pageRect);
			// Moves 25 pixels in on every side. For example, a 480x700 page gives an inner rect of
			// (25, 25, 455, 675).
			innerRect.inset(25, 25);
			ReaderState.innerRect = innerRect;
			
			// Space between the page bottom and the screen bottom. For example, screenHeight 800,
			// a page top of 60 and pageHeight 700 give 40.
			ReaderState.thumbLocation[2] = ReaderState.screenHeight - (ReaderState.thumbLocation[1] + ReaderState.pageHeight);
			// The book is opened only after the geometry is known, because the loaded pages depend
			// on ReaderState.
			new LoadBookThread().start();
		}catch(Exception e){
			// Any failure, including the zero-width case, retries after 20 ms, so loading waits
			// until the container has been laid out.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_INIT_LAYOUT), 20);
		}
	}

	private void switchView(ViewGroup viewGroup) {
		// The thumb container and the whole-mode view replace the base slot; layer views replace
		// the top of the stack with a pop followed by a push.
		if (viewGroup == thumbContainer) {
			viewStack.getBase().setView(viewGroup);
		} else if (viewGroup == wholeModeView) {
			viewStack.getBase().setView(viewGroup);
		} else if (viewGroup == imageLayerView) {
			// An image layer opened in detail mode over a compose layer is pushed without a pop,
			// so goBack returns to the compose layer.
			if (!isDetailMode || !viewStack.contains(composeLayerView)) {
				viewStack.pop();
			}
			viewStack.push(viewGroup);
		} else if (viewGroup == textLayerView) {
			viewStack.pop();
			viewStack.push(viewGroup);
		} else if (viewGroup == composeLayerView) {
			viewStack.pop();
			viewStack.push(viewGroup);
		}
		// Applies the stack changes to contentLayout.
		viewStack.refresh();
	}

	@Override
	protected void saveReadingState() {
		try{
			String bookPath = ndbBook.getBookFile();
			int progress = ndbBook.currentPage;
			// Progress is stored as the page index, and only when the book has a file path and a
			// valid page.
			if (bookPath != null && progress >= 0) {
				BookDataManager.getBookStore().saveProgress(bookPath, progress, ndbBook.getBookName());
			}
			saveHistory();
		}catch(Throwable e){
			Logger.e(e);
		}
	}

	private void saveHistory() {
		final String bookPath = ndbBook.getBookKey();
		final String title = ndbBook.getBookName();
		final float progress = getProgressRatio();
		final BookHistoryStore bookHistory = BookDataManager.getHistoryStore();
		// Deleting before saving keeps a single history entry per book key.
		bookHistory.deleteHistory(bookPath);

		BookmarkRecord record = new BookmarkRecord();
		record.setPath(bookPath);
		record.setBookId("0");
		record.setTitle(title);
		// Percent, truncated. For example, page 30 of 120 gives a ratio of 0.25 and stores 25.
		record.setProgress((int) (100 * progress));
		record.setTimestamp(System.currentTimeMillis());
		record.setChapterIndex(ndbBook.currentPage);
		record.setSectOffset(ndbBook.currentPage);
		bookHistory.saveHistory(record);
	}

	private Toast toast;

	private void showToast(int resId) {
		// A single Toast is reused; cancelling before setText replaces the visible message instead
		// of queueing another.
		if (toast != null) {
			toast.cancel();
			toast.setText(resId);
		} else {
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// When a menu was just hidden, the touch ends there and is reported as unhandled.
		if (!hideMenuIfShown()) {
			if (mode == 1) {
				// While the tool bar is shown, every event except ACTION_UP is swallowed; the UP
				// hides the bar and is then processed normally.
				if (action != MotionEvent.ACTION_UP) {
					return true;
				}
				updateAutoHideAll();
			}
			if (findViewById(R.id.jumpLayout).getVisibility()==View.VISIBLE&&viewStack.contains(imageLayerView)){
				findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				if(viewStack.contains(wholeModeView)&&wholeModeView!=null){
					wholeModeView.setJumpView(null);
				}
				handled = true;
			} else if (viewStack.contains(thumbContainer)) {
				// TouchHelper accumulates the gesture across events, and reset stops one fling
				// from turning again on later MOVE events.
				TouchHelper.track(event);
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					if (TouchHelper.isFling()) {
						// A FOCUS_LEFT fling turns back and a FOCUS_RIGHT fling turns forward; a
						// tap goes to the hot-region handler.
						if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
							TouchHelper.reset();
							turnPage(false);
						} else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
							TouchHelper.reset();
							turnPage(true);
						}
					} else if (TouchHelper.isTap()) {
						handleTouchAction(event);
					}
					break;
				default:
					break;
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back first hides a menu, then the tool bar, then the jump panel. With more than the base
		// view stacked it acts like menu 11; otherwise it calls refreshLayer.
		case KeyEvent.KEYCODE_BACK:
			if (!hideMenuIfShown()) {
				if (mode == 1) {
					updateAutoHideAll();
				} else if (findViewById(R.id.jumpLayout).getVisibility()==View.VISIBLE){
					findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				} else if (viewStack.size() > 1) {
					handleMenuItem(11);
				} else {
					refreshLayer();
				}
			}
			break;
		// Volume keys page only while the tool bar is hidden (mode 0); they are consumed in either
		// case, and onKeyUp consumes them too.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mode == 0) {
				handleMenuItem(4);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mode == 0) {
				handleMenuItem(5);
			}
			break;
		case KeyEvent.KEYCODE_A:
			// Shift+A toggles reversed double pages and Shift+M toggles double-page mode.
			if (mode == 0 && event.isShiftPressed()) {
				handleMenuItem(14);
			}
			break;
		case KeyEvent.KEYCODE_M:
			if (mode == 0 && event.isShiftPressed()) {
				handleMenuItem(13);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu key is blocked for unauthorized books, like handleMenuItem.
			if (!ndbBook.isAuthorized(MagazineActivity.this)) {
				String info = getString(R.string.ndb_not_authorized);
				handler.sendMessage(handler.obtainMessage(MSG_ERROR, info));
				break;
			}
			
			if (hideMenuIfShown()) break;
			if (findViewById(R.id.jumpLayout).getVisibility()==View.VISIBLE){
				findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				break;
			}
			if (mode == 1) {
				updateAutoHideAll();
				break;
			} 
			if (mode == 0) {
				updateAutoHide();
			} 
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Every key listed above is reported as handled, even when its branch did nothing.
		return true;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Up and down only schedule an arrow check on the scrolling whole-mode or text view.
			if (mode == 0) {
				if (viewStack.contains(wholeModeView)) {
					wholeModeView.scheduleArrowCheck();
				} else if (viewStack.contains(textLayerView)) {
					textLayerView.scheduleArrowCheck();
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mode == 0) {
				return handleMenuItem(4);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mode == 0) {
				return handleMenuItem(5);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (mode == 0) {
				goBack();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 水平偏移缩略图 */
	private void shiftThumb(View parentView, View view, int offset) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
		// Offsets add to the current x, so a second call moves the view one more width.
		lp.x += offset;
		parentView.requestLayout();
	}
	
	/** 根据点击热点的区域，调用相应的事件 */
	private void handleTouchAction(MotionEvent ev) {
		int offsetX = ((AbsoluteLayout.LayoutParams)currentThumb.getLayoutParams()).x;
		// A nonzero x means the thumbs were left mid-slide; flipDirection is cleared first, so
		// applyPendingFlip only relays them out without rotating.
		if (offsetX != 0) {
			flipDirection = 0;
			applyPendingFlip();
		}
		
		// The tap is mapped into page coordinates using the container position stored by
		// measureThumbBounds.
		Point2 pt = new Point2(ev.getX() - ReaderState.thumbLocation[0], ev.getY() - ReaderState.thumbLocation[1]);
		int result = currentThumb.hitTest(pt);
		// A result of 0 falls back to screen thirds. For example, with a width of 480, x > 320
		// turns forward, x < 160 turns back, and the middle opens the tool bar.
		if (result == 0) {
			int width = getResources().getDisplayMetrics().widthPixels;
			if (ev.getX() > width * 2 / 3) {
				TouchHelper.reset();
				handleMenuItem(5);
			} else if (ev.getX() < width / 3) {
				TouchHelper.reset();
				handleMenuItem(4);
			} else {
				updateAutoHide();
			}
		}
	}

	/** 打开交互所对应的图层 */
	final void followLink(LayerRegion region) {
		// 开始查找图层
		NdbLayer layer = ndbBook.findLayer(region);
		// A region that resolves to a page jumps there; any other layer is shown with the
		// animation for its type.
		if (layer == null) {
			Logger.e("not found layer. invalid ndb format");
			return;
		} else if (layer instanceof PageLayer) {
			gotoPage(region.pageIndex);
			return;
		}
		Animation animation = getLayerAnimation(layer);
		showLayer(layer, animation);
	}
	
	final Animation getLayerAnimation(NdbLayer layer) {
		Animation animation = null;
		// Image and compose layers share one Animation instance; text layers load a fresh one on
		// each call. Any other type gets null, which means no animation.
		if (layer instanceof ImageLayer || layer instanceof ComposeLayer) {
			animation = entryAnimation;
		} else if (layer instanceof TextLayer) {
			animation = AnimationUtils.loadAnimation(this, R.anim.text_layer_entry);
		}
		return animation;
	}
	
	private Animation getRegionAnimation(NdbLayer layer, LayerRegion region) {
		PageSize pageSize = ndbBook.getPageSize();
		short bookWidth = pageSize.getWidth();
		short bookHeight = pageSize.getHeight();
		// Book units per screen pixel. For example, a book width of 960 on a 480-pixel page gives
		// 2, so a region at x 200 with width 100 maps to left 100 and right 150.
		float scalex = bookWidth * 1.0f / ReaderState.pageWidth;
		float scaley = bookHeight * 1.0f / ReaderState.pageHeight;
		
		int left = (int)(region.getX() / scalex);
		int top = (int)(region.getY() / scaley);
		int right = (int)((region.getX() + region.getWidth()) / scalex);
		int bottom = (int)((region.getY() + region.getHeight()) / scaley);
		Rect fromRect = new Rect(left, top, right, bottom);
		Rect toRect = new Rect(0, 0, ReaderState.pageWidth, ReaderState.pageHeight);
		Animation animation = null;
		if (layer instanceof ImageLayer || layer instanceof ComposeLayer || layer instanceof TextLayer) {
			// Zooms from the region's screen rectangle up to the full page.
			animation = AnimationFactory.createZoom(fromRect, toRect, false);
		} 
		return animation;
	}

	final void applyPendingFlip() {
		// The page index has moved by the time this runs, so after rotating, only the new
		// neighbour on that side needs loading.
		if (flipDirection == 2) { // 下一页
			if (shouldShiftThumbs) {
				// 左右交换
				rotateThumbs(new ThumbImageView[]{ prevThumb, currentThumb, nextThumb });
			}
			shouldShiftThumbs = true;
			// 设置thumb中预读的图片
			nextThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage + 1));
		} else if (flipDirection == 1) { // 上一页
			if (shouldShiftThumbs) {
				// 左右交换
				rotateThumbs(new ThumbImageView[]{ nextThumb, currentThumb, prevThumb });
			}
			shouldShiftThumbs = true;
			// 设置thumb中预读的图片
			prevThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage - 1));
		} else if (flipDirection == 3) { // 跳页
			// 设置thumb中预读的图片
			prevThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage - 1));
			nextThumb.setBaseLayer(ndbBook.getPage(ndbBook.currentPage + 1));
		}

		thumbContainer.requestLayout();
		flipDirection = 0;
	}
	
	/** 依次把后一个视图的内容移到前一个视图，并清空最后一个 */
	final void rotateThumbs(ThumbImageView... views) {
		int len = views.length;
		// One view is only cleared; the loop moves contents between adjacent views before the last
		// one is cleared.
		if (len < 1) return; //避免数组越界
		for (int i = 0; i < len - 1; i++) {
			views[i].swapPageWith(views[i + 1]);
		}
		views[len - 1].clearContent();
	}
	
	/**
	 * 显示对应的图层
	 * @param layer
	 * @param animation
	 */
	final void showLayer(NdbLayer layer, Animation animation) {
		// Layers shown this way are pushed on layerStack; page layers never are.
		displayLayer(layer, animation, FLAG_ON);
	}
	
	private void displayLayer(NdbLayer layer, Animation animation, boolean shouldPush) {
		// Null and page layers go to the page-turn path, which manages the thumbs instead of the
		// layer views.
		if (layer == null || layer instanceof PageLayer) {
			startPageAnimation((PageLayer)layer, animation);
			return;
		}
		
		try{
			// Layers without data are skipped silently.
			if(layer.getData()!=null){
				showLayerByType(layer, animation, shouldPush);
			}
		}catch(IOException e){
				Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				Logger.e(e);
				return;
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
			Logger.e(e);
			return;
		}
	}

	/**
	 * With an animation, MagazineAnimationEndListener receives the end of the slide. Without one,
	 * the flip is applied at once, the view returns to the current page, and a pending link is
	 * opened.
	 */
	private void startPageAnimation(PageLayer layer, Animation animation) {
		if (animation != null) {
			if(readMode.isWholeMode()){
			}
			animation.setAnimationListener(new MagazineAnimationEndListener(this));
			// Fill is disabled so the current thumb returns to its own position once the slide
			// ends.
			animation.setFillEnabled(false);
			currentThumb.startAnimation(animation);

			int duration = 0;
			if (flipDirection == 2) {
				animation = AnimationFactory.createTranslate(duration, -ReaderState.screenWidth);
				animation.setFillAfter(true);
				// Fill-after keeps the incoming neighbour in place over the current page until the
				// end listener takes over.
				nextThumb.startAnimation(animation);
			} else if (flipDirection == 1) {
				animation = AnimationFactory.createTranslate(duration, ReaderState.screenWidth);
				animation.setFillAfter(true);
				prevThumb.startAnimation(animation);
			}
		} else {
			applyPendingFlip();
			resetToCurrentPage();
			if(readMode.isWholeMode()){
				showWholeMode();
			}
			isAnimating = false;
			processPendingPage();
		}
	}

	/**
	 * 处理要访问的页
	 */
	final void processPendingPage() {
		// Links are not followed in whole mode. pendingPageIndex is cleared before following, so a
		// link opens once, and only regions of type 1 are followed.
		if (pendingPageIndex >= 0 && !readMode.isWholeMode()) {
			LayerRegion region = ndbBook.getRegionAt(pendingPageIndex);
			pendingPageIndex = -1;
			if (region != null && region.type == 1) {
				ndbBook.consumeRegion();
				followLink(region);
			}
		}
	}
	
	private void showLayerByType(NdbLayer layer, Animation animation, boolean shouldPush) throws Exception {
		// Layer types other than these three are ignored.
		if (layer instanceof ImageLayer) {
			displayInView(imageLayerView, layer, animation, shouldPush);
		} else if (layer instanceof TextLayer) {
			displayInView(textLayerView, layer, animation, shouldPush);	
		} else if (layer instanceof ComposeLayer) {
			displayInView(composeLayerView, layer, animation, shouldPush);
		}
	}
	
	private void displayInView(BaseLayerView page, NdbLayer layer, Animation animation, boolean shouldPush) throws Exception {
		// 显示页面内容
		page.setBaseLayer(layer, ndbBook.isAtLast(), ndbBook.hasNext());
		if (shouldPush) layerStack.push(layer);
		// 是否需要切换
		View orgView = viewStack.peek();
		// The view stack changes only when a different view type is needed; consecutive layers of
		// one type reuse the view.
		if (orgView != page) {
			switchView(page);
		}
		// 为正常图层添加动画
		if (animation != null) {
			try {
				// Before animating, the layer is loaded at the book's layer bounds, and an
				// IOException there is ignored.
				layer.load(ndbBook.getLayerBounds());
			} catch (IOException e) {
			}
			page.asView().startAnimation(animation);
		}
		
		boolean directUpdate = orgView == imageLayerView || orgView == textLayerView || orgView == composeLayerView;
		// The new view is shaded unless it replaces another layer view directly.
		page.setShaded(directUpdate ? false : true);
	}

	@Override
	protected BaseLayerView createLayerView() {
		View view = viewStack.peek();
		// The cast assumes that every non-thumb view on top is a BaseLayerView.
		return view == thumbContainer ? currentThumb : (BaseLayerView)view;
	}

	public void goNext(int delay) {
		// A delay of 0 slides the page with isAnimating set; any other delay, as passed by
		// requestFlip and playFlipEffect, turns without a slide. With one layer open, the next
		// section replaces it, or the layer closes and the page turns with its first link pending.
		// With deeper stacks it goes back instead.
		if (isAnimating) return;
		
		final int size = layerStack.size();
		NdbLayer oldLayer = layerStack.pop();
		Animation animation;
		NdbLayer nextLayer;
		if (size == 1) {
			if (!ndbBook.hasBackwardPage()) {
				// Nothing to turn to, so the popped page is restored and nothing happens.
				layerStack.push(oldLayer);
				return;
			}
			
			// 显示下一页
			flipDirection = 2;
			animation = null;
			if (delay == 0) {
				animation = AnimationFactory.createTranslate(0, -ReaderState.screenWidth);
				isAnimating = true;
			}
			
			showLayer(ndbBook.getCurrentPage(), animation);
		} else if (size == 2) {
			if(ndbBook.hasPreviousSection()){
				nextLayer = ndbBook.getSectionLayer();
				if (nextLayer != null) {
					// The replaced section layer is recycled only once a successor exists;
					// otherwise it is pushed back.
					oldLayer.recycle();
					animation = getLayerAnimation(nextLayer);
					showLayer(nextLayer, animation);
					
				} else {
					layerStack.push(oldLayer);
				}
			}else{
				oldLayer.recycle();
				// 显示下一页
				if(ndbBook.hasBackwardPage()){
					pendingPageIndex = 0;
					flipDirection = 2;
				}else{
					// With no page to move to, flipDirection 0 just re-shows the current page.
					flipDirection = 0;
				}
				showLayer(ndbBook.getCurrentPage(), null);
				
			}
		} else {
			goBack();
		}
	}

	public void goPrev(int delay) {
		// Mirror of goNext: moves back, and on leaving a layer sets Integer.MAX_VALUE so the
		// previous page's last link opens.
		if (isAnimating) return;
		
		final int size = layerStack.size();
		NdbLayer oldLayer = layerStack.pop();
		Animation animation;
		NdbLayer nextLayer;
		if (size == 1) {
			if (!ndbBook.hasForwardPage()) {
				layerStack.push(oldLayer);
				return;
			}
			// 显示上一页
			flipDirection = 1;
			animation = null;
			if (delay == 0) {
				animation = AnimationFactory.createTranslate(0, ReaderState.screenWidth);
				isAnimating = true;
			}
			showLayer(ndbBook.getCurrentPage(), animation);
		} else if (size == 2) {
			if(ndbBook.hasNextSection()){
	            nextLayer = ndbBook.getSectionLayer();
				if (nextLayer != null) {
					oldLayer.recycle();
					animation = getLayerAnimation(nextLayer);
					showLayer(nextLayer, animation);
				} else {
					layerStack.push(oldLayer);
				}
			}else{
				oldLayer.recycle();
				if(ndbBook.hasForwardPage()){
					pendingPageIndex = Integer.MAX_VALUE;// to last link 
					flipDirection = 1;
				}else{
					flipDirection = 0;
				}
				showLayer(ndbBook.getCurrentPage(), null);
			}
		} else {
			goBack();
		}
	}

	final void resetToCurrentPage() {
		// Drops every open layer and shows the thumb view for the current page.
		layerStack.clear();
		layerStack.push(ndbBook.getCurrentPage());
		switchView(thumbContainer);
	}
	
	/**
	 * 返回上一层
	 */
	private boolean goBack() {
		viewStack.pop();
		// The page entry at the bottom of layerStack is never popped here, though the top view is
		// popped every time.
		if (layerStack.size() > 1) {
			layerStack.pop();
		}
		isDetailMode = false;
		boolean isThumbMode = viewStack.contains(thumbContainer);
		if(isThumbMode){
			// Back on the page, the thumb highlights the mark index the book reports.
			int currentIndex = ndbBook.getMarkIndex();
			currentThumb.highlightMark(currentIndex);
		}
		rootLayout.requestLayout();
		return true;
	}

	private void resetViewStack() {
		// Detail mode has one extra view stacked, so it pops twice.
		if (isDetailMode) {
			viewStack.pop();
		}
		viewStack.pop();
		rootLayout.requestLayout();
	}

	final void gotoPage(int pageIndex) {
		isDetailMode = false;
		try {
			// A failed setPage is logged, and the page the book still reports is shown.
			ndbBook.setPage(pageIndex);
		} catch (Exception e) {
			Logger.e(e);
		}
		PageLayer layer = ndbBook.getCurrentPage();
		currentThumb.setBaseLayer(layer);
		// flipDirection 3 with no animation makes startPageAnimation reload both neighbours and
		// reset to the current page synchronously.
		flipDirection = 3;// 跳页
		showLayer(layer, null);
		// Full-page layers also unwind the view stack.
		if (layer.isFullPage()) {
			resetViewStack();
		}
	}
	
	/**
	 * 播放特效
	 */
	public synchronized void playFlipEffect(int phase, int direction) {
		// direction 2000 is forward and 2001 backward. With no effect configured, it jumps
		// directly through gotoPage; an effect id EffectFactory cannot build falls back to the
		// slide of goNext/goPrev(0).
		try{
			if (isEffectRunning) {
				return;
			}
			int effect=layerHelper.getEffect();
			if(effect ==0 ){
				if(direction==2000){
					gotoPage(ndbBook.currentPage + 1);
					return;
				}else if(direction == 2001){
					 gotoPage(ndbBook.currentPage - 1);
					 return;
				}
				return;
			}
			
			EffectFrame frame = EffectFactory.createParams(effect);
			if (frame == null) {
				if (direction == 2000) { // 下一页
					goNext(0);
				} else if (direction == 2001) { // 上一页
					goPrev(0);
				}
				return;
			}
			try {
				// Snapshots of the current thumb and of the neighbour on the turning side are
				// drawn by the effect.
				frame.setCurrentBitmap(LayerUtil.toBitmap(currentThumb));
				if (direction == 2000) {
					frame.setNextBitmap(LayerUtil.toBitmap(nextThumb));
				} else if (direction == 2001) { 
					frame.setPrevBitmap(LayerUtil.toBitmap(prevThumb));
				}
				frame.setHost(this);
			} catch (Throwable ex) {
				// If snapshots cannot be taken, effects are switched off in the helper, the hint
				// is shown once, and the turn becomes a direct jump.
				System.gc();
				// 无法使用特效时关闭特效并改为直接跳页
				if(layerHelper.getEffect()!=0){
					layerHelper.setEffect(0);
					ToastUtil.showHint(R.string.hint_close_zine_effect);
				}
				if (direction == 2000) { // 下一页
					gotoPage(ndbBook.currentPage + 1);
				} else if (direction == 2001) { // 上一页
					gotoPage(ndbBook.currentPage - 1);
				}
				return;
			}
			// 合成翻页所需视图
			frame.setOffsetX(0);
			// 页面区域在标题栏之下
			int top = ((View) thumbContainer.getParent()).getTop();
			frame.setOffsetY(top);
			frame.setWidth(ReaderState.screenWidth);
			frame.setHeight(top + ReaderState.pageHeight);
			frame.setStartX(phase);
			frame.setDirection(direction);
			effectView.setSpeed(layerHelper.getSpeed());
			// Once the effect starts, goNext/goPrev(2) update the book and thumbs immediately
			// without a slide while the effect plays over them.
			if (effectView.start(effect, frame, getEffectCallback())) {
				isEffectRunning = true;// 开始运行动画效果
				if (direction == 2000) { // 下一页
					goNext(2);
				} else if (direction == 2001) { // 上一页
					goPrev(2);
				}
				effectView.setPhrase(phase);
				effectView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			System.gc();
			if(layerHelper.getEffect()!=0){
				layerHelper.setEffect(0);
				ToastUtil.showHint(R.string.hint_close_zine_effect);
			}
			if (direction == 2000) { // 下一页
				gotoPage(ndbBook.currentPage + 1);
			} else if (direction == 2001) { // 上一页
				gotoPage(ndbBook.currentPage - 1);
			}
		}
	}
	
	private Handler handler;
	private ResultCallback<Integer> layerCallback;
	WholeModeView wholeModeView;
	// View集合栈
	ViewStack viewStack;
	private AbsoluteLayout thumbContainer;// 缩略图容器
	/**
	 * Volatile because requestFlip may be reached from both the handler and other callers.
	 */
	private volatile boolean readyToFlip = true;
	private ImageLayerView imageLayerView;
	private TextLayerView textLayerView;
	private ComposeLayerView2 composeLayerView;
	private AdView adView;
	
	
	/**
	 * Runs on the thread that created it in onCreate. LoadBookThread posts MSG_BOOK_READY here, so
	 * the view work of onBookLoaded stays off the loader thread.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_BOOK:
				openBook();
				break;
			case MSG_INIT_LAYOUT:
				measureThumbBounds();
				break;
			case MSG_FLIP_PAGE:
				requestFlip((Integer)msg.obj);
				break;
			case MSG_BOOK_READY:
				onBookLoaded();
				break;
			case MSG_ERROR:
				hideWaiting();
				String info = (String)msg.obj;
				DialogUtil.showError(MagazineActivity.this, info);
				break;
			case MSG_SHOW_DIRECTORY:
				handleMenuItem(3);
				break;
			default:
				break;
			}
		}
	}

	
	boolean isEffectRunning;
	/**特效对象*/
	private EffectView effectView;
	
	private PageEffect.EffectCallback effectCallback;
	private Animation entryAnimation;

	
	/** 加载电子书的线程 */
	private class LoadBookThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			
			// On failure openBook has already posted MSG_ERROR, so nothing more is sent.
			if (openBook()) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_BOOK_READY);
				}
			}
		}
	}
	
	private PageEffect.EffectCallback getEffectCallback() {
		// Created lazily and reused for every effect run.
		if (effectCallback == null) {
			effectCallback = new ThumbAnimationCallback(this);
		}
		return effectCallback;
	}
	
	/**
	 * @param isRight 向右翻页
	 */
	private void turnPage(boolean isRight) {
		if (ndbBook != null) {
			if (isRight) {
				// At the last page, ad content is shown if present; otherwise a toast appears,
				// except while an effect is still running.
				if (ndbBook.hasNext()) {
					requestFlip(2000);
	            } else  if(adView.hasAdContent()) {
	            	showAdView();
	            } else  if (!isEffectRunning) {
	                showToast(R.string.last_page);
	            }
			} else {
				if (ndbBook.hasPrev()) {
					requestFlip(2001);
	            } else if (!isEffectRunning) {
	                showToast(R.string.first_page);
	            }
			}
		}
	}

	/**
	 * readyToFlip blocks re-entry while a flip is being started. If the book is not ready or an
	 * effect is still running, no flip starts; the request is queued again after 50 ms and
	 * replaces any flip already queued, so a burst of presses ends as one retry.
	 */
	private void requestFlip(int direction) {
		if (!readyToFlip) return;
		
		try{
			readyToFlip = false;
			boolean sched = false;
			if (ndbBook != null && ndbBook.isReady()) {
				// A running effect is finished instead of starting another, and the request is
				// queued again because sched stays false.
				if (isEffectRunning) {
					effectView.finish();
				} else {
					// 初始化翻页信息
					if (direction == 2000) {
						// With a link pending and a page available, the page turns without an
						// effect so processPendingPage can open the link; otherwise the effect
						// plays with phase 1004 forward or 1005 backward.
						if (pendingPageIndex > -1 && ndbBook.canFlipBackward()) {
							goNext(2);
						} else {
							playFlipEffect(1004, direction);
						}
					} else if (direction == 2001) {
						if (pendingPageIndex > -1 && ndbBook.canFlipForward()) {
							goPrev(2);
						} else {
							playFlipEffect(1005, direction);
						}
					}
					sched = true;
				}
			}
			
			if (!sched) {
				handler.removeMessages(MSG_FLIP_PAGE);
				Message msg = handler.obtainMessage(MSG_FLIP_PAGE, direction);
				handler.sendMessageDelayed(msg, 50);
			}
			readyToFlip = true;
		}catch(Exception e){
			Logger.e(e);
		}
	}

	private void showAdView() {
		// The ad view goes over everything else, so case 5 then reports the last page and case 4
		// pops it.
		viewStack.push(adView);
		adView.setBaseLayer(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onSkinChanged(boolean dayType){
		if(rootLayout!=null){
			// The root background is set to opaque white for both day and night skins.
			rootLayout.setBackgroundColor(0xFFFFFFFF);
		}
		super.onSkinChanged(dayType);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removes queued layout polls and flip retries so none runs after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		ndbBook = null;
		if (adView != null) {
			adView.destroyWebView();
		}
	}

	@Override
	public void finish() {
		super.finish();
		int len;
		// 释放vew资源
		if (bitmapDrawables != null) {
		    len = bitmapDrawables.length;
		    // Recycles each thumbnail bitmap that is not yet recycled; the Gallery adapter shares
		    // this array, so finish must come after the jump panel is gone.
		    for (int i = 0; i < len; i++) {
				if (bitmapDrawables[i] != null &&
				        ((BitmapDrawable)bitmapDrawables[i]).getBitmap() != null &&
				        !((BitmapDrawable)bitmapDrawables[i]).getBitmap().isRecycled()) {
					((BitmapDrawable)bitmapDrawables[i]).getBitmap().recycle();
					bitmapDrawables[i] = null;
				}
		    }
	        bitmapDrawables = null;
		}
	}

	private void showJumpView(){
		// Remembers the page the jump started from.
		jumpStartPage = ndbBook.currentPage;
		View jumpLayoutView = findViewById(R.id.jumpLayout);
		jumpLayoutView.setOnTouchListener(new ConsumeTouchListener(MagazineActivity.this));
		jumpLayoutView.setVisibility(View.VISIBLE);
		if(viewStack.contains(wholeModeView)&&wholeModeView!=null){
			wholeModeView.setJumpView(findViewById(R.id.jumpLayout));
		}
		final Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		jumpLayoutView.requestFocus(); // 获取焦点
	    jumpLayoutView.startAnimation(showAnim);
	    TextView title = (TextView)jumpLayoutView.findViewById(R.id.title);
	    title.setText(ndbBook.getTitle());
		Gallery gallery = (Gallery)findViewById(R.id.thumbGallery);
		SeekBar seekBar = (SeekBar)jumpLayoutView.findViewById(R.id.jumpSeekBar);
		// Seek positions are page indexes. For example, 120 pages give a range of 0 to 119.
		seekBar.setMax(ndbBook.getPageCount() - 1);
		seekBar.setProgress(ndbBook.currentPage);
		final TextView status = (TextView)findViewById(R.id.Seekbar_Status);
	    status.setText(ndbBook.formatProgress(seekBar.getProgress()));
        GallerySelectionListener selectionListener = new GallerySelectionListener(this, seekBar);
        SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(this, gallery, seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        SeekBarHelper.bindListener(seekBar, seekBarChangeListener);
		// The Gallery, the seek bar and the status label are linked through the selection and
		// change listeners, so moving one updates the others.
		gallery.setAdapter(new ThumbAdapter(getApplicationContext(), bitmapDrawables));
		gallery.setOnTouchListener(new GalleryTouchListener(MagazineActivity.this,gallery,selectionListener));
		gallery.setOnItemClickListener(new GalleryItemClickListener(MagazineActivity.this));
		gallery.setSelection(ndbBook.currentPage);
		gallery.setOnItemSelectedListener(selectionListener);
        View cancelbutton = findViewById(R.id.cancelButton);
        cancelbutton.setOnClickListener(new JumpConfirmClickListener(MagazineActivity.this));
	}
	
	@Override
	protected void prepareReader() {
		// Opens the bookmark view for the current page, with a callback that reacts once the
		// bookmark is loaded.
		showAddBookmarkView(ndbBook.getBookKey(), ndbBook.getTitle(), 0L, getProgressRatio(), ndbBook.currentPage, new MagazineLoadCallback(MagazineActivity.this));
	}

	@Override
	protected void updateAutoHide() {
		super.updateAutoHide();
		// mode 1 marks the tool bar as shown; handleMenuItem, onTouchEvent and onKeyDown check it
		// first.
		mode = 1;
		titleLayout.setOnClickListener(toolbarListener);
		final TextView view = (TextView)findViewById(R.id.text_menu_item_4);
		view.setText(readMode.getModeName());
		// The mode label is not clickable while the ad view is stacked, and its icon follows the
		// current read mode.
		view.setClickable(!viewStack.contains(adView));
		if(readMode.isWholeMode()){
			view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_whole_selector) , null, null);
		}else{
			view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_focus_selector) , null, null);
		}
		SkinManager.getInstance().apply(view, false);
		toolView.setVisibility(View.VISIBLE);
		toolView.startAnimation(showAnim);
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		// True only while the tool view is visible.
		return toolView!=null&&toolView.getVisibility()==View.VISIBLE?true:false;
	}

	@Override
	protected void updateAutoHideAll() {
		super.updateAutoHideAll();
		// mode 0 re-enables volume and DPAD paging.
		mode = 0;
		rootLayout.requestLayout();
		toolView.setVisibility(View.GONE);
		toolView.startAnimation(hideAnim);
	}
	
	/** A page turn (slide or effect) is running. */
	final boolean isBusy() {
		return isAnimating || isEffectRunning;
	}

	/** A bookmark was added from the tool bar. */
	final void onLoaded() {
		setBookmarkSelected();
	}

	private float getProgressRatio(){
		// Page divided by count, except that the last page reports 1.0. For example, with 120
		// pages, page 30 gives 0.25 and page 119 gives 1.0 instead of about 0.99.
		return ndbBook.currentPage < ndbBook.getPageCount() - 1 ? (1.0f * ndbBook.currentPage) / ndbBook.getPageCount() : 1.0f;
	}

	@Override
	protected boolean hasBookmarkAtPosition() {
		// Bookmarks are keyed by book key and page index, with offset 0.
		return hasBookMark(ndbBook.getBookKey(), 0L, ndbBook.currentPage);
	}

	@Override
	protected boolean canDeleteBookmark() {
		// Returns the result of delectBookMark for the current page.
		return delectBookMark(ndbBook.getBookKey(), -1, ndbBook.getTitle(), 0L, ndbBook.currentPage, 0);
	}
}

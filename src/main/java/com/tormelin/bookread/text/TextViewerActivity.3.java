package com.tormelin.bookread.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.util.BookReadManager;
import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.log.Logger;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ToolbarAutoHideHelper;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.payment.PaymentCache;
import com.tormelin.setting.SettingManager;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlayerControl;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.TextConverter;
import com.tormelin.sensor.AccelerometerController;
import com.tormelin.zone.ad.NetAdPrompt;
import com.tormelin.zone.ndaction.ActionParams;
import com.tormelin.zone.novelzone.NovelZone;
import com.fenlevel.swreader.R;
import java.io.IOException;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {
	
	public static final int REQUEST_CODE_JUMP = 116;
	
	public static final int REQUEST_CODE_BOOK_SETTING = 115;
	
	public static final int MODE_PAGE = 1;
	
	public static final int openFlagOne = 1;
	public static final int openFlagTwo = 2;
	public static final int MODE_SCROLL = 2;
	
	public static final String markBookIdKey = "markBookId";
	public static final String CHAPTER_INDEX_EXTRA = "chapterIndex";
	public static final String chapterNameKey = "chapterName";
	public static final String filepathKey = "filepath";
	public static final int CHANGE_MARK_ID = 123321;
	public static final int MAX_RETRY_COUNT = 6;
	public static boolean dialogFlag = true;
	public static Bundle autoScrollParams = null;
	
	TextDraw textDraw = null;
	private RelativeLayout contentLayout = null;
	int savedIndex = 0;
	long chapterLocation = 0L;
	volatile boolean autoScrollStopped = false;
	public int listenSpeed;
	public boolean autoScrollRequested;
	public long lastPageTurnTime;
	View bottomMenu = null, bottomMenuView = null;
	private View titleBarView = null;
	View searchPanelView = null;
	private Button searchButton = null;
	EditText searchEditText = null;
	private Animation showAnim=null,hideAnim=null,fadeInAnimation = null,fadeOutAnimation = null;
	private View headHintBar = null, endHintBar = null;
	boolean firstLoad = true;
	boolean isPaused = false;
	int chapterPosition = 0;
	private float startTouchDistance,lastTouchDistance,lastTouchY = -1;
	private int currentTextSize,touchSlop = 0;
	private boolean textSizeChanged = false;
	private TextView textSizeView;
	private View textSizeInclude;
	private LinearLayout.LayoutParams menuItemParams = null;
	boolean isListenScreen = false;
	PopupWindow menuPopup;
	PopupWindow catalogPopup;
	PopupWindow notePopup;
	SettingManager settings;
	private FrameLayout mainLayout;
	private ToolbarAutoHideHelper toolbarHelper;
	BrightnessRegulator listenHelper;
	ListenModeController listenController = null;
	Boolean isAutoPlay = false;
	PagedView pagedView;
	
	View endRecommendPanel = null;
	boolean menuVisible;
	
	private int pageWidthOffset = -1, pageHeightOffset = -1;
	
	boolean isAutoPlaybook = false;
	
	boolean cacheNeedsClear = false;
	StatePanelView statePanel;
	StateBannerView stateBanner;
	
	private TextConverter lineCounter = new TextConverter();
	
	public boolean fullscreenOn = false;

	Handler messageHandler2 = new ReadHandler(this);

	View.OnClickListener settingsClickListener = new ClosePanelClickListener(this);
	private View.OnClickListener contentClickListener = new CatalogClickListener(this);
	private View.OnClickListener listenClickListener = new BookmarkClickListener(this);

	int lineSpacing = 30;
	
	Handler ttsHandler = new OverlayHandler(this);
	
	Handler refreshHandler = new RefreshHandler(this);
	Handler delayHandler =  new DelayHandler(this);

	PlayerControl listenCallback = new ListenPlayerCallback(this);

	@Override
	public boolean onKeyDown(int keayCode, KeyEvent event) {
		// In auto-play book mode MENU is ignored. The listen controller gets every other key
		// first; when it consumes the key, this method just returns true.
		if (!(keayCode == KeyEvent.KEYCODE_MENU && isAutoPlaybook) 
				&& !(listenController != null && listenController.onKeyDown(keayCode, event))) {
			// Any key other than volume ends timed listening (listenSpeed not 0) when auto-play is
			// off.
			if ((keayCode != KeyEvent.KEYCODE_VOLUME_UP)
					&&(keayCode != KeyEvent.KEYCODE_VOLUME_DOWN)
					&& !isAutoPlay
					&& listenSpeed != 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.display_end_listening, Toast.LENGTH_SHORT).show();
				listenSpeed = 0;
				retainedAutoPlay = false;
			}

			// While the listen guide is shown, any key closes it, frees its bitmaps and starts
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
			
			// While the waiting dialog is up, keys are swallowed; only a paused reader posts 104.
			if(getWaiting().isShowing()){
				if (isPaused) {
					handler.sendEmptyMessage(104);
				}
			} else if (!firstLoad) {
				// With a jump hint bar showing, the matching direction key follows the jump. Any
				// other key only hides the bar and then goes on to normal handling.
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

				// MENU closes the topmost layer before the menu is opened. Closing the brightness
				// helper does not return, so a popup open under it is closed by the same press.
				if (keayCode == KeyEvent.KEYCODE_MENU) {
					if (this.endRecommendPanel != null && this.endRecommendPanel.getVisibility() == View.VISIBLE) {
						this.hideEndRecommend();
					} else if (listenController == null || !listenController.isControlShowing()) {
						if (listenHelper != null && listenHelper.isShowing()) {
							listenHelper.dismiss();
						} else if (menuPopup != null && menuPopup.isShowing()) {
							menuPopup.dismiss();
							textDraw.setPopWndShowing(false);
							return true;
						}
						if (notePopup != null && notePopup.isShowing()) {
							notePopup.dismiss();
							textDraw.setPopWndShowing(false);
							textDraw.setShowNote(false);
						} else if (catalogPopup != null && catalogPopup.isShowing()) {
							catalogPopup.dismiss();
							textDraw.setNoting(false);
							textDraw.clearNoteSelection();
							textDraw.hideSelectionCursor();
							textDraw.invalidate();
						} else {
							if(bottomMenuView.getVisibility() == View.VISIBLE || titleBarView.getVisibility() == View.VISIBLE){
								this.hideMenu();
							} else if(isPanelVisible()){
								this.hideSearchPanel();
							} else if (this.bottomMenu.getVisibility() == View.VISIBLE) {
								this.hideBottomMenu();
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
						// With volume paging switched off, returning false leaves the key to the
						// system.
						if (!SettingManager.getInstance().isVolumeKeyTurnPage()) {
							return false;
						}
						// In these states the volume key is consumed without turning a page.
						if ((textDraw != null && textDraw.isSelectionMode()) || !this.isAutoPlay || this.isWaiting()
								|| this.retainedAutoPlay || (listenController != null && listenController.isControlShowing())) {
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
						if (catalogPopup != null && catalogPopup.isShowing()) {
							catalogPopup.dismiss();
							textDraw.setNoting(false);
							textDraw.clearNoteSelection();
							textDraw.hideSelectionCursor();
							textDraw.invalidate();
							return true;
						}
						if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
							try {
								long timeCurr = System.currentTimeMillis();
								// Volume-key turns closer than 200 ms apart are dropped. Both
								// volume keys share lastPageTurnTime, so an up press 150 ms after
								// a down press is ignored. The key is still consumed.
								if (timeCurr - lastPageTurnTime <= 200) {
									return true;
								}
								
								lastPageTurnTime = timeCurr;
								
								// Read mode 0 turns whole pages; any other mode scrolls.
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
						if ((textDraw != null && textDraw.isSelectionMode()) || !this.isAutoPlay || this.isWaiting()
								|| this.retainedAutoPlay || (listenController != null && listenController.isControlShowing())) {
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
						if (catalogPopup != null && catalogPopup.isShowing()) {
							catalogPopup.dismiss();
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
					// This is a separate if, not part of the chain below. A right-key press that
					// turned the page still reaches super.onKeyDown in the final else, as do
					// volume keys that fall through while the bottom menu is visible.
					if (keayCode == KeyEvent.KEYCODE_DPAD_RIGHT && bottomMenuView.getVisibility() != View.VISIBLE) {
						textDraw.getPageScroller().abort();
						if(settings.getReadMode() == 0){
							textDraw.nextPage();
						} else {
							textDraw.scrollNext(false);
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
						if (this.endRecommendPanel != null && this.endRecommendPanel.getVisibility() == View.VISIBLE) {
							this.hideEndRecommend();
						} else if (listenController == null || !listenController.isControlShowing()) {
							if (menuPopup != null && menuPopup.isShowing()) {
								menuPopup.dismiss();
								textDraw.setPopWndShowing(false);
							} else if (notePopup != null && notePopup.isShowing()) {
								notePopup.dismiss();
								textDraw.setPopWndShowing(false);
								textDraw.setShowNote(false);
							} else if (catalogPopup != null && catalogPopup.isShowing()) {
								catalogPopup.dismiss();
								textDraw.setNoting(false);
								textDraw.clearNoteSelection();
								textDraw.hideSelectionCursor();
								textDraw.invalidate();	
							} else if (listenHelper != null && listenHelper.isShowing()) {
								listenHelper.dismiss();
							} else if (this.bottomMenuView.getVisibility() == View.VISIBLE) {
								this.hideMenu();
							} else if (isPanelVisible()) {
								this.hideSearchPanel();
							} else if (this.bottomMenu.getVisibility() == View.VISIBLE) {
								this.hideBottomMenu();
							} else if (findViewById(R.id.LinearLayoutListener) != null && 
									findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
								this.hideListenPanel();
							}  else if(NetAdPrompt.shouldShow()){
								showDialog(460);
							}  else if(canClickBack(800L)){
								// On this model the window is forced out of fullscreen, and a
								// message is posted 50 ms later instead of exiting directly.
								if(Build.MODEL.equals("HTC One X")){
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
									messageHandler2.sendEmptyMessageDelayed(0, 50L);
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

	final void exitReader() {
		
		// A pending read task is finished first, and exit carries on from its callback.
		if (BookReadManager.getInstance().hasPendingTask()) {
			BookReadManager.getInstance().finishPendingTask(new ExitReadCallback(this));
			return;
		}
		
		// Closes at once unless this is the book's first online read and the current chapter is
		// below askDownloadChapterCount (count above 0); in that case dialog 462 is shown.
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
	 * For "a=1&BookId=42" it is "42". The value keeps its case, and onlineTag is used when no id
	 * is found.
	 */
	private boolean isFirstOnlineRead() {
		 String id  = "";
	        SharedPreferences share;
	        if (!TextUtils.isEmpty(primevalUrl)) {
	        	String url = primevalUrl;
	 		   ActionParams param = ActionParams.parse(url);
	 		   if (param != null) {
	 			  url = param.getQuery();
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
	        	id = onlineTag;
	        }
	        boolean res = false;
	        // Reading the flag also resets it to false, so this returns true at most once per book
	        // id. An empty id returns false.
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
		autoScrollParams = null;
		com.tormelin.bookread.epub.EpubHelper.release();
		// finish() does not end this method; the zone and NDZ cleanup below still runs.
		finish();

		NovelZone zone = NovelZone.get(this);
		if (zone != null) {
			zone.close();
		}
		
		if (isFileType(".ndz")) {
			NDZContents.closeIfOpen();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	// Text size is kept between 12 and 60.
	private int clampTextSize(float scaleY) {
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
		// Auto-play book mode swallows every touch. In listen mode, a touch on the black screen
		// reaches the views only when it unpauses playback.
		if (isAutoPlaybook) {
			return true;
		} else if(listenController != null && listenController.handleBlackScreenTouch(ev)){
			if (listenController.isPaused()) {
				listenController.setPaused(false);
				super.dispatchTouchEvent(ev);
			}
		} else {
			super.dispatchTouchEvent(ev);
			if (isWaiting()) {
				return true;
			}
			
			// Touches are not taken while the page is animating, auto-scrolling or being dragged,
			// so a pinch cannot start mid-turn.
			if(textDraw == null || textDraw.isAnimating() || textDraw.isAutoScrolling() || textDraw.isDragging()){
				return false;
			}
			
			switch (ev.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				handleScaleMove(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (isScaleGesture(ev)) {
					textDraw.cancelPress();
					lastTouchDistance = TouchHelper.spacing(ev);
					startTouchDistance = lastTouchDistance;
					if (this.chapterPosition != 2 && !this.firstLoad) {
						// During a pinch, lastTouchY holds the fractional text size, not a Y
						// coordinate. The stored level is the size minus 12, so level 6 starts at
						// 18. chapterPosition 2 marks a scale in progress.
						lastTouchY = settings.getTextSizeLevel() + 12;
						touchSlop = 0;
						this.stateBanner.setVisibility(View.INVISIBLE);
						textDraw.prepareScale();
						this.chapterPosition = 2;
						this.refreshHandler.sendEmptyMessage(106);
						this.refreshHandler.sendEmptyMessage(107);
						refreshHandler.sendEmptyMessage(108);
						textSizeView.setText(getString(R.string.text_size,Integer.toString(currentTextSize)));
						textSizeInclude.setVisibility(View.VISIBLE);
						// In read mode 0 the page offset and line are captured before scaling, so
						// the same text can be restored once the new size is laid out.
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
						// The gesture starts with an identity scale (1.0) about the page centre.
						Matrix matrix = new Matrix();
						matrix.postTranslate(0, 0);
						matrix.postScale(1.0f, 1.0f, pageWidthOffset/2, pageHeightOffset/2);
						textDraw.setScaleMode(true);
						textDraw.setScaleMatrix(matrix);
						textDraw.invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (this.chapterPosition == 2) {
					lastTouchDistance = 0;
					contentLayout.setDrawingCacheEnabled(false);
					contentLayout.destroyDrawingCache();
					textDraw.setKeepScreenOn(true);
					textSizeInclude.setVisibility(View.GONE);
					if (currentTextSize != clampTextSize(lastTouchY)) {
						textSizeChanged = true;
					}
					currentTextSize = clampTextSize(lastTouchY);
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
					// The size is stored back as a level (size minus 12). The page cache is
					// cleared before relayout so no page drawn at the old size is reused. The
					// offset saved just above is reapplied after relayout to keep the reading
					// position.
					settings.setTextSizeLevel(currentTextSize - 12, true);	
					com.tormelin.bookread.text.textpanel.PageCache.clear();
					textDraw.relayout();
					textDraw.setOffset(chapterLocation, savedIndex, true, false);
					textDraw.setScaleMode(false);
					textDraw.invalidate();
					chapterPosition = 0;
					contentLayout.setVisibility(View.VISIBLE);
					textDraw.endScale();
					if (settings.getReadMode() == 0 && settings.isShowStateBanner()) {
						stateBanner.setVisibility(View.VISIBLE);
					}
					registerConfigListener();
					Timer timer = new Timer();
					timer.schedule(new ScaleEndTask(this), 300);
				}
				// This reset runs on every ACTION_UP, not just after a pinch, so the next gesture
				// always starts fresh.
				lastTouchY = -1;
				touchSlop = 0;
				settings.setScaling(false);
				break;
			}
			
			// The event has already gone to super above; the return value reports true only while
			// a pinch is in progress.
			return chapterPosition == 2;
		}
		
		return true;
	}

	// A two-finger gesture away from the screen edges starts text scaling.
	private synchronized boolean isScaleGesture(MotionEvent ev) {
		int action = ev.getAction()&MotionEvent.ACTION_MASK;
		if (!autoScrollStopped && !autoScrollRequested
				&& !textDraw.isLongPressing() && !textDraw.isFlinging()
				&& !textDraw.isTurningPage()  && !isWaiting()  
				&& !isPaused && isPanelHidden()
				&& (this.bottomMenu == null || this.bottomMenu.getVisibility() != View.VISIBLE)) 
		{
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Scaling is not offered while the layout mode is MODE_PAGE or MODE_SCROLL, in
				// selection mode, or while the end recommendation panel is showing.
				if(getLayoutMode() != MODE_PAGE  
						&& getLayoutMode() != MODE_SCROLL
						&& textDraw.isSelectionMode() == false
						&& (this.endRecommendPanel == null || this.endRecommendPanel.getVisibility() != View.VISIBLE)
				) {
					Display dp = getWindowManager().getDefaultDisplay(); 
					// Both fingers must start inside the middle of the display: at least a tenth
					// in from the left and top edges, and no further than 7/8 across or down. On a
					// 1080 px wide screen, x must lie between 108 and 945.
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
	
	private synchronized void handleScaleMove(MotionEvent ev) {
		if (chapterPosition == 2) {
			if (isScaleGesture(ev)) {
				float ditance = TouchHelper.spacing(ev);
				textDraw.cancelPress();
				if (catalogPopup != null && catalogPopup.isShowing()) {
					catalogPopup.dismiss();
				}
				if (Math.abs(ditance - startTouchDistance) > 3) {
						float delta = (ditance - lastTouchDistance) / 10f;
						lastTouchDistance = ditance;
						lastTouchY += delta;
						int last = clampTextSize(lastTouchY);
						int origin = settings.getTextSizeLevel() + 12;
						// touchSlop holds the last size shown in the label, so the text is only
						// reset when the clamped size changes.
						if (touchSlop != last) {
							touchSlop = last;
							textSizeView.setText(
									getString(R.string.text_size,
											Integer.toString(last)));
						}
						// The raw lastTouchY, not the clamped size, drives the preview scale, and
						// its floor is 8. Scale is relative to the saved size: origin 18 with
						// lastTouchY 27 draws at 1.5x. At 8 or below, the value is reset to 8 and
						// no new frame is drawn.
						if (lastTouchY > 8) {
							Matrix matrix = new Matrix();
							matrix.postTranslate(0, 0);
							// In landscape the pivot uses the height offset as x and the width
							// offset as y.
							if (ImageOptions.getInstance().landscape) {
								matrix.postScale(lastTouchY/origin, lastTouchY/origin, pageHeightOffset/2, pageWidthOffset/2);
							} else {
								matrix.postScale(lastTouchY/origin, lastTouchY/origin, pageWidthOffset/2, pageHeightOffset/2);
							}
							textDraw.setScaleMode(true);
							textDraw.setScaleMatrix(matrix);
							textDraw.invalidate();
						} else {
							lastTouchY = 8;
						}
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if(textDraw == null || textDraw.isAnimating()){
			return false;
		}
		return textDraw.onTrackballEvent(ev);
	}
	
	final void showCatalog() {
		this.resolveBookId();
		// With no cached chapter set for onlineTag, the list is loaded behind the waiting dialog;
		// otherwise it opens straight away.
		if (PaymentCache.getCachedSet(onlineTag) == null) {
			showWaiting(new ChapterListLoader(this));
		} else {
			openChapterList();
		}
	}
	
	final void showMenu() {
		// The menu is not shown during auto-play, while the page is busy, or while message 0 is
		// pending on the listen handler.
		if(this.isAutoPlaybook 
				|| (textDraw != null && !textDraw.isIdle()) 
				|| ttsHandler.hasMessages(0)){
			return;
		}
		
		// Outside layout mode 3 the menu never opens; this only leaves listen fullscreen.
		if (getLayoutMode() != 3) {
			if (fullscreenOn) {
				toggleListenMode();
			}
			return;
		}
		
		View button = findViewById(R.id.btn_right);
		if (button != null && !TextUtils.isEmpty(onlineTag)) {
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
		this.titleBarView.setOnClickListener(settingsClickListener);
		String title = statePanel.getTitle();
		if(AppConstants.debugEnabled && lineCounter != null){
			title = lineCounter.convert(title);
		}
		TextView nameLabelView = (TextView)this.titleBarView.findViewById(R.id.name_label);
		nameLabelView.setText(title);
		// These click listeners are set here and cleared in hideMenuPanel. The accelerometer
		// started below is stopped there too.
		findViewById(R.id.top_back).setOnClickListener(new TopBackClickListener(this));
		findViewById(R.id.txt_content).setOnClickListener(contentClickListener);
		findViewById(R.id.txt_bookmark).setOnClickListener(listenClickListener);
		
		bottomMenuView.setVisibility(View.VISIBLE);
		bottomMenuView.startAnimation(showAnim);
		if (this.hasCachedChapter()) {
			setBookmarkSelected();
		}  else {
			setBookmarkNormal();
		}
		
		textDraw.setMenuShow(true);
		if (toolbarHelper != null) {
			toolbarHelper.show(settings.getFullScreenMode());
		}
		AccelerometerController.getInstance().start(this);
	}
	
	final void hideMenu() {
		hideMenuPanel(true);
	}
	
	private void hideMenuPanel(boolean animation) {
		View button = findViewById(R.id.btn_right);
		if (button != null && !TextUtils.isEmpty(onlineTag)) {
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
		if (toolbarHelper != null) {
			// The toolbar gets a true flag only when the listen panel is not visible.
			boolean show = findViewById(R.id.LinearLayoutListener) == null || findViewById(R.id.LinearLayoutListener).getVisibility() != View.VISIBLE;
			toolbarHelper.hide(show,settings.getFullScreenMode(),animation);
		}

		AccelerometerController.getInstance().stop();
	}

	final void showSearchPanel() {
		// The search panel only opens in layout mode 3.
		if (getLayoutMode() == 3) {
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
	
	final void hideSearchPanel() {
		searchPanelView.setVisibility(View.GONE);
		searchPanelView.setOnTouchListener(null);
		this.clearSearchResult();
		if (textDraw != null) {
			textDraw.setSearchPanelShow(false);
		}
	}
}

package com.tormelin.bookread.text;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.StatEvents;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.text.chapter.ChapterListItem;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelCache;
import com.tormelin.bookread.util.BookReadManager;
import com.tormelin.changdulib.parser.chm.ChmCache;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.util.BitmapTracker;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPathResolver;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.FontHelper;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.ToolbarAutoHideHelper;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingManager;
import com.tormelin.speech.ListenModeController;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.io.FileListing;
import com.tormelin.sensor.AccelerometerController;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.PagedConfig;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TextViewerActivity extends ViewerActivity {
    public final static String CHAPTER_INDEX_EXTRA = "chapterIndex";
    public static final String chapterNameKey = "chapterName";
    public static final String LISTEN_BOOK = "listen_book";
    public static final int REQUEST_SETTINGS = 7;
    public static final int REQUEST_CATALOG = 2;
    public static final int REQUEST_BOOKMARK = 10;
    ReadThemeApplier endRecommendHelper;
    SettingManager settings;
    StatePanelView statePanel;
    StateBannerView stateBanner;
    boolean settingDirty;
    public boolean autoScrollRequested;
    View bottomBar;
    private View blackLayerView = null;
    private TextView forwardButton;
    private TextView backButton;
    private ToolbarAutoHideHelper bookStatusHelper;
    RecommendAdapter recommendAdapter;
    private ChangduDialog waitingDialog;
    PopupWindow catalogPopup;
    PopupWindow notePopup;

    BrightnessRegulator listenHelper;
    FontHelper autoScroller;
    ChapterLoader bookReader = null;
    TextDraw textDraw = null;
    private RelativeLayout contentLayout = null;
    /**
     * chapterLocation and savedIndex together form the saved position passed to loadAt, and are
     * always updated together.
     */
    int savedIndex = 0;
    long chapterLocation = 0;
    /**
     * Volatile so a change made on one thread is seen by the others.
     */
    volatile boolean autoScrollStopped = false;

    SeekBar progressBar = null;
    EditText jumpEditText = null;
    TextView pageCountView = null;
    ChangduDialog jumpDialog = null;
    View bottomMenu = null;
    View flingExitView = null;

    private Button searchButton = null;
    EditText searchEditText = null;
    private float brightnessValue = 0.0f;
    private boolean isFirstLaunch = true;
    private float density = 0.0f;

    boolean firstLoad = true;
    boolean isPaused = false;
    String chapterUrl = null;
    FileUtil bookInfo = null;
    private Bundle pendingExtras = null;
    StringBuffer searchResult = null;
    private boolean isScrolling = false;
    boolean autoPlayPending = false;
    private long bitmapOperationCount = 0;
    private boolean isDragging = false;
    boolean isListenScreen = false;
    ListenModeController listenController = null;
    public int jumpMode = 0;
    ArrayList<ChapterListItem> chapterList = null;
    UnfinishAdapter unfinishAdapter = null;
    private int pageWidthOffset = -1;
    private int pageHeightOffset = -1;
    boolean chapterChanged = false;
    boolean cacheNeedsClear = false;
    HashSet<Integer> visitedChapters = new HashSet<Integer>();

    ServiceConnection serviceConnection = new TtsServiceConnection(this);

    Handler uiHandler = new ContentClickListener(this);

    public static Bundle savedBundle = null;

    public boolean fullscreenOn = false;

    private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);
    public static final int MODE_PAGE = 1;

    public static final int CHANGE_MARK_ID = 123321;

    public static final int DIALOG_LISTEN_ERROR = 989;
    public static final int MAX_RETRY_COUNT = 6;

    NetRequest chapterUploader;

    int minCount = 3;
    int lineSpacing = 30;
    private Handler bookmarkHandler = new BookmarkHandler(this);

    final void showProgressPanel() {
        bottomMenu.setVisibility(View.VISIBLE);
        if (endRecommendHelper != null) {
            endRecommendHelper.refresh();
        }
        Animation pushDownIn = AnimationUtils.loadAnimation(
                TextViewerActivity.this, R.anim.show_anim);
        pushDownIn.setDuration(150);
        bottomMenu.startAnimation(pushDownIn);

        try {
            // Turn mode 0 reads the scroll position and mode 1 the page position. Any other mode
            // keeps the last saved chapterLocation and savedIndex, which onResume later passes to
            // loadAt.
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
            // Progress is a percentage of the book length, kept to two decimals: offset 2500 of
            // 10000 gives 25.0, and 1/3 of the book gives 33.33. The seek bar gets ten times that
            // value, so it runs on a 0 to 1000 scale.
            brightnessValue = (float) textDraw.getCurrentOffset() / (float) bookReader.getLength() * 100;
            brightnessValue = Math.round(brightnessValue * 100f) / 100f;
            progressBar.setProgress(Math.round(brightnessValue * 10));
            SkinManager.getInstance().applySeekBarSkin(progressBar, false);
            pageCountView.setText(brightnessValue + "%");
            forwardButton.setEnabled(textDraw.getNavigator().canForward());
            forwardButton.setSelected(!textDraw.getNavigator().canForward());
            backButton.setEnabled(textDraw.getNavigator().canBack());
            backButton.setSelected(!textDraw.getNavigator().canBack());

        } catch (IOException e) {
            Logger.error(e);
        }
        hideReadMenu();
        textDraw.setAction(false);
        textDraw.setJumping(true);
    }

    final void hideProgressPanel() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            bottomMenu.setVisibility(View.INVISIBLE);
            Animation pushDownOut = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_anim);
            pushDownOut.setDuration(150);
            bottomMenu.startAnimation(pushDownOut);
        }
        textDraw.setAction(true);
        textDraw.setJumping(false);
    }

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
        // Layer type 1 is applied only in page mode, only with the software layer setting on, and
        // only when the view is hardware accelerated.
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

        StatEvents.init(this);
        startSmartSplit();

        if (listenController != null) {
            listenController.onResume();
        }

        applyFullScreen();

        // setting status bar visibility
        updateBannerVisibility();
        if (flingExitView.getVisibility() == View.VISIBLE) {
            toggleFlingExitView(false);
        }
        if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
            hideProgressPanel();
        }


        StatEvents.onStart(this);
        if (textDraw != null && textDraw.isListening()) {
            cancelListenNotification();
            showListenNotification();
        }

        // screen sensor
        if (!isListenScreen) {
            if (settings.getScreenMode() == 2) {
                int ornt = getResources().getConfiguration().orientation;
                // && binds tighter than ||. A mismatch means portrait while locked to landscape
                // (1), or landscape while locked to portrait (0). In that case, sensor mode is
                // restored and the rest of onResume is skipped.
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


        if (!firstLoad) {
            if (settings.isSettingChanged()) {
                try {
                    Logger.info("settingchange:open");
                    PaddingRect.setChanged(true);
                    // Re-adding the text view reapplies the layout and layer option. The re-added
                    // view is placed above its siblings, so the state panel and banner must be
                    // brought back to the front.
                    contentLayout.removeView(textDraw);
                    attachTextDraw();

                    if (statePanel != null) {
                        statePanel.bringToFront();
                    }

                    if (stateBanner != null) {
                        stateBanner.bringToFront();
                    }
                    // The panel cache is reset before loadAt, so the reload uses the new settings.
                    TextPanelCache.reset();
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
                // Cleared only after the rebuild, so the rebuild runs once per settings change.
                settings.setSettingChanged(false);

                textDraw.invalidate();
            } else if (textDraw == null) {
                handler.sendEmptyMessage(1);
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
        registerConfigListener();
        applyTextDrawOption();

        if (autoPlayPending && !textDraw.isLoaded() && !hasCachedChapter()) {
            if (blackLayerView != null) {
                setBookmarkNormal();
            }
        }

        // Every selection, popup, dialog and menu is closed before the pending menu click is
        // replayed. The flag is then cleared, so the click fires only once per request.
        if (ReadState.isMenuClickPending()) {
            if (textDraw != null && textDraw.hasSelection()) {
                textDraw.cancelSelection();
                textDraw.clearHighlight();
            }
            if (catalogPopup != null && catalogPopup.isShowing()) {
                catalogPopup.dismiss();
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

            if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
                bottomMenu.setVisibility(View.GONE);
            }
            if (listenHelper != null && listenHelper.isShowing()) {
                listenHelper.dismiss();
            }

            findViewById(R.id.text_menu_item_9).performClick();
            ReadState.setMenuClickPending(false);

        }
        // isDragging lives for a single resume and is always cleared here.
        if (isDragging) {
            isDragging = false;
        }

        if (textDraw != null && !textDraw.isContentReady()) {
            showWaiting(false, 0);
        }

        if (!isSkinChanged()) {
            refreshSkinState(false);
        }

    }

    /**
     * Window attributes are written only when the fullscreen flag must change. Leaving fullscreen
     * also clears FLAG_LAYOUT_NO_LIMITS.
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
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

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

    final void stopAutoScroll() {
        // Skipped once autoScrollStopped is set. The off state is also written to the static
        // savedBundle so a restored reader does not resume scrolling.
        if (autoScroller != null && !autoScrollStopped) {
            autoScrollRequested = false;
            autoScroller.setScrolling(false);
            if (savedBundle != null) {
                savedBundle.putBoolean("key_auto_scroll", false);
            }
        }
    }

    @Override
    public void onSkinChanged(boolean isDefaultSkin) {
        refreshSkinState(true);
        SkinManager.getInstance().applySkin(PagedConfig.class, this, false);
        if (blackLayerView != null) {
            SkinManager.getInstance().applyViewSkin(
                    blackLayerView.findViewById(R.id.linkBtn), false);
        }
        super.onSkinChanged(isDefaultSkin);
    }

    private void refreshSkinState(boolean isInit) {
        if (endRecommendHelper != null) {
            // apply returning true stops the accelerometer; false starts it for this activity.
            if (endRecommendHelper.apply(isInit)) {
                AccelerometerController.getInstance().stop();
            } else {
                AccelerometerController.getInstance().start(this);
            }
        }
    }

    private void registerConfigListener() {
        // The old background is released before a new one is prepared. Offsets of -1 are passed
        // until set elsewhere.
        PageBackground.getInstance().release(this);
        PageBackground.getInstance().prepareBackground(this,
                pageWidthOffset, pageHeightOffset);
    }

    @Override
    protected void onPause() {

        StatEvents.onStop(this);

        if (handler != null) {
            handler.sendEmptyMessage(104);
        }
        hideWaiting();

        if (textDraw != null) {
            textDraw.setWaiting(false);
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(114);
        }

        // Brightness is written back from the night or day setting, matching the current mode.
        if (isScrolling) {

            try {
                FileListing.apply(SettingManager.getInstance()
                        .isNightMode() ? SettingManager.getInstance().getNightBrightness()
                        : SettingManager.getInstance().getDayBrightness(), false);
            } catch (Exception e) {
                Logger.error(e);
            }
            isScrolling = false;
        }
        if (listenController != null) {
            listenController.hideListenSettingsWithFlag(true);
        }

        // Auto scroll is turned off before super.onPause.
        setAutoScrollEnabled(false);

        super.onPause();

        AccelerometerController.getInstance().stop();

        if (isPhoneCallIn) {
            if (listenController != null) {
                listenController.pausePlayer();
            }
        }
        // Position is saved only once a book is open and the first load is over. The order
        // matters: prepareSave runs before the offsets are read. After a chapter change the
        // progress sync is skipped.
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
            actualOffset = (int) textDraw.getCurrentOffset();
            autoScrollStopped = false;
            if (!chapterChanged) {
                syncReadingProgress();
            }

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

        // Snapshot taken on every pause so onResume can tell whether bitmaps changed meanwhile.
        bitmapOperationCount = BitmapTracker.getInstance().getOperationCount();

        if (listenHelper != null) {
            listenHelper.pause();
        }
        uploadSelectedChapters();
        ClickGuard.hideSoftInput(searchEditText);

    }

    @Override
    protected void onDestroy() {
        ApplicationInit.isLogging = false;
        try {
            // Catches everything, since unregistering a receiver that is not registered throws.
            unregisterReceiver(mediaReceiver);
        } catch (Throwable ex) {
            Logger.warn(ex);
        }

        unbindSmartSplit();

        if (listenController != null) {
            listenController.stopPlayback(true, false);
        }

        cancelListenNotification();

        ApplicationInit.setCurrentFavorite((FavoriteEntry) null);

        ServiceBinder.getInstance().unbind(
                getApplicationContext(),
                SmartSplitChapter.class);

        // Pending messages are removed so none run against the activity after destroy.
        handler.removeMessages(103);
        bookmarkHandler.removeMessages(0);
        if (unfinishAdapter != null) {
            unfinishAdapter = null;
        }

        if (recommendAdapter != null) {
            recommendAdapter = null;
        }

        // release comes before recycle, and the field is then nulled so later callbacks see no
        // view.
        if (textDraw != null) {
            textDraw.release();
            textDraw.recycle();
            textDraw = null;
        }
        searchResult = null;
        contentLayout.setBackgroundDrawable(null);
        statePanel = null;
        bookInfo = null;
        System.gc();

        if (catalogPopup != null) {
            catalogPopup.dismiss();
        }
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }

        ChmCache.clear();
        if (listenHelper != null) {
            listenHelper.release();
        }
        if (bookStatusHelper != null) {
            bookStatusHelper.destroy();
        }

        if (listenController != null) {
            listenController.releasePlayer();
        }

        // The shared read manager is cleared only when cacheNeedsClear is set; result 4101 always
        // clears it.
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

    private void uploadSelectedChapters() {
        // Sends only for an online book with at least one visited chapter. The list follows
        // HashSet order, not visiting order, and ends with a comma: {3, 7} becomes "3,7,".
        if (!TextUtils.isEmpty(onlineTag) && visitedChapters.size() > 0 ) {

            NetWriter writer = new NetWriter();
            writer.append("BookId", onlineTag);
            StringBuffer sb = new StringBuffer();
            Iterator<Integer> iter = visitedChapters.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next().intValue()).append(",");
            }
            writer.append("ChapterIds", sb.toString());
            // Created once and reused for every later pause. visitedChapters is not emptied here,
            // so each pause sends the whole set again.
            if (chapterUploader == null) {
                chapterUploader = new NetRequest();
            }
            chapterUploader.request(NetRequest.RequestType.ACT,
                    0,
                    writer.url(40002),
                    ProtocolData.BaseResponse.class,
                    null, null,
                    new ResponseCallback(this), true);
        }
    }

    public void overrideChapterTransition(int inFromRightAnimation,
                                               int outToLeftAnimation) {
        if (textDraw != null) {
            textDraw.stopAnimation();
        }
        // Turn mode 0 maps the horizontal chapter transition to a vertical one. Other modes show
        // no animation and restart listen playback.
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

        // finish() does not return, so handling continues through the checks below.
        if (requestCode == 2010) {
            finish();
        }

        if (listenController != null) {
            listenController.onActivityResult(requestCode, resultCode, intent);
        }

        if (requestCode == 1654
                || requestCode == 1798) {
            finish();
        }

        if (requestCode == 4101) {
            // On success the magazine index file is deleted. Either way progress is synced if a
            // book is open, the shared cache is cleared and the reader closes.
            if (resultCode == RESULT_OK) {
                File file = new File(
                        ChapterPathResolver.getIndexPath(magazineIndexPath));
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            if (textDraw != null && !firstLoad && textDraw.isOpened()) {
                syncReadingProgress();
            }
            BookReadManager.getInstance().clear();
            finish();
        }
        if (requestCode == 101 && textDraw != null) {
            textDraw.setBookNotes(chapterIndex, chapterName);
            textDraw.repaintPage();
            refreshPageView();
        }
        if (requestCode == 231) {
            if (resultCode == RESULT_CANCELED
                    || resultCode == 3) {
                if (intent != null) {
                    String absolutePath = intent.getExtras().getString(
                            "absolutePath");
                    String chapterName = intent.getExtras().getString(
                            "absolutePath");
                    this.extras = intent.getExtras();

                    // Same file and chapter (or no chapter held): the reader only repositions,
                    // resetting navigation history first, and returns without reloading.
                    if (this.absolutePath.equals(absolutePath)
                            && textDraw != null
                            && (this.chapterName == null
                            || this.chapterName
                            .equals(chapterName))) {
                        textDraw.getNavigator().reset();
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
                    // The suffix comes from the last dot and is lowercased, so "/x/B.TXT" gives
                    // ".txt". A path with no dot keeps the previous suffix.
                    int dot_index = this.absolutePath.lastIndexOf('.');
                    this.fileSuffix = dot_index >= 0 ? this.absolutePath
                            .toLowerCase().substring(dot_index)
                            : this.fileSuffix;
                    this.extras = intent.getExtras();
                    showWaiting(false, 0);
                    if (textDraw != null) {
                        textDraw.setWaiting(true);
                    }

                    if (textDraw != null) {
                        textDraw.setWaiting(true);
                    }

                    handler.sendEmptyMessage(2);
                }
                return;

            }
            // These result codes hand the returned intent on as a new activity and close this
            // reader.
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
        if (requestCode == 1236
                && resultCode == RESULT_OK) {
            hideReadMenu();
            startActivity(intent);
            finish();
        } else if (requestCode == 9990 && resultCode == RESULT_OK
                && intent != null) {
            hideReadMenu();
            startActivity(intent);
            finish();
        } else if (requestCode == 1655) {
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
            handler.sendEmptyMessage(1);
        }
        else {
            // With a live text view the jump loads now. Otherwise it is stored for the later load,
            // in pendingExtras under offset/index or in extras under location/sectOffset.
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
                        // Tells the next onResume that this loadAt already drew the page.
                        isDragging = true;
                        textDraw.loadAt(offset, sectOffset,
                                actualOffset);
                        refreshPageView();
                    } else {
                        if (pendingExtras != null) {
                            pendingExtras.putLong("offset", offset);
                            pendingExtras.putInt("index", sectOffset);
                            pendingExtras.putInt("actualOffset",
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

            // Only for a logged-in user whose launch URL is an online read or listen action. A
            // cancel on request 1 moves to the next chapter, and one on request -1 to the previous
            // chapter.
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
            hideReadMenu();
            showSearchBar();
        } else if (searchButton != null) {
            searchButton.performClick();
        }

        // Always consumes the search key. It opens the search bar when the panel is hidden,
        // otherwise it clicks the search button.
        return true;
    }

    final void markSettingDirty() {
        settingDirty = true;
    }

    /**
     * Each call starts a new thread. synchronized only serializes the starts; it does not stop two
     * threads running at once.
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
        if (p == 100) {
            piles = 1;
        } else {
            piles = (int) Math.rint(((100 - p) * 0.01) * (maxPiles - piles) + 1);
        }

        // Caps piles at minCount when p is below zero; for p from 0 to 100 the formula already
        // stays between 1 and minCount.
        piles = Math.min(piles, maxPiles);

        // Step delay grows with speed, from lineSpacing at p 0 to twice lineSpacing at p 100.
        time = (int) (lineSpacing * (1 + p * 0.01));

        Logger.error("scroll time " + time + " scroll pilex state[0] " + piles);
        return new int[]{piles, time};
    }

    private void setAutoScrollEnabled(boolean enable) {
        // Always resets autoScrollStopped, so stopAutoScroll can act again after this call.
        autoScrollStopped = false;
        if (autoScroller != null) {
            autoScroller.setScrolling(enable);

        }
    }

    private void jumpToProgress(float progress) {
        if (textDraw != null) {
            density = progress;
            if (textDraw.isBitmapInitializing()) {

                if (!isFirstLaunch) {
                    return;
                }
                isFirstLaunch = false;
                int times = 0;
                // Blocks the calling thread for at most 17 sleeps of 100 ms while the page bitmap
                // initializes. While one call waits, isFirstLaunch is false, so any other call
                // that arrives returns at once instead of waiting too.
                while (times <= 16 && textDraw.isBitmapInitializing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }
                    times++;
                }
                isFirstLaunch = true;
                // Gives up after 13 or more sleeps, even if initialization has just finished, so a
                // slow start drops this jump.
                if (times > 12) {
                    Logger.info("Page bitmap init too long ...");
                    return;
                }
            }
            long offset = 0;
            try {
                // At exactly 100 percent the target backs off 40 units from the end so the last
                // page still has content; a length of 10000 lands on 9960. If the length cannot be
                // read, the offset stays 0 and the jump goes to the start.
                offset = (long) (bookReader.getLength() * density);
                if (density == 1 && offset > 40) {
                    offset -= 40;
                }
            } catch (IOException e) {
                Logger.error(e);
            }
            textDraw.setOffset(offset, 0, false, true);
            Logger.info("jump to" + offset + "," + density);
            refreshPageView();
        }
    }

    final void clearSearchResult() {
        // Does nothing unless a search file is open, which is closed before the results and
        // highlight are dropped.
        if (bookInfo != null) {
            bookInfo.close();
            bookInfo = null;
            chapterUrl = null;
            searchResult = null;
            isPaused = false;
            if (textDraw != null) {
                textDraw.clearHighlight();
                textDraw.repaintPage();
                textDraw.invalidate();
            }
        }
    }

    final void clearInputFocus() {
        if (searchEditText != null && searchEditText.isFocusable()) {
            ClickGuard.hideSoftInput(searchEditText);
            // Focus moves to a separate view first, so clearing the search field's focus does not
            // land back on it.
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

}

package com.tormelin.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.model.ChapterListItem;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.catalog.NdbChapterList;
import com.tormelin.changdulib.parser.umd.UmdBook;
import com.tormelin.changdulib.parser.umd.UmdChapterList;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ThemeHelper;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.widget.PagedView.PagedAdapter;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.download.DownloadHelper;
import com.tormelin.speech.ListenModeController;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.push.PushChapterStore;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {

    public static final int CODE_111 = 111;
    public static final int CODE_2 = 2;
    public static final int DIALOG_LISTEN_ERROR = 989;
    public static final int TYPE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public final static int MAX_RETRY_COUNT = 6;
    public static final int CODE_106 = 106;

    public static boolean dialogFlag = true;

    private static String TIMER_PREF_NAME = "web_book_timer";

    TextDraw textDraw = null;

    View flingExitView = null;

    private View blackLayerView = null;

    ListenModeController listenController = null;

    // 未读完书籍列表
    ArrayList<ChapterListItem> chapterList = null;
    UnfinishAdapter bookMarks = null;

    // 猜你喜欢列表
    ArrayList<RecommendData> bookmarkList = null;
    RecommendPagerAdapter recommendAdapter;
    // 分享链接
    String bookLink;
    private String bookLinkTitle;

    boolean isMenuShown = false;

    View endRecommendPanel = null;

    PagedView pagedView;
    private PagerLayout unfinishPager;
    private PagerLayout recommendPager;

    View recommendView;
    View unfinishView;
    ReadThemeApplier endRecommendHelper;

    Timer countdownTimer;

    class BooleanHolder {

        public boolean value;

        BooleanHolder(boolean value) {
            this.value = value;
        }
    }

    /**
     * 退订
     *
     * @param info
     */
    private void unsubscribeBook(RecommendData info) {
        final RecommendData book = info;
        String webBookId = book.bookId;
        // Nothing is sent unless both the url and the book id are non-empty.
        if (!TextUtils.isEmpty(book.url) && !TextUtils.isEmpty(webBookId)) {

            NetWriter nw = new NetWriter();
            nw.append("id", webBookId);
            nw.append("dstat", false);
            ClickGuard.openUrl(this, nw.url(8001));
        }
    }

    /**
     * Does nothing until bookMarks exists or when given no chapters. Items are appended without
     * removing duplicates, and the list is created on first use.
     */
    private void appendChapters(ChapterListItem... chapters) {
        if (bookMarks == null) {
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
        bookMarks.setData(chapterList);
        bookMarks.refresh();
    }

    /**
     * Pushes the current chapterList, which may be null, to the adapter.
     */
    final void refreshUnfinished() {
        if (bookMarks == null) {
            return;
        } else {
            bookMarks.setData(chapterList);
            bookMarks.refresh();
        }
    }

    /**
     * 加载未看完的书籍
     */
    final void setupUnfinishPager() {
        // unfinishPager is assigned only when page 1 is inflated in
        // EndRecommendPagerAdapter.getView. Before that this does nothing.
        if (unfinishPager == null) {
            return;
        }
        if (bookMarks == null) {
            bookMarks = new UnfinishAdapter(this);
        }

        bookMarks.setData(chapterList);
        bookMarks.setOnItemClickListener(new UnfinishItemClickListener(this));
        unfinishPager.setAdapter(bookMarks);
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
        // Needs recommendView, which is inflated for page 0 in EndRecommendPagerAdapter.getView.
        // An empty or null list returns first.
        if (bookmarkList == null || bookmarkList.size() <= 0) {
            return;
        }
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendPagerAdapter(this);
        }
        recommendAdapter.setData(bookmarkList);
        recommendAdapter.setOnItemClickListener(new RecommendItemClickListener(this));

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
        // Requires that showEndRecommend has already built endRecommendPanel. The view is set GONE
        // first, and the animation then plays on it.
        endRecommendPanel.setVisibility(View.GONE);
        Animation hideAnim = AnimationUtils.loadAnimation(this,
                R.anim.hide_anim);
        hideAnim.setDuration(300);
        endRecommendPanel.startAnimation(hideAnim);
    }

    @Override
    protected void onChapterChanged() {
        super.onChapterChanged();
        // Passing -1 keeps the tab the user last chose instead of resetting to page 0.
        showEndRecommend(-1);
    }

    // 用户点击tab，也会触发页面切换回调
    private PagedView.OnPageChangeListener pageChangeListener = new PageChangeListener(
            this);

    int countdownSeconds = 0;
    boolean countdownEnabled = false;

    final void showEndRecommend(int action) {
        // Listening is stopped before the panel covers the text.
        if (listenController != null) {
            listenController.stopListening();
        }
        int pos;
        if (action == -1) {
            pos = 0;
        } else {
            pos = action;
        }
        // The panel is inflated from the ViewStub only once. Later calls reuse endRecommendPanel
        // and the listeners already attached.
        if (endRecommendPanel == null) {
            // 显示容器
            ((ViewStub) findViewById(R.id.stub_endRecommend))
                    .setVisibility(View.VISIBLE);
            // 设置高度
            View contentPanel = this.findViewById(R.id.panel_content);
            ViewGroup.LayoutParams lc = contentPanel.getLayoutParams();
            if (lc != null) {
                // Landscape and portrait use separate height dimens. The height is set only when
                // layout params exist.
                lc.height = (int) getResources().getDimension(
                        ImageOptions.getInstance().isLandscape ? R.dimen.end_recommend_height_landscape : R.dimen.end_recommend_height);
                contentPanel.requestLayout();
            }
            endRecommendPanel = findViewById(R.id.layout_end_recommend);
            endRecommendPanel.setOnClickListener(new NoopClickListener(this));
            endRecommendPanel
                    .findViewById(R.id.panel_empty_area)
                    .setOnClickListener(new ActionClickListener(this));
            pagedView = (PagedView) findViewById(R.id.paged_view);
            pagedView.setOnPageChangeListener(pageChangeListener);
            // The network fallback applies only while the panel is first built. It then opens on
            // page 1, the unfinished list, because page 0 needs a download.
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
            // The push flag is keyed by the online book's id, or by onlineTag when there is no
            // onlineBook.
            btnPush.setSelected(PushChapterStore
                    .isPushEnabled(onlineBook != null ? onlineBook
                            .getBookId() : onlineTag));
            NewChapterNotifyClickListener listener = new NewChapterNotifyClickListener(
                    this, btnPush);
            notifyPanel.findViewById(R.id.btn_push_chapter).setOnClickListener(
                    listener);
            notifyPanel.findViewById(R.id.panel_push_chapter)
                    .setOnClickListener(listener);
        }
        // An action of -1 keeps whatever page the pager is on, which is page 0 on first build. Any
        // other value jumps to that page. Both paths re-sync the tab highlight.
        if (action == -1) {
            pagedView.snapToPage(pagedView.getCurrentPage());
            updateTabs(pagedView.getCurrentPage());
        } else {
            pagedView.snapToPage(pos);
            updateTabs(pos);
        }
        if (notifyPanel != null) {
            notifyPanel.setVisibility(isOnlineReady() ? View.GONE : View.VISIBLE);
        }
        if (endRecommendHelper != null) {
            endRecommendHelper.apply();
            if (bookMarks != null) {
                bookMarks.refresh();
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

        // The message is posted 500 ms later, after the 200 ms show animation has finished.
        new ChapterUpdateHandler(this).sendEmptyMessageDelayed(0, 500);
    }

    private View notifyPanel;

    /**
     * Backgrounds are re-resolved on every call so a day/night switch takes effect. Tab 0 selects
     * the recommend button and tab 1 the unfinished one. Other values leave the selection as it
     * was.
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
            return TextViewerActivity.this.endsWithAny(pathname.getName(), R.array.fileEndingText);
        }
    }

    private void loadLinkInfo() {
        Cursor cursor = null;
        // Both fields are cleared first, so a missing row leaves them null and showLinkPanel
        // returns without showing anything.
        bookLink = null;
        bookLinkTitle = null;
        try {
            cursor = BookDataManager.getInstance().queryLink(onlineTag);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads columns 1 and 2 of the first row only. Query errors are logged, and the
                // cursor is always closed in finally.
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
        // Shown only when the overlay exists and a non-empty link was loaded.
        if (blackLayerView == null || TextUtils.isEmpty(bookLink)) {
            return;
        }
        blackLayerView.findViewById(R.id.tool_link).setVisibility(View.VISIBLE);
        boolean isDayMode = SettingManager.getInstance().isDayMode();
        applyLinkTheme(isDayMode);
        ((EditText) blackLayerView.findViewById(R.id.link)).setText(bookLink);
        blackLayerView.findViewById(R.id.linkBtn).setOnClickListener(
                new ShowDialogClickListener(this));
        SkinManager.getInstance().applyButtonStyle(
                blackLayerView.findViewById(R.id.linkBtn), false);
    }

    /**
     * Padding is the same in both modes: 5dp sides and bottom, and 9dp top for the bar. The link
     * field gets 3dp top and 4dp bottom. Only the drawables and text colours differ.
     */
    private void applyLinkTheme(boolean isDayMode) {
        if (blackLayerView == null) {
            return;
        }
        int paddingLeft_right = ClickGuard.dipToPx(5f);
        if (isDayMode) {
            blackLayerView.findViewById(R.id.tool_link).setBackgroundResource(
                    R.drawable.dn_day_menu_bottom_bg);
            blackLayerView.findViewById(R.id.tool_link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(9f),
                    paddingLeft_right, paddingLeft_right);
            ((EditText) blackLayerView.findViewById(R.id.link))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_black));
            blackLayerView.findViewById(R.id.link).setBackgroundResource(
                    R.drawable.piracy_link_day_bg);
            blackLayerView.findViewById(R.id.link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(3f),
                    paddingLeft_right, ClickGuard.dipToPx(4f));
            ((Button) blackLayerView.findViewById(R.id.linkBtn))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_white));
        } else {
            blackLayerView.findViewById(R.id.tool_link).setBackgroundResource(
                    R.drawable.dn_night_menu_bottom_bg);
            blackLayerView.findViewById(R.id.tool_link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(9f),
                    paddingLeft_right, paddingLeft_right);
            ((EditText) blackLayerView.findViewById(R.id.link)).setTextColor(
                    getResources().getColor(R.color.common_gray));
            blackLayerView.findViewById(R.id.link).setBackgroundResource(
                    R.drawable.piracy_link_night_bg);
            blackLayerView.findViewById(R.id.link).setPadding(
                    paddingLeft_right, ClickGuard.dipToPx(3f),
                    paddingLeft_right, ClickGuard.dipToPx(4f));
            ((Button) blackLayerView.findViewById(R.id.linkBtn))
                    .setTextColor(getResources().getColor(
                            R.color.uniform_black));
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        if (flingExitView != null && flingExitView.getVisibility() == View.VISIBLE) {
            // Fling-exit is honoured only while flingExitView exists and is visible.
            return true;
        } else {
            return false;
        }
    }

    // 打开单本书籍 侧边栏
    final void openSidebar() throws Throwable {
        String url = getIntent().getStringExtra("key_primeval_url");
        url = ClickGuard.normalizeUrl(url);
        // For online books the id comes from onlineTag, or from the URL when onlineTag is empty. A
        // non-empty id always opens the network sidebar.
        String webBookID = onlineTag;
        if (TextUtils.isEmpty(webBookID)) {
            webBookID = extractBookId(url);
        }
        final String bookName = ClickGuard.extractBookName(url);

        int resType = -1;
        if (url != null && !url.equals("")) {
            // restype=5 is tested before restype=8. A URL with neither keeps -1.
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
            // A local book with stored appraisal info reuses its id, name and type. Only without
            // it is a chapter preview built.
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
                if (isFileType(".txt")) {
                    chapters = getPreviewText();
                } else if (isFileType(".ndb")) {
                    NdbChapterList NDBArray = NdbBook
                            .open(absolutePath)
                            .getCatalog().getChapters();
                    length = NDBArray.size();
                    // The preview is capped at 5 chapter names, each followed by CR LF.
                    if (length > 5) {
                        length = 5;
                    }
                    for (int i = 0; i < length; i++) {
                        chapters += NDBArray.get(i).toString();
                        chapters += '\r';
                        chapters += '\n';
                    }
                } else if (isFileType(".umd")) {
                    UmdBook UMDBook = new UmdBook();
                    try {
                        // A UMD open failure is only logged, and the chapters are still read
                        // afterwards.
                        UMDBook.open(absolutePath);
                    } catch (IOException e) {
                        Logger.e(e);
                    }

                    UmdChapterList DtlChapters = UMDBook.getChapters();
                    length = UMDBook.getChapterCount();
                    if (length > 5) {
                        length = 5;
                    }

                    for (int i = 0; i < length; i++) {
                        chapters += DtlChapters.get(i).toString();
                        chapters += '\r';
                        chapters += '\n';
                    }
                } else if (isFileType(".ndz")) {// 分章节的压缩文件
                    List<String> catercontent = getIntent()
                            .getStringArrayListExtra("chaptersList");
                    // An ndz book with no chapter list returns without opening any sidebar.
                    if (catercontent == null || catercontent.size() == 0)
                        return;
                    length = catercontent.size();
                    if (length > 5) {
                        length = 5;
                    }
                    for (int i = 0; i < length; i++) {
                        String temp = catercontent.get(i);
                        chapters = chapters
                                + temp.substring(4, temp.length() - 4);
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

    private boolean flingExitEnabled = false;

    @Override
    protected void onPositionRestored(long position) {
        if (textDraw != null) {
            try {
                // File or encoding errors are printed, and the page is then not refreshed.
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
    protected void onBeforeOpenChapter() {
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

    public int getSavedTimerSetting() {
        SharedPreferences sp = ApplicationInit.appContext
                .getSharedPreferences(TIMER_PREF_NAME, Context.MODE_PRIVATE);

        // The same string names both the preferences file and the key inside it. A setting that
        // was never saved reads as 0.
        return sp.getInt(TIMER_PREF_NAME, 0);
    }

    public void saveTimerSetting(int sleepTimer) {
        SharedPreferences sp = ApplicationInit.appContext
                .getSharedPreferences(TIMER_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TIMER_PREF_NAME, sleepTimer);
        // commit writes synchronously, so the value can be read back at once by
        // getSavedTimerSetting.
        editor.commit();
    }

    public void startCountdown(int sleepTimer) {
        // Converts minutes to seconds, so 30 becomes 1800. The task runs at once and then every
        // 1000 ms. Each call replaces countdownTimer with a new Timer, and stopCountdown cancels
        // only the one currently held in the field.
        countdownSeconds = sleepTimer * 60;
        countdownTimer = new Timer();
        countdownTimer.schedule(new MessageTimerTask(this), 0, 1000);
    }

    public void stopCountdown() {
        // Cancelling more than once is harmless. The field keeps the cancelled Timer, and
        // startCountdown replaces it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

    }

    public boolean hasBookUrl() {
        return !TextUtils.isEmpty(webBookName);
    }

    public boolean isPackagedBook() {
        // True for ndz, epub or chm files.
        return isFileType(".ndz") || isFileType(".epub") || isFileType(".chm");
    }

    /**
     * 章节末尾推荐页：第0页为猜你喜欢，第1页为未读完的书籍
     */
    class EndRecommendPagerAdapter extends PagedAdapter {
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
         * Both pages are inflated once and cached in fields. The convertView passed in is ignored,
         * and any position other than 0 or 1 returns it unchanged.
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
                    // With data present, the list is shown. Otherwise a load is started, and this
                    // happens again on every getView call while the list stays empty.
                    if (TextViewerActivity.this.bookmarkList != null && TextViewerActivity.this.bookmarkList.size() != 0) {
                        TextViewerActivity.this.recommendView.findViewById(R.id.loading).setVisibility(View.GONE);
                        TextViewerActivity.this.recommendView.findViewById(R.id.layout_none).setVisibility(View.GONE);
                        TextViewerActivity.this.recommendView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
                        if (TextViewerActivity.this.recommendAdapter != null) {
                            TextViewerActivity.this.recommendAdapter.refresh();
                        }
                        TextViewerActivity.this.isMenuShown = false;
                    } else {
                        RecommendLoadTask loadTask = new RecommendLoadTask(new RecommendLoadCallback(this));
                        // The id is extracted only from URLs containing restype=5. Otherwise an
                        // empty string is sent.
                        String bookId = "";
                        String primevalUrl = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                        if (!TextUtils.isEmpty(primevalUrl)) {
                            String lowerUrl = primevalUrl.toLowerCase();
                            if (lowerUrl.contains("restype=5")) {
                                String normalizedUrl = ClickGuard.normalizeUrl(lowerUrl);
                                bookId = TextViewerActivity.this.extractBookId(normalizedUrl);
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
                        TextViewerActivity.this.unfinishPager = (PagerLayout) TextViewerActivity.this.unfinishView
                                .findViewById(R.id.pager_layout);
                        TextViewerActivity.this.unfinishPager.setStyleType(PagerLayout.StyleType.ADVANCED);
                        ((TextView) TextViewerActivity.this.unfinishView.findViewById(R.id.layout_none)
                                .findViewById(R.id.tv_none))
                                .setText(R.string.label_unfinish_none);
                    }
                    if (TextViewerActivity.this.chapterList != null && TextViewerActivity.this.chapterList.size() != 0) {
                        TextViewerActivity.this.unfinishView.findViewById(R.id.loading).setVisibility(View.GONE);
                        TextViewerActivity.this.unfinishView.findViewById(R.id.layout_none).setVisibility(View.GONE);
                        TextViewerActivity.this.unfinishView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
                        if (TextViewerActivity.this.bookMarks != null) {
                            TextViewerActivity.this.bookMarks.refresh();
                        }
                        TextViewerActivity.this.isMenuShown = false;
                    } else {
                        // 书籍类型：0在线阅读/听书，1漫画，2书籍/听书，3杂志
                        int bookType = -1;
                        String primevalUrl = TextViewerActivity.this.getIntent().getStringExtra("key_primeval_url");
                        String bookId;
                        if (!TextUtils.isEmpty(primevalUrl)) {
                            String lowerUrl = primevalUrl.toLowerCase();
                            // Order matters. readonline/listenonline gives 0, then readcomic gives
                            // 1, then readbook/listenbook gives 2, then readmag gives 3. Anything
                            // else stays -1.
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
                            bookId = TextViewerActivity.this.extractBookId(normalizedUrl);
                        } else if (!TextUtils.isEmpty(TextViewerActivity.this.webBookName)) {
                            bookId = TextViewerActivity.this.webBookId;
                            bookType = -1;
                        } else {
                            bookType = -1;
                            bookId = null;
                        }
                        new UnfinishLoadTask(this, TextViewerActivity.this.absolutePath, bookId, bookType)
                                .execute(new String[0]);
                    }
                    view = TextViewerActivity.this.unfinishView;
                    break;
                default:
                    break;
            }
            return view;
        }
    }

}

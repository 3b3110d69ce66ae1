/*
 * Shows one-time guide overlays on top of an activity and remembers which ones have been seen. The
 * public show methods drop requests for a null activity or a guide already flagged shown, then
 * hand off to a runnable on the UI thread. presentGuide picks a layout builder by GuideType, puts
 * the view in a full-window PopupWindow over the decor view, registers it in activeGuides and
 * flags the guide shown. Shown flags live in the SharedPreferences file PREFS_NAME and are
 * mirrored in static per-type ints that isGuideShown fills lazily, markGuideShown sets and
 * resetGuide clears. activeGuides tracks what is on screen, and GuideDismissListener removes a
 * type from it when its popup closes.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.AppConfig;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DialogHelper;
import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.util.HashMap;

public class WizardGuide {

    /**
     * Name of the private SharedPreferences file holding every shown flag; readGuideState,
     * markGuideShown and resetGuide each open it through ApplicationInit.appContext.
     */
    public static final String PREFS_NAME = "setting_wizards";
    /**
     * Each guide's flag is stored under one of these keys; text_viewer uses two,
     * TEXT_LR_WIZARD_KEY and TEXT_UD_WIZARD_KEY, chosen by page-turn mode, so each mode's guide is
     * remembered on its own.
     */
    public static final String SHELF_WIZARD_KEY = "shelf_wizard";
    public static final String MENU_WIZARD_KEY = "menu_wizard";
    public static final String TEXT_LR_WIZARD_KEY = "text_viewer_wizard_lr_wizard_new";
    public static final String TEXT_UD_WIZARD_KEY = "text_viewer_wizard_ud_wizard";
    public static final String CHAPTER_DOWNLOAD_WIZARD_KEY = "chapter_download_wizard";
    public static final String SHELF_LAST_WIZARD_KEY = "shelf_last_wizard";
    public static final String EDIT_NICKNAME_WIZARD_KEY = "edit_nickname_wizard";
    public static final String MY_COMMENT_KEY = "my_comment";
    public static final String REWARD_COMMENT_KEY = "reward_comment";
    public static final String BOOK_SHELF_FILE_KEY = "book_shelf_file";
    public static final String BOOK_SHELF_FOLDER_KEY = "book_shelf_foder";
    public static final String CHAPTER_UPDATE_KEY = "chapter_update";
    public static final String SEARCH_FILTER_ENTRANCE_KEY = "search_filter_entrance";
    public static final String SEARCH_FILTER_RESULT_KEY = "search_filter_result";
    public static final String VIEWPAGER_LR_KEY = "viewpager_lr";
    public static final String BACK_RIGHT_KEY = "back_right";

    /**
     * Cache values: STATE_UNSET means the flag has not yet been read from preferences in this
     * process, and STATE_ON means shown. readGuideState returns STATE_OFF for a missing key.
     */
    public static final int STATE_UNSET = -1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    /**
     * ARGB colour of the translucent dark backdrop behind most guide layouts and behind the outer
     * bands of the vertical text-viewer guide.
     */
    public static final int OVERLAY_COLOR = 0xA5000000;

    /**
     * Used only for the middle band of the vertical text-viewer guide; its alpha 0xbf is higher
     * than OVERLAY_COLOR's 0xA5, so that band is darker than the bands around it.
     */
    private static final int MENU_OVERLAY_COLOR = 0xbf000000;

    /**
     * Colour drawn by the two 4-pixel separators between bands in the vertical text-viewer guide.
     */
    private static final int DIVIDER_COLOR = 0xccffffff;

    /**
     * In-memory copies of the stored flags, one per type, filled lazily by isGuideShown and set to
     * STATE_ON by markGuideShown. Being static, they last for the process, and a value is re-read
     * from preferences only after resetGuide returns it to STATE_UNSET.
     */
    private static int shelfState = STATE_UNSET;
    private static int menuState = STATE_UNSET;
    private static int textViewerLrState = STATE_UNSET;
    /**
     * text_viewer keeps two caches, this one and textViewerLrState, one per page-turn mode,
     * matching its two preference keys.
     */
    private static int textViewerUdState = STATE_UNSET;
    private static int chapterDownloadState = STATE_UNSET;
    private static int lastState = STATE_UNSET;
    private static int myCommentState = STATE_UNSET;
    private static int rewardCommentState = STATE_UNSET;
    private static int bookShelfFileState = STATE_UNSET;
    private static int bookShelfFolderState = STATE_UNSET;
    private static int chapterUpdateState = STATE_UNSET;
    private static int searchFilterEntranceState = STATE_UNSET;
    private static int searchFilterResultState = STATE_UNSET;
    private static int viewpagerLrState = STATE_UNSET;
    private static int backRightState = STATE_UNSET;

    /**
     * Callback kept in the GuideEntry of a shown guide; GuideEntry.hasListener() reports whether a
     * caller supplied one, since every show method accepts null here.
     */
    public interface GuideListener {
        void onGuideEvent(GuideType type);
    }

    /**
     * Key of activeGuides and selector of the layout builder, cache field and preference key.
     * activeGuides is created with capacity values().length, one slot per constant.
     */
    public enum GuideType {
        shelf, menu, text_viewer, chapter_download, last, my_comment, reward_comment, book_shelf_file, book_shelf_foder,
        chapter_update, search_filter_entrance, search_filter_result,
        viewpager_lr, back_right;
    }
    /**
     * 延时显示引导，已显示过的不再显示
     */
    public static void showGuideAt(Activity activity, GuideType type, int delayMs) {
        // Returns without doing anything for a null activity or a guide already shown. The delay
        // is passed unchanged to DelayedShowGuideRunnable.
        showGuideAtWithListener(activity, type, null, delayMs);
    }

    /**
     * The shown flag is checked before posting, so a guide already seen costs no UI-thread work.
     * Activity.runOnUiThread runs the runnable at once when called on the UI thread and posts it
     * otherwise; DelayedShowGuideRunnable handles the wait and the display.
     */
    public static void showGuideAtWithListener(final Activity activity, final GuideType type,
            final GuideListener listener, int delayMs) {
        if (activity == null) {
            return;
        }
        if (isGuideShown(type)) {
            return;
        }
        activity.runOnUiThread(new DelayedShowGuideRunnable(delayMs, activity, type, listener));
    }

    /**
     * 显示引导，已显示过的不再显示
     */
    public static void showGuide(Activity activity, GuideType type) {
        showGuideWithListener(activity, type, null);
    }

    /**
     * Immediate counterpart of showGuideAtWithListener: the same null and shown-flag checks, then
     * ShowGuideRunnable on the activity's UI thread.
     */
    public static void showGuideWithListener(final Activity activity, final GuideType type,
            final GuideListener listener) {
        if (activity == null) {
            return;
        }
        if (isGuideShown(type)) {
            return;
        }
        activity.runOnUiThread(new ShowGuideRunnable(activity, type, listener));
    }

    /**
     * Closes a guide only if activeGuides holds a valid entry for it, and does nothing when
     * ClickGuard.isAllowed() returns false. The close runs in HideGuideRunnable on the UI thread
     * of the activity that showed the guide, not the caller's.
     */
    public static void hideGuide(GuideType type) {
        if (type == null || !ClickGuard.isAllowed()) {
            return;
        }

        GuideEntry entry = activeGuides.get(type);
        // An entry whose popup is null, because the window had no token when showPopup ran, is
        // skipped here and stays in activeGuides.
        if ((entry != null) && !entry.isInvalid()) {
            entry.activity.runOnUiThread(new HideGuideRunnable(entry, type));
        }
    }

    /**
     * True from presentGuide's put until the entry is removed, as GuideDismissListener does on
     * dismissal; unlike isGuideShown it ignores the stored flag and only reflects what is
     * registered as on screen.
     */
    public static boolean isGuideShowing(GuideType type) {
        return type == null ? false : (activeGuides.isEmpty() ? false : (activeGuides
                .containsKey(type)));
    }

    /**
     * Guides currently registered as on screen, at most one entry per type, since a later put for
     * a type replaces the earlier entry. Package-private; GuideDismissListener removes entries
     * from it.
     */
    static HashMap<GuideType, GuideEntry> activeGuides = new HashMap<GuideType, GuideEntry>(
            GuideType.values().length);

    /**
     * Links a shown popup to its hosting activity, whose UI thread hideGuide uses, and to the
     * optional listener.
     */
    public static class GuideEntry {
        public Activity activity;
        public PopupWindow popup;
        public GuideType type;
        public GuideListener listener;

        public GuideEntry(Activity activity, GuideType type, PopupWindow popup,
                GuideListener listener) {
            this.activity = activity;
            this.type = type;
            this.popup = popup;
            this.listener = listener;
        }

        /**
         * Invalid when activity, type or popup is null; popup is null whenever showPopup could not
         * show the window. Both hideGuide and GuideDismissListener skip invalid entries.
         */
        public boolean isInvalid() {
            return (activity == null) || (type == null) || (popup == null);
        }

        public boolean hasListener() {
            return listener != null;
        }
    }

    /**
     * Does not check isGuideShown itself; the public show methods do that before posting. A guide
     * is registered and flagged shown only when its builder returns a view, so a case that leaves
     * guideView null shows nothing and leaves both activeGuides and the stored flag unchanged.
     */
    static void presentGuide(Activity activity, GuideType type, GuideListener listener) {
        if (activity == null || type == null) {
            return;
        }

        View guideView = null;
        switch (type) {
            case shelf:
                // shelf is built only when it is not already registered, so a repeated request
                // does not put a second shelf popup on screen.
                if (!isGuideShowing(GuideType.shelf)) {
                    // 启动该引导
                    guideView = buildShelfLayout(activity, type);
                }
                break;
            case menu:
                isGuideShowing(GuideType.shelf);
                break;
            case text_viewer:
                guideView = buildTextViewerLayout(activity);
                break;
            case chapter_download:
                guideView = buildChapterDownloadLayout(activity);
                break;
            // last reuses the shelf builder, which for this type adds only the last-read image and
            // only when DialogHelper.isLastReadEnabled() is true; otherwise an empty dimmed
            // overlay is shown and flagged.
            case last:
                guideView = buildShelfLayout(activity, type);
                break;
            case my_comment:
                guideView = buildCommentLayout(activity);
                break;
            case book_shelf_file:
            case book_shelf_foder:
                guideView = buildUnusedLayout(activity, type);
                break;
            case chapter_update:
                guideView = buildChapterUpdateLayout(activity);
                break;
            case search_filter_entrance:
            case search_filter_result:
                break;
            default:
                break;
        }

        // Listeners go on the layout before it is wrapped in the popup. If showPopup returns null
        // because the window has no token, the entry is still stored and the flag still written,
        // so the guide counts as seen without having appeared.
        if (guideView != null) {
            attachListeners(type, guideView);
            activeGuides.put(type, new GuideEntry(activity, type, showPopup(activity, guideView,
                    type), listener));

            // After this, the public show methods return early for this type; for shelf it may
            // also flag last, as markGuideShown explains.
            markGuideShown(type);
        }
    }

    /**
     * Picks its pictures by the current page-turn mode, the same test that isGuideShown,
     * readGuideState, markGuideShown and GuideDismissListener use, so the mode at show time
     * decides which key is flagged.
     */
    private static View buildTextViewerLayout(Activity activity) {
        LinearLayout layout = null;
        if (activity != null) {
            layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER);

            boolean isHor = (SettingManager.getInstance().getTurnPageMode() == SettingManager.PAGE_MODE_PAGE);
            // Page mode: one image stretched with FIT_XY across a MATCH_PARENT slot, covering the
            // whole popup.
            if (isHor) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageView lrImg = new ImageView(activity);
                lrImg.setScaleType(ScaleType.FIT_XY);
                lrImg.setImageResource(R.drawable.wizard_lr_text);

                layout.addView(lrImg, params);
            } else {
                // Other modes: a vertical stack of previous, menu and next bands around two
                // 4-pixel dividers. Each band has MATCH_PARENT height and weight 1, so the
                // negative excess is shared equally and each band gets (H - 8) / 3; for a height
                // of 1928 pixels each band is 640.
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;

                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 4);

                ImageView upImg = new ImageView(activity);
                upImg.setBackgroundColor(OVERLAY_COLOR);
                upImg.setScaleType(ScaleType.CENTER);
                upImg.setImageResource(R.drawable.wizard_ud_pre);

                layout.addView(upImg, params);

                // 分隔线
                ColorDrawable cd = new ColorDrawable(DIVIDER_COLOR);

                ImageView divImg1 = new ImageView(activity);
                divImg1.setBackgroundColor(OVERLAY_COLOR);
                divImg1.setImageDrawable(cd);
                layout.addView(divImg1, divParams);

                ImageView menuImg = new ImageView(activity);
                menuImg.setBackgroundColor(MENU_OVERLAY_COLOR);
                menuImg.setScaleType(ScaleType.CENTER);
                menuImg.setImageResource(R.drawable.wizard_ud_menu);

                layout.addView(menuImg, params);

                // 分隔线
                ImageView divImg2 = new ImageView(activity);
                divImg2.setBackgroundColor(OVERLAY_COLOR);
                divImg2.setImageDrawable(cd);
                layout.addView(divImg2, divParams);

                ImageView nexImg = new ImageView(activity);
                nexImg.setBackgroundColor(OVERLAY_COLOR);
                nexImg.setScaleType(ScaleType.CENTER);
                nexImg.setImageResource(R.drawable.wizard_ud_next);

                layout.addView(nexImg, params);
            }
        }
        return layout;
    }

    /**
     * Serves both shelf and last. For shelf it adds the network and menu images at the top
     * corners, and for either type it adds the last-read image when
     * DialogHelper.isLastReadEnabled() is true; markGuideShown mirrors this by flagging last
     * together with shelf under the same test.
     */
    private static View buildShelfLayout(Activity activity, GuideType type) {
        FrameLayout layout = null;
        if (activity != null) {
            layout = new FrameLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);

            // The popup fills the whole window, so the status bar height is used as a top margin
            // to start the top images below the status bar.
            int y = StatusBarUtil.getStatusBarHeight(activity);
            if (type == GuideType.shelf) {
                // 当前连接图
                ImageView nwImg = new ImageView(activity);
                // GuideDismissListener repeats this AppConfig test to choose which network
                // drawable to release.
                if (AppConfig.getInstance().useWlanName()) {
                    nwImg.setImageResource(R.drawable.wizard_wlan);
                } else {
                    nwImg.setImageResource(R.drawable.wizard_wifi);
                }

                FrameLayout.LayoutParams nwParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT);

                nwParams.topMargin = y;
                layout.addView(nwImg, nwParams);

                // 菜单
                ImageView meImg = new ImageView(activity);
                meImg.setImageResource(R.drawable.wizard_menu);

                FrameLayout.LayoutParams meParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.LEFT);

                meParams.topMargin = y;
                layout.addView(meImg, meParams);
            }

            if (DialogHelper.isLastReadEnabled()) {
                // 上次阅读
                ImageView laImg = new ImageView(activity);
                laImg.setImageResource(R.drawable.wizard_last);
                SkinManager.getInstance().applySkin(laImg, false);

                FrameLayout.LayoutParams laParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.RIGHT);

                // Example: with screenWidth 1080 and dipToPx(25.0f) giving 75, the right margin is
                // 1080 / 6 - 75 = 105 pixels; the integer division truncates before the
                // subtraction.
                laParams.rightMargin = ImageOptions.getDisplayInfo().screenWidth / 6 - ClickGuard
                        .dipToPx(25.0f);
                layout.addView(laImg, laParams);
            }
        }

        return layout;
    }

    /**
     * One image at the top right, below the status bar, on the dimmed backdrop;
     * GuideDismissListener releases its drawable on dismissal.
     */
    private static View buildChapterDownloadLayout(Activity activity) {
        FrameLayout layout = null;
        if (activity != null) {
            layout = new FrameLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);

            ImageView downImg = new ImageView(activity);
            downImg.setImageResource(R.drawable.wizard_chapter_download);
            SkinManager.getInstance().applySkin(downImg, false);

            FrameLayout.LayoutParams downParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT);

            downParams.topMargin = StatusBarUtil.getStatusBarHeight(activity);
            layout.addView(downImg, downParams);
        }
        return layout;
    }

    private static View buildPlaceholderLayout(Activity activity) {
        return null;
    }

    private static View buildCommentLayout(Activity activity) {
        RelativeLayout layout = null;
        if (activity != null) {
            layout = new RelativeLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);
        }
        return null;
    }

    private static View buildUnusedLayout(Activity activity, GuideType type) {
        return null;
    }

    /**
     * One image centred along the bottom edge with no margin, on the dimmed backdrop;
     * GuideDismissListener releases wizard_chapter_update on dismissal.
     */
    private static View buildChapterUpdateLayout(Activity activity) {
        FrameLayout layout = null;

        if (activity != null) {
            layout = new FrameLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);

            ImageView imageview = new ImageView(activity);
            imageview.setImageResource(R.drawable.wizard_chapter_update);
            SkinManager.getInstance().applySkin(imageview, false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            layout.addView(imageview, params);
        }

        return layout;
    }

    /**
     * 左右滑动引导
     */
    static View buildViewpagerLayout(Activity activity) {
        FrameLayout layout = null;

        if (activity != null) {
            layout = new FrameLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);

            ImageView imageview = new ImageView(activity);
            imageview.setImageResource(R.drawable.wizard_viewpager_lr);
            SkinManager.getInstance().applySkin(imageview, false);

            // Centred both ways; WRAP_CONTENT keeps the image at the drawable's own size within
            // the full-window frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            layout.addView(imageview, params);
        }

        return layout;
    }

    /**
     * 返回按钮与右侧按钮的点击引导
     */
    static View buildBackRightLayout(Activity activity) {
        FrameLayout layout = null;

        if (activity != null) {
            layout = new FrameLayout(activity);
            layout.setBackgroundColor(OVERLAY_COLOR);

            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.wizard_back_right);
            SkinManager.getInstance().applySkin(imageView, false);

            // Same arrangement as buildViewpagerLayout: one centred image at its own size over
            // OVERLAY_COLOR.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            layout.addView(imageView, params);
        }

        return layout;
    }

    /**
     * Shows the layout only when the decor view is attached to a window, since Android rejects
     * showing a PopupWindow without a window token; otherwise it returns null and nothing appears.
     * The last constructor argument makes the popup focusable so key events reach the layout's key
     * listener.
     */
    private static PopupWindow showPopup(Activity activity, View layout, GuideType guideType) {
        PopupWindow popup = null;
        if ((layout != null) && (activity != null)
                && (activity.getWindow().getDecorView().getWindowToken() != null)) {
            popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Fully transparent, so only the colours set by the layout builders show.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Set once the popup is showing; its onDismiss removes this type from activeGuides and
            // releases the guide's drawables.
            popup.setOnDismissListener(new GuideDismissListener(guideType));
        }
        return popup;
    }

    /**
     * Focusable in touch mode, so the layout can hold focus and receive keys through
     * GuideKeyListener even after touch input. The click listener covers the whole full-window
     * layout, so a tap anywhere reaches GuideClickListener.
     */
    private static void attachListeners(GuideType type, View layout) {
        if ((layout != null) && (type != null)) {
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            layout.setOnClickListener(new GuideClickListener(type));
            layout.setOnKeyListener(new GuideKeyListener(type));
        }
    }

    /**
     * Answers from the cache, reading preferences only while a type's cache is STATE_UNSET. Only
     * STATE_ON counts as shown, so a missing key (STATE_OFF), an unknown type or null gives false.
     * For text_viewer the page-turn mode picks both the cache and the key: page mode uses
     * textViewerLrState and TEXT_LR_WIZARD_KEY, any other mode the UD pair.
     */
    public static boolean isGuideShown(GuideType type) {
        if (type != null) {
            switch (type) {
                case shelf:
                    if (shelfState == STATE_UNSET) {
                        shelfState = readGuideState(GuideType.shelf);
                    }
                    return shelfState == STATE_ON;
                case menu:
                    if (menuState == STATE_UNSET) {
                        menuState = readGuideState(GuideType.menu);
                    }
                    return menuState == STATE_ON;
                case text_viewer:
                    if (SettingManager.getInstance().getTurnPageMode() == SettingManager.PAGE_MODE_PAGE) {
                        if (textViewerLrState == STATE_UNSET) {
                            textViewerLrState = readGuideState(GuideType.text_viewer);
                        }
                        return textViewerLrState == STATE_ON;
                    } else {
                        if (textViewerUdState == STATE_UNSET) {
                            textViewerUdState = readGuideState(GuideType.text_viewer);
                        }
                        return textViewerUdState == STATE_ON;
                    }
                case chapter_download:
                    if (chapterDownloadState == STATE_UNSET) {
                        chapterDownloadState = readGuideState(GuideType.chapter_download);
                    }
                    return chapterDownloadState == STATE_ON;
                case last:
                    if (lastState == STATE_UNSET) {
                        lastState = readGuideState(GuideType.last);
                    }
                    return lastState == STATE_ON;
                case my_comment:
                    if (myCommentState == STATE_UNSET) {
                        myCommentState = readGuideState(GuideType.my_comment);
                    }
                    return myCommentState == STATE_ON;
                case reward_comment:
                    if (rewardCommentState == STATE_UNSET) {
                        rewardCommentState = readGuideState(GuideType.reward_comment);
                    }
                    return rewardCommentState == STATE_ON;
                case book_shelf_file:
                    if (bookShelfFileState == STATE_UNSET) {
                        bookShelfFileState = readGuideState(GuideType.book_shelf_file);
                    }
                    return bookShelfFileState == STATE_ON;
                case book_shelf_foder:
                    if (bookShelfFolderState == STATE_UNSET) {
                        bookShelfFolderState = readGuideState(GuideType.book_shelf_foder);
                    }
                    return bookShelfFolderState == STATE_ON;
                case chapter_update:
                    if (chapterUpdateState == STATE_UNSET) {
                        chapterUpdateState = readGuideState(GuideType.chapter_update);
                    }
                    return chapterUpdateState == STATE_ON;
                case search_filter_entrance:
                    if (searchFilterEntranceState == STATE_UNSET) {
                        searchFilterEntranceState = readGuideState(GuideType.search_filter_entrance);
                    }
                    return searchFilterEntranceState == STATE_ON;
                case search_filter_result:
                    if (searchFilterResultState == STATE_UNSET) {
                        searchFilterResultState = readGuideState(GuideType.search_filter_result);
                    }
                    return searchFilterResultState == STATE_ON;
                case viewpager_lr:
                    if (viewpagerLrState == STATE_UNSET) {
                        viewpagerLrState = readGuideState(GuideType.viewpager_lr);
                    }
                    return viewpagerLrState == STATE_ON;
                case back_right:
                    if (backRightState == STATE_UNSET) {
                        backRightState = readGuideState(GuideType.back_right);
                    }
                    return backRightState == STATE_ON;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Only search_filter_entrance and search_filter_result are reset: the cache returns to
     * STATE_UNSET and the key is removed, so the next isGuideShown reads the default STATE_OFF and
     * the guide may show again. Other types change nothing, though an empty edit is still
     * committed.
     */
    public static void resetGuide(GuideType type) {
        if (type == null) {
            return;
        }
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        switch (type) {
            case search_filter_entrance:
                searchFilterEntranceState = STATE_UNSET;
                editor.remove(SEARCH_FILTER_ENTRANCE_KEY);
                break;
            case search_filter_result:
                searchFilterResultState = STATE_UNSET;
                editor.remove(SEARCH_FILTER_RESULT_KEY);
                break;
            default:
                break;
        }
        // commit() writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    /**
     * Reads the stored flag, defaulting to STATE_OFF when the key is absent or type is null; for
     * text_viewer the key follows the current page-turn mode, as in isGuideShown.
     */
    private static int readGuideState(GuideType type) {
        if (type != null) {
            SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            switch (type) {
                case shelf:
                    return preferences.getInt(SHELF_WIZARD_KEY, STATE_OFF);
                case menu:
                    return preferences.getInt(MENU_WIZARD_KEY, STATE_OFF);
                case text_viewer:
                    return preferences.getInt(SettingManager.getInstance().getTurnPageMode() == SettingManager.PAGE_MODE_PAGE ? TEXT_LR_WIZARD_KEY
                            : TEXT_UD_WIZARD_KEY, STATE_OFF);
                case chapter_download:
                    return preferences.getInt(CHAPTER_DOWNLOAD_WIZARD_KEY, STATE_OFF);
                case last:
                    return preferences.getInt(SHELF_LAST_WIZARD_KEY, STATE_OFF);
                case my_comment:
                    return preferences.getInt(MY_COMMENT_KEY, STATE_OFF);
                case reward_comment:
                    return preferences.getInt(REWARD_COMMENT_KEY, STATE_OFF);
                case book_shelf_file:
                    return preferences.getInt(BOOK_SHELF_FILE_KEY, STATE_OFF);
                case book_shelf_foder:
                    return preferences.getInt(BOOK_SHELF_FOLDER_KEY, STATE_OFF);
                case chapter_update:
                    return preferences.getInt(CHAPTER_UPDATE_KEY, STATE_OFF);
                case search_filter_entrance:
                    return preferences.getInt(SEARCH_FILTER_ENTRANCE_KEY, STATE_OFF);
                case search_filter_result:
                    return preferences.getInt(SEARCH_FILTER_RESULT_KEY, STATE_OFF);
                case viewpager_lr:
                    return preferences.getInt(VIEWPAGER_LR_KEY, STATE_OFF);
                case back_right:
                    return preferences.getInt(BACK_RIGHT_KEY, STATE_OFF);
                default:
                    break;
            }
        }
        return STATE_OFF;
    }

    /**
     * Sets the cache and the stored key together so later isGuideShown calls agree without
     * rereading. type must not be null: switching on a null enum throws NullPointerException.
     * shelf also flags last when last-read is enabled, because the shelf overlay then already
     * showed the last-read image.
     */
    public static void markGuideShown(GuideType type) {
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        switch (type) {
            case shelf:
                shelfState = STATE_ON;
                editor.putInt(SHELF_WIZARD_KEY, shelfState);
                if (DialogHelper.isLastReadEnabled()) {
                    lastState = STATE_ON;
                    editor.putInt(SHELF_LAST_WIZARD_KEY, lastState);
                }
                break;
            case menu:
                menuState = STATE_ON;
                editor.putInt(MENU_WIZARD_KEY, menuState);
                break;
            case text_viewer:
                if (SettingManager.getInstance().getTurnPageMode() == SettingManager.PAGE_MODE_PAGE) {
                    textViewerLrState = STATE_ON;
                    editor.putInt(TEXT_LR_WIZARD_KEY, textViewerLrState);
                } else {
                    textViewerUdState = STATE_ON;
                    editor.putInt(TEXT_UD_WIZARD_KEY, textViewerUdState);
                }
                break;
            case chapter_download:
                chapterDownloadState = STATE_ON;
                editor.putInt(CHAPTER_DOWNLOAD_WIZARD_KEY, chapterDownloadState);
                break;
            case last:
                lastState = STATE_ON;
                editor.putInt(SHELF_LAST_WIZARD_KEY, lastState);
                break;
            case my_comment:
                myCommentState = STATE_ON;
                editor.putInt(MY_COMMENT_KEY, myCommentState);
                break;
            case reward_comment:
                rewardCommentState = STATE_ON;
                editor.putInt(REWARD_COMMENT_KEY, rewardCommentState);
                break;
            case book_shelf_file:
                bookShelfFileState = STATE_ON;
                editor.putInt(BOOK_SHELF_FILE_KEY, bookShelfFileState);
                break;
            case book_shelf_foder:
                bookShelfFolderState = STATE_ON;
                editor.putInt(BOOK_SHELF_FOLDER_KEY, bookShelfFolderState);
                break;
            case chapter_update:
                chapterUpdateState = STATE_ON;
                editor.putInt(CHAPTER_UPDATE_KEY, chapterUpdateState);
                break;
            case search_filter_entrance:
                searchFilterEntranceState = STATE_ON;
                editor.putInt(SEARCH_FILTER_ENTRANCE_KEY, searchFilterEntranceState);
                break;
            case search_filter_result:
                searchFilterResultState = STATE_ON;
                editor.putInt(SEARCH_FILTER_RESULT_KEY, searchFilterResultState);
                break;
            case viewpager_lr:
                viewpagerLrState = STATE_ON;
                editor.putInt(VIEWPAGER_LR_KEY, viewpagerLrState);
                break;
            case back_right:
                backRightState = STATE_ON;
                editor.putInt(BACK_RIGHT_KEY, backRightState);
                break;
            default:
                break;
        }
        // Every put made by this call is written in this single synchronous commit.
        editor.commit();
    }

    /**
     * Sends an empty message with what 0 to a ShowGuideHandler, delivered after 300 ms. Unlike the
     * public show methods, it makes no null or shown-flag check before scheduling.
     */
    public static void scheduleGuide(final Activity activity, final View view,
            final GuideType type) {
        Handler handler = new ShowGuideHandler(activity, view, type);
        handler.sendEmptyMessageDelayed(0, 300l);
    }
}

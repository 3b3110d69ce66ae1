/*
 * Renders one PageLayer as a vertical scroll column and turns touches into scrolling, reported
 * codes and text resizing. renderPage clears the old views and posts each layer as MSG_SHOW_ITEM,
 * either directly in online mode or through LayerLoader and WholeModeContentCallback. onMessage
 * then builds a TextView or ImageView for each layer through addContentView, while addThumbView
 * adds a page thumbnail and the column appears after a second or on an upward swipe.
 * dispatchTouchEvent handles flings, zoned taps and two-finger pinches. Delayed messages on this
 * view, thumbHandler and textSizeHandler drive the arrow checks, the footer bar and the size
 * indicator.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.bookread.ndb.ReaderState;
import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.bookread.ndb.util.text.TextFormatter;
import com.tormelin.changdulib.parser.ndb.LayerLoader;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.layer.ComposeLayer;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageSize;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ImageOptions;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.util.List;

public class WholeModeView extends BaseLayerView {

    private static final boolean SYNC_LOAD_PAGES = false;
    /**
     * The page on screen: renderPage sets it, clearContent releases and nulls it, and isInPage,
     * hasFooter and addThumbView read it.
     */
    private PageLayer page;
    /**
     * Holds one child per rendered layer. It stays GONE while a page's items arrive and is made
     * visible by showContent or by WholeModeShowContentHandler.
     */
    LinearLayout contentLayout;
    private ImageView contentImage;
    /**
     * Text-size indicator, shown during a pinch and hidden later by WholeModeTextSizeHideHandler
     * with message 3501.
     */
    View textSizeInclude;
    private TextView textSizeView;
    private ScrollView scrollView;

    private FrameLayout thumbView;
    private boolean pageFlag = false;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private ViewGroup contentContainer;
    private LinearLayout thumbContent;
    /**
     * Footer bar toggled by WholeModeThumbHandler; clearViews sets it back to INVISIBLE for each
     * new page.
     */
    LinearLayout thumbBottom;
    /**
     * Layer of the last clicked image, set by WholeModeItemClickListener; dispatchTouchEvent keeps
     * it only across ACTION_MOVE events.
     */
    NdbLayer currentItem;
    /**
     * While this view is visible, the next touch only hides it and is consumed (see
     * dispatchTouchEvent).
     */
    private View jumpView = null;
    /**
     * 跳过一次touch事件
     */
    private boolean skipNextTouch = false;

    /**
     * Raw Y of the latest ACTION_MOVE. A later event with a smaller raw Y means the finger moved
     * up the screen, which reveals the content.
     */
    private int lastRawY;
    /**
     * Raw Y of the current move or up event, compared against lastRawY.
     */
    private int rawY;

    /**
     * Codes for this view's own message queue, handled in onMessage.
     */
    private static final int MSG_ANIMATE_ARROWS = 1;
    /**
     * WholeModeContentCallback posts loaded layers with this code too.
     */
    static final int MSG_SHOW_ITEM = 2;
    private static final int MSG_UPDATE_THUMB = 3;
    private static final int MSG_UPDATE_ARROWS = 4;
    /**
     * These are also the codes WholeModeThumbHandler acts on.
     */
    static final int MSG_HIDE_THUMB = 5;
    static final int MSG_SHOW_THUMB = 6;
    private static final int MSG_LEGACY_ARROWS = 1;
    /**
     * touch 状态值, 0,无状态,1,touch状态,2,字体缩放的状态
     */
    private int touchState = 0;
    /** 字体缩放开始时的两指间距 */
    private float startDistance;
    /** 字体缩放当前的缩放比例 */
    private float scaleCurrent = 1.0f;
    /** 字体缩放开始的缩放比例 */
    private float scaleStart = 1.0f;
    /**
     * Copy of the scroll view's drawing cache, shown scaled in contentImage during a pinch. It is
     * recycled when a new pinch starts and when a pinch ends.
     */
    private Bitmap cacheBitmap;
    /**
     * Base size for pinch scaling. applyTextStyle overwrites it with each text layer's resolved
     * size, so it holds the last styled layer's size until a pinch commits a new one; it stays 0
     * until some text layer is styled.
     */
    private int textSize;

    /** 延迟隐藏文字大小的指示 */
    private Handler textSizeHandler = new WholeModeTextSizeHideHandler(this);
    /**
     * Receives MSG_SHOW_THUMB from onMessage when the page footer has visible content.
     */
    public Handler thumbHandler = new WholeModeThumbHandler(this);
    /** 缩放中的字体大小 */
    private int pendingTextSize;

    public WholeModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WholeModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WholeModeView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.whole_mode_frame;
    }

    /**
     * Looks up the views of the inflated frame. The rest of the class uses these fields without
     * null checks, so every lookup must find its view.
     */
    @Override
    protected void setupContent(ViewGroup frame) {
        scrollView = (ScrollView) frame.findViewById(R.id.scrollView);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);

        contentContainer = (ViewGroup) scrollView.findViewById(R.id.contentContainer);
        contentLayout = (LinearLayout) scrollView.findViewById(R.id.content);

        // 10 px of horizontal padding, in raw pixels rather than density-scaled units.
        contentLayout.setPadding(10, 0, 10, 0);

        textSizeInclude = frame.findViewById(R.id.text_size_include);
        contentImage = (ImageView) frame.findViewById(R.id.img_content);
        textSizeView = (TextView) frame.findViewById(R.id.text_size);

        View view = contentContainer.findViewById(R.id.thumbView);
        thumbView = (FrameLayout) view;
        thumbContent = (LinearLayout) view.findViewById(R.id.thumbContent);
        thumbBottom = (LinearLayout) view.findViewById(R.id.thumbBottom);

        View btnUp = frame.findViewById(R.id.upButton);
        // The up and down buttons stay hidden; paging here comes from taps and flings handled in
        // dispatchTouchEvent.
        btnUp.setVisibility(View.GONE);
        View btnDown = frame.findViewById(R.id.downButton);
        btnDown.setVisibility(View.GONE);

        // Arrow animation starts half a second after setup, through MSG_ANIMATE_ARROWS in
        // onMessage.
        replaceDelayed(MSG_ANIMATE_ARROWS, 500L);
    }

    /**
     * Only a PageLayer is rendered; null or any other layer type is ignored without error.
     * params[0], if it is a Boolean, becomes the clear flag, which otherwise defaults to true:
     * setBaseLayer(p) renders with true and setBaseLayer(p, false) with false.
     */
    @Override
    public void setBaseLayer(NdbLayer layer, Object... params) throws Exception {
        if (layer != null && layer instanceof PageLayer) {
            boolean clear = true;
            if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                clear = ((Boolean) params[0]).booleanValue();
            }
            this.renderPage((PageLayer) layer, clear);
        }
    }

    /**
     * Releases the page and removes pending messages for each listed code, so no queued item or
     * arrow update reaches onMessage after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearContent();
        removeMessage(MSG_ANIMATE_ARROWS);
        removeMessage(MSG_SHOW_ITEM);
        removeMessage(MSG_UPDATE_THUMB);
        removeMessage(MSG_UPDATE_ARROWS);
        removeMessage(MSG_HIDE_THUMB);
        removeMessage(MSG_SHOW_THUMB);
    }

    /**
     * Precondition: both arrows hold AnimationDrawable images, or the casts throw. arrowDown is
     * used whenever arrowUp is non-null.
     */
    private void startArrowAnimation() {
        if (arrowUp != null) {
            ((AnimationDrawable) arrowUp.getDrawable()).start();
            ((AnimationDrawable) arrowDown.getDrawable()).start();
        }
    }

    /**
     * Queues two arrow updates, at 200 ms and 1000 ms, because pageScroll animates when smooth
     * scrolling is on: the first may read a mid-scroll offset and the second the settled one. Does
     * nothing while arrowUp is null.
     */
    public void scheduleArrowCheck() {
        if (arrowUp != null) {
            sendDelayed(MSG_UPDATE_ARROWS, 200L);
            sendDelayed(MSG_UPDATE_ARROWS, 1000L);
        }
    }

    /**
     * bottom is the largest scroll offset. For a 2000 px container in a 1280 px viewport it is
     * 720, so the down arrow hides once getScrollY reaches 720, and the up arrow hides at 0.
     */
    private void updateArrowVisibility() {
        int y = scrollView.getScrollY();
        int height = scrollView.getHeight();
        int bottom = contentContainer.getHeight() - height;
        if (arrowUp != null) {
            if (y <= 0) {
                arrowUp.setVisibility(View.INVISIBLE);
            } else {
                arrowUp.setVisibility(View.VISIBLE);
            }
        }
        if (arrowDown != null) {
            if (y >= bottom) {
                arrowDown.setVisibility(View.INVISIBLE);
            } else {
                arrowDown.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean canChangeLevel() {
        return false;
    }

    /**
     * Every event ends up consumed, since all paths return true. Children see each event through
     * super.dispatchTouchEvent before the gesture handling, and that call's result is ignored.
     * touchState goes to 1 on ACTION_DOWN and to 2 when a second finger starts a pinch, and
     * returns to 0 only when a pinch ends.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A visible jumpView absorbs this touch: the view is hidden and forgotten, and the event
        // goes to no child and starts no gesture.
        if(jumpView != null && jumpView.getVisibility() == VISIBLE){
            jumpView.setVisibility(GONE);
            jumpView = null;
            return true;
        }
        TouchHelper.onTouch(event);
        final int flingDirection = TouchHelper.getDirection();
        boolean isFling = TouchHelper.isFling();
        boolean isTap = TouchHelper.isClick();
        // Read before the children handle the event, so the swipe check below uses the visibility
        // from before this event.
        boolean contentVisible = contentLayout.getVisibility() == View.VISIBLE;
        super.dispatchTouchEvent(event);

        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        scrollView.getScrollY();
        thumbView.getHeight();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts in plain touch state; a second finger may switch it to pinch
                // state.
                touchState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                int prevRawY = lastRawY;
                // lastRawY is updated before the skip check, so even a swallowed move sets the
                // baseline for the next comparison.
                lastRawY = (int)event.getRawY();
                // Set by addThumbView, this skips gesture handling for the first move after a page
                // renders. The early return also leaves currentItem untouched.
                if (skipNextTouch) {
                    skipNextTouch = false;
                    return true;
                }
                // 双指缩放字体
                if (touchState == 2 && event.getPointerCount() > 1) {

                    float newDistance = TouchHelper.getSpacing(event);
                    // Finger spacing of 5 px or less counts as noise. Nothing scales while
                    // textSize is 0, that is, before any text layer has been styled.
                    if ((newDistance > 5.0f) && this.textSize > 0) {
                        // Example: start 100 px and now 150 px, with scaleStart 1, give scale
                        // 1.5. With textSize 20 the size becomes 30.
                        float scale = (newDistance - startDistance) / startDistance;
                        scale += 1.0f;
                        scale *= scaleStart;
                        float size = this.textSize * scale;

                        // Size is clamped to 12..60. A scale of 0 marks that a clamp applied, and
                        // scaleCurrent is then rebuilt from the clamped size.
                        if (size > 60.0f) {
                            size = 60.0f;
                            scale = 0;
                        } else if (size < 12.0f) {
                            size = 12.0f;
                            scale = 0;
                        }
                        pendingTextSize = (int) size;
                        textSizeView.setText(getContext().getString(R.string.text_size,
                                Integer.toString(pendingTextSize)));
                        // Clamped example: textSize 20 clamped to 60 gives 60/20 + 60*0.01/60 =
                        // 3.01, and clamped to 12 gives 0.6 + 0.002 = 0.602.
                        scaleCurrent = (scale == 0) ? size / this.textSize + size * 0.01f / 60.0f
                                : scale;
                        // On low memory there is no snapshot, so only the indicator text changes
                        // while the scroll view stays visible.
                        if (!ImageOptions.isLowMemory()) {
                            Matrix matrix = new Matrix();
                            // Scales the snapshot about the view's center to preview the new size
                            // without re-laying out any text.
                            matrix.postScale(scaleCurrent, scaleCurrent, getWidth() / 2,
                                    getHeight() / 2);
                            contentImage.setImageMatrix(matrix);
                        }
                        textSizeInclude.setVisibility(VISIBLE);
                    }
                }
                else if (touchState == 1) {
                    // A left fling reports 4 and a right fling reports 5 through
                    // notifyIntCallback, each after TouchHelper.reset; a fling in any other
                    // direction reports nothing.
                    if (isFling) {
                        if (flingDirection == View.FOCUS_LEFT) {
                            TouchHelper.reset();
                            this.notifyIntCallback(4);
                        }
                        else if (flingDirection == View.FOCUS_RIGHT) {
                            TouchHelper.reset();
                            this.notifyIntCallback(5);
                        }
                    }
                    else {
                        // Any non-fling move first reports 0, then runs the swipe check below.
                        this.notifyIntCallback(0);
                        rawY = (int)event.getRawY();
                        // 向上滑动显示正文
                        if (prevRawY > rawY && !contentVisible) {
                            showContent();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // startDistance is taken on every extra finger. Only the first spacing above 5 px
                // switches to pinch state; later fingers just move the baseline.
                startDistance = TouchHelper.getSpacing(event);
                if ((startDistance > 5.0f) && touchState != 2) {
                    touchState = 2;
                    // Shows the current size in the indicator before any finger movement.
                    textSizeView.setText(getContext().getString(R.string.text_size,
                            Integer.toString(this.textSize)));
                    textSizeInclude.setVisibility(View.VISIBLE);
                    // Low memory: no bitmap copy is made; the scroll view stays up and the
                    // snapshot image stays hidden.
                    if (ImageOptions.isLowMemory()) {
                        contentImage.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise the scroll view is drawn into its cache, any earlier copy is
                        // recycled, and a 4444 copy replaces the scroll view on screen, so later
                        // moves scale one image instead of resizing text.
                        scrollView.setDrawingCacheEnabled(true);
                        scrollView.buildDrawingCache();
                        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                            cacheBitmap.recycle();
                            cacheBitmap = null;
                        }
                        Bitmap bm = scrollView.getDrawingCache();
                        if (bm != null && !bm.isRecycled()) {
                            // copy gives a bitmap separate from the view's cache, which is
                            // disabled when the pinch ends, and this class recycles it itself.
                            cacheBitmap = bm.copy(Bitmap.Config.ARGB_4444, true);
                            contentImage.setImageBitmap(cacheBitmap);
                            contentImage.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Keeps the scale reached when a finger lifts, so the next spread in the same
                // gesture builds on it: at scale 1.5, spreading from 100 to 120 px gives 1.2 * 1.5
                // = 1.8.
                scaleStart = scaleCurrent;
                break;
            case MotionEvent.ACTION_UP:
                // A plain touch ends here: the arrows are rechecked, an upward swipe reveals the
                // content, and a tap is routed by screen zone.
                if (touchState == 1) {
                    rawY = (int)event.getRawY();
                    scheduleArrowCheck();
                    // 向上滑动显示正文
                    if (lastRawY > rawY) {
                        showContent();
                    }
                    // Tap zones split raw screen coordinates into thirds using integer division.
                    // On a 720 x 1280 display the bottom band starts past 1280/3*2 = 852, the top
                    // band ends below 426, and the side thirds are x < 240 and x > 480.
                    if (isTap) {
                        new DisplayMetrics();
                        DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // Bottom band: in a side third, the distance from the side edge divided by
                        // the distance from the bottom edge picks the action. At (100, 1200) the
                        // ratio is 100/80 = 1.25, which pages down; at (50, 1200) it is 0.625,
                        // which reports 4. A tap on the bottom edge divides by zero in float,
                        // giving Infinity, which pages down.
                        if (event.getRawY() > height / 3 * 2) {
                            if (event.getRawX() < width / 3) {
                                float result = 0.0f;
                                result = event
                                        .getRawX()/(height-event.getRawY());
                                if (result >= 1){
                                    scrollView.pageScroll(View.FOCUS_DOWN);
                                }else{
                                    TouchHelper.reset();
                                    this.notifyIntCallback(4);
                                }

                            } else if (event.getRawX() > width / 3 * 2) {
                                float result = 0.0f;
                                result = (width-event.getRawX())
                                        / (height-event.getRawY());
                                if (result >= 1){
                                    scrollView.pageScroll(View.FOCUS_DOWN);
                                }else {
                                    TouchHelper.reset();
                                    this.notifyIntCallback(5);
                                }
                            } else {
                                scrollView.pageScroll(View.FOCUS_DOWN);
                            }
                        } else if (event.getRawY() < height / 3) {
                            if (event.getRawX() < width / 3) {
                                float result = 0.0f;
                                result = event.getRawX()/event.getRawY();
                                if (result >= 1){
                                    scrollView.pageScroll(View.FOCUS_UP);
                                }else {
                                    TouchHelper.reset();
                                    this.notifyIntCallback(4);
                                }
                            } else if (event.getRawX() > width / 3 * 2) {
                                float result = 0.0f;
                                result = (width-event.getRawX())/event.getRawY();
                                if (result >= 1){
                                    scrollView.pageScroll(View.FOCUS_UP);
                                }else {
                                    TouchHelper.reset();
                                    this.notifyIntCallback(5);
                                }
                            } else {
                                scrollView.pageScroll(View.FOCUS_UP);
                            }
                        } else {
                            if (event.getRawX() >= width / 3 * 2) {
                                TouchHelper.reset();
                                this
                                        .notifyIntCallback(5);
                            } else if (event.getRawX() <= width / 3) {
                                TouchHelper.reset();
                                this.notifyIntCallback(
                                        4);
                            } else {
                                notifyIntCallback(100);
                            }

                        }

                    }
                } else if (touchState == 2) {
                    // Pinch ends: the state and scales are reset, the snapshot is dropped and the
                    // scroll view restored, and then the new size is committed.
                    touchState = 0;
                    startDistance = 0.0f;
                    scaleCurrent = 1.0f;
                    scaleStart = 1.0f;
                    scrollView.setDrawingCacheEnabled(false);
                    contentImage.setImageBitmap(null);
                    contentImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.invalidate();
                    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                        cacheBitmap.recycle();
                        cacheBitmap = null;
                    }
                    // 延迟隐藏字体大小提示
                    textSizeHandler.sendEmptyMessageDelayed(3501, 2000L);
                    // 记录字体新尺寸
                    if (pendingTextSize > 57) {
                        // A final size above 57 snaps to 60 and a size from 1 to 11 becomes 15, so
                        // a pinch ending at 58 stores 60.
                        pendingTextSize = 60;
                    } else if (pendingTextSize > 0 && pendingTextSize < 12) {
                        pendingTextSize = 15;
                    }
                    // Only a real change is committed. The stored level is size minus 12, so 30
                    // becomes level 18, and updateTextSize resizes the TextViews already shown.
                    if (pendingTextSize > 0 && this.textSize != pendingTextSize) {
                        this.textSize = pendingTextSize;
                        SettingManager.getInstance().setTextSizeLevel(this.textSize - 12, true);
                        updateTextSize();

                    }
                }
                break;
        }
        // currentItem survives only ACTION_MOVE, compared against the unmasked action; every other
        // action clears it. The early returns above skip this line.
        currentItem = event.getAction() == MotionEvent.ACTION_MOVE?currentItem:null;
        return true;
    }

    /**
     * dh is how far the content can scroll. If it fits within the two arrows' combined height,
     * both arrows are removed; otherwise the page starts at the top with only the down arrow
     * shown. Example: a 1500 px container in a 1280 px viewport gives 220, which is above 40 + 40,
     * so the down arrow shows.
     */
    private void hideArrowsIfShort() {
        if (arrowUp != null) {
            int dh = contentContainer.getHeight() - scrollView.getHeight();
            if (dh <= (arrowUp.getHeight() + arrowDown.getHeight())) {
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.GONE);
            } else {
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empties both containers and hides the footer bar but keeps page; clearContent also releases
     * the page.
     */
    private void clearViews() {
        contentLayout.removeAllViews();
        thumbContent.removeAllViews();
        thumbBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Releases the page before dropping the reference, then clears currentItem and the views;
     * onDetachedFromWindow calls this too.
     */
    @Override
    public void clearContent() {
        if (page != null) {
            page.release();
            page = null;
        }
        currentItem = null;
        clearViews();
    }

    /**
     * Each child fills the width (-1) and wraps its height (-2), with 20 px padding above and
     * below. A separator image goes only between two consecutive TextViews, so text that follows
     * an image gets none.
     */
    public void addContentView(View contentView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        contentView.setPadding(0, 20, 0, 20);
        if(contentView instanceof TextView) {
            int count = contentLayout.getChildCount();
            if (count > 0 && contentLayout.getChildAt(count - 1) instanceof TextView) {
                ImageView separator = new ImageView(getContext());
                separator.setImageResource(R.drawable.separator);
                contentLayout.addView(separator);
            }
        }
        contentLayout.addView(contentView, lp);
        requestLayout();
    }

    /**
     * Views are cleared before the null check, so a null page leaves empty containers while
     * this.page keeps its old value. A page without layers yet is loaded synchronously from the
     * book's current file.
     */
    private void renderPage(PageLayer page, boolean clear) throws Exception {
        clearViews();
        if (page == null)
            return;
        this.page = page;
        this.pageFlag = clear;

        if (null == page.getLayers()) {
            page.load(NdbBook.getInstance().getCurrentFile(), 0, true);
        }

        if (arrowUp != null) {
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        }
        scrollView.fullScroll(View.FOCUS_UP);
        setBackgroundColor(page.getBackgroundColor());
        // The column stays hidden while items arrive; showContent or the one-second handler
        // started in addThumbView reveals it.
        contentLayout.setVisibility(View.GONE);

        // Online mode posts each layer with its data cleared and then the page object itself,
        // whose MSG_SHOW_ITEM triggers the final layout and footer check in onMessage. A Throwable
        // ends the loop, leaving the later layers and the page unposted.
        if (onlineMode) {
            // 在线模式, 同步处理
            try {
                for (NdbLayer layer : page.getLayers()) {
                    layer.setData(null);
                    sendMessage(obtainMessage(MSG_SHOW_ITEM, layer));
                }
                sendMessage(obtainMessage(MSG_SHOW_ITEM, page));
            } catch (Throwable t) {
            }
        } else {
            // Offline, LayerLoader delivers layers through WholeModeContentCallback, which posts
            // the same MSG_SHOW_ITEM messages.
            LayerLoader.load(page,
                    new WholeModeContentCallback(this));
        }
        addThumbView();
    }

    /**
     * fadein marks a top-level post: such a layer must still be one of the current page's layers,
     * matched by identity, or it is dropped, which discards items queued for a page that has since
     * been replaced. ComposeLayer children recurse with fadein false and skip that check.
     */
    private void renderItem(NdbLayer layer, boolean fadein) {
        if (fadein && !isInPage(layer))
            return;

        if (layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;
            // Hidden text layers are never shown, at any depth.
            if (!textLayer.isHidden()) {
                TextView tv = new TextView(getContext());
                applyTextStyle(tv, textLayer);
                addContentView(tv);
            }
        } else if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            // A top-level image shows even when hidden; only hidden nested images are skipped.
            if (fadein || !imageLayer.isHidden()) {
                ImageView iv = new ImageView(getContext());
                iv.setImageDrawable(imageLayer.getDrawable());
                // An image taller than the page is capped at ReaderState.pageHeight, with its
                // bounds adjusted to keep the aspect ratio.
                if(imageLayer.getHeight() > ReaderState.pageHeight) {
                    iv.setAdjustViewBounds(true);
                    iv.setMaxHeight(ReaderState.pageHeight);
                }
                addContentView(iv);
                // Clicking the image records its layer in currentItem.
                iv.setOnClickListener(new WholeModeItemClickListener(this, layer));
            }
        } else if (layer instanceof ComposeLayer) {
            List<NdbLayer> list = ((ComposeLayer) layer).getLayers();
            if (list != null) {
                for (NdbLayer l : list) {
                    renderItem(l, false);
                }
            }
        }
    }

    /**
     * resolveStyle's array is read as [0] text color, [1] size, [2] background color and [3]
     * typeface style. Storing [1] in textSize makes the last styled layer the pinch base. The
     * background goes on the parent when the view has one, otherwise on the view; renderItem
     * always passes a view without a parent.
     */
    public void applyTextStyle(TextView tv, TextLayer layer) {
        int[] values = resolveStyle(getContext(), layer, false);
        textSize = values[1];

        if (layer != null) {
            if (layer.isRichText()) {
                tv.setText(TextFormatter
                        .format(layer
                                .getText()));
            } else {
                tv.setText(layer.getText());
            }
        }
        tv.setTextColor(values[0]);
        if (tv.getParent() != null)
            ((View) tv.getParent()).setBackgroundColor(values[2]);
        else
            tv.setBackgroundColor(values[2]);
        tv.setTextSize(values[1]);
        tv.setTypeface(Typeface.DEFAULT, values[3]);
    }

    /**
     * False while no page is set.
     */
    public boolean hasFooter() {
        return (page != null && page.hasFooter());
    }

    /**
     * Matches by identity (==), not equals, against the page's direct layers only; returns false
     * when there is no page or no layer list.
     */
    private boolean isInPage(NdbLayer layer) {
        if (page == null || page.getLayers() == null)
            return false;
        for (NdbLayer l : page.getLayers()) {
            if (l == layer) {
                return true;
            }
        }
        return false;
    }

    /**
     * MSG_SHOW_ITEM carries either one layer to render or the page itself, which in online mode
     * follows all of its layers.
     */
    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ITEM:
                if (msg.obj instanceof PageLayer) {
                    // Only the current page sets the container's minimum height, the larger of the
                    // viewport height and 360 px, and schedules hideArrowsIfShort 100 ms later.
                    if (page == msg.obj) {
                        contentContainer.setMinimumHeight(Math.max(
                                scrollView.getHeight(), 360));
                        requestLayout();
                        replaceDelayed(MSG_UPDATE_THUMB, 100L);
                    }
                    PageLayer pageLayer = ((PageLayer) msg.obj);
                    // 底部内容中有可显示的项时，显示底部栏
                    if(contentLayout != null && contentLayout.getChildCount() > 0 && pageLayer.hasFooter()) {
                        // Runs for any PageLayer message, current page or not. The first footer
                        // layer with visible content queues one show 500 ms later, and an empty or
                        // null list ends the case early.
                        List<NdbLayer> list = pageLayer.getFooterLayers();
                        if (null == list || list.isEmpty()) {
                            break;
                        }
                        for (NdbLayer note : list) {
                            if (hasVisibleContent(note)) {
                                thumbHandler.sendEmptyMessageDelayed(MSG_SHOW_THUMB, 500L);
                                break;
                            }
                        }
                    }
                } else
                    renderItem((NdbLayer) msg.obj, true);
                break;
            case MSG_ANIMATE_ARROWS:
                startArrowAnimation();
                break;
            case MSG_UPDATE_ARROWS:
                updateArrowVisibility();
                break;
            case MSG_UPDATE_THUMB:
                hideArrowsIfShort();
                break;
        }
    }

    /**
     * Recursive check: text counts when non-empty, an image when it has a drawable, and a
     * ComposeLayer only when it is visible and has at least one child that counts. Null and any
     * other type count as nothing.
     */
    private boolean hasVisibleContent(NdbLayer l) {
        if (l == null)
            return false;
        if (l instanceof TextLayer) {
            return !TextUtils.isEmpty(((TextLayer) l).getText());
        } else if (l instanceof ImageLayer) {
            return ((ImageLayer) l).getDrawable() != null;
        } else if (l instanceof ComposeLayer) {
            ComposeLayer cl = (ComposeLayer) l;
            if (!cl.isVisible()) {
                return false;
            }
            List<NdbLayer> children = cl.getLayers();
            if (children == null || children.isEmpty()) {
                return false;
            }
            for (NdbLayer child : children) {
                if (hasVisibleContent(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    public View getJumpView() {
        return this.jumpView;
    }

    /**
     * The view set here is hidden by the next touch, which is consumed, but only while it is
     * visible; otherwise touches proceed normally and it stays set.
     */
    public void setJumpView(View jumpView){
        this.jumpView = jumpView;
    }
    /**
     * 添加缩略图
     */
    public void addThumbView() {
        // Requires page to be set, since it is dereferenced without a check. The thumbnail uses
        // the PageSize drawable when present, otherwise the page's ImageLayer drawable; with
        // neither, an unstyled ThumbImageView is still added.
        Logger.debug("addThumbView");
        // The first move after the thumbnail appears is swallowed by dispatchTouchEvent.
        skipNextTouch = true;
        ThumbImageView view = new ThumbImageView(getContext());
        PageSize pSize = page.getPageSize();
        if (pSize != null) {
            view.setBackgroundColor(page.getBackgroundColor());
            view.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.getImageView().setLayoutParams(
                    new FrameLayout.LayoutParams(ReaderState.pageWidth,
                            ReaderState.pageHeight));
            Drawable drawable = pSize.getDrawable();
            view.getImageView().setImageDrawable(drawable);
        } else {
            ImageLayer imageLayer = page.getImageLayer();
            if (imageLayer != null) {
                view.setBackgroundColor(page.getBackgroundColor());
                view.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.getImageView().setLayoutParams(
                        new FrameLayout.LayoutParams(ReaderState.pageWidth,
                                ReaderState.pageHeight));
                view.getImageView().setImageDrawable(imageLayer.getDrawable());
            }
        }
        // The thumbnail row fills the width and is ReaderState.pageHeight tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, ReaderState.pageHeight);
        thumbContent.addView(view, lp);
        //1秒后显示正文
        WholeModeShowContentHandler showHandler = new WholeModeShowContentHandler(this);
        showHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * 显示正文
     */
    private void showContent() {
        // Called on upward swipes in dispatchTouchEvent; the visibility check makes repeated calls
        // do nothing.
        Logger.debug("showContent");
        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新TextSize
     */
    public void updateTextSize(){
        // Applies textSize to every TextView child of the column; the separator ImageViews are
        // skipped.
        int count = contentLayout.getChildCount();
        for(int i=0;i<count;i++){
            View view = contentLayout.getChildAt(i);
            if(view != null && view instanceof TextView){
                ((TextView)view).setTextSize(textSize);
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}

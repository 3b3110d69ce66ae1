/*
 * A single book store tab page: a FrameLayout holding a full-size StyleLayout and, above it, a
 * search bar that starts hidden. The constructor creates the style builder and the data and image
 * loaders before the views, because initStyleLayout wires them into the StyleLayout. Lifecycle
 * calls from the page host (pause, resume, destroy) and from the activity (reloadData,
 * restoreHistory) are forwarded to the StyleLayout. Each forward is guarded by a null check, so
 * calls made after destroy do nothing. Actions run through a handler chosen by tab type.
 */
package com.tormelin.zone;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.view.PageCallback;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ColorFilterTarget;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fenlevel.swreader.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BookStoreLayout extends FrameLayout implements ColorFilterTarget, PageCallback {

    private StyleLayout styleLayout;
    private LinearLayout searchBar;
    /**
     * Snapshot taken on each pause and reapplied by restoreHistory.
     */
    private StyleLayout.HistoryState historyState;
    private ZoneStyleManager styleViewBuilder;
    private ImageLoader drawablePuller;
    private NetRequest dataPuller;
    private StyleDrawableObserver styleDrawableObserver;
    private StyleActionFactory.ActionHandler actionHandler;
    /**
     * Stored exactly as given to setOnBookStoreListener; it may be null.
     */
    BookStoreListener bookStoreListener;

    public BookStoreLayout(Context context) {
        this(context, null);
    }

    public BookStoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookStoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The loaders must exist before initViews hands them to the StyleLayout.
        initPullers();
        initViews();
    }

    private void initPullers() {
        styleViewBuilder = new ZoneStyleManager();
        dataPuller = new NetRequest();
        drawablePuller = new ImageLoader();
        styleDrawableObserver = StyleDrawableObserver.getInstance();
    }

    private void initViews() {
        initStyleLayout();
        initSearchBar();
    }

    private void initStyleLayout() {
        styleLayout = new StyleLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        addView(styleLayout, params);
        styleLayout.setViewPageDampingSupport(false);
        styleLayout.setStyleViewBuilder(styleViewBuilder);
        styleLayout.setDrawablePullover(drawablePuller);
        styleLayout.setDataPullover(dataPuller);
        styleLayout.setStyleDrawableObserver(styleDrawableObserver);
        // The first style view gets 14dp of top padding.
        styleLayout.setFristStyleViewTopPandding(ClickGuard
                .dpToPx(14.0F));
    }

    /**
     * Builds a bar with a rounded search field and a hint, hidden until showSearchBar is called;
     * clicks on the bar and on the text go to separate listeners.
     */
    private void initSearchBar() {
        searchBar = new LinearLayout(getContext());
        searchBar.setBackgroundResource(R.drawable.topbar_bg);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER);
        searchBar.setOnClickListener(new SearchBarClickListener(this));
        searchBar.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.topMargin = ClickGuard.dpToPx(11.0F);
        addView(searchBar, params);
        LinearLayout searchLayout = new LinearLayout(getContext());
        searchLayout.setBackgroundResource(R.drawable.bg_shop_search);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams searhParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searhParams.rightMargin = searhParams.leftMargin = ClickGuard
                .dpToPx(10.0F);
        searchBar.addView(searchLayout, searhParams);
        TextView searchText = new TextView(getContext());
        searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        searchText.setCompoundDrawablePadding(ClickGuard.dpToPx(5.0F));
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        searchText.setSingleLine(true);
        searchText.setHintTextColor(getResources().getColor(R.color.uniform_light_gray));
        searchText.setHint(R.string.hite_search);
        // Devices reporting model GT-I9200 get a different hint string.
        if ("GT-I9200".equalsIgnoreCase(Build.MODEL))
            searchText.setHint(R.string.hite_search_specify);
        searchText.setTextSize(17);
        searchText.setOnClickListener(new SearchTextClickListener(this));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchLayout.addView(searchText, textParams);

    }

    /**
     * Pushes the StyleLayout down by the search content margin and shows the bar. The margin is
     * added to the current value, so a second call pushes the content down again.
     */
    public void showSearchBar() {
        if (styleLayout != null) {
            ViewGroup.LayoutParams params = styleLayout.getLayoutParams();
            if (params != null && params instanceof LayoutParams) {
                ((LayoutParams) params).topMargin += ClickGuard
                        .getDimension(R.dimen.label_search_content_margin_top);
                styleLayout.setLayoutParams(params);
            }
        }
        if (searchBar != null)
            searchBar.setVisibility(View.VISIBLE);
    }

    public void setImageCache(HashMap<String, SoftReference<Drawable>> imageCache) {
        if (drawablePuller != null) {
            drawablePuller.setImageCache(imageCache);
        }
    }

    public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener styleClickListener) {
        if (styleLayout != null) {
            styleLayout.setOnStyleClickListener(styleClickListener);
        }
    }

    public void setOnBookStoreListener(BookStoreListener listener) {
        this.bookStoreListener = listener;
    }

    public void initActionHandler(int tabType) {
        // The handler comes from StyleActionFactory for the tab type and is bound to this page; a
        // null handler makes handleAction do nothing.
        actionHandler = StyleActionFactory.create(tabType);
        if (actionHandler != null) {
            actionHandler.bind(this);
        }
    }

    /**
     * The match is case-insensitive and needs the trailing '&', so a url that ends in
     * actionid=5003 with no further parameters passes through unchanged.
     */
    public void handleAction(String action) {
        if (actionHandler != null) {
            // the search action is replaced by the client's own search url
            if (action != null && action.toLowerCase().contains("actionid=5003&"))
                action = new NetWriter().url(5003);
            actionHandler.execute(styleLayout, action);
        }
    }

    public void pause() {
        if (styleLayout != null) {
            styleLayout.pause();
            // History is captured on every pause so that restoreHistory can return to the same
            // place; before the first pause, restoreHistory does nothing.
            historyState = styleLayout.getHistoryState();
        }
    }

    public void resume() {
        if (styleLayout != null) {
            styleLayout.resume();
        }
    }

    public void restoreHistory() {
        if (historyState != null && styleLayout != null) {
            styleLayout.setHistoryState(historyState);
        }
    }

    /**
     * Forwards both flags unchanged to StyleLayout.reload.
     */
    public void reloadData(boolean force, boolean keepPosition) {
        if (styleLayout != null) {
            styleLayout.reload(force, keepPosition);
        }
    }

    public void refreshIfNeeded() {
        // Refreshes only when the StyleLayout reports that it has not loaded yet.
        if (styleLayout != null && !styleLayout.isLoaded()) {
            styleLayout.refresh();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (styleLayout != null) {
            styleLayout.setColorFilter(cf);
        }
    }

    /**
     * Releases every helper and nulls each field, so later calls through the null-guarded methods
     * do nothing; the image loader cancels pending loads and clears its cache before release.
     */
    public void destroy() {
        if (styleLayout != null) {
            styleLayout.destroy();
            styleLayout = null;
        }
        if (styleViewBuilder != null) {
            styleViewBuilder.recycleAll();
            styleViewBuilder = null;
        }
        if (dataPuller != null) {
            dataPuller.release();
            dataPuller = null;
        }
        if (drawablePuller != null) {
            drawablePuller.cancelAll();
            drawablePuller.clearCache();
            drawablePuller.release();
            drawablePuller = null;
        }
        // The observer came from StyleDrawableObserver.getInstance(), so release acts on that
        // instance.
        if (styleDrawableObserver != null) {
            styleDrawableObserver.release();
            styleDrawableObserver = null;
        }
    }

    @Override
    public void onPagePause() {
        pause();
    }

    @Override
    public void onPageResume() {
        resume();
    }

    @Override
    public void onPageDestroy() {
        destroy();
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    public interface BookStoreListener {
        void onEvent();
    }

}

/*
 * Hosts the book store: a pager of style-driven tab pages plus a tab strip, built from a zone
 * configuration fetched over the network. onCreate either inflates the layout without making it
 * content (inside the activity group, so attachToGroup can later move the pager and tab strip into
 * a host) or sets it as content. It then starts the config fetch and prepares an adapter. The
 * adapter is attached to the pager only when ResponseCallback gets a response and buildTabs runs,
 * so the hooks that walk the pages check for an adapter first. Each such hook forwards to every
 * BookStoreLayout child of the pager.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.StatEvents;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.common.view.PagerTabIndicator;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.sensor.SkinManager;
import com.tormelin.webbook.WebBookApi;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.StyleViewPager;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fenlevel.swreader.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BookStoreActivity extends BaseStyleActivity {

    /**
     * Layout params captured from the inflated layout in group mode so attachToGroup can re-add
     * the views with the same placement; outside group mode they stay null.
     */
    private FrameLayout.LayoutParams viewPagerParams, tabIndicatorParams;
    private FrameLayout rootView;
    private PagerTabIndicator tabIndicator;
    /**
     * Tab data from the first response frame that has tabs, sized one larger than that frame's tab
     * list; the last slot is never filled, because it lines up with the search tab.
     */
    private ProtocolData.ClientFrameTab[] frameTabs;
    StyleViewPager viewPager;

    private BookStorePagerAdapter adapter;
    private SuperStyleView.OnStyleClickListener styleClickListener = new BookStoreStyleClickListener(this);

    /**
     * Last zone configuration response; ResponseCallback assigns it even when the payload is null.
     */
    ProtocolData.Response_10011 response;
    /**
     * Drawables handed to the pager adapter, held by soft references so they can be collected;
     * recycled and cleared in onDestroy.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache;
    /**
     * Requester for the config fetch, created in initViews and released in onDestroy.
     */
    private NetRequest dataPuller;

    private BookStoreLayout.BookStoreListener layoutListener = new BookStoreSearchListener(this);
    /**
     * Selected tab position, taken from the saved bundle or the tab_index intent extra and
     * defaulting to 0; loadState falls back to tab 0 when it does not name a real page.
     */
    int tabIndex;
    private static final String pagerSaveStateKey = "pager_save_state";
    /**
     * The same key is used for the saved-state bundle, the intent extra and the setting
     * preferences.
     */
    private static String tabIndexKey = "tab_index";
    private ViewPager.OnPageChangeListener pageChangeListener = new BookStorePageChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fling-to-exit is switched off here, and onFlingExitExcute also reports false.
        disableFlingExit();
        // Inside the activity group, the layout is inflated without becoming the content view, and
        // the pager and tab strip are looked up at once; otherwise setupPager finds them later.
        if (isInChangduActivityGroup()) {
            rootView = (FrameLayout) View.inflate(this, R.layout.layout_book_store, null);
            viewPager = (StyleViewPager) rootView.findViewById(R.id.viewPager);
            viewPagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            tabIndicator = (PagerTabIndicator) rootView.findViewById(R.id.top_table_group);
            tabIndicatorParams = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
        } else {
            setContentView(R.layout.layout_book_store);
            rootView = (FrameLayout) findViewById(R.id.root_view_id);
        }
        // A saved bundle takes priority over the launch intent, so a recreated activity keeps its
        // tab.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt(tabIndexKey, 0);
        } else {
            tabIndex = getIntent().getIntExtra(tabIndexKey, 0);
        }
        // initViews must run first: it creates imageCache, which setupPager hands to the adapter.
        initViews();
        setupPager();
    }

    /**
     * Moves the pager and tab strip out of the inflated root into the given group and makes that
     * group the root, so later lookups and skinning act on the host.
     */
    public void attachToGroup(ViewGroup viewGroup) {
        rootView.removeAllViews();
        viewGroup.addView(viewPager, viewPagerParams);
        viewGroup.addView(tabIndicator, tabIndicatorParams);
        rootView = (FrameLayout) viewGroup;
    }

    @Override
    public View findViewById(int id) {
        // In group mode the activity has no content view of its own, so lookups search the pager
        // first and then the tab strip.
        if (isInChangduActivityGroup() && rootView != null) {
            View result = viewPager.findViewById(id);
            if (result == null) {
                result = tabIndicator.findViewById(id);
            }
            return result;
        }
        return super.findViewById(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Before a response arrives there is no adapter, and so there are no pages to restore.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            View page = viewPager.getChildAt(i);
            if (page != null && page instanceof BookStoreLayout) {
                ((BookStoreLayout) page).restoreHistory();
            }
        }
    }

    @Override
    public void onSkinChanged(boolean isNight) {
        notifySkinChanged();
        // Pages are reskinned first; then the root view gets the book store skin config.
        SkinManager.getInstance().applySkin(ActivityViewConfig.BookStoreConfig.class, rootView, false);
    }

    /** 皮肤换了：各标签页重新上色 */
    private void notifySkinChanged() {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            SkinManager.getInstance().applyViewSkin(viewPager.getChildAt(i), false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onFlingExitExcute() {
        return false;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.bookshop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics start here and stop in onPause.
        StatEvents.onStart(this);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            View page = viewPager.getChildAt(i);
            if (page != null && page instanceof BookStoreLayout) {
                ((BookStoreLayout) page).resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatEvents.onStop(this);
        // A new WebBookConfigTask is started on every pause.
        new WebBookConfigTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Cached images are recycled and the requester is released before the base teardown.
        recycleImages(imageCache);
        if (dataPuller != null) {
            dataPuller.release();
            dataPuller = null;
        }
        super.onDestroy();
    }

    /**
     * Recycles each drawable still held by a soft reference, then empties the map; a null or empty
     * map is left as it is.
     */
    private void recycleImages(HashMap<String, SoftReference<Drawable>> map) {
        if (map == null || map.isEmpty())
            return;
        Set<Map.Entry<String, SoftReference<Drawable>>> entries = map.entrySet();
        for (Map.Entry<String, SoftReference<Drawable>> entry : entries) {
            if (entry != null && entry.getValue() != null) {
                BitmapUtil.recycle(entry.getValue().get());
            }
        }
        map.clear();
    }

    public void loadState() {
        // Falls back to tab 0 when the saved index is past the tab array or points at an empty
        // slot. With three tabs, frameTabs has length 4, so tabIndex 3 (the always-null search
        // slot) or 5 both select tab 0. Otherwise every page reloads with force set.
        if (frameTabs != null && (tabIndex >= frameTabs.length || frameTabs[tabIndex] == null)
                && tabIndicator != null) {
            tabIndicator.setSelectedTabIndex(0);
        } else if (viewPager != null && viewPager.getAdapter() != null) {
            int pageCount = viewPager.getChildCount();
            for (int i = 0; i < pageCount; i++) {
                View page = viewPager.getChildAt(i);
                if (page != null && page instanceof BookStoreLayout) {
                    ((BookStoreLayout) page).reloadData(true, false);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Apart from the bundle, the tab index is committed synchronously to the setting
        // preferences.
        SharedPreferences.Editor editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt(tabIndexKey, tabIndex);
        editor.commit();
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The pager state goes under pagerSaveStateKey so onRestoreInstanceState can hand it
            // back; a null pager stores null.
            Parcelable state = viewPager != null ? viewPager.onSaveInstanceState() : null;
            outState.putParcelable(pagerSaveStateKey, state);
            outState.putInt(tabIndexKey, tabIndex);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && viewPager != null) {
            Parcelable state = savedInstanceState.getParcelable(pagerSaveStateKey);
            viewPager.onRestoreInstanceState(state);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        // Starts the zone configuration fetch; ResponseCallback receives the result and builds the
        // tabs.
        dataPuller = new NetRequest();
        imageCache = new HashMap<String, SoftReference<Drawable>>();
        ZoneStyleManager.fetchZoneConfig(dataPuller, false, new ResponseCallback());
    }

    private void setupPager() {
        // Outside group mode the views are found here, since onCreate only set the content view.
        if (rootView != null) {
            if (tabIndicator == null) {
                tabIndicator = (PagerTabIndicator) rootView.findViewById(R.id.top_table_group);
            }
            if (viewPager == null) {
                viewPager = (StyleViewPager) rootView.findViewById(R.id.viewPager);
            }
            viewPager.setStyleViewPagerCompat(1);
            // The adapter is configured now but attached to the pager only in buildTabs, once the
            // tabs are known.
            adapter = new BookStorePagerAdapter(this);
            adapter.setImageCache(imageCache);
            adapter.setOnStyleClickListener(styleClickListener);
            adapter.setOnBookStoreListener(layoutListener);
        }
    }

    /**
     * Builds tab descriptors from the first client frame with a non-empty tab list, then appends a
     * search tab. For a frame with 3 tabs, tabInfo has length 4: slots 0 to 2 are page tabs whose
     * urls go through ZoneStyleManager.passThrough, and slot 3 is search. A null entry in the
     * frame's list leaves its slot null.
     */
    private void buildTabs() {
        PagerTabIndicator.Tab[] tabInfo = null;
        if (response != null && response.clientFrame != null && !response.clientFrame.isEmpty()) {
            int frameCount = response.clientFrame.size();
            for (int i = 0; i < frameCount; i++) {
                ProtocolData.ClientFrame frame = response.clientFrame.get(i);
                if (frame != null && frame.frameTabList != null && !frame.frameTabList.isEmpty()) {
                    int tabCount = frame.frameTabList.size();
                    tabInfo = new PagerTabIndicator.Tab[tabCount + 1];
                    frameTabs = new ProtocolData.ClientFrameTab[tabCount + 1];
                    for (int j = 0; j < tabCount; j++) {
                        frameTabs[j] = frame.frameTabList.get(j);
                        if (frameTabs[j] != null) {
                            tabInfo[j] = new PagerTabIndicator.Tab(frameTabs[j].title);
                            tabInfo[j].setType(StyleActionFactory.TYPE_PAGE);
                            tabInfo[j].setUrl(ZoneStyleManager.passThrough(frameTabs[j].href));
                        }
                    }
                    // Only the first frame that has tabs is used.
                    break;
                }
            }
        }
        if (tabInfo != null) {
            // the last tab is the search button
            tabInfo[tabInfo.length - 1] = new PagerTabIndicator.Tab(null, R.drawable.btn_shop_search_selector);
            tabInfo[tabInfo.length - 1].setType(StyleActionFactory.TYPE_SEARCH);
            // The search tab points at the client's own request url for action 5003.
            String url = new NetWriter().url(5003);
            tabInfo[tabInfo.length - 1].setUrl(url);
        }
        if (tabIndicator != null) {
            if (tabInfo != null) {
                if (viewPager != null && adapter != null) {
                    // Order matters: the last index and the listener are set, the tabs are given
                    // to the adapter, the adapter is attached, and only then is the pager linked
                    // to the strip.
                    tabIndicator.setLastTabIndex(tabIndex);
                    tabIndicator.setOnPageChangeListener(pageChangeListener);
                    adapter.setTabs(tabInfo);
                    viewPager.setAdapter(adapter);
                    tabIndicator.setViewPager(viewPager);
                    SkinManager.getInstance().applyViewSkin(tabIndicator, false);
                }
            } else {
                // With no usable tabs the strip is hidden, and the pager stays without an adapter.
                tabIndicator.setVisibility(View.GONE);
            }
        }
    }

    void openNdAction(String url) {
        // Hands the url to NdActionDispatcher with a callback bound to this activity.
        NdActionDispatcher.dispatch(url, new BookStoreActionCallback(this));
    }

    @Override
    public void onRefreshChanged(boolean changed, boolean doReload) {
        super.onRefreshChanged(changed, doReload);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            View page = viewPager.getChildAt(i);
            if (page != null && page instanceof BookStoreLayout) {
                ((BookStoreLayout) page).reloadData(changed, doReload);
            }
        }
    }

    @Override
    public void onSignInChanged() {
        super.onSignInChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns false; the activity finishes itself only when its parent is not a
        // Changdu.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity parent = getParent();
            if (parent != null && parent instanceof Changdu)
                return false;
            else
                finish();
            return false;
        } else {
            // The menu key is consumed; other keys go to the base class.
            return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the zone configuration; both success and error schedule the left-right pager guide
     * over the root view.
     */
    private class ResponseCallback implements NetCallback {

        @Override
        public void onPulled(int event, Object data, NetRequest.PullTag request) {
            // The payload is cast to Response_10011; any other type throws ClassCastException.
            handleResponse(event, (ProtocolData.Response_10011) data, request);
        }

        public void handleResponse(int event, ProtocolData.Response_10011 data, NetRequest.PullTag request) {
            response = data;
            if (response != null) {
                buildTabs();
            }
            // A non-empty fetchUrl replaces the global WebBookApi base url, and the shelf count is
            // copied from any non-null response.
            if (data != null && !TextUtils.isEmpty(data.fetchUrl)) {
                WebBookApi.baseUrl = data.fetchUrl;
            }

            if (data != null) {
                ClickGuard.addToShelfNum = data.addToShelfNum;
            }

            WizardGuide.scheduleGuide(BookStoreActivity.this, rootView, WizardGuide.GuideType.viewpager_lr);
        }

        @Override
        public void onError(int event, int code, NetRequest.PullTag request) {
            WizardGuide.scheduleGuide(BookStoreActivity.this, rootView, WizardGuide.GuideType.viewpager_lr);
        }

    }

}

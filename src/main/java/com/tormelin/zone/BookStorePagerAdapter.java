/*
 * Supplies one BookStoreLayout per tab to the book store pager and serves the same tabs to the tab
 * indicator. Each new page gets the shared image cache and the click and search listeners, then an
 * action handler chosen by tab type, then the tab's url. The setters must run before pages are
 * instantiated, because a page keeps the listeners it got when it was built. A removed page gets
 * onPageDestroy before it leaves the container.
 */
package com.tormelin.zone;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.common.view.PagerTabIndicator;
import com.tormelin.zone.style.view.SuperStyleView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 书城的标签页：每个标签一个 BookStoreLayout，按标签的 type 建立动作处理（0 样式页，1 搜索页）
 * 并打开标签的地址。页面移出时 onPageDestroy。
 */
class BookStorePagerAdapter extends PagerAdapter implements PagerTabIndicator.TabProvider {

	private final BookStoreActivity activity;
	/**
	 * Starts empty rather than null, so getCount and getTab work before setTabs.
	 */
	private PagerTabIndicator.Tab[] tabs = new PagerTabIndicator.Tab[0];
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private SuperStyleView.OnStyleClickListener styleClickListener;
	private BookStoreLayout.BookStoreListener bookStoreListener;

	BookStorePagerAdapter(BookStoreActivity activity) {
		this.activity = activity;
	}

	void setImageCache(HashMap<String, SoftReference<Drawable>> imageCache) {
		this.imageCache = imageCache;
	}

	void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener) {
		this.styleClickListener = listener;
	}

	void setOnBookStoreListener(BookStoreLayout.BookStoreListener listener) {
		this.bookStoreListener = listener;
	}

	void setTabs(PagerTabIndicator.Tab[] tabs) {
		// A null array becomes empty, so the pager shows no pages instead of failing.
		this.tabs = tabs != null ? tabs : new PagerTabIndicator.Tab[0];
		// Makes ViewPager ask getCount again and rebuild its pages for the new tabs.
		notifyDataSetChanged();
	}

	@Override
	public PagerTabIndicator.Tab getTab(int position) {
		// An out-of-range position gives null; getPageTitle and instantiateItem then show no title
		// and load nothing.
		return position >= 0 && position < tabs.length ? tabs[position] : null;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		PagerTabIndicator.Tab tab = getTab(position);
		return tab != null ? tab.getTitle() : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BookStoreLayout layout = new BookStoreLayout(activity);
		layout.setImageCache(imageCache);
		layout.setOnStyleClickListener(styleClickListener);
		layout.setOnBookStoreListener(bookStoreListener);
		PagerTabIndicator.Tab tab = getTab(position);
		if (tab != null) {
			// The handler for the tab's type (see StyleActionFactory) is installed before the
			// tab's url is passed on.
			layout.initActionHandler(tab.getType());
			layout.handleAction(tab.getUrl());
		}
		container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The page view itself is the key object, which is why isViewFromObject is a plain
		// identity check.
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The instanceof check lets any other view be removed without onPageDestroy.
		if (object instanceof BookStoreLayout) {
			((BookStoreLayout) object).onPageDestroy();
		}
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

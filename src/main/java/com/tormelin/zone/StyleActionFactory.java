package com.tormelin.zone;

import com.tormelin.zone.style.view.StyleLayout;

/**
 * 书城标签页的动作处理：按标签类型建立。0 在页面里打开样式页地址；1 为搜索页，另显示搜索栏。
 */
class StyleActionFactory {

	static final int TYPE_PAGE = 0;
	static final int TYPE_SEARCH = 1;

	/**
	 * bind prepares the layout for the tab type; execute opens an action url in the given
	 * StyleLayout.
	 */
	interface ActionHandler {
		void bind(BookStoreLayout layout);

		void execute(StyleLayout styleLayout, String action);
	}

	static ActionHandler create(int type) {
		switch (type) {
		case TYPE_PAGE:
			return new PageHandler();
		case TYPE_SEARCH:
			return new SearchHandler();
		default:
			// Any other type gives null, so callers have to check before using the handler.
			return null;
		}
	}

	private static class PageHandler implements ActionHandler {
		public void bind(BookStoreLayout layout) {
		}

		public void execute(StyleLayout styleLayout, String action) {
			if (styleLayout != null && action != null) {
				// A null layout or null action does nothing; otherwise the url loads with false as
				// the second argument.
				styleLayout.loadUrl(action, false);
			}
		}
	}

	/**
	 * A search tab loads urls the same way as a page tab and only adds the search bar in bind.
	 */
	private static class SearchHandler extends PageHandler {
		@Override
		public void bind(BookStoreLayout layout) {
			layout.showSearchBar();
		}
	}
}

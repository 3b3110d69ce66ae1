package com.tormelin.bookread.ndb;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.helper.MagazineLayerHelper;
import com.tormelin.bookread.ndb.view.BaseLayerView;
import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.favorite.data.BookmarkItem;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.fenlevel.swreader.R;

/**
 * Base of the magazine reader: the tool bar (mode 1 while shown), the title bar, the zoom
 * controls, the brightness panel (the "menu") and the page bookmarks. Subclasses set their
 * content view before calling onCreate here.
 */
public abstract class MagazineViewActivity extends BaseActivity {
	/** How long the zoom controls stay after the last use. */
	private static final long ZOOM_HIDE_DELAY = 3000;

	protected MagazineLayerHelper layerHelper;
	protected ReadingMode readMode = new ReadingMode();
	/** 1 while the tool bar is shown, else 0. */
	int mode = 0;
	protected ViewGroup titleLayout;
	protected View toolView;
	View.OnClickListener toolbarListener = new EmptyClickListener(this);
	View.OnClickListener menuItemListener = new MenuClickListener(this);
	protected Animation showAnim;
	protected Animation hideAnim;
	ZoomControls zoomControls;
	Handler hideHandler = new NoopHandler(this);
	Runnable hideZoomRunnable = new HideControlsRunnable(this);
	private MenuVisibilityListener toolbarVisibility = new MenuVisibilityListener(this);
	private BrightnessRegulator brightnessPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layerHelper = new MagazineLayerHelper(this);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		titleLayout = (ViewGroup) findViewById(R.id.main_ezine_titleLayout);
		if (titleLayout != null) {
			titleLayout.setVisibility(layerHelper.isTitleVisible() ? View.VISIBLE : View.GONE);
		}
	}

	/** Runs a menu action by number; returns whether it was handled. */
	protected abstract boolean handleMenuItem(int id);

	/** The layer view that zoom and similar actions apply to. */
	protected abstract BaseLayerView createLayerView();

	/** Closes the reader once the reading state is saved. */
	protected void loadContent() {
		finish();
	}

	protected void saveReadingState() {
	}

	/** Adds a bookmark at the current position (the bookmark button when none is there). */
	protected void prepareReader() {
	}

	protected boolean hasBookmarkAtPosition() {
		return false;
	}

	protected boolean canDeleteBookmark() {
		return false;
	}

	/** Leaves the reader: saves where reading stopped, then closes. */
	protected void refreshLayer() {
		saveReadingState();
		loadContent();
	}

	/** Rebuilds the reader (after a layout change); the saved history gives the page. */
	protected void restartActivity() {
		Intent intent = new Intent(getIntent());
		intent.removeExtra("sectOffset");
		intent.removeExtra("showdir");
		finish();
		startActivity(intent);
	}

	/**
	 * The tool view: the popup bar whose items (R.id.text_menu_item_1..4) run menu actions. It
	 * starts hidden.
	 */
	protected View createToolView() {
		toolView = getLayoutInflater().inflate(R.layout.magazine_tool_bar, null);
		int[] items = { R.id.text_menu_item_1, R.id.text_menu_item_2, R.id.text_menu_item_3, R.id.text_menu_item_4 };
		for (int id : items) {
			View item = toolView.findViewById(id);
			if (item != null) {
				item.setOnClickListener(menuItemListener);
			}
		}
		toolView.setVisibility(View.GONE);
		return toolView;
	}

	/** Shows the tool bar part of the base: bookmark state and the title bar's buttons. */
	protected void updateAutoHide() {
		toolbarVisibility.onShown(toolView);
	}

	/** Hides the tool bar part of the base. */
	protected void updateAutoHideAll() {
		toolbarVisibility.onHidden(toolView);
	}

	/** Hides the brightness panel or the zoom controls if one is shown; true if so. */
	protected boolean hideMenuIfShown() {
		if (brightnessPanel != null && brightnessPanel.isPanelVisible()) {
			brightnessPanel.hide();
			return true;
		}
		if (zoomControls != null && zoomControls.getVisibility() == View.VISIBLE) {
			hideHandler.removeCallbacks(hideZoomRunnable);
			zoomControls.hide();
			return true;
		}
		return false;
	}

	/** Shows the brightness panel unless it is shown already. */
	protected void showMenuIfHidden() {
		try {
			if (brightnessPanel == null) {
				ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
				brightnessPanel = BrightnessRegulator.create(this, root);
				brightnessPanel.setListener(new MagazineViewListener(this));
			}
			if (!brightnessPanel.isPanelVisible()) {
				brightnessPanel.show();
			}
		} catch (Throwable e) {
			Logger.e(e);
		}
	}

	/** Zoom buttons for the current layer view; they hide after a while unused. */
	protected void showZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(this);
			zoomControls.setOnZoomInClickListener(new PreviousPageClickListener(this));
			zoomControls.setOnZoomOutClickListener(new NextPageClickListener(this));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2,
					android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
			addContentView(zoomControls, lp);
		}
		zoomControls.show();
		onScrollChanged();
	}

	/** In whole-page mode the zoom buttons change the text size of the page view. */
	protected void onContentReady() {
		showZoomControls();
	}

	/** Restarts the hide delay of the zoom controls after a zoom step. */
	void onScrollChanged() {
		hideHandler.removeCallbacks(hideZoomRunnable);
		hideHandler.postDelayed(hideZoomRunnable, ZOOM_HIDE_DELAY);
	}

	/** Deletes the bookmark of the current position if there is one; true if so. */
	boolean tryDeleteBookmark() {
		if (hasBookmarkAtPosition() && canDeleteBookmark()) {
			setBookmarkUnselected();
			return true;
		}
		return false;
	}

	void setBookmarkSelected() {
		View v = findViewById(R.id.txt_bookmark);
		if (v != null) {
			v.setSelected(true);
		}
	}

	void setBookmarkUnselected() {
		View v = findViewById(R.id.txt_bookmark);
		if (v != null) {
			v.setSelected(false);
		}
	}

	protected void showAddBookmarkView(String key, String title, long location, float percent, int page) {
		showAddBookmarkView(key, title, location, percent, page, null);
	}

	/** Bookmarks the position with the title as its summary, then calls back with 1 (or fails). */
	protected void showAddBookmarkView(String key, String title, long location, float percent, int page,
			ResultCallback<Integer> callback) {
		boolean added = addBookmark(key, title, location, percent, page);
		if (added) {
			setBookmarkSelected();
		}
		if (callback != null) {
			if (added) {
				callback.onResult(1);
			} else {
				callback.onFailed();
			}
		}
	}

	/** Stores a bookmark on a page: path key, page as section offset and chapter. */
	protected boolean addBookmark(String key, String summary, long location, float percent, int page) {
		try {
			BookmarkItem item = new BookmarkItem();
			item.setAbsolutePath(key);
			item.setBookName(summary);
			item.setExcerpt(summary);
			item.setLocation(location);
			item.setSectOffset(page);
			item.setChapterIndex(page);
			item.setPercent((int) (percent * 100));
			item.setTime(System.currentTimeMillis());
			return BookDataManager.getHistoryStore().addBookmark(item);
		} catch (Throwable e) {
			Logger.e(e);
			return false;
		}
	}

	/** Whether the book has a bookmark on the page. */
	protected boolean hasBookMark(String key, long location, int page) {
		return findBookmarkId(key, location, page) >= 0;
	}

	/** Deletes the bookmark on the page; true when one was deleted. */
	protected boolean delectBookMark(String key, int index, String title, long location, int page, int type) {
		long id = findBookmarkId(key, location, page);
		if (id < 0) {
			return false;
		}
		return BookDataManager.getHistoryStore().deleteBookmark(id) > 0;
	}

	private long findBookmarkId(String key, long location, int page) {
		Cursor cursor = null;
		try {
			BookHistoryStore store = BookDataManager.getHistoryStore();
			cursor = store.queryBookmarks(key, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// BOOKMARK_COLUMNS: 0 _id, 3 location, 4 sect_offset
				if (cursor.getLong(3) == location && cursor.getInt(4) == page) {
					return cursor.getLong(0);
				}
			}
		} catch (Throwable e) {
			Logger.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		hideHandler.removeCallbacks(hideZoomRunnable);
		if (brightnessPanel != null) {
			brightnessPanel.release();
		}
		super.onDestroy();
	}
}

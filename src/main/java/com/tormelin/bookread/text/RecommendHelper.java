package com.tormelin.bookread.text;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tormelin.common.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Layout and requests of the recommended books on the sign-in page: a grid that fills the screen
 * width with covers of about COVER_WIDTH_DP, ROWS rows high.
 */
public final class RecommendHelper {
	static final int ROWS = 2;
	static final int COVER_WIDTH_DP = 100;

	/** Rows, columns and cell sizes (pixels) of the book grid; one page holds rows × columns books. */
	public static class LayoutInfo {
		private final int rows;
		private final int columns;
		private final int itemWidth;
		private final int rowHeight;

		LayoutInfo(int rows, int columns, int itemWidth, int rowHeight) {
			this.rows = rows;
			this.columns = columns;
			this.itemWidth = itemWidth;
			this.rowHeight = rowHeight;
		}

		public int getRows() {
			return rows;
		}

		public int getColumns() {
			return columns;
		}

		public int getItemWidth() {
			return itemWidth;
		}

		public int getRowHeight() {
			return rowHeight;
		}

		public int getPageSize() {
			return rows * columns;
		}
	}

	private RecommendHelper() {
	}

	public static LayoutInfo getLayoutInfo(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int columns = Math.max(3, Math.round(width / (COVER_WIDTH_DP * metrics.density)));
		int itemWidth = width / columns;
		// a cover is 4:3 upright, with a line of title under it
		int rowHeight = itemWidth * 4 / 3 + (int) (24 * metrics.density);
		return new LayoutInfo(ROWS, columns, itemWidth, rowHeight);
	}

	/** The answers of one day are kept under one key, so the page shows the same books all day. */
	public static String getCacheKey() {
		return "sign_recommend_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Page (from 1) of pageSize recommended books. */
	public static RecommendRequestManager.Request buildRequest(int page, int pageSize, String cacheKey) {
		return new RecommendRequestManager.Request(RecommendUrlBuilder.buildRecommendUrl(page, pageSize), cacheKey);
	}

	/** Loads the cover of a book into the view; the default cover stays when there is none. */
	public static void loadCover(ImageView view, RecommendRequestManager manager, String coverUrl, String bookName,
			ImageOptions options) {
		if (manager != null && coverUrl != null && coverUrl.length() > 0) {
			manager.loadImage(view, coverUrl, coverUrl + '|' + bookName);
		}
	}
}

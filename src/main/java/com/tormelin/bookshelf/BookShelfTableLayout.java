/*
 * A TableLayout page of the shelf that keeps its row, column and item counts, a library-root flag
 * and the view used for drawing a dragged cover as plain state for its callers. refresh
 * invalidates each direct child row and then the table itself.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableLayout;

/**
 * 书架的一页：行为LinearLayout、每行若干书籍格子的表格
 */
public class BookShelfTableLayout extends TableLayout {

	/** 需要收起书籍编辑视图时的回调 */
	public interface OnEditViewHideListener {
		void hideEditViewIfVisible();
	}

	/** 书架页上下滚动的回调（由翻页控件在拖动与停止时调用） */
	public interface ScrollCallback extends changdu.android.support.v4.view.ViewPager.ShowTopListener {
	}

	/**
	 * The three counts are only stored; nothing here checks them against the actual children.
	 */
	private int rowCount;
	private int colCount;
	private int itemCount;
	/**
	 * A new page counts as the library root until setLibRoot(false).
	 */
	private boolean libRoot = true;
	private ImageView drawView;

	public BookShelfTableLayout(Context context) {
		super(context);
	}

	public BookShelfTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setLibRoot(boolean libRoot) {
		this.libRoot = libRoot;
	}

	public boolean isLibRoot() {
		return libRoot;
	}

	/**
	 * 编辑模式下拖动书籍时绘制被拖动封面的视图
	 */
	public void setDrawView(ImageView drawView) {
		this.drawView = drawView;
	}

	public ImageView getDrawView() {
		return drawView;
	}

	/**
	 * 重新绘制整页（下载进度等变化后）
	 */
	public void refresh() {
		// Only the direct children, the rows, are invalidated here, not the cells inside them.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
		invalidate();
	}
}

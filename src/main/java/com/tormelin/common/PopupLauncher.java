/*
 * Shows a popup list of recently read books and reopens the chosen one from its reading record.
 * show() reads the history cursor into at most five records and derives a display name for each.
 * It then builds a ListView inside a focusable PopupWindow. Picking a row dismisses the popup and
 * hands the record at the same position to FileBrowserHelper, so names and records must stay
 * index-aligned. dismiss() does nothing before show() has built a popup or after it has closed.
 */
package com.tormelin.common;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * “上次阅读”弹出框：列出最近阅读的书，点选后从阅读记录处继续阅读
 */
public class PopupLauncher {
	/** 列出的最近阅读的书的本数 */
	private static final int RECENT_COUNT = 5;

	private final Activity activity;
	private final View anchor;
	private PopupWindow popup;

	/**
	 * @param activity 所在页面
	 * @param anchor 弹出框对齐的View，为null时显示在窗口底部
	 */
	public PopupLauncher(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
	}

	public void show() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final ArrayList<BookmarkRecord> records = new ArrayList<BookmarkRecord>();
		Cursor cursor = null;
		try {
			cursor = BookDataManager.getHistoryStore().queryHistory();
			// 在线书籍每章一条记录，只列最近读的一章
			HashSet<String> books = new HashSet<String>();
			// The count check comes first, so the cursor stops advancing once five records are
			// collected.
			while (records.size() < RECENT_COUNT && cursor.moveToNext()) {
				BookmarkRecord record = BookHistoryStore.toRecord(cursor);
				// Records without a book id are always kept. A repeated id is skipped because
				// HashSet.add returns false, so each online book keeps only the first row the
				// cursor returns for it.
				if (TextUtils.isEmpty(record.getBookId()) || books.add(record.getBookId())) {
					records.add(record);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			// Runs even when the query or a conversion throws, and is reached with a null cursor
			// if queryHistory itself failed.
			BookDataManager.getHistoryStore().closeCursor(cursor);
		}
		if (records.isEmpty()) {
			ToastUtil.show(R.string.no_last_read);
			return;
		}

		ArrayList<String> names = new ArrayList<String>();
		for (BookmarkRecord record : records) {
			String name = record.getBookName();
			// 网络书籍的书名记在动作里："db_web_book_"+书名
			if (TextUtils.isEmpty(name) && record.getNdAction() != null && record.getNdAction().startsWith("db_web_book_")) {
				// 12 is the length of "db_web_book_", so the remainder of the action is the book
				// name.
				name = record.getNdAction().substring(12);
			}
			if (TextUtils.isEmpty(name) && record.getAbsolutePath() != null) {
				// Falls back to the file name, e.g. /sdcard/books/a.txt gives a.txt. The name may
				// still be null and is added anyway, so rows stay aligned with records.
				name = new File(record.getAbsolutePath()).getName();
			}
			names.add(name);
		}

		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		list.setBackgroundColor(0xFFFFFFFF);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				FileBrowserHelper.create(activity).openHistoryItem(records.get(position));
			}
		});

		popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here transparent, is what lets setOutsideTouchable close the
		// popup on touches outside it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		// 页面组中的子页面没有自己的窗口，弹出框挂在页面组的窗口上
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		// Any exception while showing is logged rather than propagated, and the popup then does
		// not appear.
		try {
			if (anchor != null) {
				popup.showAsDropDown(anchor);
			} else {
				popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}

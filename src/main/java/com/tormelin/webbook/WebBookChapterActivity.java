/*
 * Shows the stored chapters of one web book as a paged list of 100 rows per page, with the row
 * before the requested chapter selected. onCreate reads the book fields from the intent, starts
 * ChapterLoaderThread and registers for chapter-saved events. buildChapterPages turns the rows
 * from BookDataManager into ChapterItem pages and works out the starting page and row, and
 * refreshUi puts that page into the list. The page buttons and goToPage then swap the adapter's
 * data between pages, and openTextViewer starts TextViewerActivity and finishes with result 100.
 */
package com.tormelin.webbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.data.ZoneDataHelper;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterListAdapter;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class WebBookChapterActivity extends ContentActivity implements WebBookDownloadManager.ChapterListener {
	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.ro_chapter;
	}

	/**
	 * Message what codes for handler; onChapterSaved sends MSG_CHAPTER_READY.
	 */
	static int MSG_LIST_READY = 1;
	static int MSG_CHAPTER_READY = 2;

	TextView rightView;

	String siteId;
	String bookId;

	ChapterItem[] chapters;

	/** 分页显示章节列表 page1- index0 **/
	ArrayList<ChapterItem[]> chapterPages = new ArrayList<ChapterItem[]>();

	/**
	 * One-based page number; its items are chapterPages.get(currentPage - 1).
	 */
	int currentPage = 1;

	/**
	 * Stays null while no pages exist, and refreshUi then hands null to the adapter.
	 */
	ChapterItem[] currentPageItems = null;

	ChapterListAdapter chapterAdapter = new ChapterListAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rightView = (TextView) findViewById(R.id.right_view2);
		
		initBook();
		titleView.setText(bookName);

		initData();
		WebBookDownloadManager.INSTANCE.addChapterListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();

		showWaiting(false, 0);
		
		new ChapterLoaderThread(this).start();
	}

	private Book book = null;

	private void initBook() {
		// Runs once per instance, so the intent extras are read only while book is still unset.
		if (book == null) {
			Intent intent = getIntent();
			bookId = intent.getStringExtra("bookid");
			bookName = intent.getStringExtra("bookname");
			siteId = intent.getStringExtra("siteid");
			initialChapterIndex = intent.getIntExtra("chapterIndex", 0);

			book = new Book();
			book.setBookId(bookId);
			book.setBookName(bookName);
			book.setSiteId(siteId);
			book.setChapterIndex(initialChapterIndex);
		}
	}

	private void exitActivity() {
		// When opened from WebViewBookActivity, which passes from=TextViewer, the caller gets
		// RESULT_CANCELED and stays open; other callers just see this activity finish.
		if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
			setResult(RESULT_CANCELED);
			this.finish();
		} else {
			this.finish();
		}
	}

	/** 需要定位的章节号 **/
	private int initialChapterIndex;

	private int pageCount = 1;

	private int listSelection = 0;

	/**
	 * -1 until buildChapterPages picks the page to highlight; focusIndex is the row on that page.
	 */
	private int focusPage = -1;

	int focusIndex = -1;

	Handler handler = new ChapterUpdateHandler(this);

	@Override
	protected boolean onBackKey() {
		exitActivity();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	final void refreshUi() {
		// With no chapters the page list is empty, currentPageItems stays null and pageCount is 1,
		// which hides the page bar.
		if (chapterPages.size() > 0) {
			currentPageItems = chapterPages.get(currentPage - 1);
		}

		chapterAdapter.setData(currentPageItems, focusIndex);
		setEmptyState(0);

		if (pageCount > 1) {
			pageBar.setVisibility(View.VISIBLE);
		} else {
			pageBar.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(chapterAdapter);

		// listSelection is the row chosen by buildChapterPages.
		listView.setSelection(listSelection);
		listView.requestFocus();

		showPageInfo(currentPage, pageCount);
		setViewState(0);
		hideWaiting();
	}

	@Override
	protected void onPrevPage(View v) {
		super.onPrevPage(v);

		// Wraps around: going back from page 1 lands on the last page, e.g. page 3 of 3.
		if (currentPage <= 1) {
			currentPage = pageCount;
			currentPageItems = chapterPages.get(currentPage - 1);
		} else {
			currentPage--;
			currentPageItems = chapterPages.get(currentPage - 1);
		}

		showPageInfo(currentPage, pageCount);

		int selectedIndex = -1;
		// The highlight appears only on the page holding the located chapter; every other page
		// passes -1.
		if (currentPage == focusPage) {
			selectedIndex = focusIndex;
		}

		chapterAdapter.setData(currentPageItems, selectedIndex);
		listView.setSelection(0);
		chapterAdapter.notifyDataSetChanged();
		listView.requestFocus();
		listView.invalidate();
	}

	@Override
	protected void onNextPage(View v) {
		super.onNextPage(v);

		// Going forward from the last page wraps to page 1.
		if (currentPage >= pageCount) {
			currentPage = 1;
			currentPageItems = chapterPages.get(currentPage - 1);
		} else {
			currentPage++;
			currentPageItems = chapterPages.get(currentPage - 1);
		}

		showPageInfo(currentPage, pageCount);

		int selectedIndex = -1;
		if (currentPage == focusPage) {
			selectedIndex = focusIndex;
		}

		chapterAdapter.setData(currentPageItems, selectedIndex);
		chapterAdapter.notifyDataSetChanged();
		listView.setSelection(0);
		listView.requestFocus();
		listView.invalidate();
	}

	@Override
	protected void onJumpToPage(String input) {
		super.onJumpToPage(input);

		// An empty entry is ignored; anything else is parsed as a page number and clamped by
		// goToPage.
		if (!input.equals("")) {
			goToPage(Integer.parseInt(input));
		}
	}

	public void goToPage(int index) {
		// Out-of-range pages are clamped, e.g. 0 becomes 1 and 7 becomes 3 when pageCount is 3.
		if (index <= 0) {
			index = 1; // 第1页
		} else if (index > pageCount) {
			index = pageCount; // 最后一页
		}

		currentPage = index;
		currentPageItems = chapterPages.get(currentPage - 1);

		showPageInfo(currentPage, pageCount);

		int selectedIndex = -1;
		if (currentPage == focusPage) {
			selectedIndex = focusIndex;
		}

		chapterAdapter.setData(currentPageItems, selectedIndex);
		chapterAdapter.notifyDataSetChanged();
		listView.setSelection(0);
		listView.requestFocus();
	}

	@Override
	protected void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onContentItemClick(parent, view, position, id);

		// 标记选中的章节
		chapterAdapter.select(position);

		chapterAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onContentItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		super.onContentItemLongClick(parent, view, position, id);
	}

	@Override
	protected void onListScrollStateChanged(AbsListView view, int scrollState) {
		super.onListScrollStateChanged(view, scrollState);
	}
	
	@Override
	protected void onContentReady() {
		super.onContentReady();
	}

	@Override
	protected void onPositionChanged(int currentPage) {
		super.onPositionChanged(currentPage);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);

	@Override
	protected void onClose() {
		super.onClose();

		if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
			setResult(RESULT_CANCELED);
			this.finish();
		} else {
			this.finish();
		}
	}

	@Override
	protected Bundle createNoteBundle() {
		Bundle args = new Bundle();
		// Always type 1, filled from the caller's filepath, markBookId, key_primeval_url,
		// chapterIndex and chapterName extras; a missing chapterIndex becomes -1.
		args.putInt("type", 1);
		args.putString("bookName", getIntent().getStringExtra("filepath"));
		args.putString("bookID", getIntent().getStringExtra("markBookId"));
		args.putString("url", getIntent().getStringExtra("key_primeval_url"));
		args.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		args.putString("chapterName", getIntent().getStringExtra("chapterName"));
		
		return args;
	}

	@Override
	protected Bundle createNoteGatherBundle() {
		Bundle args = new Bundle();
		Intent intent = getIntent();
		String bookName = intent.getStringExtra("filepath");
		String bookId = intent.getStringExtra("markBookId");
		String url = intent.getStringExtra("key_primeval_url");
		int chapterIndex = intent.getIntExtra("chapterIndex", -1);
		String chapterName = intent.getStringExtra("chapterName");
		
		// Type 0 with the booknoteids extra is used only when both filepath and url are empty;
		// otherwise the same type 1 fields as createNoteBundle are sent.
		if (TextUtils.isEmpty(bookName) && TextUtils.isEmpty(url)) {
			args.putInt("type", 0);
			args.putString("bookName", getIntent().getStringExtra("booknoteids"));
		} else {
			args.putInt("type", 1);
			args.putString("bookName", bookName);
			args.putString("bookID", bookId);
			args.putString("url", url);
			args.putInt("chapterIndex", chapterIndex);
			args.putString("chapterName", chapterName);
		}
		return args;
	}

	@Override
	public void onSkinChanged(boolean isChangeActivity) {
		super.onSkinChanged(isChangeActivity);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the download manager stops calling onChapterSaved
		// on this instance.
		WebBookDownloadManager.INSTANCE.removeChapterListener(this);
		
		super.onDestroy();
		ZoneDataHelper.setCallback(null);
	}

	final void buildChapterPages() {
		List<DbWebChapter> records = BookDataManager.getInstance().getWebChapters(bookId, siteId);
		int count = records.size();
		chapters = new ChapterItem[count];
		
		for (int iii = 0; iii < count; iii++) {
			DbWebChapter c = records.get(iii);
			chapters[iii] = new ChapterItem();
			// The chapter index is set to the record's position in the list, so here it equals the
			// array index.
			chapters[iii].setChapterIndex(iii + 0);
			chapters[iii].setBookId(bookId);
			chapters[iii].setChapterName(c.webChp.getName());
			chapters[iii].setStatus(0);
			chapters[iii].setType(0);
			chapters[iii].setChapterId(c.webChp.getId() + "");
			if (!TextUtils.isEmpty(c.filePath)) {
				chapters[iii].setFilePath(c.filePath);
			}
		}

		int total = chapters.length;
		int capcity = 100 * 1; // 一页100个章节
		boolean indexed = false; // 序号未找到
		// Splits chapters into pages of capcity items, e.g. 250 chapters give pages of 100, 100
		// and 50. The first branch builds full pages that are not last; the else branch builds the
		// last page, which can also be full, as with 200 chapters giving two pages of 100.
		for (int start = 0; start < total; start += capcity) {
			ChapterItem[] items = null;
			if ((start + capcity) < total) {
				items = new ChapterItem[capcity];
				int i = 0;
				// 注意：用原chapter的index属性来比较！，而不是数组的index！
				for (int idx = start; idx < start + capcity; idx++) {
					if (!indexed && (chapters[idx].getChapterIndex() == initialChapterIndex)) {
						currentPage = start / 100 + 1;
						listSelection = idx - start;
						// The selected row is the one before the target: target 150 gives page 2
						// row 49; target 100 is the first row of page 2, so it moves to page 1 row
						// 99; target 0 stays on page 1 row 0.
						if (listSelection == 0 && currentPage != 1) {
							currentPage--;
							listSelection = 99; // 上一页的最后一个index
						} else if (idx == 0) { // 第零章特殊处理
							listSelection = 0;
						} else {
							listSelection--; // 前一个
						}

						focusPage = currentPage;
						focusIndex = listSelection;
						indexed = true;
					}
					items[i++] = chapters[idx];
				}
			} else {
				items = new ChapterItem[total - start];
				int i = 0;
				for (int idx = start; idx < total; idx++) {
					if (!indexed && chapters[idx].getChapterIndex() == initialChapterIndex) {
						currentPage = start / 100 + 1;
						listSelection = idx - start;
						if (listSelection == 0 && currentPage != 1) {
							currentPage--;
							listSelection = 99;
						} else if (idx == 0) { // 第零章特殊处理
							listSelection = 0;
						} else {
							listSelection--;
						}
						focusPage = currentPage;
						focusIndex = listSelection;
						indexed = true;
					}
					items[i++] = chapters[idx];
				}

				// If no chapter matched, the last row of the last page is chosen, e.g. page 3 row
				// 49 for 250 chapters. With zero chapters this branch never runs, so focusPage
				// stays -1.
				if (!indexed) { // 未找到时定位到最后一页的最后一个
					currentPage = start / 100 + 1;
					listSelection = (total - start) - 1;
					focusPage = currentPage;
					focusIndex = listSelection;
				}
			}
			if (items != null && items.length > 0) {
				chapterPages.add(items);
			}
		}

		pageCount = chapterPages.size();
		// pageCount is never 0, even when no chapters are stored.
		if (pageCount == 0) {
			pageCount = 1;
		}
	}

	@Override
	public void onChapterSaved(DbWebChapter chapter) {
		// Hands the chapter to handler as MSG_CHAPTER_READY instead of touching views here, so it
		// is processed on the handler's thread.
		if (handler != null) {
			Message msg = new Message();
			msg.what = MSG_CHAPTER_READY;
			msg.obj = chapter;
			handler.sendMessage(msg);
		}
	}

	void openTextViewer(DbWebChapter chapter) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("chapterName", chapter.webChp.getName());
		bundle.putString("absolutePath", chapter.filePath);

		// web_chapter_index carries the chapter's seri_number, not its position in the list.
		bundle.putInt("web_chapter_index", chapter.webChp.getSeri_number());
		bundle.putString("web_book_name", bookName);
		bundle.putString("web_book_id", bookId);
		bundle.putString("web_book_siteid", siteId);

		intent.putExtras(bundle);

		startActivity(intent);
		// Result 100 is set before finish so that WebViewBookActivity, waiting on request 1238,
		// closes as well.
		setResult(100);
		finish();
	}
	
	private String bookName;
}

/*
 * Shows the chapter list of a UMD book and opens the chosen chapter in a reader. On creation it
 * parses the file named in the intent into an UmdBook and copies the chapter offsets and chapter
 * list into static fields, which the static lookups findChapterIndex, getAdjacentOffset and
 * getChapterName read, so those answer for the book most recently loaded. When opened from the
 * file browser it goes straight to the text or comic reader; otherwise a ChapterLoadThread is
 * started. The list shows 100 chapters per page, with currentPage counting from 1.
 */
package com.tormelin.bookread.umd;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.IconifiedListAdapter;
import com.tormelin.browser.iconifiedText.ListItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.parser.umd.UmdBook;
import com.tormelin.changdulib.parser.umd.UmdChapterList;
import com.tormelin.changdulib.parser.umd.UmdFile;
import com.tormelin.changdulib.parser.umd.UmdParser;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UMDContents extends ContentActivity {

	public final static int TYPE_TEXT = 1;
	public final static int TYPE_COMIC = 2;

	public static int RESULT_CLOSE = 3;
	/**
	 * Result from the reader whose data carries totalOffset and offset, used to select a chapter
	 * in this list.
	 */
	public static final int RESULT_JUMP = 1000;
	private static final int REQUEST_READ = 1001;

	private final String coverPath = "/covers/";
	private int fileType = 0;

	private UmdBook book = new UmdBook();
	private String filePath = null;
	/**
	 * Static so the static lookup methods can reach them; loading another book replaces them for
	 * every caller.
	 */
	private static int[] chapterOffsets;
	private static UmdChapterList chapterList;
	private boolean noChapters = false;
	private int selectedIndex = -1;
	private boolean launchedExternal;
	boolean formatError = false;
	private View emptyView = null;
	private boolean returnResult = false;
	private String bookTitle = null;
	private String fromSource = null;
	private boolean pendingLoad = false;
	private IconifiedListAdapter chapterAdapter = null;
	private int chapterCount = 0;
	/**
	 * 1-based page of the chapter list being shown.
	 */
	private int currentPage = 1;
	/**
	 * Row within the page to highlight; it is applied only while currentPage equals targetPage.
	 */
	private int selectedItem = -1;
	private int targetPage = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ListScrollBar);
		loadBook();
		titleView.setText(bookTitle);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Acts only when started from the file browser. A text file opens TextViewerActivity at the
	 * saved bookmark (location, section and actual offsets, all 0 without one) and returns true. A
	 * comic file opens ComicActivity and finishes this activity but returns false.
	 */
	private boolean launchExternalReader() {
		boolean launched = false;

		if (fromSource != null && fromSource.equals("FileBrowser")) {
			if (fileType == UMDContents.TYPE_TEXT) /* 文本文件 */{
				long location = 0;
				int sectOffset = 0;
				int actualOffset = 0;
				BookmarkRecord record = BookDataManager.getInstance().findBookmark(
						filePath);
				if (record != null) {
					location = record.getLocation();
					sectOffset = record.getSectOffset();
					actualOffset = record.getActualOffset();
				}
				Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtra("from", "FileBrowser");
				intent.putExtra("absolutePath", filePath);
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
				intent.putExtra("actualOffset", actualOffset);
				startActivityForResult(intent, REQUEST_READ);
				launched = true;
			}

			else if (fileType == UMDContents.TYPE_COMIC) {

				Intent comicIntent = new Intent();
				comicIntent = new Intent(this.getBaseContext(),
						ComicActivity.class);
				Uri comicUri = Uri.fromFile(new File(filePath));
				comicIntent.setData(comicUri);
				startActivity(comicIntent);
				this.finish();
			}
		}
		return launched;
	}

	/* 根据当前偏移返回上一章或下一章 */
	/**
	 * @param totalOffset
	 * @param direction
	 *            1为上一章，2为下一章
	 */
	public static int getAdjacentOffset(long totalOffset, int direction) {
		// -1 means there is no adjacent chapter: before the first, past the last, or an offset not
		// found.
		int adjacentOffset = -1;

		// direction is also passed as the lookup unit, shifting the offset first. With offsets {0,
		// 500, 1200} and totalOffset 500: direction 1 looks up 501, finds index 1 and returns 0;
		// direction 2 looks up 502, finds index 1 and returns 1200.
		int currentChapterIndex = findChapterIndex(totalOffset, direction);
		if (currentChapterIndex == -1) {
			return -1;
		}

		switch (direction) {
		case 1:
			if (currentChapterIndex > 0) {
				currentChapterIndex -= 1;
				adjacentOffset = chapterOffsets[currentChapterIndex];
			}
			break;
		case 2:
			// On the last chapter the index steps past the end, so -1 stays.
			if (currentChapterIndex < chapterOffsets.length) {
				currentChapterIndex += 1;

				if (currentChapterIndex < chapterOffsets.length) // 不是最后一章
				{
					adjacentOffset = chapterOffsets[currentChapterIndex];
				}
			}
			break;
		default:
			break;
		}
		return adjacentOffset;
	}

	/**
	 * Looks up with unit 0 and returns the chapter title, or an empty string when the offset is
	 * not found, the index lies beyond the list, or the lookup throws.
	 */
	public static String getChapterName(long totalOffset) {
		int index = findChapterIndex(totalOffset, 0);
		if (index != -1) {
			try {
				if (index < chapterList.size()) {
					return chapterList.get(index).getTitle();
				}
			} catch (Exception e) {
				Logger.error(e);
				return "";
			}
		}
		return "";
	}

	private void loadBook() {

		// Needs the "absolutePath" extra. If verify() or parsing throws, the book is marked as
		// badly formed (formatError) and the chapter list is not shown. bookTitle is the file name without extension,
		// so /books/a.umd gives a.
		Bundle bundle = this.getIntent().getExtras();
		filePath = new String(bundle.getString("absolutePath"));
		fromSource = bundle.getString("from");
		try {
			new UmdFile(filePath).verify();
			int pathOffset = filePath.lastIndexOf("/");
			bookTitle = filePath.substring(pathOffset + 1,
					filePath.lastIndexOf("."));
			fileType = UmdParser.parse(filePath, book);
			// If parsing throws, these static fields keep whatever the previously loaded book set.
			chapterOffsets = book.chapterOffsets;
			chapterList = book.getChapters();
		} catch (Exception e) {
			Logger.error(e);
			formatError = true;
		}
	}

	/**
	 * Clamps page to the range 1 to the page count and reloads the list only when the page
	 * changes. With 250 chapters a request for 7 becomes 3; with 200 chapters 5 becomes 2.
	 */
	public void setPage(int page) {
		if (page <= 0)
			page = 1;
		if (page >= book.getChapters().size() / 100 + 1) {
			if (book.getChapters().size() % 100 == 0)
				page = book.getChapters().size() / 100;
			else
				page = book.getChapters().size() / 100 + 1;
		}
		if (page == currentPage)
			return;
		currentPage = page;
		updatePageIndicator(currentPage);

		refreshChapterList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean blnUpdate) {
		super.onSkinChanged(blnUpdate);
	}

	/**
	 * index is 0-based: chapter 234 gives page 3 and row 34, which is selected and focused. The
	 * page bar shows only with more than 100 chapters.
	 */
	final void jumpToChapter(int index) {
		targetPage = index / 100 + 1;
		currentPage = targetPage;
		selectedItem = index % 100;
		updatePageIndicator(currentPage);
		refreshChapterList();
		if (currentPage == targetPage) {
			listView.setSelection(selectedItem);
			listView.requestFocus();
		}
		updateHeader(0);
		updateFooter(0);
		if (book.getChapterCount() > 100) {
			pageBar.setVisibility(View.VISIBLE);
		} else {
			pageBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The page count is the chapter count divided by 100, rounded up: 250 chapters give 3 and 200
	 * give 2. pageLabel is written here only when the count divides evenly.
	 */
	private void updatePageIndicator(int pageIndex) {
		if (book.getChapters().size() % 100 == 0) {
			showPageInfo(pageIndex, book.getChapters().size() / 100);
			pageLabel.setText(new StringBuilder(String.valueOf(pageIndex)).append("/")
					.append(book.getChapters().size() / 100).toString());
		} else {
			showPageInfo(pageIndex, book.getChapters().size() / 100 + 1);
		}
	}

	/**
	 * Builds a new adapter with up to 100 titles starting at (currentPage - 1) * 100; page 3 of
	 * 250 chapters lists chapters 200 to 249. An empty chapter list gives one placeholder row and
	 * sets noChapters, so a click opens the book at location 0.
	 */
	private void refreshChapterList() {
		chapterCount = chapterList.size();
		List<ListItem> items = new ArrayList<ListItem>();
		int offset = (currentPage - 1) * 100;
		if (!chapterList.isEmpty()) {
			for (int i = 0; i < 100; i++, offset += 1) {
				if (offset + 1 > chapterCount) {
					break;
				}
				items.add(new ListItem(chapterList.get(offset).getTitle(), null));
			}
		} else {
			noChapters = true;
			items.add(new ListItem(getString(R.string.no_chapter), null));
		}

		chapterAdapter = new IconifiedListAdapter(this);
		chapterAdapter.setItems(items);
		listView.setAdapter(chapterAdapter);
		if (currentPage == targetPage) {
			chapterAdapter.setSelectedIndex(selectedItem);
		}
	}

	/**
	 * Expects chapterOffsets in ascending order and finds the first offset at or above totalOffset
	 * + unit. An exact match returns that chapter; otherwise it returns the chapter before, or 0
	 * at the first entry. Anything past the last offset returns the last index. With {0, 500,
	 * 1200}: 500 gives 1, 700 gives 1 and 1500 gives 2.
	 */
	static int findChapterIndex(long totalOffset, int unit) {
		int i, length;

		length = chapterOffsets.length - 1;
		long tempOffset = totalOffset + unit;
		for (i = 0; i < chapterOffsets.length; i++) {
			if (tempOffset <= chapterOffsets[i]) {
				if (tempOffset == chapterOffsets[i] || i == 0)
					return i;
				else
					return i - 1;
			}

			if (i == length && tempOffset >= chapterOffsets[length]) {
				return length;
			}
		}
		if (unit == 1 && tempOffset >= chapterOffsets[length])
			return length;
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On RESULT_JUMP the reader's offset becomes the lookup unit that shifts totalOffset; any
		// other result closes this list as well.
		if (requestCode == REQUEST_READ) {
			if (resultCode == RESULT_JUMP) {
				long totalOffset = data.getLongExtra("totalOffset", 0);
				int offset = data.getIntExtra("offset", 0);

				int index = findChapterIndex(totalOffset, offset);
				jumpToChapter(index);
			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initData() {
		super.initData();
		launchedExternal = launchExternalReader();
		if (!launchedExternal) {
			// When no external reader was opened, the chapter list is loaded off the UI thread.
			Thread t = new ChapterLoadThread(this);
			t.start();
		}
		
	}

	@Override
	protected boolean hasContent() {
		return super.hasContent();
	}

	@Override
	protected void onClose() {
		super.onClose();
		finish();
	}

	@Override
	protected void onPrevPage(View arg0) {
		super.onPrevPage(arg0);
		// Going back from page 1 wraps to the last page.
		if (currentPage > 1) {
			currentPage--;
			updatePageIndicator(currentPage);
			refreshChapterList();
		} else {
			// Rounded-up page count, at least 1: 250 chapters give 3, and an empty list gives 1.
			currentPage = Math.max(1, (book.getChapters().size() + 99) / 100);
			updatePageIndicator(currentPage);
			refreshChapterList();
		}
	}

	@Override
	protected void onNextPage(View arg0) {
		super.onNextPage(arg0);
		// Later chapters exist while currentPage * 100 is below the chapter count: page 2 of 250
		// moves to 3, because 200 < 250; page 3 wraps to 1.
		if (currentPage * 100 < book.getChapters().size()) {
			currentPage++;
			updatePageIndicator(currentPage);
			refreshChapterList();
		} else {
			currentPage = 1;
			updatePageIndicator(currentPage);
			refreshChapterList();
		}
	}

	@Override
	protected void onJumpToPage(String pEdit) {
		super.onJumpToPage(pEdit);
		// Input that is not a number targets chapters/100 + 1, which the clamp below then brings
		// within the page count.
		if (pEdit.equals("")) {
			return;
		}
		int page;
		int prepage = currentPage;
		try {
			page = Integer.parseInt(pEdit);
		} catch (NumberFormatException e) {
			page = book.getChapters().size() / 100 + 1;
			Logger.warn(e);
		}
		if (page <= 0)
			page = 1;
		else if (page >= book.getChapters().size() / 100 + 1) {
			if (book.getChapters().size() % 100 == 0)
				page = book.getChapters().size() / 100;
			else
				page = book.getChapters().size() / 100 + 1;
		}
		setPage(page);
	}

	@Override
	protected void onContentItemClick(AdapterView<?> parent, View v, int position, long id) {
		super.onContentItemClick(parent, v, position, id);
		chapterAdapter.setSelectedIndex(position);
		chapterAdapter.notifyDataSetChanged();
		// For text, any reader found on the activity stack is finished and a new one starts at the
		// chapter's location with sectOffset 0; the list finishes after either branch.
		if (fileType == UMDContents.TYPE_TEXT) {
			if (returnResult) {
				setResult(RESULT_CLOSE);

			} else {
				BaseActivity activity = ActivityStack.getInstance()
						.find(new ReaderActivityMatcher(this));
				if (activity != null) {
					activity.finish();
				}
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				if (!noChapters) {
					// Chapter index is (currentPage - 1) * 100 + position: row 5 on page 2 is
					// chapter 105.
					bundle.putLong("location", book
							.getChapterLocation((currentPage - 1) * 100 + position));
				} else {
					bundle.putLong("location", 0);
				}
				bundle.putInt("sectOffset", 0);
				bundle.putString("absolutePath", filePath);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_READ);
			}
			finish();
		}
		// Comics open ComicActivity for a result, and this list stays open.
		if (fileType == UMDContents.TYPE_COMIC) {

			Intent comicIntent = new Intent();
			comicIntent = new Intent(this.getBaseContext(), ComicActivity.class);
			Uri comicUri = Uri.fromFile(new File(filePath));
			comicIntent.setData(comicUri);
			startActivityForResult(comicIntent, REQUEST_READ);
		}
	}

	@Override
	protected void onContentItemLongClick(AdapterView<?> parent, View v, int postion, long id) {
		super.onContentItemLongClick(parent, v, postion, id);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
	}

	/**
	 * Always builds a type 1 bundle from the intent extras; a missing string extra gives null and
	 * a missing chapterIndex gives -1.
	 */
	@Override
	protected Bundle createNoteBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName", getIntent().getStringExtra("filepath"));
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return bundle;
	}

	/**
	 * With a non-empty filepath extra the bundle matches createNoteBundle; otherwise it is type 0
	 * and bookName carries the booknoteids extra.
	 */
	@Override
	protected Bundle createNoteGatherBundle() {
		Bundle bundle = new Bundle();
		String filepath = getIntent().getStringExtra("filepath");
		String bookId = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		if (!TextUtils.isEmpty(filepath)) {
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID", bookId);
			bundle.putString("url", url);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName", chapterName);
		} else {
			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent()
					.getStringExtra("booknoteids"));
		}

		return bundle;
	}

	Handler uiHandler = new ContentsHandler(this);
}

/*
 * Lists the readable entries of one archive in pages of 100 and opens the chosen entry in a
 * viewer. At creation the archive named by the intent is opened, its entries with a known image,
 * text or HTML ending become sorted list items, and two lists parallel to those items are built
 * for the viewers. The saved bookmark then picks the highlighted entry and starting page. A tap,
 * back key, close or viewer result sets currentIndex and starts a worker thread. That thread fills
 * currentChapterName and currentFilePath, and CompressFileHandler reads both to launch the viewer.
 */
package com.tormelin.browser.compressfile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.bookread.picture.ViewImage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.util.ClickGuard;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.browser.iconifiedText.SelectableTextAdapter;
import com.tormelin.browser.sort.FileNameComparator;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CompressFileActivity extends ContentActivity {
	public static final int REQUEST_NEXT_CHAPTER = 1000;
	public static final int REQUEST_PREV_CHAPTER = 1001;
	public static final int REQUEST_VIEW_IMAGE = 1002;
	public static final int REQUEST_VIEW_TEXT = 1003;
	public static final int REQUEST_VIEW_HTML = 1004;

	/**
	 * Null when the intent names no archive, so loadArchiveEntries leaves chapterItems empty.
	 */
	CompressFile archive = null;
	String archivePath = null;
	String currentFilePath = null;
	String currentChapterName;
	/**
	 * Position in the sorted chapterItems, not in the archive. It stays -1 until a bookmark or tap
	 * selects an entry, and the back and close handlers test for that.
	 */
	int currentIndex = -1;
	ArrayList<FileItem> chapterItems = new ArrayList<FileItem>();
	/**
	 * Sorted names of readable entries, handed to viewers as "fileList". It is null when the
	 * archive could not be listed.
	 */
	public ArrayList<String> archiveFileList = null;
	/**
	 * filePathList holds each item's title and entryIdList its archive position as a decimal
	 * string. Both follow chapterItems' sorted order, so slot i describes chapterItems.get(i).
	 */
	public ArrayList<String> filePathList = new ArrayList<String>();
	public ArrayList<String> entryIdList = new ArrayList<String>();

	private SelectableTextAdapter pageAdapter = null;

	/**
	 * One-based page number; pageCount is how many pages of 100 items exist.
	 */
	private int currentPage = 1;
	private int pageCount = 0;
	/**
	 * The handler is built while the activity is constructed, on the main thread, so it is bound
	 * to that thread's looper. The worker threads post to it so the viewer is started from there.
	 */
	Handler handler = new CompressFileHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAll();
		initViews();
	}

	/**
	 * The order is required: readIntent sets archive, loadArchiveEntries needs it to fill
	 * chapterItems, and buildEntryIds reads chapterItems.
	 */
	private void initAll() {
		readIntent();
		loadArchiveEntries();
		buildEntryIds();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean nightMode) {
		super.onSkinChanged(nightMode);
	}

	private void restorePosition() {
		BookHistoryStore historyStore = BookDataManager.getInstance();
		BookmarkRecord bookmark = null;
		try {
			bookmark = historyStore.findBookmark(archivePath);
			if (bookmark != null) {
				if (archiveFileList != null) {
					// type 2 archives: match the bookmark by entry index
					if (archive.getType() == CompressFile.TYPE_INDEXED) {
						int index = bookmark.getChapterIndex();
						int len = chapterItems.size();
						for (int i = 0; i < len; i++) {
							if (chapterItems.get(i).getIndex() == index) {
								currentIndex = i;
								break;
							}
						}
					} else {
						String chapter = bookmark.getChapterName();

						int len = chapterItems.size();
						for (int i = 0; i < len; i++) {
							if (chapterItems.get(i).getTitle().equals(chapter)) {
								currentIndex = i;
								break;
							}
						}

					}
				}
			}
			// Integer division truncates toward zero, so -1 gives page 1 and index 250 gives page
			// 3.
			currentPage = currentIndex / 100 + 1;
			updatePageIndicator(currentPage);
			showPageItems(true);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	public void setPage(int page) {
		// Clamps to 1..pageCount and redraws only when the page actually changes.
		if (page <= 0)
			page = 1;
		else if (page >= pageCount) {
			page = pageCount;
		}
		if (page != currentPage) {
			currentPage = page;
			updatePageIndicator(currentPage);
			showPageItems(false);
		}
	}

	private void readIntent() {
		archivePath = getIntent().getStringExtra("compressfilepath");
		// Copies the archive path under "filepath", which createNoteBundle and
		// createNoteGatherBundle read back.
		getIntent().putExtra("filepath", archivePath);

		if (archivePath != null) {
			titleView.setText(new File(archivePath).getName());
			archive = ArchiveOpener.open(archivePath);
		}
	}

	/**
	 * Runs once, after sorting, so the parallel lists match the displayed order.
	 */
	private void buildEntryIds() {
		for (int i = 0; i < chapterItems.size(); i++) {
			String currentfilename = chapterItems.get(i).getTitle();
			filePathList.add(currentfilename);
			int id = chapterItems.get(i).getIndex();
			entryIdList.add(Integer.toString(id));
		}
	}

	private void loadArchiveEntries() {

		if (archive == null)
			return;

		archiveFileList = archive.getReadableFiles();
		ArrayList<String> allFile = archive.getAllFiles();
		if (archiveFileList == null || allFile == null)
			return;

		// Only archiveFileList is sorted here; the icon loop below reads the unsorted allFile, so
		// i is the entry's raw archive position.
		Collections.sort(archiveFileList, new FileNameComparator(this));

		for (int i = 0; i < allFile.size(); i++) {
			String fpath = allFile.get(i);
			Drawable drawable = null;
			if (ClickGuard.isFileType(fpath, R.array.fileEndingPNG))
				drawable = getResources().getDrawable(R.drawable.png);
			else if (ClickGuard.isFileType(fpath, R.array.fileEndingGIF))
				drawable = getResources().getDrawable(R.drawable.gif);
			else if (ClickGuard.isFileType(fpath, R.array.fileEndingJPG))
				drawable = getResources().getDrawable(R.drawable.jpg);
			else if (ClickGuard.isFileType(fpath, R.array.fileEndingBMP))
				drawable = getResources().getDrawable(R.drawable.bmp);
			else if (ClickGuard.isFileType(fpath, R.array.fileEndingText))
				drawable = getResources().getDrawable(R.drawable.text);
			else if (ClickGuard.isFileType(fpath, R.array.fileEndingHTML))
				drawable = getResources().getDrawable(R.drawable.html);
			
			// Entries without a matching ending get no icon and are left out of the list.
			if(drawable != null){
				FileItem item = new FileItem(drawable, fpath, fpath);
				// The raw position is stored before sorting, so each item still knows where it
				// sits in getAllFiles after the sort below.
				item.setIndex(i);
				chapterItems.add(item);
			}
			
		}
		
		Collections.sort(chapterItems, new FileNameComparator(this));

		// For example, 250 items give 249/100+1 = 3 pages, and 0 items give -1/100+1 = 1 page.
		pageCount = (chapterItems.size() - 1) / 100 + 1;
		currentPage = currentIndex / 100 + 1;
	}

	private void showPageItems(boolean scrollPosition) {
		// A fresh adapter is built for each page. Page 3 of 250 items shows indexes 200 through
		// 249.
		pageAdapter = new SelectableTextAdapter(this);

		int i = 0;
		ArrayList<FileItem> items = new ArrayList<FileItem>();

		for (i = (currentPage - 1) * 100; i < chapterItems.size(); i++) {
			items.add(chapterItems.get(i));
			// Stops after the 100th item of the page; the loop bound stops a short last page.
			if (i >= (currentPage - 1) * 100 + 100 - 1)
				break;
		}
		pageAdapter.setItems(items);
		listView.setAdapter(pageAdapter);
		// Highlights only on the page holding currentIndex, for example index 250 is row 50 of
		// page 3. It scrolls there only when restoring a position.
		if (currentPage == (currentIndex / 100 + 1)) {
			int currentPageItem = currentIndex % 100;
			pageAdapter.setSelectedIndex(currentPageItem);
			if (scrollPosition) {
				listView.setSelection(currentPageItem);
				listView.requestFocus();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// result codes from the viewers: 1001 next entry, 1002 previous entry, 1003 show as image
		if (resultCode == ViewImage.RESULT_NEXT) {
			if (currentIndex == chapterItems.size() - 1) {
				ToastUtil.show(R.string.last_chapter);
			} else {
				// currentIndex is advanced before the thread starts because NextEntryThread reads
				// it to choose the entry.
				currentIndex++;
				showWaiting(true, 0);
				NextEntryThread nextEntryThread = new NextEntryThread(this);
				nextEntryThread.start();
			}
		} else if (resultCode == ViewImage.RESULT_PREVIOUS) {
			if (currentIndex <= 0) {
				ToastUtil.show(R.string.first_chapter);
			} else {
				currentIndex--;
				showWaiting(true, 0);
				PrevEntryThread prevEntryThread = new PrevEntryThread(this);
				prevEntryThread.start();
			}
		}
		else if(resultCode == 1003){
				// Extracts the current entry synchronously on this thread and opens it in
				// ViewImage with the same lists the handler hands to viewers.
				currentChapterName = chapterItems.get(currentIndex).getTitle();
				currentFilePath = archive.extractToTemp(currentChapterName, false);

				Intent viewimage = new Intent(CompressFileActivity.this, ViewImage.class);
				viewimage.putExtra("filepath", currentFilePath);
				viewimage.putExtra("from", "compressFile");
				viewimage.putExtra("compressFileAbsolutePath", archivePath);
				viewimage.putExtra("filePathList", filePathList);
				viewimage.putExtra("filePosition", currentIndex);
				viewimage.putExtra("fileList", archiveFileList);
				viewimage.putExtra("compressEntryIdList", entryIdList);
				startActivityForResult(viewimage, REQUEST_NEXT_CHAPTER);
		}
	}

	private void updatePageIndicator(int page) {
		// The page bar is hidden when everything fits on a single page.
		if (pageCount > 1)
			pageBar.setVisibility(View.VISIBLE);
		else
			pageBar.setVisibility(View.GONE);

		showPageInfo(page, pageCount);
	}

	/**
	 * The waiting indicator stays up until CompressFileHandler hides it after extraction.
	 */
	private void loadEntry(int position) {
		showWaiting(true, 0);
		EntryLoadThread thread = new EntryLoadThread(this, position);
		thread.start();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		updatePageIndicator(currentPage);

		restorePosition();
		setViewState(0);
		if (pageCount > 1)
			pageBar.setVisibility(View.VISIBLE);
		else
			pageBar.setVisibility(View.GONE);
		// Empty state 1 is shown when no entry had a recognised ending.
		setEmptyState(chapterItems == null || chapterItems.size() == 0 ? 1 : 0);
	}

	@Override
	protected boolean onBackKey() {
		// Reopens the last selected entry through the normal extract-and-view path, and leaves
		// only if none was chosen.
		if (currentIndex >= 0)
			loadEntry(currentIndex);
		else
			finish();
		return true;
	}

	@Override
	protected void onClose() {
		super.onClose();

		if (currentIndex >= 0)
			loadEntry(currentIndex);
		else
			finish();
	}

	@Override
	protected void onPrevPage(View view) {
		super.onPrevPage(view);

		if (currentPage > 1) {
			currentPage--;
			updatePageIndicator(currentPage);
			showPageItems(false);
		} else {
			// Wraps around, so going back from page 1 shows the last page.
			currentPage = pageCount;
			updatePageIndicator(currentPage);
			showPageItems(false);
		}
	}

	@Override
	protected void onNextPage(View view) {
		super.onNextPage(view);

		if (currentPage < pageCount) {
			currentPage++;
			updatePageIndicator(currentPage);
			showPageItems(false);
		} else {
			// Wraps around, so going forward from the last page shows page 1.
			currentPage = 1;
			updatePageIndicator(currentPage);
			showPageItems(false);
		}
	}

	@Override
	protected void onJumpToPage(String curNum) {
		super.onJumpToPage(curNum);
		// Blank input is ignored. Text that does not parse keeps the default of pageCount, so
		// "abc" jumps to the last page.
		if (!curNum.equals("")) {
			int curpage = currentPage;
			int pagenum = pageCount;
			try {
				pagenum = Integer.parseInt(curNum);
			} catch (NumberFormatException e) {
				Logger.debug(e);
			}
			if (pagenum <= 0)
				pagenum = 1;
			else if (pagenum >= pageCount)
				pagenum = pageCount;
			setPage(pagenum);
		}
	}

	@Override
	protected void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onContentItemClick(parent, view, position, id);
		pageAdapter.setSelectedIndex(position);
		pageAdapter.notifyDataSetChanged();
		// Converts the row on the page to a global index, for example row 5 on page 2 gives 105.
		currentIndex = (currentPage - 1) * 100 + position;
		loadEntry(currentIndex);
	}

	@Override
	protected void onContentItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		super.onContentItemLongClick(parent, view, position, id);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
	}

	@Override
	protected void onPositionChanged(int update) {
		super.onPositionChanged(update);
	}

	@Override
	protected void onModeChanged(int paintStyle) {
		super.onModeChanged(paintStyle);
	}

	@Override
	protected Bundle createNoteBundle() {
		Bundle ret = new Bundle();
		// Book details come from the intent extras; chapterIndex falls back to -1 when absent.
		ret.putInt("type", 1);
		ret.putString("bookName", getIntent().getStringExtra("filepath"));
		ret.putString("bookID", getIntent().getStringExtra("markBookId"));
		ret.putString("url", getIntent().getStringExtra("key_primeval_url"));
		ret.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		ret.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return ret;
	}

	@Override
	protected Bundle createNoteGatherBundle() {
		Bundle ret = new Bundle();
		String bookPath = getIntent().getStringExtra("filepath");
		String bookID = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int cid = getIntent().getIntExtra("chapterIndex", -1);
		String cName = getIntent().getStringExtra("chapterName");

		// "filepath" is the copied archive path, so type 1 is used whenever an archive path was
		// supplied. Otherwise type 0 carries the "booknoteids" extra.
		if (!TextUtils.isEmpty(bookPath)) {
			ret.putInt("type", 1);
			ret.putString("bookName", bookPath);
			ret.putString("bookID", bookID);
			ret.putString("url", url);
			ret.putInt("chapterIndex", cid);
			ret.putString("chapterName", cName);
		} else {
			ret.putInt("type", 0);
			ret.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		return ret;
	}
}

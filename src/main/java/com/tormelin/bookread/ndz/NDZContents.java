/*
 * Chapter list screen for an NDZ book that shows chapters 100 per page. onCreate reads the path,
 * chapter list and total from the intent. ContentsInitThread then has ContentsHandler restore the
 * last-read chapter from history and fill its page. Previous and next wrap at the ends, page jumps
 * are clamped into range, and tapping a row passes its chapter to ChapterLoader.start. The static
 * contentsOpen flag is set on create and cleared in finish, and ChapterLoader and closeIfOpen read
 * it.
 */
package com.tormelin.bookread.ndz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tormelin.BaseActivity;
import com.tormelin.browser.iconifiedText.IconifiedListAdapter;
import com.tormelin.browser.iconifiedText.ListItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;

import java.util.ArrayList;

/**
 * Displays NDZ contents (list of chapters).
 */
public class NDZContents extends ContentActivity
{
	public static final int REQUEST_LIST = 17170;
	public static final int REQUEST_CHAPTER = 17173;
	public static final int REQUEST_READ = 17173;
	public static final int REQUEST_CLOSE = 17174;
	public static boolean contentsOpen = false;
	
	private ArrayList<String> chapters = null;
	/**
	 * Taken from the totalChapters extra, while the paging code uses chapters.size(); row lookups
	 * assume the list holds at least this many entries.
	 */
	int totalChapters = 0;
	
	private IconifiedListAdapter adapter = null;
	
	int currentPage = 1;
	View selectedView = null;
	private String bookPath = null;
	
	int selectedPosition = -1;  // position of currently reading chapter in list
	int savedPage = -1;         // page # of currently reading chapter
	
	Handler refreshHandler = new ContentsHandler(this);
	
	//
	// listeners
	//
	private AdapterView.OnItemSelectedListener itemSelectedListener = new ContentsItemSelectListener(this);
	
	@Override
	public BaseActivity.ActivityType getActivityType()
	{
		return BaseActivity.ActivityType.ndz_chapter;
	}
	
	//
	// overrides
	//
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initData();
	}
	
	private void readIntentExtras()
	{
		contentsOpen = true;
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, since bundle is dereferenced without a null check.
		bookPath = bundle.getString("absolutePath");
		chapters = getIntent().getStringArrayListExtra("chaptersList");
		totalChapters = bundle.getInt("totalChapters", 0);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean skinChanged) 
	{
		super.onSkinChanged(skinChanged);
	}
	
	@Override
	public void finish()
	{
		// Clearing the flag here lets ChapterLoader open the list again, since it skips a -1
		// request while contentsOpen is set.
		contentsOpen = false;
		super.finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	//
	// internal (methods)
	//
	final void restoreReadingPosition()
	{
		Cursor cursor = null;
		try
		{
			cursor = BookDataManager.getInstance().queryHistory(bookPath);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Column 8 of the history row is compared with each chapter name. The loop doesn't
				// break, so the last match wins: index 234 gives savedPage 3 and selectedPosition
				// 34.
				String chapterName = cursor.getString(8);
				for (int i=0; i<chapters.size(); ++i)
				{
					if (chapters.get(i).equals(chapterName))
					{
						savedPage = (i / 100) + 1;
						currentPage = savedPage;
						selectedPosition = i % 100;
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	final void populateChapterList()
	{
		adapter = new IconifiedListAdapter(this);
		// chapterIndex is 1-based after its increment: page 2 of 150 chapters runs 101 to 150 and
		// stops at 151.
		int chapterIndex = (currentPage - 1) * 100;
		for (int i=0; i<100; ++i)
		{
			chapterIndex++;
			if (chapterIndex > totalChapters)
				break;
			
			String itemContent = chapters.get(chapterIndex - 1);
			// Drops four characters from each end, so each stored name must be at least eight
			// characters long.
			itemContent = itemContent.substring(4, itemContent.length() - 4);
			ListItem item = new ListItem(itemContent, null);
			adapter.addItem(item);
		}
		listView.setAdapter(adapter);
		if (currentPage == savedPage)
		{
			adapter.setSelectedIndex(selectedPosition);
		}
	}
	
	final void setPageInfo(int currentPage)
	{
		// Page count is the ceiling of totalChapters / 100: 200 gives 2 pages, 250 gives 3.
		if(totalChapters % 100 == 0)
		{
			showPageInfo(currentPage, totalChapters / 100);
		}
		else
		{
			showPageInfo(currentPage, totalChapters / 100 + 1);
		}
	}
	
	private void hideKeyboard()
	{
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null)
		{
			inputMgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Opens this screen from parent with BookInfo fields as extras. "filepath" repeats the path
	 * for the note bundles, while onCreate reads only absolutePath, chaptersList and
	 * totalChapters.
	 */
	public static void launch(Activity parent, String bookFilePath, BookInfo bookInfo, ArrayList<String> chaptersList, String readAct)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(parent, NDZContents.class);
		bundle.putString("absolutePath", bookFilePath);
		bundle.putString("filepath", bookFilePath);
		bundle.putStringArrayList("chaptersList", chaptersList);
		bundle.putString("bookName", bookInfo.getBookName());
		bundle.putString("author", bookInfo.getAuthor());
		bundle.putString("bookID", bookInfo.getBookId());
		bundle.putInt("totalChapters", bookInfo.getTotalChapters());
		bundle.putString("updateDate", bookInfo.getUpdateDate());
		bundle.putString("updateTime", bookInfo.getUpdateTime());
		bundle.putString("summary", bookInfo.getSummary());
		bundle.putString("read", readAct);
		
		intent.putExtras(bundle);
		parent.startActivity(intent);
	}
	
	//
	// protected
	//
	@Override
	protected void initViews()
	{
		super.initViews();
		
		listView.setOnItemSelectedListener(this.itemSelectedListener);
		listView.setSelected(true);
		if(totalChapters % 100 == 0)
			pageLabel.setText("1/" + (totalChapters/100));
		else
			pageLabel.setText("1/" + (totalChapters/100 + 1));
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		new ContentsInitThread(this).start();
	}
	
	@Override
	protected boolean hasContent()
	{
		return super.hasContent();
	}
	
	@Override
	protected void onClose()
	{
		super.onClose();
		finish();
	}
	
	@Override
	protected void onPrevPage(View v)
	{
		super.onPrevPage(v);
		// Page 1 wraps to the last page, the ceiling of chapters.size() / 100: 250 chapters wrap
		// to page 3 and 200 to page 2.
		if (currentPage > 1)
		{
			currentPage--;
			setPageInfo(currentPage);
			populateChapterList();
		}
		else
		{
			// wrap around to the last page
			if(chapters.size()%100 == 0)
			{
				currentPage = (chapters.size()/100);
			}
			else
			{
				currentPage = (chapters.size()/100 + 1);
			}
			setPageInfo(currentPage);
			populateChapterList();
		}
	}
	
	@Override
	protected void onNextPage(View v)
	{
		super.onNextPage(v);
		// A next page exists while currentPage * 100 is below the size; with 200 chapters page 2
		// gives 200, not below it, so it wraps to 1.
		if (currentPage * 100 < chapters.size())
		{
			currentPage++;
			setPageInfo(currentPage);
			populateChapterList();
		}
		else
		{
			currentPage = 1;
			setPageInfo(currentPage);
			populateChapterList();
		}
	}
	
	@Override
	protected void onJumpToPage(String key)
	{
		super.onJumpToPage(key);
		if(!key.equals(""))
		{
			// totalPages is one too high when the size is a multiple of 100, which the branch
			// below corrects.
			int totalPages = (chapters.size()/100) + 1;
			int previousPage = currentPage;
			int newPage = totalPages;
			// Non-numeric input leaves newPage at totalPages, which jumps to the last page.
			try
			{
				newPage = Integer.parseInt(key);
			}
			catch (NumberFormatException e)
			{
				Logger.warn(e);
			}
			int targetPage = totalPages;
			// With 200 chapters key "5" gives 2; with 250, key "9" gives 3 and "0" gives 1.
			if (newPage <= 0)
				targetPage = 1;
			else if (newPage >= totalPages)
			{
				// adjust (when total chapters are multiple of 100)
				if (chapters.size() % 100 == 0)
					targetPage = chapters.size() / 100;
			}
			else
				targetPage = newPage;
			
			setCurrentPage(targetPage);
		}
	}
	
	public void setCurrentPage(int page)
	{
		if (page <= 0)
			page = 1;
		if (page >= ((chapters.size() / 100) + 1))
		{
			if(chapters.size()%100 == 0)
				page = chapters.size()/100;
			else
				page = (chapters.size()/100) + 1;
		}
		
		// A request for the current page returns without refilling the list or hiding the
		// keyboard.
		if (page != currentPage)
		{
			currentPage = page;
			setPageInfo(currentPage);
			populateChapterList();
			hideKeyboard();
		}
	}
	
	@Override
	protected void onContentItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		super.onContentItemClick(arg0, arg1, arg2, arg3);
		adapter.setSelectedIndex(arg2);
		adapter.notifyDataSetChanged();
		// arg2 is the row within the page: page 3, row 5 gives 1-based chapter 206, stored at
		// index 205.
		int chapterIndex = (currentPage - 1) * 100 + 1 + arg2;
		
		Bundle data = new Bundle();
		data.putString("absolutePath", bookPath);
		data.putStringArrayList("chaptersList", chapters);
		data.putString("chapterName", chapters.get(chapterIndex - 1));
		data.putLong("location", 0);
		data.putInt("sectOffset", 0);
		
		// No "read" extra is set, so the loader's readMode becomes null. Location 0 sends it to
		// the text or image viewer, not back to this list. start does nothing when
		// ClickGuard.isClickAllowed is false.
		ChapterLoader.start(this, data);
	}
	
	@Override
	protected void onContentItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		super.onContentItemLongClick(arg0, arg1, arg2, arg3);
	}
	
	@Override
	protected void onListScrollStateChanged(AbsListView arg0, int arg1)
	{
		super.onListScrollStateChanged(arg0, arg1);
	}
	
	@Override
	protected void onRefresh()
	{
		super.onRefresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CLOSE)
		{
			finish();
		}
	}
	
	@Override
	protected Bundle createNoteBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName", getIntent().getStringExtra("filepath"));
		// launch sets none of markBookId, key_primeval_url, chapterIndex or chapterName, so when
		// opened that way they are null and chapterIndex is -1.
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return bundle;
	}

	@Override
	protected Bundle createNoteGatherBundle()
	{
		Bundle bundle = new Bundle();
		String fileName = getIntent().getStringExtra("filepath");
		String bookId = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int chapIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapName = getIntent().getStringExtra("chapterName");
		// Type 0, using booknoteids as the name, is chosen only when filepath is null or empty;
		// launch fills filepath from the book path.
		if (!TextUtils.isEmpty(fileName))
		{
			bundle.putInt("type", 1);
			bundle.putString("bookName", fileName);
			bundle.putString("bookID", bookId);
			bundle.putString("url", url);
			bundle.putInt("chapterIndex", chapIndex);
			bundle.putString("chapterName", chapName);

		}
		else
		{
			
			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		return bundle;
	}

	//
	// public (methods)
	//
	public static void closeIfOpen()
	{
		// Acts only while contentsOpen is set, and finishes the ndz_chapter activity found on the
		// stack only if ClickGuard.isAlive accepts it.
		if (contentsOpen)
		{
			BaseActivity activity = ActivityStack.getInstance().findActivity(new ChapterActivityFilter());
			if (ClickGuard.isAlive(activity))
				activity.finish();
		}
	}
}
